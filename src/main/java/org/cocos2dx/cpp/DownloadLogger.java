/*
 * Writes download lifecycle messages to the Android debug log, each tagged with the download id,
 * but only while the static switch set by setEnabled is on. Each instance remembers when it last
 * logged progress, which keeps its progress lines at least five seconds apart. print is the static
 * form, used for ad-hoc messages.
 */
package org.cocos2dx.cpp;

import android.os.SystemClock;
import android.util.Log;

/**
 * ログ出力
 */
class DownloadLogger {
	
	private static final String TAG = "Download";
	private static final int INTERVAL_MSEC = 1000;
	/**
	 * Static and false by default, so all logging is off until setEnabled(true), and the setting
	 * applies to every instance.
	 */
	private static boolean sIsEnabled; 
	
	private String mUrl;
	private int mId;
	private long mPrevMsec;

	/**
	 * ログ出力の有効/無効を設定する
	 * @param enabled true/false
	 */
	public static void setEnabled(boolean enabled) {
		sIsEnabled = enabled; 
	}

	/**
	 * コンストラクタ
	 * @param url URL
	 * @param id ID
	 */
	public DownloadLogger(String url, int id) {
		mUrl = url;
		mId = id;
		mPrevMsec = 0;
	}

	public void start() {
		if (!sIsEnabled) {
			return;
		}
		Log.d(TAG, "[start]<" + mId + "> " + mUrl);
		mPrevMsec = SystemClock.elapsedRealtime();
	}
	
	public void progress(int current, int total) {
		if (!sIsEnabled) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		if (now - mPrevMsec >= INTERVAL_MSEC * 5) { // ログは５秒ごと
			// The long cast keeps current * 100 from overflowing int, and the result is capped at
			// 100; for example, 3,000,000 of 4,000,000 bytes logs 75%.
			int percent = (int)Math.min(((long)current) * 100 / total, 100);
			Log.d(TAG, "[progress]<" + mId + "> " + percent + "%");
			mPrevMsec = now;
		}
	}

	public void causeOfRetry(String msg) {
		if (!sIsEnabled) {
			return;
		}
		Log.d(TAG, "[causeOfRetry]<" + mId + "> " + msg);
	}
	
	public void causeOfRetry(int httpStatus) {
		if (!sIsEnabled) {
			return;
		}
		Log.d(TAG, "[causeOfRetry]<" + mId + "> HttpStatus=" + httpStatus);
	}
	
	public void retry() {
		if (!sIsEnabled) {
			return;
		}
		Log.d(TAG, "[retry]<" + mId + ">");
	}
	
	public void downloaded() {
		if (!sIsEnabled) {
			return;
		}
		Log.d(TAG, "[downloaded]<" + mId + ">");
	}
	
	public void error(String msg) {
		if (!sIsEnabled) {
			return;
		}
		Log.d(TAG, "[error]<" + mId + "> " + msg);
	}

	public void error(int httpStatus) {
		if (!sIsEnabled) {
			return;
		}
		Log.d(TAG, "[error]<" + mId + "> HttpStatus=" + httpStatus);
	}
	
	/**
	 * ログ出力
	 * @param tag タグ
	 * @param msg メッセージ
	 * @param args 引数
	 */
	public static void print(String tag, String msg, Object... args) {
		if (!sIsEnabled) {
			return;
		}
		// Joins msg and each argument by its string form with no separators, so callers must put
		// the spacing into the pieces themselves.
		StringBuilder s = new StringBuilder();
		s.append(msg);
		for (Object c : args) {
			s.append(c);
		}
		Log.d(tag, s.toString());
	}
}
