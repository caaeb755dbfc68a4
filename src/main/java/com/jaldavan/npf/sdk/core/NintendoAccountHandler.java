/*
 * Drives an account sign-in for the activity that owns it. onCreate opens the authorize page once,
 * and each subclass chooses how to open it and how to hand the redirect URI to onRedirect.
 * onRedirect takes the session_token_code from the redirect and trades it for an access token with
 * a form POST. fetchAccount then reads the account's id and country with a GET and links them to
 * the current BaaS user. Both requests answer on the main thread, and every path, whether it
 * succeeds or fails, ends in activity.finish(). The started flag is kept in the saved instance
 * state so a recreated activity does not open the page again.
 */
package com.jaldavan.npf.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jaldavan.npf.sdk.NPFSDK;
import com.jaldavan.npf.sdk.internal.config.SdkConfig;
import com.jaldavan.npf.sdk.internal.log.SdkLog;
import com.jaldavan.npf.sdk.internal.network.HttpRequester;
import com.jaldavan.npf.sdk.user.BaaSUser;
import com.jaldavan.npf.sdk.user.NintendoAccount;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NintendoAccountActivity's handler: signs in with a Nintendo Account on the account page and links it
 * to the current BaaS user, then finishes the activity. Subclasses open the page and take the redirect.
 */
public abstract class NintendoAccountHandler {
    private static final String logTag = NintendoAccountHandler.class.getSimpleName();
    /**
     * Key in the saved Bundle under which the started flag survives recreation.
     */
    private static final String STATE_STARTED = "com.jaldavan.npf.sdk.core.NintendoAccountHandler.started";

    protected final Activity activity;
    /** The account page was opened, by this instance or by the one before a recreation. */
    protected boolean started;

    protected NintendoAccountHandler(Activity activity) {
        this.activity = activity;
    }

    /** Opens the account page. */
    protected abstract void start(Intent intent);

    /** Opens the account page once, kept across recreation through the saved state. */
    public void onCreate(Bundle savedInstanceState) {
        // A restored activity whose page was already opened only restores the flag, because
        // opening the page again would start a second sign-in.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_STARTED)) {
            started = true;
            return;
        }
        String clientId = SdkConfig.getClientId();
        Uri uri = new Uri.Builder().scheme("https").encodedAuthority(SdkConfig.getAccountHost())
                .path("/connect/1.0.0/authorize")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", "npf" + clientId + "://auth")
                .appendQueryParameter("response_type", "session_token_code")
                .build();
        start(new Intent(Intent.ACTION_VIEW, uri));
        // Set after start so that onSaveInstanceState records that the page is already open.
        started = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_STARTED, started);
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /**
     * Takes the redirect {@code npf{clientId}://auth#session_token_code=...}; with none, finishes with nothing linked.
     */
    protected void onRedirect(Uri redirect) {
        String code = null;
        // Only a redirect whose scheme is npf followed by the client id, and which carries a
        // fragment, is read. Anything else leaves code null and finishes the activity.
        if (redirect != null && ("npf" + SdkConfig.getClientId()).equals(redirect.getScheme())
                && redirect.getEncodedFragment() != null) {
            // The fragment is parsed as a query by putting "?" in front of it. For example, the
            // fragment session_token_code=abc&state=x yields abc.
            code = Uri.parse("?" + redirect.getEncodedFragment()).getQueryParameter("session_token_code");
        }
        if (code == null) {
            activity.finish();
            return;
        }
        String body;
        try {
            // Both values are URL-encoded into a form body. UTF-8 is a charset every Java platform
            // supports, so the catch exists only because the exception is checked.
            body = "client_id=" + URLEncoder.encode(SdkConfig.getClientId(), "UTF-8")
                    + "&session_token_code=" + URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            activity.finish();
            return;
        }
        // The last argument, true, makes the answer arrive on the main thread, where calling
        // activity.finish() is allowed.
        HttpRequester.sendRequest("POST", "https", SdkConfig.getAccountApiHost(), "/connect/1.0.0/api/token",
                null, null, "application/x-www-form-urlencoded", body.getBytes(),
                new HttpRequester.ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, Map<String, List<String>> headers, String responseBody) {
                        // A non-2xx status, including 0 when no answer came, or a body without
                        // access_token ends the sign-in with nothing linked.
                        String accessToken = readString(statusCode, responseBody, "access_token");
                        if (accessToken == null) {
                            activity.finish();
                            return;
                        }
                        fetchAccount(accessToken);
                    }
                }, true);
    }

    private void fetchAccount(final String accessToken) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        // The access token from the previous step authorizes this request as a Bearer header.
        HttpRequester.sendRequest("GET", "https", SdkConfig.getAccountApiHost(), "/2.0.0/users/me",
                headers, null, null, null,
                new HttpRequester.ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, Map<String, List<String>> responseHeaders, String responseBody) {
                        String id = readString(statusCode, responseBody, "id");
                        String country = readString(statusCode, responseBody, "country");
                        // The link is stored only when both fields were read and a BaaS login has
                        // already produced a user. The activity finishes in every case.
                        BaaSUser user = NPFSDK.getCurrentBaaSUser();
                        if (id != null && country != null && user != null) {
                            user.setNintendoAccount(new NintendoAccount(id, country, accessToken));
                        }
                        activity.finish();
                    }
                }, true);
    }

    /**
     * Returns the named string field of a 2xx JSON body, or null after logging. An empty or
     * non-JSON body, or a missing field, raises JSONException and also gives null.
     */
    private static String readString(int statusCode, String body, String name) {
        if (statusCode < 200 || statusCode >= 300) {
            SdkLog.info(logTag, "Nintendo Account request failed: " + statusCode);
            return null;
        }
        try {
            return new JSONObject(body).getString(name);
        } catch (JSONException ex) {
            SdkLog.debug(logTag, "Nintendo Account answer unreadable", ex);
            return null;
        }
    }
}
