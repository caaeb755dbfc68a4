package com.jaldavan.npf.sdk.internal.impl.cpp;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.internal.impl.NativeBridgeUtil;
import com.jaldavan.npf.sdk.members.PointWallet;

import org.json.JSONException;

/**
 * A class that acts as a wrapper for {@link PointWallet}, so that the user's point wallet can be retrieved from the C++ app side.
 * <p>
 * サービスが提供するユーザの所持ポイント情報の取得機能をC++アプリ側から操作できるよう、
 * {@link PointWallet}のラッパーとして本クラスを定義・実装しています。
 */
public class PointWalletEventHandler implements PointWallet.RetrievingCallback {

    /**
     * A static method that wraps {@link PointWallet#getUserPointWallet(PointWallet.RetrievingCallback)}.
     * Retrieves the user's point wallet and passes it to the C++ application via callback.
     * <p>
     * ネイティブ側UI機能により、{@link PointWallet#getUserPointWallet(PointWallet.RetrievingCallback)}メソッドを実行する
     * ラッパーとなるメソッドです。ユーザのポイントウォレットの所持情報を取得し、
     * コールバック時にその情報をC++実体側に渡します。
     */
    public static void getUserPointWallet() {
        // A fresh handler per call carries no state, so concurrent requests do not interfere.
        PointWallet.getUserPointWallet(new PointWalletEventHandler());
    }

    /**
     * Callback from {@link #getUserPointWallet()}.
     * Convert retrieved {@link PointWallet} to Json and pass it to the C++ application.
     * <p>
     * {@link #getUserPointWallet()}メソッドからのコールバックとして呼ばれます。
     * 取得した{@link PointWallet}をJson化し、C++側に渡します。
     */
    @Override
    public void onComplete(PointWallet pointWallet, NPFError npfError) {
        // Both strings start null so that C++ can tell a missing wallet or error from an empty
        // one.
        String pointWalletJson = null;
        String npfErrorJson = null;
        JSONException exception = null;

        try {
            // Convert the point wallet to Json
            // / ポイントウォレットをJson化
            if (pointWallet != null) {
                pointWalletJson = NativeBridgeUtil.toJsonFromPointWallet(pointWallet).toString();
            }

            if (npfError != null) {
                npfErrorJson = NativeBridgeUtil.toJsonFromNPFError(npfError).toString();
            }
        } catch (JSONException e) {
            // A failed wallet conversion skips the error conversion, so C++ may get two nulls.
            exception = e;
        }

        if (exception != null) {
            exception.printStackTrace();
        }
        // This native entry is public because the mission and reward handlers also report gift and
        // exchange results through it.
        onRetrieveCallback(pointWalletJson, npfErrorJson);
    }


    /**
     * Method on the C++ app side.
     * Receives the retrieved {@link PointWallet} and the error as json.
     * <p>
     * C++アプリ実体側に実装されたメソッドです。
     * 取得した{@link PointWallet}とエラーをJsonとして受け取ります。
     *
     * @param pointWallet user point wallet information / ユーザのポイントウォレット情報
     */
    public static native void onRetrieveCallback(String pointWallet, String error);
}
