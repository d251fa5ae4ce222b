// Stand-in for the ad network's interstitial: no ad service is reached here, so no ad is shown.
package com.cocos.game.SLK;

import android.app.Activity;
import android.util.Log;

public class SLKTablePlagueAd {
    public SLKTablePlagueAd(Activity activity) {
    }

    public void ShowAd() {
        Log.i("SLKTablePlagueAd", "no ad network here");
    }
}
