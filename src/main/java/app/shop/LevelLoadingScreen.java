/*
 * Shows a loading screen with an animated Spine skeleton, a progress bar and percentage text while
 * it sets up everything a gameplay level needs, then picks the first view to show. updateScreen
 * drives the work over several calls. The first call only resumes the game. The next runs
 * loadGameData in one go, which builds the gameplay screens through createScreens and reports
 * milestones through setLoadPercent. Later calls wait for the drawn percentage to reach 100, then
 * log level-start analytics and route to the next view. drawOverlay animates the bar from the
 * shared static values targetPercent and maxLoadPercent, onUnload loads the bar bitmaps and resets
 * the percentages, and dispose, onPause and onLoad release resources.
 */
package app.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.Attachment;
import autocomplete.DebugManager;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.EventDispatcher;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.BackToBackLevels;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.EffectPool;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.OfflineLevelsConfig;
import com.taltavik.newgameproject.SaveMeOffer;
import com.taltavik.newgameproject.SaveMeScreen;
import com.taltavik.newgameproject.ScreenFactory;
import com.taltavik.newgameproject.SnowEffect;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ComboTextVFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.platform.inputmapping.InputMapper;
import com.taltavik.riextensions.ExtensionsConfig;
import app.objects.SkeletonHolder;
import app.objects.StringSetLibrary;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections2.ObjectMap;
import app.selvotec.SelvoTec;
import app.shop2.ShopManager;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;
import app.camera.CameraController;
import app.levelselect.LevelSelectScreen;
import app.levelselect.ResourceBadge;
import app.levelselect2.SuperServeManager;
import app.restaurant.UpgradeItemInfo;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.economy.WaitressSkin;
import food.ComboText;
import food.DdaManager;
import food.DeliveryManager;
import food.IapPack;
import food.Subscriptions;
import food.TaskInfo;
import food.TutorialManager;
import food.UpgradeInfo;
import vallebex.ValleBexConfig;
import vallebex.ValleBexScreen;
import vallebex.ValleBexTransitionScreen;
import vallebex.NotEnoughStarsScreen;
import vallebex.OrderCompleteScreen;
import game.hud.GameHud;
import analytics.Analytics;
import purchase.PurchaseManager;
import device.DeviceUtils;
import app.tutorial.TutorialOverlay;
import com.taltavik.platform.SpineCompat;
import com.taltavik.gamemanager.GameMap;

/**
 * Progress state lives partly in static fields (targetPercent, maxLoadPercent, loadingFrames), so
 * every instance shares it; onUnload resets the percentages before a new load.
 */
public class LevelLoadingScreen extends GameScreen {
    public static boolean disposing;
    /** Set by the gameplay view just before it builds this screen for a level. */
    public static boolean firstLoad;

    /**
     * These positions are computed once, when the class is first initialized, from the screen size
     * at that moment. With a 1080 by 1920 screen, introBarX is 756 and introBarY is 38.4. The left
     * logo is drawn at the intro bar point and the right logo at iconX, iconY.
     */
    public static final float introBarX = GameManager.screenWidth * 0.7f;
    public static final float introBarY = GameManager.screenHeight * 0.02f;
    public static final float iconX = GameManager.screenWidth * 0.02f;
    public static final float iconY = GameManager.screenHeight * 0.8f;
    /**
     * Set to the game logo in the constructor and hidden by drawOverlay whenever hardLevelLoading
     * is true; dispose and onPause dispose it and clear it.
     */
    public Bitmap leftIconBitmap;
    public Bitmap rightIconBitmap;
    /**
     * Bones looked up by name on the loading skeleton. drawOverlay stretches scaleBarBone
     * horizontally by the progress fraction, and percentageBone anchors the percentage text;
     * onPause sets both to null.
     */
    public Bone percentageBone;
    public Bone scaleBarBone;

    public Bitmap barFillBitmap;
    public Bitmap barFrameBitmap;

    /**
     * Re-entry guard for dispose, true only while dispose is releasing resources.
     */
    public boolean isDisposing = false;
    /**
     * dispose disposes this font, while onPause only drops the reference.
     */
    public BitmapFont assetHolder;
    /**
     * False until the first updateScreen call, which only resumes the game; loading starts on the
     * call after that.
     */
    public boolean threadStarted;
    public Bitmap backgroundBitmap;

