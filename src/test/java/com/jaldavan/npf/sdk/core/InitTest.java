/*
 * Checks SDK start-up against the mock server from SdkTestBase. Launching the app activity logs in
 * and publishes a BaaSUser, while a failed login publishes none. Starting the token refresh
 * service resends the push-channel PUT after an earlier one failed. Results are read through the
 * static getters NPFSDK.getCurrentBaaSUser and PushNotificationChannel.getDeviceToken, and through
 * the requests the server recorded.
 */
package com.jaldavan.npf.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jaldavan.npf.sdk.NPFSDK;
import com.jaldavan.npf.sdk.SdkTestBase;
import com.jaldavan.npf.sdk.internal.impl.PushNotificationChannel;
import com.jaldavan.npf.sdk.user.BaaSUser;

import mockwebserver3.RecordedRequest;
import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestBase {
    @Test
    public void appStartLogsInToBaaS() throws Exception {
        // Setting up AppActivity is enough to start the login; init is never called here, so the
        // user appears asynchronously and has to be awaited.
        Robolectric.buildActivity(AppActivity.class).setup();
        await(() -> NPFSDK.getCurrentBaaSUser() != null);
        BaaSUser user = NPFSDK.getCurrentBaaSUser();
        assertEquals("u1", user.getUserId());
        assertEquals("d1", user.getDeviceAccount());
        assertEquals("baas-token", user.getAccessToken());
        // The login body is JSON whose clientId must match CLIENT_ID from the base class.
        assertEquals(CLIENT_ID, new JSONObject(request("POST /1.0.0/login").getBody().utf8()).getString("clientId"));
    }

    @Test
    public void failedLoginLeavesNoUser() {
        route("POST /1.0.0/login", 500, "down");
        SdkCore.INSTANCE.init(app);
        await(() -> request("POST /1.0.0/login") != null);
        // The null check comes after settle, so it is not made before the 500 reply could have
        // been handled.
        settle();
        assertNull(NPFSDK.getCurrentBaaSUser());
    }

    @Test
    public void pushTokenThatFailedAfterLoginIsSentWhenRefreshedAndThenOnlyOnce() throws Exception {
        route("PUT /1.0.0/push_channels/u1/d1", 500, "down");
        init();
        await(() -> request("PUT /1.0.0/push_channels/u1/d1") != null);
        settle();
        // A failed PUT stores no device token, and that is what lets the later refresh send it
        // again.
        assertNull(PushNotificationChannel.getDeviceToken());

        route("PUT /1.0.0/push_channels/u1/d1", 200, "{}");
        // The expected token is read first so that the await below has a value to compare against.
        String token = FirebaseInstanceId.getInstance().getToken();
        // Starting the service with the instance-id event is what triggers the resend.
        Robolectric.buildService(PushNotificationChannel.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        await(() -> token.equals(PushNotificationChannel.getDeviceToken()));
        RecordedRequest put = request("PUT /1.0.0/push_channels/u1/d1");
        assertEquals("Bearer baas-token", put.getHeaders().get("Authorization"));
        JSONObject body = new JSONObject(put.getBody().utf8());
        assertEquals(token, body.getString("deviceToken"));
        JSONObject attributes = body.getJSONObject("deviceAttributes");
        assertEquals("Android", attributes.getString("osName"));
        assertEquals("1.0.0", attributes.getString("appVersion"));
        assertTrue(attributes.getString("zoneinfo").matches("[+-]\\d\\d:\\d\\d"));
        assertEquals(java.util.Locale.getDefault().toLanguageTag(), attributes.getString("language"));

        PushNotificationChannel.sendDeviceToken();
        settle();
        // Two PUTs in all: the one that failed after login and the one after the refresh. The
        // explicit sendDeviceToken adds none, because the token is already stored.
        assertEquals(2, requests.stream().filter(r -> r.getMethod().equals("PUT")).count());
    }
}
