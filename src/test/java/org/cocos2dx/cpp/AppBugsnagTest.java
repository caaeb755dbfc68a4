package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import com.bugsnag.android.Breadcrumb;
import com.bugsnag.android.Bugsnag;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppBugsnagTest {
    @Test
    public void reportsUserMetadataAndBreadcrumbsThroughBugsnag() {
        Context context = RuntimeEnvironment.getApplication();
        // No network: nothing may reach Bugsnag's hosts.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        AppBugsnag bugsnag = new AppBugsnag(context);
        bugsnag.setUserName("player1");
        bugsnag.setValue("stage", "1-2");
        bugsnag.setValue("coins", 30);
        bugsnag.setValue("tutorial", true);
        bugsnag.log("battle", "start");

        assertEquals("player1", Bugsnag.getUser().getId());
        assertEquals("1-2", Bugsnag.getMetadata("Brave", "stage"));
        assertEquals(30, Bugsnag.getMetadata("Brave", "coins"));
        assertEquals(true, Bugsnag.getMetadata("Brave", "tutorial"));
        List<Breadcrumb> crumbs = Bugsnag.getBreadcrumbs();
        Breadcrumb last = crumbs.get(crumbs.size() - 1);
        assertEquals("log", last.getMessage());
        assertEquals("start", last.getMetadata().get("main"));
    }
}