    /**
     * Added to targetPercent on each drawOverlay call while maxLoadPercent is under 100; starting
     * from 0, the target reaches its 95 cap after 190 calls.
     */
    public float slowIncrement = .5f;
    /**
     * Used once 100 has been reported: from 95 the target goes to 98, then clamps at 100, so it
     * takes two calls.
     */
    public float fastIncrement = 3f;
    /**
     * Vertical scale for the background, worked out in the constructor from the display's
     * height-to-width ratio.
     */
    public float aspectScale;
    /**
     * Blend amount passed to GameUtils.lerp when moving displayPercent toward targetPercent.
     * loadGameData sets it to 0.001 and then 0.01, updateScreen sets it to 0.1 after loading, and
     * to 1 once the displayed value is within 5 of the target.
     */
    public float loadStep = 0.01f;
    /**
     * Set by the catch in updateScreen; from then on, every updateScreen call returns at its first
     * check.
     */
    public boolean loadFailed;
    /**
     * Makes loadGameData run at most once per instance.
     */
    public boolean loadingDone;
    /**
     * Set in the constructor for every player whose last unlocked level is above 10, not from
     * LevelManager.isHardLevel; it hides the left logo in drawOverlay.
     */
    public boolean hardLevelLoading;
    /**
     * Static, so it is shared across instances; onUnload resets it to 0.
     */
    public static float targetPercent = 0;
    /**
     * The value actually drawn; when it reaches 100, updateScreen logs the level start and routes
     * to the next view.
     */
    public float displayPercent;
    public SpineAnimationPlayer animation;
    public String lastMessage;

    /**
     * Builds the skeleton, picks the looping idle animation and the tip, sets the logos and
     * restores the current level. The named animations chosen at the end replace the idle pick for
     * ValleBex, hard or bonus levels.
     */
    public LevelLoadingScreen(int id, BaseGameView owner, String name) {
        super(id, owner, name);
        GameAssets.loadLogos();
        // Height over width: a 1080 by 2400 display gives about 2.22, which is above 1.78 and
        // becomes about 1.25 after dividing by 1.77. Any ratio at or below 1.78 uses 1.
        aspectScale = (float) Gdx.app.getGraphics().getHeight() / (float) Gdx.app.getGraphics().getWidth();

        if (aspectScale > 1.78f) {
            aspectScale = aspectScale / 1.77f;
        } else {
            aspectScale = 1;
        }

        if (usesVsImage()) {
            SkeletonHolder loadingSkeleton = new SkeletonHolder("Images/GUI/LoadingScreen/vs", .7f);
            animation = new SpineAnimationPlayer(this, loadingSkeleton);
        } else {
            GameAssets.loadLoadingScreen();
            animation = new SpineAnimationPlayer(this, GameAssets.loadingScreenSkeleton);
        }
        scaleBarBone = animation.skeleton.findBone("scaleBar");
        percentageBone = animation.skeleton.findBone("loadingPercentage");
        // Twelve animation ids are hashed from the names idle_loading1 to idle_loading12, so index
        // 0 holds idle_loading1.
        loadingFrames = new int[12];
        for (int i = 0; i < loadingFrames.length; i++) {
            loadingFrames[i] = PlatformService2.hashString("idle_loading" + (i + 1));
        }
        hardLevelLoading = false;

        // Players whose last unlocked level is 10 or lower always get the first idle animation.
        // Others get an index drawn by PlatformService2.randomIntRange(1, 12), drawn again for
        // meta users while it equals 10, and hardLevelLoading is set.
        if (LevelManager.getLastUnlockedLevel() <= 10) {
            animation.setAnimationLooping(loadingFrames[0], true);
        } else {
            int randomLoading = PlatformService2.randomIntRange(1, loadingFrames.length);
            while (GameSettings.isMetaUser && randomLoading == 10) randomLoading = PlatformService2.randomIntRange(1, loadingFrames.length);
            animation.setAnimationLooping(loadingFrames[randomLoading], true);
            hardLevelLoading = true;
        }
        pickRandomTip();
        leftIconBitmap = GameAssets.gameLogo;
        rightIconBitmap = GameAssets.developerLogo;

        // The level is restored before the one-shot test and before the animation checks below,
        // which query LevelManager afterwards; a one-shot level type is reset right away.
        SelvoTec.loadLevelVariations();
        LevelManager.restoreCurrentLevel();
        if (LevelManager.isOneShotLevel()) LevelManager.resetCurrentLevelType();

        // ValleBex eligibility is checked first, then hard, then bonus; when none applies, the
        // idle animation picked above stays.
        if (ValleBexConfig.adEligible) animation.setAnimationByNameLooping("valleBexLoading", true);
        else if (LevelManager.isHardLevel()) animation.setAnimationByNameLooping("idle_loading_hard", true);
        else if (LevelManager.isBonusLevel()) animation.setAnimationByNameLooping("idle_loading_bonus", true);
    }

    public static void releaseStatics() {
    }

    public static void resetStatics() {
    }

    public static void logProgress(String tag, int percent) {
    }

    /**
     * Static, so each new screen rebuilds and overwrites the array.
     */
    public static int[] loadingFrames;
    /**
     * Time stamp taken when the atlas step of loadGameData begins.
     */
    public static long atlasLoadTime;

