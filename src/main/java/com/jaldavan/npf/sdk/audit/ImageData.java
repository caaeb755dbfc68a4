package com.jaldavan.npf.sdk.audit;

import android.util.Base64;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.NPFSDK;
import com.jaldavan.npf.sdk.internal.config.SdkConfig;
import com.jaldavan.npf.sdk.internal.impl.NPFErrorImpl;
import com.jaldavan.npf.sdk.internal.log.SdkLog;
import com.jaldavan.npf.sdk.internal.network.HttpRequester;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image data uploaded.
 */
public class ImageData {
	/**
	 * Tag for SdkLog calls; taken from the class name so it follows a rename.
	 */
	private static final String logTag = ImageData.class.getSimpleName();
	private String imageId;
	private String url;
	private String format;
	private int width;
	private int height;
	private long createdAt;

	/**
	 * Gets image ID.
	 *
	 * @return The ID of image uploaded.
	 */
	public String getImageId() {
		return imageId;
	}

	/**
	 * Gets URL that will point to uploaded image.
	 *
	 * @return The URL of image uploaded
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Gets original format of image.
	 *
	 * @return The format of the image.
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * Gets original image width.
	 *
	 * @return The image width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Gets original image height.
	 *
	 * @return The image height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Gets data created timestamp.
	 *
	 * @return The creation timestamp.
	 */
	public long getCreatedAt() {
		return createdAt;
	}

	/**
	 * Upload an image to Content Audit service.
	 * @param data binary data for an image.
	 * @param callback you will receive the uploaded image data or an NPFError.
	 */
	public static void storeImageData(byte[] data, final StoreImageCallback callback) {
		SdkLog.debug(logTag, "ImageData.storeImageData() is called");
		if (data == null) {
			// A null image is rejected before any request is built, so the callback never runs for
			// it.
			throw new IllegalArgumentException("Please check data parameter");
		}

		//
		// Sends POST request to upload the image.
		//
		String api = SdkConfig.getAuditApiPath() + "/image_upload";
		Map<String, String> headers = new HashMap<>();
		// Dereferences the current BaaS user, so calling this with no user throws instead of
		// reporting through the callback.
		headers.put("Authorization", "Bearer " + NPFSDK.getCurrentBaaSUser().getAccessToken());

		JSONObject requestObj = new JSONObject();
		try {
			// NO_WRAP keeps the Base64 text on one line, with no line breaks inside the JSON
			// string value.
			requestObj.put("rawContent", Base64.encodeToString(data, Base64.NO_WRAP));
		} catch (JSONException e) {
			SdkLog.debug(logTag, "Failed making request JSON object", e);
			throw new IllegalArgumentException("Please check data parameter");
		}

		HttpRequester.sendRequest("POST", "https", SdkConfig.getServerHost(), api,
				headers, null,
				"application/json", requestObj.toString().getBytes(),
				new HttpRequester.ResponseCallback() {

					@Override
					public void onResponse(int statusCode, Map<String, List<String>> responseHeaders, String responseBody) {
						// Any 2xx counts as success; every other status, including 0, goes to the
						// error branch.
						if (statusCode >= 200 && statusCode < 300) {
							try {
								ImageData imageData = new ImageData();
								JSONObject responseJson = new JSONObject(responseBody);
								imageData.imageId = responseJson.getString("id");
								imageData.createdAt = responseJson.getLong("createdAt");
								JSONObject contentJson = responseJson.getJSONObject("content");
								imageData.width = contentJson.getInt("width");
								imageData.height = contentJson.getInt("height");
								imageData.format = contentJson.getString("format");
								imageData.url = contentJson.getString("url");
								// A null callback is allowed; the result is then dropped.
								if (callback != null) {
									callback.onComplete(imageData, null);
								}
							} catch (JSONException e) {
								NPFErrorImpl error = new NPFErrorImpl(NPFError.ErrorType.NPF_ERROR, 500, e.getLocalizedMessage());
								if (callback != null) {
									callback.onComplete(null, error);
								}
							}
						} else {
							NPFError.ErrorType errorType = NPFError.ErrorType.NPF_ERROR;
							// Status 0 is treated as no HTTP response at all and reported as
							// NETWORK_ERROR.
							if (statusCode == 0) {
								errorType = NPFError.ErrorType.NETWORK_ERROR;
							}
							NPFErrorImpl error = new NPFErrorImpl(errorType, statusCode, responseBody);
							if (callback != null) {
								callback.onComplete(null, error);
							}
						}
					}
				}, true);
	}

	/**
	 * Store image data uploaded callback
	 */
	public interface StoreImageCallback {
		/**
		 * If the upload succeed, you may get the uploaded image data.
		 * If failed, you may get an NPFError.
		 * @param imageData The uploaded image data.
		 * @param error You may get an NPFError.
		 */
		void onComplete(ImageData imageData, NPFError error);
	}
}
