/*
 * Command that creates a web view, puts it on screen, and dispatches later calls to it by the
 * method name in its parameters. LoadUrl creates and registers the view on first use, then loads
 * the URL with optional basic auth and headers; every other method needs the registered view.
 * createParentContentView sizes the view inside a FrameLayout with a spinner. showWebView attaches
 * that container to a full-screen Dialog or to the activity content. Container and dialog are
 * stored as properties on the view, so removeParentView and destroy can find them; subclasses
 * override those hooks.
 */
package com.obtarel.webviewplus.bridge.impl;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obtarel.webviewplus.NativeProxy;
import com.obtarel.webviewplus.bridge.Command;
import com.obtarel.webviewplus.bridge.CommandResult;
import com.obtarel.webviewplus.bridge.IllegalCommandException;
import com.obtarel.webviewplus.common.MLog;
import com.obtarel.webviewplus.common.Name;
import com.obtarel.webviewplus.util.JSONUtil;
import com.obtarel.webviewplus.util.StringUtil;
import com.obtarel.webviewplus.util.UiUtil;
import com.obtarel.webviewplus.view.MobageWebView;
import com.obtarel.webviewplus.view.MobageWebViewListener;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * <code>MobageWebView</code>の作成、削除、メソッド呼び出しを行うクラスです。
 *
 */
public class CmdWebView extends Command {
	static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
	/**
	 * Spinner built lazily by createProgress() and reused by later calls on this command instance.
	 */
	ProgressBar mProgress;

	@SuppressLint("NewApi")
	@Override
	public CommandResult execute() throws Exception {

		// Object stored by an earlier putCreatedObj; null before the first LoadUrl and after
		// removeCreatedObj.
		MobageWebView webview = (MobageWebView) getCreatedObj();

		// The background colour is applied on every call that supplies it, not only when the view
		// is created.
		if (webview != null && hasParamAndNotNullOrEmpty(Name.layoutBackgroundColor)) {
			webview.setBackgroundColor(Color.parseColor(JSONUtil.getString(mParams, Name.layoutBackgroundColor)));
		}

		if (callMethod(Name.LoadUrl)) {

			// A repeated LoadUrl reuses the existing view and only loads the new URL; creation
			// flags such as startVisible or disableCustomReload are then not read again.
			if (webview == null) {
				// webview create
				webview = new MobageWebView(NativeProxy.currentActivity);

				if (isTrue(Name.enableMixedContentAllowMode)) {
					webview.EnableMixedContentAllowMode();
				}

				if (isTrue(Name.disableCustomReload)) {
					webview.setDisableCustomReload();
				}

				// Registered before anything is shown, so later commands and the dialog's dismiss
				// listener can find it.
				putCreatedObj(webview);
				webview.addWebViewListener(new MobageWebViewListener(this));

				// startVisibleならすぐに表示する
				if (isTrue(Name.startVisible)) {
					showWebView(webview, createParentContentView(webview));
				}
			}
			// パラメータからURLと（BasicAuth情報）を設定し、表示する
			loadUrl(webview);
			return DEFAULT_SUCCESS;
		}

		// 以降のメソッドは作成済みのWebViewが必要
		if (webview == null) {
			MLog.d("GameObj is null. GameObjName = " + mCallerGameObjName);
			return DEFAULT_ERROR;
		}

		if (callMethod(Name.SetVisible)) {
			boolean isVisible = isTrue(Name.visible);
			setVisible(webview, isVisible);
		} else if (callMethod(Name.Destroy)) {
			destroy(webview);
		} else if (callMethod(Name.CanBack)) {
			CommandResult result = new CommandResult();
			// The result is the string "true" or "false".
			result.retValue = Boolean.toString(webview.canGoBack());
			return result;
		} else if (callMethod(Name.OnPause)) {
			webview.onPause();
		} else if (callMethod(Name.OnResume)) {
			webview.onResume();
		} else if (callMethod(Name.Reload)) {
			webview.reload();
		} else if (callMethod(Name.GoBack)) {
			webview.goBack();
		} else if (callMethod(Name.LoadErrorPage)) {
			loadErrorPage(webview);
		} else {
			// An unknown method name raises IllegalCommandException instead of returning an error
			// result.
			throw new IllegalCommandException(this);
		}
		return DEFAULT_SUCCESS;
	}