    /**
     * Counts the skin attachments whose name contains tip, adds one, and draws tipIndex from
     * randomIntRange(1, count); with eight such attachments, count becomes 9. Meta users draw
     * again on 6 or 12. The chosen tipN attachment goes on the tip slot, and a failure only prints
     * a stack trace.
     */
    private void pickRandomTip() {
        Array<Attachment> sk = SpineCompat.skinAttachments(animation.skeleton.getData());
        int count = 0;
        for (int i = 0; i < sk.size; i++) {
            String isTip = sk.get(i).getName();
            if (isTip.contains("tip")) {
                count++;
            }
        }
        count++;
        int tipIndex = PlatformService2.randomIntRange(1, count);
        while (GameSettings.isMetaUser && (tipIndex == 6 || tipIndex == 12)) tipIndex = PlatformService2.randomIntRange(1, count);
        try {
            animation.skeleton.setAttachment("tip", "tip" + tipIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getLoadingMode() {
        return 1;
    }

    public static boolean usesVsImage() {
        return false;
    }

    @Override
    public void onAnimationComplete(int animationName) {

    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onBack() {
    }

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {

    }

    /**
     * Highest percent reported through setLoadPercent since onUnload reset it; drawOverlay only
     * asks whether it has reached 100.
     */
    public static float maxLoadPercent = 0;

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // The background is centred at its natural width, and its vertical scale is aspectScale,
        // so taller displays stretch it.
        Bitmap.drawBitmapRotated(polygonSpriteBatch, backgroundBitmap, GameManager.screenWidth / 2f - backgroundBitmap.getWidth() / 2f, GameManager.screenHeight / 2f - backgroundBitmap.getHeight() / 2f, backgroundBitmap.getWidth() / 2f, backgroundBitmap.getHeight() / 2f, 0, 1, aspectScale);
        // Until a milestone of 100 or more is reported, the target creeps by slowIncrement and
        // stops at 95, so the bar cannot show completion early. After that it moves by
        // fastIncrement and stops at 100. The values below 100 passed to setLoadPercent do not
        // change this pacing.
        if (maxLoadPercent < 100) {
            targetPercent += slowIncrement;
            if (targetPercent > 95) targetPercent = 95;
        } else {
            targetPercent += fastIncrement;
            if (targetPercent > 100) targetPercent = 100;
        }
        // displayPercent trails targetPercent by the blend amount loadStep, and the bar's x scale
        // is clamped to at most 1.
        displayPercent = GameUtils.lerp(displayPercent, targetPercent, loadStep);
        float scale = displayPercent / 100f;
        if (scale > 1) scale = 1;
        scaleBarBone.setScaleX(scale);


        // The skeleton is recentred every frame before update and draw. This method uses
        // animation, both bones and backgroundBitmap without null checks, so it relies on them
        // still being set.
        animation.skeleton.setX(GameManager.screenWidth / 2);
        animation.skeleton.setY(GameManager.screenHeight / 2);
        animation.update();
        SpineAnimationPlayer.draw(polygonSpriteBatch, animation.skeleton);
        // The text shows the truncated display value, so 99.7 reads as 99.
        GameSettings.whiteFont.drawOnBone(polygonSpriteBatch, "LOADING (" + (int) displayPercent + "%)...", percentageBone);

        // Both logos move with the screen offsets, with opposite signs for the two positions.
        if (!hardLevelLoading)
            Bitmap.drawBitmapScaled(polygonSpriteBatch, leftIconBitmap, introBarX - GameManager.offsetX, introBarY + GameManager.offsetY, .67f);
        Bitmap.drawBitmapScaled(polygonSpriteBatch, rightIconBitmap, iconX + GameManager.offsetX, iconY - GameManager.offsetY, .67f);

    }


    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {

    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {

    }

    /**
     * Works as three stages across calls: resume, load once, then wait for displayPercent to reach
     * 100 and route.
     */
    @Override
    public void updateScreen() {
        try {
            if (loadFailed) {
                return;
            }

            // The first call only resumes the game and returns, so loadGameData starts on the
            // following call.
            if (!threadStarted) {
                DebugManager.logInfo("loading screen startLoadingThread");
                PlatformService2.resumeGame();
                threadStarted = true;
                return;
            }

            // loadGameData runs to completion inside this call. Afterwards loadStep becomes 0.1,
            // or 1 when the display is already within 5 of maxLoadPercent. Setting loadingComplete
            // and loadingDone keeps the load from running again.
            if (!loadingDone) {
                loadGameData();
                loadStep = 0.1f;
                if (Math.abs(displayPercent - maxLoadPercent) < 5) loadStep = 1f;
                GameplayView.getInstance().loadingComplete = true;
                loadingDone = true;
                if (GameGDX.ready) TutorialOverlay.reset();
                PlatformService2.clearPending();
            }
        } catch (Exception e) {
            // Pending work is cleared only when no loading thread is registered, or when this code
            // is running on that thread. loadFailed then stops every later call at the first
            // check; the stack trace prints only with topLevelDebug.
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            if (GameGDX.instance.loadingThread != null) {
                if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                    PlatformService2.clearPending();
                }
            } else {
                PlatformService2.clearPending();
            }
            loadFailed = true;
            if (DebugManager.topLevelDebug) {
                e.printStackTrace();
            }
            return;
        }
        // Near the target, the blend amount jumps to 1 so the displayed value reaches it instead
        // of closing in slowly.
        if (Math.abs(displayPercent - targetPercent) < 5) loadStep = 1f;
        // The attempt count is raised before the analytics events, so the attempt field of
        // Level_Start already counts this try. Routing takes the first match in this order:
        // ValleBex screen, subscription offer, objective panel (for the setting, bonus or hard
        // levels), restaurant unlock screen. Otherwise it resets the update timer, releases
        // booster bones and sets no pending view.
        if (displayPercent >= 100) {
            Bitmap.setPacking(Bitmap.Packing.NONE);
            PlayerSettings.incrementLevelAttempt(LevelManager.getCurrentLevel(), LevelManager.getCurrentStars());
            sendLevelStartEvent();
            sendLevelStartEventDetails();
            owner.requestViewUpdate();
            if (ValleBexConfig.isAdEligibleNow()) {
                GameplayView.getInstance().setPendingView(GameplayView.valleBexScreen);
                return;
            }
            if (GameSettings.shouldShowIapOnGameplayStart()) {
                GameplayView.getInstance().showCurrentSubscription(screenName, false);
                return;
            }
            if (GameSettings.showObjectivePanelOnLevelStart || LevelManager.isBonusLevel() || LevelManager.isHardLevel()) {
                owner.setPendingView(GameplayView.levelStartPopup);
                return;
            }
            if (RestaurantUnlockScreen.shouldShowUnlockScreen()) owner.setPendingView(GameplayView.restaurantUnlockScreen);
            else {
                GameManager.updateTimer.stop();
                GameManager.updateTimer.reset();
                GameHud.releaseBoosterBones();
                owner.setPendingView(null);
            }
        }
    }

    @Override
    public void onKeyEvent(int keyCode, String keyName) {

    }

    @Override
    public void onCommand(int command, int value, String[] args) {

    }

    /**
     * Returns a fresh task each call. It preloads the bundle of every customer skin name listed by
     * ValleBexConfig.
     */
    public final Runnable createPreloadTask() {

        return new Runnable() {

            @Override
            public void run() {

                ObjectArrayList<String> skins = ValleBexConfig.getCustomerSkinNames();

                // A null list from ValleBexConfig makes the loop run zero times.
                for (int i = 0; skins != null && i < skins.size(); i++) {

                    BundleManager.preloadBundle(skins.get(i), true, false);

                }

            }

        };

    }

    /**
     * Builds the Level_Start analytics map. Most values become strings through empty-string
     * concatenation, while unlockedLevel and attempt go in as boxed numbers. Balance 1 is sent as
     * currency and balance 0 as currencyPremium. Any exception while building skips the event and
     * logs a fixed message.
     */
    public final void sendLevelStartEvent() {
        try {
            ObjectMap<String, Object> starCollectedEvent = new ObjectMap<>();
            starCollectedEvent.put("level", "" + LevelInfo.buildLevelId());
            starCollectedEvent.put("currentDDA", "" + DdaManager.buildDdaLabel(DdaManager.ddaState));
            starCollectedEvent.put("loseCount", "" + PlayerSettings.getLosses());
            starCollectedEvent.put("currency", "" + Currency.getBalance(1));
            starCollectedEvent.put("currencyPremium", "" + Currency.getBalance(0));
            starCollectedEvent.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());
            starCollectedEvent.put("unlockedLevel", LevelManager.getLastUnlockedLevel());
            starCollectedEvent.put("attempt", PlayerSettings.getLevelAttempts(LevelManager.getCurrentLevel(), LevelManager.getCurrentStars()));
            starCollectedEvent.put("levelType", LevelManager.getLevelTypeName());
            Analytics.logEvent("Level_Start", starCollectedEvent, false);

        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Level_Start_2 always carries levelType. For meta users it adds metaReward as type-amount
     * from the first available slot of LevelClearScreen.metaRewardPopup, so a badge of type A and
     * amount 5 is sent as A-5. It adds levelReward only when that string is not empty. Any
     * exception skips the whole event.
     */
    public final void sendLevelStartEventDetails() {
        try {
            ObjectMap<String, Object> starCollectedEvent = new ObjectMap<>();
            starCollectedEvent.put("levelType", LevelManager.getLevelTypeName());
            if (GameSettings.isMetaUser) {
                OrderCompleteScreen orderCompleteScreen = GameplayView.orderCompleteScreen;
                ResourceBadge badge = LevelClearScreen.metaRewardPopup.findAvailableSlot();
                starCollectedEvent.put("metaReward", badge.type + "-" + badge.amount);
                String s = LevelManager.getLevelTypeReward();
                if (!s.equals(""))
                    starCollectedEvent.put("levelReward", s);
            }
            Analytics.logEvent("Level_Start_2", starCollectedEvent, false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Runs every setup step for the level, in a fixed order, on the calling thread, logging each
     * on genTimer; the logged labels do not always match the call before them. The start time in
     * desiredPacingFrames is used only for the total logged at the end.
     */
    public final void loadGameData() {

        // Totals are cleared before the timer is marked, so the report covers only this load.
        LoadTimer.resetTotals();
        LoadTimer.genTimer.mark();
        final long desiredPacingFrames = PlatformService2.getTimeMillis();


        LoadTimer.genTimer.logStep("---ScreenLoading---");
        // Welcome-back config is read and the pause time saved only when GameSettings asks for it.
        if (GameSettings.loadWelcomeBackConfig) {
            WelcomeBackRewardInfo.loadConfig();
            LoadTimer.genTimer.logStep("WelcomeBackRewardInfo.loadJson()");
            WelcomeBackRewards.saveLastPausedTime();
            LoadTimer.genTimer.logStep("ScreenWelcomeBackReward2.saveTime()");
        }
        GameSettings.loadAdIntervalLevelRange();
        LoadTimer.genTimer.logStep("checkAdIntervalLevelRange");
        GameSettings.loadGlobalObjectivesMultiplier();
        LoadTimer.genTimer.logStep("checkForObjectiveMultiplier");
        LoadTimer.genTimer.logStep("SelvoTecInfo");
        // ValleBexConfig is loaded here, before createScreens queries its level range and
        // eligibility.
        ValleBexConfig.load();
        LoadTimer.genTimer.logStep("ValleBexInfo");

        WaitressSkin.loadSkins();
        LoadTimer.genTimer.logStep("readWaitressSkinsJSON");
        GameplayView.getInstance().recheckSkin();
        LoadTimer.genTimer.logStep("recheckSkin");
        TaskInfo.loadState();
        LoadTimer.genTimer.logStep("CafeTaskInfo");
        SaveMeOffer.loadOffers();
        LoadTimer.genTimer.logStep("SaveMeOfferJsonInfo");
        Subscriptions.load();
        LoadTimer.genTimer.logStep("SubscriptionTracker");

        LevelSelectScreen.computeButtonLayout();
        LoadTimer.genTimer.logStep("initSubButtonPos");
        StringSetLibrary.loadStringSets();
        LoadTimer.genTimer.logStep("StringOnSkeletons");

        Currency.grantFirstTimeDefaults();
        LoadTimer.genTimer.logStep("setFirstTimeCurrency");
        Currency.syncDisplays();
        LoadTimer.genTimer.logStep("resetOldCurrencyCount");
        LevelManager.applyStoryJson();
        LoadTimer.genTimer.logStep("refreshLevelInfo");
        DeliveryManager.load();
        LoadTimer.genTimer.logStep("readFromStorage");

        LevelManager.getCurrentLevel().loadProperties();
        LoadTimer.genTimer.logStep("populateContainerInfoFromRestaurant");
        UpgradeInfo.applyPendingUpgrades();
        LoadTimer.genTimer.logStep("doAutoUpgrades");
        BackToBackLevels.loadConfig();
        LoadTimer.genTimer.logStep("BackToBackLevelsInfo");
        SuperServeManager.load();
        LoadTimer.genTimer.logStep("SuperServeManager");

        // setLoadPercent never lowers maxLoadPercent, so this 0 and the one below leave any higher
        // value in place.
        setLoadPercent(0);

        DebugManager.logInfo("Creating Atlas");
        atlasLoadTime = PlatformService2.getTimeMillis();
        LoadTimer.genTimer.logStep("initializeAtlasesOnUIThread");

        LoadTimer.genTimer.logStep("checkCurrentLevelType");
        SparkEmitter._initStatic();
        // Packing modes switch between HUD, DEFAULT and NONE around groups of loads. Moving a load
        // past a setPacking call changes which mode is in force while it runs.
        Bitmap.setPacking(Bitmap.Packing.HUD);
        setLoadPercent(0);
        LoadTimer.genTimer.logStep("setCurrentPackingMode");
        SnowEffect.getInstance().setActive(false);

        DebugManager.logInfo("Init Controller");
        TutorialOverlay.setEnabled(true);
        LoadTimer.genTimer.logStep("ControllerManager");
        Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        DebugManager.logInfo("Loading loadConfigFiles");

        GameplayView.startSlowMotion(1f, 1f, 0f);

        GameplayView.onLevelStart();

        LoadTimer.genTimer.logStep("loadConfigFiles");
        setLoadPercent(10);

        DebugManager.logInfo("Loading loadGeneralBitmaps");

        GameAssets.loadCommonGameplayAssets();
        LoadTimer.genTimer.logStep("loadGeneralBitmaps");

        TutorialManager.getInstance().load();
        LoadTimer.genTimer.logStep("GamePlayTutorialNarrative");

        DebugManager.logInfo("Loading loadViewGamePlayScreens");

        // createScreens builds the gameplay screens after the HUD and upgrade item info are
        // loaded. The restaurant unlock screen it creates is used again further down, and
        // updateScreen routes to several of these screens.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        GameHud.init();
        LoadTimer.genTimer.logStep("HUDManager2");
        UpgradeItemInfo.load();
        LoadTimer.genTimer.logStep("MetaItemInfo");
        createScreens();

        LoadTimer.genTimer.logStep("loadViewGamePlayScreens");
        ShopManager.refreshIapCache();

        LoadTimer.genTimer.logStep("cachingIAP");
        setLoadPercent(15);
        Bitmap.setPacking(Bitmap.Packing.DEFAULT);

        DebugManager.logInfo("Loading initObjectPools");

        DebugManager.logInfo("Loading initVFXPool");

        VFX.initVFXPool();
        LoadTimer.genTimer.logStep("VFX.initVFXPool");

        ComboTextVFX.initVFXPool();
        LoadTimer.genTimer.logStep("ComboTextVFX.initVFXPool");

        SpriteVFX.initVFXPool();
        SpriteVFX.loadSpriteFrame("Images/Sprites/sideConfetti/1");
        LoadTimer.genTimer.logStep("SpriteVFX");


        // Packs load only when packsJson is null; this method sets it back to null at its end, so
        // the next level load reads them again.
        if (IapPack.packsJson == null) {
            IapPack.loadAllPacks();
            LoadTimer.genTimer.logStep("CafeIAPPack");
        }
        if (SuperServeManager.isUnlocked() && SuperServeManager.isComplete()) {
            GameAssets.loadSuperServeEffect();
            LoadTimer.genTimer.logStep("loadSuperServeVfx");
        }

        // The skin bundle preload is handed to GameplayView.executor, so it proceeds apart from
        // the steps below.
        Runnable preloadTask = createPreloadTask();
        if (preloadTask != null) GameplayView.executor.execute(preloadTask);

        setLoadPercent(20);

        SoundManager.loadSurroundingSounds();
        LoadTimer.genTimer.logStep("loadGeneralSounds");

        setLoadPercent(23);
        SoundManager.loadPlaceholderSet();
        LoadTimer.genTimer.logStep("loadLaserNodeSounds");

        SoundManager.loadIapSounds();
        LoadTimer.genTimer.logStep("loadGuiSounds");
        SoundManager.loadOrderCompleteSoundAlt();
        LoadTimer.genTimer.logStep("loadPlayerGunSounds");
        SoundManager.loadPromoSounds();
        LoadTimer.genTimer.logStep("loadVfxSounds");

        setLoadPercent(25);

        GameplayView.resetStatics();
        LoadTimer.genTimer.logStep("initGamePlayStatics");

        EffectPool.getInstance().setEnabled(false);
        LoadTimer.genTimer.logStep("BurstingConfettiGenerator");

        DebugManager.logInfo("Loading initializePolygonMap");
        PlayerSettings.setCashMultiplier();
        LoadTimer.genTimer.logStep("onLevelLaunch");

        setLoadPercent(30);

        Bitmap.setPacking(Bitmap.Packing.HUD);

        // The blend amount drops to 0.001 for this stretch and goes back to 0.01 at the 95 mark;
        // updateScreen replaces it once this method returns.
        loadStep = .001f;
        setLoadPercent(80);

        Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        LevelSession.resetCounters();
        LoadTimer.genTimer.logStep("ScoreManager.init()");
        ComboText.initPool();
        LoadTimer.genTimer.logStep("ComboText.initPool()");
        DdaManager.loadDdaConfig();
        LoadTimer.genTimer.logStep("DDA.loadJson()");
        DdaManager.initDda();
        LoadTimer.genTimer.logStep("DDA.readStorageAndJSON();");
        DdaManager.applySameLevelNsmp();
        LoadTimer.genTimer.logStep("DDA.onLevelInit()");
        GameSettings.ensureVideoLoaded();
        LoadTimer.genTimer.logStep("Game.checkIfRewardADDownloaded()");
        GameplayView.randomCustomers = PlayerSettings.getRandomCustomers();
        LoadTimer.genTimer.logStep("PlayerProfile.getCustomerFolders()");
        GameplayView.saveGameData();
        LoadTimer.genTimer.logStep("initializePolygonMap");
        LevelSession.startLevel();
        LoadTimer.genTimer.logStep("ScoreManager.onLevelLaunch()");
        GameHud.resumeGame();
        LoadTimer.genTimer.logStep("HUDManager2.onLevelLaunch()");
        // Its skeletons are initialised only when the unlock screen will show; updateScreen checks
        // the same condition when routing.
        if (RestaurantUnlockScreen.shouldShowUnlockScreen()) {
            GameplayView.restaurantUnlockScreen.initSkeletons();
            LoadTimer.genTimer.logStep("screenNewContentUnlocked.loadResources()");
        }
        setLoadPercent(95);

        loadStep = .01f;
        GameplayView.disposeSelectedLevel();
        LoadTimer.genTimer.logStep("restoreCheckpointData");

        // The update popup appears at most once per ScreenFactory initialization, because the flag
        // is cleared before the overlay is set.
        if (UpdatePopup.shouldShow() && ScreenFactory.initialized) {
            ScreenFactory.initialized = false;
            GameManager.setOverlay(new UpdatePopup(545, null, "ScreenUpdateAppPopup"));
            LoadTimer.genTimer.logStep("new ScreenUpdateAppPopup");
        }

        // Reaching 100 switches drawOverlay to fastIncrement; the later 105 keeps maxLoadPercent
        // at or above 100 with the same effect.
        setLoadPercent(100);
        CameraController.restart(false);
        TutorialOverlay.setTarget(GameMap.getInstance(), GameMap.getInstance().getMapBounds());
        LoadTimer.genTimer.logStep("CameraController");

        Bitmap.setPacking(Bitmap.Packing.NONE);
        LoadTimer.genTimer.logStep("setCurrentPackingMode");
        InputMapper.setEnabled(false);

        setLoadPercent(105);
        ParticleEffect.loadBackgroundBitmaps();
        LoadTimer.genTimer.logStep("loadBackgroundBitmaps");
        // Upgrade-kitchen levels get a fresh UpgradeShopScreen, built with its screens and marked
        // as loading.
        if (GameSettings.isUpgradeKitchenLevel(LevelManager.getCurrentLevel().getLevelNumber())) {
            GameplayView.getInstance().upgradeShopScreen = new UpgradeShopScreen(true);
            GameplayView.getInstance().upgradeShopScreen.initScreens(true);
            UpgradeShopScreen.isLoading = true;
        }
        LoadTimer.genTimer.logStep("new ViewKitchenUpgrade");

        // Applies only when permission is not granted, first-launch display is forced and
        // configVariant is 1. The stored string defaults to false, and once it is recorded and set
        // to true, later loads skip this block.
        if (!GameGDX.instance.platformHandler.isPermissionGranted() && NotificationPermissionPopup.forceShowOnFirstLaunch && ExtensionsConfig.configVariant == 1) {
            boolean alreadyShown = Boolean.parseBoolean(PreferencesStore.getString("notificationPermissionShownOnFirstLaunch", false + ""));
            if (!alreadyShown) {
                NotificationPermissionPopup.recordPopupShown();
                PreferencesStore.putString("notificationPermissionShownOnFirstLaunch", true + "");
            }
        }
        // Only devices that are not offline remove the offline level entry.
        if (!DeviceUtils.isOfflineDevice()) OfflineLevelsConfig.removeLevel();
        LoadTimer.genTimer.logStep("OfflineLevelWallet onOfflineLevelStarted");
        IapPack.packsJson = null;
        LoadTimer.reportLoadEnd();
        DebugManager.noOpLog("[TOTAL LOAD TIME] "+(PlatformService2.getTimeMillis() - desiredPacingFrames));
    }

    /**
     * Constructs the gameplay popups and screens into GameplayView's static fields, each with its
     * own numeric id, timing each on miscTimer. Each load replaces whatever instances those fields
     * held.
     */
    public final void createScreens() {
        LoadTimer.miscTimer.mark();

        GameplayView.noInternetScreen = new NoInternetScreen(558, owner);
        LoadTimer.miscTimer.logStep("screenNoInternet");
        GameplayView.pauseView = new BoosterPauseScreen(401, owner, "ScreenPause");
        LoadTimer.miscTimer.logStep("ScreenPause");

        GameplayView.levelClearScreen = new LevelClearScreen(404, owner, "ScreenLevelClear");
        LoadTimer.miscTimer.logStep("ScreenLevelClear");

        GameplayView.restaurantUnlockScreen = new RestaurantUnlockScreen(1244, owner);
        LoadTimer.miscTimer.logStep("ScreenNewContentUnlocked");

        GameplayView.failView = new GameOverScreen(405, owner, "ScreenGameOver");
        LoadTimer.miscTimer.logStep("ScreenGameOver");

        GameplayView.levelStartPopup = new LevelStartPopup(423, owner, "ScreenObjectivePanel");
        LoadTimer.miscTimer.logStep("ScreenObjectivePanel");

        GameplayView.saveMeView = new SaveMeScreen(418, owner, "ScreenSaveMe");
        LoadTimer.miscTimer.logStep("ScreenSaveMe");

        GameplayView.boosterView = new WatchAdPopup(535, owner, "ScreenRewardAd", true);
        LoadTimer.miscTimer.logStep("ScreenRewardAd");

        // Restaurant unlock assets load only when the current level is in ValleBex's range and
        // ValleBex images exist.
        if (ValleBexConfig.isInLevelRange(LevelManager.getCurrentLevel().getLevelNumber()))
            if (ValleBexConfig.hasValleBexImages())
                GameAssets.loadRestaurantUnlock();
        // A level entered anew makes the player eligible; another attempt at the same level does not.
        ValleBexConfig.updateAdFlagOnLevel(PlayerSettings.getLevelAttempts(LevelManager.getCurrentLevel(), LevelManager.getCurrentStars()) > 0);
        // The attempt count read above does not yet include this load, since updateScreen raises
        // it only after loading: a first try passes 0 > 0, which is false. If any of the four
        // ValleBex constructors throws, an already built ValleBex screen is marked uninitialized,
        // the exception is logged and the remaining screens are skipped.
        if (ValleBexConfig.isAdEligibleNow() && ValleBexConfig.isAvailable()) {
            try {
                GameAssets.loadNotEnoughCoinsFoodSkeleton();
                GameplayView.valleBexScreen = new ValleBexScreen(owner);
                LoadTimer.miscTimer.logStep("ScreenValleBex");
                GameplayView.orderCompleteScreen = new OrderCompleteScreen(owner);
                LoadTimer.miscTimer.logStep("ScreenFMOrderComplete");
                GameplayView.bonusScreen = new ValleBexTransitionScreen(owner);
                LoadTimer.miscTimer.logStep("ScreenValleBexToGameTransition");
                GameplayView.notEnoughStarsScreen = new NotEnoughStarsScreen(owner);
                LoadTimer.miscTimer.logStep("ScreenValleBexNotEnoughCoins");
            } catch (Exception e) {
                if (GameplayView.valleBexScreen != null)
                    GameplayView.valleBexScreen.initialized = false;
                PlatformService2.logException("loadingValleBex", e);

                if (GameSettings.forceDebugEnabled) e.printStackTrace();
            }
        }

        LoadTimer.miscTimer.logStep("ScreenRecievedAdReward");
        // The notification permission popup is built only when the current level and star count
        // match its forced level.
        if (NotificationPermissionPopup.matchesForcedLevel(LevelManager.getCurrentLevel().getLevelNumber(), LevelManager.getCurrentStars())) {
            GameplayView.notificationPermissionScreen = new NotificationPermissionPopup(4452, owner, "screenNotificationPermission");
            LoadTimer.miscTimer.logStep("ScreenNotificationPermission");
        }
    }

    /**
     * Keeps the highest value seen, so calls of 30 then 10 leave maxLoadPercent at 30; each call
     * also prints the thread name and the value.
     */
    public void setLoadPercent(int percent) {
        System.out.println("Loading Thread " + Thread.currentThread().getName() + " percent " + percent);
        if (percent > maxLoadPercent) maxLoadPercent = percent;
    }

    @Override
    public void dispose() {
        // isDisposing blocks re-entry and is cleared at the end, so dispose can run again later.
        // Each field is null-checked and then nulled, so repeated calls release only what is still
        // held.
        if (isDisposing) return;
        isDisposing = true;
        if (barPosition != null) barPosition.dispose();
        barPosition = null;
        if (framePosition != null) framePosition.dispose();
        framePosition = null;
        if (barFillBitmap != null) barFillBitmap.dispose();
        barFillBitmap = null;
        if (barFrameBitmap != null) barFrameBitmap.dispose();
        barFrameBitmap = null;
        if (animation != null) animation.dispose();
        animation = null;
        if (backgroundBitmap != null) backgroundBitmap.dispose();
        backgroundBitmap = null;
        if (assetHolder != null) assetHolder.dispose();
        assetHolder = null;
        if (overlay != null) overlay.dispose();
        overlay = null;
        if (leftIconBitmap != null) leftIconBitmap.dispose();
        leftIconBitmap = null;
        if (rightIconBitmap != null) rightIconBitmap.dispose();
        rightIconBitmap = null;
        isDisposing = false;
    }

    @Override
    public void onPause() {
        // Dispatches an event for this screen, then disposes the bar bitmaps, background,
        // animation and logos; assetHolder and both bones are only dropped.
        EventDispatcher.dispatch(this, null, false);
        if (barFillBitmap != null) barFillBitmap.dispose();
        barFillBitmap = null;
        if (barFrameBitmap != null) barFrameBitmap.dispose();
        barFrameBitmap = null;
        scaleBarBone = null;
        assetHolder = null;
        percentageBone = null;
        if (backgroundBitmap != null) backgroundBitmap.dispose();
        backgroundBitmap = null;
        if (animation != null) animation.dispose();
        animation = null;
        if (leftIconBitmap != null) leftIconBitmap.dispose();
        leftIconBitmap = null;
        if (rightIconBitmap != null) rightIconBitmap.dispose();
        rightIconBitmap = null;
    }

    @Override
    public void onResume() {
        // disposing is set here and cleared again in onLoad after dispose.
        disposing = true;
        lastMessage = null;
    }

    @Override
    public void onLoad() {
        // dispose runs before the static disposing flag is cleared, then purchase state is reset.
        dispose();
        disposing = false;
        PurchaseManager.resetPurchaseState();

    }

    @Override
    public void onUnload() {
        // Loads the bitmaps with packing off; a failed load only prints a stack trace. The
        // position lines below use barFrameBitmap and barFillBitmap without null checks.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            backgroundBitmap = new Bitmap("Images/GUI/LoadingScreen/bg.png");
            barFillBitmap = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            barFrameBitmap = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On a 1080 by 1920 screen, the frame sits at 540, 1728. With a frame 600 wide and a fill
        // 10 wide, the bar starts at 540 - 300 + 60 = 300, at height 1536.
        framePosition = new Vector32(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f);
        barPosition = new Vector32(framePosition.x - barFrameBitmap.getWidth() / 2f + barFillBitmap.getWidth() * 6, GameManager.screenHeight * 0.8f);
        barWidth = barFrameBitmap.getWidth();
        // All three percentages go back to 0 so the next load starts from an empty bar;
        // targetPercent and maxLoadPercent are static and shared.
        maxLoadPercent = 0;
        targetPercent = 0;
        displayPercent = 0;
    }

    /**
     * Set in onUnload from the frame bitmap's width; dispose disposes and clears barPosition and
     * framePosition.
     */
    public int barWidth;
    public Vector32 barPosition;
    public Vector32 framePosition;

}
