/*
 * Tests the DashboardView command, which wraps a MobageWebView in a bar with back, reload and
 * back-to-game buttons. It is driven through the same JSON entry point as CmdWebViewTest.exec, and
 * the shadowed NativeProxy records each message sent to a game object in
 * ShadowNativeProxy.received. NativeProxy.currentActivity is set before any command; the dashboard
 * appears under that activity's content view, or inside a dialog when it is modal.
 */
package com.obtarel.webviewplus;

import static com.obtarel.webviewplus.CmdWebViewTest.exec;
import static com.obtarel.webviewplus.CmdWebViewTest.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavan.zaba.R;
import com.obtarel.webviewplus.view.DashboardView;
import com.obtarel.webviewplus.view.MobageWebView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeProxy.class)
public class CmdDashboardViewTest {
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The proxy's activity and the received list are both static, so every test resets them.
        NativeProxy.currentActivity = activity;
        ShadowNativeProxy.received.clear();
    }

    @Test
    public void dashboardButtonsDriveTheViewAndBackToGameTearsItDown() {
        exec("DashboardView", "D", "LoadUrl", "{'url':'http://127.0.0.1/d','startVisible':true,"
                + "'layoutBarBackgroundColor':'#FF334455','backButtonOffset':10,'visibleReloadButton':false}");
        MobageWebView w = find(activity.findViewById(android.R.id.content));
        DashboardView dashboard = (DashboardView) w.getProperty(MobageWebView.PARENT_VIEW);
        View back = activity.findViewById(R.id.webviewplus_back);
        // layoutBarBackgroundColor becomes the footer's background color.
        assertEquals(0xFF334455, ((ColorDrawable) activity.findViewById(R.id.webviewplus_dashboard_footer).getBackground()).getColor());
        // On the default screen a backButtonOffset of 10 ends up as a left margin of 14.
        assertEquals(14, ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin);
        assertEquals(View.GONE, activity.findViewById(R.id.webviewplus_reload).getVisibility());

        // Back stays disabled until a page finishes while the web view can go back.
        assertFalse(back.isEnabled());
        shadowOf(w).setCanGoBack(true);
        shadowOf(w).getWebViewClient().onPageFinished(w, "http://127.0.0.1/d2");
        assertTrue(back.isEnabled());
        back.performClick();
        activity.findViewById(R.id.webviewplus_reload).performClick();
        // Each button click reaches the web view exactly once.
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertEquals(1, shadowOf(w).getReloadInvocations());

        activity.findViewById(R.id.webviewplus_back_to_game).performClick();
        // The main looper is advanced 50 ms so the teardown has run before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The earlier page-finished message comes first, then a single dismiss. HandleOnDismis is
        // the method name exactly as sent.
        assertEquals(Arrays.asList("D.HandleOnPageFinished(http://127.0.0.1/d2)", "D.HandleOnDismis()"), ShadowNativeProxy.received);
        assertEquals(0, dashboard.getChildCount());
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertTrue(shadowOf(w).wasDestroyCalled());
    }

    @Test
    public void modalDashboardBackToGameSendsOneDismissAndClosesTheDialog() {
        exec("DashboardView", "DM", "LoadUrl", "{'url':'http://127.0.0.1/dm','startVisible':true,'isModalWindow':true}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dashboard = (View) find(dialog.getWindow().getDecorView()).getProperty(MobageWebView.PARENT_VIEW);
        dialog.findViewById(R.id.webviewplus_back_to_game).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The modal dashboard is detached from its parent, its dialog is closed, and exactly one
        // dismiss message is sent.
        assertNull(dashboard.getParent());
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("DM.HandleOnDismis()"), ShadowNativeProxy.received);
    }

    @Test
    public void hiddenDashboardTakesItsBarOffAndShowsAgainOnce() {
        exec("DashboardView", "DV", "LoadUrl", "{'url':'http://127.0.0.1/dv','startVisible':true}");
        ViewGroup content = activity.findViewById(android.R.id.content);
        exec("DashboardView", "DV", "SetVisible", "{'visible':false}");
        // Hiding removes the whole dashboard from the content view rather than just hiding it.
        assertEquals(0, content.getChildCount());
        exec("DashboardView", "DV", "SetVisible", "{'visible':true}");
        // Showing again adds exactly one child back, and the web view is inside it.
        assertEquals(1, content.getChildCount());
        assertNotNull(find(content));
    }
}
