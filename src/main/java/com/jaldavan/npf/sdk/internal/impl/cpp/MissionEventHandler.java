package com.jaldavan.npf.sdk.internal.impl.cpp;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.internal.impl.NPFErrorImpl;
import com.jaldavan.npf.sdk.internal.impl.NativeBridgeUtil;
import com.jaldavan.npf.sdk.members.Mission;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * A class that acts as a wrapper for {@link Mission}, so that missions can be operated from the C++ app side.
 * <p>
 * サービスが提供する各種ミッションの状態取得・ギフトの受け取り機能をC++アプリ側から操作できるよう、
 * {@link Mission}のラッパーとして本クラスを定義・実装しています。
 */
public class MissionEventHandler implements Mission.RetrievingCallback {
    //<editor-fold desc="JNI (C++) bridge">

    /**
     * A static field that caches {@link Mission} objects by mission ID.
     * {@link Mission} objects received in {@link #onComplete(List, NPFError)} are cached here,
     * so that they can be manipulated through this class.
     * <p>
     * 本クラスでは、{@link #getAll(byte[])}メソッドの呼び出し後{@link #onComplete(List, NPFError)} コールバック時に{@link Mission}オブジェクトをキャッシュしておき、
     * これらを本クラスを介することで操作可能とする、キーとしてMissionIDをもつMapの形態のstaticフィールドを定義しています。
     */
    private static HashMap<String, Mission> missions = new HashMap<>();

    /**
     * A static method that wraps {@link Mission#getAll(String, Mission.RetrievingCallback)}.
     * Retrieves all missions available to the user and passes the result to the C++ side in {@link #onComplete(List, NPFError)}.
     * <p>
     * {@link Mission#getAll(String, Mission.RetrievingCallback)}のラッパーとなるメソッドです。
     * 登録ユーザが取得可能なミッションを全て取得し、コールバック時にそのリストをC++側に渡します。
     * <p>
     * @param environment Country set by the C++ side, used when no Nintendo Account is linked
     *                    / C++側がセットする国（ニンテンドーアカウント未連携時に使用）
     */
    public static void getAll(byte[] environment) {
        // The bytes are decoded with the platform default charset, so the C++ side must send text
        // in that encoding. A new handler per call keeps no state; results reach C++ only through
        // onRetrieveCallback.
        Mission.getAll(new String(environment), new MissionEventHandler());
    }

    /**
     * A static method that wraps {@link Mission#receiveAvailableGifts(com.jaldavan.npf.sdk.members.PointWallet.RetrievingCallback)}.
     * Looks up the cached mission with the given ID and receives its available gifts.
     * The result is passed to the C++ side through {@link PointWalletEventHandler}.
     * <p>
     * ネイティブ側UI機能により、{@link Mission#receiveAvailableGifts(com.jaldavan.npf.sdk.members.PointWallet.RetrievingCallback)}メソッドを実行する
     * ラッパーとなるメソッドです。
     * 引数として渡された文字列をミッションIDとして、キャッシュしておいたstaticフィールドの{@link Mission}オブジェクトから解決し、
     * そのメソッドを実行します。
     * 結果は{@link PointWalletEventHandler}を介してC++側に渡されます。
     * <p>
     * @param missionID Mission ID to receive gift
     *                  / ギフト受け取りをするミッションのID
     */
    public static void receiveAvailableGifts(byte[] missionID) {
        // The lookup only succeeds after a getAll whose onComplete cached this ID; before that
        // every ID fails here.
        if (!missions.containsKey(new String(missionID))) {
            // A cache miss is reported as a 404 error built locally, with no network request made.
            final NPFErrorImpl e = new NPFErrorImpl(NPFError.ErrorType.NPF_ERROR, 404, "Can't find the Mission : " + new String(missionID));

            try {
                // The miss goes through the point wallet native callback with a null wallet,
                // because that is the channel C++ awaits for gift results.
                PointWalletEventHandler.onRetrieveCallback(null, NativeBridgeUtil.toJsonFromNPFError(e).toString());
            } catch (JSONException ex) {
                // If the error cannot be converted to JSON, C++ receives no callback at all for
                // this request.
                ex.printStackTrace();
            }
            return;
        }

        // The second decode yields an equal string, so the key checked above is the one fetched
        // here.
        missions.get(new String(missionID)).receiveAvailableGifts(new PointWalletEventHandler());
    }

    /**
     * Method on the C++ app side.
     * Receives the mission list and the error as JSON.
     * <p>
     * C++アプリ実体側に実装されたメソッドです。
     * MissionリストとエラーをJsonとして受け取ります。
     */
    private static native void onRetrieveCallback(String missions, String error);

    //</editor-fold>

    /**
     * Callback from {@link MissionEventHandler#getAll(byte[])}.
     * Caches the received list of missions and converts it to json to pass it to the C++ side.
     * <p>
     * {@link MissionEventHandler#getAll(byte[])}メソッドからのコールバックとして呼ばれます。
     * 受けとったミッションリストをキャッシュしておいた後、Json化してC++側に渡します。
     */
    @Override
    public void onComplete(List<Mission> missionList, NPFError npfError) {

        // Entries are only added or overwritten, never removed, so missions absent from a later
        // fetch stay usable by ID. A duplicate ID keeps the last mission in the list.
        if (missionList != null) {
            for (Mission mission : missionList) {
                missions.put(mission.getMissionId(), mission);
            }
        }

        // Either JSON string may stay null; C++ receives null for whichever part is absent or
        // failed to convert.
        String missionListJson = null;
        String npfErrorJson = null;
        JSONException exception = null;

        try {
            // Convert the mission list to json
            // / リストをjsonに変換
            if (missionList != null) {
                missionListJson = NativeBridgeUtil.toJsonFromMissions(missionList).toString();
            }
            if (npfError != null) {
                npfErrorJson = NativeBridgeUtil.toJsonFromNPFError(npfError).toString();
            }
        } catch (JSONException e) {
            // If the list fails to convert, the error is never converted either, so both strings
            // reach C++ as null.
            exception = e;
        }

        if (exception != null) {
            exception.printStackTrace();
        }
        // C++ is always notified, even when conversion failed, so a native caller waiting on this
        // never hangs.
        onRetrieveCallback(missionListJson, npfErrorJson);
    }
}
