/*
 * Turns one JSON command text into a Command by reflection and fills in its fields, with defaults
 * for the optional keys.
 */
package com.obtarel.webviewplus.bridge;

import com.obtarel.webviewplus.common.Name;

import org.json.JSONObject;

/**
 * UnityからのJSONをコマンドにします。className は bridge.impl.Cmd&lt;className&gt; を指します。
 */
public class CommandFactory {
	private static final String IMPL_PREFIX = "com.obtarel.webviewplus.bridge.impl.Cmd";

	public static Command create(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		// Throws when the class is missing, has no public no-argument constructor, or is not a
		// Command.
		Command cmd = (Command) Class.forName(IMPL_PREFIX + obj.getString(Name.className)).newInstance();
		cmd.mMethodName = obj.getString(Name.methodName);
		cmd.mCallerGameObjName = obj.optString(Name.gameObjName);
		cmd.isUiThread = obj.optBoolean(Name.isUiThread);
		cmd.isSyncUiThread = obj.optBoolean(Name.isSyncUiThread);
		JSONObject params = obj.optJSONObject(Name.params);
		// Commands always get a params object, which is empty when the key is missing or is not an
		// object.
		cmd.mParams = params != null ? params : new JSONObject();
		return cmd;
	}
}
