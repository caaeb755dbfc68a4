/*
 * Starts AppActivity under Robolectric and checks that it registers itself as both AppActivity's
 * static context and Cocos2dxHelper's activity. It then takes the activity through pause, stop and
 * destroy. A shadow counts SakashoHelper.onDestroy calls so the test can check that destroy
 * reached it exactly once.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppActivityTest.ShadowSakashoHelper.class)
public class AppActivityTest {
    @Implements(SakashoHelper.class)
    public static class ShadowSakashoHelper {
        /**
         * Counts onDestroy calls; it is static and never reset here, so the check expects no
         * earlier destroy in the same class loader.
         */
        static int destroyed;

        @Implementation
        protected static void onDestroy() {
            destroyed++;
        }
    }

    @Test
    public void startsAsTheGameAndTellsCppWhenDestroyed() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        assertSame(activity, AppActivity.getContext());
        assertSame(activity, Cocos2dxHelper.getActivity());
        System.out.println("AppActivity started: " + activity.getComponentName().flattenToShortString()
                + ", state=" + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        // Walks the activity down its lifecycle in order; of these steps, the count shows that
        // destroy reaches SakashoHelper.onDestroy once.
        controller.pause().stop().destroy();
        assertTrue(ShadowSakashoHelper.destroyed == 1);
    }
}
