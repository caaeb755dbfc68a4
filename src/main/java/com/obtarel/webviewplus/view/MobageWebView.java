/*
 * Wraps the platform WebView with JavaScript enabled, a transparent background by default, and its
 * own WebViewClient and WebChromeClient. Callers load pages through loadUrl with a spinner flag.
 * showProgress and hideProgress toggle a ProgressBar supplied from outside, and the chrome client
 * hides it once load progress passes 80. The first URL that loadUrl accepts is kept, so reload can
 * go back to it while isReceivedError is set, unless custom reload has been turned off. A
 * string-keyed property map lets callers attach values to the view.
 */
package com.obtarel.webviewplus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obtarel.webviewplus.util.StringUtil;
import com.obtarel.webviewplus.util.UiUtil;

import java.util.HashMap;
import java.util.Map;

public class MobageWebView extends WebView
{
	/**
	 * WebViewを何の親Viewに持つインスタンスなのかチェックするためのKey String。
	 */
	public static final String PARENT_VIEW = "PARENT_VIEW";
	public static final String PARENT_POPUPWINDOW = "PARENT_POPUPWINDOW";

	/**
	 * Kept so listeners can be added through it; destroy sets it to null, so addWebViewListener
	 * must be called before destroy.
	 */
	MobageWebViewClient mWebViewClient;
	ProgressBar mLoadingProgress;
	
	HashMap<String, Object> mProperties;

	/**
	 * Set only by the first loadUrl call that passes the file-protocol check while
	 * StringUtil.isEmpty reports it empty; later loads do not replace it.
	 */
	String initialRequestURL;
	
	// ローディング中であるかを保持するフラグ
    boolean isLoading;
	/**
	 * Package-visible; cleared by each loadUrl and after reload falls back to initialRequestURL.
	 */
	boolean isReceivedError;
	
	boolean disableCustomReload;
	
	private boolean isSpinnerEnabled;
	