	/**
	 * destroy this webview.
	 */
	protected void destroy(final MobageWebView webview) {
		MLog.v("destroy this webview.");

		// Detaching first also dismisses the dialog in modal mode, before the view is unregistered
		// and destroyed.
		setVisible(webview, false);
		// remove
		removeCreatedObj();

		try {
			// An exception from destroy is logged and swallowed, so the command still reports
			// success.
			webview.destroy();
		} catch (Exception e) {
			MLog.e(e);
		}

	}

	/**
	 * WebViewの表示・非表示を切り替える。
	 */
	protected void setVisible(MobageWebView webview, boolean isVisible) {

		if (isVisible) {
			// Showing an already attached view detaches it first, so a fresh container is built
			// each time and this command's layout parameters take effect.
			ViewGroup parentView = (ViewGroup) webview.getParent();
			if (parentView != null) {
				removeParentView(webview);
			}
			ViewGroup contentParentView = createParentContentView(webview);
			showWebView(webview, contentParentView);

		} else {
			removeParentView(webview);
		}
	}

	/**
	 * Does nothing when the view has no parent. isModalWindow is read from this command's
	 * parameters, and it is expected to match the call that showed the view, since each branch
	 * relies on the property showWebView stored for that mode.
	 */
	protected void removeParentView(MobageWebView webview) {
		ViewGroup parent = (ViewGroup) webview.getParent();
		if (parent != null) {
			if (isTrue(Name.isModalWindow)) {
				// The container is emptied before the dialog that holds it is dismissed.
				parent.removeAllViews();
				Dialog popupWindow = (Dialog) webview.getProperty(MobageWebView.PARENT_POPUPWINDOW);
				popupWindow.dismiss();
				if (MLog.isDebugLogEnabled()) {
					MLog.d("PopupWindow dismiss");
				}
			} else {
				parent.removeAllViews();
				// The container that showWebView added to the window content (a dashboard holds the
				// view one level deeper), cast to ViewManager to remove it.
				View container = (View) webview.getProperty(MobageWebView.PARENT_VIEW);
				ViewManager vm = (ViewManager) container.getParent();
				vm.removeView(container);
			}
		}
	}

	/**
	 * Credentials are stored before the load starts. When additionalHttpHeaders is present it is
	 * converted to a map and sent with the request; showSpinner is passed to the view.
	 */
	protected void loadUrl(MobageWebView webview) {
		String url = JSONUtil.getString(mParams, Name.url);

		// basic auth info set
		SetBasicAuthInfo(webview);

		// custom header
		JSONObject headerParams = JSONUtil.getJSON(mParams, Name.additionalHttpHeaders);
		boolean isShowSpinner = isTrue(Name.showSpinner);
		if (headerParams != null) {
			webview.loadUrl(url, JSONUtil.toMap(headerParams), isShowSpinner);
		} else {
			webview.loadUrl(url, isShowSpinner);
		}
	}

	protected void loadErrorPage(MobageWebView webview) {
		String errorTitle = JSONUtil.getString(mParams, Name.errorTitle);
		String errorMessage = JSONUtil.getString(mParams, Name.errorMessage);

		// A null base URL and null history URL; both texts go through sanitizeForHTML inside
		// getErrorHtml.
		webview.loadDataWithBaseURL(null, getErrorHtml(errorTitle, errorMessage), "text/html", "utf-8", null);
	}

