package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.ObjectArrayList;
import app.economy.PlayerSettings;
import app.economy.WaitressSkin;
import app.liveevent.LiveEvent;
import app.liveevent.LiveEventManager;
import app.restaurant.RestaurantManager;
import com.badlogic.gdx.Gdx;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Asset bundles through the code's own download: BundleManager asks getAssetBundle.php, FileDownloader
 * fetches the zip in byte ranges, the md5 is checked and the zip extracted. The server is the
 * stand-in on this machine (assets/remoteBundles over HTTPS, trusted through javax.net.ssl.trustStore).
 */
class AssetBundleTest {
    private static final String[] BUNDLES = {"playerSkinAssets", "restaurantAssets_thumbnails", "customerServerAssets_thumbnails", "liveEventsServerAssets_race1"};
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
        // GameAssets.getSkeletonCachedP2 keys the event's skeletons with backslashes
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
    void aBundleTheServerLacksIsNotRecordedAndLeavesNoFile() {
        BundleManager.preloadBundle("missingBundle", true, false);
        HeadlessGame.drainGameThread();
        assertFalse(BundleManager.isBundlePreloaded("missingBundle"));
        assertFalse(BundleManager.isBundlePreloading("missingBundle"));
        assertFalse(Gdx.files.local("assets_bundles/missingBundle.zip").exists());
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
