package com.jaldavan.npf.sdk.members;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.NPFSDK;
import com.jaldavan.npf.sdk.internal.config.SdkConfig;
import com.jaldavan.npf.sdk.internal.impl.NPFErrorImpl;
import com.jaldavan.npf.sdk.internal.network.ApiClient;
import com.jaldavan.npf.sdk.user.NintendoAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Mission: Information about a mission and the user's progress on it.
 * <p>
 * Mission: ミッション情報・ミッション実行情報を扱うクラス。
 */
public class Mission {
    /**
     * Retrieve the mission ID.
     * <p>
     * ミッションIDを取得します。
     *
     * @return mission id / ミッションID
     */
    public String getMissionId() {
        return missionId;
    }

    /**
     * Gets the key of the mission.
     * <p>
     * ミッションのキーを取得します。
     *
     * @return mission key / ミッションキー
     */
    public String getMissionKey() {
        return missionKey;
    }


    /**
     * Gets the title of the mission.
     * <p>
     * ミッションのタイトルを取得します。
     *
     * @return mission title / ミッションタイトル
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the description of the mission.
     * <p>
     * ミッションの説明を取得します。
     *
     * @return mission description / ミッションの説明
     */
    public String getDetail() {
        return detail;
    }

    /**
     * Gets the number of points of the mission.
     * <p>
     * ミッションのポイント数を取得します。
     *
     * @return Point amount / ポイント数
     */
    public int getPointAmount() {
        return pointAmount;
    }

    /**
     * Returns true if the mission is completed.
     * <p>
     * ミッションが完了している場合にtrueを返します。
     *
     * @return whether the mission is completed / ミッションが完了しているか
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * Gets the number of times the user completed the mission.
     * <p>
     * ミッション完了をユーザが何度達成したかを取得します。
     *
     * @return number of times the user completed the mission / ユーザがミッション完了を何度達成したか
     */
    public Integer getTimesCompleted() {
        return timesCompleted;
    }

    /**
     * Retrieves the total step count of the mission.
     * <p>
     * ミッションの総ステップ数を取得します。
     *
     * @return total number of steps / 総ステップ数
     */
    public int getTotalSteps() {
        return totalSteps;
    }

    /**
     * Gets the current step count for the user's current mission status.
     * <p>
     * ユーザの現在のミッションの状況に対する達成ステップ数を返します。
     *
     * @return step count
     */
    public Integer getCurrentSteps() {
        return currentSteps;
    }

    /**
     * A map in which the ID of the gift to receive is the key and its expiration time is the value.
     * <p>
     * 受け取り可能なギフトのIDをキーとし、その有効期限を値とするマップ。
     *
     * @return The gifts that the user can receive / ユーザが受け取り可能なギフト
     */
    public Map<String, Long> getAvailableGifts() {
        return availableGifts;
    }

