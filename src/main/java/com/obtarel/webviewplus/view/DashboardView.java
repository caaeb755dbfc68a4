/*
 * Wraps a given WebView in a dashboard layout and wires the bar's back, reload and back-to-game
 * buttons to it. Layouts and ids are found by name with getIdentifier in the app's package, so
 * those resources must exist there. Callers set the bar colour and button offsets first, then call
 * applyLayoutParams to write them into the views. onPageFinished keeps the back button in step
 * with the WebView's history.
 */
package com.obtarel.webviewplus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * WebViewを囲むダッシュボードです。バーに戻る・リロード・ゲームに戻るボタンを持ちます。
 * レイアウトは名前で探すので、サブクラスは名前を差し替えるだけで別のレイアウトを使えます。
 */
@SuppressLint("ViewConstructor")
public class DashboardView extends FrameLayout
{
	public interface OnBackToGameClickedListener {
		void onBackToGameClicked(DashboardView view);
	}

	protected WebView	mWebView;
	protected View		mFrameView;
	protected View		mLayoutBar;
	protected View		mBackButton;
	protected View		mReloadButton;
	protected View		mBackToGameButton;
	// Offsets in dp, added to the margins from the layout (left for back and reload, right for back to game).
	protected float		mBackButtonOffset;
	protected float		mReloadButtonOffset;
	protected float		mBackToGameButtonOffset;
	private Integer		mLayoutBarBackgroundColor;
	private OnBackToGameClickedListener mOnBackToGameClickedListener;

	public DashboardView(Context context, WebView webView)
	{
		super(context);
		mWebView = webView;
		// Inflating with this view as root, but not attached, keeps the root's XML layout
		// attributes readable; addView then gives the layout MATCH_PARENT.
		mFrameView = LayoutInflater.from(context).inflate(getResourceID(context, getLayoutName(), "layout"), this, false);
		addView(mFrameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ViewGroup holder = mFrameView.findViewById(getResourceID(context, getWebViewHolderLayoutId()));
		// addView throws if the WebView already has a parent, and a missing holder id leaves
		// holder null.
		holder.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// This is called from the constructor, so overrides of it and of the name getters run
		// before subclass fields are set and must not depend on them.
		setupLayoutBar(context);
	}

	protected void setupLayoutBar(Context context)
	{
		mLayoutBar = mFrameView.findViewById(getResourceID(context, getLayoutBarName()));
		mBackButton = mFrameView.findViewById(getResourceID(context, "webviewplus_back"));
		mReloadButton = mFrameView.findViewById(getResourceID(context, "webviewplus_reload"));
		mBackToGameButton = mFrameView.findViewById(getResourceID(context, "webviewplus_back_to_game"));
		// 戻れるページができるまで戻るボタンは無効
		mBackButton.setEnabled(false);
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked again on click because the enabled state is only refreshed when a page
				// finishes.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		mReloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
		mBackToGameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnBackToGameClickedListener != null) {
					mOnBackToGameClickedListener.onBackToGameClicked(DashboardView.this);
				}
			}
		});
	}

	/**
	 * バーの色とボタンのオフセットをレイアウトに反映します。
	 */
	public void applyLayoutParams()
	{
		// Null means no colour was set, so the layout's own background stays; a colour of 0 that
		// was set is still applied.
		if (mLayoutBarBackgroundColor != null) {
			mLayoutBar.setBackgroundColor(mLayoutBarBackgroundColor);
		}
		// Offsets are added to the current margins, so each call adds them again: 8 dp at density
		// 2 adds 16 px per call.
		addMargin(mBackButton, mBackButtonOffset, false);
		addMargin(mReloadButton, mReloadButtonOffset, false);
		addMargin(mBackToGameButton, mBackToGameButtonOffset, true);
	}

	private void addMargin(View button, float offsetDp, boolean isRight)
	{
		// The cast needs a parent whose layout params are MarginLayoutParams.
		MarginLayoutParams params = (MarginLayoutParams) button.getLayoutParams();
		if (isRight) {
			// The value is rounded, not truncated: 8.3 dp at density 1.5 is 12.45 px and adds 12.
			params.rightMargin += Math.round(dpToPx(offsetDp));
		} else {
			params.leftMargin += Math.round(dpToPx(offsetDp));
		}
		button.setLayoutParams(params);
	}

	public void onPageFinished(MobageWebView view)
	{
		mBackButton.setEnabled(view.canGoBack());
	}

	public void setVisibleBackButton(boolean visible)
	{
		// GONE also frees the button's space in the bar.
		mBackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setVisibleReloadButton(boolean visible)
	{
		mReloadButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setLayoutBarBackgroundColor(int color)
	{
		mLayoutBarBackgroundColor = color;
	}

	public void setBackButtonOffset(float offset)
	{
		mBackButtonOffset = offset;
	}

	public void setReloadButtonOffset(float offset)
	{
		mReloadButtonOffset = offset;
	}

	public void setBackToGameButtonOffset(float offset)
	{
		mBackToGameButtonOffset = offset;
	}

	public void setOnBackToGameClickedListener(OnBackToGameClickedListener listener)
	{
		mOnBackToGameClickedListener = listener;
	}

	public WebView getWebView()
	{
		return mWebView;
	}

	protected float dpToPx(float dp)
	{
		// Uses this view's own resources, while UiUtil converts with the current activity's
		// resources.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	protected int getResourceID(Context context, String name)
	{
		return getResourceID(context, name, "id");
	}

	private int getResourceID(Context context, String name, String type)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	protected String getLayoutName() {
		return "webviewplus_dashboard";
	}

	protected String getLayoutBarName() {
		return "webviewplus_dashboard_footer";
	}

	protected String getWebViewHolderLayoutId() {
		return "webviewplus_dashboard_webview_holder";
	}
}
