/*
 * Checks that AppBugsnag passes a user name, typed metadata values and a log call through to the
 * Bugsnag client. It reads them back through Bugsnag's static getters: the user id, entries in a
 * "Brave" metadata section, and a last breadcrumb named "log" whose "main" entry holds the logged
 * text. Around this, network access is reported as absent. A temporary default ProxySelector sends
 * every connection to a closed local port, and the previous selector is restored afterwards.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import com.bugsnag.android.Breadcrumb;
import com.bugsnag.android.Bugsnag;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppBugsnagTest {
    @Test
    public void reportsUserMetadataAndBreadcrumbsThroughBugsnag() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Even with no network reported, Bugsnag asks its remote-config host from a background
        // thread, trying twice. No test may reach Bugsnag's hosts, so for this test every connection
        // goes through a proxy on a closed local port, and the default selector comes back only after
        // those tries have failed there.
        ServerSocket socket = new ServerSocket(0);
        // Binding port 0 picks a free port, and closing the socket right away leaves nothing
        // listening there, so connections through this proxy are refused.
        InetSocketAddress closedPort = new InetSocketAddress(InetAddress.getLoopbackAddress(), socket.getLocalPort());
        socket.close();
        // Sized to the two expected failures, so the wait below ends as soon as both have been
        // reported through connectFailed.
        CountDownLatch failedTries = new CountDownLatch(2);
        ProxySelector previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, closedPort));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                failedTries.countDown();
            }
        });
        try {
            reportThroughBugsnag(context);
        } finally {
            // Waits in finally so the background tries still meet the proxy even if an assertion
            // failed. After 10 seconds it gives up and restores the selector anyway.
            failedTries.await(10, TimeUnit.SECONDS);
            ProxySelector.setDefault(previous);
        }
    }

    private void reportThroughBugsnag(Context context) {
        AppBugsnag bugsnag = new AppBugsnag(context);
        bugsnag.setUserName("player1");
        bugsnag.setValue("stage", "1-2");
        bugsnag.setValue("coins", 30);
        bugsnag.setValue("tutorial", true);
        bugsnag.log("battle", "start");

        assertEquals("player1", Bugsnag.getUser().getId());
        assertEquals("1-2", Bugsnag.getMetadata("Brave", "stage"));
        // assertEquals(Object, Object) boxes 30 as an Integer, so the stored value has to come
        // back as an Integer, not a Long.
        assertEquals(30, Bugsnag.getMetadata("Brave", "coins"));
        assertEquals(true, Bugsnag.getMetadata("Brave", "tutorial"));
        List<Breadcrumb> crumbs = Bugsnag.getBreadcrumbs();
        Breadcrumb last = crumbs.get(crumbs.size() - 1);
        assertEquals("log", last.getMessage());
        assertEquals("start", last.getMetadata().get("main"));
    }
}