	public MobageWebView(Context context) 
	{
		super(context);
		isReceivedError = false;
		disableCustomReload = false;
		mProperties = new HashMap<String, Object>();
		init();
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
    private void init()
	{
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setVerticalScrollbarOverlay(true);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		// 33554432 bytes is 32 × 1024 × 1024, a 32 MiB cache limit.
		settings.setAppCacheMaxSize(33554432);

		// New views start transparent with a software layer; call updateTransparent(false) for a
		// white background.
		updateTransparent(true);
		
		mWebViewClient = new MobageWebViewClient();
		setWebViewClient(mWebViewClient);
		setWebChromeClient(new MobageChromeClient());
	}
	

	public void setLoadingProgress(ProgressBar progress)
	{
		mLoadingProgress = progress;
	}
	
	
	public void loadUrl(String url, boolean isEnabledSpinner) 
	{
		loadUrl(url, null, isEnabledSpinner);
	}
	
	
	/**
	 * The spinner flag is recorded before the file-protocol check, so it changes even when the
	 * load is refused; header may be null, as the two-argument overload passes.
	 */
	public void loadUrl(String url, Map<String, String> header, boolean isEnabledSpinner)
	{
		isSpinnerEnabled = isEnabledSpinner;
		isReceivedError = false;
		// When this returns true nothing is loaded, and initialRequestURL is left unchanged.
		if (UiUtil.showAlertIfFileProtocol(url))
			return;
		
		if (StringUtil.isEmpty(initialRequestURL))
			initialRequestURL = url;
		
		super.loadUrl(url, header);
	}	
	
	
	/**
	 * There are three cases: with custom reload disabled, a plain reload; with isReceivedError set
	 * and a stored initial URL, that URL is loaded afresh instead of the current page; otherwise a
	 * plain reload.
	 */
	@Override
	public void reload()
	{
		if (disableCustomReload) 
		{
			super.reload();
		}
		else if (isReceivedError 
			&& StringUtil.isEmpty(initialRequestURL) == false)
		{
			// Calls super.loadUrl directly, so the file-protocol check is skipped and the spinner
			// flag keeps its last value.
			super.loadUrl(initialRequestURL);
			isReceivedError = false;
		}
		else
		{
			super.reload();
		} 
	}
	
	
	public void addWebViewListener(WebViewListener listener)
	{
		mWebViewClient.addWebViewListener(listener);
	}
	
	
	public boolean isSpinnerEnabled()
	{
		return isSpinnerEnabled;
	}
	
	
	public boolean isLoading()
	{
		return isLoading; 
	}
	
	
	public void showProgress()
	{
        // isLoading becomes true only when a spinner is actually shown, that is, when a
        // ProgressBar was set and the last loadUrl enabled the spinner.
        if (mLoadingProgress != null && isSpinnerEnabled) 
        {
        	isLoading = true;
        	mLoadingProgress.setVisibility(View.VISIBLE);
        }
	}


	public void hideProgress()
	{
        if (mLoadingProgress != null)
        	mLoadingProgress.setVisibility(View.INVISIBLE);
		// Cleared even when no ProgressBar was set.
		isLoading = false;
	}
	
 
	@SuppressLint("NewApi")
	@Override
	public void onPause() 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			super.onPause();
		}
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public void onResume()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			super.onResume();
		}
	}
	
	
	@SuppressLint("NewApi")
	public void updateTransparent(boolean isTransparent)
	{
		if (isTransparent)
		{
			setBackgroundColor(Color.TRANSPARENT);
			// SDKが11以上の場合に、ソフトウェアレイヤーで描画する。
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// A software layer is used for the transparent background on API 11 and above.
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
		else
		{
			setBackgroundColor(Color.WHITE);
			// SDKが11以上の場合に、オフスクリーンレンダリングを無効にする。
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}
	}
	
	
	/**
	 * https / httpでの通信の混在を許可するための設定
	 */
	@SuppressLint("NewApi")
	public void EnableMixedContentAllowMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  // Android 5.0 以上
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
	}
	
	
	/**
	 * WebViewのリロードボタンタップ時の独自処理を無効にします。
	 */
	public void setDisableCustomReload()
	{
		disableCustomReload = true;
	}


	public MobageWebViewClient getWebViewClient()
	{
		return mWebViewClient;
	}
	
	
	public Object getProperty(String key)
	{
		return mProperties.get(key);
	}
	
	
	public void addProperty(String key, Object value)
	{
		mProperties.put(key, value);
	}


	@Override
	public void destroy()
	{
		// Loading is stopped and both clients are detached before the platform destroy;
		// getWebViewClient returns null afterwards.
		stopLoading();
		setWebViewClient(null);
		setWebChromeClient(null);
		mWebViewClient = null;
		super.destroy();
	}


	class MobageChromeClient extends WebChromeClient
	{

        @Override
        public void onProgressChanged(WebView view, int progress)
        {
            super.onProgressChanged(view, progress);
            // The spinner hides above 80 rather than at 100: progress 81 hides it, while 80 leaves
            // it shown.
            if(progress > 80)
            {
                hideProgress();
            }

        }
		

	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
	    {
			// Returning true marks the alert as handled, so the page's alert call waits until the
			// dialog button calls result.confirm.
			UiUtil.showDialog(view.getContext(), "", message, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			
			return true;
		}
		
		
	    @Override
	    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
	    {
	    	// The positive button confirms and the negative button cancels, which makes the page's
	    	// confirm call return true or false.
	    	UiUtil.showConfirmDialog(view.getContext(), "", message, new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			result.confirm();
	    		}
	    	}, new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			result.cancel();
	    		}
	    	});
	    	
	    	return true;
	    }
	    
	    
	    @Override
	    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
	    {
	    	// Returning true marks every console message as handled by this client.
	    	return true;
	    }
	}

}
