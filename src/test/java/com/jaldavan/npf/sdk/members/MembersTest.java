/*
 * Exercises Mission, PointWallet and Reward against the mock server, first for a user with no
 * linked account and then for one linked to na1. Every call is asynchronous and reports through a
 * callback. run starts a call and waits for complete, which stores the last value and error in
 * shared fields for the assertions that follow. memberServer sets up the routes before each test
 * picks init or initLinked.
 */
package com.jaldavan.npf.sdk.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.SdkTestBase;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import mockwebserver3.RecordedRequest;
import okhttp3.HttpUrl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MembersTest extends SdkTestBase {
    /**
     * Mission JSON shared by the catalogue and status replies. The second status entry reuses it
     * with m1 replaced by m2.
     */
    static final String MISSION = "{\"id\":\"m1\",\"key\":\"login\",\"title\":\"Log in\",\"description\":\"Log in daily\","
            + "\"points\":{\"coin\":10},\"totalSteps\":3}";
    /**
     * These fields are written on the callback's thread and read on the test thread, hence the
     * atomic references and the volatile flag.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final AtomicReference<NPFError> error = new AtomicReference<>();
    private volatile boolean done;

    /**
     * Both fields are set on every callback, so a successful call clears any error left from the
     * previous run.
     */
    private void complete(Object value, NPFError e) {
        result.set(value);
        error.set(e);
        // done is set last, so once the waiter sees it, result and error already hold this call's
        // values.
        done = true;
    }

    private void run(Runnable call) {
        // Reset first; otherwise the await would pass at once on the previous call's flag.
        done = false;
        call.run();
        await(() -> done);
    }

    @Before
    public void memberServer() {
        route("GET /1.0.0/missions", 200, "{\"items\":[" + MISSION + "]}");
        route("GET /1.0.0/users/na1/mission_statuses", 200, "{\"items\":[{\"mission\":" + MISSION + ",\"state\":\"completed\","
                + "\"numberOfCompletions\":2,\"currentSteps\":3,\"gifts\":[{\"id\":\"g1\",\"expiresAt\":1760000000000}]},"
                + "{\"mission\":" + MISSION.replace("m1", "m2") + ",\"state\":\"open\",\"numberOfCompletions\":0,"
                + "\"currentSteps\":1,\"gifts\":[]}]}");
        route("POST /1.0.0/users/na1/gifts/receive", 200, "{}");
        route("GET /1.0.0/users/na1/point_wallet", 200, "{\"points\":{\"coin\":{\"total\":42}}}");
        route("GET /1.0.0/rewards", 200, "{\"items\":[{\"id\":\"r1\",\"title\":\"Hat\",\"description\":\"A hat\",\"points\":{\"coin\":30}}]}");
        route("POST /1.0.0/users/na1/rewards/r1/exchange", 200, "{}");
    }

    @Test
    public void missionsByCountryWithoutALink() {
        init();
        // With no link, missions come from the public catalogue, filtered by client id and
        // country, and carry no gift map.
        run(() -> Mission.getAll("US", this::complete));
        Mission mission = ((List<Mission>) result.get()).get(0);
        assertEquals("m1 login Log in Log in daily 10 3", mission.getMissionId() + " " + mission.getMissionKey() + " "
                + mission.getTitle() + " " + mission.getDetail() + " " + mission.getPointAmount() + " " + mission.getTotalSteps());
        assertNull(mission.getAvailableGifts());
        HttpUrl url = request("GET /1.0.0/missions").getUrl();
        assertEquals(CLIENT_ID, url.queryParameter("filter.clientId.$eq"));
        assertEquals("US", url.queryParameter("filter.countries.$contains"));

        // Calls that need an account fail with PROCESS_CANCEL. Listing rewards still works, but
        // exchanging one does not.
        run(() -> mission.receiveAvailableGifts(this::complete));
        assertEquals(NPFError.ErrorType.PROCESS_CANCEL, error.get().getErrorType());
        run(() -> PointWallet.getUserPointWallet(this::complete));
        assertEquals(NPFError.ErrorType.PROCESS_CANCEL, error.get().getErrorType());
        run(() -> Reward.getAll("US", this::complete));
        run(() -> ((List<Reward>) result.get()).get(0).exchangePoint("t1", this::complete));
        assertEquals(NPFError.ErrorType.PROCESS_CANCEL, error.get().getErrorType());
    }

    @Test
    public void missionsByAccountThenGiftsThenTheWallet() {
        initLinked();
        run(() -> Mission.getAll("US", this::complete));
        List<Mission> missions = (List<Mission>) result.get();
        Mission m1 = missions.get(0);
        assertTrue(m1.isCompleted());
        // These come straight from numberOfCompletions and currentSteps in the status reply.
        assertEquals(Integer.valueOf(2), m1.getTimesCompleted());
        assertEquals(Integer.valueOf(3), m1.getCurrentSteps());
        assertEquals(Long.valueOf(1760000000000L), m1.getAvailableGifts().get("g1"));
        assertFalse(missions.get(1).isCompleted());
        RecordedRequest get = request("GET /1.0.0/users/na1/mission_statuses");
        // The query uses JP even though US was passed, so the linked path takes its country from
        // somewhere other than the argument.
        assertEquals("JP", get.getUrl().queryParameter("filter.mission.countries.$contains"));
        assertEquals("Bearer na-token", get.getHeaders().get("Authorization"));

        run(() -> m1.receiveAvailableGifts(this::complete));
        // The callback receives a wallet whose total, 42, matches the point_wallet route.
        assertEquals(42, ((PointWallet) result.get()).getTotalAmount());
        HttpUrl receive = request("POST /1.0.0/users/na1/gifts/receive").getUrl();
        // The gift ids are sent in filter.id.$in.
        assertEquals("g1", receive.queryParameter("filter.id.$in"));
        assertEquals("google", receive.queryParameter("pointFlags"));

        run(() -> missions.get(1).receiveAvailableGifts(this::complete));
        // m2 has an empty gift list, and that is reported as a 404 error rather than as an empty
        // receipt.
        assertEquals(404, error.get().getErrorCode());
    }

    @Test
    public void pointWalletAndTermsUrl() {
        initLinked();
        run(() -> PointWallet.getUserPointWallet(this::complete));
        PointWallet wallet = (PointWallet) result.get();
        assertEquals("coin", wallet.getPointKey());
        assertEquals(42, wallet.getTotalAmount());
        RecordedRequest get = request("GET /1.0.0/users/na1/point_wallet");
        assertEquals(CLIENT_ID, get.getUrl().queryParameter("clientId"));
        assertEquals("Bearer na-token", get.getHeaders().get("Authorization"));
        // The terms URL uses https on the mock server's host and port.
        assertEquals("https://localhost:" + server.getPort() + "/term_point", PointWallet.getTermPointURL());
    }

    @Test
    public void rewardsThenAnExchangeThenTheWallet() {
        initLinked();
        run(() -> Reward.getAll("JP", this::complete));
        Reward reward = ((List<Reward>) result.get()).get(0);
        assertEquals("r1 Hat A hat coin 30", reward.getRewardId() + " " + reward.getTitle() + " "
                + reward.getDescription() + " " + reward.getPointKey() + " " + reward.getPointAmount());
        assertEquals("JP", request("GET /1.0.0/rewards").getUrl().queryParameter("filter.countries.$contains"));

        run(() -> reward.exchangePoint("t1", this::complete));
        assertEquals(42, ((PointWallet) result.get()).getTotalAmount());
        RecordedRequest post = request("POST /1.0.0/users/na1/rewards/r1/exchange");
        // The exchange tag travels as a query parameter, alongside the same pointFlags value that
        // gift receipt uses.
        assertEquals("t1", post.getUrl().queryParameter("tag"));
        assertEquals("google", post.getUrl().queryParameter("pointFlags"));
        assertEquals("Bearer na-token", post.getHeaders().get("Authorization"));
    }
}
