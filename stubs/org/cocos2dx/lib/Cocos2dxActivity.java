/*
 * Stand-in for the cocos2d-x engine's activity (the engine is the host and is not rebuilt here).
 * It holds only what the game's Java side calls: the static context, and the helper set up on create.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // No GL view here, unlike cocos2d-x.
        Cocos2dxHelper.init(this);
    }
}
