/*
 * Base for Robolectric SDK tests. Before each test it starts a MockWebServer over HTTPS, points
 * five host entries of the app's meta-data at it, and answers from a table of canned replies keyed
 * by method and path. Every request is recorded for later checks. await and settle idle the main
 * looper so that posted work runs while the test waits.
 */
package com.jaldavan.npf.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.jaldavan.npf.sdk.core.SdkCore;
import com.jaldavan.npf.sdk.user.BaaSUser;
import com.jaldavan.npf.sdk.user.NintendoAccount;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.Headers;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** A local HTTPS server plays the SDK's servers: the hosts in the app's meta-data point at it. */
public abstract class SdkTestBase {
    protected static final String CLIENT_ID = "0a1b2c3d4e5f6789";
    /**
     * Concurrent collections are used because the server dispatches on its own threads while the
     * test thread adds routes and reads requests.
     */
    protected final Map<String, MockResponse> routes = new ConcurrentHashMap<>();
    protected final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    protected MockWebServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // One localhost certificate serves both sides: the server presents it, and the
        // process-wide default HttpsURLConnection factory trusts it. That default stays set after
        // the test.
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
        server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // The key drops the query, so a GET to /1.0.0/audit/report_types?language=en-US
                // looks up "GET /1.0.0/audit/report_types". Unknown keys get 404 "no route".
                MockResponse response = routes.get(request.getMethod() + " " + request.getUrl().encodedPath());
                return response != null ? response : new MockResponse(404, Headers.of(), "no route");
            }
        });
        // Port 0 takes a free port, which is read back below with getPort.
        server.start(InetAddress.getByName("localhost"), 0);
        // Every test gets this login reply so init can finish; routing the same key again replaces
        // it.
        route("POST /1.0.0/login", 200, "{\"accessToken\":\"baas-token\",\"user\":{\"id\":\"u1\",\"deviceAccount\":\"d1\"}}");
        app = RuntimeEnvironment.getApplication();
        setHost("localhost:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.close();
    }

    protected void setHost(String host) throws Exception {
        // This is the shadow's own PackageInfo, so the puts change the meta-data the app reads
        // later.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        for (String name : new String[] {"ServerHost", "ApiHost", "WebHost", "AccountHost", "AccountApiHost"}) {
            metaData.putString("com.jaldavan.npf.sdk." + name, host);
        }
    }

    protected void route(String methodAndPath, int code, String body) {
        // One reply object per key, served for every matching request until it is replaced.
        routes.put(methodAndPath, new MockResponse(code, Headers.of(), body));
    }

    /** The SDK's common initialization, as the app's start makes it; waits for the BaaS login. */
    protected BaaSUser init() {
        SdkCore.INSTANCE.init(app);
        await(() -> NPFSDK.getCurrentBaaSUser() != null);
        return NPFSDK.getCurrentBaaSUser();
    }

    protected BaaSUser initLinked() {
        BaaSUser user = init();
        // Sets an account with fixed values on the user after login.
        user.setNintendoAccount(new NintendoAccount("na1", "JP", "na-token"));
        return user;
    }

    /** The last request to a path. */
    protected RecordedRequest request(String methodAndPath) {
        // Walks from newest to oldest and returns null when no request matched.
        for (int i = requests.size() - 1; i >= 0; i--) {
            RecordedRequest r = requests.get(i);
            if ((r.getMethod() + " " + r.getUrl().encodedPath()).equals(methodAndPath)) {
                return r;
            }
        }
        return null;
    }

    /** Runs main-thread work until done, for at most 10 s. */
    protected static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        // done is checked before any idling, so a condition that is already true returns at once.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs all tasks queued on the main looper; the short sleep lets the server and
            // background threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Runs main-thread work for a while, for what should not happen. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        // Keeps idling for 500 ms, so a test can then assert that nothing arrived.
        await(() -> System.currentTimeMillis() > end);
    }
}
