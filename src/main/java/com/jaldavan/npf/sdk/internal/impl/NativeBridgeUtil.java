/*
 * Turns SDK values (an error, missions, a point wallet and rewards) into org.json objects and
 * arrays, each key named after its getter. Values that may be null go through orNull so the key
 * stays present with an explicit JSON null. Other values are put directly, and JSONObject.put
 * removes a key whose value is null. Lists become arrays in list order, and an empty list gives
 * [].
 */
package com.jaldavan.npf.sdk.internal.impl;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.members.Mission;
import com.jaldavan.npf.sdk.members.PointWallet;
import com.jaldavan.npf.sdk.members.Reward;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON that the C++ side receives: each field is named as its getter.
 */
public class NativeBridgeUtil {
    public static JSONObject toJsonFromNPFError(NPFError error) throws JSONException {
        JSONObject json = new JSONObject();
        // The enum constant's name, for example "NETWORK_ERROR".
        json.put("errorType", error.getErrorType().name());
        json.put("errorCode", error.getErrorCode());
        json.put("errorMessage", orNull(error.getErrorMessage()));
        return json;
    }

    public static JSONArray toJsonFromMissions(List<Mission> missions) throws JSONException {
        JSONArray array = new JSONArray();
        for (Mission mission : missions) {
            JSONObject json = new JSONObject();
            json.put("missionId", mission.getMissionId());
            json.put("missionKey", mission.getMissionKey());
            json.put("title", mission.getTitle());
            json.put("detail", mission.getDetail());
            json.put("pointAmount", mission.getPointAmount());
            json.put("completed", mission.isCompleted());
            json.put("timesCompleted", orNull(mission.getTimesCompleted()));
            json.put("totalSteps", mission.getTotalSteps());
            json.put("currentSteps", orNull(mission.getCurrentSteps()));
            // The gifts map becomes a nested JSON object, and a null map becomes JSON null.
            json.put("availableGifts", mission.getAvailableGifts() == null
                    ? JSONObject.NULL : new JSONObject(mission.getAvailableGifts()));
            array.put(json);
        }
        return array;
    }

    public static JSONObject toJsonFromPointWallet(PointWallet pointWallet) throws JSONException {
        JSONObject json = new JSONObject();
        // The point key may be null, so it goes through orNull.
        json.put("pointKey", orNull(pointWallet.getPointKey()));
        json.put("totalAmount", pointWallet.getTotalAmount());
        return json;
    }

    public static JSONArray toJsonFromRewards(List<Reward> rewards) throws JSONException {
        JSONArray array = new JSONArray();
        for (Reward reward : rewards) {
            JSONObject json = new JSONObject();
            json.put("rewardId", reward.getRewardId());
            json.put("title", reward.getTitle());
            json.put("description", reward.getDescription());
            json.put("pointKey", reward.getPointKey());
            json.put("pointAmount", reward.getPointAmount());
            array.put(json);
        }
        return array;
    }

    /**
     * JSONObject.put removes a key when given null, so null is replaced by JSONObject.NULL to keep
     * the key present with a null value.
     */
    private static Object orNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }
}
