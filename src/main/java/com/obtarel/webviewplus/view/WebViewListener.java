/*
 * Base listener for the client's page events. The callbacks do nothing, so subclasses override
 * only the ones they need and reach Unity through the stored command.
 */
package com.obtarel.webviewplus.view;

import com.obtarel.webviewplus.bridge.Command;

/**
 * MobageWebViewClientのイベントを受け取るリスナーです。作成したコマンドを保持し、既定では何もしません。
 */
public class WebViewListener {
	protected final Command mCommand;

	public WebViewListener(Command command) {
		mCommand = command;
	}

	public void onPageStarted(MobageWebView view, String url) {
	}

	public void onPageFinished(MobageWebView view, String url) {
	}

	public void onReceivedError(MobageWebView view, int errorCode, String description, String failingUrl) {
	}
}
