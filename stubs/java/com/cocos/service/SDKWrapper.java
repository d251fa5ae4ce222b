// Stand-in for the engine's service layer: no third-party SDK is plugged in here, so the
// activity's lifecycle calls are taken and nothing is handed on.
package com.cocos.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class SDKWrapper {
    private static final SDKWrapper instance = new SDKWrapper();

    public static SDKWrapper shared() {
        return instance;
    }

    /**
     * Nothing is set up here, whereas the engine's wrapper initialises each registered SDK class
     * with the context.
     */
    public void init(Context context) {}

    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onRestart() {}
    public void onDestroy() {}
    public void onBackPressed() {}
    public void onLowMemory() {}
    public void onNewIntent(Intent intent) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onConfigurationChanged(Configuration newConfig) {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onRestoreInstanceState(Bundle savedInstanceState) {}
}
