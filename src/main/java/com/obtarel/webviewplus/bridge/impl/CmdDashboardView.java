/*
 * Web view command that places the web view inside a DashboardView instead of a plain FrameLayout,
 * by overriding the two hooks CmdWebView uses to show and tear down a view.
 * createParentContentView builds the dashboard. It links the back-to-game button to destroy and
 * page-finished events to the dashboard, then applies optional colours, button offsets and button
 * visibility from the command parameters. destroy detaches the dashboard, unregisters the view and
 * sends HandleOnDismis. It then destroys the web view and dismisses any dialog after a short
 * delay.
 */
package com.obtarel.webviewplus.bridge.impl;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;

import com.obtarel.webviewplus.NativeProxy;
import com.obtarel.webviewplus.common.MLog;
import com.obtarel.webviewplus.common.Name;
import com.obtarel.webviewplus.util.JSONUtil;
import com.obtarel.webviewplus.util.UiUtil;
import com.obtarel.webviewplus.view.DashboardView;
import com.obtarel.webviewplus.view.MobageWebView;
import com.obtarel.webviewplus.view.WebViewListener;

public class CmdDashboardView extends CmdWebView {

	@Override
	protected ViewGroup createParentContentView(final MobageWebView webview) {
		final DashboardView dashboard = new DashboardView(NativeProxy.currentActivity, webview);
		dashboard.setOnBackToGameClickedListener(new DashboardView.OnBackToGameClickedListener() {

			@Override
			public void onBackToGameClicked(DashboardView view) {
				// Tapping back-to-game runs the same teardown as an explicit Destroy command.
				destroy((MobageWebView) view.getWebView());
			}
		});
		// Inherited helper that adds the spinner, centred, on top of the dashboard's children.
		createProgress(webview, dashboard);
		webview.addWebViewListener(new WebViewListener(this) {
			final DashboardView dashboardView = dashboard;

			@Override
			public void onPageFinished(MobageWebView v, String url) {
				dashboardView.onPageFinished(v);
			}
		});
		// レイアウトに関する設定値を取得
		if (hasParamAndNotNullOrEmpty(Name.layoutBackgroundColor)) {
			// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
			// IllegalArgumentException on anything else; nothing here catches it.
			dashboard.setBackgroundColor(Color.parseColor(JSONUtil.getString(mParams, Name.layoutBackgroundColor)));
		}
		if (hasParamAndNotNullOrEmpty(Name.layoutBarBackgroundColor)) {
			dashboard.setLayoutBarBackgroundColor(Color.parseColor(JSONUtil.getString(mParams, Name.layoutBarBackgroundColor)));
		}
		if (hasParamAndNotNullOrEmpty(Name.backButtonOffset)) {
			dashboard.setBackButtonOffset(JSONUtil.getFloat(mParams, Name.backButtonOffset));
		}
		if (hasParamAndNotNullOrEmpty(Name.reloadButtonOffset)) {
			dashboard.setReloadButtonOffset(JSONUtil.getFloat(mParams, Name.reloadButtonOffset));
		}
		if (hasParamAndNotNullOrEmpty(Name.backToGameButtonOffset)) {
			dashboard.setBackToGameButtonOffset(JSONUtil.getFloat(mParams, Name.backToGameButtonOffset));
		}
		dashboard.applyLayoutParams();
		// The visibility flags use hasParam, not the not-empty check, so any present key is passed
		// through isTrue; an absent key leaves the dashboard's own default.
		if (hasParam(Name.visibleBackButton)) {
			dashboard.setVisibleBackButton(isTrue(Name.visibleBackButton));
		}
		if (hasParam(Name.visibleReloadButton)) {
			dashboard.setVisibleReloadButton(isTrue(Name.visibleReloadButton));
		}
		return dashboard;
	}

	@Override
	protected void destroy(final MobageWebView webview) {
		MLog.d("destroy this DashboardView.");
		// remove
		DashboardView dashboard = (DashboardView) webview.getProperty(MobageWebView.PARENT_VIEW);
		if (dashboard != null) {
			dashboard.removeAllViews();

			UiUtil.hideNavigationBar(dashboard);
			if (dashboard.getParent() != null) {
				((ViewGroup) dashboard.getParent()).removeView(dashboard);
			}
		}
		// Unregistering first means that, when removeCreatedObj then returns null, the dialog's
		// dismiss listener returns early and HandleOnDismis is sent only from here.
		removeCreatedObj();
		sendMessage(Name.HandleOnDismis);
		// new Handler() binds to the calling thread's Looper, so destroy must run on a thread that
		// has one; the web view and dialog are torn down 50 ms later rather than inline.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// 少し遅延させてからWebViewを破棄する
				MLog.d("destroy this DashboardView on UiThread.");
				try {
					// The web view is destroyed before the dialog is dismissed, and because the
					// view is already unregistered the dismiss listener does no second teardown.
					webview.destroy();
					Dialog popup = (Dialog) webview.getProperty(MobageWebView.PARENT_POPUPWINDOW);
					if (popup != null) {
						popup.dismiss();
					}
				} catch (Exception e) {
					MLog.e(e);
				}
			}
		}, 50);
	}

}
