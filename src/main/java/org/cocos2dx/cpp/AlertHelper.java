/*
 * Shows a single-button OK alert on the UI thread and blocks the calling thread until the user
 * presses OK. A semaphore that starts with zero permits carries the handoff between the two
 * threads.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.concurrent.Semaphore;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AlertHelper {

    private static final String TAG = "AlertHelper";
    private static final Semaphore dialogSemaphore = new Semaphore(0, true);
    private static boolean result = false;

    public static boolean showDialog(String message, String title) {
        try {
            Activity activity = Cocos2dxHelper.getActivity();
            // The dialog is built on the UI thread while this thread waits below, so showDialog
            // must not itself be called from the UI thread, or it would block the runnable it is
            // waiting for.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(AppActivity.getContext());
                    dialog.setTitle(title)
                            .setMessage(message)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Because result is set before release, its value is visible
                                    // once acquire returns; result is only ever set to true.
                                    result = true;
                                    dialogSemaphore.release();
                                }
                            })
                            .setCancelable(false).show();
                }
            });
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }

        try {
            dialogSemaphore.acquire();
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }

        Log.d(TAG, "exit showDialog.");

        return result;
    }
}
