/*
 * Static readers over org.json that return a default instead of throwing when a key is missing or
 * has the wrong type.
 */
package com.obtarel.webviewplus.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSONの値を取り出します。無い値は null、0、false になります。
 */
public class JSONUtil {

	public static String getString(JSONObject json, String name) {
		// isNull is true both for a missing key and for an explicit JSON null, so both return
		// null. Other values are turned into text, so 5 becomes "5".
		return json.isNull(name) ? null : json.optString(name);
	}

	public static int getInt(JSONObject json, String name) {
		return json.optInt(name);
	}

	public static float getFloat(JSONObject json, String name) {
		// A missing or non-numeric value gives 0, and a double is narrowed to float.
		return (float) json.optDouble(name, 0);
	}

	public static JSONObject getJSON(JSONObject json, String name) {
		return json.optJSONObject(name);
	}

	public static boolean isTrue(JSONObject json, String name) {
		return json.optBoolean(name);
	}

	public static Map<String, String> toMap(JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			// Numbers and nested objects become their text form, and key order is not kept.
			map.put(key, json.optString(key));
		}
		return map;
	}
}
