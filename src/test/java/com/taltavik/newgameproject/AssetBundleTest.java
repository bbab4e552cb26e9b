package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import app.economy.PlayerSettings;
import app.economy.WaitressSkin;
import app.liveevent.LiveEvent;
import app.liveevent.LiveEventManager;
import app.restaurant.RestaurantManager;
import app.screens.SplashBlockingScreen;
import com.badlogic.gdx.Gdx;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Asset bundles through the code's own download: BundleManager asks getAssetBundle.php, FileDownloader
 * fetches the zip in byte ranges, the md5 is checked and the zip extracted. The server is the
 * stand-in on this machine (assets/remoteBundles over HTTPS, trusted through javax.net.ssl.trustStore).
 */
class AssetBundleTest {
    private static final String[] BUNDLES = {"playerSkinAssets", "restaurantAssets_thumbnails", "customerServerAssets_thumbnails", "liveEventsServerAssets_race1", "valleBexServerAssets_restaurant2"};
    private static AutoCloseable server;

    @BeforeAll
    static void startServer() throws Exception {
        HeadlessGame.freshPlayer();
        server = HeadlessGame.bundleServer(BUNDLES);
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.close();
        PlayerSettings.setWaitressSkin("default");
        WaitressSkin.skins = null;
        GameAssets.playerSkeleton = null;
    }

    @Test
    void theShippedLiveEventBringsItsBundleWhoseArtIsFoundUnderTheEventsOwnKeys() {
        LiveEventManager.loadLiveEvents(2); // the shipped events start after two wins
        assertEquals("liveEventsServerAssets_race1", LiveEventManager.getActiveEventAssets().get(0));
        BundleManager.preloadBundle("liveEventsServerAssets_race1", true, false);
        HeadlessGame.drainGameThread();
        assertTrue(((LiveEvent) LiveEventManager.activeEvents.get(0)).isEventAvailable());
        // GameAssets.getDoubleScaleSkeleton keys the event's skeletons with backslashes
        assertTrue(BundleManager.getBundleFile("liveEventsServerAssets\\race1\\buttons_skeleton/skeleton.skel").exists());
    }

    @Test
    void theSkinBundleIsDownloadedAndTheLevelLoadsTheWaitressFromIt() {
        BundleManager.preloadBundle("playerSkinAssets", true, false);
        HeadlessGame.drainGameThread();
        assertTrue(BundleManager.isBundlePreloaded("playerSkinAssets"));

        // the skin list and the bundle names, as the splash and the level's loading screen make them
        WaitressSkin.loadSkins();
        ObjectArrayList startBundles = new ObjectArrayList();
        startBundles.add("playerSkinAssets");
        BundleManager.buildBundleNames(RestaurantManager.getRestaurants(), startBundles);
        PlayerSettings.setWaitressSkin("blue");
        assertEquals("P2", WaitressSkin.getFolder("blue"));
        GameAssets.playerSkeleton = null;
        GameAssets.loadPlayerSkeleton();
        assertNotNull(GameAssets.playerSkeleton.skeletonData, "playerSkinAssets/Skin/P2 loaded from the bundle");
    }

    @Test
    void aDownloadFailingTheChecksumIsDroppedAndFetchedAgain() {
        // a part left by an earlier download is resumed, so the first joined zip fails the md5 check
        Gdx.files.local("assets_bundles/restaurantAssets_thumbnails.zip.tmp0").writeString("stale", false);
        BundleManager.preloadBundle("restaurantAssets_thumbnails", true, false);
        HeadlessGame.drainGameThread();
        assertTrue(BundleManager.isBundlePreloaded("restaurantAssets_thumbnails"));
        assertTrue(BundleManager.getBundleFile("restaurantAssets/thumbnails/restaurant1/areaSelect.png").exists());
    }

    @Test
    void aForegroundRequestWithNoViewToSetIsNotReportedAsAFailedDownload() {
        // asked for in the foreground while its background download runs, with no level loaded (so no view)
        BundleManager.initCache();
        BundleManager.foregroundBundles.put("valleBexServerAssets_restaurant2", "valleBexServerAssets_restaurant2");
        BundleManager.preloadBundle("valleBexServerAssets_restaurant2", true, false);
        assertTrue(BundleManager.showLevelSelectOnFail, "no failure dialog and no switch to level select");
        HeadlessGame.drainGameThread();
        assertTrue(BundleManager.isBundlePreloaded("valleBexServerAssets_restaurant2"));
    }

    @Test
    void aBundleTheServerLacksIsNotRecordedAndLeavesNoFile() {
        BundleManager.preloadBundle("missingBundle", true, false);
        HeadlessGame.drainGameThread();
        assertFalse(BundleManager.isBundlePreloaded("missingBundle"));
        assertFalse(BundleManager.isBundlePreloading("missingBundle"));
        assertFalse(Gdx.files.local("assets_bundles/missingBundle.zip").exists());
    }

    /**
     * The first start's storage clear (new game prefs, so no FORCE_CLEAR_STORAGE), as the remote config answer starts it,
     * with a bundle that an earlier run left extracted and listed in the device prefs: the bundle goes and no longer counts
     * as loaded.
     */
    @Test
    void theFirstStartDeletesABundleLeftByAnEarlierRunAndNoLongerCountsItLoaded() throws Exception {
        // what is extracted here (by this class or by a game run from this checkout) waits aside
        Path kept = Files.createTempDirectory(Path.of("../target"), "extracted-bundles").resolve("kept");
        boolean keep = Files.exists(Path.of("assets_bundles_extracted"));
        if (keep) Files.move(Path.of("assets_bundles_extracted"), kept);
        try {
            BundleManager.savePreloadedBundle("Images_GUI_valleBex", "an earlier run's checksum");
            HeadlessGame.drainGameThread();
            Gdx.files.local("assets_bundles_extracted/Images/GUI/valleBex/skeleton.atlas").writeString("", false);
            PreferencesStore.flushAll(); // the new game prefs: no FORCE_CLEAR_STORAGE
            PreferencesStore.remove("FORCE_CLEAR_STORAGE");
            SplashBlockingScreen.forceClearStorage = false;
            LevelManager.checkAndDeleteMaps();
            assertTrue(WindowGame.waitFor(() -> SplashBlockingScreen.forceClearStorage));
            assertFalse(Gdx.files.local("assets_bundles_extracted").exists());
            assertFalse(BundleManager.isBundlePreloaded("Images_GUI_valleBex"));
        } finally {
            Gdx.files.local("assets_bundles_extracted").deleteDirectory();
            if (keep) Files.move(kept, Path.of("assets_bundles_extracted"));
        }
    }

    @Test
    void aBundleWhoseServerChecksumChangedIsNoLongerCountedAsLoaded() throws InterruptedException {
        BundleManager.preloadBundle("customerServerAssets_thumbnails", true, false);
        HeadlessGame.drainGameThread();
        assertTrue(BundleManager.isBundlePreloaded("customerServerAssets_thumbnails"));

        BundleManager.savePreloadedBundle("customerServerAssets_thumbnails", "an older checksum");
        HeadlessGame.drainGameThread();
        GameSettings.loadPreloadedAssetBundles();
        WindowGame.waitFor(() -> !BundleManager.isBundlePreloaded("customerServerAssets_thumbnails"));
        assertFalse(BundleManager.isBundlePreloaded("customerServerAssets_thumbnails"));
    }
}
