package lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTrackerTest {

    @Test
    public void sessionFollowsTheActivityInFrontAndTheGameActivityLifecycle() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker(game);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);

        ActivityController<ServerSideAdWebViewActivity> ad = Robolectric.buildActivity(ServerSideAdWebViewActivity.class,
                new Intent().putExtra("url", "https://ads.example/page")).create();
        assertEquals(ad.get().getLocalClassName(), AdSessionTracker.activity);
        ad.start().resume().pause().stop();
        assertEquals(game.getLocalClassName(), AdSessionTracker.activity);

        tracker.onResume(game);
        tracker.onAdVisibilityChanged(false, "video");
        assertTrue(AdSessionTracker.sessionActive);
        assertTrue(AdSessionTracker.adVisible);
        tracker.onDestroy(game);
        assertFalse(AdSessionTracker.sessionActive);
        assertFalse(AdSessionTracker.adVisible);
    }
}
