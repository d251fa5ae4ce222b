// The Robolectric runner of the start and the tests: it leaves the stand-in servers
// (com.cocos.standin.net) outside the Android sandbox, as a remote server is, so one instance serves all.
package com.cocos.standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class StandInRunner extends RobolectricTestRunner {
    public StandInRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.cocos.standin.net")
                .build();
    }
}
