package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: cocos2d-x runs the game in it, and C++ is told when it goes away.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SakashoHelper.onDestroy();
    }
}
