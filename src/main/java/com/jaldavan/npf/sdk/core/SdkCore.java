/*
 * Keeps the SDK's process-wide state in the single INSTANCE: the application given to init and the
 * BaaS user that logging in produced. init records the application, clears the user and starts an
 * asynchronous POST login. The answer, delivered on the main thread, stores the user and then
 * calls PushNotificationChannel.sendDeviceToken. SdkConfig reads every setting through
 * getApplication, so init has to run before any setting is read.
 */
package com.jaldavan.npf.sdk.core;

import android.app.Application;

import com.jaldavan.npf.sdk.internal.config.SdkConfig;
import com.jaldavan.npf.sdk.internal.impl.PushNotificationChannel;
import com.jaldavan.npf.sdk.internal.log.SdkLog;
import com.jaldavan.npf.sdk.internal.network.HttpRequester;
import com.jaldavan.npf.sdk.user.BaaSUser;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's common initialization: keeps the application and logs the device in to BaaS.
 */
public final class SdkCore {
    public static final SdkCore INSTANCE = new SdkCore();

    private static final String logTag = SdkCore.class.getSimpleName();
    private Application application;
    private BaaSUser currentBaaSUser;

    private SdkCore() {
    }

    /**
     * Done once per application: later calls return at once.
     */
    public synchronized void init(Application application) {
        // The check compares by identity. The same Application returns at once, and a different
        // one replaces the old one and logs in again.
        if (this.application == application) {
            return;
        }
        // Assigned before login, because login reads the client id and server host through
        // SdkConfig, which looks the application up here.
        this.application = application;
        // Cleared so that the previous application's user is not reported while the new login is
        // pending.
        this.currentBaaSUser = null;
        login(application);
    }

    public Application getApplication() {
        return application;
    }

    public BaaSUser getCurrentBaaSUser() {
        return currentBaaSUser;
    }

    private void login(final Application loginApplication) {
        JSONObject body = new JSONObject();
        try {
            body.put("clientId", SdkConfig.getClientId());
            body.put("osName", "Android");
            body.put("osVersion", SdkConfig.getOsVersion());
        } catch (JSONException e) {
            SdkLog.debug(logTag, "Failed making request JSON object", e);
            return;
        }
        HttpRequester.sendRequest("POST", "https", SdkConfig.getServerHost(), "/1.0.0/login",
                null, null, "application/json", body.toString().getBytes(),
                new HttpRequester.ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, Map<String, List<String>> responseHeaders, String responseBody) {
                        // Answers for an application that init has since replaced are dropped, so
                        // a late reply cannot overwrite the newer login's user.
                        if (statusCode < 200 || statusCode >= 300 || application != loginApplication) {
                            SdkLog.info(logTag, "BaaS login failed: " + statusCode);
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            JSONObject user = json.getJSONObject("user");
                            // Expects {"user":{"id","deviceAccount"},"accessToken"}. Any missing
                            // field throws, and the user stays null.
                            currentBaaSUser = new BaaSUser(user.getString("id"), user.getString("deviceAccount"),
                                    json.getString("accessToken"));
                        } catch (JSONException e) {
                            SdkLog.debug(logTag, "BaaS login answer unreadable", e);
                            return;
                        }
                        // Runs only after currentBaaSUser has been stored.
                        PushNotificationChannel.sendDeviceToken();
                    }
                }, true);
    }
}
