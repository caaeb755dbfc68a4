package com.jaldavan.npf.sdk.members;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.NPFSDK;
import com.jaldavan.npf.sdk.internal.config.SdkConfig;
import com.jaldavan.npf.sdk.internal.impl.NPFErrorImpl;
import com.jaldavan.npf.sdk.internal.network.ApiClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * PointWallet: The point information of the user's wallet.
 * <p>
 * PointWallet: ユーザウォレットのポイント情報を扱うクラス。
 */
public class PointWallet {

    /**
     * Gets the point key.
     * <p>
     * ポイントキーを取得します。
     * <p>
     * @return Point key / ポイントキー
     */
    public String getPointKey() {
        return pointKey;
    }
    /**
     * Gets the total number of points the user has.
     *
     * <p>
     * ユーザが所持するポイントの総数を取得します。
     *
     * @return total number / 総数
     */
    public int getTotalAmount() {
        return totalAmount;
    }

    /**
     * Retrieves the {@link PointWallet} of the logged-in user.
     *
     * <p>
     * ログインユーザが所持しているウォレットに対応する{@link PointWallet}を取得します。
     *
     * @param callback Receive callback for results / 結果を受け取るコールバック
     */
    public static void getUserPointWallet (RetrievingCallback callback)
    {
        // Get logged-in user information
        // / ログイン中のユーザ情報の取得
        if (NPFSDK.getCurrentBaaSUser().getNintendoAccount() == null) {
            // PROCESS_CANCEL with -1 means no linked account, unlike the HTTP-coded errors below.
            final NPFErrorImpl e = new NPFErrorImpl(NPFError.ErrorType.PROCESS_CANCEL, -1, "Current BaaS User doesn't link with Nintendo Account.");
            if (callback != null) {
                callback.onComplete(null, e);
            }
            return;
        }

        // Build the request relative path.
        // / リクエストの相対パス構築
        final String path = "/1.0.0/users/" + NPFSDK.getCurrentBaaSUser().getNintendoAccount().getNintendoAccountId() + "/point_wallet";

        // Generate parameters
        // / パラメータの生成
        final Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("clientId", SdkConfig.getClientId());
        parameterMap.put("pointFlags", "google");

        // Set token in header
        // / ヘッダにトークンを設定
        final Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + NPFSDK.getCurrentBaaSUser().getNintendoAccount().getAccessToken());

        // Execute NPFAPI for retrieving point
        // / ポイント取得用のNPFAPIを実行
        ApiClient.request("GET", "https", SdkConfig.getApiHost(), path, headers,
                parameterMap, null, null, new ApiClient.ResponseListener() {
                    @Override
                    public void onResponse(int httpStatus, Map<String, List<String>> headers, String responseBody) {

                        if (httpStatus >= 200 && httpStatus < 300) {
                            try {
                                JSONObject response = new JSONObject(responseBody);
                                JSONObject pointsObj = response.getJSONObject("points");
                                PointWallet wallet = new PointWallet();
                                // Each key overwrites the previous one, so with several point
                                // types only the last iterated survives, and JSON key order is not
                                // fixed.
                                for (Iterator<String> keys = pointsObj.keys(); keys.hasNext();) {
                                    String key = keys.next();
                                    wallet.pointKey = key;
                                    JSONObject walletInfo = pointsObj.getJSONObject(key);
                                    // A point entry without an integer "total" throws and fails
                                    // the whole wallet.
                                    wallet.totalAmount = walletInfo.getInt("total");
                                }

                                // An empty "points" object still succeeds, with a null key and a
                                // total of 0.
                                if (callback != null) {
                                    callback.onComplete(wallet, null);
                                }
                            } catch (JSONException e) {
                                final NPFErrorImpl error = new NPFErrorImpl(NPFError.ErrorType.NPF_ERROR,
                                        500,
                                        e.getLocalizedMessage());
                                if (callback != null) {
                                    callback.onComplete(null, error);
                                }
                            }
                        } else {
                            NPFError.ErrorType errorType = NPFError.ErrorType.NPF_ERROR;
                            // A status of 0 means no response and is reported as a network error.
                            if (httpStatus == 0) {
                                errorType = NPFError.ErrorType.NETWORK_ERROR;
                            }
                            final NPFErrorImpl e = new NPFErrorImpl(errorType, httpStatus, responseBody);
                            if (callback != null) {
                                callback.onComplete(null, e);
                            }
                        }
                    }
                }, true );
    }

    /**
     * Returns the URL of the point term.
     * <p>
     * ポイントの利用規約のURLを返します。
     *
     * @return URL / URL
     */
    public static String getTermPointURL() {
        // Built from the configured web host, so it changes with the SDK configuration.
        return "https://" + SdkConfig.getWebHost() + "/term_point";
    }
    
    private String pointKey;

    private int totalAmount;

    /**
     * Used to receive wallet information asynchronously.
     * <p>
     * ウォレット情報を非同期に受け取るために使用します。
     */
    public interface RetrievingCallback {
        void onComplete(PointWallet pointWallet, NPFError npfError);
    }
}
