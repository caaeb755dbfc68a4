package org.cocos2dx.cpp;

import android.os.Bundle;

import com.jaldavan.npf.sdk.core.SdkCore;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: cocos2d-x runs the game in it, and C++ is told when it goes away.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is initialized from the Application, not this activity.
        super.onCreate(savedInstanceState);
        // The SDK's common initialization (BaaS login).
        SdkCore.INSTANCE.init(getApplication());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, so the activity is already torn down when this runs.
        SakashoHelper.onDestroy();
    }
}
