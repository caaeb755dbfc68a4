/*
 * Represents one reward that can be exchanged for points and talks to the API host for rewards.
 * getAll fetches the rewards offered for this client id and a country and builds Reward objects
 * from the JSON items. exchangePoint posts an exchange for the linked account and, on success,
 * chains to PointWallet.getUserPointWallet so the caller receives the updated wallet. Both report
 * through callbacks on the main thread. Status 0 becomes NETWORK_ERROR, and any other non-2xx
 * status becomes NPF_ERROR carrying that status and the response body. The private fields are
 * assigned only in getAll.
 */
package com.jaldavan.npf.sdk.members;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.NPFSDK;
import com.jaldavan.npf.sdk.internal.config.SdkConfig;
import com.jaldavan.npf.sdk.internal.impl.NPFErrorImpl;
import com.jaldavan.npf.sdk.internal.network.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Reward: A reward that the user can get in exchange for points.
 */
public class Reward {
    public String getRewardId() {
        return rewardId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPointKey() {
        return pointKey;
    }

    public int getPointAmount() {
        return pointAmount;
    }

    /**
     * Exchanges the user's points for this reward, then retrieves the user's point wallet.
     *
     * @param tag Tag sent with the exchange
     * @param callback Receive callback for results
     */
    public void exchangePoint(String tag, final PointWallet.RetrievingCallback callback) {
        // With no linked account, the callback gets PROCESS_CANCEL with code -1 at once, on the
        // caller's thread, and no request is sent.
        if (NPFSDK.getCurrentBaaSUser().getNintendoAccount() == null) {
            final NPFErrorImpl e = new NPFErrorImpl(NPFError.ErrorType.PROCESS_CANCEL, -1, "Current BaaS User doesn't link with Nintendo Account.");
            if (callback != null) {
                callback.onComplete(null, e);
            }
            return;
        }

        // For example, account id 123 and reward r1 give /1.0.0/users/123/rewards/r1/exchange.
        final String path = "/1.0.0/users/"
                            + NPFSDK.getCurrentBaaSUser().getNintendoAccount().getNintendoAccountId()
                            + "/rewards/" + rewardId + "/exchange";
        // Both values travel as URL query parameters, since this POST passes a null content type
        // and a null body.
        final Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("tag", tag);
        parameterMap.put("pointFlags", "google");

        final Map<String, String> headers = new HashMap<>();
        // Authorizes with the account's own access token, taken from the sign-in, not with the
        // BaaS token.
        headers.put("Authorization", "Bearer " + NPFSDK.getCurrentBaaSUser().getNintendoAccount().getAccessToken());
        ApiClient.request("POST", "https", SdkConfig.getApiHost(), path, headers, parameterMap, null, null, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(int httpStatus, Map<String, List<String>> headers, String responseBody) {
                if (httpStatus >= 200 && httpStatus < 300) {
                    // A successful exchange returns nothing itself. The callback, even when it is
                    // null, is passed on, so its result is the fetched wallet.
                    PointWallet.getUserPointWallet(callback);
                } else {
                    NPFError.ErrorType errorType = NPFError.ErrorType.NPF_ERROR;
                    // Status 0 means no answer came. For example, 404 gives NPF_ERROR with code
                    // 404 and the raw body as the message.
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
     * Retrieves the rewards offered in the given country.
     *
     * @param environment Country whose rewards are retrieved
     * @param callback Receive callback for results
     */
    public static void getAll(String environment, final RetrievingCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The query encodes these keys, so "$" travels as %24 in the URL.
        param.put("filter.clientId.$eq", SdkConfig.getClientId());
        param.put("filter.countries.$contains", environment);

        ApiClient.request("GET", "https", SdkConfig.getApiHost(), "/1.0.0/rewards", null,
                param, null, null, new ApiClient.ResponseListener() {
                    @Override
                    public void onResponse(int httpStatus, Map<String, List<String>> headers, String responseBody) {
                        if (httpStatus >= 200 && httpStatus < 300) {
                            try {
                                // Expects
                                // {"items":[{"id","title","description","points":{key:amount}}]}.
                                // Any missing field throws JSONException.
                                JSONArray items = new JSONObject(responseBody).getJSONArray("items");
                                ArrayList<Reward> rewards = new ArrayList<>();
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = items.getJSONObject(i);
                                    Reward reward = new Reward();
                                    reward.rewardId = item.getString("id");
                                    reward.title = item.getString("title");
                                    reward.description = item.getString("description");
                                    JSONObject pointInfo = item.getJSONObject("points");
                                    // Only the first key that the iterator yields is kept. For
                                    // example, points {"coin":50} gives pointKey coin and
                                    // pointAmount 50.
                                    reward.pointKey = pointInfo.keys().next();
                                    reward.pointAmount = pointInfo.getInt(reward.pointKey);
                                    rewards.add(reward);
                                }
                                if (callback != null) {
                                    callback.onComplete(rewards, null);
                                }
                            } catch (JSONException e) {
                                if (callback != null) {
                                    // A body that cannot be parsed is reported as NPF_ERROR with
                                    // code 500 and the parser's message, even though the HTTP
                                    // status was 2xx.
                                    callback.onComplete(null, new NPFErrorImpl(NPFError.ErrorType.NPF_ERROR, 500, e.getLocalizedMessage()));
                                }
                            }
                        } else {
                            NPFError.ErrorType errorType = NPFError.ErrorType.NPF_ERROR;
                            if (httpStatus == 0) {
                                errorType = NPFError.ErrorType.NETWORK_ERROR;
                            }
                            if (callback != null) {
                                callback.onComplete(null, new NPFErrorImpl(errorType, httpStatus, responseBody));
                            }
                        }
                    }
                }, true);
    }

    /**
     * Goes into the exchange path, so exchangePoint needs an instance that getAll filled.
     */
    private String rewardId;

    private String title;

    private String description;

    /**
     * Key and amount of the single entry read from the reward's points object.
     */
    private String pointKey;

    private int pointAmount;

    /**
     * Used to receive the results of asynchronous processing of rewards.
     */
    public interface RetrievingCallback {
        /**
         * In calls from getAll, exactly one argument is non-null: the list on success, the error
         * otherwise.
         */
        void onComplete(List<Reward> rewardList, NPFError npfError);
    }
}