    /**
     * Receives the available gifts of this mission, then retrieves the user's point wallet.
     * REST API POST.
     * <p>
     * このミッションの受け取り可能なギフトを受け取り、その後ユーザのポイントウォレットを取得します。
     * REST API POST.
     *
     * @param callback Receive callback for results / 結果を受け取るコールバック
     */
    public void receiveAvailableGifts(PointWallet.RetrievingCallback callback) {
        // Get the logged-in user information / ログイン中のユーザ情報の取得
        if (NPFSDK.getCurrentBaaSUser().getNintendoAccount() == null) {
            // With no linked account the request is cancelled locally, before any gift check or
            // network call.
            final NPFErrorImpl e = new NPFErrorImpl(NPFError.ErrorType.PROCESS_CANCEL, -1, "Current BaaS User doesn't link with Nintendo Account.");
            if (callback != null) {
                callback.onComplete(null, e);
            }
            return;
        }

        // An empty gift map would produce an empty ID filter, so it is rejected first as a 404.
        if (this.availableGifts == null || this.availableGifts.keySet().size() == 0) {
            final NPFErrorImpl e = new NPFErrorImpl(NPFError.ErrorType.NPF_ERROR, 404, "This mission doesn't have available gifts");
            if (callback != null) {
                callback.onComplete(null, e);
            }
            return;
        }

        // Build a receive request relative path.
        // / 受け取りリクエストの相対パス構築
        final String path = "/1.0.0/users/"
                            + NPFSDK.getCurrentBaaSUser().getNintendoAccount().getNintendoAccountId()
                            + "/gifts/receive";
        // For example, gifts "a" and "b" produce a filter value of "a,b". The order follows
        // HashMap iteration and is not fixed.
        final Map<String, String> parameterMap = new HashMap<>();
        // Comma-separated list of the gift IDs to receive
        // / 受け取るギフトIDのカンマ区切りリスト
        String targetIDs = "";
        boolean first = true;
        for (String giftID : this.availableGifts.keySet()) {
            if (!first) {
                targetIDs += ",";
            }
            targetIDs += giftID;
            first = false;
        }
        parameterMap.put("filter.id.$in", targetIDs);

        // The same flag value is sent when the wallet is fetched.
        parameterMap.put("pointFlags", "google");

        // Set token in header
        // / ヘッダにトークンを設定
        final Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + NPFSDK.getCurrentBaaSUser().getNintendoAccount().getAccessToken());
        ApiClient.request("POST", "https", SdkConfig.getApiHost(), path, headers, parameterMap, null, null, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(int httpStatus, Map<String, List<String>> headers, String responseBody) {
                // A success returns no body data; the caller instead gets a freshly fetched
                // wallet.
                if (httpStatus >= 200 && httpStatus < 300) {
                    // Acquire user's point wallet information
                    // / ユーザのポイントウォレット情報を再取得
                    PointWallet.getUserPointWallet(callback);
                } else {
                    NPFError.ErrorType errorType = NPFError.ErrorType.NPF_ERROR;
                    // A status of 0 means no HTTP response arrived, and is reported as a network
                    // error.
                    if (httpStatus == 0) {
                        errorType = NPFError.ErrorType.NETWORK_ERROR;
                    }
                    final NPFErrorImpl e = new NPFErrorImpl(errorType, httpStatus, responseBody);
                    if (callback != null) {
                        callback.onComplete(null, e);
                    }
                }
            }
        }, true);
    }

    /**
     * Retrieves a list of {@link Mission} available to the current user.
     * <p>
     * 現在のユーザが取得可能なすべてのミッションに対応する{@link Mission}のリストを取得します。
     *
     * @param callback Receive callback for results / 結果を受け取るコールバック
     * @param environment Country used when no Nintendo Account is linked / ニンテンドーアカウント未連携時に使用する国
     */
    public static void getAll(final String environment, RetrievingCallback callback) {
        // A linked account selects per-user status data; otherwise the C++-supplied country is
        // used and per-user fields stay unset.
        if (NPFSDK.getCurrentBaaSUser().getNintendoAccount() != null) {
            fetchByAccount(NPFSDK.getCurrentBaaSUser().getNintendoAccount(), callback);
        } else {
            fetchByCountry(environment, callback);
        }
    }

    /**
     * Retrieves all missions for the given country, used by {@link #getAll(String, RetrievingCallback)} when no Nintendo Account is linked.
     * <p>
     * {@link #getAll(String, RetrievingCallback)}を通して、ニンテンドーアカウント未連携時に指定した国のすべてのミッションを取得します。
     *
     * @param countryCode Argument required for filter query during fetch execution / フェッチ実行時のフィルタクエリに必要な引数
     * @param callback Receive callback for results / 結果を受け取るコールバック
     */
    private static void fetchByCountry(String countryCode, final RetrievingCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("filter.clientId.$eq", SdkConfig.getClientId());
        // Only missions whose country list contains this value are returned.
        param.put("filter.countries.$contains", countryCode);

        ApiClient.request("GET", "https", SdkConfig.getApiHost(), "/1.0.0/missions", null,
                param, null, null, new ApiClient.ResponseListener() {
                    @Override
                    public void onResponse(int httpStatus, Map<String, List<String>> headers, String responseBody) {

                        if (httpStatus >= 200 && httpStatus < 300) {
                            try {
                                JSONObject response = new JSONObject(responseBody);
                                JSONArray missionsArray = response.getJSONArray("items");
                                ArrayList<Mission> missions = new ArrayList<>();
                                for (int i = 0 ; i < missionsArray.length(); i++) {
                                    Mission mission = new Mission();
                                    mission.missionId = missionsArray.getJSONObject(i).getString("id");
                                    mission.missionKey = missionsArray.getJSONObject(i).getString("key");
                                    mission.title = missionsArray.getJSONObject(i).getString("title");
                                    mission.detail = missionsArray.getJSONObject(i).getString("description");
                                    JSONObject pointInfo = missionsArray.getJSONObject(i).getJSONObject("points");
                                    // Only the first key of "points" is read; any other point
                                    // types are ignored.
                                    String key = pointInfo.keys().next();
                                    mission.pointAmount = pointInfo.getInt(key);
                                    // Missions built on this path leave completed false,
                                    // timesCompleted and currentSteps null, and availableGifts
                                    // null, so receiveAvailableGifts on them returns 404.
                                    mission.totalSteps = missionsArray.getJSONObject(i).getInt("totalSteps");
                                    missions.add(mission);
                                }
                                if (callback != null) {
                                    callback.onComplete(missions, null);
                                }
                            } catch (JSONException e) {
                                // Any missing or mistyped field fails the whole list, reported as
                                // a 500.
                                final NPFErrorImpl error = new NPFErrorImpl(NPFError.ErrorType.NPF_ERROR,
                                        500,
                                        e.getLocalizedMessage());
                                if (callback != null) {
                                    callback.onComplete(null, error);
                                }
                            }
                        } else {
                            NPFError.ErrorType errorType = NPFError.ErrorType.NPF_ERROR;
                            if (httpStatus == 0) {
                                errorType = NPFError.ErrorType.NETWORK_ERROR;
                            }
                            final NPFErrorImpl e = new NPFErrorImpl(errorType, httpStatus, responseBody);
                            if (callback != null) {
                                callback.onComplete(null, e);
                            }
                        }
                    }
                }, false);
    }

    /**
     * Retrieves all missions with the status of the given Nintendo Account, used by {@link #getAll(String, RetrievingCallback)}.
     * <p>
     * {@link #getAll(String, RetrievingCallback)}を通して、指定したニンテンドーアカウントのミッション状況を含むすべてのミッションを取得します。
     *
     * @param account NintendoAccount/NintendoAccount
     * @param callback Receive callback for results / 結果を受け取るコールバック
     */
    private static void fetchByAccount(NintendoAccount account, final RetrievingCallback callback) {

        // Build the request relative path.
        // リクエストの相対パス構築
        final String path = "/1.0.0/users/" + account.getNintendoAccountId() + "/mission_statuses";

        // Generate parameters
        // / パラメータの生成
        final Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("filter.mission.clientId.$eq", SdkConfig.getClientId());
        // Filtering uses the account's country and ignores the environment argument.
        parameterMap.put("filter.mission.countries.$contains", account.getCountry());
        // Only missions flagged visible are requested.
        parameterMap.put("filter.visible.$eq", "1");

        // Set token in header
        // / ヘッダにトークンを設定
        final Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + account.getAccessToken());

        // Execute NPFAPI for mission
        // / ミッション用のNPFAPIを実行
        ApiClient.request("GET", "https", SdkConfig.getApiHost(), path, headers, parameterMap, null, null, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(int httpStatus, Map<String, List<String>> headers, String responseBody) {

                if (httpStatus >= 200 && httpStatus < 300) {
                    try {
                        JSONObject response = new JSONObject(responseBody);
                        JSONArray missionsArray = response.getJSONArray("items");
                        ArrayList<Mission> missions = new ArrayList<>();
                        for (int i = 0 ; i < missionsArray.length(); i++) {
                            JSONObject elementData = missionsArray.getJSONObject(i);
                            JSONObject missionData = missionsArray.getJSONObject(i).getJSONObject("mission");
                            Mission mission = new Mission();
                            mission.missionId = missionData.getString("id");
                            mission.missionKey = missionData.getString("key");
                            mission.title = missionData.getString("title");
                            mission.detail = missionData.getString("description");
                            JSONObject pointInfo = missionData.getJSONObject("points");
                            String key = pointInfo.keys().next();
                            mission.pointAmount = pointInfo.getInt(key);

                            // Any state other than "completed" counts as not completed.
                            mission.completed = elementData.getString("state").equals("completed");
                            mission.timesCompleted = elementData.getInt("numberOfCompletions");
                            mission.totalSteps = missionData.getInt("totalSteps");
                            mission.currentSteps = elementData.getInt("currentSteps");
                            JSONArray giftsArray = elementData.getJSONArray("gifts");
                            HashMap<String, Long> availableGifts = new HashMap<String, Long>();
                            for (int gIndex = 0; gIndex < giftsArray.length(); gIndex++) {
                                JSONObject giftData = giftsArray.getJSONObject(gIndex);
                                // A repeated gift ID keeps the last expiry in the array.
                                availableGifts.put(giftData.getString("id"), giftData.getLong("expiresAt"));
                            }
                            // Each mission gets its own map; an empty "gifts" array gives an empty
                            // map.
                            mission.availableGifts = availableGifts;
                            missions.add(mission);
                        }
                        if (callback != null) {
                            callback.onComplete(missions, null);
                        }
                    } catch (JSONException e) {
                        // A single malformed item fails the whole response with status 500.
                        final NPFErrorImpl error = new NPFErrorImpl(NPFError.ErrorType.NPF_ERROR,
                                500,
                                e.getLocalizedMessage());
                        if (callback != null) {
                            callback.onComplete(null, error);
                        }
                    }
                } else {
                    NPFError.ErrorType errorType = NPFError.ErrorType.NPF_ERROR;
                    if (httpStatus == 0) {
                        errorType = NPFError.ErrorType.NETWORK_ERROR;
                    }
                    final NPFErrorImpl e = new NPFErrorImpl(errorType, httpStatus, responseBody);
                    // Non-2xx responses pass the raw body as the error message.
                    if (callback != null) {
                        callback.onComplete(null, e);
                    }
                }
            }
        }, false);
    }

    private String missionId;

    private String missionKey;

    private String title;

    private String detail;

    private int pointAmount;

    private boolean completed;

    private Integer timesCompleted;

    private int totalSteps;
    
    private Integer currentSteps;
    
    private Map<String, Long> availableGifts;

    /**
     * Used to receive the results of asynchronous processing of missions.
     * <p>
     * ミッションの非同期処理の結果を受け取るために使用します。
     */
    public interface RetrievingCallback {
        void onComplete(List<Mission> missionList, NPFError npfError);
    }
}
