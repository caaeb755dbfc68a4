/*
 * Registers this device's FCM token with the backend push-channel endpoint for the signed-in user.
 * Firebase calls onTokenRefresh when the token changes, and that calls sendDeviceToken, which
 * other code may also call directly. The static fcmToken holds the last token the server accepted
 * with a 2xx reply, so an unchanged token is not sent again. getUtcOffset supplies the zone string
 * sent with the device attributes.
 */
package com.jaldavan.npf.sdk.internal.impl;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.jaldavan.npf.sdk.NPFSDK;
import com.jaldavan.npf.sdk.internal.config.SdkConfig;
import com.jaldavan.npf.sdk.internal.log.SdkLog;
import com.jaldavan.npf.sdk.internal.network.HttpRequester;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushNotificationChannel
 */
public class PushNotificationChannel extends FirebaseInstanceIdService {

	/**
	 * Last token the server acknowledged; null until the first successful PUT, so any non-null
	 * token is sent at first.
	 */
	private static String fcmToken = null;
	private static String logTag = PushNotificationChannel.class.getSimpleName();

	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		SdkLog.debug(logTag, "PushNotificationChannel onTokenRefresh");
		SdkLog.info(logTag, "FCM device token : " + FirebaseInstanceId.getInstance().getToken());
		sendDeviceToken();
	}

	/**
	 * (for SDK) Register the FCM device token to BaaS.
	 */
	public static void sendDeviceToken() {
		SdkLog.debug(logTag, "PushNotificationChannel sendDeviceToken");
		// The request path needs the user ID, so nothing is sent without one; fcmToken stays
		// unchanged, so a later call still sends the token.
		if(NPFSDK.getCurrentBaaSUser() == null || NPFSDK.getCurrentBaaSUser().getUserId() == null) {
			return;
		}

		final String token = FirebaseInstanceId.getInstance().getToken();
		// Check whether the device token is updated.
		if(token != null && !token.equals(fcmToken)) {
			JSONObject body = new JSONObject();
			JSONObject attributes = new JSONObject();
			try {
				attributes.put("language", HttpRequester.getLanguage());
				attributes.put("zoneinfo", getUtcOffset());
				attributes.put("osName", "Android");
				attributes.put("osVersion", SdkConfig.getOsVersion());
				attributes.put("appVersion", SdkConfig.getAppVersion());
				body.put("deviceAttributes", attributes);
				body.put("deviceToken", token);
			} catch (JSONException e) {
				SdkLog.debug(logTag, "Failed making request JSON object", e);
				return;
			}

			// Path segments are the user ID and then the device account of the current user.
			String api = SdkConfig.getPushApiPath() + "/push_channels/" + NPFSDK.getCurrentBaaSUser().getUserId() + "/" + NPFSDK.getCurrentBaaSUser().getDeviceAccount();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", "Bearer " + NPFSDK.getCurrentBaaSUser().getAccessToken());
			HttpRequester.sendRequest("PUT", "https", SdkConfig.getServerHost(), api,
					headers, null,
					"application/json", body.toString().getBytes(),
					new HttpRequester.ResponseCallback() {

						@Override
						public void onResponse(int statusCode, Map<String, List<String>> responseHeaders, String responseBody) {
							if(statusCode >= 200 && statusCode < 300) {
								// Set only on success, so after a failed PUT the next call sends
								// the same token again.
								fcmToken = token;
							}
						}
					},true);
		}
	}

	/**
	 * Returns the last token the server accepted, or null if none has succeeded yet.
	 */
	public static String getDeviceToken() {
		return fcmToken;
	}

	private static String getUtcOffset() {
		// The raw offset leaves out daylight saving, which is added below only while it is in
		// effect.
		int offsetInMillis = TimeZone.getDefault().getRawOffset();
		// Daylight saving only counts while it is in effect.
		if (TimeZone.getDefault().inDaylightTime(new Date())) {
			offsetInMillis += TimeZone.getDefault().getDSTSavings();
		}

		String offset = "+";
		if (offsetInMillis < 0) {
			offset = "-";
			offsetInMillis = 0 - offsetInMillis;
		}

		// For example, -19800000 ms gives sign "-", 5 hours and 30 minutes, so "-05:30".
		int hours = offsetInMillis / (60 * 60 * 1000);
		String hoursStr = String.format(Locale.US, "%1$02d", hours);
		int minutes = (offsetInMillis % (60 * 60 * 1000)) / (60 * 1000);
		String minutesStr = String.format(Locale.US, "%1$02d", minutes);
		offset += hoursStr + ":" + minutesStr;
		return offset;
	}
}
