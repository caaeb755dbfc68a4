/*
 * Returns the SHA-256 digest of prefix followed by data, the same as hashing their concatenation;
 * a null part is skipped, and a failure is logged and returns null.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import java.security.MessageDigest;

public class ShaHelper {

    private static final String TAG = "ShaHelper";
    private static final String ALGORITHM = "SHA-256";

    public static byte[] digest(byte[] prefix, byte[] data)
    {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM);
            if (prefix != null) {
                messageDigest.update(prefix);
            }

            if (data != null) {
                messageDigest.update(data);
            }

            // With both parts null this is the 32-byte digest of empty input.
            return messageDigest.digest();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }
}
