/*
 * String constants for everything exchanged with Unity, grouped by use: command JSON fields,
 * command method names, parameter keys, callbacks on the Unity game object, and the keys of the
 * error callback's JSON. Changing a value changes what Unity must send or receive, so both sides
 * must change together.
 */
package com.obtarel.webviewplus.common;

/**
 * Unityとやり取りする名前です。値は名前そのものです。
 */
public class Name {
	// JSON of a command
	public static final String className = "className";
	/**
	 * CommandFactory reads methodName with getString, so it must be present. gameObjName, both
	 * thread flags and params are read with opt methods and default to an empty string, false and
	 * an empty object.
	 */
	public static final String methodName = "methodName";
	public static final String gameObjName = "gameObjName";
	public static final String isUiThread = "isUiThread";
	public static final String isSyncUiThread = "isSyncUiThread";
	public static final String params = "params";

	// Methods
	public static final String LoadUrl = "LoadUrl";
	public static final String SetVisible = "SetVisible";
	public static final String Destroy = "Destroy";
	public static final String CanBack = "CanBack";
	public static final String OnPause = "OnPause";
	public static final String OnResume = "OnResume";
	public static final String Reload = "Reload";
	public static final String GoBack = "GoBack";
	public static final String LoadErrorPage = "LoadErrorPage";

	// Parameters
	public static final String url = "url";
	public static final String visible = "visible";
	public static final String additionalHttpHeaders = "additionalHttpHeaders";
	public static final String showSpinner = "showSpinner";
	public static final String startVisible = "startVisible";
	public static final String isModalWindow = "isModalWindow";
	public static final String enableKeyboardAndroid = "enableKeyboardAndroid";
	public static final String enableMixedContentAllowMode = "enableMixedContentAllowMode";
	public static final String disableCustomReload = "disableCustomReload";
	public static final String basicAuthURL = "basicAuthURL";
	public static final String basicAuthId = "basicAuthId";
	public static final String basicAuthPass = "basicAuthPass";
	public static final String basicAuthRealm = "basicAuthRealm";
	public static final String errorTitle = "errorTitle";
	public static final String errorMessage = "errorMessage";
	/**
	 * isUnitDip selects how UiUtil.applyDimension reads sizes: when true, 10 is taken as 10 dp and
	 * scaled by display density; when false, 10 stays 10 pixels.
	 */
	public static final String isUnitDip = "isUnitDip";
	public static final String webViewRect = "webViewRect";
	public static final String size = "size";
	public static final String margins = "margins";
	public static final String gravity = "gravity";
	public static final String left = "left";
	public static final String top = "top";
	public static final String right = "right";
	public static final String bottom = "bottom";
	public static final String width = "width";
	public static final String height = "height";
	public static final String layoutBackgroundColor = "layoutBackgroundColor";
	public static final String spinnerColor = "spinnerColor";
	public static final String spinnerBackgroundColor = "spinnerBackgroundColor";
	public static final String layoutBarBackgroundColor = "layoutBarBackgroundColor";
	public static final String backButtonOffset = "backButtonOffset";
	public static final String reloadButtonOffset = "reloadButtonOffset";
	public static final String backToGameButtonOffset = "backToGameButtonOffset";
	public static final String visibleBackButton = "visibleBackButton";
	public static final String visibleReloadButton = "visibleReloadButton";

	// Methods of the game object (Unity)
	public static final String HandleOnDismis = "HandleOnDismis";
	/**
	 * The page listener sends the page callbacks with the page URL as the whole message, and sends
	 * HandleOnReceivedError with a JSON object built from the three keys below.
	 */
	public static final String HandleOnPageStarted = "HandleOnPageStarted";
	public static final String HandleOnPageFinished = "HandleOnPageFinished";
	public static final String HandleOnReceivedError = "HandleOnReceivedError";

	// Keys of HandleOnReceivedError's message
	public static final String errorCode = "errorCode";
	/**
	 * errorCode goes into that JSON as a number, and description and failingUrl go in as strings.
	 */
	public static final String description = "description";
	public static final String failingUrl = "failingUrl";
}
