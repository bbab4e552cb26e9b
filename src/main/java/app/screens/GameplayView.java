/*
 * Runs one level of play and every screen stacked over it. The constructor loads assets, resets
 * shared statics, creates timers, sets the static instance and pushes a loading screen. Each
 * frame, updateScreen hands control to the upgrade shop when it is active. Otherwise it updates
 * only the HUD while a super-serve overlay runs, or updates gameplay and the top screen of
 * viewStack, or runs the bare level with its timers and queued objective texts. Input and drawing
 * are routed the same way. A level ends through levelEndDelay and onLevelCleared, or fails through
 * showObjectiveFail and the save-me screen, whose continue runs handleLevelEvent. Most state is
 * static and shared with other screens, and onResume and clearListeners tear it down.
 */
package app.screens;

import analytics.Analytics;
import app.camera.CameraController;
import autocomplete.EntityEditorWindow;
import app.cheats.CheatInput;
import app.collections.MusicTrack;
import app.collections.ObjectArrayList;
import app.collections.CursorIterator;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.collections.SoundEffect;
import game.hud.GameHud;
import game.hud.ServeTransition;
import app.restaurant.RestaurantManager;
import app.restaurant.RestaurantConfig;
import app.levelselect.LevelSelectScreen;
import app.piggybank.PiggyBankManager;
import app.core.Easing;
import app.levelselect2.LevelSelectBoosterButton;
import app.session.SessionCache;
import app.shop.ButtonType;
import app.shop.CharacterView;
import app.screens.LeaderboardScreen;
import app.shop.LevelClearScreen;
import app.shop.LevelFailedScreen;
import app.shop.LevelStartPopup;
import app.shop.LevelLoadingScreen;
import app.shop.RestaurantUnlockScreen;
import app.shop.ShopCache;
import app.shop.ShopState;
import app.shop2.DurationFormat;
import app.shop2.PurchaseFlow;
import app.shop2.ShopCatalog;
import game.GameState;
import app.task.TaskRunner;
import app.audio.MusicTrigger;
import app.tutorial.TutorialOverlay;
import app.world.Boss;
import app.world.Player;
import app.world.PlayerProgress;
import app.economy.WaitressSkin;
import app.world.WorldState;

import app.collections.Constants;
import autocomplete.DebugManager;
import autocomplete.DebugView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.Console;
import com.taltavik.gamemanager.EntityListener;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameInitializer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.GlobalState;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.ResourcePool;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.CheckpointData;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.DialogIds;
import com.taltavik.newgameproject.EffectPool;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.InteractiveObject;
import com.taltavik.newgameproject.LevelHistory;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.LevelObjective;
import com.taltavik.newgameproject.OfflineLevelsConfig;
import com.taltavik.newgameproject.Cutscene;
import com.taltavik.newgameproject.SaveMeScreen;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.newgameproject.SpawnController;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.levelSelectNew.ScreenSaveYourProgress;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.tools.GameplayRecorderHandler;

import food.CookingStation;
import food.WaitingCustomer;
import food.Customer;
import food.CustomerOrderBubble;
import food.FoodContainer;
import food.FoodOrder;
import food.CustomerSpawner;
import food.DdaManager;
import food.PackManager;
import food.NormeTiaActor;
import food.TutorialManager;

import vallebex.ValleBexTransitionScreen;
import vallebex.ValleBexScreen;
import vallebex.NotEnoughStarsScreen;
import vallebex.OrderCompleteScreen;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.economy.PlayerSettings;
import app.economy.PlayerEntity;
import app.economy.Currency;
import app.shop.NoInternetScreen;
import vallebex.ValleBexTransitionScreen;
import app.shop.NotificationPermissionPopup;
import app.shop.PackScreen;
import app.shop.ShopScreen;
import food.IapPack;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.GameSettings;
import app.collections2.ObjectMap;

/**
 * One view object is live at a time: the constructor stores it in the static instance and
 * clearListeners sets it back to null. Most level state lives in static fields, so other screens
 * reach it through getInstance(), getLevel() and these fields rather than through a reference to
 * the view.
 */
public class GameplayView extends BaseGameView implements EntityListener {

    /**
     * These four screens are disposed and set to null by onResume.
     */
    public static OrderCompleteScreen orderCompleteScreen;
    public static ValleBexTransitionScreen bonusScreen;
    public static NotEnoughStarsScreen notEnoughStarsScreen;
    public static ValleBexScreen valleBexScreen;

    /**
     * Static, so it is created only once, by the first view whose constructor finds it null, and
     * later views reuse the same single worker thread.
     */
    public static ExecutorService executor;

    /**
     * Its length comes from levelTimeLimitText. handleLevelEvent starts it for a "noThrow"
     * continue, tickTimers stops it once it elapses, and failByTertiaryObjective raises the
     * "noThrow" fail only while it is not running.
     */
    public static FrameTimer levelTimer;

    /**
     * These screens are matched by identity: isPrimaryScreenActive looks for pauseView and
     * isSecondaryScreenActive looks for saveMeView on the stack. clearListeners disposes each of
     * them and sets it to null.
     */
    public static GameScreen pauseView;
    public static GameScreen failView;
    public static GameScreen boosterView;
    public static GameScreen saveMeView;
    public static GameScreen clearView;

    /**
     * The constructor creates it, getLevel() returns its active PlayerEntity, and both clearStatic
     * and clearListeners dispose it and set it to null. After either call, getLevel() throws until
     * a new view is built, while getPlayer() returns null.
     */
    public static EntityManager entityManager;

    public static LevelStartPopup levelStartPopup;
    public static LevelClearScreen levelClearScreen;
    public static LeaderboardScreen leaderboardScreen;
    public static RestaurantUnlockScreen restaurantUnlockScreen;
    /**
     * disposeSelectedLevel reads it to replay a checkpoint's music trigger and switches. While it
     * is null, that method does nothing.
     */
    public static CheckpointData checkpointData;

    /**
     * drawHud draws these three only while DebugManager.topLevelDebug is set and debugLabel is
     * non-null. drawHud also clears the label again.
     */
    public static String debugLabel;
    public static float debugValue;
    public static String debugTitle;

    /**
     * The constructor creates both maps, and onResume and clearListeners set them to null.
     */
    public static PropertyMap propertyMapA;
    public static PropertyMap propertyMapB;

    /**
     * While set, onTouchDragged drops gameplay taps on the bare level. The constructor and
     * onResume clear it.
     */
    public static boolean touchLocked;
    public static boolean inputBlocked;

    // slow motion transition state
    public static int shakeFrames;
    /**
     * Start values for the eased slow-motion transition, recorded by startSlowMotion. slowMoTarget
     * and slowMoSecondary are the end values, and slowMoDuration is its length in seconds.
     */
    public static float savedSpeedScale;
    public static float savedTimeScale;
    public static boolean slowMotionActive;
    public static float slowMoTarget;
    public static float slowMoSecondary;
    public static float slowMoDuration;

    /**
     * getPlayTimeText reads this timer's ticks, and updateScreen advances it every frame.
     */
    public static FrameTimer cinematicTimer;

    /**
     * Fires once per period. tickTimers then adds one to playTimeSeconds, which is boxed and
     * stored as a decimal string under "noOfSecondsInGameplay".
     */
    public static FrameTimer playTimerTick;
    public static Long playTimeSeconds;

    public static ObjectArrayList sharedList;

    /**
     * resumeTimer starts it. When it elapses, updateScreen calls onLevelCleared, unless the top
     * screen has id 404.
     */
    public static final FrameTimer levelEndDelay = new FrameTimer(1.3F);

    /**
     * Must hold a decimal integer, because both the constructor and resetStatics pass it to
     * Integer.parseInt to size levelTimer. Any other text throws NumberFormatException there.
     */
    public static String levelTimeLimitText = "99999";

    /**
     * drawHud clears debugLabel once this timer reports that 1.0 has elapsed, unless the console
     * is open.
     */
    public static FrameTimer debugLabelTimer = new FrameTimer(1.0F);

    /**
     * setTimeScale writes it and also sets the particle frame rate to 60 / timeScale. A value of
     * 0.5, for example, gives 120. applyTimeScale compares against it to decide whether to touch
     * the music volume.
     */
    public static float timeScale = 1.0F;

    public static GameplayView instance = null;

    public SpriteNode spriteNode;

    public UpgradeShopScreen upgradeShopScreen;

    /**
     * addObjective fills it without duplicates, and setViewList replaces it with a copy.
     * showObjectiveTexts shows at most the first five entries and then clears the whole list, so
     * any entries past the fifth are dropped.
     */
    public ObjectArrayList pendingTextKeys;

    public ScreenSaveYourProgress saveProgressScreen;

    /**
     * Started in the constructor. checkBonusAd polls it every frame on the bare level.
     */
    public FrameTimer interstitialTimer = new FrameTimer(2.0F);
    public FrameTimer backgroundTimer = new FrameTimer(2.0F);

    /**
     * Set on the first clearListeners call, so the static screens and stacked screens are disposed
     * only once even if clearListeners runs again.
     */
    public boolean disposed = false;

    /**
     * updateGameplay stops it once it elapses.
     */
    public FrameTimer introTimer;

    /**
     * spawnTapEffect shows at most one wave effect per 0.35 cooldown, and only while
     * tapEffectEnabled is true. The constructor sets that flag to false.
     */
    public FrameTimer tapEffectCooldown;
    public boolean tapEffectEnabled;

    public SpawnController spawnController;

    /**
     * onTouchDragged clicks a map object only while this timer is inactive and then starts it.
     * updateGameplay stops it when it elapses, so taps closer together than 0.05 are ignored.
     */
    public FrameTimer clickCooldown;

    public int frameIndex;

    public TutorialManager tutorialManager;

    /**
     * Filled only when Game.IS_INK_ENABLED is set, from the current restaurant's index.
     */
    public int savedPlayerIndex;

