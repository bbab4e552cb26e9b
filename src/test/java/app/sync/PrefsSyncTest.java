/*
 * Robolectric tests of PrefsSync.saveAndWatch, which writes entries parsed from saved XML prefs
 * files into the phone's SharedPreferences, dropping what was there, optionally stores an
 * integrity check id, and then warns through the game's dialog when a watched value changes later.
 * setUp swaps App.platform for a proxy that records dialogs and reports dialogShowing, and turns
 * CloudSyncClient.prefsWatchEnabled on. tearDown puts both back, so later tests see the real
 * platform and no watch.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.engine.App;

import bridge.GameInterface;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsSyncTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final Context context = RuntimeEnvironment.getApplication();
    /** Texts of the game's dialogs; the game shows one while dialogShowing. */
    final List<String> gameDialogs = new ArrayList<>();
    boolean dialogShowing;
    GameInterface game;

    @Before
    public void setUp() {
        game = App.platform;
        // Every GameInterface call returns null except isDialogShowing, which answers with the
        // dialogShowing field; showDialog is recorded as its first two arguments joined by a
        // colon.
        App.platform = (GameInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{GameInterface.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("showDialog")) gameDialogs.add(args[0] + ": " + args[1]);
                    return method.getName().equals("isDialogShowing") ? (Object) dialogShowing : null;
                });
        CloudSyncClient.prefsWatchEnabled = true;
    }

    @After
    public void tearDown() {
        App.platform = game;
        CloudSyncClient.prefsWatchEnabled = false;
    }

    /**
     * Writes one file, game.xml, holding a padded string, an int, a boolean and a string with no
     * name, then reads the folder back as entries grouped by file name, here "game".
     */
    Map<String, List<PrefsSync.Entry>> savedPrefs() throws Exception {
        Files.write(new File(folder.getRoot(), "game.xml").toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <string name=\"coins\"> 120 </string>\n    <int name=\"level\" value=\"7\" />\n"
                + "    <boolean name=\"music\" value=\"false\" />\n    <string>unnamed</string>\n</map>\n").getBytes("UTF-8"));
        return PrefsSync.loadXmlFiles(folder.getRoot().getPath());
    }

    @Test
    public void savedPrefsFilesReplaceThePhonePrefsAndLaterChangesWarn() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("game", Context.MODE_PRIVATE);
        prefs.edit().putString("stale", "x").commit();

        HashMap result = PrefsSync.saveAndWatch(context, savedPrefs(), "check-7");

        assertEquals("success", result.get("status"));
        assertEquals(List.of("game"), result.get("fileNamesToCheckIntegrity"));
        // The padded " 120 " comes back trimmed as "120".
        assertEquals("120", prefs.getString("coins", null));
        assertEquals(7, prefs.getInt("level", 0));
        assertFalse(prefs.getBoolean("music", true));
        assertEquals("check-7", prefs.getString("integrityCheckID", null));
        assertNull(prefs.getString("stale", null));
        // The four are coins, level, music and integrityCheckID: the stale key and the nameless
        // string leave nothing.
        assertEquals(4, prefs.getAll().size());
        assertTrue(gameDialogs.isEmpty());

        prefs.edit().putString("coins", "99999").commit();
        // The change made after saveAndWatch gives exactly one warning, naming the changed key.
        assertEquals(List.of("WARNING: change detected in shared_prefs: coins"), gameDialogs);
    }

    @Test
    public void noWarningWhileTheWatchIsOffOrADialogIsUp() throws Exception {
        PrefsSync.saveAndWatch(context, savedPrefs(), null);
        SharedPreferences prefs = context.getSharedPreferences("game", Context.MODE_PRIVATE);
        // A null check id stores no integrityCheckID.
        assertFalse(prefs.contains("integrityCheckID"));

        // The first change happens while a dialog is showing and the second with the watch off, so
        // neither may add a dialog.
        dialogShowing = true;
        prefs.edit().putString("coins", "1").commit();
        dialogShowing = false;
        CloudSyncClient.prefsWatchEnabled = false;
        prefs.edit().putString("coins", "2").commit();
        assertTrue(gameDialogs.isEmpty());
    }
}
