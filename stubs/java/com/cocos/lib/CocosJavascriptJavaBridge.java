// Stand-in for the Cocos engine's script bridge: instead of running the script in the engine,
// it hands each string to whoever listens (the start prints it, the tests read it).
package com.cocos.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class CocosJavascriptJavaBridge {
    public static final List<Consumer<String>> listeners = new CopyOnWriteArrayList<>();

    /**
     * With no listener registered, the script is silently dropped.
     */
    public static void evalString(String script) {
        for (Consumer<String> listener : listeners) {
            listener.accept(script);
        }
    }
}
