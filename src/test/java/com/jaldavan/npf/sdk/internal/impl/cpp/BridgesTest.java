/*
 * Checks that the C++ bridge handlers turn member-service replies into JSON strings and pass them
 * to their native callbacks. Robolectric shadows replace each handler's onRetrieveCallback, so
 * anything bound for native code is recorded in three static lists instead. Tests call the
 * handlers with byte arrays, as native code would, and then await an entry. Server routes and a
 * linked account are set up before each test. Gift receipt and reward exchange both report through
 * the wallet callback.
 */
package com.jaldavan.npf.sdk.internal.impl.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.jaldavan.npf.sdk.SdkTestBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BridgesTest.Missions.class, BridgesTest.Wallets.class, BridgesTest.Rewards.class})
public class BridgesTest extends SdkTestBase {
    /** What C++ receives: {list or wallet, error}. */
    static final List<String[]> missions = new CopyOnWriteArrayList<>();
    static final List<String[]> wallets = new CopyOnWriteArrayList<>();
    static final List<String[]> rewards = new CopyOnWriteArrayList<>();

    // Each shadow records the pair in place of the native call; the three shadows differ only in
    // which list they fill.
    @Implements(MissionEventHandler.class)
    public static class Missions {
        @Implementation
        protected static void onRetrieveCallback(String list, String error) {
            missions.add(new String[] {list, error});
        }
    }

    @Implements(PointWalletEventHandler.class)
    public static class Wallets {
        @Implementation
        protected static void onRetrieveCallback(String wallet, String error) {
            wallets.add(new String[] {wallet, error});
        }
    }

    @Implements(RewardEventHandler.class)
    public static class Rewards {
        @Implementation
        protected static void onRetrieveCallback(String list, String error) {
            rewards.add(new String[] {list, error});
        }
    }

    @Before
    public void memberServer() {
        // The lists are static, so they are cleared here; otherwise entries left from an earlier
        // test would satisfy the awaits.
        missions.clear();
        wallets.clear();
        rewards.clear();
        // The reply holds one completed mission worth 10 coin, with one gift g1. The assertions
        // read the bridge's translated field names, not these.
        route("GET /1.0.0/users/na1/mission_statuses", 200, "{\"items\":[{\"mission\":{\"id\":\"m1\",\"key\":\"k\",\"title\":\"T\","
                + "\"description\":\"D\",\"points\":{\"coin\":10},\"totalSteps\":3},\"state\":\"completed\","
                + "\"numberOfCompletions\":1,\"currentSteps\":3,\"gifts\":[{\"id\":\"g1\",\"expiresAt\":99}]}]}");
        route("POST /1.0.0/users/na1/gifts/receive", 200, "{}");
        route("GET /1.0.0/users/na1/point_wallet", 200, "{\"points\":{\"coin\":{\"total\":42}}}");
        route("GET /1.0.0/rewards", 200, "{\"items\":[{\"id\":\"r1\",\"title\":\"Hat\",\"description\":\"A hat\",\"points\":{\"coin\":30}}]}");
        route("POST /1.0.0/users/na1/rewards/r1/exchange", 200, "{}");
        // initLinked gives the user the account id na1, which every user path above uses.
        initLinked();
    }

    @Test
    public void missionsThenGiftsReachCpp() throws Exception {
        // The country code is passed as bytes, the way native code passes it.
        MissionEventHandler.getAll("US".getBytes());
        await(() -> !missions.isEmpty());
        assertNull(missions.get(0)[1]);
        JSONObject mission = new JSONArray(missions.get(0)[0]).getJSONObject(0);
        assertEquals("m1", mission.getString("missionId"));
        // pointAmount comes from points.coin, and completed comes from the state value completed.
        assertEquals(10, mission.getInt("pointAmount"));
        assertEquals(true, mission.getBoolean("completed"));
        // availableGifts maps each gift id to its expiresAt.
        assertEquals(99, mission.getJSONObject("availableGifts").getLong("g1"));

        MissionEventHandler.receiveAvailableGifts("m1".getBytes());
        await(() -> !wallets.isEmpty());
        // Receiving gifts answers with the wallet, flattened to its single point key and that
        // key's total.
        assertEquals("{\"pointKey\":\"coin\",\"totalAmount\":42}", wallets.get(0)[0]);
        assertFalse(request("POST /1.0.0/users/na1/gifts/receive") == null);
    }

    @Test
    public void walletReachesCpp() {
        PointWalletEventHandler.getUserPointWallet();
        await(() -> !wallets.isEmpty());
        assertEquals("{\"pointKey\":\"coin\",\"totalAmount\":42}", wallets.get(0)[0]);
        assertNull(wallets.get(0)[1]);
    }

    @Test
    public void rewardsThenAnExchangeReachCppAndUnknownIdsGive404() throws Exception {
        RewardEventHandler.getAll("JP".getBytes());
        await(() -> !rewards.isEmpty());
        JSONObject reward = new JSONArray(rewards.get(0)[0]).getJSONObject(0);
        assertEquals("r1 Hat A hat coin 30", reward.getString("rewardId") + " " + reward.getString("title") + " "
                + reward.getString("description") + " " + reward.getString("pointKey") + " " + reward.getInt("pointAmount"));

        RewardEventHandler.exchangePoint("r1".getBytes(), "t1".getBytes());
        await(() -> !wallets.isEmpty());
        assertEquals("{\"pointKey\":\"coin\",\"totalAmount\":42}", wallets.get(0)[0]);

        // Both unknown ids fail and report through the wallet callback, so entries 1 and 2 are the
        // two misses, in call order.
        RewardEventHandler.exchangePoint("nope".getBytes(), "t1".getBytes());
        MissionEventHandler.receiveAvailableGifts("nope".getBytes());
        for (String[] miss : wallets.subList(1, 3)) {
            assertNull(miss[0]);
            JSONObject error = new JSONObject(miss[1]);
            // A miss carries a null payload and an NPF_ERROR 404.
            assertEquals("NPF_ERROR", error.getString("errorType"));
            assertEquals(404, error.getInt("errorCode"));
        }
        assertEquals("Can't find the Mission : nope", new JSONObject(wallets.get(2)[1]).getString("errorMessage"));
    }
}