    /**
     * The order of steps matters here. viewStack is created and instance is assigned before
     * initScreensAfterConstruct, because that method reads getInstance().viewStack to push the
     * loading screen. TaskRunner also receives this view after instance is set.
     */
    public GameplayView() {
        super("ViewGameplay");
        viewId = 500;
        GlobalState.DISABLE_EXIT_PROMPT = true;


        Bitmap.LOADER_THREAD_ENABLED_FLAG = false;

        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        loadPlayTimeFromPrefs();
        cinematicTimer = new FrameTimer(999.0F);

        playTimerTick = new FrameTimer(1.0F);
        // Builds a fresh level timer from the limit text. An unparsable limit makes the
        // constructor throw here.
        levelTimer = new FrameTimer(Integer.parseInt(levelTimeLimitText));
        LevelSelectScreen.preload();
        LevelSelectScreen.prepare();

        GameAssets.loadCommon();
        GameAssets.loadGameplay();
        SparkEmitter._initStatic();

        introTimer = new FrameTimer(1.0F);
        entityManager = new EntityManager();
        // A new empty stack, so initScreensAfterConstruct finds no top screen to unload and only
        // pushes the loading screen.
        viewStack = new ObjectArrayList();

        tapEffectCooldown = new FrameTimer(0.35F);
        tapEffectEnabled = false;

        InteractiveObject.selected = null;
        PlatformService2.resetState();

        SoundEffect.lastPlayTime = 0L;

        instance = this;

        initScreensAfterConstruct();

        spawnController = new SpawnController();

        GameGDX.instance.onGameplayStart();
        GameplayRecorderHandler.setEnabled(true);
        clickCooldown = new FrameTimer(0.05F);

        propertyMapA = new PropertyMap();
        propertyMapB = new PropertyMap();

        frameIndex = 0;

        adManager = new TaskRunner(this);

        tutorialManager = TutorialManager.create();

        // A failure to load the offline level config is printed and construction carries on.
        // checkBonusAd then depends on whatever state OfflineLevelsConfig is left in.
        try {
            OfflineLevelsConfig.load(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        touchLocked = false;
        if (Game.IS_INK_ENABLED) {
            savedPlayerIndex = PlayerProgress.getPlayerIndex(RestaurantManager.findCurrentRestaurant().getRestaurantIndex());
        }
        // Copies the objective texts that PlayerProgress has queued. updateScreen shows them
        // through showObjectiveTexts once no screen is stacked.
        setViewList(PlayerProgress.pendingObjectiveTexts);
        interstitialTimer.start();
    }

    /**
     * Called from onResume to clear the previous level's food, customer and kitchen statics.
     * Boss.current survives when Game.DO_NOT_SET_BOSS_TO_NULL is set. FoodOrder.spareFoods is the
     * one list given a new empty instance instead of null.
     */
    public static void resetStatics() {
        if (!Game.DO_NOT_SET_BOSS_TO_NULL) {
            Boss.current = null;
        }
        // The level's kitchen, queues, foods and order bubbles: each list is made anew (when null) by
        // the next map's objects, so the previous level's never stay in them.
        FoodOrder.uniqueFoodsServed = 0;
        FoodOrder.uniqueFoods = null;
        FoodContainer.readyFoodCount = 0;
        WaitingCustomer.spawnTimer = -1.0F;
        WaitingCustomer.pickedFromPool = false;

        FoodContainer.lastRandomFood = null;
        FoodContainer.foodIdIndexList = null;

        Customer.instances = null;

        FoodOrder.activeFoods = null;
        FoodOrder.spareFoods = new ObjectArrayList();
        FoodContainer.containers = null;
        FoodContainer.containerRegistry = null;

        CustomerOrderBubble.activeCustomers = null;

        WaitingCustomer.allCustomers = null;
        WaitingCustomer.activeCustomers = null;

        CookingStation.waitingItems = null;
        CookingStation.heldItems = null;

        // Recreated rather than stopped, so the next level starts with a fresh timer of the
        // configured length.
        levelTimer = new FrameTimer(Integer.parseInt(levelTimeLimitText));
    }

    /**
     * Loads and starts the current level's map, then points the camera at the active player. It
     * returns true on every path that completes, and getLevel() requires entityManager to be set.
     */
    public static boolean saveGameData() {

        final GameMap map = GameMap.obtain();
        // The map is the current level's own. A level that names no map falls back to the first
        // level's map.
        String levelId = LevelManager.getCurrentLevel()
                .getMapPath();
        if (levelId == null) {
            levelId = LevelManager.getLevelById(0).getMapPath();
        }

        map.loadMap(101, new String[]{levelId}, null, ".tex", "gameData", new Cutscene());
        map.start();

        CameraController.setTarget(getLevel());

        return true;
    }

    /**
     * Requires a live view, because getInstance() is dereferenced without a null check. Returns
     * true only when the stack is non-empty and its top screen has id 430.
     */
    public static boolean isType430Active() {
        return getInstance().viewStack != null && getInstance().viewStack.size() > 0 && ((GameScreen) getInstance().viewStack.peek()).screenId == 430;
    }

    public static void setInputBlocked(boolean blocked) {
        inputBlocked = blocked;
    }

    /**
     * Scans the whole stack, so it returns true when a LevelClearScreen sits anywhere on it, not
     * only on top. Returns false when there is no view or no stack.
     */
    public static boolean hasBossInScreen() {
        if (instance != null && instance.viewStack != null) {
            ObjectArrayList scrStack = instance.viewStack;
            for (int i = 0; i < scrStack.size(); i++) {
                GameScreen scr = (GameScreen) scrStack.get(i);
                if (scr instanceof LevelClearScreen) return true;
            }
        }
        return false;
    }

    /**
     * The scan in hasBossInScreen runs first. That returns false when there is no view, before
     * instance.viewStack is dereferenced. The result is true only when a LevelClearScreen is the
     * top screen.
     */
    public static boolean isBossActive() {
        if (hasBossInScreen()) {
            return instance.viewStack.peek() instanceof LevelClearScreen;
        }
        return false;
    }

    public static boolean isRewardScreenActive() {
        return false;
    }

    /**
     * Returns true when pauseView itself is anywhere on the stack, compared by reference. Returns
     * false when there is no view.
     */
    public static boolean isPrimaryScreenActive() {
        if (getInstance() == null) return false;
        ObjectArrayList scrStack = getInstance().viewStack;
        for (int i = 0; scrStack != null && i < scrStack.size(); i++) {
            GameScreen scr = (GameScreen) scrStack.get(i);
            if (scr == pauseView) return true;
        }
        return false;
    }

    public static boolean isShopScreenActive() {
        return false;
    }

    /**
     * Same scan as isPrimaryScreenActive, but it looks for saveMeView.
     */
    public static boolean isSecondaryScreenActive() {
        if (getInstance() == null) return false;
        ObjectArrayList scrStack = getInstance().viewStack;
        for (int i = 0; scrStack != null && i < scrStack.size(); i++) {
            GameScreen scr = (GameScreen) scrStack.get(i);
            if (scr == saveMeView) return true;
        }
        return false;
    }

    /**
     * Like isType430Active, but for id 418. It also needs a non-null instance.
     */
    public static boolean isType418Active() {
        return getInstance().viewStack != null && getInstance().viewStack.size() > 0 && ((GameScreen) getInstance().viewStack.peek()).screenId == 418;
    }

    /**
     * While this returns true, onStart2, onBackPressed and every touch handler ignore input, and
     * updateScreen updates only the HUD. spawnSuperServe is what adds such an overlay.
     */
    public static boolean hasActiveOverlay() {
        if (GameHud.transitions != null) {
            for (int i = 0; i < GameHud.transitions.size(); i++) {
                ServeTransition overlay = (ServeTransition) GameHud.transitions.get(i);
                // This returns true as soon as any overlay is a super-serve effect. A null overlay list
                // counts as no overlay.
                if (overlay.isSuperServe()) return true;
            }
        }
        return false;
    }

    public static void noopHook() {
    }

    /**
     * Only the music volume factor changes here; setTimeScale changes the speeds. The call returns
     * early when both the current and the requested timeScale differ from 1, so going from 0.5 to
     * 0.3 keeps the factor. Normal speed sets the factor to 1.0 and any other speed sets it to
     * 0.3. setVolume is then called with the track's current volume so that the factor takes
     * effect. Nothing happens when music is off or no track is playing.
     */
    public static void applyTimeScale(float speedScale, float timeScale) {

        if (GameplayView.timeScale != 1.0F && timeScale != 1.0F) return;
        if (speedScale == 1.0F && timeScale == 1.0F) {
            if (PlayerSettings.isMusicOn()) {
                MusicTrack track = MusicManager.currentMusic;
                if (track != null) {
                    float systemVolume = track.getVolume();
                    Game.musicVolumeFactor = 1.0F;
                    MusicManager.setVolume(systemVolume);
                }
            }
        } else if (PlayerSettings.isMusicOn()) {
            MusicTrack track = MusicManager.currentMusic;
            if (track != null) {
                float systemVolume = track.getVolume();
                Game.musicVolumeFactor = 0.3F;
                MusicManager.setVolume(systemVolume);
            }
        }
    }

    public static void noopHook2() {
    }

    /**
     * All sounds stop first. Then true quits through GameManager.quit(1), and false asks for view
     * 500, the id this view gives itself in its constructor.
     */
    public static void exitLevel(boolean addPendingObjectives) {

        CursorIterator iterator = entityManager.getObjects().iterator();
        while (iterator.hasNext()) {
            PlayerEntity player = (PlayerEntity) iterator.next();
        }
        SoundManager.stopAllSounds();

        if (addPendingObjectives) GameManager.quit(1);
        else Game.setView(500);
    }

    /**
     * The checkpoint's music trigger is activated first, then each named switch in order. Every
     * name must resolve in GameMap.namedEntities, because the looked-up entity is cast and called
     * without a null check.
     */
    public static void disposeSelectedLevel() {
        if (checkpointData != null) {
            String mtKey = checkpointData.getMusicTrigger();
            if (mtKey != null) {
                ((MusicTrigger) GameMap.namedEntities.get(mtKey)).activate();
            }

            String[] switches = checkpointData.getSwitchIds();
            for (int i = 0; switches != null && i < switches.length; i++) {
                ((Switch_v2) GameMap.namedEntities.get(switches[i])).activate();
            }
        }
    }

    /**
     * Reads the string that savePlayTime writes, with a default of "0" for a first run. A stored
     * value that is not a decimal long makes Long.valueOf throw.
     */
    public static void loadPlayTimeFromPrefs() {
        playTimeSeconds = Long.valueOf(PreferencesStore.getString("noOfSecondsInGameplay", "0"));
    }

    public static void savePlayTime() {
        PreferencesStore.putString("noOfSecondsInGameplay", "" + playTimeSeconds);
    }

    public static void logEvent(String eventKey) {
    }

    /**
     * A positive duration records the current speed and time scale as start points.
     * updateSlowMotion then eases toward the targets frame by frame. A duration of 0 or less
     * applies the targets at once through setTimeScale. applyTimeScale runs first in both cases,
     * so the music volume factor changes straight away.
     */
    public static void startSlowMotion(float movement, float sound, float duration) {
        if (duration > 0) {
            shakeFrames = 0;
            slowMotionActive = true;
            slowMoTarget = movement;
            slowMoSecondary = sound;
            slowMoDuration = duration;
            savedSpeedScale = Player.speedScale;
            savedTimeScale = timeScale;
            applyTimeScale(movement, sound);
        } else {
            applyTimeScale(movement, sound);
            setTimeScale(movement, sound);
        }
    }

    /**
     * For example, a timeScale of 0.5 doubles the particle frame rate to 120. A timeScale of 0
     * gives a float Infinity rather than throwing.
     */
    public static void setTimeScale(float ratio, float timeScale) {
        Player.speedScale = ratio;
        GameplayView.timeScale = timeScale;
        ParticleEffect.setFrameRate(60.0F / timeScale);
    }

    /**
     * Queues the save-me screen. showObjectiveFail calls this when the tutorial has no hint to
     * show for the fail reason.
     */
    public static void showFailScreen() {
        getInstance().setPendingView(saveMeView);
    }

    /**
     * Tears down the kitchen item lists, the entity manager and the live view without the full
     * reset in onResume. clearListeners then also disposes the view's screens.
     */
    public static void clearStatic() {
        CookingStation.waitingItems = null;
        CookingStation.heldItems = null;
        if (entityManager != null) entityManager.dispose();
        entityManager = null;
        if (instance != null) instance.clearListeners();
        instance = null;
    }

    /**
     * Requires a live view. levelStars becomes the pos argument of startLevel. Without success or
     * without an upgrade shop, view 505 is requested instead.
     */
    public static void onSaveDone(boolean success, int levelIndex, int levelStars, String saveKeyD) {
        // The clear screen's upgrade tap opens the kitchen that an upgrade-kitchen level prepared.
        if (success && getInstance().upgradeShopScreen != null) startLevel(levelIndex, levelStars);
        else Game.setView(505);
    }

    /**
     * When the levels config is off and there are two or fewer levels, gameplay is reloaded as
     * view 500 and nothing else is done. Otherwise the chosen level and position are written into
     * UpgradeShopScreen's statics, and the upgrade shop's layout is rebuilt. That last step needs
     * upgradeShopScreen to be non-null.
     */
    public static void startLevel(int levelId, int pos) {
        int totalLevels = LevelManager.levelCount;
        if (!Game.ENABLE_LEVELS_CONFIG && totalLevels <= 2) {
            Game.setView(500);
            return;
        }

        hasBossInScreen();

        if (LevelHistory.isLevelViewed(levelId, pos)) {
            UpgradeShopScreen.levelViewed = true;
        }

        // Only while a clear screen is stacked: a level below its restaurant's minLevel is moved
        // forward and its position is forced to 1. With ink enabled, the target is the number
        // before the first "-" of the level label, so a label like "12-3" gives 12. A target lower
        // than levelId is ignored, so the level is only ever raised.
        if (hasBossInScreen()) {
            RestaurantConfig config = RestaurantManager.findRestaurantForLevel(levelId);
            if (levelId < config.minLevel) {
                int skipLevelId;
                if (Game.IS_INK_ENABLED) {
                    skipLevelId = Integer.parseInt(LevelSelectScreen.getLevelLabel(config, true).split("-")[0]);
                } else {
                    skipLevelId = levelId;
                }
                if (skipLevelId > levelId) {
                    levelId = skipLevelId;
                }
                pos = 1;
            }

            LevelManager.setPendingLevel(LevelClearScreen.pendingLevel, LevelClearScreen.pendingStage);
        }

        UpgradeShopScreen.soundBank = RestaurantManager.findRestaurantForLevel(levelId);
        UpgradeShopScreen.selectedLevel = levelId;
        UpgradeShopScreen.selectedPosition = pos;
        getInstance().upgradeShopScreen.resetLayout();
    }

    public static void flushAnalytics() {
        GameManager.flush();
    }

    /**
     * Flags each super-serve transition with setRemove(true) and leaves every other transition
     * alone.
     */
    public static void removeFinishedEntities() {
        // Unlike hasActiveOverlay, this expects GameHud.transitions to be non-null.
        for (int i = 0; i < GameHud.transitions.size(); i++) {
            ServeTransition overlay = (ServeTransition) GameHud.transitions.get(i);
            if (overlay.isSuperServe()) {
                overlay.setRemove(true);
            }
        }
    }

    /**
     * onLoad is the call used on a screen that is leaving the stack, as clearScreens also shows.
     * Any current top screen gets it and is removed. A new LevelLoadingScreen (id 400) is then
     * brought through onUnload and onResume and pushed. While it stays on the stack, updateScreen
     * and drawScene stop at it. An analytics failure is logged and does not stop the push.
     */
    public static synchronized void initScreensAfterConstruct() {
        ObjectArrayList stack = getInstance().viewStack;
        GameScreen top = (GameScreen) stack.peek();
        if (top != null) {
            top.onLoad();
            stack.remove(top);
        }
        LevelLoadingScreen.firstLoad = true;
        LevelLoadingScreen loadingScreen = new LevelLoadingScreen(400, instance, "screenLoading");
        loadingScreen.onUnload();
        loadingScreen.onResume();
        stack.add(loadingScreen);
        try {
            ObjectMap params = new ObjectMap();
            params.put("ScreenName", loadingScreen.screenName);
            Analytics.logEvent("game_view_screen", params, false);
        } catch (Exception e) {
            DebugManager.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Queues the pause screen and pauses the music. Callers in this class pair it with
     * pauseGameplay.
     */
    public static void showResultScreen() {
        getInstance().setPendingView(pauseView);
        MusicManager.pauseMusic();
    }

    public static GameplayView getInstance() {
        return instance;
    }

    /**
     * Throws when entityManager is null, for example after clearStatic or clearListeners.
     * getPlayer is the null-safe form.
     */
    public static PlayerEntity getLevel() {
        return entityManager.getActive();
    }

    /**
     * failPending makes the first fail win. Further fails are ignored until handleLevelEvent or
     * levelEndDelay clears the flag. The reason string goes to SaveMeScreen.currentPlace and
     * matches the cases in handleLevelEvent. If the tutorial can give a hint for that reason, the
     * hint is shown instead of the save-me screen.
     */
    public static void showObjectiveFail(String failReason) {
        if (getLevel().failPending) return;
        getLevel().failPending = true;

        SaveMeScreen.currentPlace = failReason;
        LevelSelectScreen.setFailed(true);
        if (TutorialManager.getInstance().canShowHint(failReason)) {
            TutorialManager.getInstance().checkSaveMeHint();
        } else {
            showFailScreen();
        }
    }

    /**
     * Integer division rounds the ticks down to a multiple of 30. For example, 95 ticks gives 95 /
     * 30 = 3, and the text is "90".
     */
    public static String getPlayTimeText() {
        int interval = cinematicTimer.getTicks() / 30;
        return "" + interval * 30;
    }

    /**
     * Goal type 5 is checked before type 4, so a level with both fails with "time". If neither
     * goal exists at the current stars, only an error is logged and no fail is raised.
     */
    public static void failBySecondaryObjective() {
        LevelObjective condition = LevelManager.getCurrentLevel().findGoalOfType(LevelManager.getCurrentStars(), 5);
        LevelObjective condition_2 = LevelManager.getCurrentLevel().findGoalOfType(LevelManager.getCurrentStars(), 4);
        if (condition != null) {
            showObjectiveFail("time");
        } else if (condition_2 != null) {
            showObjectiveFail("customers");
        } else {
            PlatformService2.logError("Failed Objective null", "failed to retrieve the secondary failed objective condition");
        }
    }

    public static float getTimeScale() {
        return timeScale;
    }

    /**
     * The checks run in order: type 6 gives "noBurn", then 8 gives "noLeave", then 7 gives
     * "noThrow". "noThrow" is raised only while levelTimer is not running, so a running timer
     * suppresses that fail silently.
     */
    public static void failByTertiaryObjective() {
        LevelObjective burnCondition = LevelManager.getCurrentLevel().findGoalOfType(LevelManager.getCurrentStars(), 6);
        LevelObjective leaveCondition = LevelManager.getCurrentLevel().findGoalOfType(LevelManager.getCurrentStars(), 8);
        LevelObjective throwCondition = LevelManager.getCurrentLevel().findGoalOfType(LevelManager.getCurrentStars(), 7);

        if (burnCondition != null) {
            showObjectiveFail("noBurn");
        } else if (leaveCondition != null) {
            showObjectiveFail("noLeave");
        } else if (throwCondition != null) {
            if (!levelTimer.isActive()) showObjectiveFail("noThrow");
        } else {
            PlatformService2.logError("Failed Objective null", "failed to retrieve the tertiary failed objective condition");
        }
    }

    public void setObjectives(boolean f, ButtonType obj) {
    }

    /**
     * The development keys work only when Game.STATIC_RESOLUTION is off. Key 159 adds 100 to each
     * of currency types 1 and 0, and to the score. Keys 160 and 158 both open the fail flow, 157
     * raises the secondary-objective fail, 165 finishes the level and 166 flips the debug toggle.
     * Key 109 quits only when the camera allows it. The tutorial overlay receives keys only while
     * Constants.IS_TUTORIAL_ENABLED is false.
     */
    @Override
    public void onKeyPressed(int keycode, int action) {
        if (!Game.STATIC_RESOLUTION) {
            if (keycode == 166) {
                Game.debugToggle ^= true;
            }
            // for cheats
            if (keycode == 159) {
                Currency.addAmount(100, 1);
                Currency.addRcDisplay(100);
                Currency.addAmount(100, 0);
                Currency.addPcDisplay(100);
                LevelSession.addScore(100);
                GameHud.checkObjectiveReached();
            }
            if (keycode == 160) {
                getInstance().goToFailScreen();
            }
            if (keycode == 157) {
                getInstance();
                failBySecondaryObjective();
            }
            if (keycode == 165) {
                getLevel().finishLevel();
            }
            if (keycode == 158) {
                getInstance().goToFailScreen();
            }
        }
        if (DebugManager.topLevelDebug) CheatInput.keyPressed(keycode);
        if (keycode == 109 && CameraController.canExit()) {
            GameManager.quit(2);
        }
        if (!Constants.IS_TUTORIAL_ENABLED) TutorialOverlay.handleKeyDown(keycode, action);
    }

    /**
     * saveProgressScreen stays null until createSaveProgressScreen runs. onResume disposes it.
     */
    public void showSaveScreen() {
        setPendingView(saveProgressScreen);
    }

    /**
     * Only the top screen receives the key-up. The tutorial overlay also receives it while the
     * tutorial flag is false.
     */
    @Override
    public void onKeyReleased(int keyCode, int type) {
        GameScreen scr = (GameScreen) viewStack.peek();
        if (scr != null) scr.onKeyUp(keyCode);
        if (!Constants.IS_TUTORIAL_ENABLED) {
            TutorialOverlay.handleKeyUp(keyCode, type);
        }
    }

    @Override
    public void onScroll(int val, int what) {
        GameScreen screen = (GameScreen) viewStack.peek();
        if (screen != null) screen.onScroll(val, what);
    }

    /**
     * True when the top screen has id 418 or 404. An empty stack returns false.
     */
    public boolean hasNormalScreen() {
        if (viewStack != null && viewStack.size() > 0) {
            int screenId = ((GameScreen) viewStack.peek()).screenId;
            if (screenId == 418 || screenId == 404)
                return true;
        }
        return false;
    }

    /**
     * Returns at once while the tutorial blocks, so the map, spawning and the camera freeze during
     * a blocking hint. The steps between GameState.beginUpdate and endUpdate run in a fixed order.
     * Map preUpdate runs before the difficulty balancing, spawning runs before postUpdate, and
     * then the camera updates. A camera with no target is restarted, and any error from that
     * restart is swallowed. The HUD updates here only when no screen is stacked or the top screen
     * has id 423.
     */
    public void updateGameplay() {

        if (TutorialManager.getInstance() != null && TutorialManager.getInstance().isBlocking()) {
            return;
        }

        GameState.beginUpdate();
        TutorialOverlay.update();

        if (GameMap.getCurrent() != null) {
            GameMap.getCurrent().preUpdate();
            DdaManager.balanceLevelRewards();
        }

        if (introTimer != null && introTimer.update()) {
            introTimer.stop();
        }
        if (clickCooldown.update()) {
            clickCooldown.stop();
        }
        spawnController.update();

        if (GameMap.getCurrent() != null) GameMap.getCurrent().postUpdate();

        CameraController.update();
        try {
            if (CameraController.target == null) {
                boolean locked = CameraController.locked;
                CameraController.restart(false);
            }
        } catch (Throwable e) {}

        EntityEditorWindow.getInstance().update();

        GameState.endUpdate();

        LevelSession.update();


        if (viewStack.size() == 0 || ((GameScreen) viewStack.peek()).screenId == 423) GameHud.update();
    }

    /**
     * The upgrade shop takes the event first. A running overlay swallows it. Otherwise the top
     * screen handles it as back, or, on the bare level with a HUD, the pause screen opens and play
     * pauses.
     */
    @Override
    public void onStart2() {
        if (upgradeShopScreen != null && upgradeShopScreen.isActive()) {
            upgradeShopScreen.onStart2();
            return;
        }

        if (hasActiveOverlay()) return;

        if (viewStack.size() > 0) {
            ((GameScreen) viewStack.peek()).onBack();
        } else if (GameHud.instance != null) {
            showResultScreen();
            pauseGameplay();
        }
    }

    /**
     * Called only from updateScreen's no-screen branch, so the level timer and the play-time
     * counter advance only while the bare level runs.
     */
    public final void tickTimers() {
        if (levelTimer.update()) {
            levelTimer.stop();
        }

        if (playTimerTick.update()) {
            ++playTimeSeconds;
        }
    }

    /**
     * Each call advances a fixed 16 ms whatever the real frame time, and the count is clamped so
     * that the equality check always ends the transition. With a duration of 0.5, sm is 500. The
     * 31st call reaches 496, the 32nd gives 512, which is clamped to 500, and slow motion stops.
     */
    public final void updateSlowMotion() {
        if (slowMotionActive) {
            // shakeFrames counts elapsed milliseconds of the transition
            int sm = (int) (slowMoDuration * 1000);
            shakeFrames += 16;
            if (shakeFrames > sm) shakeFrames = sm;

            float movement = Easing.interpolate(savedSpeedScale, slowMoTarget, shakeFrames, sm);
            float timeScale = Easing.interpolate(savedTimeScale, slowMoSecondary, shakeFrames, sm);

            setTimeScale(movement, timeScale);

            if (shakeFrames == sm) {
                slowMotionActive = false;
            }
        }
    }

    /**
     * Stacked screens draw bottom to top. The bare map is drawn only when none are stacked. The
     * upgrade shop can draw alone or above the rest, depending on drawsUnderlying.
     */
    @Override
    public void drawFrame(PolygonSpriteBatch ex, float frameDeltaTime) {
        if (upgradeShopScreen != null && upgradeShopScreen.isActive()) {
            upgradeShopScreen.drawFrame(ex, frameDeltaTime);
            if (!upgradeShopScreen.drawsUnderlying()) return;
        }

        if (entityManager != null && entityManager.getActive() != null) {
            DebugView.setDebugValue("drawOrder", entityManager.getActive().drawOrder);
        }

        if (viewStack.size() > 0) {
            for (int i = 0; i < viewStack.size(); i++) {
                GameScreen screen = (GameScreen) viewStack.get(i);
                screen.drawScreen(ex);
            }
        } else drawEngine(ex);
    }

    @Override
    public void drawModels(ModelBatch modelBatch) {

    }

    /**
     * The sprite pass: the upgrade shop draws the scene under itself only when drawsUnderlying is
     * true. In debug mode the session timer is written at a fixed point, 275 by 55.
     */
    @Override
    public void drawSprites(PolygonSpriteBatch polygonSpriteBatch) {
        if (upgradeShopScreen != null && upgradeShopScreen.isActive()) {
            if (upgradeShopScreen.drawsUnderlying()) {
                drawScene(polygonSpriteBatch);
            }
            upgradeShopScreen.drawSprites(polygonSpriteBatch);
            return;
        }
        drawScene(polygonSpriteBatch);
        if (DebugManager.topLevelDebug) {
            Bitmap.drawStringAnchored(polygonSpriteBatch, DurationFormat.formatMinutesSeconds(GameManager.sessionTimer.getTicks()), 275.0F, 55.0F, Vector32.ZERO);
        }
    }

    /**
     * The pause screen opens only on the bare level while Game.saveMeDefaultPercent is 50.
     * goToFailScreen and onLevelCleared set it to 52 and 53 when they show an ad, and while it
     * holds those values the check fails. Play time is saved on every press, and preferences are
     * flushed on a new background thread each time.
     */
    @Override
    public void onBackPressed() {

        if (upgradeShopScreen != null && upgradeShopScreen.isActive()) {
            upgradeShopScreen.onBackPressed();
            return;
        }

        if (hasActiveOverlay()) return;

        if (viewStack.size() == 0 && Game.saveMeDefaultPercent == 50) {
            showResultScreen();
        }

        savePlayTime();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PreferencesStore.flushAll();
            }
        }).start();
    }

    /**
     * The top screen takes the press. With no screen stacked, it goes to the tutorial overlay
     * instead.
     */
    @Override
    public void onTouchDown(int id, int x, int y) {
        if (upgradeShopScreen != null && upgradeShopScreen.isActive()) {
            upgradeShopScreen.onTouchDown(id, x, y);
        } else if (!hasActiveOverlay()) {
            GameScreen scr = (GameScreen) viewStack.peek();
            if (scr != null) scr.onPointerDown(id, x, y);
            else TutorialOverlay.handleTouchDown(id, x, y);
        }
    }

    /**
     * This is the gameplay tap path. touch records the point before any early return. A tap on the
     * bare level is dropped when there is no map, when there is neither a tutorial nor a HUD, or
     * when touch is locked or the HUD blocks. A tutorial tap inside the target is snapped to the
     * target's centre. If advance() then returns true, the tap is used up.
     */
    @Override
    public void onTouchDragged(int id, int x, int y) {
        touch.setXY(x, y);

        if (upgradeShopScreen != null && upgradeShopScreen.isActive()) {
            upgradeShopScreen.onTouchDragged(id, x, y);
            return;
        }
        if (viewChanged) return;
        if (hasActiveOverlay()) return;

        spawnTapEffect(x, y);
        if (DebugManager.topLevelDebug && viewStack.size() == 0) {
            CheatInput.touchDragged(id, x, y);
        }

        // gameplay click handling; leaving the block passes the touch on to the top screen
        gameplayTouch:
        {
            if (viewStack.size() == 0) {
                if (GameMap.getCurrent() == null) return;
                if (!tutorialManager.isActive() && GameHud.instance == null) return;
                if (touchLocked) return;
                if (GameHud.isBlocking()) return;

                if (tutorialManager.isActive()
                        && !tutorialManager.hintBlocksTouch
                        && tutorialManager.isInTarget(x, y)) {
                    x = (int) tutorialManager.getTarget().x;
                    y = (int) tutorialManager.getTarget().y;
                    if (tutorialManager.advance()) {
                        return;
                    }
                }
                // Only one map-object click is allowed per clickCooldown period. An active
                // tutorial accepts only taps inside its target. A tap that falls on the held
                // cooking station is snapped to the station's position, in both world and screen
                // coordinates.
                if (!clickCooldown.isActive()) {
                    float tx = GameUtils.screenToWorldX(x);
                    float ty = GameUtils.screenToWorldY(y);
                    if (tutorialManager.hintBlocksTouch && tutorialManager.isActive()
                            && tutorialManager.isInTarget(x, y)) {
                        x = (int) tutorialManager.getTarget().x;
                        y = (int) tutorialManager.getTarget().y;
                        tx = GameUtils.screenToWorldX(x);
                        ty = GameUtils.screenToWorldY(y);
                        if (tutorialManager.advance()) {
                            return;
                        }
                    } else if (tutorialManager.isActive()) {
                        return;
                    }

                    if (!tutorialManager.isActive() && CookingStation.getInstance().isHolding() && CookingStation.getInstance().isTouching(tx, ty)) {
                        tx = (int) CookingStation.getInstance().position.x;
                        ty = (int) CookingStation.getInstance().position.y;
                        x = (int) GameUtils.worldToScreenX(tx);
                        y = (int) GameUtils.worldToScreenY(ty);
                    }
                    // The first object in the map's order that collides with the point gets the
                    // click. When none collides, the block is left and handling passes to the
                    // screen below.
                    CursorIterator i = GameMap.getCurrent().getObjects().iterator();
                    AnimatedGameObject target;
                    do {
                        if (!i.hasNext()) {
                            break gameplayTouch;
                        }
                        target = (AnimatedGameObject) i.next();
                    } while (target == null || !target.isCollisionWithPoint(tx, ty));

                    // While the station holds an item, a tap on anything other than the station is
                    // dropped. A click on the station's current target, or any click while the
                    // station is locked, detaches it first.
                    if (!tutorialManager.isActive()
                            && CookingStation.getInstance().isHolding()
                            && !CookingStation.getInstance().isTouching(tx, ty)) {
                        return;
                    }

                    if (CookingStation.getInstance().target == target
                            || CookingStation.getInstance().locked) {
                        CookingStation.getInstance().detach();
                    }

                    target.clickGameObject(tx, ty);

                    clickCooldown.start();
                }
            }
        }

        // While a clear screen is stacked and a blocking tutorial hint is showing, drags outside
        // the hint's target are dropped. A drag inside it is snapped to the target and advances
        // the tutorial.
        GameScreen scr = (GameScreen) viewStack.peek();
        if (scr != null) {

            if (hasBossInScreen() && tutorialManager.isActive() && tutorialManager.hintBlocksTouch) {
                if (!tutorialManager.isInTarget(x, y)) return;
                x = (int) tutorialManager.getTarget().x;
                y = (int) tutorialManager.getTarget().y;
                tutorialManager.advance();
            }
            scr.onPointerDrag(id, x, y);
        }
    }

    /**
     * This handler acts as the pointer release. The two empty branches drop the event during a
     * view change or a running overlay. On the bare level, a hit on the pause button pauses and
     * opens the pause screen and ends handling. Any other point goes to GameHud.onTap. The top
     * screen, if any, then receives onPointerUp.
     */
    @Override
    public void onTouchMoved(int id, int x, int y) {
        if (upgradeShopScreen != null && upgradeShopScreen.isActive()) {
            upgradeShopScreen.onTouchMoved(id, x, y);
        } else if (viewChanged) {
        } else if (hasActiveOverlay()) ;
        else {
            DdaManager.onDebugTouch(x, y);

            if (viewStack.size() == 0) {

                if (GameHud.isBlocking()) return;
                if (!Constants.IS_TUTORIAL_ENABLED) {
                    TutorialOverlay.handleTouchMoved(id, x, y);
                }
                if (GameHud.isPauseButtonHit(x, y)) {
                    pauseGameplay();
                    showResultScreen();
                    return;
                }
                GameHud.onTap(id, x, y);
            }
            GameScreen screen = (GameScreen) viewStack.peek();
            if (screen != null) screen.onPointerUp(id, x, y);
        }
    }

    /**
     * Screen id 530. showSaveScreen needs this to have run first.
     */
    public void createSaveProgressScreen() {
        saveProgressScreen = new ScreenSaveYourProgress(530, this, "ScreenSaveYourProgress");
    }

    /**
     * Applies a save-me continue for the fail reason set by showObjectiveFail. "noThrow" starts
     * levelTimer and falls through into the "noBurn" and "noLeave" handling. "time" sets the
     * session time to starValue, or to 75 when starValue is -1, and extends the level by
     * Game.addCustomerOnSaveMe customers. "customers" extends by starValue, or by 3 when it is -1.
     * Every path clears failPending and closes the pending screen.
     */
    public void handleLevelEvent(String keyName, boolean reset, int starValue) {
        DdaManager.startSaveMeDda();
        GameHud.resetInput();

        switch (keyName) {
            case "noThrow":
                levelTimer.start();
            case "noBurn":
            case "noLeave":
                resetPowerUps();
                resetObjectivesCounters();
                ensureMinCustomers();
                CustomerSpawner.getInstance().extendLevel(Game.addCustomerOnSaveMe);
                addExtraTimeIfNeeded();
                break;
            case "time":
                addTime(starValue == -1 ? 75 : starValue);
                CustomerSpawner.getInstance().extendLevel(Game.addCustomerOnSaveMe);
                resetPowerUps();
                break;
            case "customers": {
                ensureMinCustomers();
                int custValue = starValue == -1 ? 3 : starValue;
                CustomerSpawner.getInstance().extendLevel(custValue);
                break;
            }
            default:
                break;
        }


        getLevel().failPending = false;

        setPendingView(null);
    }

    public void drawEngine(PolygonSpriteBatch polygonSpriteBatch) {
        if (GameMap.getCurrent() != null) GameMap.getCurrent().draw(polygonSpriteBatch);
    }

    /**
     * When the upgrade shop is active it takes the pause, and play time is not saved on that path.
     */
    @Override
    public void onPause() {
        if (upgradeShopScreen != null && upgradeShopScreen.isActive()) {
            upgradeShopScreen.onPause();
            return;
        }

        // The seconds counted so far are written to preferences.
        savePlayTime();
    }

    /**
     * 770 and 771 are the OpenGL GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA constants, so each pass
     * starts from ordinary alpha blending. With no screen stacked, the layers are drawn back to
     * front: tutorial overlay, HUD backdrop, HUD, map entities, HUD top layer, tutorial hint, the
     * optional level parameter panel and the effects.
     */
    public final void drawScene(PolygonSpriteBatch polygonSpriteBatch) {
        polygonSpriteBatch.setBlendFunction(770, 771);
        int count = viewStack.size();
        int i = 0;
        if (count == 0) {
            if (DebugManager.topLevelDebug) {
                LevelSession.drawDebug(polygonSpriteBatch);
            }
            TutorialOverlay.draw(polygonSpriteBatch);
            GameHud.paintExtra(polygonSpriteBatch);
            GameHud.paint(polygonSpriteBatch, true);
            if (GameMap.getCurrent() != null) GameMap.getCurrent().drawEntities(polygonSpriteBatch);
            GameHud.paintOverlay(polygonSpriteBatch);
            tutorialManager.draw(polygonSpriteBatch);
            try {
                if (DebugView.showLevelParams) {
                    // The current level's own entry from the level config.
                    // (kept by LevelInfo when the level config is read).
                    JsonValue json = LevelManager.getCurrentLevel().params;
                    // The panel grows 30 pixels per parameter from y = 100. Four parameters, for
                    // example, give a 120-pixel-high box.
                    Bitmap.fillRect(polygonSpriteBatch, GameManager.screenWidth / 2, 100, 1000, json.size * 30, 0, 0, 0, 150);
                    for (; i < json.size; i++) {
                        JsonValue val = json.get(i);
                        Bitmap.drawString(polygonSpriteBatch, val.name + " : " + val.asString(), GameManager.screenWidth / 2, i * 30 + 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            EffectPool.getInstance().render(polygonSpriteBatch);
        } else {
            // The effect pool renders once for each stacked screen, before that screen's overlay.
            // Two stacked screens mean two effect passes.
            for (; i < viewStack.size(); i++) {
                GameScreen screen = (GameScreen) viewStack.get(i);
                // only the topmost screen dims what lies behind it
                if (i == viewStack.size() - 1 && screen.canLeave()) {
                    screen.drawBackdrop(polygonSpriteBatch);
                }
                EffectPool.getInstance().render(polygonSpriteBatch);
                screen.drawOverlay(polygonSpriteBatch);
                // A LevelLoadingScreen stops drawing here. Screens above it, the map's top layer, the
                // camera debug, the HUD and the debug text are all skipped while it is on the
                // stack.
                if (screen instanceof LevelLoadingScreen) {
                    return;
                }
            }
        }

        // Drawn after either branch, unless a loading screen ended the pass. The map's top layer
        // comes first, then the clear-screen effects in entityList, the camera overlay and the
        // debug HUD.
        if (GameMap.getCurrent() != null) GameMap.getCurrent().drawTop(polygonSpriteBatch);
        drawEntityList(polygonSpriteBatch);
        CameraController.renderOverlay(polygonSpriteBatch);
        drawHud(polygonSpriteBatch);

        if (DebugManager.topLevelDebug || Game.showDebugInfo) {
            try {
                Bitmap.drawString(polygonSpriteBatch, LevelManager.getCurrentLevel().toString(), 100.0F, 200.0F);
                if (LevelManager.debugLevelClicked) {
                    Bitmap.drawString(polygonSpriteBatch, "clicked Level " + LevelManager.clickedWorld + "-" + LevelManager.clickedLevel, 100.0F, 230.0F);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (DebugManager.topLevelDebug) {
            DdaManager.drawDebugInfo(polygonSpriteBatch);
        }
    }

    /**
     * While the tutorial is active, the keys stay queued for a later frame. The first five keys
     * are spread around the screen centre with 200 spacing, and each transition starts from its
     * objective text's current skeleton position.
     */
    public void showObjectiveTexts() {
        if (TutorialManager.getInstance().isActive()) return;
        int textsToShow = pendingTextKeys.size();
        if (textsToShow > 5) textsToShow = 5;

        float[] obj_positions = GameUtils.distribute(GameManager.screenWidth / 2, textsToShow, 200.0F);
        for (int i = 0; i < textsToShow; i++) {
            String text = (String) pendingTextKeys.get(i);
            float position = obj_positions[i];
            LevelSelectBoosterButton obj = GameHud.getObjectiveText(text);
            float objcurr_x = obj.animationController.skeleton.getX();
            float objcurr_y = obj.animationController.skeleton.getY();
            Vector32 obj_current_pos = new Vector32(objcurr_x, objcurr_y);
            GameHud.transitions.add(new ServeTransition(text, position, obj_current_pos));
        }
        pendingTextKeys.clear();
    }

    /**
     * Effects appear only while a screen is stacked, which makes levelClearScreen's flag a
     * requirement on that path. The cooldown starts only when VFX actually returned an effect.
     */
    public final void spawnTapEffect(int x, int y) {
        if (!tapEffectEnabled) return;
        if (tapEffectCooldown.isActive()) return;

        if (viewStack.size() == 0 || levelClearScreen.suppressTapEffect) {
            return;
        }

        GameEntity effect = VFX.createVFX(VFX.WAVE, x, y, false, 1, null);
        if (effect != null) {
            effect.drawOnGUILayerOnTopOfScreens = true;
            tapEffectCooldown.start();
        }
    }

    /**
     * Placement names are registered in order: the quick booster pack when a popup is given, then
     * each eligible pack, then the shop, which is always registered. The pack loop runs only with
     * IAP enabled and a loaded pack list.
     */
    @Override
    public void setAdListener(IapPack popup) {
        super.setAdListener(popup);
        if (popup != null) {
            setAdPlacement("setScreen-quickBoosterPack");
        }
        if (PackManager.packSetAll != null && Game.ENABLE_IAP) {
            for (int i = 0; i < PackManager.packSetAll.size(); i++) {
                IapPack pack = IapPack.findPackById(((IapPack) ((SkeletonSprite) PackManager.packSetAll.get(i)).firstData).id);
                // Only packs that are unowned, visible and priced get an action, and ad-removal
                // packs are left out when ads are already off. The suffix is the pack's position
                // in PackManager.packSetAll, not its id.
                if (!pack.isPurchased() && !pack.isExpired() && !(pack.isRemoveAdsPack() && Game.areAdsDisabled) && pack.getPrice() != null)
                    setAdPlacement("setScreen-iapPack" + i);
            }
        }
        setAdPlacement("setScreen-shop");
    }

    /**
     * Sets the session time instead of adding to it. addTime(75) leaves exactly 75, which is why
     * ensureMinCustomers passes getTime() + 40.
     */
    public final void addTime(int t) {
        LevelSession.setTime(t);
    }

    /**
     * The default skin replaces a selected skin that is neither bought, nor default, nor unlocked
     * by subscription. An id with no matching skin is left as it is.
     */
    public void recheckSkin() {
        WaitressSkin skin = WaitressSkin.findById(PlayerSettings.getPlayerSkin());
        if (skin != null && !skin.isPurchased() && !skin.isDefault && !skin.isUnlockedBySubscription()) {
            PlayerSettings.setWaitressSkin(WaitressSkin.getDefaultSkin().id);
        }
    }

    /**
     * Screens leave from the bottom up, and each gets onLoad before it is removed.
     */
    public void clearScreens() {
        while (viewStack.size() > 0) {
            ((GameScreen) this.viewStack.get(0)).onLoad();
            viewStack.removeIndex(0);
        }
    }

    /**
     * A null exemption removes nothing. The paired i-- and i++ leave the index on the screen that
     * shifted into the removed slot, so no screen is skipped.
     */
    public void clearScreensExcept(GameScreen exemption) {
        if (exemption == null) return;
        int i = 0;
        while (i < viewStack.size()) {
            GameScreen viewStack2 = (GameScreen) viewStack.get(i);
            if (viewStack2 == exemption) {
                i++;
                continue;
            }
            viewStack2.onLoad();
            this.viewStack.removeIndex(i);
            i--;
            i++;
        }
    }

    public static void resetObjectivesCounters() {
        // The noBurn continue ("Reset over cook?"): a burnt food (ready = burnt, to be thrown) still
        // on its slot is cooked again, with the look it had before burning, as superCooker restores it.
        for (int i = 0; i < FoodOrder.activeFoods.size(); i++) {
            FoodOrder food = (FoodOrder) FoodOrder.activeFoods.get(i);
            if (!food.isServed() && food.isReady()) {
                food.setReady(false);
                food.autoReady = false;
                food.idleTimer.stopTimer();
                food.animation.select(food.savedAnimIndex, true, food.savedAnimMode);
                if (food.attachBone != null) food.parentBone = food.attachBone;
            }
        }
    }

    /**
     * Requires WaitingCustomer.activeCustomers to be non-null. The continue paths in
     * handleLevelEvent call this.
     */
    public void resetPowerUps() {
        for (int i = 0; i < WaitingCustomer.activeCustomers.size(); i++) {
            WaitingCustomer power = (WaitingCustomer) WaitingCustomer.activeCustomers.get(i);
            power.clearOrderPending();
        }
    }

    @Override
    public void onEntityEvent(int entityId, GameEntity entity, Object[] additionalData) {
        DebugManager.log("Event " + entityId + " from " + entity.getUID());
    }

    /**
     * The upgrade shop takes the id first. A pending leaderboard request that is not busy is
     * retried. Otherwise the id is given to the leaderboard screen and that screen is queued.
     */
    @Override
    public void onPendingId(int id) {
        if (upgradeShopScreen != null && upgradeShopScreen.isActive()) {
            upgradeShopScreen.onPendingId(id);
            return;
        }
        if (LeaderboardScreen.pending && !LeaderboardScreen.isBusy()) {
            LeaderboardScreen.retry();
        } else {
            leaderboardScreen.setPendingId(id);
            setPendingView(leaderboardScreen);
        }
    }

    @Override
    public void onEntityRemoved(GameEntity entity) {
        DebugManager.log("Entity Destroy Event " + entity.getUID());
    }

    @Override
    public void onEntityAdded(GameEntity entity) {
        DebugManager.log("Entity Create Event " + entity.getUID());
    }

    public void updateEntityPowerUps() {
        getLevel().refreshAllItems();
        resetPowerUps();
    }

    /**
     * The per-frame update. Ad tasks, the tap cooldown, the one-shot speed sound, slow motion, the
     * cinematic timer and the tutorial always run first. A running overlay updates only the HUD.
     * With screens stacked, gameplay still updates, with GameMap.updating raised around it, before
     * the top screen does.
     */
    @Override
    public void updateScreen() {
        if (upgradeShopScreen != null && upgradeShopScreen.isActive()) {
            upgradeShopScreen.runFrame();
            return;
        }

        adManager.updateTasks();

        String[] views = DebugManager.views;

        if (tapEffectCooldown.update()) tapEffectCooldown.stop();

        if (Game.playSpeedSoundPending) {
            SoundManager.playSound(153, false);
            Game.playSpeedSoundPending = false;
        }

        updateSlowMotion();

        cinematicTimer.update();

        if (tutorialManager != null) tutorialManager.update();
        if (hasActiveOverlay()) GameHud.update();
        else if (viewStack.size() > 0) {
            GameScreen screen = (GameScreen) viewStack.peek();
            try {
                if (getInstance() != null) {
                    GameMap.updating = true;
                    getInstance().updateGameplay();
                    GameMap.updating = false;
                }
                screen.updateScreen();
                // A loading screen on top returns here, which skips the clear-screen effects, the
                // effect pool and levelEndDelay for the whole load.
                if (screen instanceof LevelLoadingScreen) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tickTimers();
            if (pendingTextKeys.size() > 0) showObjectiveTexts();

            checkBonusAd();
            updateGameplay();
        }


        updateEntityList();
        EffectPool.getInstance().updateEffects();

        // When the end delay elapses, the level clears unless the top screen has id 404. Clearing
        // also resets failPending, so a fail that raced the delay does not block the clear.
        if (levelEndDelay.update()) {
            levelEndDelay.stop();
            if (viewStack.size() == 0 || ((GameScreen) viewStack.peek()).screenId != 404) {
                getLevel().failPending = false;

                onLevelCleared();
            }
        }
    }

    /**
     * Replaces pendingTextKeys with a fresh copy, so later changes to viewList do not reach it.
     * Unlike addObjective, duplicate keys are kept.
     */
    public void setViewList(ObjectArrayList viewList) {
        pendingTextKeys = new ObjectArrayList();
        pendingTextKeys = new ObjectArrayList();
        for (int i = 0; i < viewList.size(); i++) {
            String key = (String) viewList.get(i);
            pendingTextKeys.add(key);

        }
    }

    @Override
    public void onStringEvent(int code, String message) {
        if (viewStack.size() > 0) {
            ((GameScreen) viewStack.peek()).onKeyEvent(code, message);
        }
    }

    /**
     * Codes 2007 and 2008 with value 1 return before the screen sees them. With other values they
     * resolve a count of 100 for kinds 1 and 0. Codes 2012 and 2013 resolve kind 2. Code 2006 on
     * the bare level opens the quit dialog. Answering it with value 0, the "Yes" option, requests
     * view 517. Every event that does not return is also passed to the top screen. The purchase
     * codes read data[0].
     */
    @Override
    public void onDataEvent(int code, int value, String[] data) {
        if (code == 2007) {
            if (value == 1) {
                return;
            }
            PurchaseFlow.resolveCount(data[0], 100, 1);
        } else if (code == 2008) {
            if (value == 1) {
                return;
            }
            PurchaseFlow.resolveCount(data[0], 100, 0);
        } else if (code == 2012) {
            PurchaseFlow.resolveCount(data[0], 100, 2);
        } else if (code == 2013) {
            PurchaseFlow.resolveCount(data[0], 100, 2);
        } else if (viewStack.size() <= 0 && code == 2006) {
            PlatformService2.showOptions(DialogIds.QUIT, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"});
        } else if (code == DialogIds.QUIT && value == 0) {
            Game.setView(517);
        }

        GameScreen screen = (GameScreen) viewStack.peek();
        if (screen != null) {
            screen.onCommand(code, value, data);
        }
    }

    /**
     * currentView and entityManager are released on every call. The rest runs only once, guarded
     * by disposed. It disposes the static screens and every stacked screen, then sets viewStack,
     * instance and the tutorial to null. After this, calls that read viewStack or getInstance() on
     * this view fail.
     */
    @Override
    public void clearListeners() {
        if (this.currentView != null) {
            this.currentView.dispose();
        }
        this.currentView = null;

        if (entityManager != null) entityManager.dispose();
        entityManager = null;

        if (disposed) return;
        disposed = true;

        if (pauseView != null) {
            pauseView.dispose();
        }
        pauseView = null;

        if (failView != null) {
            failView.dispose();
        }
        failView = null;

        if (levelClearScreen != null) {
            levelClearScreen.dispose();
        }
        levelClearScreen = null;

        if (restaurantUnlockScreen != null) {
            restaurantUnlockScreen.dispose();
        }
        restaurantUnlockScreen = null;

        if (leaderboardScreen != null) {
            leaderboardScreen.dispose();
        }
        leaderboardScreen = null;

        if (clearView != null) {
            clearView.dispose();
        }
        clearView = null;

        if (saveMeView != null) {
            saveMeView.dispose();
        }
        saveMeView = null;

        if (levelStartPopup != null) {
            levelStartPopup.dispose();
        }
        levelStartPopup = null;

        for (int i = 0; viewStack != null && i < viewStack.size(); i++) {
            ((GameScreen) viewStack.get(i)).dispose();
        }

        viewStack = null;
        entityManager = null;
        propertyMapA = null;
        propertyMapB = null;
        instance = null;
        spawnController = null;
        spriteNode = null;

        if (tutorialManager != null) {
            tutorialManager.dispose();
        }
        tutorialManager = null;
        TutorialOverlay.dispose();
    }

    /**
     * The transition is stepped twice before it joins the HUD list. From then on hasActiveOverlay
     * is true and input is ignored until it is removed.
     */
    public void spawnSuperServe() {
        ServeTransition st = new ServeTransition("superServe", GameManager.screenWidth / 2, Vector32.ZERO);
        st.update();
        st.update();
        GameHud.transitions.add(st);
    }

    /**
     * With ads off, or with no interstitial due or available, the fail screen is queued directly.
     * Otherwise the "start" or the "middle" ad is shown, other slots are cached and
     * saveMeDefaultPercent becomes 52. On the ad paths this method does not queue failView.
     */
    public void goToFailScreen() {
        GameplayRecorderHandler.recordState(GameplayRecorderHandler.GameplayState.LevelFail);
        boolean interstitialAd = Game.shouldShowInterstitial("levelFail");

        if (Game.areAdsDisabled) {
            goToLevelSelect();

        } else if (interstitialAd && AdManager.isAdAvailable("start")) {
            Game.saveMeDefaultPercent = 52;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
            Game.markGradualInterstitialShown("levelFail");
        } else if (interstitialAd && AdManager.isAdAvailable("middle")) {
            Game.saveMeDefaultPercent = 52;
            AdManager.showAd("middle");
            AdManager.cacheAd("start");
            Game.markGradualInterstitialShown("levelFail");
        } else {
            goToLevelSelect();
        }
    }

    /**
     * Records the fail condition for the fail screen before running the same flow as
     * goToFailScreen.
     */
    public void failWithReason(String reason) {
        LevelFailedScreen.failCondition = LevelObjective.fromString(reason);
        goToFailScreen();
    }

    public void goToLevelSelect() {
        setPendingView(failView);
    }

    public void addObjective(String key) {
        if (pendingTextKeys.contains(key)) return;
        pendingTextKeys.add(key);
    }

    public void onSpriteNodeReady(SpriteNode node) {
    }

    /**
     * Tops the customer count up to at least three: with one customer left, the level is extended
     * by two. With three or more left, nothing changes.
     */
    public final void addExtraTimeIfNeeded() {
        if (CustomerSpawner.getInstance().getRemainingCustomers() < 3) {
            int extra = 3 - CustomerSpawner.getInstance().getRemainingCustomers();
            CustomerSpawner.getInstance().extendLevel(extra);
        }
    }

    public void onPopupClosed() {
    }

    @Override
    public void onEnter() {
    }

    /**
     * Adds 40 to the session time only when the level has goal type 5 at the current stars.
     * Customer counts are not touched here.
     */
    public final void ensureMinCustomers() {
        if (LevelManager.getCurrentLevel().findGoalOfType(LevelManager.getCurrentStars(), 5) != null) {
            addTime(LevelSession.getTime() + 40);
        }
    }

    public void onPopupEvent(IapPack popup, ButtonType whichButton) {
    }

    /**
     * Play time is saved before anything is reset. The body then clears bitmaps, global, shop,
     * sound, music, world and progress state. clearListeners disposes the screens and sets
     * instance and viewStack to null, and resetStatics clears the level statics. The upgrade shop
     * gets its own onResume before it is dropped. From then on this view cannot draw or update,
     * and the next gameplay needs a new GameplayView.
     */
    @Override
    public void onResume() {

        savePlayTime();

        Bitmap.clearCache();

        SaveMeScreen.saveMeCountSession = 0;
        SaveMeScreen.saveMePurchased = false;

        touchLocked = false;

        propertyMapA = null;
        propertyMapB = null;

        currentView = null;

        viewChanged = false;

        EffectPool.clearInstance();

        GlobalState.reset();
        Bitmap.disposeAll();
        Bitmap.clearAtlases();

        ShopState.reset();

        clearListeners();
        ResourcePool.clear();

        SoundManager.reset();
        SessionCache.current = null;
        MusicManager.reset();

        resetStatics();

        WorldState.reset();
        ComboManager.resetCombo();
        PlayerProgress.reset();
        EntityEditorWindow.reset();

        PlayerProgress.resetSession();

        GameInitializer.reset();

        ShopCatalog.reset();

        Bitmap.setPacking(Bitmap.Packing.NONE);

        InteractiveObject.selected = null;

        CustomerSpawner.instance = null;

        food.ComboText.resetPool();

        ShopCache.pending = null;
        Bitmap.LOADER_THREAD_ENABLED_FLAG = false;

        if (levelStartPopup != null) {
            levelStartPopup.dispose();
        }
        levelStartPopup = null;

        if (tutorialManager != null) {
            tutorialManager.dispose();
        }
        tutorialManager = null;

        if (upgradeShopScreen != null) {
            upgradeShopScreen.onResume();
            upgradeShopScreen = null;
        }

        if (saveProgressScreen != null) {
            saveProgressScreen.dispose();
        }
        saveProgressScreen = null;

        if (valleBexScreen != null) {
            valleBexScreen.dispose();
        }
        valleBexScreen = null;

        if (orderCompleteScreen != null) {
            orderCompleteScreen.dispose();
        }
        orderCompleteScreen = null;

        if (bonusScreen != null) {
            bonusScreen.dispose();
        }
        bonusScreen = null;

        if (notEnoughStarsScreen != null) {
            notEnoughStarsScreen.dispose();
        }
        notEnoughStarsScreen = null;

        // the screens above shared skeletons kept in GameAssets: release them, the camera and the map, as the map's teardown does
        CameraController.dispose();
        ResourceReleaser.releaseAll();
    }

    /**
     * interstitialTimer.update() is evaluated first, so it advances on every call even when a
     * later condition fails. The booster screen is queued only when the offline config is enabled
     * with no ads left, ads are on, no ad is showing and no overlay is open.
     */
    public void checkBonusAd() {
        if (interstitialTimer.update() && OfflineLevelsConfig.enabled && OfflineLevelsConfig.getAdCount() <= 0 &&
                !Game.areAdsDisabled && !AdManager.isAdShowing() && GameManager.currentOverlay == null) {
            try {
                // The booster screen appears only from level index minLevelForAd onward. Errors
                // while reading the level are printed and swallowed.
                if (LevelManager.getCurrentLevel().getIndex() >= OfflineLevelsConfig.minLevelForAd) {
                    setPendingView(boosterView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewards are written before any screen shows. The order is: win count, top score, profile
     * save, coins equal to the score, meta wins or stars for the next level, unlock of the next
     * level and piggy bank gems. The ad branches then mirror goToFailScreen, with 53 as the
     * percent, and mark the clear screen as shown after an ad. On those branches goToClearScreen
     * is not called here.
     */
    public void onLevelCleared() {
        PlayerSettings.incrementWins();
        // The level's best score, which the leaderboard sends to the score server.
        PlayerProfile.saveTopScore(LevelManager.getCurrentLevel().getIndex(), LevelSession.getScore());
        PlayerProfile.save();
        // The coins the level earned (its score) go to the wallet; the clear screen's watch-ad reward adds them again as extra.
        Currency.addAmount(LevelSession.getScore(), 1);
        Currency.reportCurrencySource("currencyRegular", LevelSession.getScore(), "LevelClear", LevelInfo.buildLevelId());
        if (GameSettings.isMetaUser) PlayerSettings.incrementMetaWins(LevelManager.getCurrentLevel().getMetaRestaurant());
        else LevelManager.saveStarsForNextLevel(LevelManager.getCurrentStars());
        if (LevelManager.getNextLevel() != null) LevelManager.unlockNextLevel();
        // A cleared level drops the open piggy bank tier's gems into the bank.
        if (PiggyBankManager.shouldUnlock()) PlayerSettings.addGems(PiggyBankManager.getCurrentPiggyBank().gemsToAdd);
        LevelClearScreen.resetState();
        GameplayRecorderHandler.recordState(GameplayRecorderHandler.GameplayState.LevelClear);
        levelEndDelay.stop();
        boolean interstitialAd = Game.shouldShowInterstitial("levelClear");
        boolean noAds = Game.areAdsDisabled;

        if (noAds) {
            goToClearScreen();
        } else if (interstitialAd && !noAds && AdManager.isAdAvailable("start")) {
            Game.saveMeDefaultPercent = 53;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
            Game.markGradualInterstitialShown("levelClear");
            LevelClearScreen.shownAfterAd = true;
        } else if (interstitialAd && !Game.areAdsDisabled && AdManager.isAdAvailable("middle")) {
            Game.saveMeDefaultPercent = 53;
            AdManager.showAd("middle");
            Game.markGradualInterstitialShown("levelClear");
            LevelClearScreen.shownAfterAd = true;
        } else {
            goToClearScreen();
        }
    }

    /**
     * Labels are drawn at 10% of the screen width and at 5% and 10% of its height. A label is
     * cleared once debugLabelTimer reports 1.0 elapsed, but not while the console is open.
     */
    public final void drawHud(PolygonSpriteBatch ex) {
        if (debugLabel != null && DebugManager.topLevelDebug) {
            Bitmap.drawString(ex, "" + debugTitle, GameManager.screenWidth * 0.1F, GameManager.screenHeight * 0.05F);
            Bitmap.drawString(ex, debugLabel + ": " + debugValue, GameManager.screenWidth * 0.1F, GameManager.screenHeight * 0.1F);

            if (debugLabelTimer.hasElapsed(1.0F) && !Console.open) {
                debugLabel = null;
            }
        }
    }

    /**
     * Does nothing when the clear screen is already on top, so repeated calls queue it once. The
     * "middle" ad is cached only when ads are on and it is neither downloading nor already
     * available.
     */
    public void goToClearScreen() {
        if ((GameScreen) viewStack.peek() != levelClearScreen) {
            PlatformService2.notifyLevelEnd();

            if (Game.areAdsDisabled || AdManager.isDownloadInProgress("middle") || AdManager.isAdAvailable("middle"))
                ;
            else {
                AdManager.cacheAd("middle");
            }
            setPendingView(levelClearScreen);
        }
    }

    /**
     * Starts the 1.3 delay. updateScreen then calls onLevelCleared when it elapses.
     */
    public void resumeTimer() {
        levelEndDelay.start();
    }

    @Override
    public String getName() {
        return "gameplay";
    }

    /**
     * The upgrade shop reports its own id. Otherwise the top screen id is mapped: 400 to 3, 401 to
     * 4, 405 to 6 and 532 to 10. Id 404 maps to 5 only in reward mode. An empty stack, an active
     * tutorial or any other id gives -1.
     */
    @Override
    public int getId2() {
        if (upgradeShopScreen != null && upgradeShopScreen.isActive()) {
            return upgradeShopScreen.getId2();
        }
        if (this.viewStack.size() != 0 && !tutorialManager.isActive()) {
            int screenId = ((GameScreen) this.viewStack.peek()).screenId;
            switch (screenId) {
                case 400:
                    return 3;
                case 401:
                    return 4;
                case 404:
                    return LevelClearScreen.rewardMode ? 5 : -1;
                case 405:
                    return 6;
                case 532:
                    return 10;
                default:
                    return -1;
            }
        }
        return -1;
    }

    /**
     * Unless the upgrade shop is active, at least one screen must be stacked, because the top is
     * dereferenced. The clear screen supplies its reward bone, and every other case falls back to
     * the default bone.
     */
    public Bone getAnchorBone() {
        if (upgradeShopScreen != null && upgradeShopScreen.isActive()) {
            return CharacterView.getDefaultBone();
        }
        if (((GameScreen) viewStack.peek()).equals(levelClearScreen)) {
            return levelClearScreen.getRewardBone();
        }
        return CharacterView.getDefaultBone();
    }

    /**
     * The gem shop of this level, opened over the screen whose gem button asks for it (the save-me
     * offer); closed, it hands back to that screen.
     */
    public ShopScreen shopScreen;

    /**
     * The shop screen (id 532) is created on first use and reused afterwards.
     */
    @Override
    public GameScreen getDefaultView() {
        if (shopScreen == null) shopScreen = new ShopScreen(532, this, "ScreenShop");
        return shopScreen;
    }

    public void onLevelFailed(ButtonType button) {
    }

    @Override
    public GameScreen getActiveView() {
        return null;
    }

    @Override
    public void onKeyEvent(int keyCode, int keyAction) {
    }

    public static NoInternetScreen noInternetScreen;
    public static NotificationPermissionPopup notificationPermissionScreen;

    /**
     * Customer folders picked for this level while it loads.
     */
    public static ObjectArrayList randomCustomers;

    /**
     * Upgrade level and upgrade info of each kitchen item, keyed by the item's food action; filled
     * as the containers load and cleared when a level starts.
     */
    public static PropertyMap itemLevels = new PropertyMap();
    public static PropertyMap itemUpgrades = new PropertyMap();

    /**
     * The level a restart plays instead of the current one; null restarts the current level.
     */
    public static LevelInfo pendingLevel;

    /**
     * Set to skip the level-start intro the next time gameplay opens.
     */
    public static boolean skipIntro;

    /**
     * Set when the level should end in level select rather than go on to the next level.
     */
    public static boolean returnToLevelSelect;

    /**
     * The last point pressed, in screen coordinates.
     */
    public static Vector32 touch = new Vector32();

    public PackScreen iapPackScreen;

    /**
     * Set by the loading screen once the level data has loaded.
     */
    public boolean loadingComplete;

    /**
     * 0-based number of the level being played, set when the level starts.
     */
    public int levelNumber;

    /**
     * Coin rewards granted by save-me offers during this level.
     */
    public int coinsAwarded;

    /**
     * Seed for the customer order generation of this gameplay session.
     */
    public long randomSeed = PlatformService2.getTimeMillis();

    /**
     * Effects shown above the level clear screen while it is on top (see isBossActive).
     */
    public ObjectArrayList entityList = new ObjectArrayList();

    /**
     * Returns null instead of throwing when there is no entity manager.
     */
    public static PlayerEntity getPlayer() {
        return entityManager == null ? null : entityManager.getActive();
    }

    public static boolean isBoosterPopUpShown() {
        return isScreenStacked(levelStartPopup);
    }

    public static boolean isRetryShown() {
        return isScreenStacked(failView);
    }

    /**
     * Returns false when there is no view, no stack or no screen given.
     */
    public static boolean isScreenStacked(GameScreen screen) {
        if (getInstance() == null || screen == null) return false;
        ObjectArrayList scrStack = getInstance().viewStack;
        return scrStack != null && scrStack.contains(screen);
    }

    /**
     * Called while the level loads: the per-level counters start again.
     */
    public static void onLevelStart() {
        itemLevels.clear();
        itemUpgrades.clear();
        if (getInstance() != null) {
            getInstance().levelNumber = LevelManager.getCurrentLevel().getLevelNumber() - 1;
            getInstance().coinsAwarded = 0;
            getInstance().entityList.clear();
        }
    }

    public static void setSkipIntro(boolean skip) {
        skipIntro = skip;
    }

    public static void setReturnToLevelSelect(boolean value) {
        returnToLevelSelect = value;
    }

    /**
     * Plays the level again through a fresh gameplay view: the pending level when one is set,
     * else the current one.
     */
    public static void restartLevel(boolean skipLevelIntro) {
        setSkipIntro(skipLevelIntro);
        if (pendingLevel != null) {
            LevelManager.setCurrentLevel(pendingLevel, LevelManager.getCurrentStars());
            pendingLevel = null;
        }
        GameSettings.changeViewInternal(500);
    }

    public static void setRunning(boolean running) {
        if (getInstance() != null) getInstance().isPaused = !running;
    }

    public void pauseGameplay() {
        isPaused = true;
    }

    public void resumeGameplay() {
        isPaused = false;
    }

    /**
     * The game world and HUD as they show under a screen: HUD backdrop, HUD, map entities and
     * the HUD's top layer.
     */
    public void drawGameplay(PolygonSpriteBatch batch) {
        GameHud.paintExtra(batch);
        GameHud.paint(batch, true);
        if (GameMap.getCurrent() != null) GameMap.getCurrent().drawEntities(batch);
        GameHud.paintOverlay(batch);
    }

    /**
     * A booster used during play shows its activation effect.
     */
    public void onBoosterUsed(String booster) {
        addObjective(booster);
    }

    /**
     * Boosters taken from the pause screen show their activation effects.
     */
    public void applyBoosters(ObjectArrayList boosters) {
        for (int i = 0; i < boosters.size(); i++) {
            addObjective((String) boosters.get(i));
        }
    }

    /**
     * Opens the pack offer of a pack sprite (its first data is the pack, the second its layout).
     */
    public void openIapPack(SpriteNode pack) {
        IapPack linear = IapPack.findPackById(((IapPack) pack.firstData).id);
        IapPack layout = pack.secondData != null ? IapPack.findPackById(((IapPack) pack.secondData).id) : linear;
        showPackScreen(linear, layout);
    }

    public void openQuickBoosterPack(IapPack pack) {
        showPackScreen(pack, pack);
    }

    /**
     * The pack screen (id 531) is created once and rebound to the given pack and layout on every
     * call before it is queued.
     */
    public void showPackScreen(IapPack pack, IapPack layout) {
        if (iapPackScreen == null) iapPackScreen = new PackScreen(531, this, "ScreenIAPPack");
        iapPackScreen.bindPack(pack, layout);
        setPendingView(iapPackScreen);
    }

    /**
     * Entities that ask to be removed are removed before onDestroy runs. removeAt(i--) keeps the
     * index on the entry that shifted down, so no entity misses its update.
     */
    public void updateEntityList() {
        for (int i = 0; entityList != null && i < entityList.size(); i++) {
            GameEntity entity = (GameEntity) entityList.get(i);
            entity.updateEntity();
            if (entity.shouldRemove()) {
                entityList.removeAt(i--);
                entity.onDestroy();
            }
        }
    }

    /**
     * drawScene calls this after the map's top layer, so these effects sit above the stacked
     * screens. Null entries are skipped.
     */
    public void drawEntityList(PolygonSpriteBatch batch) {
        for (int i = 0; entityList != null && i < entityList.size(); i++) {
            GameEntity entity = (GameEntity) entityList.get(i);
            if (entity != null) entity.paintEntity(batch, Vector32.ZERO);
        }
    }
}
