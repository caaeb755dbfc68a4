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
 * Instances of ReportType are managed by the provider and represent the types of user generated content.
 *
 * Each instance defines the report type ID, name, and language.
 */
public class ReportType {
	private static final String logTag = ReportType.class.getSimpleName();
	private String reportTypeId;
	private String reportTypeName;
	private String language;

	private ReportType(String id, String name, String language) {
		reportTypeId = id;
		reportTypeName = name;
		this.language = language;
	}

	/**
	 * Gets report type ID.
	 *
	 * @return The unique report type ID.
	 */
	public String getReportTypeId() {return reportTypeId;}

	/**
	 * Gets a short name which describes a user generated content.
	 *
	 * @return Name of Report type.
	 */
	public String getReportTypeName() {
		return reportTypeName;
	}

	/**
	 * Gets which language the contained information was translated for.
	 *
	 * @return The retrieved language code.
	 */
	public String getLanguage() {return language;}

	/**
	 * Retrieves a list of available report types defined by the provider.
	 *
	 * @param language Request that data objects are translated for the specified language code.
	 *                 Underscores are sent as hyphens; null or empty sends no language.
	 * @param callback Receives the list of report types or an NPFError.
	 */
	public static void getAsList(String language,
	                             final RetrievingCallback callback) {
		SdkLog.debug(logTag, "ReportType.getAsList() is called");
		String api = SdkConfig.getAuditApiPath() + "/report_types";
		Map<String, String> headers = new HashMap<String, String>();
		// Throws if there is no current BaaS user, before any request or callback.
		headers.put("Authorization", "Bearer " + NPFSDK.getCurrentBaaSUser().getAccessToken());
		Map<String, String> params = new HashMap<String, String>();
		// A null or empty language sends no language parameter, leaving the choice to the server.
		if (language != null && !language.isEmpty()) {
			// Locale-style codes are sent as language tags, e.g. "en_US" becomes "en-US".
			params.put("language", language.replace("_", "-"));
		}

		HttpRequester.sendRequest("GET", "https", SdkConfig.getServerHost(), api,
				headers, params,
				"application/json", null,
				new HttpRequester.ResponseCallback() {

					@Override
					public void onResponse(int statusCode, Map<String, List<String>> responseHeaders, String responseBody) {
						// Only 2xx responses are parsed; anything else reaches the callback as an
						// error with the raw body.
						if (statusCode >= 200 && statusCode < 300) {
							ArrayList<ReportType> reportTypes = new ArrayList<>();
							try {
								JSONObject json = new JSONObject(responseBody);
								JSONArray itemsArray = json.getJSONArray("items");
								for (int i = 0; i < itemsArray.length(); i++) {
									JSONObject itemObj = itemsArray.getJSONObject(i);
									// Every item must carry id, name and language; one missing key
									// fails the whole list rather than skipping that item.
									reportTypes.add(new ReportType(
											itemObj.getString("id"),
											itemObj.getString("name"),
											itemObj.getString("language")
									));
								}
								// An empty "items" array yields an empty list, not an error.
								if (callback != null) {
									callback.onComplete(reportTypes, null);
								}
							} catch (JSONException e) {
								// Parse failures on a 2xx response are reported with code 500 and
								// the parser message instead of the real status.
								NPFErrorImpl error = new NPFErrorImpl(NPFError.ErrorType.NPF_ERROR, 500, e.getLocalizedMessage());
								if (callback != null) {
									callback.onComplete(null, error);
								}
							}
						} else {
							NPFError.ErrorType errorType = NPFError.ErrorType.NPF_ERROR;
							// Status 0 means the request got no HTTP response, so it is reported
							// as NETWORK_ERROR.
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
	 * You will get the list of report types with this callback.
	 */
	public static interface RetrievingCallback {
		/**
		 * On the callback, you may get the list of report types or an NPFError.
		 * @param reportTypes the list of report types
		 * @param e NPFErrors
		 */
		void onComplete(List<ReportType> reportTypes, NPFError e);
	}
}
