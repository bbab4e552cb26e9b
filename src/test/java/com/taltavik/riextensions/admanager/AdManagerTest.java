/*
 * Runs the ad manager under Robolectric with a waterfall of one end spot and one video ad, and
 * records each listener callback as a short entry in heard. The test lets the end spot's download
 * fail so that the spot enters the retry queue. It then fires the registered network callbacks as
 * if a network had become available, and expects the spot to be fetched once more and to fail a
 * second time.
 */
package com.taltavik.riextensions.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import app.timing.Lifecycle;

import com.taltavik.newgameproject.WindowGame;
import com.taltavik.riextensions.ExtensionsConfig;
import com.taltavik.riextensions.PhoneEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import remoteconfig.base.AdSettings;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    Activity activity;
    /** What the game hears from the ad manager. */
    final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = PhoneEnvironment.start();
        // retryOnReconnect is set before AdSettings.reload so that the reload picks it up;
        // tearDown removes it and reloads again.
        ExtensionsConfig.configValues.put("retryOnReconnect", "true");
        AdSettings.reload();
        // The end spot has one serverside source with adUnitId NA and a 5-second timeout.
        ExtensionsConfig.waterfallJson = new JSONObject("{\"ads\":[{\"spot\":\"end\",\"order\":[{\"name\":\"serverside\",\"timeout\":\"5\",\"adUnitId\":\"NA\"}]}],"
                + "\"videoAds\":[{\"name\":\"admobVideo\",\"timeout\":\"5\",\"adUnitId\":\"video-unit\"}]}");
        // The state is reset and the executors are created before the listener is set and init
        // runs; tearDown shuts them down.
        AdManager.reset();
        AdManager.adsDisabled = false;
        AdManager.createExecutors();
        // onEvent is recorded as "failed" plus the spot, which is the only entry the test reads.
        AdManager.setAdListener(new Lifecycle() {
            public void onStart() { heard.add("skipped"); }
            public void onStop() { heard.add("closed"); }
            public void onMessage(String spot) { heard.add("ready " + spot); }
            public void onPause() { heard.add("cancelled"); }
            public void onResume() { heard.add("shown"); }
            public void onFinish() { heard.add("rewarded"); }
            public void onEvent(String spot) { heard.add("failed " + spot); }
        });
        // readyForAds is set before init, and settle then runs whatever init queued on the game
        // and main threads.
        ExtensionsConfig.readyForAds = true;
        AdManager.init();
        PhoneEnvironment.settle();
    }

    @After
    public void tearDown() throws Exception {
        AdManager.setAdListener(null);
        AdManager.shutdownExecutors();
        ExtensionsConfig.configValues.remove("retryOnReconnect");
        AdSettings.reload();
        PhoneEnvironment.stop();
    }

    /**
     * Polls up to 100 rounds, settling both threads and sleeping 100 ms in each, then asserts
     * every event was heard; containsAll does not count repeats.
     */
    void awaitHeard(String... events) throws Exception {
        for (int i = 0; i < 100 && !heard.containsAll(List.of(events)); i++) {
            PhoneEnvironment.settle();
            Thread.sleep(100);
        }
        assertTrue(heard + " lacks " + List.of(events), heard.containsAll(List.of(events)));
    }

    @Test
    public void spotThatFailedOfflineIsFetchedAgainWhenTheNetworkComesBack() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // By the end of setUp exactly one network callback must be registered with the shadow
        // connectivity manager.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());

        AdManager.downloadSpot("end");
        awaitHeard("failed end");
        assertTrue(AdManager.getRetryQueue().contains("end"));

        // ShadowNetwork.newInstance(1) gives a network with id 1, which is handed to each callback
        // as newly available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // waitFor polls for up to a minute and its result is ignored; the count check below fails
        // on too few retries and also on a third failure.
        WindowGame.waitFor(() -> Collections.frequency(heard, "failed end") >= 2);
        assertEquals(2, Collections.frequency(heard, "failed end"));
    }
}
