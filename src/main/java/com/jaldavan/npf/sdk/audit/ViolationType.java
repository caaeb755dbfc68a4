package com.jaldavan.npf.sdk.audit;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.NPFSDK;
import com.jaldavan.npf.sdk.internal.config.SdkConfig;
import com.jaldavan.npf.sdk.internal.impl.NPFErrorImpl;
import com.jaldavan.npf.sdk.internal.log.SdkLog;
import com.jaldavan.npf.sdk.internal.network.HttpRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances of ViolationType are managed by the provider and represent the types of rules that can be violated by user generated content.
 *
 * Each instance defines the violation type ID, name, description, and language.
 */
public class ViolationType {
	private static final String logTag = ViolationType.class.getSimpleName();
	private String violationTypeId;
	private String violationTypeName;
	private String violationTypeDescription;
	private String language;

	private ViolationType(String id, String name, String description, String language) {
		violationTypeId = id;
		violationTypeName = name;
		violationTypeDescription = description;
		this.language = language;
	}

	/**
	 * Gets violation type ID.
	 *
	 * @return The violation type ID
	 */
	public String getViolationTypeId() {return violationTypeId;}

	/**
	 * Gets a short name that summarizes a rule that a user generated content may violate.
	 *
	 * @return The violation type name
	 */
	public String getViolationTypeName() {
		return violationTypeName;
	}

	/**
	 * Gets a longer description that describes a rule that a user generated content may violate.
	 *
	 * @return The violation type description
	 */
	public String getViolationTypeDescription() {
		return violationTypeDescription;
	}

	/**
	 * Gets which language the contained information was translated for.
	 *
	 * @return The retrieved language code.
	 */
	public String getLanguage() {return language;}

	/**
	 * Retrieves a list of available violation types defined by the provider.
	 *
	 * @param language Request that data objects are translated for the specified language code.
	 *                 Underscores are sent as hyphens; null or empty sends no language.
	 * @param callback Receives the list of violation types or an NPFError.
	 */
	public static void getAsList(String language,
	                             final RetrievingCallback callback) {
		SdkLog.debug(logTag, "ViolationType.getAsList() is called");
		String api = SdkConfig.getAuditApiPath() + "/violation_types";
		Map<String, String> headers = new HashMap<String, String>();
		// Throws if there is no current BaaS user; the callback is not called in that case.
		headers.put("Authorization", "Bearer " + NPFSDK.getCurrentBaaSUser().getAccessToken());
		Map<String, String> params = new HashMap<String, String>();
		// Null or empty language omits the parameter entirely.
		if (language != null && !language.isEmpty()) {
			// Underscores become hyphens, so "ja_JP" is sent as "ja-JP".
			params.put("language", language.replace("_", "-"));
		}

		HttpRequester.sendRequest("GET", "https", SdkConfig.getServerHost(), api,
				headers, params,
				"application/json", null,
				new HttpRequester.ResponseCallback() {

					@Override
					public void onResponse(int statusCode, Map<String, List<String>> responseHeaders, String responseBody) {
						// Any 2xx status is success; all others go to the error branch with the
						// response body as the message.
						if (statusCode >= 200 && statusCode < 300) {
							ArrayList<ViolationType> violationTypes = new ArrayList<>();
							try {
								JSONObject json = new JSONObject(responseBody);
								JSONArray itemsArray = json.getJSONArray("items");
								for (int i = 0; i < itemsArray.length(); i++) {
									JSONObject itemObj = itemsArray.getJSONObject(i);
									// All four keys, including description, are required per item;
									// a single missing one turns the whole response into an error.
									violationTypes.add(new ViolationType(
											itemObj.getString("id"),
											itemObj.getString("name"),
											itemObj.getString("description"),
											itemObj.getString("language")
									));
								}
								// An empty "items" array gives an empty list with no error.
								if (callback != null) {
									callback.onComplete(violationTypes, null);
								}
							} catch (JSONException e) {
								// JSON problems in a 2xx body become NPF_ERROR with code 500,
								// hiding the actual HTTP status.
								NPFErrorImpl error = new NPFErrorImpl(NPFError.ErrorType.NPF_ERROR, 500, e.getLocalizedMessage());
								if (callback != null) {
									callback.onComplete(null, error);
								}
							}
						} else {
							NPFError.ErrorType errorType = NPFError.ErrorType.NPF_ERROR;
							// Status 0 is taken as a failed connection and reported as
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
	 * You will get the list of violation types with this callback.
	 */
	public static interface RetrievingCallback {
	/**
	 * On the callback, you may get the list of violation types or an NPFError.
	 * @param violationTypes the list of violation types
	 * @param e NPFErrors
	 */
	void onComplete(List<ViolationType> violationTypes, NPFError e);
}
}
