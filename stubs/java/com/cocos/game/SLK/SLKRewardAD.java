// Stand-in for the ad network's rewarded video: no ad service is reached here, so no ad is shown.
package com.cocos.game.SLK;

import android.app.Activity;
import android.util.Log;

public class SLKRewardAD {
    public SLKRewardAD(Activity activity) {
    }

    public void ShowRewardAd(String data, int type) {
        Log.i("SLKRewardAD", "no ad network here: " + data + " type " + type);
    }

    public void DestoyAd() {
    }
}
