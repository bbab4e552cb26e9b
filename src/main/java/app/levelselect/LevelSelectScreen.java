package app.levelselect;

import app.camera.CameraController;
import app.collections.ObjectArrayList;
import app.entity.ActionButton;
import app.entity.LockableEntity;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SoundEffect;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.economy.WaitressSkin;
import app.levelselect2.SuperServeManager;
import app.levelselect2.SuperServePowerUpScreen;
import app.levelselect2.SuperServeRewardScreen;
import app.liveevent.EventIntroPopup;
import app.liveevent.EventRewardScreen;
import app.liveevent.EventScreen;
import app.liveevent.InfoPopup;
import app.liveevent.LiveEvent;
import app.liveevent.LiveEventManager;
import app.liveevent.LiveEventWidget;
import app.liveevent.LostEventPopup;
import app.liveevent.RaceEventScreen;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.restaurant.UpgradeItemInfo;
import app.screens.CrateEntry;
import app.screens.GemUpgradeScreen;
import app.shop.BoosterBackpackScreen;
import app.shop.BoxDeliveryScreen;
import app.shop.LoadingScreen;
import app.shop.NotificationPermissionPopup;
import app.shop.PackScreen;
import app.shop.RepairDeliveredPopup;
import app.shop.ShopScreen;
import app.shop.WatchAdPopup;
import app.shop.WelcomeBackCoinScreen;
import app.shop.WelcomeBackRewards;
import app.task.TaskRunner;
import collision.AnimatorImpl;
import autocomplete.DebugManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.Cutscene;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.newgameproject.TreasureChest;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.levelSelectNew.ScreenSaveYourProgress;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import app.collections.SkeletonListener;
import food.DdaManager;
import food.DeliveryManager;
import food.IapPack;
import food.Subscriptions;
import food.TaskHud;
import food.TaskInfo;
import food.TravelRewardEffect;
import game.hud.GameHud;
import java.util.concurrent.Callable;
import maintenance.MaintenanceRewardScreen;

/**
 * The level-select (meta map) view, view 505. It loads the level-select maps (level nodes,
 * restaurant button, scroller, build items) into GameMap, draws the HUD from the level-select HUD
 * skeleton, and builds and holds every popup shown over the map; other screens reach those popups
 * through the static fields below. The popups are pushed with setPendingView and drawn from
 * viewStack, the topmost one getting the input.
 * <p>
 * Feature unlocks ("misc") and booster unlocks ("boosters") are read from
 * jsonFiles/unlockLevels.json: each entry is "level-stars" in the form PackManager uses for packs.
 */
public class LevelSelectScreen extends BaseGameView implements SkeletonListener {
    public static LevelSelectScreen instance;

    // ---- popups built by the level select ----
    /** Level start popup (task "setScreen-levelSelectPopup"). */
    public static LevelStartScreen keyMarkView;
    /** Super serve reward popup (task "setScreen-superServeReward"). */
    public static GameScreen mapView;
    /** Super serve progress popup (the map's super serve button, glowSprite). */
    public static SuperServePowerUpScreen superServePowerUp;
    /** Delivery box popup (task "setScreen-upgradeBuildReward"). */
    public static BoxDeliveryScreen buildUpgradeManager;
    /** Subscription daily reward claim (task "setScreen-subscriptionReward"). */
    public static SubscriptionRewardScreen animationPlayer;
    /** Welcome back popups: settingsPanel with GameSettings.useAltWelcomeBack, else activeDialog. */
    public static GameScreen settingsPanel;
    public static GameScreen activeDialog;
    /** Piggy bank purchase popup (task "setScreen-piggyBank"). */
    public static PiggyBankIapScreen inventory;
    /** Piggy bank info popup. */
    public static PiggyBankScreen boosterTopSpine;
    /** The piggy bank button on the map. */
    public static PiggyBankPanel backdrop;
    /** Notification permission popup (task "setScreen-notificationPermissionPopup"). */
    public static NotificationPermissionPopup fadeEffect;
    /** Live event popups. */
    public static EventIntroPopup coinPanel;
    public static RaceEventScreen effectAnimator;
    public static EventScreen boosterPanel;
    public static EventRewardScreen counterPanel;
    public static InfoPopup eventDataB;
    public static LostEventPopup eventDataE;
    public static MaintenanceRewardScreen metaMaintenanceScreen;
    /** The upkeep button (reward countdown, claim, repair), once the built restaurants earn rewards. */
    public static maintenance.RepairButton repairButton;
    /** Task reward popup. */
    public static TaskRewardScreen cardPanel;
    /** Upgrade/repair panel of a build item. */
    public static MetaDeliveryScreen markView;
    /** Repair delivered popup. */
    public static RepairDeliveredPopup iconPanel;
    /** The shop, shown when hammers run short. */
    public static GameScreen notEnoughHammersView;
    /** Missing coins paid with gems (UpgradeCost.checkAffordability 2), for the purchase handed to showPurchasePopup. */
    public static GemUpgradeScreen gemUpgradeScreen;
    /** The boosters the player holds (the HUD's backpack). */
    public static BoosterBackpackScreen backpackScreen;
    /** A booster's info (the views' booster info hook, showLoadingMessage). */
    public static InfoPopupScreen boosterInfoScreen;
    /** The treasure chest on the map. */
    public static TreasureChest boosterPopup;
    /** The restaurant button on the map (the "newRestaurant" scroll target). */
    public static RestaurantButton coinSprite;
    /** The map scroller, built by Cutscene from the map's "scrollObject". */
    public static TaskSlider activeOverlay;
    /** First and last level node: the scroller's bounds. */
    public static GameEntity firstMapEntry;
    public static GameEntity gemSprite;
    /** The entity the "clickObject" tutorial points at. */
    public static GameEntity currentTutorialTarget;

    // ---- remote config (set by GameSettings; key names in the comments) ----
    /** RELEASE_FORCE_UPGRADE: 1 forces a build upgrade when the hammers allow it. */
    public static int defaultState;
    /** FORCE_UPGRADE_ALL_HAMMERS_RESTAURANTS: first and last restaurant of the forced upgrade. */
    public static int levelBoosterLimit;
    public static int levelKeyLimit;
    /** FORCE_UPGRADE_ALL_HAMMERS_LEVEL_INTERVAL: every this many wins. */
    public static int maxBoosters;
    /** FORCE_UPGRADE_ALL_HAMMERS_NO_OF_UPGRADES_TO_FORCE. */
    public static int maxForcedBuilds;
    /** FORCE_UPGRADE_ALL_HAMMERS_DIRECT_NEXT_RESTAURANT. */
    public static boolean currencyEnabled;
    /** FORCE_UPGRADE_ALL_HAMMERS_DIRECT_NEXT_RESTAURANT_MIN_HAMMERS. */
    public static int coinsRequired;
    /** SHOW_LVL_SELECT_WATCH_AD_BUTTON_PROBABILITY. */
    public static int levelStartY;
    /** DISABLE_LVL_SELECT_AUTO_POPUP: 1 stops the level start popup from opening by itself. */
    public static int energyThreshold;
    /** SHOW_NO_ADS_PACK_PROBABILITY, SHOW_COMBO_PACK_PROBABILITY, SHOW_OCCASION_PACK_PROBABILITY,
     * SHOW_PIGGY_BANK_PROBABILITY (percent). */
    public static int levelOffsetX;
    public static int levelOffsetY;
    public static int levelStep;
    public static int levelIndexOffset;
    /** LEVEL_TO_FORCE_UNLOCK_CUSTOMERS_SHOP. */
    public static int maxMarkCount;

