package com.jaldavan.npf.sdk.internal.impl.cpp;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.internal.impl.NPFErrorImpl;
import com.jaldavan.npf.sdk.internal.impl.NativeBridgeUtil;
import com.jaldavan.npf.sdk.members.Reward;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * A class that acts as a wrapper for {@link Reward}, so that rewards can be operated from the C++ app side.
 * <p>
 * サービスが提供する各種リワードの取得・ポイント交換機能をC++アプリ側から操作できるよう、
 * {@link Reward}のラッパーとして本クラスを定義・実装しています。
 */
public class RewardEventHandler implements Reward.RetrievingCallback {

    /**
     * Field holding cached {@link Reward} objects by reward ID.
     * Reward objects received in {@link RewardEventHandler#onComplete(List, NPFError)} are cached here, so that they can be manipulated through this class.
     * <p>
     * 本クラスでは、{@link #getAll(byte[])}メソッドの呼び出し後{@link #onComplete(List, NPFError)} コールバック時に{@link Reward}オブジェクトをキャッシュしておき、
     * これらを本クラスを介することで操作可能とする、キーとしてRewardIDをもつMapの形態のstaticフィールドを定義しています。
     */
    private static HashMap<String, Reward> rewards = new HashMap<>();
    /**
     * A static method that wraps {@link Reward#getAll(String, Reward.RetrievingCallback)}.
     * Retrieves all rewards and passes the result to the C++ side in {@link #onComplete(List, NPFError)}.
     * <p>
     * {@link Reward#getAll(String, Reward.RetrievingCallback)}のラッパーとなるメソッドです。
     * リワードを全て取得し、コールバック時にそのリストをC++側に渡します。
     * <p>
     * @param environment String set by the C++ side, passed to {@link Reward#getAll(String, Reward.RetrievingCallback)}
     *                    / C++側がセットする文字列
     */
    public static void getAll(byte[] environment) {
        // The bytes are decoded with the platform default charset before being passed on.
        Reward.getAll(new String(environment), new RewardEventHandler());
    }
    /**
     * Callback from {@link RewardEventHandler#getAll(byte[])}.
     * Caches the received list of rewards and converts it to json to pass it to the C++ side.
     * <p>
     * {@link RewardEventHandler#getAll(byte[])}メソッドからのコールバックとして呼ばれます。
     * 受けとったRewardリストをキャッシュしておいた後、Json化してC++側に渡します。
     */
    @Override
    public void onComplete(List<Reward> rewardList, NPFError npfError) {
        // The cache only grows; a repeated reward ID is overwritten by the later entry.
        if (rewardList != null) {
            for (Reward reward : rewardList) {
                rewards.put(reward.getRewardId(), reward);
            }
        }

        // Each string remains null when its input is null or conversion throws.
        String rewardListJson = null;
        String npfErrorJson = null;
        JSONException exception = null;
        try {
            // Convert the reward list to json
            // / リストをjsonに変換
            if (rewardList != null) {
                rewardListJson = NativeBridgeUtil.toJsonFromRewards(rewardList).toString();
            }
            if (npfError != null) {
                npfErrorJson = NativeBridgeUtil.toJsonFromNPFError(npfError).toString();
            }
        } catch (JSONException e) {
            // A throw while converting the list leaves the error JSON unbuilt as well.
            exception = e;
        }

        if (exception != null) {
            exception.printStackTrace();
        }
        // C++ is always called once per callback, even after a conversion failure.
        onRetrieveCallback(rewardListJson, npfErrorJson);
    }

    /**
     * A static method that wraps {@link Reward#exchangePoint(String, com.jaldavan.npf.sdk.members.PointWallet.RetrievingCallback)}.
     * Looks up the cached reward with the given ID and exchanges points for it.
     * The result is passed to the C++ side through {@link PointWalletEventHandler}.
     * <p>
     * ネイティブ側UI機能により、{@link Reward#exchangePoint(String, com.jaldavan.npf.sdk.members.PointWallet.RetrievingCallback)}メソッドを実行する
     * ラッパーとなるメソッドです。
     * 引数として渡された文字列をリワードIDとして、キャッシュしておいたstaticフィールドの{@link Reward}オブジェクトから解決し、
     * そのメソッドを実行します。
     * 結果は{@link PointWalletEventHandler}を介してC++側に渡されます。
     * <p>
     * @param rewardID Reward ID for point exchange
     *                 / ポイント交換対象のリワードID
     * @param tag The first argument of the exchangePoint method of Reward
     *            / Rewardのexchangepointメソッドの第1引数
     */
    public static void exchangePoint(byte[] rewardID, byte[] tag) {
        // The ID must have been cached by an earlier getAll callback, or this returns a local 404.
        if (!rewards.containsKey(new String(rewardID))) {
            final NPFErrorImpl e = new NPFErrorImpl(NPFError.ErrorType.NPF_ERROR, 404, "Can't find the Reward : " + new String(rewardID));

            try {
                // Exchange results, including this miss, reach C++ through the point wallet native
                // callback with a null wallet.
                PointWalletEventHandler.onRetrieveCallback(null, NativeBridgeUtil.toJsonFromNPFError(e).toString());
            } catch (JSONException ex) {
                // If conversion fails here, C++ never hears about this exchange.
                ex.printStackTrace();
            }
            return;
        }

        // The tag bytes are decoded with the platform default charset and passed as the first
        // exchangePoint argument.
        rewards.get(new String(rewardID)).exchangePoint(new String(tag), new PointWalletEventHandler());
    }

    private static String tag = RewardEventHandler.class.getSimpleName();

    //<editor-fold desc="JNI (C++) bridge">
    /**
     * Method on the C++ app side.
     * Receives the reward list and the error as json.
     * <p>
     * C++アプリ実体側に実装されたメソッドです。
     * RewardリストとエラーをJsonとして受け取ります。
     *
     * @param rewardList Reward list as json / Json化したリワードのリスト
     */
    private static native void onRetrieveCallback(String rewardList, String error);
    //</editor-fold>
}
