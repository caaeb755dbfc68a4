package com.jaldavan.npf.sdk.core;

import android.app.Activity;
import android.content.Intent;

/**
 * Handler for request code 343: starts the account page for a result and reads the redirect from it.
 */
public class NintendoAccountResultHandler extends NintendoAccountHandler {
    /**
     * Only this request code is handled; onActivityResult ignores every other code.
     */
    static final int REQUEST_CODE = 343;

    public NintendoAccountResultHandler(Activity activity) {
        super(activity);
    }

    @Override
    protected void start(Intent intent) {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // A page closed without a result gives null data, and onRedirect then finishes with
            // nothing linked.
            onRedirect(data == null ? null : data.getData());
        }
    }
}
