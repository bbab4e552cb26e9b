/*
 * Robolectric tests of how PushNotificationManager handles a server notification. Each test builds
 * a notification with a signature, a launch limit, an expiry time and one dialog action, then
 * wraps it in an answer. The tests check that the dialog shows, that a repeated signature (matched
 * regardless of case) shows no second dialog while a new one does, that an expired or incomplete
 * notification shows nothing, and that an exit action still runs after bad actions. setUp starts
 * the phone environment, removes the stored "notification" preference and empties the server
 * response, so each test starts with no notification history.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.taltavik.newgameproject.WindowGame;
import com.taltavik.riextensions.ExtensionsConfig;
import com.taltavik.platform.DesktopPlatform;
import com.taltavik.riextensions.PhoneEnvironment;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationManagerTest {

    /**
     * 365 × 24 × 3600 × 1000 = 31,536,000,000 ms, which exceeds int, so the 365L makes the product
     * long.
     */
    static final long NEXT_YEAR = System.currentTimeMillis() + 365L * 24 * 3600 * 1000;

    /**
     * The remote config file lives here and is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Activity activity;

    @Before
    public void setUp() {
        activity = PhoneEnvironment.start();
        Prefs.remove("notification");
        ExtensionsConfig.serverResponse = new JSONObject();
    }

    @After
    public void tearDown() throws Exception {
        PhoneEnvironment.stop();
    }

    /** A server notification whose one action opens a dialog titled title. */
    static JSONObject notification(String signature, int launches, long expiresAt, String title) throws Exception {
        // The launch count and expiry go in as JSON strings, not numbers.
        return new JSONObject("{\"signature\":\"" + signature + "\",\"notification_type\":\"NON-STICKY\","
                + "\"maximum_launch_count\":\"" + launches + "\",\"expire_on_time\":\"" + expiresAt + "\","
                + "\"actions\":[{\"type\":\"dialogbox\",\"dialogbox\":{\"title\":\"" + title + "\",\"body\":\"b\","
                + "\"buttons\":[{\"text\":\"OK\"}]}}]}");
    }

    /**
     * Wraps the notification under the "notification" key of a server answer.
     */
    static JSONObject answer(JSONObject notification) throws Exception {
        return new JSONObject().put("notification", notification);
    }

    @Test
    public void notificationInTheServerAnswerRunsItsActionOnThePhone() throws Exception {
        File remoteConfig = folder.newFile("remote_config.json");
        Files.write(remoteConfig.toPath(), answer(notification("sale-1", 3, NEXT_YEAR, "Sale")).toString().getBytes("UTF-8"));
        // RemoteConfigManager reads its answer from this file during initialize.
        System.setProperty(RemoteConfigManager.FILE_SETTING, remoteConfig.getPath());
        // Clearing the thread and readyForAds makes the join and the wait target what this
        // initialize starts, not a leftover from earlier.
        PushNotificationManager.notificationThread = null;
        ExtensionsConfig.readyForAds = false;
        try {
            ExtensionsConfig.initialize(activity, new DesktopPlatform());
            WindowGame.waitFor(() -> ExtensionsConfig.readyForAds);
            // The join is bounded at 5 s so that a stuck thread cannot hang the test.
            PushNotificationManager.notificationThread.join(5000);
        } finally {
            // Cleared in finally so that other tests do not read this file.
            System.clearProperty(RemoteConfigManager.FILE_SETTING);
        }
        // Runs the pending main-looper work so that the dialog is shown before the asserts.
        PhoneEnvironment.settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sale", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void repeatedNotificationKeepsItsLaunchCountAndANewOneReplacesIt() throws Exception {
        assertTrue(PushNotificationManager.handleNotification(answer(notification("sale-1", 1, NEXT_YEAR, "Sale"))));
        // The signature differs only in case: the call still returns true, but only one dialog
        // shows.
        assertTrue(PushNotificationManager.handleNotification(answer(notification("SALE-1", 1, NEXT_YEAR, "Sale"))));
        PhoneEnvironment.settle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A new signature shows a second dialog, and the latest dialog carries its title.
        PushNotificationManager.handleNotification(answer(notification("sale-2", 1, NEXT_YEAR, "New sale")));
        PhoneEnvironment.settle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("New sale", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void expiredOrIncompleteNotificationRunsNothing() throws Exception {
        // The expiry lies one second in the past, and only the dialog count checks this call.
        PushNotificationManager.handleNotification(answer(notification("old", 3, System.currentTimeMillis() - 1000, "Old")));
        JSONObject incomplete = notification("new", 3, NEXT_YEAR, "New");
        incomplete.remove("expire_on_time");
        // Without expire_on_time, handleNotification returns false.
        assertFalse(PushNotificationManager.handleNotification(answer(incomplete)));
        PhoneEnvironment.settle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void exitActionClosesTheActivityAndABadActionDoesNotStopTheRest() throws Exception {
        // The url action without data and the plain string come before exit, so a finishing
        // activity shows that the bad entries did not stop the loop.
        PushNotificationManager.doActions(new org.json.JSONArray("[{\"type\":\"url\"},\"not an action\",{\"type\":\"exit\"}]"), true);
        PhoneEnvironment.settle();
        assertTrue(activity.isFinishing());
    }
}
