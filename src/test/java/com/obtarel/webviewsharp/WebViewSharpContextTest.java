/*
 * Checks that WebViewSharpContext, once initialized with an activity, adds exactly one loading
 * overlay to the content view even when ShowLoading is called twice. The overlay's first child
 * must be a ProgressBar, and HideLoading must remove the overlay again.
 */
package com.obtarel.webviewsharp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewSharpContextTest {

    @Test
    public void loadingOverlayGoesOnTheActivityOnceAndComesOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        WebViewSharpContext.GetInstance().Initialize(activity);
        WebViewSharpContext.ShowLoading();
        WebViewSharpContext.ShowLoading();
        // Idling the main looper first lets any posted overlay changes run before the children are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ProgressBar);

        WebViewSharpContext.HideLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getChildCount());
    }
}
