/*
 * Dashboard variant whose header bar carries a title label between its buttons. The label is
 * looked up when the base class sets up the bar. Each applyLayoutParams call styles it, sets its
 * text and positions it from the stored color, font size and custom title. With HTML titles
 * enabled, every finished page load sets the label to the page title, or to the default title when
 * the page has none, and the custom title is not applied. Layout resource names come from the
 * three overridden name getters.
 */
package com.obtarel.webviewplus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class TitledDashboardView extends DashboardView
{
	private final String		mLayoutName = "webviewplus_titled_dashboard";
	private final String		mLayoutBarName = "webviewplus_titled_dashboard_header";
	private final String		mWebViewHolderLayoutId = "webviewplus_titled_dashboard_webview_holder";

	private final float mTitleLabelMarginDp = 5.0f;
	private final float	mHeaderTitleLabelDefaultFontSize = 16.0f;
	private TextView	mTitleLabel;
	private int			mHeaderTitleLabelColor;
	private float		mHeaderTitleLabelFontSize;
	private Boolean mEnableHTMLTitle = false;
	private String mDefaultHeaderTitle = null;
	private String mCustomHeaderTitle  = null;

	
	public TitledDashboardView(Context context, WebView webView) 
	{
		super(context, webView);
		mWebView = webView;
	}


	@Override
	public void applyLayoutParams()
	{
		super.applyLayoutParams();
		setupTitleLabel();
		layoutHeader();
	}


	@Override
	public void onPageFinished(MobageWebView view) {
		super.onPageFinished(view);
		if (mEnableHTMLTitle) {
			setHeaderTitleWithHTMLTitle(view);
		}
	}


	@Override
	public void setVisibleReloadButton(boolean visible)
	{
		super.setVisibleReloadButton(visible);
		
		// リロードボタンを非表示にした場合に、リロードボタンと戻るボタン
		// の間にタイトルラベルを配置できるようにする。
		if (!visible)
		{			
			// The label's left margin is placed 54.5 dp past the back button's left margin; if
			// dpToPx(54.5f) gives 109, a back margin of 10 yields 119. mTitleLabel must already
			// have been found by setupLayoutBar.
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTitleLabel.getLayoutParams();
			ViewGroup.MarginLayoutParams backButtonParams = (ViewGroup.MarginLayoutParams) mBackButton.getLayoutParams();
			layoutParams.setMargins(
				backButtonParams.leftMargin + Math.round(dpToPx(54.5f)),
				layoutParams.topMargin, 
				layoutParams.rightMargin, 
				layoutParams.bottomMargin);
			mTitleLabel.setLayoutParams(layoutParams);
		}
	}


	@Override
	protected void setupLayoutBar(Context context)
	{
		super.setupLayoutBar(context);
		mTitleLabel = findTextViewById(getResourceID(context, "webviewplus_title_label"));
	}


	private void setupTitleLabel()
	{
		// Zero means no color was chosen, so the label keeps its layout color; a zero font size
		// likewise falls back to 16.
		if (mHeaderTitleLabelColor != 0)
			mTitleLabel.setTextColor(mHeaderTitleLabelColor);
		float labelFontSize = mHeaderTitleLabelFontSize == 0 ? 
			mHeaderTitleLabelDefaultFontSize : mHeaderTitleLabelFontSize;
		mTitleLabel.setTextSize(labelFontSize);
		// The custom title is applied only when HTML titles are off and a custom title is set.
		if (isDisplayCustomTitle()) {
		  mTitleLabel.setText(mCustomHeaderTitle);
		}
	}
	
	
	private void layoutHeader()
	{
		// Margins are recomputed only when an offset is nonzero; otherwise those from the layout
		// resource stay.
		if (mReloadButtonOffset != 0 || mBackToGameButtonOffset != 0)
		{
			ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) mTitleLabel.getLayoutParams();
			ViewGroup.MarginLayoutParams reloadButtonParams = (ViewGroup.MarginLayoutParams) mReloadButton.getLayoutParams();
			ViewGroup.MarginLayoutParams backToGameButtonParams = (ViewGroup.MarginLayoutParams) mBackToGameButton.getLayoutParams();
			// The left margin comes from the reload button and the right from the back-to-game
			// button, each plus 54.5 dp.
			titleParams.setMargins(
				reloadButtonParams.leftMargin + Math.round(dpToPx(54.5f)),
				titleParams.topMargin,
				backToGameButtonParams.rightMargin + Math.round(dpToPx(54.5f)),
				titleParams.bottomMargin);
			mTitleLabel.setLayoutParams(titleParams);
		}
	}

  private Boolean isDisplayCustomTitle() {
    return !mEnableHTMLTitle && mCustomHeaderTitle != null;
  }

	private void setHeaderTitleWithHTMLTitle(MobageWebView view) {
		String title = view.getTitle();
		// A null or empty page title falls back to mDefaultHeaderTitle, which may itself be null.
		if (title == null || title.isEmpty()) {
			title = mDefaultHeaderTitle;
		}
		mTitleLabel.setText(title);
	}

	private TextView findTextViewById(int id) {
		return mFrameView.findViewById(id);
	}
	
	public void setEnableHTMLTitle(boolean enable) {
	    mEnableHTMLTitle = enable;
  }

	public void setDefaultHeaderTitle(String defaultHeaderTitle) {
	    mDefaultHeaderTitle = defaultHeaderTitle;
  }

	/**
	 * Color, font size and custom title are read only in setupTitleLabel, so these setters take
	 * effect at the next applyLayoutParams.
	 */
	public void setCustomHeaderTitle(String customHeaderTitle) {
	    mCustomHeaderTitle = customHeaderTitle;
	}

	public void setHeaderTitleLabelColor(int headerTitleLabelColor) {
		mHeaderTitleLabelColor = headerTitleLabelColor;
	}

	public void setHeaderTitleLabelFontSize(float headerTitleLabelFontSize) {
		mHeaderTitleLabelFontSize = headerTitleLabelFontSize;
	}

	
	@Override
	protected String getLayoutBarName() {
		return mLayoutBarName;
	}

	
	@Override
	protected String getLayoutName() {
		return mLayoutName;
	}

	
	@Override
	protected String getWebViewHolderLayoutId() {
		return mWebViewHolderLayoutId;
	}

}
