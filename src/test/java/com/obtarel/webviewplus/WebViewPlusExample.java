/*
 * Drives NativeProxy as the engine would. It sets the current activity, sends JSON commands
 * through Execute, and prints each CommandResult along with whatever the shadow recorded since the
 * last print. A plain WebView is loaded, pushed through its page-start and page-finish callbacks,
 * queried and destroyed. Then a DashboardView is loaded and its back-to-game button clicked.
 * Output is printed, not asserted, so the run fails only when something throws.
 */
package com.obtarel.webviewplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.jaldavan.zaba.R;
import com.obtarel.webviewplus.bridge.CommandResult;
import com.obtarel.webviewplus.view.MobageWebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Plays Unity's part: hands in the activity, calls Execute with JSON, prints what the game objects receive. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeProxy.class)
public class WebViewPlusExample {

    static void execute(String className, String gameObj, String method, String params) {
        // Builds the command by concatenation with no escaping, so the names must not contain
        // quotes. params is spliced in raw and must already be a JSON object.
        String json = "{\"className\":\"" + className + "\",\"methodName\":\"" + method + "\",\"gameObjName\":\"" + gameObj
                + "\",\"isUiThread\":true,\"isSyncUiThread\":true,\"params\":" + params + "}";
        CommandResult result = NativeProxy.Execute(json);
        System.out.println("Execute " + json + "\n  -> " + (result.isSuccess ? "success" : "error")
                + (result.retValue != null ? ", retValue=" + result.retValue : ""));
        printReceived();
    }

    static void printReceived() {
        for (String message : ShadowNativeProxy.received) {
            System.out.println("  game object received " + message);
        }
        // Clearing after printing limits each step's output to messages sent since the previous
        // print.
        ShadowNativeProxy.received.clear();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the first Execute, because the views the commands create are then found under
        // this activity's content view.
        NativeProxy.currentActivity = activity;

        String url = "http://127.0.0.1:8080/news";
        execute("WebView", "Browser", "LoadUrl", "{\"url\":\"" + url + "\",\"startVisible\":true,\"showSpinner\":true}");
        // The page loads: the WebView calls its client as a browser engine would.
        MobageWebView webView = (MobageWebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        webView.getWebViewClient().onPageStarted(webView, url, null);
        webView.getWebViewClient().onPageFinished(webView, url);
        printReceived();
        execute("WebView", "Browser", "CanBack", "{}");
        execute("WebView", "Browser", "Destroy", "{}");

        execute("DashboardView", "Dashboard", "LoadUrl", "{\"url\":\"" + url + "\",\"startVisible\":true,\"layoutBarBackgroundColor\":\"#FF202060\"}");
        System.out.println("The player taps the dashboard's back-to-game button.");
        activity.findViewById(R.id.webviewplus_back_to_game).performClick();
        // Runs main-looper work posted by the click, including anything delayed by up to 50 ms,
        // before the received messages are printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        printReceived();
        execute("DashboardView", "Dashboard", "CanBack", "{}");
    }
}
