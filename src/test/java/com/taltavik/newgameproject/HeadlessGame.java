package com.taltavik.newgameproject;

import app.collections.PreferencesStore;
import app.entity.LockableEntity;
import app.screens.GameplayView;
import app.shop.LevelLoadingScreen;
import app.shop2.ActionDispatcher;
import app.shop2.PendingAction;
import app.shop2.ShopManager;
import bundleserver.AssetBundleServer;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.taltavik.gamemanager.GameInitializer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.platform.DesktopPlatform;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ExtensionsConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import food.DdaManager;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;

/**
 * Test fixture: the game's data side without a window. One headless application per test run
 * (its preferences live in the build's target/prefs-tests/, apart from a player's and from other checkouts' runs); {@link #freshPlayer()} wipes the
 * stored progress and loads the game data as the start does: ExtensionsConfig.initialize and
 * GameSettings.initializeApp (its splash screen hears the remote config answer from
 * assets/remote_config.json), then
 * GameSettings.initializeGame on the bundled jsonFiles. Textures are made but nothing is drawn.
 */
public final class HeadlessGame {
    private static boolean booted;

    private HeadlessGame() {
    }

    public static synchronized void boot() {
        if (booted) return;
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = buildFolder("prefs-tests");
        new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        // Textures are made (fonts, dialog boxes) but nothing is drawn: a GL that does nothing.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, HeadlessGame::noGl);
        new GameGDX(new DesktopPlatform());
        // the design size, as GameGDX.create publishes it before any class reads it (CameraNode.screenRatio)
        GameManager.screenWidth = GameGDX.instance.getDesignWidth();
        GameManager.screenHeight = GameGDX.instance.getDesignHeight();
        PreferencesStore.init();
        keepExtractedBundles();
        // as the platform starts the game: the extensions (remote config answer from
        // assets/remote_config.json, the stand-in ad networks), then the app and its splash screen
        ExtensionsConfig.initialize(null, GameGDX.instance.platformHandler);
        GameSettings.initializeApp();
        long end = System.currentTimeMillis() + 10000;
        while (!ExtensionsConfig.readyForAds && System.currentTimeMillis() < end) Thread.onSpinWait();
        drainGameThread();
        booted = true;
    }

    /**
     * The headless preferences lie under user.home: the path from there to a folder of this build's
     * target/ (the tests run in assets/).
     */
    public static String buildFolder(String name) {
        return Paths.get(System.getProperty("user.home")).toAbsolutePath()
                .relativize(new File("../target/" + name).getAbsoluteFile().toPath().normalize()) + "/";
    }

