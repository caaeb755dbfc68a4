/*
 * Reports page start, page finish and errors to the Unity game object through the command's
 * sendMessage, using callback names from Name.
 */
package com.obtarel.webviewplus.view;

import com.obtarel.webviewplus.bridge.Command;
import com.obtarel.webviewplus.common.Name;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * ページの開始・完了・エラーをゲームオブジェクトへ通知します。
 */
public class MobageWebViewListener extends WebViewListener {

	public MobageWebViewListener(Command command) {
		super(command);
	}

	@Override
	public void onPageStarted(MobageWebView view, String url) {
		mCommand.sendMessage(Name.HandleOnPageStarted, url);
	}

	@Override
	public void onPageFinished(MobageWebView view, String url) {
		mCommand.sendMessage(Name.HandleOnPageFinished, url);
	}

	@Override
	public void onReceivedError(MobageWebView view, int errorCode, String description, String failingUrl) {
		// Sent as one JSON text: errorCode -2 becomes the number -2 next to two string fields.
		// HashMap does not fix the key order.
		Map<String, Object> error = new HashMap<String, Object>();
		error.put(Name.errorCode, errorCode);
		error.put(Name.description, description);
		error.put(Name.failingUrl, failingUrl);
		mCommand.sendMessage(Name.HandleOnReceivedError, new JSONObject(error).toString());
	}
}
