/*
 * Shows and hides a centered loading spinner over the current Unity activity. A process-wide
 * instance holds a full-screen FrameLayout with a 64dp ProgressBar, which Initialize builds on the
 * UI thread; it must run before ShowLoading or HideLoading. Those calls queue a Runnable in a
 * synchronized list and then post a UI-thread task that runs and clears every queued item.
 * Requests from any thread therefore take effect on the UI thread, in the order they were queued.
 */
package com.obtarel.webviewsharp;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebViewSharpContext {
    private static WebViewSharpContext s_Instance;

    private FrameLayout layout;
    private ProgressBar progressBar = null;
    /**
     * Calling threads add to this list and the UI thread drains it. The drain locks on the list
     * itself, so adds wait until the current batch has run and been cleared.
     */
    private List<Runnable> runnableList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Converts dp to pixels with the activity's display metrics and truncates the result to int.
     * For example, 64 becomes 128 at a density of 2.0.
     */
    public static int applyDimension(int value) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, UnityPlayer.currentActivity.getResources().getDisplayMetrics());
    }

    public static WebViewSharpContext GetInstance()
    {
        if (s_Instance == null)
        {
            s_Instance = new WebViewSharpContext();
        }

        return s_Instance;
    }

    public void Initialize(final Activity activity)
    {
        UnityPlayer.currentActivity = activity;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layout = new FrameLayout(activity);
                GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { Color.TRANSPARENT, Color.TRANSPARENT });
                progressBar = new ProgressBar(activity);
                progressBar.setBackground(shape);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(applyDimension(64), applyDimension(64));
                layoutParams.gravity = Gravity.CENTER;
                layout.addView(progressBar, layoutParams);
            }
        });
    }

    public static void ShowLoading()
    {
        GetInstance().runnableList.add(new Runnable() {
            @Override
            public void run() {
                // Detaches any overlay that is already shown, so the layout is not added to a
                // second parent. addContentView would throw if it were.
                HideImpl();
                WebViewSharpContext instance = WebViewSharpContext.GetInstance();
                UnityPlayer.currentActivity.addContentView(instance.layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });

        RunOnUiThread();
    }

    public static void HideLoading()
    {
        GetInstance().runnableList.add(new Runnable() {
            @Override
            public void run() {
                HideImpl();
            }
        });

        RunOnUiThread();
    }

    private static void HideImpl() {
        WebViewSharpContext instance = WebViewSharpContext.GetInstance();
        // The parent is null while the overlay is not shown, which makes hiding a no-op.
        ViewGroup parent = (ViewGroup) instance.layout.getParent();
        if (parent != null) {
            parent.removeView(instance.layout);
        }
    }

    private static void RunOnUiThread()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewSharpContext instance = WebViewSharpContext.GetInstance();

                synchronized (instance.runnableList)
                {
                    for (Runnable runnable : instance.runnableList) {
                        runnable.run();
                    }

                    // Several posted drains can be pending at once. Any later drain finds the list
                    // already empty.
                    instance.runnableList.clear();
                }

            }
        });
    }
}