    /**
     * A setting that gives a window test's game JVM its own stand-in server (the launcher starts it where the setting
     * points) on a free port, so that it never meets another run's game on this machine.
     */
    public static String ownServer(String setting, String path) throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "-D" + setting + "=https://localhost:" + socket.getLocalPort() + path;
        }
    }

    private static Object noGl(Object proxy, Method method, Object[] args) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 1;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        if (type == String.class) return "";
        return null;
    }

    /**
     * The bundle server stand-in on a free port, serving assets/remoteBundles; the game asks it until it is closed. Closing
     * it also deletes the named bundles' downloads, but not those that a game run from this checkout had extracted before
     * (its preferences name them).
     */
    public static AutoCloseable bundleServer(String... bundles) throws Exception {
        boolean hadDownloads = Gdx.files.local("assets_bundles_extracted").exists();
        List<String> downloaded = new ArrayList<>();
        for (String bundle : bundles) {
            if (!Gdx.files.local("assets_bundles_extracted/" + bundle.replace("_", "/")).exists()) downloaded.add(bundle);
        }
        AssetBundleServer server = AssetBundleServer.start(0, new File("remoteBundles"));
        System.setProperty("assetbundles.url", "https://localhost:" + server.getPort() + "/RemoteAssets/getAssetBundle.php");
        return () -> {
            System.clearProperty("assetbundles.url");
            server.stop();
            for (String bundle : downloaded) BundleManager.deleteBundle(bundle);
            if (!hadDownloads) {
                Gdx.files.local("assets_bundles_extracted").deleteDirectory();
                Gdx.files.local("assets_bundles").deleteDirectory();
            }
        };
    }

    private static JSONObject shippedEvents;

    /** The live events that the server answers (RemoteConfigManager): these events' JSON, or with null the shipped answer again. */
    public static void liveEvents(String events) {
        if (shippedEvents == null) shippedEvents = ExtensionsConfig.eventJson;
        ExtensionsConfig.eventJson = events == null ? shippedEvents : new JSONObject().put("event", new JSONObject().put("liveEvents", events));
    }

    /** Empties every stored preference of the game. */
    public static void wipePreferences() {
        boot();
        PreferencesStore.prefs.clear();
        PreferencesStore.prefs.flush();
        PreferencesStore.localPrefs.clear();
        PreferencesStore.localPrefs.flush();
        PreferencesStore.cache.clear();
        keepExtractedBundles();
    }

    /**
     * A preferences entry (of com.taltavik.CookingStarChef) for a window test's player: its first start has
     * cleared its storage already (LevelManager.checkAndDeleteMaps), so the game leaves the extracted bundles in
     * assets/, which belong to the games run from this checkout, whose preferences name them.
     */
    public static final String STORAGE_CLEARED = "<entry key=\"FORCE_CLEAR_STORAGE\">true</entry>\n";

    /** The headless player's storage is cleared already, as {@link #STORAGE_CLEARED} tells. */
    private static void keepExtractedBundles() {
        PreferencesStore.putString("FORCE_CLEAR_STORAGE", "true");
    }

    /** A player on the first start: nothing stored, the game data loaded from assets/. */
    public static void freshPlayer() {
        wipePreferences();
        loadGame();
    }

    /** Loads the game data on whatever is stored, as a new session does. */
    public static void loadGame() {
        boot();
        new GameManager();
        // other test classes of the run may have dropped the applied answer
        if (GameSettings.remoteConfigValues == null) GameSettings.onRemoteConfigUpdated(RemoteConfigManager.RemoteConfigState.fetched);
        GameSettings.initializeGame();
    }

    /** Press and release on the map's named button, on the entity under its position, as the level select pairs them. */
    public static void tap(String name) {
        LockableEntity button = (LockableEntity) GameMap.namedEntities.get(name);
        int x = (int) button.position.x, y = (int) button.position.y;
        LockableEntity hit = GameMap.getInstance().findTopEntityAt(x, y);
        hit.onPressed(0, x, y);
        hit.onReleased(0, x, y);
    }

    /** Runs game frames (16 ms steps) until done holds; false when it never did. */
    public static boolean playUntil(BooleanSupplier done, int maxFrames) {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) GameManager.instance.update();
        return done.getAsBoolean();
    }

    /**
     * The current level's gameplay view (500) at the design size, loaded as the game switches to it, its loading bar
     * full (the bar fills as it is drawn); false when it did not load.
     */
    public static boolean playLevel() {
        GameManager.screenWidth = 1280;
        GameManager.screenHeight = 720;
        GameInitializer.initialize();
        GameSettings.switchToView(500);
        if (!playUntil(() -> GameplayView.instance.loadingComplete, 10)) return false;
        ((LevelLoadingScreen) GameplayView.instance.viewStack.peek()).displayPercent = 100;
        return true;
    }

    /** The store's paid answer for the product bought on the screen, given by the test in place of the billing stand-in. */
    public static void paidStoreAnswer(String productId, String screen) {
        DdaManager.loadDdaConfig(); // as the level's loading screen has done once in the session
        PendingAction paid = new PendingAction(-1, screen);
        paid.configure(productId, -1, -1, 2, ShopManager.instance, -1f);
        ActionDispatcher.invoke(paid, 101);
        drainGameThread();
    }

    /** Runs what the game thread has queued (postRunnable) and waits for it. */
    public static void drainGameThread() {
        final Object done = new Object();
        final boolean[] ran = {false};
        Gdx.app.postRunnable(() -> {
            synchronized (done) {
                ran[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
