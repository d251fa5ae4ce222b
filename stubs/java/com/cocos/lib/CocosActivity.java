// Stand-in for the Cocos engine's activity: the engine (its GL view, script runtime) is not rebuilt,
// so the game's activity is a plain Android Activity here.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
