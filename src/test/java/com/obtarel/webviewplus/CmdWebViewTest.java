/*
 * Tests the WebView command set through NativeProxy.Execute, a single JSON entry point that picks
 * a view class and a method by name and applies them to the view kept under a game object name.
 * Each test sets the proxy's current activity and loads a page to create the view. It then drives
 * the view with further commands and through the shadow WebViewClient, checking the shadow web
 * view, the activity's content tree, and the messages ShadowNativeProxy records. The failures
 * tested here return the shared Command.DEFAULT_ERROR instance; LoadUrl returns DEFAULT_SUCCESS.
 */
package com.obtarel.webviewplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obtarel.webviewplus.bridge.Command;
import com.obtarel.webviewplus.bridge.CommandResult;
import com.obtarel.webviewplus.view.MobageWebView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeProxy.class)
public class CmdWebViewTest {
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeProxy.currentActivity = activity;
        ShadowNativeProxy.received.clear();
    }

    /** Unity's call: params are written with ' for ". */
    static CommandResult exec(String cls, String obj, String method, String params) {
        // Both thread flags are true in every call. params is spliced in unquoted, so it must be
        // valid JSON once the quotes are swapped.
        return NativeProxy.Execute(("{'className':'" + cls + "','methodName':'" + method + "','gameObjName':'" + obj
                + "','isUiThread':true,'isSyncUiThread':true,'params':" + params + "}").replace('\'', '"'));
    }

    /**
     * Depth-first search for the first MobageWebView at or under v, returning null if there is
     * none. The loop condition doubles as the ViewGroup check, so a leaf view ends the loop at
     * once.
     */
    static MobageWebView find(View v) {
        if (v instanceof MobageWebView) return (MobageWebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MobageWebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /**
     * Returns null once the view is hidden or destroyed, because both take it out of the content
     * view.
     */
    MobageWebView shown() {
        return find(activity.findViewById(android.R.id.content));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void webViewCommandsRunOnTheGameObjectsView() {
        assertSame(Command.DEFAULT_SUCCESS, exec("WebView", "W", "LoadUrl", "{'url':'http://127.0.0.1/a','startVisible':true,"
                + "'additionalHttpHeaders':{'X-Token':'t'},'layoutBackgroundColor':'#FF112233','isUnitDip':true,"
                + "'webViewRect':{'left':10,'top':20,'width':300,'height':200}}"));
        MobageWebView w = shown();
        assertEquals("http://127.0.0.1/a", shadowOf(w).getLastLoadedUrl());
        assertEquals("t", shadowOf(w).getLastAdditionalHttpHeaders().get("X-Token"));
        assertEquals(0xFF112233, shadowOf(w).getBackgroundColor());
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) w.getLayoutParams();
        assertEquals(Arrays.asList(20, 40, 600, 400), Arrays.asList(p.leftMargin, p.topMargin, p.width, p.height));

        exec("WebView", "W", "SetVisible", "{'visible':false}");
        // SetVisible false detaches the view. SetVisible true reattaches the same instance and
        // applies the given margins.
        assertNull(shown());
        exec("WebView", "W", "SetVisible", "{'visible':true,'margins':{'left':1,'top':2,'right':3,'bottom':4}}");
        assertSame(w, shown());
        assertEquals(3, ((FrameLayout.LayoutParams) w.getLayoutParams()).rightMargin);

        // CanBack answers with a string in retValue.
        assertEquals("false", exec("WebView", "W", "CanBack", "{}").retValue);
        shadowOf(w).setCanGoBack(true);
        assertEquals("true", exec("WebView", "W", "CanBack", "{}").retValue);
        exec("WebView", "W", "GoBack", "{}");
        exec("WebView", "W", "OnPause", "{}");
        exec("WebView", "W", "OnResume", "{}");
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertTrue(shadowOf(w).wasOnPauseCalled() && shadowOf(w).wasOnResumeCalled());

        exec("WebView", "W", "Destroy", "{}");
        assertNull(shown());
        assertTrue(shadowOf(w).wasDestroyCalled());
        // After Destroy the game object has no view left, so later calls on it fail.
        assertSame(Command.DEFAULT_ERROR, exec("WebView", "W", "CanBack", "{}"));
    }

    @Test
    public void modalWindowDismissTellsTheGameObjectOnceAndDestroysTheView() {
        exec("WebView", "M", "LoadUrl", "{'url':'http://127.0.0.1/m','startVisible':true,'isModalWindow':true}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        MobageWebView w = find(dialog.getWindow().getDecorView());
        assertTrue(dialog.isShowing());
        assertEquals("http://127.0.0.1/m", shadowOf(w).getLastLoadedUrl());

        dialog.dismiss();
        // The dismiss handling waits on the main looper, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("M.HandleOnDismis()"), ShadowNativeProxy.received);
        assertTrue(shadowOf(w).wasDestroyCalled());
        assertSame(Command.DEFAULT_ERROR, exec("WebView", "M", "CanBack", "{}"));
    }

    @Test
    public void pageEventsReachTheGameObjectAndDriveTheSpinner() {
        String url = "http://127.0.0.1/p";
        exec("WebView", "P", "LoadUrl", "{'url':'" + url + "','startVisible':true,'showSpinner':true}");
        MobageWebView w = shown();
        // The spinner is the second child of the web view's parent. It becomes visible when the
        // page starts and invisible, not gone, when it finishes.
        View spinner = ((ViewGroup) w.getParent()).getChildAt(1);
        WebViewClient client = shadowOf(w).getWebViewClient();

        client.onPageStarted(w, url, null);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        client.onReceivedError(w, -2, "host lookup", url);
        client.onPageFinished(w, url);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertEquals("P.HandleOnPageStarted(" + url + ")", ShadowNativeProxy.received.get(0));
        // The load error is forwarded as a JSON object that contains errorCode.
        assertTrue(ShadowNativeProxy.received.get(1).matches("P\\.HandleOnReceivedError\\(\\{.*\"errorCode\":-2.*\\}\\)"));
        assertEquals("P.HandleOnPageFinished(" + url + ")", ShadowNativeProxy.received.get(2));
    }

    @Test
    public void reloadAfterALoadErrorGoesBackToTheFirstUrl() {
        exec("WebView", "R", "LoadUrl", "{'url':'http://127.0.0.1/first','startVisible':true}");
        exec("WebView", "R", "LoadUrl", "{'url':'http://127.0.0.1/second'}");
        MobageWebView w = shown();
        shadowOf(w).getWebViewClient().onReceivedError(w, -6, "refused", "http://127.0.0.1/second");

        // After the error on the second url, the first Reload loads the first url again instead of
        // reloading.
        exec("WebView", "R", "Reload", "{}");
        assertEquals("http://127.0.0.1/first", shadowOf(w).getLastLoadedUrl());
        assertEquals(0, shadowOf(w).getReloadInvocations());
        // With no error pending, the next Reload is a plain reload.
        exec("WebView", "R", "Reload", "{}");
        assertEquals(1, shadowOf(w).getReloadInvocations());
    }

    @Test
    public void callsThatCannotRunGiveDefaultError() {
        // A call before any view exists, an unknown method, an unknown class and truncated JSON
        // all return DEFAULT_ERROR.
        assertSame(Command.DEFAULT_ERROR, exec("WebView", "E", "GoBack", "{}"));
        exec("WebView", "E", "LoadUrl", "{'url':'http://127.0.0.1/e'}");
        assertSame(Command.DEFAULT_ERROR, exec("WebView", "E", "Fly", "{}"));
        assertSame(Command.DEFAULT_ERROR, exec("NoSuchView", "E", "LoadUrl", "{}"));
        assertSame(Command.DEFAULT_ERROR, NativeProxy.Execute("{\"className\":\"WebView\","));
    }

    @Test
    public void fileUrlIsRefusedAndErrorPageTextIsEscaped() {
        // The uppercase file scheme is still refused: nothing is loaded, and an alert is shown
        // instead.
        exec("WebView", "F", "LoadUrl", "{'url':'FILE:///sdcard/secret.html','startVisible':true}");
        MobageWebView w = shown();
        assertNull(shadowOf(w).getLastLoadedUrl());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The Java escapes leave \"b\" in the JSON, so the parsed message holds real quote marks
        // that need escaping.
        exec("WebView", "F", "LoadErrorPage", "{'errorTitle':'<b>Offline</b>','errorMessage':'a & \\\"b\\\"'}");
        // The title and message are HTML-escaped and joined by a colon inside the body.
        assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data
                .contains("<body>&lt;b&gt;Offline&lt;/b&gt;:a &amp; &quot;b&quot;</body>"));
    }

    @Test
    public void syncUiThreadCallFromUnitysThreadWaitsForTheResult() throws Exception {
        exec("WebView", "S", "LoadUrl", "{'url':'http://127.0.0.1/s','startVisible':true}");
        shadowOf(shown()).setCanGoBack(true);
        CommandResult[] result = new CommandResult[1];
        // The command is issued from a thread other than the main one. With isSyncUiThread set,
        // that thread blocks until the main looper has run the command.
        Thread unity = new Thread(() -> result[0] = exec("WebView", "S", "CanBack", "{}"));
        unity.start();
        // The main looper is idled by hand every 5 ms for up to 5 s, because the posted command
        // runs only when this thread idles it.
        for (long end = System.currentTimeMillis() + 5000; unity.isAlive() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("true", result[0].retValue);
    }
}
