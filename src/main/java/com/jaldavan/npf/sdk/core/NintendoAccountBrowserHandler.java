package com.jaldavan.npf.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Handler for every request code but 343: opens the account page in the browser; the redirect comes
 * back through onNewIntent (the activity is singleTask).
 */
public class NintendoAccountBrowserHandler extends NintendoAccountHandler {
    private boolean redirected;
    /** The next onResume is a return from the browser. */
    private boolean returning;

    public NintendoAccountBrowserHandler(Activity activity) {
        super(activity);
    }

    @Override
    protected void start(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation with the page already open, even the first onResume is a return from
        // the browser.
        returning = savedInstanceState != null && started;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // With singleTask, onNewIntent comes before onResume, so the check there sees this flag.
        redirected = true;
        onRedirect(intent.getData());
    }

    @Override
    public void onResume() {
        // Back from the browser with no redirect: nothing to link.
        if (returning && !redirected) {
            activity.finish();
        }
        // The first onResume of a fresh start follows opening the page; every later one is a
        // return.
        returning = true;
    }
}
