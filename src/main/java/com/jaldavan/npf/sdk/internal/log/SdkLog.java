/*
 * Forwards the SDK's debug and info messages to android.util.Log at the matching level, under the
 * caller's tag.
 */
package com.jaldavan.npf.sdk.internal.log;

import android.util.Log;

/**
 * The SDK's log, onto android.util.Log.
 */
public class SdkLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable t) {
        Log.d(tag, message, t);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
