/*
 * Logs under one tag and skips verbose and debug output when sLevel is above their level. Lower
 * Log constants mean more detail, so the default DEBUG lets d and df through but not v. Errors
 * always print, with the text "null" when the message is missing.
 */
package com.obtarel.webviewplus.common;

import android.util.Log;

/**
 * ログ出力クラスです。sLevel（android.util.Logのレベル）以上のログだけを出します。
 */
public class MLog {
	private static final String TAG = "WebViewPlus";
	static int sLevel = Log.DEBUG;

	public static boolean isVerboseLogEnabled() {
		return sLevel <= Log.VERBOSE;
	}

	public static boolean isDebugLogEnabled() {
		return sLevel <= Log.DEBUG;
	}

	public static void v(String msg) {
		if (isVerboseLogEnabled()) {
			Log.v(TAG, msg);
		}
	}

	public static void d(String msg) {
		if (isDebugLogEnabled()) {
			Log.d(TAG, msg);
		}
	}

	public static void df(String format, Object... args) {
		if (isDebugLogEnabled()) {
			Log.d(TAG, String.format(format, args));
		}
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
