/*
 * Drives the dialog manager and the progress dialog box against Robolectric's shadow dialogs.
 * PhoneEnvironment supplies an activity and a headless game thread. After each call the test
 * settles the game thread and the main looper, and only then reads the dialog the shadows saw
 * last. The stored "dialog" preference is removed before every test, so sticky-dialog state does
 * not carry from one test to the next.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.taltavik.riextensions.PhoneEnvironment;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialogBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    Activity activity;

    @Before
    public void setUp() {
        activity = PhoneEnvironment.start();
        Prefs.remove("dialog");
    }

    @After
    public void tearDown() throws Exception {
        PhoneEnvironment.stop();
    }

    @Test
    public void serverDialogShowsItsButtonsAndRunsTheChosenOne() throws Exception {
        // Two buttons: Later has no actions, and Quit carries an exit action.
        DialogManager.showDialogFromJson(new JSONObject("{\"title\":\"News\",\"body\":\"A new restaurant\","
                + "\"buttons\":[{\"text\":\"Later\"},{\"text\":\"Quit\",\"actions\":[{\"type\":\"exit\"}]}]}"));
        PhoneEnvironment.settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AndroidDialogbox.isDialogueBoxShown);
        assertEquals("News", shadowOf(dialog).getTitle().toString());
        assertEquals("A new restaurant", shadowOf(dialog).getMessage().toString());
        // The first JSON button must land on the positive button and the second on the negative
        // one.
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Clicking Quit must close the dialog, clear the shown flag and, through its exit action,
        // finish the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PhoneEnvironment.settle();
        assertFalse(dialog.isShowing());
        assertFalse(AndroidDialogbox.isDialogueBoxShown);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogWithoutButtonsIsCancelledWithoutAnAnswer() throws Exception {
        final List<Integer> answers = new ArrayList<>();
        // The button array is empty; the callback records the answered button, and a cancel must
        // record nothing.
        DialogManager.showDialog(1, "Saved", "Cloud", new String[0], (reason, button, actions) -> answers.add(button));
        PhoneEnvironment.settle();

        ShadowAlertDialog.getLatestAlertDialog().cancel();
        PhoneEnvironment.settle();
        assertFalse(AndroidDialogbox.isDialogueBoxShown);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void stickyDialogKeepsItsLaunchCountUntilANewOneArrives() throws Exception {
        // An expiry one hour (3600000 ms) ahead keeps the dialog valid during the test. replace is
        // case-sensitive, so it changes only the signature and leaves the "Daily" title alone.
        String sticky = "{\"signature\":\"daily\",\"notification_type\":\"STICKY\",\"maximum_launch_count\":\"1\","
                + "\"expire_on_time\":\"" + (System.currentTimeMillis() + 3600000) + "\",\"title\":\"Daily\",\"body\":\"b\"}";
        // The sequence is daily, daily, weekly. The second daily is over its launch count of 1, so
        // only the first daily and the weekly are shown, which gives 2 shown dialogs, and the
        // stored dialog ends as weekly.
        for (String signature : new String[]{"daily", "daily", "weekly"}) {
            // dialogThread is cleared first, so a non-null value afterwards means this round
            // started a thread, which is joined for up to 5 seconds.
            DialogManager.dialogThread = null;
            DialogManager.onNewDialog(new JSONObject(sticky.replace("daily", signature)));
            if (DialogManager.dialogThread != null) DialogManager.dialogThread.join(5000);
            PhoneEnvironment.settle();
        }
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("weekly", new JSONObject(Prefs.getString("dialog", null)).getString("signature"));
    }

    @Test
    public void downloadProgressDialogFollowsTheDownload() throws Exception {
        ProgressDialogBox.show();
        PhoneEnvironment.settle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The progress is set through the instance, and it must reach the shown dialog once settle
        // has run.
        ProgressDialogBox.getInstance().setProgress(40);
        PhoneEnvironment.settle();
        assertEquals(40, dialog.getProgress());

        ProgressDialogBox.dismiss();
        PhoneEnvironment.settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadProgressDialogDismissedBeforeItAppearsGoesAway() throws Exception {
        // a download thread shows it, and a short download ends before the phone's main thread builds it
        Thread download = new Thread(ProgressDialogBox::show);
        // join ensures show has returned on the download thread before dismiss is called. The
        // dismiss therefore comes before the main looper is settled, when the dialog is built.
        download.start();
        download.join();
        ProgressDialogBox.dismiss();
        PhoneEnvironment.settle();
        // The last dialog the shadows saw must not be showing once the queued work has run.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
