/*
 * Robolectric test of the game's path through the SDK. The activity starts against the local HTTPS
 * server, sign-in finishes through an intent carrying a session token code, and then the mission
 * and wallet bridges are called. The two shadows replace the bridges' static callbacks with code
 * that prints and counts. Each step waits for the next count, so the calls run one after another.
 */
package com.jaldavan.npf.sdk;

import android.content.Intent;
import android.net.Uri;

import com.jaldavan.npf.sdk.internal.app.NintendoAccountActivity;
import com.jaldavan.npf.sdk.internal.impl.cpp.MissionEventHandler;
import com.jaldavan.npf.sdk.internal.impl.cpp.PointWalletEventHandler;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game's part: start the app (SDK init against a local server), sign in, then missions and the
 * wallet through the C++ bridges. Run: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SdkExample.MissionCpp.class, SdkExample.WalletCpp.class})
public class SdkExample extends SdkTestBase {
    // volatile so the await loop sees counts written from any thread.
    static volatile int received;

    // @Implements, together with the shadows list in @Config, makes Robolectric call this method
    // in place of the real static callback.
    @Implements(MissionEventHandler.class)
    public static class MissionCpp {
        @Implementation
        protected static void onRetrieveCallback(String missions, String error) {
            System.out.println("C++ missions: " + missions + " error: " + error);
            received++;
        }
    }

    @Implements(PointWalletEventHandler.class)
    public static class WalletCpp {
        @Implementation
        protected static void onRetrieveCallback(String wallet, String error) {
            System.out.println("C++ wallet: " + wallet + " error: " + error);
            received++;
        }
    }

    @Test
    public void run() {
        // The login route comes from SdkTestBase; these add the replies for the token, user,
        // missions, gift receipt and wallet.
        route("POST /connect/1.0.0/api/token", 200, "{\"access_token\":\"na-token\"}");
        route("GET /2.0.0/users/me", 200, "{\"id\":\"na1\",\"country\":\"US\"}");
        // Mission m1 is completed and has one gift, which the later gift call asks for.
        route("GET /1.0.0/users/na1/mission_statuses", 200, "{\"items\":[{\"mission\":{\"id\":\"m1\",\"key\":\"login\","
                + "\"title\":\"Log in\",\"description\":\"Log in 3 days\",\"points\":{\"coin\":10},\"totalSteps\":3},"
                + "\"state\":\"completed\",\"numberOfCompletions\":1,\"currentSteps\":3,"
                + "\"gifts\":[{\"id\":\"g1\",\"expiresAt\":1767225600}]}]}");
        route("POST /1.0.0/users/na1/gifts/receive", 200, "{}");
        route("GET /1.0.0/users/na1/point_wallet", 200, "{\"points\":{\"coin\":{\"total\":10}}}");

        // setup() drives the activity from onCreate through onResume, so its onCreate starts SDK
        // init. await then idles the main looper until the login reply has been applied.
        Robolectric.buildActivity(AppActivity.class).setup();
        await(() -> NPFSDK.getCurrentBaaSUser() != null);
        System.out.println("BaaS user: " + NPFSDK.getCurrentBaaSUser().getUserId());

        ActivityController<NintendoAccountActivity> signIn = Robolectric.buildActivity(NintendoAccountActivity.class).setup();
        // The activity is paused and stopped first. The new intent's URI carries the app's scheme
        // and the session token code in its fragment, and restart and resume let the activity
        // handle it.
        signIn.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("npf" + CLIENT_ID + "://auth#session_token_code=code1")));
        signIn.restart().resume();
        await(() -> NPFSDK.getCurrentBaaSUser().getNintendoAccount() != null);
        System.out.println("Nintendo Account: " + NPFSDK.getCurrentBaaSUser().getNintendoAccount().getNintendoAccountId());

        // The country is passed in as bytes.
        MissionEventHandler.getAll("US".getBytes());
        await(() -> received == 1);
        MissionEventHandler.receiveAvailableGifts("m1".getBytes());
        await(() -> received == 2);
        PointWalletEventHandler.getUserPointWallet();
        await(() -> received == 3);
    }
}
