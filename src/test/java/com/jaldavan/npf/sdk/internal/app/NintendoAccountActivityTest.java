/*
 * Drives NintendoAccountActivity through its two sign-in paths and its cancel path under
 * Robolectric. The activity opens the authorize page, either as a plain browser intent or, when
 * started with a requestCode extra, for a result under that code. The redirect carrying
 * session_token_code then returns through a new intent or through an activity result. Each success
 * is checked the same way: the code is exchanged at the token endpoint, that token fetches
 * users/me, and the account is attached to the user returned by init.
 */
package com.jaldavan.npf.sdk.internal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jaldavan.npf.sdk.SdkTestBase;
import com.jaldavan.npf.sdk.user.BaaSUser;
import com.jaldavan.npf.sdk.user.NintendoAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NintendoAccountActivityTest extends SdkTestBase {
    /**
     * This is the redirect the authorize page returns to. Its scheme is npf plus the client id,
     * and the code travels in the fragment, not in the query.
     */
    private static final Uri REDIRECT = Uri.parse("npf" + CLIENT_ID + "://auth#session_token_code=stc1");
    private BaaSUser user;

    @Before
    public void accountServer() {
        // The token and profile routes must exist before init so that either sign-in path can
        // complete. The user is kept so the linked account can be inspected.
        route("POST /connect/1.0.0/api/token", 200, "{\"access_token\":\"na-token\"}");
        route("GET /2.0.0/users/me", 200, "{\"id\":\"na1\",\"country\":\"JP\"}");
        user = init();
    }

    private void assertLinked(Activity activity) {
        // Finishing signals that linking is over, so the account fields are read only after it.
        await(activity::isFinishing);
        NintendoAccount account = user.getNintendoAccount();
        assertEquals("na1", account.getNintendoAccountId());
        assertEquals("JP", account.getCountry());
        assertEquals("na-token", account.getAccessToken());
        // The token request body is form-encoded with exactly these two fields, in this order.
        assertEquals("client_id=" + CLIENT_ID + "&session_token_code=stc1",
                request("POST /connect/1.0.0/api/token").getBody().utf8());
        assertEquals("Bearer na-token", request("GET /2.0.0/users/me").getHeaders().get("Authorization"));
    }

    @Test
    public void signsInThroughTheBrowserAndTheRedirect() {
        ActivityController<NintendoAccountActivity> controller =
                Robolectric.buildActivity(NintendoAccountActivity.class).setup();
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri page = browser.getData();
        assertEquals("/connect/1.0.0/authorize", page.getPath());
        // The page is served by the mock server, so its authority carries the server's port.
        assertEquals("localhost:" + server.getPort(), page.getAuthority());
        assertEquals(CLIENT_ID, page.getQueryParameter("client_id"));
        assertEquals("npf" + CLIENT_ID + "://auth", page.getQueryParameter("redirect_uri"));
        assertEquals("session_token_code", page.getQueryParameter("response_type"));

        // Leaving and returning to the activity mirrors the browser round trip. The redirect
        // arrives as a new intent before the restart and resume that follow.
        controller.pause().stop();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, REDIRECT));
        controller.restart().resume();
        assertLinked(controller.get());
    }

    @Test
    public void signsInThroughAnActivityResultWithRequestCode343() {
        Intent start = new Intent(app, NintendoAccountActivity.class).putExtra("requestCode", 343);
        Activity activity = Robolectric.buildActivity(NintendoAccountActivity.class, start).setup().get();
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        // The requestCode extra is echoed back as the request code of the started-for-result page.
        assertEquals(343, page.requestCode);
        assertEquals("/connect/1.0.0/authorize", page.intent.getData().getPath());

        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, new Intent(Intent.ACTION_VIEW, REDIRECT));
        assertLinked(activity);
    }

    @Test
    public void backWithoutRedirectFinishesWithNothingLinkedAndOpensThePageOnce() {
        ActivityController<NintendoAccountActivity> controller =
                Robolectric.buildActivity(NintendoAccountActivity.class).setup();
        assertTrue(shadowOf(controller.get()).getNextStartedActivity() != null);
        // After recreate the page must not be opened a second time, so the recreated activity has
        // to know it was already launched.
        controller.pause().stop().recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Resuming with no redirect finishes the activity.
        controller.restart().resume();
        assertTrue(controller.get().isFinishing());

        Intent start = new Intent(app, NintendoAccountActivity.class).putExtra("requestCode", 343);
        Activity activity = Robolectric.buildActivity(NintendoAccountActivity.class, start).setup().get();
        // A cancelled result with null data also finishes the activity, and neither of these paths
        // links an account.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertNull(user.getNintendoAccount());
    }
}
