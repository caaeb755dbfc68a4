/*
 * Static bridge between the host engine and the plugin. Execute turns a JSON string into a Command
 * through CommandFactory, logs it when verbose logging is on, and returns whatever post() gives
 * back; any Throwable is logged and becomes Command.DEFAULT_ERROR. sendMessage works the other way
 * and calls the native NativeSendMessage. The call runs directly, or is queued on
 * callThreadSurfaceView when that field is set. Commands such as CmdWebView read currentActivity
 * when they build views, so it must be set before they run.
 */
package com.obtarel.webviewplus;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.obtarel.webviewplus.bridge.Command;
import com.obtarel.webviewplus.bridge.CommandFactory;
import com.obtarel.webviewplus.bridge.CommandResult;
import com.obtarel.webviewplus.common.MLog;
import com.obtarel.webviewplus.util.UiUtil;

/**
 * unityと連携するクラスです。
 *
 */
public class NativeProxy {

	// Unityから渡ってきたActivityです。
	public static Activity currentActivity;
	// セットされている場合は、そのGLSurfaceViewのキューを経由してメッセージを送ります。
	public static GLSurfaceView callThreadSurfaceView;

	static {
		UiUtil.printEnv();
		callThreadSurfaceView = null;
	}

	/**
	 * Unityから呼び出されるクラスメソッドの入り口です。
	 */
	public static CommandResult Execute(String json) {
		try {
			final Command cmd = CommandFactory.create(json);
			if (MLog.isVerboseLogEnabled()) {
				MLog.v(cmd.getClass().getSimpleName() + ".execute()");
				MLog.v("json=" + json);
				MLog.v("isSyncUiThread=" + cmd.isSyncUiThread);
				MLog.v("isUiThread=" + cmd.isUiThread);
			}
			return cmd.post();
		} catch (Throwable e) {
			MLog.e(e);
		}
		return Command.DEFAULT_ERROR;
	}

	private native static void NativeSendMessage(String gameObjName, String callMethodName, String message);

	/**
	 * Unityの.Net側のメソッドを呼び出すラッパーメソッドです。
	 * GLSurfaceViewがセットされている場合は、そのキューを経由してNativeSendMessageを実行します。
	 */
	public static void sendMessage(final String gameObjName, final String callMethodName, final String message) {
		// Read once into a local, so a change to the static field between the null check and
		// queueEvent cannot lead to a null dereference.
		GLSurfaceView surfaceView = callThreadSurfaceView;
		if (surfaceView != null) {
			surfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					NativeSendMessage(gameObjName, callMethodName, message);
				}
			});
		} else {
			NativeSendMessage(gameObjName, callMethodName, message);
		}
		if (MLog.isDebugLogEnabled()) {
			MLog.d(String.format("Sended message. %s#%s message=%s", gameObjName, callMethodName, message));
		}
	}
}