    // ---- level data ----
    /** Number of levels (LevelManager sets it from its level list). */
    public static int designWidth;
    /** Level of the "new restaurant" button on the map, -1 when none. */
    public static int newResBtnLevel = -1;
    /** Restaurant to show when the view is built next (RestaurantSelectScreen, downloads). */
    public static RestaurantConfig pendingRestaurant;
    public static PropertyMap boosterUnlockLevels;
    public static PropertyMap featureUnlockLevels;
    /** Highest build level reached by a meta item. */
    public static int highestRank;

    // ---- tutorial state ----
    public static String pendingTutorial;
    public static boolean tutorialActive;
    public static boolean markAnimActive;
    public static boolean hudVisible = true;
    public static boolean tutorialPending;
    public static RewardInteractable callback;
    public static Vector32 tutorialOffset = new Vector32();
    public static float tutorialScale = 1;
    public static SpineAnimationPlayer markPlayer;
    public static Vector32 markPosition = new Vector32();

    // ---- flags set by other screens ----
    public static boolean showBoosters = true;
    public static boolean debugMode;
    public static boolean cameraInitialized;
    public static boolean isSkippingEffects;
    public static boolean levelFailed;
    /** Set after the upgrade screen: the coins reward-ad popup opens on the next level select. */
    public static boolean coinsAdPending;
    public static int popupId = -1;
    /** Rewards shown by the flying reward effects of the level select. */
    public static int gemsEarned;
    public static int coinsEarned;
    public static int buttonCount;

    // ---- HUD layout (screen positions of the HUD skeleton's bones, set by computeButtonLayout) ----
    public static SpineAnimationPlayer hudPlayer;
    public static int backpackX, backpackY;
    public static int boosterBaseX, boosterBaseY;
    public static int subscriptionButtonX, subscriptionButtonY;
    public static int hudBaseX, hudBaseY;
    /** Subscription button position on the meta views. */
    public static int metaBaseX, buildCount;
    /** Repair button position with all levels done (metaPosY, metaPosScale) and otherwise. */
    public static float metaPosY, metaPosScale;
    public static float tutorialPosScale, tutorialAlpha;

    // ---- instance state ----
    public TaskRunner taskRunner;
    /** The daily task panel under the HUD counters (bone "task"), once the task system shows. */
    public TaskHud taskHud;
    public RestaurantConfig currentRestaurant;
    public RestaurantConfig selectedRestaurant;
    public int selectedLevel;
    public ObjectArrayList buttonList = new ObjectArrayList();
    public ObjectArrayList openPopups = new ObjectArrayList();
    public boolean boosterEnabled = true;
    public boolean inLevelSelect;
    public boolean inputEnabled = true;
    public boolean loaded;
    public boolean darkOverlay;
    public LevelStartScreen launchTracker;
    public LoadingScreen loadingScreen;
    public ShopScreen shopScreen;
    public PackScreen iapPackScreen;
    public SubscriptionScreen subscriptionScreen;
    public WatchAdPopup gemsAdPopup;
    public WatchAdPopup coinsAdPopup;
    public ScreenSaveYourProgress saveProgressScreen;
    public SkeletonSprite cloudSyncButton;
    public RestaurantSelectScreen restaurantSelectScreen;
    public BoosterBuyScreen boosterBuyScreen;
    public ViewLevelSelect skinScreen;
    /** The HUD skeleton's boxes (the backpack's backpackBox). */
    public AnimatorImpl hudBoxes;
    /** The no-ads and occasion pack offers of the HUD, and the super serve and shop buttons. */
    public SpriteNode iconSprite;
    public SpriteNode boosterButton;
    public SpriteNode glowSprite;
    /** The shop button of the level-select GUI map (entity "shopButton"). */
    public GameEntity backSprite;
    /** The map button under the pointer since its press. */
    public LockableEntity pressedEntity;
    /** The play button of the level-select GUI map (entity "playButton"). */
    public ActionButton primaryButton;

    public static LevelSelectScreen getInstance() {
        return instance;
    }

    public LevelSelectScreen() {
        super("ViewLevelSelect");
        instance = this;
        viewId = 505;
        viewStack = new ObjectArrayList();
        taskRunner = new TaskRunner(this);
        adManager = taskRunner;

        if (pendingRestaurant != null) {
            currentRestaurant = pendingRestaurant;
            pendingRestaurant = null;
        } else if (GameSettings.isMetaUser) {
            currentRestaurant = RestaurantManager.getRestaurant(PlayerSettings.getCurrentMetaRestaurant() - 1);
        } else {
            currentRestaurant = RestaurantManager.findCurrentRestaurant();
        }
        selectedRestaurant = currentRestaurant;
        selectedLevel = LevelManager.getLastUnlockedLevel() - 1;

        preload();
        loadUnlockData();
        hudPlayer = new SpineAnimationPlayer(this, GameAssets.levelSelectHudSkeleton);
        computeButtonLayout();

        loadingScreen = new LoadingScreen(404, this, "ScreenLoading");
        loadingScreen.onUnload();
        pushView(loadingScreen);
    }

