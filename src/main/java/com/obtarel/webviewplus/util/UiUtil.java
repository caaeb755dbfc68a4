/*
 * Android UI helpers for the web view code: sizes from JSON in pixels, dialog themes, alert
 * dialogs, a guard against file URLs, and immersive mode. The dp conversion and the file-URL alert
 * use the static NativeProxy.currentActivity, so that activity must be set before they run.
 */
package com.obtarel.webviewplus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.obtarel.webviewplus.NativeProxy;
import com.obtarel.webviewplus.common.MLog;

import org.json.JSONObject;

public class UiUtil {

	public static void printEnv() {
		MLog.d("SDK_INT=" + Build.VERSION.SDK_INT + ", MODEL=" + Build.MODEL + ", MANUFACTURER=" + Build.MANUFACTURER);
	}

	/**
	 * jsonの値をピクセルにします。isUnitDipならdipとして変換し、そうでなければピクセルのままです。
	 */
	public static int applyDimension(JSONObject json, String name, boolean isUnitDip) {
		float value = JSONUtil.getFloat(json, name);
		// The int cast truncates, so 10.7 with isUnitDip false gives 10.
		return isUnitDip ? toPx(value) : (int) value;
	}

	/**
	 * dipをピクセルにします。
	 */
	public static int applyDimension(int dip) {
		return toPx(dip);
	}

	private static int toPx(float dip) {
		// This result is truncated too: at density 1.5, 3 dp is 4.5 px and gives 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, NativeProxy.currentActivity.getResources().getDisplayMetrics());
	}

	/**
	 * モーダルウィンドウのテーマです。Activityが全画面ならダイアログも全画面にします。
	 */
	public static int getTheme(Activity activity) {
		// Only activities whose window has the FLAG_FULLSCREEN bit set get the fullscreen variant.
		boolean isFullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		return isFullscreen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar;
	}

	/**
	 * file: のURLは読み込まずにアラートを出し、trueを返します。
	 */
	public static boolean showAlertIfFileProtocol(String url) {
		// Case is ignored, so FILE: also matches. A null URL, or one shorter than five characters,
		// returns false.
		if (url == null || !url.regionMatches(true, 0, "file:", 0, 5)) {
			return false;
		}
		showDialog(NativeProxy.currentActivity, "", "Local files cannot be opened: " + url, null);
		return true;
	}

	public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
		// Back presses and outside taps don't close these dialogs; only the buttons do, even when
		// the listener is null.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, okListener).show();
	}

	public static void showConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, cancelListener).show();
	}

	/**
	 * ナビゲーションバーを隠した全画面表示に戻します。
	 */
	public static void hideNavigationBar(View view) {
		// The sticky flag lets bars that were swiped in hide again by themselves, and the layout
		// flags keep the content from resizing when the bars show.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
