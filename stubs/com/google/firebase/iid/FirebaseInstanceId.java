/*
 * Stand-in for Firebase's push service (it needs Google's servers, which are not reachable here).
 * It holds only what the SDK calls: this install's push token, made on first use.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** This install's token, made on first use. */
    public synchronized String getToken() {
        if (token == null) {
            // Never null here, unlike Firebase's getToken.
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
