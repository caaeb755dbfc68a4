/*
 * Walks WebViewSharpContext through Initialize, ShowLoading and HideLoading on a Robolectric
 * activity. After each step it prints whether the content view holds an overlay and, if so, the
 * class of the overlay's first child.
 */
package com.obtarel.webviewsharp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays Unity's part: hands in the activity, shows and hides the loading overlay, prints what is on screen. */
@RunWith(RobolectricTestRunner.class)
public class WebViewSharpExample {

    static void print(Activity activity, String step) {
        // Runs pending main-looper work first, so the printed state includes the step just taken.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Assumes that any overlay present is the content view's first child and is itself a
        // ViewGroup.
        System.out.println(step + ": " + (content.getChildCount() == 0 ? "no overlay"
                : "overlay with " + ((ViewGroup) content.getChildAt(0)).getChildAt(0).getClass().getSimpleName()));
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewSharpContext.GetInstance().Initialize(activity);
        print(activity, "Initialize");
        WebViewSharpContext.ShowLoading();
        print(activity, "ShowLoading");
        WebViewSharpContext.HideLoading();
        print(activity, "HideLoading");
    }
}
