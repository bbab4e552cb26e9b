package app.screens;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.sync.SyncState;
import app.economy.PlayerSettings;
import app.liveevent.LiveEventManager;
import app.levelselect.LevelSelectScreen;
import app.shop.LevelLoadingScreen;
import com.taltavik.gamemanager.AppState;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.newgameproject.BackToBackLevels;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.ExtensionsConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import vallebex.ValleBexConfig;

/**
 * Blocking splash screen.
 * Renders a full-screen splash image for a fixed duration,
 * waits for remote config, then queues the required asset bundles
 * and transitions to the view matching the player's progress.
 */
public class SplashBlockingScreen extends BaseGameView implements RemoteConfigListener {

    /** Set when local storage should be force-cleared. */
    public static boolean forceClearStorage;

    /** Timer that controls how long the splash image is displayed. */
    public FrameTimer splashTimer;

    /** True once remote config/feature flags are available. */
    public boolean remoteConfigReady;

    /** Optional overlay; while it exists the game does not proceed. */
    public MainMenuScreen blockingOverlay;

    /** Main branding bitmap rendered in the center of the screen. */
    public Bitmap splashImage;

    @Override
    public void onKeyPressed(int keyCode, int type) {

    }

    @Override
    public void onKeyReleased(int keyCode, int type) {

    }

    @Override
    public void onStart2() {

    }

    @Override
    public void drawFrame(PolygonSpriteBatch batch, float alpha) {

    }

    @Override
    public void drawModels(ModelBatch batch) {

    }

