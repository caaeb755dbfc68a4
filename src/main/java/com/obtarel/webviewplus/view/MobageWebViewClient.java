/*
 * Web view client that casts each WebView it receives to the project's own subclass. It shows the
 * progress indicator when a page starts, hides it when a page finishes, and flags errors. It then
 * forwards each event to the registered listeners in the order they were added.
 */
package com.obtarel.webviewplus.view;

import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * MobageWebViewのWebViewClientです。スピナーを出し入れし、イベントをWebViewListenerへ渡します。
 */
public class MobageWebViewClient extends WebViewClient {
	/**
	 * A listener added twice is called twice.
	 */
	private final List<WebViewListener> mListeners = new ArrayList<WebViewListener>();

	public void addWebViewListener(WebViewListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Throws ClassCastException if this client serves any other WebView type.
		MobageWebView webView = (MobageWebView) view;
		webView.showProgress();
		for (WebViewListener listener : mListeners) {
			listener.onPageStarted(webView, url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		MobageWebView webView = (MobageWebView) view;
		webView.hideProgress();
		for (WebViewListener listener : mListeners) {
			listener.onPageFinished(webView, url);
		}
	}

	// Called for errors of the main frame only.
	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		MobageWebView webView = (MobageWebView) view;
		// Set before the listeners run, so they already see the flag.
		webView.isReceivedError = true;
		for (WebViewListener listener : mListeners) {
			listener.onReceivedError(webView, errorCode, description, failingUrl);
		}
	}

	/**
	 * Basic認証には、LoadUrlでホストごとに保存したIDとパスワードで応えます。
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		String[] idPass = view.getHttpAuthUsernamePassword(host, realm);
		// Null means nothing was stored for this host and realm.
		if (idPass != null && idPass.length == 2) {
			handler.proceed(idPass[0], idPass[1]);
		} else {
			// The default WebViewClient cancels the request.
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}
}