	/**
	 * Always builds a new FrameLayout. Placement comes from the first key present, in the order
	 * webViewRect, size, margins, otherwise full size and centred; each value goes through
	 * UiUtil.applyDimension with the isUnitDip flag. For example, webViewRect {left:10, top:20,
	 * width:300, height:200} gives a 300 by 200 view offset by the converted (10, 20) from the
	 * top-left.
	 */
	protected ViewGroup createParentContentView(MobageWebView webview) {
		FrameLayout parentLayout = new FrameLayout(NativeProxy.currentActivity);

		// レイアウトに関する設定値を取得
		if (hasParamAndNotNullOrEmpty(Name.layoutBackgroundColor)) {
			webview.setBackgroundColor(Color.parseColor(JSONUtil.getString(mParams, Name.layoutBackgroundColor)));
		}

		boolean isUnitDip = JSONUtil.isTrue(mParams, Name.isUnitDip);
		// パラメータからレイアウト変更
		if (hasParam(Name.webViewRect)) {
			JSONObject json = JSONUtil.getJSON(mParams, Name.webViewRect);
			int left = UiUtil.applyDimension(json, Name.left, isUnitDip);
			int top = UiUtil.applyDimension(json, Name.top, isUnitDip);
			int w = UiUtil.applyDimension(json, Name.width, isUnitDip);
			int h = UiUtil.applyDimension(json, Name.height, isUnitDip);
			FrameLayout.LayoutParams p;
			if (MLog.isDebugLogEnabled()) {
				MLog.df("webView margins left=%s,top=%s, w=%s, h=%s", left, top, w, h);
			}
			// new layout params
			p = new FrameLayout.LayoutParams(w, h, Gravity.NO_GRAVITY);
			p.setMargins(left, top, 0, 0);
			webview.setLayoutParams(p);
			parentLayout.addView(webview, p);
		} else if (hasParam(Name.size)) {
			// Raw Gravity bits, so 17 is Gravity.CENTER and places the sized view in the middle of
			// the container.
			int g = JSONUtil.getInt(mParams, Name.gravity);
			JSONObject json = JSONUtil.getJSON(mParams, Name.size);
			int w = UiUtil.applyDimension(json, Name.width, isUnitDip);
			int h = UiUtil.applyDimension(json, Name.height, isUnitDip);
			if (MLog.isDebugLogEnabled()) {
				MLog.df("webView size w=%s,h=%s, g=%s", w, h, g);
			}
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w, h, g);
			parentLayout.addView(webview, p);
		} else if (hasParam(Name.margins)) {
			JSONObject json = JSONUtil.getJSON(mParams, Name.margins);
			int left = UiUtil.applyDimension(json, Name.left, isUnitDip);
			int top = UiUtil.applyDimension(json, Name.top, isUnitDip);
			int right = UiUtil.applyDimension(json, Name.right, isUnitDip);
			int bottom = UiUtil.applyDimension(json, Name.bottom, isUnitDip);
			FrameLayout.LayoutParams p;
			if (MLog.isDebugLogEnabled()) {
				MLog.df("webView margins left=%s,top=%s, right=%s, bottom=%s", left, top, right, bottom);
			}
			// new layout params
			p = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.NO_GRAVITY);
			p.setMargins(left, top, right, bottom);
			webview.setLayoutParams(p);
			parentLayout.addView(webview, p);

		} else {
			// With no placement key the view fills the whole container.
			parentLayout.addView(webview, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER));
		}

		// Added after the web view, so the spinner is drawn on top of it.
		createProgress(webview, parentLayout);

		return parentLayout;
	}

	/**
	 * Records the container on the view first. An attached container is reused; otherwise a new
	 * one is attached as a Dialog or as activity content.
	 */
	protected void showWebView(final MobageWebView webview, ViewGroup parent) {

		webview.addProperty(MobageWebView.PARENT_VIEW, parent);
		if (parent.getParent() != null) {
			parent.setVisibility(View.VISIBLE);
			// The spinner stays visible only while a page is still loading.
			if (!webview.isLoading()) {
				webview.hideProgress();
			}
		} else {
			if (isTrue(Name.isModalWindow)) {
				// new PopupWindow

				Dialog dialog = new Dialog(NativeProxy.currentActivity, UiUtil.getTheme(NativeProxy.currentActivity));
				// configure the Dialog's size, content, etc.
				if (isTrue(Name.enableKeyboardAndroid)) {
					// With keyboard input enabled the window resizes for the soft keyboard, and
					// the fullscreen flag is set only below API 29 (Q).
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
				} else {
					// Without keyboard input the dialog window takes no input focus, so key input
					// stays with the window beneath it.
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				}
				// A transparent, full-size window anchored at the top, so only the container's own
				// layout is visible.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				dialog.getWindow().setGravity(Gravity.TOP);
				dialog.setContentView(parent, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// removeCreatedObj acts as a once-only guard: whichever path unregisters
						// the view first owns the teardown, and a later dismiss finds null and
						// stops.
						MobageWebView result = (MobageWebView) removeCreatedObj();
						if (result == null) {
							// 既に削除済みの場合は何もしない。
							return;
						}
						try {
							sendMessage(Name.HandleOnDismis);
							webview.destroy();
						} catch (Exception e) {
							MLog.e(e);
						}
					}
				});
				dialog.show();
				// Stored so that removeParentView and the dashboard's destroy can dismiss this
				// dialog later.
				webview.addProperty(MobageWebView.PARENT_POPUPWINDOW, dialog);
				if (MLog.isDebugLogEnabled()) {
					MLog.d("show PopupWindow");
				}
			} else {
				// new LayoutParams
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT);
				// The container is layered over the activity's existing content at full size;
				// removeParentView later removes it through its parent.
				NativeProxy.currentActivity.addContentView(parent, params);
			}
		}
	}

	/**
	 * Passes the spinner to the web view to show and hide, and centres it in the container at 32
	 * by 32 after applyDimension.
	 */
	protected void createProgress(MobageWebView webview, FrameLayout parentLayout) {
		MLog.d("createProgress");
		ProgressBar progressBar = createProgress();
		webview.setLoadingProgress(progressBar);
		FrameLayout.LayoutParams progressParam = new FrameLayout.LayoutParams(UiUtil.applyDimension(32), UiUtil.applyDimension(32));
		progressParam.gravity = Gravity.CENTER;
		parentLayout.addView(progressBar, progressParam);
	}

	@SuppressLint("NewApi")
	private ProgressBar createProgress() {

		// Reused across calls, so the colours below are read only when the spinner is first built.
		if (mProgress != null) {
			return mProgress;
		}

		mProgress = new ProgressBar(NativeProxy.currentActivity);
		mProgress.setVisibility(View.INVISIBLE);

		if (hasParamAndNotNullOrEmpty(Name.spinnerColor)) {
			int color = Color.parseColor(JSONUtil.getString(mParams, Name.spinnerColor));
			// MULTIPLY tints the indeterminate animation with the given colour.
			mProgress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}

		// Defaults to transparent; a two-stop gradient of one colour gives a solid fill.
		int bgColor = Color.TRANSPARENT;
		if (hasParamAndNotNullOrEmpty(Name.spinnerBackgroundColor)) {
			bgColor = Color.parseColor(JSONUtil.getString(mParams, Name.spinnerBackgroundColor));
		}
		GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { bgColor, bgColor });
		// setBackground exists from API 16 (Jelly Bean); older versions fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mProgress.setBackground(bg);
		} else {
			mProgress.setBackgroundDrawable(bg);
		}

		return mProgress;
	}

	/**
	 * Credentials are set only when the URL, id and password are all non-empty, while the realm
	 * may be empty. Only the host of basicAuthURL is used as the key, so its port and path are
	 * dropped. A malformed URL is logged, and the load then goes ahead without credentials.
	 */
	private void SetBasicAuthInfo(MobageWebView webview) {
		String basicAuthURL = JSONUtil.getString(mParams, Name.basicAuthURL);
		String basicAuthId = JSONUtil.getString(mParams, Name.basicAuthId);
		String basicAuthPass = JSONUtil.getString(mParams, Name.basicAuthPass);
		String realm = JSONUtil.getString(mParams, Name.basicAuthRealm);
		if (!StringUtil.isEmpty(basicAuthURL) && !StringUtil.isEmpty(basicAuthId) && !StringUtil.isEmpty(basicAuthPass)) {
			try {
				URL url = new URL(basicAuthURL);
				String host = url.getHost();
				webview.setHttpAuthUsernamePassword(host, realm, basicAuthId, basicAuthPass);
			} catch (MalformedURLException e) {
				MLog.e(e);
			}
		}
	}

	/**
	 * Builds a minimal page whose body is the title, a colon, then the message, both passed
	 * through StringUtil.sanitizeForHTML; the viewport meta tag fixes the scale at 1.0 and turns
	 * off user zoom.
	 */
	String getErrorHtml(String errorTitle, String errorMessage) {
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html>");
		html.append("<head>");
		html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
		html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
		html.append("<meta http-equiv=\"Cache-Control\" content=\"max-age=0\">");
		html.append("<title>Error</title>");
		html.append("</head><body>");
		html.append(StringUtil.sanitizeForHTML(errorTitle));
		html.append(":");
		html.append(StringUtil.sanitizeForHTML(errorMessage));
		html.append("</body></html>");
		return html.toString();
	}
}
