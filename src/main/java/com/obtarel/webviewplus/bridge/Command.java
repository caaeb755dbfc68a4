/*
 * Base for commands that arrive as JSON. Each subclass implements execute, and callers run it
 * through post, which chooses the thread from isUiThread and isSyncUiThread. Helpers read the JSON
 * parameters in mParams, test the requested method name, and send replies to the caller's game
 * object through NativeProxy.sendMessage. Objects created for a game object are kept in a static
 * map keyed by mCallerGameObjName. They therefore outlive the command that made them, and later
 * commands from the same object can fetch or remove them.
 */
package com.obtarel.webviewplus.bridge;

import android.os.Handler;
import android.os.Looper;

import com.obtarel.webviewplus.NativeProxy;
import com.obtarel.webviewplus.common.MLog;
import com.obtarel.webviewplus.util.JSONUtil;
import com.obtarel.webviewplus.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * Unityから呼ばれるコマンドの基底クラスです。CommandFactoryがJSONから作ります。
 */
public abstract class Command {
	/**
	 * Shared constant results, returned without being copied.
	 */
	public static final CommandResult DEFAULT_SUCCESS = new CommandResult(true);
	public static final CommandResult DEFAULT_ERROR = new CommandResult(false);

	// ゲームオブジェクト名ごとに作成したオブジェクト（コマンドをまたいで保持する）
	private static final Map<String, Object> sCreatedObjs = Collections.synchronizedMap(new HashMap<String, Object>());

	protected JSONObject mParams;
	protected String mCallerGameObjName;
	String mMethodName;
	public boolean isUiThread;
	public boolean isSyncUiThread;

	public abstract CommandResult execute() throws Exception;

	/**
	 * isUiThreadならUIスレッドでexecute()を実行し、isSyncUiThreadならその結果を待ちます。
	 * Posted without waiting, the result is DEFAULT_SUCCESS and a failure is only logged.
	 */
	public CommandResult post() throws Exception {
		// Runs inline when no UI thread is needed or when already on the main thread. Waiting on
		// the main thread for a task posted to that same thread would block forever.
		if (!isUiThread || Looper.myLooper() == Looper.getMainLooper()) {
			return execute();
		}
		FutureTask<CommandResult> task = new FutureTask<CommandResult>(new Callable<CommandResult>() {
			@Override
			public CommandResult call() throws Exception {
				try {
					return execute();
				} catch (Exception e) {
					// Logged inside the task, so a failure is recorded even when nobody waits for
					// the result.
					MLog.e(e);
					throw e;
				}
			}
		});
		new Handler(Looper.getMainLooper()).post(task);
		if (!isSyncUiThread) {
			return DEFAULT_SUCCESS;
		}
		try {
			// Blocks the calling thread until the main thread has run execute. An exception thrown
			// by execute arrives wrapped and becomes DEFAULT_ERROR.
			return task.get();
		} catch (ExecutionException e) {
			return DEFAULT_ERROR;
		}
	}

	protected boolean callMethod(String methodName) {
		// An exact, case-sensitive match with the method name this command was created for.
		return methodName.equals(mMethodName);
	}

	protected boolean hasParam(String name) {
		return mParams.has(name);
	}

	protected boolean hasParamAndNotNullOrEmpty(String name) {
		return hasParam(name) && !StringUtil.isEmpty(JSONUtil.getString(mParams, name));
	}

	protected boolean isTrue(String name) {
		return JSONUtil.isTrue(mParams, name);
	}

	protected Object getCreatedObj() {
		return sCreatedObjs.get(mCallerGameObjName);
	}

	protected void putCreatedObj(Object obj) {
		// Replaces any earlier object stored for the same game object name.
		sCreatedObjs.put(mCallerGameObjName, obj);
	}

	protected Object removeCreatedObj() {
		return sCreatedObjs.remove(mCallerGameObjName);
	}

	protected void sendMessage(String callMethodName) {
		sendMessage(callMethodName, "");
	}

	/**
	 * The reply goes to the game object that sent the command. The one-argument overload sends an
	 * empty message.
	 */
	public void sendMessage(String callMethodName, String message) {
		NativeProxy.sendMessage(mCallerGameObjName, callMethodName, message);
	}
}
