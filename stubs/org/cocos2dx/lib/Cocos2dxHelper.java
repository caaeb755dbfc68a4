/*
 * Stand-in for the cocos2d-x engine's helper (the engine is the host and is not rebuilt here).
 * It holds only what the game's Java side calls; the engine's GL thread is one worker thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.res.AssetManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxHelper {
    private static Activity sActivity = null;
    private static AssetManager sAssetManager = null;
    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public static void init(Activity activity) {
        sActivity = activity;
        sAssetManager = activity.getAssets();
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static AssetManager getAssetManager() {
        return sAssetManager;
    }

    public static void runOnGLThread(Runnable runnable) {
        // Runs on a daemon worker, not cocos2d-x's GL render thread.
        sGLThread.execute(runnable);
    }
}