    @Override
    public void drawSprites(PolygonSpriteBatch batch) {
        // The pixel bitmap is drawn at twice the screen size, starting half a screen before the
        // origin, so it covers the whole view behind the splash image.
        Bitmap.drawBitmapRotatedTinted(batch, Bitmap.pixelBitmap, (-GameManager.screenWidth) * 0.5f, (-GameManager.screenHeight) * 0.5f, 0, 0, 0, GameManager.screenWidth * 2, GameManager.screenHeight * 2, 255, 255, 255, 255);
        // Centers the splash image on the screen.
        Bitmap.drawBitmap(batch, splashImage, (GameManager.screenWidth / 2) - (splashImage.getWidth()/2), (GameManager.screenHeight / 2) - (splashImage.getHeight() / 2));
        if (blockingOverlay != null) {
            blockingOverlay.render(batch);
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        if (blockingOverlay != null) {
            blockingOverlay.handleTouch(x, y);
        }
    }

    @Override
    public void onTouchMoved(int pointer, int x, int y) {

    }

    /**
     * Creates the splash screen: registers for remote config callbacks,
     * sets up the branding image and timer, and checks for forced storage clear.
     */
    public SplashBlockingScreen(){
        super("ViewSplashBlocking");

        // Registered first so a config callback arriving during construction still sets
        // remoteConfigReady.
        RemoteConfigManager.register(this);
        splashImage = new Bitmap("Images/GUI/splashScreen.png");
        splashTimer = new FrameTimer(3.0f);
        splashTimer.start();

        // Any one condition forces a storage clear: appMode 1, a stored "true" flag, or running on
        // desktop.
        if (ExtensionsConfig.appMode == 1 || PreferencesStore.getString("FORCE_CLEAR_STORAGE", "false").equals("true") || PlatformService2.isDesktop()) {
            forceClearStorage = true;
        }

        if(GameSettings.showBlockingOverlay){
            blockingOverlay = new MainMenuScreen();
        }

        SyncState.syncEnabled = !GameSettings.syncDisabled;
    }

    @Override
    public void onPause() {

    }

    /**
     * Called when remote config values are fetched or refreshed.
     * Skips the refetched state, lets the game settings apply the values,
     * and unblocks game initialization.
     */
    @Override
    public void onRemoteConfigUpdated(RemoteConfigManager.RemoteConfigState remoteConfigState) {
        GameSettings.onRemoteConfigUpdated(remoteConfigState);

        // GameSettings still receives refetched values, but they are not applied again and do not
        // unblock startup. Only the first fetch does.
        if (remoteConfigState == RemoteConfigManager.RemoteConfigState.refetched) {
            return;
        }

        GameSettings.sharedInstance.handleRemoteConfigFetched();
        remoteConfigReady = true;
    }

    /**
     * Main update loop. Ticks the splash display timer,
     * waits while a blocking overlay exists and for remote config,
     * and finally triggers level loading via {@link #loadAndStartLevel()}.
     */
    @Override
    public void updateScreen() {
        // Timer-driven transition keeps splash visible for a minimum duration.
        if (splashTimer.isRunning()) {
            // Once stopped, isRunning is false and later frames fall through to the config check,
            // so the splash stays up for at least 3 seconds.
            if(splashTimer.tickOnce()){
                splashTimer.stopTimer();
            }
        } 
        else if (blockingOverlay == null) {
            if (remoteConfigReady) {
                loadAndStartLevel();
            }
        }
    }

    @Override
    public void onStringEvent(int id, String result) {

    }

    @Override
    public void onDataEvent(int id, int value, String[] data) {

    }

    /**
     * Transitions the player to the view matching their progress.
     * <ol>
     *   <li>Queues the required asset bundles (player skin, restaurant,
     *       food-match, live-event assets).</li>
     *   <li>If the player's last unlocked level is within the range of
     *       {@link #isPlayableLevel()}, switches to view 505.</li>
     *   <li>Otherwise, loads the food-match config and switches to view 500.</li>
     * </ol>
     */
    public final void loadAndStartLevel() {
        GameSettings.initializeGame();
        ObjectArrayList assetsToDownload = new ObjectArrayList();
        boolean isValleBexEnabled = ValleBexConfig.readEnabled();
        assetsToDownload.add("playerSkinAssets");
        if (isValleBexEnabled) assetsToDownload.add("Images_GUI_valleBex");

        RestaurantConfig restaurant = RestaurantManager.findRestaurantForLevel(LevelManager.getLastUnlockedLevel());
        // "---" marks a restaurant with no bundle. Only restaurants indexed above MIN_LEVELS are
        // queued.
        if (restaurant.assetBundlePath != null && !restaurant.assetBundlePath.equals("---") && restaurant.getRestaurantIndex() > RestaurantManager.MIN_LEVELS) {

            assetsToDownload.add(restaurant.assetBundlePath);

        }

        // Unless the current restaurant is the last one, the restaurant at its index is queued
        // too, under the same conditions.
        if (restaurant != RestaurantManager.getLastRestaurant()) {

            RestaurantConfig previousRestaurant = RestaurantManager.getRestaurant(restaurant.getRestaurantIndex());

            if (previousRestaurant.assetBundlePath != null && !previousRestaurant.assetBundlePath.equals("---") && previousRestaurant.getRestaurantIndex() > RestaurantManager.MIN_LEVELS) {

                assetsToDownload.add(previousRestaurant.assetBundlePath);

            }
        }

        ObjectArrayList customerNames = PlayerSettings.getCustomerNames();
        ObjectArrayList activeLiveEvents = LiveEventManager.getActiveEventIds();
        ObjectArrayList liveEventAssets = LiveEventManager.getActiveEventAssets();
        for (int i = 0; i < liveEventAssets.size(); i++) {
            assetsToDownload.add((String) liveEventAssets.get(i));
        }

        // The restaurants are read first, so their server bundles are known by name.
        ValleBexConfig.load();
        ObjectArrayList incompleteVallebexBundlePath = ValleBexConfig.getUnfinishedRestaurants();
        // The cache list keeps the slash path. The download list uses the underscore name it maps
        // to at the conversion below.
        if (isValleBexEnabled) incompleteVallebexBundlePath.add("Images/GUI/valleBex");

        ObjectArrayList assetsToCache = new ObjectArrayList();
        assetsToCache.addAllItems(customerNames);
        assetsToCache.addAllItems(activeLiveEvents);
        assetsToCache.addAllItems(incompleteVallebexBundlePath);

        assetsToCache.add("playerSkinAssets");

        ObjectArrayList delayedBundles = new ObjectArrayList();
        for (int i = 0; i < assetsToDownload.size(); i++) {
            // Delayed bundle names use underscores for path separators. For example,
            // "Images/GUI/valleBex" becomes "Images_GUI_valleBex".
            delayedBundles.add(((String) (assetsToDownload.get(i))).replace("/", "_").replace("\\", "_"));
        }
        // The delayed list must be set before names are built and preloading starts.
        BundleManager.setDelayedPreloadBundles(delayedBundles);
        BundleManager.buildBundleNames(RestaurantManager.getRestaurants(), assetsToCache);
        BundleManager.preloadDelayedBundles();
        SoundManager.loadIapSounds();

        if (isPlayableLevel()) {
            // Level ids are 0-based here, so the last unlocked level n starts id n - 1.
            LevelManager.startLevelById(LevelManager.getLastUnlockedLevel() - 1);            
            GameManager.loadedLevelId = 505;
            if (GameSettings.isMetaUser) {
                int currentRestaurant = PlayerSettings.getCurrentMetaRestaurant();
                // A completed meta restaurant advances to the next one, but never past the last
                // restaurant's index.
                if (PlayerSettings.isMetaCompleted(currentRestaurant) && RestaurantManager.getLastRestaurant().getRestaurantIndex() > currentRestaurant) {
                    PlayerSettings.setCurrentMetaRestaurant(currentRestaurant + 1);
                }
            }
            GameSettings.changeViewInternal(505);
        } else {

            ValleBexConfig.load();
            BackToBackLevels.loadConfig();
            if (BackToBackLevels.isStartPanelShown()) {
                GameplayView.setReturnToLevelSelect(true);
            }
            GameManager.loadedLevelId = 500;
            MusicManager.changeTrack(1);

            if (LevelManager.getLastUnlockedLevel() > 2) {
                RestaurantConfig currentRestaurant = RestaurantManager.getRestaurant(PlayerSettings.getCurrentMetaRestaurant() - 1);
                // Level names take the form "restaurant-stage" with a 1-based restaurant. For
                // example, "4-2" starts restaurant 3, stage 2. A non-numeric part throws
                // NumberFormatException.
                String[] currentLevelName = LevelSelectScreen.getLevelName(currentRestaurant, true).split("-");
                int workingRestaurant = Integer.parseInt(currentLevelName[0]) - 1;
                int workingStage = Integer.parseInt(currentLevelName[1]);

                LevelManager.startLevelWithStars(workingRestaurant, workingStage);

            } else {
                LevelManager.startLevelById(LevelManager.getLastUnlockedLevel() - 1);
            }

            LevelLoadingScreen.releaseStatics();
            GameSettings.changeViewInternal(500);
        }
    }

    /**
     * Whether the player's last unlocked level is above 2 and below
     * {@code GameSettings.directlyEnterGameplayFromLevel}.
     */
    public final boolean isPlayableLevel() {
        int lastUnlockedLevel = LevelManager.getLastUnlockedLevel();
        // Both bounds are strict. For example, with directlyEnterGameplayFromLevel 10, only levels
        // 3 to 9 qualify.
        return (lastUnlockedLevel > 2) && (lastUnlockedLevel < GameSettings.directlyEnterGameplayFromLevel);
    }

    /** Disposes the branding bitmap and marks the app state as disposed. */
    @Override
    public void onResume() {
        if (splashImage != null) {
            splashImage.dispose();
        }

        splashImage = null;
        // Set together with freeing the splash image; drawSprites would fail afterwards since
        // splashImage is null.
        AppState.disposed = true;
    }

    @Override
    public void onKeyEvent(int keyCode, int event) {

    }

}