    /**
     * Runs on the loading thread (LoadingScreen): loads the level-select assets and maps and
     * builds the popups, raising the loading screen's percentage as it goes.
     */
    public void loadLevelSelect() {
        GameAssets.loadRedTick();
        GameAssets.loadLevelSelectAssets();
        GameAssets.loadLevelSelectSettings();
        GameAssets.loadCurrencyIcons();
        // As the gameplay loader does: the saved deliveries, and the VFX pool that a build's effects
        // and the rewards' flying icons use.
        DeliveryManager.load();
        GameAssets.loadVfx(false);
        VFX.initVFXPool();
        loadingScreen.setRequiredPercent(30);

        // The level-select map (type 100, the camera's level-select map) is built by the map entity
        // factory, as the gameplay map is: level nodes, scroller, restaurant button, camera nodes,
        // GUI buttons, and for meta players the build items of the restaurant's meta map. A map still held
        // (the map before a restaurant switch) frees its textures on the render thread.
        Bitmap.onRenderThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CameraController.dispose();
                return true;
            }
        });
        GameMap map = GameMap.create();
        map.loadMap(100, getMapFiles(), null, "", "gameData", new Cutscene());
        map.start();
        loadingScreen.setRequiredPercent(60);

        SuperServeManager.load();
        // the waitress skins, which the skin picker lists, as the gameplay loader reads them
        WaitressSkin.loadSkins();
        // the DDA config, which a purchase made on the map reads (its no-save-me period), as the gameplay loader reads it
        DdaManager.loadDdaConfig();
        buildScreens();
        loadingScreen.setRequiredPercent(80);

        refreshLevelNodes();
        primaryButton = (ActionButton) GameMap.namedEntities.get("playButton");
        backSprite = (GameEntity) GameMap.namedEntities.get("shopButton");
        for (int i = 0; i < map.spawnedEntities.size(); i++) {
            if (map.spawnedEntities.get(i) instanceof RestaurantButton) coinSprite = (RestaurantButton) map.spawnedEntities.get(i);
        }
        // The GUI files' buttons stay on screen while the map scrolls (drawn by paintForeground).
        for (int i = 0; i < map.entityList.size(); i++) {
            GameEntity entity = (GameEntity) map.entityList.get(i);
            if (entity.isGUIEntity) entity.drawOnGUILayer = true;
        }
        CameraController.start(map);
        buildEventButtons();
        // As the gameplay loader does: the task state, and its panel, whose bar moves forward and
        // whose reward card opens on the map.
        TaskInfo.loadState();
        if (LevelManager.getLastUnlockedLevel() > TaskInfo.MAX_LEVEL && hudBone("task") != null) {
            taskHud = new TaskHud(hudBone("task"));
            taskHud.refreshTask();
            taskHud.playEnterAnimation();
            runTask("customTask-moveTaskProgressBarForward");
        }
        initIfNeeded();
        // The HUD counters start from the balances.
        Currency.syncDisplays();
        Currency.syncRcDisplay();
        loaded = true;
        loadingScreen.setRequiredPercent(100);
    }

    /** The level-select maps: the GUI and level maps of view 505, and the meta map of the restaurant for meta players. */
    public String[] getMapFiles() {
        String[] files = GameIds.CinematicNodes.getScreenMapFiles(505);
        if (!GameSettings.isMetaUser || currentRestaurant == null) return files;
        String[] all = new String[files.length + 1];
        System.arraycopy(files, 0, all, 0, files.length);
        all[files.length] = currentRestaurant.levelSelectMetaPath;
        return all;
    }

    public final void buildScreens() {
        keyMarkView = new LevelStartScreen(401, this, "ScreenLevelStart");
        launchTracker = keyMarkView;
        mapView = new SuperServeRewardScreen(414, this, "ScreenSuperServeReward");
        superServePowerUp = new SuperServePowerUpScreen(402, this, "ScreenSuperServe");
        // The super serve button, past its unlock level, at the HUD's superServe bone: charged, it
        // shows the gameplay HUD's active states, else its locked ones. A completed streak's
        // reward popup shows once.
        Bone superServe = hudBone("superServe");
        glowSprite = superServe == null || !SuperServeManager.isUnlocked() ? null : SkeletonSprite.createSkeleton(130, new SpineAnimationPlayer(this, GameAssets.levelSelectHudSkeleton),
                superServe.getWorldX(), superServe.getWorldY(), SuperServeManager.isComplete() ? GameHud.superServeActiveStates : GameHud.superServeLockedStates, null);
        if (SuperServeManager.isUnlocked() && SuperServeManager.isShowingReward()) setAdPlacement("setScreen-superServeReward");
        buildUpgradeManager = new BoxDeliveryScreen(403, this, "ScreenBoxDelivery");
        animationPlayer = new SubscriptionRewardScreen(405, this, "ScreenSubscriptionReward");
        // A subscriber's daily or renewal gift is due: its claim popup shows once a day.
        Subscriptions.load();
        if (Subscriptions.isActiveFor(GameSettings.getCurrentLevel())) setAdPlacement("setScreen-subscriptionReward");
        settingsPanel = new WelcomeBackCoinScreen(406, this, false);
        // The welcome-back rewards are read as the gameplay loading screen reads them.
        if (GameSettings.loadWelcomeBackConfig) app.shop.WelcomeBackRewardInfo.loadConfig();
        ObjectArrayList welcomeBack = WelcomeBackRewards.getPendingRewards();
        if (welcomeBack != null) {
            activeDialog = new WelcomeBackRewards(407, this, welcomeBack);
            setAdPlacement("setScreen-welcomeBack");
        }
        inventory = new PiggyBankIapScreen(408, this, "ScreenPiggyBank");
        // The piggy bank button reads its tiers from the pack config, loaded on first use as the shop does.
        if (IapPack.packsJson == null) IapPack.loadAllPacks();
        Bone piggyBank = hudBone("piggyBank");
        if (piggyBank != null) backdrop = new PiggyBankPanel(IapPack.packsJson, piggyBank.getWorldX(), piggyBank.getWorldY());
        boosterTopSpine = new PiggyBankScreen(409, this, "ScreenPiggyBankInfo");
        fadeEffect = new NotificationPermissionPopup(4452, this, "screenNotificationPermission");
        coinPanel = new EventIntroPopup(551, this, "ScreenEventIntro");
        effectAnimator = new RaceEventScreen(552, this, "ScreenRaceEvent");
        boosterPanel = new EventScreen(553, this, "ScreenEvent");
        counterPanel = new EventRewardScreen(554, this, "ScreenEventReward");
        eventDataB = new InfoPopup(555, this, "ScreenEventInfo");
        eventDataE = new LostEventPopup(556, this, "ScreenEventLost");
        metaMaintenanceScreen = new MaintenanceRewardScreen(558, this, "ScreenMaintenanceReward");
        maintenance.MetaRepairManager.ensureRewardGeneration();
        repairButton = maintenance.MetaRepairManager.getCurrentReward() == null ? null : new maintenance.RepairButton();
        cardPanel = new TaskRewardScreen(410, this, "ScreenTaskReward");
        markView = new MetaDeliveryScreen(411, this, "ScreenMetaUpgrade");
        iconPanel = new RepairDeliveredPopup(412, this, "ScreenRepairDelivered");
        gemUpgradeScreen = new GemUpgradeScreen(415, this, "ScreenNotEnoughCoins");
        backpackScreen = new BoosterBackpackScreen(416, this, "ScreenBackpack");
        boosterInfoScreen = new InfoPopupScreen(441, this, "ScreenBoosterInfo");
        hudBoxes = new AnimatorImpl(hudPlayer.skeleton);
        shopScreen = new ShopScreen(532, this, "ScreenShop");
        notEnoughHammersView = shopScreen;
        iapPackScreen = new PackScreen(531, this, "ScreenIAPPack");
        subscriptionScreen = new SubscriptionScreen(446, this, "ScreenSubscriptionPack");
        gemsAdPopup = new WatchAdPopup(535, this, "ScreenRewardAd", true);
        coinsAdPopup = new WatchAdPopup(536, this, "ScreenRewardAdCoins", false);
        saveProgressScreen = new ScreenSaveYourProgress(530, this, "ScreenSaveYourProgress");
        cloudSyncButton = saveProgressScreen.createButton(GameSettings.cloudSyncButtonPositionLvlSelect);
        restaurantSelectScreen = new RestaurantSelectScreen(this);
        boosterBuyScreen = new BoosterBuyScreen(430, this, "ScreenBoosterBuy");
        skinScreen = new ViewLevelSelect(413, this, "ScreenSkins");
    }

    /** One level-select button per playable live event (its bundle loaded; a widget without a host screen). */
    public final void buildEventButtons() {
        buttonList.clear();
        ObjectArrayList events = LiveEventManager.activeEvents == null ? null : LiveEventManager.getPlayableActiveEvents();
        for (int i = 0; events != null && i < events.size(); i++) {
            LiveEvent event = (LiveEvent) events.get(i);
            if (event != null && event.getTimeLeft() > 0) {
                buttonList.add(new LiveEventWidget(event.getDefinitionEntry("levelSelectButton"), event, null));
            }
        }
    }

    /** Refreshes every level node and takes the scroller bounds from the first and last node. */
    public final void refreshLevelNodes() {
        ObjectArrayList nodes = GameMap.sortedLevels;
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            LevelNode node = (LevelNode) nodes.get(i);
            node.refreshState();
            if (i == 0) firstMapEntry = node;
            gemSprite = node;
        }
    }

    // ---------------------------------------------------------------- unlocks

    /**
     * Reads jsonFiles/unlockLevels.json: {"boosters": {name: "level-stars", ...}, "misc": {...}}.
     */
    public static void loadUnlockData() {
        boosterUnlockLevels = new PropertyMap();
        featureUnlockLevels = new PropertyMap();
        FileHandle file = BundleManager.getBundleFile("jsonFiles/unlockLevels.json");
        if (file == null || !file.exists()) return;
        JsonValue root = new JsonReader().parse(file);
        readUnlocks(root.get("boosters"), boosterUnlockLevels);
        readUnlocks(root.get("misc"), featureUnlockLevels);
    }

    public static void readUnlocks(JsonValue node, PropertyMap target) {
        for (JsonValue entry = node == null ? null : node.child; entry != null; entry = entry.next) {
            target.put(entry.name, entry.asString());
        }
    }

    /**
     * "level-stars": unlocked once the last completed level passes level, or equals it with at
     * least stars stars. Names without an entry are always unlocked.
     */
    public static boolean isUnlockedAt(String levelAndStars) {
        if (levelAndStars == null) return true;
        if (GameSettings.forceFeatureUnlock) return true;
        String[] parts = levelAndStars.split("-");
        int level = Integer.parseInt(parts[0]);
        int stars = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        int lastCompleted = LevelManager.getLastUnlockedLevel() - 1;
        int starsInLast = lastCompleted > 0 ? LevelManager.getLevelStars(lastCompleted) : 0;
        return lastCompleted > level || (lastCompleted == level && starsInLast >= stars);
    }

    /** Whether a level-select feature ("upgradeButton", "subscriptionButton", "rewardAdPopup", ...) is unlocked. */
    public static boolean isFeatureUnlocked(String feature) {
        if (featureUnlockLevels == null) loadUnlockData();
        return isUnlockedAt((String) featureUnlockLevels.get(feature));
    }

    /** Whether a booster is unlocked. */
    public static boolean isBoosterUnlocked(String booster) {
        if (boosterUnlockLevels == null) loadUnlockData();
        return isUnlockedAt((String) boosterUnlockLevels.get(booster));
    }

    public static boolean hasButton(String feature) {
        return isFeatureUnlocked(feature);
    }

    /** The "level-stars" entry at which a booster unlocks. */
    public static String getBoosterUnlockEntry(String booster) {
        if (boosterUnlockLevels == null) loadUnlockData();
        return (String) boosterUnlockLevels.get(booster);
    }

    /** The level at which a feature ("misc") or booster ("boosters") unlocks, -1 without entry. */
    public static int getUnlockLevel(String name, String category) {
        if (featureUnlockLevels == null) loadUnlockData();
        PropertyMap map = category.equals("boosters") ? boosterUnlockLevels : featureUnlockLevels;
        String entry = (String) map.get(name);
        if (entry == null) return -1;
        return Integer.parseInt(entry.split("-")[0]);
    }

    // ---------------------------------------------------------------- levels

    /** Level keys "level-stars" of a restaurant in play order: each level through its stages. */
    public static ObjectArrayList collectLevelKeys(int minLevel, int maxLevel) {
        ObjectArrayList keys = new ObjectArrayList();
        for (int level = minLevel; level <= maxLevel; level++) {
            LevelInfo info = level - 1 < LevelManager.levels.size() ? (LevelInfo) LevelManager.levels.get(level - 1) : null;
            int stages = info != null && info.subLevels != null ? info.subLevels.length : 1;
            for (int stage = 1; stage <= stages; stage++) {
                keys.add(level + "-" + stage);
            }
        }
        return keys;
    }

    /**
     * The "level-stars" key the player plays next in a restaurant (its wins count through
     * collectLevelKeys); with every key won the last one is replayed.
     */
    public static String getLevelName(RestaurantConfig restaurant, boolean next) {
        ObjectArrayList keys = collectLevelKeys(restaurant.minLevel, restaurant.maxLevel);
        int wins = PlayerSettings.getMetaWins(restaurant.getRestaurantIndex());
        int index = next ? wins : wins - 1;
        if (index < 0) index = 0;
        if (index >= keys.size()) index = keys.size() - 1;
        return (String) keys.get(index);
    }

    public static String getLevelLabel(RestaurantConfig restaurant, boolean next) {
        return getLevelName(restaurant, next);
    }

    /** 1-based position of "level-stars" in the restaurant's play order, -1 if not in it. */
    public static int getLevelIndex(RestaurantConfig restaurant, int level, int stars) {
        if (restaurant == null) return -1;
        int index = collectLevelKeys(restaurant.minLevel, restaurant.maxLevel).indexOf(level + "-" + stars);
        return index < 0 ? -1 : index + 1;
    }

    /** Whether every meta item of the current restaurant is built to its last level (metaUpgrades.json's level_N). */
    public static boolean allLevelsCompleted() {
        if (instance == null || instance.currentRestaurant == null) return false;
        PropertyMap items = UpgradeItemInfo.getRestaurantItems(instance.currentRestaurant.getRestaurantIndex());
        return items != null && UpgradeItemInfo.isComplete(items);
    }

    /** Players reaching the end of the plain levels move on to the meta restaurants. */
    public static void updateMetaRestaurantLevel(int level) {
        RestaurantConfig r = RestaurantManager.findRestaurantForLevel(level);
        if (r != null) {
            PlayerSettings.setCurrentMetaRestaurant(r.getRestaurantIndex());
        }
    }

    public static void setHighestRank(int rank) {
        if (rank > highestRank) highestRank = rank;
    }

    public static int getBoosterPrice(String booster) {
        RestaurantConfig r = instance != null ? instance.currentRestaurant
                : RestaurantManager.findRestaurantForLevel(LevelManager.getLastUnlockedLevel());
        return r == null ? -1 : r.getBoosterPrice(booster);
    }

    /** How many boosters one purchase gives (the price is getBoosterPrice). */
    public static int getBoosterCount(String booster) {
        return 1;
    }

    /** Whether the player holds a booster that is unlocked, so a relaxed level can recommend it. */
    public static boolean isRecommendedBoosterAvailable() {
        if (boosterUnlockLevels == null) loadUnlockData();
        Object[] boosters = boosterUnlockLevels.keyArray();
        for (int i = 0; i < boosters.length; i++) {
            String booster = (String) boosters[i];
            if (isBoosterUnlocked(booster) && PlayerSettings.getBoosterCount(booster) > 0) return true;
        }
        return false;
    }

    public boolean canAffordNextLevel() {
        LevelInfo next = LevelManager.getLastUnlockedLevel() - 1 < LevelManager.levels.size()
                ? (LevelInfo) LevelManager.levels.get(LevelManager.getLastUnlockedLevel() - 1) : null;
        return next != null && PlayerSettings.getLives() >= next.getStaminaRequired();
    }

    /** Quick play: starts the level the player plays next and switches to gameplay. */
    public void grantGems() {
        if (GameSettings.isMetaUser) {
            String[] key = getLevelName(currentRestaurant, true).split("-");
            LevelManager.startLevelWithStars(Integer.parseInt(key[0]) - 1, Integer.parseInt(key[1]));
        } else {
            LevelManager.startLevelById(LevelManager.getLastUnlockedLevel() - 1);
        }
        GameSettings.changeViewInternal(500);
    }

    // ---------------------------------------------------------------- scrolling

    public static void setLevelScrollX(float x) {
        if (activeOverlay != null) activeOverlay.moveTo(x);
    }

    /** Scrolls to the first reachable level that still holds a key. */
    public static void openKeyLevel() {
        ObjectArrayList nodes = GameMap.sortedLevels;
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            LevelNode node = (LevelNode) nodes.get(i);
            if (node.hasKeyReward && node.levelNumber <= LevelManager.getLastUnlockedLevel()) {
                setLevelScrollX(node.position.x);
                return;
            }
        }
    }

    /** The restaurant marker sits at the level that opens the next restaurant. */
    public static void showBoosterPopup(Vector32 position, int level) {
        newResBtnLevel = level;
        if (coinSprite != null) coinSprite.position.setXY(position.x, position.y);
    }

    public static GameEntity getGameScreen() {
        return activeOverlay;
    }

    // ---------------------------------------------------------------- tutorials

    public static void setTutorialPending(boolean pending) {
        tutorialPending = pending;
    }

    public static void onTutorialFinished(String tutorial) {
        if (tutorial != null) PlayerSettings.setStorageFlag(tutorial, true);
        if (tutorial == null || tutorial.equals(pendingTutorial)) pendingTutorial = null;
        tutorialActive = false;
        markAnimActive = false;
        if (instance != null) instance.adManager.setTutorialPending(true);
    }

    public static void clearTutorialFlags() {
        pendingTutorial = null;
        tutorialActive = false;
        markAnimActive = false;
        callback = null;
    }

    public static void setCallback(RewardInteractable interactable) {
        callback = interactable;
    }

    /**
     * Tutorial marker offset and scale for a target, from the config strings
     * ("tutorialMark_" + target = "x,y,scale"); without an entry the marker sits on the target.
     */
    public static void setTutorialOffset(String target) {
        String value = (String) GameAssets.configStrings.get("tutorialMark_" + target);
        if (value == null) {
            tutorialOffset.setXY(0, 0);
            tutorialScale = 1;
            return;
        }
        String[] parts = value.split(",");
        tutorialOffset.setXY(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]));
        tutorialScale = parts.length > 2 ? Float.parseFloat(parts[2]) : 1;
    }

    public static float getTutorialScale() {
        return tutorialScale;
    }

    public static Vector32 getTutorialPosition() {
        return tutorialOffset;
    }

    /** Shows the tutorial marker at a screen position; text names the hint, side its direction. */
    public static void showMarkTutorial(Vector32 position, String target, String text, int side) {
        setTutorialOffset(target);
        markPosition.setXY(position.x + tutorialOffset.x, position.y + tutorialOffset.y);
        if (markPlayer == null) markPlayer = new SpineAnimationPlayer(instance, GameAssets.narrativeTutorialSkeleton);
        markPlayer.skeleton.setPosition(markPosition.x, markPosition.y);
        markPlayer.skeleton.getRootBone().setScale(tutorialScale * (side == 0 ? 1 : -1), tutorialScale);
        markPlayer.setAnimationLooping(LevelStartScreen.markNoFingerEnterAnim, false);
        markAnimActive = true;
        tutorialActive = true;
    }

    public void trackTutorial(String task) {
        setAdPlacement(task);
    }

    public void showLevelTutorial(int level) {
        ObjectArrayList nodes = GameMap.sortedLevels;
        if (nodes == null || nodes.size() == 0) return;
        LevelNode node = (LevelNode) nodes.get(Math.min(level, nodes.size()) - 1);
        setLevelScrollX(node.position.x);
        showMarkTutorial(new Vector32(GameUtils.toScreenX(node.position.x), GameUtils.toScreenY(node.position.y)), "level", "level" + level, 0);
    }

    public void showObjectTutorial() {
        if (currentTutorialTarget == null) return;
        showMarkTutorial(new Vector32(GameUtils.toScreenX(currentTutorialTarget.position.x), GameUtils.toScreenY(currentTutorialTarget.position.y)), "object", "clickObject", 0);
    }

    public void startMetaTutorial1() {
        startMetaTutorial("level3MetaTutorial_1");
    }

    public void startMetaTutorial2() {
        startMetaTutorial("level3MetaTutorial_2");
    }

    public void startMetaTutorial3() {
        startMetaTutorial("level3MetaTutorial_3");
    }

    /** Points the marker at the build item the meta tutorial upgrades. */
    public final void startMetaTutorial(String tutorial) {
        pendingTutorial = tutorial;
        hudVisible = false;
        GameEntity item = GameMap.getInstance().activateReadyEntity() ? null : currentTutorialTarget;
        if (item != null) {
            showMarkTutorial(new Vector32(GameUtils.toScreenX(item.position.x), GameUtils.toScreenY(item.position.y)), "metaItem", tutorial, 0);
        } else {
            tutorialActive = true;
        }
    }

    public void focusMetaTut2(Bone bone) {
        showMarkTutorial(new Vector32(bone.getWorldX(), bone.getWorldY()), "metaUpgrade", "level3MetaTutorial_1", 0);
    }

    public void focusMetaTut2Alt(Bone bone) {
        showMarkTutorial(new Vector32(bone.getWorldX(), bone.getWorldY()), "metaUpgrade", "level3MetaTutorial_2", 0);
    }

    public void focusMetaTut3(Bone bone) {
        showMarkTutorial(new Vector32(bone.getWorldX(), bone.getWorldY()), "metaRepair", "level3MetaTutorial_3", 0);
    }

    /** Opens the level start popup for the tutorial step ("clickPlay", ...). */
    public static void openLevelSelectPopup(String step) {
        if (instance == null) return;
        instance.setAdPlacement("setScreen-levelSelectPopup");
        instance.setAdPlacement("showTutorial-" + step);
    }

    // ---------------------------------------------------------------- popups

    public void showView(GameScreen screen) {
        setPendingView(screen);
    }

    public void switchView(GameScreen screen) {
        setPendingView(screen);
    }

    public void showPanel(GameScreen screen) {
        setPendingView(screen);
    }

    public void showPopup(GameScreen screen) {
        setPendingView(screen);
    }

    /** Opens a popup, or closes the top one for null; openPopups keeps the popups opened so. */
    public void openPopup(GameScreen screen) {
        if (screen == null) {
            if (openPopups.size() > 0) openPopups.removeLast();
            setPendingView(null);
            return;
        }
        openPopups.add(screen);
        setPendingView(screen);
    }

    public void onLevelPopupClosed() {
        if (openPopups.size() > 0) openPopups.removeLast();
        inputEnabled = true;
    }

    public void clearPendingView() {
        currentView = null;
        viewChanged = false;
    }

    /** The reward-ad popup: the gems page, or the coins page for false. */
    public void showPopup(boolean gemsPage) {
        queueView(gemsPage ? gemsAdPopup : coinsAdPopup);
    }

    public static void setSoundOn(boolean pending) {
        coinsAdPending = pending;
    }

    /** A purchase whose missing coins gems can cover (a build, a repair, an event's fee): the gems panel pays them and finishes it. */
    public static void showPurchasePopup(Object cost) {
        if (instance == null) return;
        gemUpgradeScreen.upgradeController = (CrateEntry) cost;
        instance.setPendingView(gemUpgradeScreen);
    }

    public static void switchToScreen(Object upgradeAction) {
        showPurchasePopup(upgradeAction);
    }

    /** Opens the pack offer of a pack sprite (its first data is the pack, the second its layout). */
    public void onItemAdded(SpriteNode pack) {
        if (pack == null) return;
        IapPack linear = IapPack.findPackById(((IapPack) pack.firstData).id);
        IapPack layout = pack.secondData != null ? IapPack.findPackById(((IapPack) pack.secondData).id) : linear;
        iapPackScreen.bindPack(linear, layout);
        setPendingView(iapPackScreen);
    }

    public void onEventSent(IapPack pack) {
        if (pack == null) return;
        iapPackScreen.bindPack(pack, pack);
        setPendingView(iapPackScreen);
    }

    /** A purchase short of gems (a build's GEM, the gems panel's UPGRADE, an event's gem fee): the shop's gem offers. */
    @Override
    public void setAdListener(IapPack pack) {
        super.setAdListener(pack);
        setAdPlacement("setScreen-shop");
    }

    /** HUD buttons: the super serve button opens its popup. */
    public void onButtonPressed(SpriteNode button) {
        if (button != null && button == glowSprite) setPendingView(superServePowerUp);
    }

    /** The shop button opens the shop. */
    public void onBoosterPressed(GameEntity button) {
        if (button != null && button == backSprite) setPendingView(shopScreen);
    }

    /** The booster info hook of the views over the map: a booster's info popup; a name that is no booster shows none. */
    public static void showLoadingMessage(String booster) {
        if (instance == null || !PlayerSettings.hasBooster(booster)) return;
        boosterInfoScreen.setInfoName(booster);
        instance.setPendingView(boosterInfoScreen);
    }

    /** Builds the screens a purchase may have made necessary and refreshes the HUD buttons. */
    public void initIfNeeded() {
        if (keyMarkView == null) buildScreens();
        computeButtonLayout();
        boosterEnabled = true;
    }

    public void checkForceBuild() {
        if (defaultState != 1 || currentRestaurant == null) return;
        int restaurant = currentRestaurant.getRestaurantIndex();
        if (restaurant < levelBoosterLimit || restaurant > levelKeyLimit) return;
        int wins = PlayerSettings.getMetaWins(restaurant);
        if (maxBoosters > 0 && wins % maxBoosters == 0 && Currency.getHcBalance() >= coinsRequired) {
            GameMap.getInstance().updateBuildItems();
        }
    }

    /** A maintenance repair is due: the maintenance reward popup takes the next task slot. */
    public void activateRestaurantCooker() {
        if (metaMaintenanceScreen != null && !viewStack.contains(metaMaintenanceScreen)) {
            setPendingView(metaMaintenanceScreen);
        }
    }

    public boolean hasActiveEventNode() {
        for (int i = 0; i < buttonList.size(); i++) {
            LiveEventWidget widget = (LiveEventWidget) buttonList.get(i);
            if (widget.event != null && widget.event.getTimeLeft() > 0) return true;
        }
        return false;
    }

    public void runTask(String task) {
        adManager.addTask(task);
    }

    public static void setFailed(boolean failed) {
        levelFailed = failed;
    }

    public static void preload() {
        GameAssets.loadLevelSelectButtons();
        GameAssets.loadLevelSelectHud();
        GameAssets.loadRewardBoosters();
    }

    public static void prepare() {
        loadUnlockData();
    }

    // ---------------------------------------------------------------- custom tasks

    /** Replays the build items' upgrade animations (task "playAllMetaUpgradeAnims"). */
    public void restartLevel() {
        GameMap.getInstance().updateBuildItems();
        adManager.setCustomTaskPending(true);
    }

    /** Darkens the map behind the tutorial (task "setDarkOverlay"). */
    public void updateSpinAvailability() {
        darkOverlay = true;
        adManager.setCustomTaskPending(true);
    }

    /** Refreshes the level nodes so the key highlight plays (task "keyHighlightAnim"). */
    public void refreshLevelSelectPopup() {
        refreshLevelNodes();
        adManager.setCustomTaskPending(true);
    }

    /** Rebuilds the event buttons so each plays its entry (task "playAllEventButtonAddAnims"). */
    public void updateAllTimers() {
        buildEventButtons();
        adManager.setCustomTaskPending(true);
    }

    // ---------------------------------------------------------------- flying rewards

    /** Spark type of a reward name on the level select (coins 6, gems 4, hammers 23). */
    public static int sparkType(String type) {
        if (type.contains("coin")) return 6;
        if (type.equals("gemsHud") || type.equals("gems")) return 4;
        if (type.equals("hammer")) return 23;
        return TravelRewardEffect.getTypeIdFromName(type);
    }

    /** Icons flying for a reward: as many as the meta panels use (coins 10, gems 2, others 1). */
    public static int iconCount(String type) {
        if (type.contains("coin")) return 10;
        if (type.startsWith("gems")) return 2;
        return 1;
    }

    /** HUD bone a reward flies to. */
    public static Bone targetBone(String type) {
        if (type.contains("coin")) return getCoinsBone();
        if (type.equals("gemsHud") || type.equals("gems")) return getGemsBone();
        if (type.equals("hammer")) return getBoosterBone();
        return getTutorialBone();
    }

    /**
     * Flies count reward icons from (x, y) to their HUD counter; inGameplay picks the gameplay
     * icons instead. The emitter reports to listener when it lands.
     */
    public SparkEmitter spawnIcons(String type, float x, float y, int count, Object listener, boolean inGameplay) {
        int spark = sparkType(type);
        // Each icon that lands raises its counter by its share of what the counter lags behind a reward
        // (TravelRewardEffect reads these); a spend's counter drops through onViewChanged instead.
        if (count > 0) {
            coinsEarned = Math.max(0, (int) Currency.getBalance(1) - Currency.rcDisplay) / count;
            gemsEarned = Math.max(0, (int) Currency.getBalance(0) - Currency.pcDisplay) / count;
            buttonCount = Math.max(0, (int) Currency.getBalance(4) - Currency.hcDisplay) / count;
        }
        if (inGameplay) spark = type.contains("coin") ? 2 : type.startsWith("gems") ? 19 : type.equals("hammer") ? 26 : spark;
        SparkEmitter emitter = SparkEmitter.create(x, y, count, spark);
        emitter.drawOnGUILayerOnTopOfScreens = true;
        Bone bone = targetBone(type);
        if (bone != null) emitter.setAttachPoint(new Vector32(bone.getWorldX(), bone.getWorldY()));
        emitter.additive = true;
        if (listener instanceof com.taltavik.newgameproject.SparkEmitterListener) {
            emitter.setListener((com.taltavik.newgameproject.SparkEmitterListener) listener);
        }
        return emitter;
    }

    public void spawnIcons(String type, float x, float y, int count, Object listener) {
        spawnIcons(type, x, y, count, listener, false);
    }

    /** A reward flies from the screen centre; the task runner hears when it lands. */
    public void showMessage(String type, boolean inGameplay) {
        showMessageAt(type, inGameplay, GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }

    public void showMessageAt(String type, boolean inGameplay, float x, float y) {
        spawnIcons(type, x, y, iconCount(type), this, inGameplay);
    }

    public void showBurst(String type, boolean inGameplay, float x, float y) {
        showMessageAt(type, inGameplay, x, y);
    }

    public void spawnPickups(String type, boolean inGameplay, float x, float y, Object listener) {
        spawnIcons(type, x, y, iconCount(type), listener, inGameplay);
    }

    public void spawnEffect(int typeId, float x, float y, int count) {
        spawnEffectFor(typeId, x, y, count, this);
    }

    public void spawnSpark(int typeId, float x, float y, int count) {
        spawnEffectFor(typeId, x, y, count, this);
    }

    public void spawnEffectFor(int typeId, float x, float y, int count, Object listener) {
        SparkEmitter emitter = SparkEmitter.create(x, y, count, typeId);
        emitter.drawOnGUILayerOnTopOfScreens = true;
        Bone bone = getTutorialBone();
        if (bone != null) emitter.setAttachPoint(new Vector32(bone.getWorldX(), bone.getWorldY()));
        emitter.additive = true;
        if (listener instanceof com.taltavik.newgameproject.SparkEmitterListener) {
            emitter.setListener((com.taltavik.newgameproject.SparkEmitterListener) listener);
        }
    }

    /** A booster icon flies from the screen centre to the backpack (task "setFlyingVfx-..."). */
    public void spawnPickup(int typeId) {
        spawnEffect(typeId, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1);
    }

    /** A star flies to the star counter (task "setFlyingVfx-star..."). */
    public void showStarAt(String where) {
        spawnEffect(27, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1);
    }

    @Override
    public void onEmitterFinished(SparkEmitter emitter) {
        // Icons that flew in before their reward was granted (welcome back) added nothing: the counters catch up here.
        Currency.syncRcDisplay();
        Currency.syncDisplays();
        inLevelSelect = false;
        adManager.setFlyingVfxPending(true);
    }

    // ---------------------------------------------------------------- HUD

    public static Bone hudBone(String name) {
        return hudPlayer == null ? null : hudPlayer.skeleton.findBone(name);
    }

    /** gems counter */
    public static Bone getGemsBone() {
        return hudBone("gems");
    }

    /** level-select energy counter */
    public static Bone getEnergyBone() {
        return hudBone("energy");
    }

    /** coins counter */
    public static Bone getCoinsBone() {
        return hudBone("coins");
    }

    /** the backpack */
    public static Bone getTutorialBone() {
        return hudBone("backpack");
    }

    /** the key counter of the treasure chest */
    public static Bone getButtonBone() {
        return hudBone("key");
    }

    /** the shop button */
    public static Bone getHighlightBone() {
        return hudBone("shop");
    }

    /** hammers counter */
    public static Bone getBoosterBone() {
        return hudBone("hammer");
    }

    /** stars counter */
    public static Bone getCurrentBone() {
        return hudBone("star");
    }

    /** Screen positions of the HUD buttons, from the HUD skeleton's bones. */
    public static void computeButtonLayout() {
        if (hudPlayer == null) {
            if (GameAssets.levelSelectHudSkeleton == null) return;
            hudPlayer = new SpineAnimationPlayer(instance, GameAssets.levelSelectHudSkeleton);
        }
        hudPlayer.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        hudPlayer.update();
        Bone b;
        if ((b = hudBone("backpack")) != null) { backpackX = (int) b.getWorldX(); backpackY = (int) b.getWorldY(); }
        if ((b = hudBone("boosterButton")) != null) { boosterBaseX = (int) b.getWorldX(); boosterBaseY = (int) b.getWorldY(); }
        if ((b = hudBone("subscriptionButton")) != null) {
            subscriptionButtonX = metaBaseX = hudBaseX = (int) b.getWorldX();
            subscriptionButtonY = buildCount = hudBaseY = (int) b.getWorldY();
        }
        if ((b = hudBone("repairButtonDone")) != null) { metaPosY = b.getWorldX(); metaPosScale = b.getWorldY(); }
        if ((b = hudBone("repairButton")) != null) { tutorialPosScale = b.getWorldX(); tutorialAlpha = b.getWorldY(); }
    }

    /** The HUD (counters, backpack) over whatever screen is showing. */
    public void drawStatsPanel(PolygonSpriteBatch batch) {
        if (hudPlayer == null || !hudVisible) return;
        SpineAnimationPlayer.drawSkeleton(batch, hudPlayer.skeleton);
        Bone b;
        // While reward or cost icons fly the counters show the displayed values, else the balances (as the kitchen does).
        boolean flying = SparkEmitter.active;
        if ((b = getCoinsBone()) != null) GameSettings.whiteFont.drawOnBone(batch, "" + (flying ? Currency.rcDisplay : (int) Currency.getBalance(1)), b);
        if ((b = getGemsBone()) != null) GameSettings.whiteFont.drawOnBone(batch, "" + (flying ? Currency.pcDisplay : (int) Currency.getBalance(0)), b);
        if ((b = getBoosterBone()) != null) GameSettings.whiteFont.drawOnBone(batch, "" + (flying ? Currency.hcDisplay : (int) Currency.getBalance(4)), b);
        if (glowSprite != null) glowSprite.paint(batch);
    }

    public void paintScreen(PolygonSpriteBatch batch) {
        drawStatsPanel(batch);
    }

    // ---------------------------------------------------------------- BaseGameView

    /** A popup over the map spent amount of a currency (0 gems, 1 coins, 4 hammers): its counter drops by it. */
    @Override
    public void onViewChanged(int currency, int amount) {
        if (currency == 1) Currency.addRcDisplay(-amount);
        else if (currency == 0) Currency.addPcDisplay(-amount);
        else if (currency == 4) Currency.addHcDisplay(-amount);
    }

    @Override
    public void onDataEvent(int id, int value, String[] args) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) top.onCommand(id, value, args);
    }

    @Override
    public void onStringEvent(int id, String value) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) top.onKeyEvent(id, value);
    }

    @Override
    public void drawFrame(PolygonSpriteBatch batch, float delta) {
        if (loaded && GameMap.getInstance() != null) GameMap.getInstance().paint(batch);
    }

    @Override
    public void drawSprites(PolygonSpriteBatch batch) {
        if (loaded) {
            for (int i = 0; i < buttonList.size(); i++) ((LiveEventWidget) buttonList.get(i)).render(batch);
            if (taskHud != null) taskHud.draw(batch);
            GameMap.getInstance().paintForeground(batch);
            if (backdrop != null) backdrop.draw(batch);
            if (repairButton != null) repairButton.render(batch);
            drawStatsPanel(batch);
            if (cloudSyncButton != null) cloudSyncButton.drawWithDebug(batch);
            if (markAnimActive && markPlayer != null) SpineAnimationPlayer.drawSkeleton(batch, markPlayer.skeleton);
        }
        for (int i = 0; i < viewStack.size(); i++) {
            ((GameScreen) viewStack.get(i)).drawScreen(batch);
        }
        for (int i = 0; i < viewStack.size(); i++) {
            GameScreen view = (GameScreen) viewStack.get(i);
            if (i == viewStack.size() - 1 && view.canLeave()) view.drawBackdrop(batch);
            view.drawOverlay(batch);
        }
    }

    @Override
    public void drawModels(ModelBatch modelBatch) {
    }

    /** Key down (GameManager.onKeyDown): the top popup gets it. */
    @Override
    public void onKeyPressed(int keyCode, int type) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) top.onKeyDown(keyCode);
    }

    @Override
    public void onStart2() {
        adManager.reset();
    }

    @Override
    public void updateScreen() {
        // Only the topmost popup updates, as in the game's other views: one below it (the race
        // screen under its reward screen) waits, so its exit doesn't pop the popup above it. The map
        // waits for the next frame after the loading screen's load, which runs on the loading thread.
        boolean wasLoaded = loaded;
        if (viewStack.size() > 0) ((GameScreen) viewStack.peek()).updateScreen();
        if (!wasLoaded) return;
        if (GameMap.getInstance() != null) GameMap.getInstance().updateFrame();
        if (activeOverlay != null) activeOverlay.clampAndScroll();
        CameraController.update();
        if (hudPlayer != null) hudPlayer.update();
        if (backdrop != null) backdrop.update();
        if (glowSprite != null) glowSprite.update();
        if (repairButton != null) repairButton.update();
        if (markAnimActive && markPlayer != null) markPlayer.update();
        if (cloudSyncButton != null) cloudSyncButton.onUpdate();
        for (int i = 0; i < buttonList.size(); i++) ((LiveEventWidget) buttonList.get(i)).update();
        if (taskHud != null) taskHud.update();
        if (viewStack.size() == 0) {
            if (coinsAdPending) {
                coinsAdPending = false;
                showPopup(false);
            } else if (levelFailed) {
                levelFailed = false;
                if (energyThreshold != 1) setAdPlacement("setScreen-levelSelectPopup");
            }
        }
        // Queued screens wait for the loading screen, which pops the top view when it ends.
        if (!viewStack.contains(loadingScreen)) adManager.updateTasks();
    }

    /** Press: the top popup gets it, else the scroller and the map. */
    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) {
            top.onPointerDrag(pointer, x, y);
            return;
        }
        if (!inputEnabled || !loaded) return;
        if (activeOverlay != null) activeOverlay.handleTouchDown(pointer, x, y);
        // The map button under the press gets the release (press and release paired as GuiPanel pairs them).
        pressedEntity = GameMap.getInstance() == null ? null : GameMap.getInstance().findTopEntityAt(x, y);
        if (pressedEntity != null) pressedEntity.onPressed(pointer, x, y);
    }

    /** Drag. */
    @Override
    public void onTouchDown(int pointer, int x, int y) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) {
            top.onPointerDown(pointer, x, y);
            return;
        }
        if (!inputEnabled || !loaded) return;
        if (activeOverlay != null) activeOverlay.handleDrag(pointer, x, y);
    }

    /** Release: a tap (not the end of a drag) reaches the map entity under it. */
    @Override
    public void onTouchMoved(int pointer, int x, int y) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) {
            top.onPointerUp(pointer, x, y);
            return;
        }
        LockableEntity pressed = pressedEntity;
        pressedEntity = null;
        if (!inputEnabled || !loaded) return;
        if (activeOverlay != null && activeOverlay.handleTouchUp(pointer, x, y)) return;
        for (int i = 0; i < buttonList.size(); i++) {
            LiveEventWidget widget = (LiveEventWidget) buttonList.get(i);
            if (widget.onTouch(x, y)) {
                widget.onClick();
                return;
            }
        }
        // The piggy bank button opens its popup when its pressed animation ends.
        if (repairButton != null && repairButton.isTouched(x, y)) {
            repairButton.playPressAnimation();
            return;
        }
        if (backdrop != null && backdrop.isActive() && backdrop.isHit(x, y)) {
            backdrop.playPressedAnimation(x, y);
            return;
        }
        if (glowSprite != null && glowSprite.handleClick(x, y)) {
            onButtonPressed(glowSprite);
            return;
        }
        // The HUD's backpack opens the boosters the player holds.
        if (hudBoxes != null && hudBoxes.getBoxAt(x, y).equals("backpackBox")) {
            setPendingView(backpackScreen);
            return;
        }
        // The play button (GUI layer, screen coordinates): quick play of the next level.
        if (primaryButton != null && primaryButton.enabled && !primaryButton.hide && primaryButton.containsPoint(x, y)) {
            primaryButton.playAnimation(primaryButton.clickedState, 1);
            grantGems();
            return;
        }
        // A map button (HUD and GUI map buttons) runs its onClickActions; the shop button opens the shop.
        if (pressed != null) {
            pressed.onReleased(pointer, x, y);
            if (pressed == backSprite) onBoosterPressed(backSprite);
            return;
        }
        if (cloudSyncButton != null && cloudSyncButton.containsPoint(x, y)) return;
        GameMap map = GameMap.getInstance();
        if (map == null || map.entityList == null) return;
        float wx = GameUtils.toWorldX(x);
        float wy = GameUtils.toWorldY(y);
        for (int i = map.entityList.size() - 1; i >= 0; i--) {
            Object entity = map.entityList.get(i);
            if (entity instanceof AnimatedGameObject && ((AnimatedGameObject) entity).isCollisionWithPoint(wx, wy)) {
                ((AnimatedGameObject) entity).clickGameObject(wx, wy);
                return;
            }
        }
    }

    @Override
    public void onKeyReleased(int keyCode, int type) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) top.onKeyUp(keyCode);
    }

    @Override
    public void onKeyEvent(int keyCode, int type) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) top.onKeyDown(keyCode);
    }

    @Override
    /**
     * Called on the view being replaced (GameSettings.changeViewWithAds, bundle reloads): its
     * popups and skeletons are freed, then the cached statics and the map (ResourceReleaser).
     */
    public void onResume() {
        clearListeners();
        ResourceReleaser.releaseAll();
    }

    public boolean clearing;

    @Override
    public void clearListeners() {
        if (clearing) return;
        clearing = true;
        while (viewStack.size() > 0) {
            ((GameScreen) viewStack.peek()).dispose();
            viewStack.removeLast();
        }
        if (hudPlayer != null) hudPlayer.disposeResources();
        hudPlayer = null;
        if (markPlayer != null) markPlayer.disposeResources();
        markPlayer = null;
        if (backdrop != null) backdrop.dispose();
        backdrop = null;
        // The camera leaves with its map: the next view's map starts its own.
        CameraController.dispose();
        loaded = false;
        super.clearListeners();
        clearing = false;
    }

    @Override
    public void onPause() {
        SoundEffect.update();
    }

    @Override
    public void onBackPressed() {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) top.onBack();
    }

    @Override
    public GameScreen getStackTop() {
        return (GameScreen) viewStack.peek();
    }

    @Override
    public GameScreen getActiveView() {
        return subscriptionScreen;
    }

    @Override
    public GameScreen getDefaultView() {
        return shopScreen;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if (animId == LevelStartScreen.markNoFingerEnterAnim && markPlayer != null) {
            markPlayer.setAnimationLooping(LevelStartScreen.markNoFingerIdleAnim, true);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int index, int killedByAnimation) {
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {
    }
}
