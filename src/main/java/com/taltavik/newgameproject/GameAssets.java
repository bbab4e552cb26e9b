/*
 * Holds the game's shared skeletons, bitmaps, sprite arrays and scale values in static fields,
 * along with the methods that build them on demand and free them. Most loaders build a
 * SkeletonHolder or Bitmap only while its field is null, reading the scale as a string from
 * configStrings, so loadConfig must run before them. A few loaders rebuild on every call. Group
 * loaders such as loadGameplay, loadCommon and loadLevelSelectAssets chain the single loaders, and
 * some bracket their work with Bitmap.setPacking(NONE) and Bitmap.resetPacking. releaseAll
 * disposes and nulls most fields, so the guarded loaders build fresh instances afterwards.
 * resetAll only drops references and zeroes the tuning floats. Customer skeletons, laser assets
 * and two path-keyed skeleton caches live in PropertyMaps that releaseAll empties.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.EventDispatcher;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineEventData;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SpriteFrame;
import app.collections.TextFileLoader;
import autocomplete.DebugManager;
import app.economy.PlayerSettings;
import app.economy.WaitressSkin;
import food.CustomerSpawner;
import app.screens.GameplayView;
import app.normetia.SpecialCustomers;
import app.objects.SkeletonHolder;
import app.entities.GameStateCache;

import java.io.IOException;

public abstract class GameAssets {
    public static boolean assetFlag1;
    public static boolean assetFlag2;
    public static boolean assetFlag3;
    public static boolean assetFlag4;

    /**
     * Scale that loadVfx passes to the primary VFX skeleton, for both the gameplay and the
     * level-select variant. The second gameplay VFX skeleton uses a fixed 0.35 instead. A change
     * here only affects holders built afterwards, because loadVfx keeps an existing vfxSkeleton.
     */
    public static float defaultVfxScale = 0.5f;
    /**
     * loadDirection passes this value unchanged as the scale of directionSkeleton. It has no
     * initializer and resetAll sets it to 0. Unless it is assigned before loadDirection runs, the
     * direction skeleton is built at scale 0.
     */
    public static float directionScale;
    /**
     * Scale of viewLevelSelectSkeleton, applied when loadRedTick builds it. resetAll puts it back
     * to 1, its initial value. It has no effect on a holder that already exists.
     */
    public static float levelSelectScale = 1.0f;

    /**
     * None of the sixty-eight tuning floats has an initializer, so each starts at 0. resetAll sets
     * every one of them back to 0, tuningValue12 and tuningValue13 included.
     */
    public static float tuningValue1;
    public static float tuningValue2;
    public static float tuningValue3;
    public static float tuningValue4;
    public static float tuningValue5;
    public static float tuningValue6;
    public static float tuningValue7;
    public static float tuningValue8;
    public static float tuningValue9;
    public static float tuningValue10;
    public static float tuningValue11;
    public static float tuningValue12;
    public static float tuningValue13;
    public static float tuningValue14;
    public static float tuningValue15;
    public static float tuningValue16;
    public static float tuningValue17;
    public static float tuningValue18;
    public static float tuningValue19;
    public static float tuningValue20;
    public static float tuningValue21;
    public static float tuningValue22;
    public static float tuningValue23;
    public static float tuningValue24;
    public static float tuningValue25;
    public static float tuningValue26;
    public static float tuningValue27;
    public static float tuningValue28;
    public static float tuningValue29;
    public static float tuningValue30;
    public static float tuningValue31;
    public static float tuningValue32;
    public static float tuningValue33;
    public static float tuningValue34;
    public static float tuningValue35;
    public static float tuningValue36;
    public static float tuningValue37;
    public static float tuningValue38;
    public static float tuningValue39;
    public static float tuningValue40;
    public static float tuningValue41;
    public static float tuningValue42;
    public static float tuningValue43;
    public static float tuningValue44;
    public static float tuningValue45;
    public static float tuningValue46;
    public static float tuningValue47;
    public static float tuningValue48;
    public static float tuningValue49;
    public static float tuningValue50;
    public static float tuningValue51;
    public static float tuningValue52;
    public static float tuningValue53;
    public static float tuningValue54;
    public static float tuningValue55;
    public static float tuningValue56;
    public static float tuningValue57;
    public static float tuningValue58;
    public static float tuningValue59;
    public static float tuningValue60;
    public static float tuningValue61;
    public static float tuningValue62;
    public static float tuningValue63;
    public static float tuningValue64;
    public static float tuningValue65;
    public static float tuningValue66;
    public static float tuningValue67;
    public static float tuningValue68;

    /**
     * Each named holder below is built by a guarded loader that does nothing while the field is
     * set, so repeated calls reuse one instance. releaseAll disposes and nulls all of them except
     * loadingScreenSkeleton, so the next load after it builds a new holder.
     */
    public static SkeletonHolder tickSkeleton;
    public static SkeletonHolder upgradeDeliveredSkeleton;
    public static SkeletonHolder skinPlacementSkeleton;
    public static SkeletonHolder containerPanelSkeleton;
    public static SkeletonHolder subscriptionPackPlacementSkeleton;
    public static SkeletonHolder subscriptionPackSkeleton;
    public static SkeletonHolder taskPanelSkeleton;
    public static SkeletonHolder luckyWheelSkeleton;
    public static SkeletonHolder saveMeWatchAdTagSkeleton;
    public static SkeletonHolder cloudSyncSkeleton;
    public static SkeletonHolder cloudSyncButtonsSkeleton;
    public static SkeletonHolder comboTextSkeleton;
    public static SkeletonHolder vfxSkeleton;
    public static SkeletonHolder vfx2Skeleton;
    public static SkeletonHolder powerUpSkeleton;
    public static SkeletonHolder playerSkeleton;
    public static SkeletonHolder playerGuiSkeleton;
    public static SkeletonHolder playerNarrativeSkeleton;
    public static SkeletonHolder saveMeBarSkeleton;
    public static SkeletonHolder orderBubbleSkeleton;
    public static SkeletonHolder emojiSkeleton;
    public static SkeletonHolder directionSkeleton;
    public static SkeletonHolder viewLevelSelectSkeleton;
    public static SkeletonHolder pauseScreenSkeleton;
    public static SkeletonHolder saveMePanelSkeleton;
    public static SkeletonHolder saveMeBoosterBonesSkeleton;
    public static SkeletonHolder saveMeTagSkeleton;
    public static SkeletonHolder metaUpgradePanelSkeleton;
    public static SkeletonHolder metaStarsSkeleton;
    public static SkeletonHolder buildButtonSkeleton;
    public static SkeletonHolder levelStartPanelSkeleton;
    public static SkeletonHolder levelStartStarSkeleton;
    public static SkeletonHolder metaProgressSkeleton;
    public static SkeletonHolder levelStartTagsSkeleton;
    public static SkeletonHolder levelFailedSkeleton;
    public static SkeletonHolder aboutPanelSkeleton;
    public static SkeletonHolder levelStartBoostersSkeleton;
    public static SkeletonHolder rewardBoostersSkeleton;
    public static SkeletonHolder levelSelectButtonsSkeleton;
    public static SkeletonHolder boosterBuyPanelSkeleton;
    public static SkeletonHolder piggyBankSkeleton;
    public static SkeletonHolder piggyBankInfoSkeleton;
    public static SkeletonHolder upgradeSystemSkeleton;
    public static SkeletonHolder upgradePopupSkeleton;
    public static SkeletonHolder upgradePanelDeliverySkeleton;
    public static SkeletonHolder notEnoughCoinsSkeleton;
    public static SkeletonHolder upgradeStarsSkeleton;
    public static SkeletonHolder levelSelectSettingsSkeleton;
    public static SkeletonHolder levelSelectHudSkeleton;
    public static SkeletonHolder narrativeTutorialSkeleton;
    public static SkeletonHolder grandpaSkeleton;
    public static SkeletonHolder doorTransitionSkeleton;
    public static SkeletonHolder metaRewardSkeleton;
    public static SkeletonHolder normeTiaPurchaseSkeleton;
    public static SkeletonHolder backpackBoosterSkeleton;
    public static SkeletonHolder backpackPlacementSkeleton;
    public static SkeletonHolder superServeSkeleton;
    public static SkeletonHolder superServeInfoSkeleton;
    public static SkeletonHolder superServeRewardSkeleton;
    public static SkeletonHolder superServeEffectSkeleton;
    public static SkeletonHolder rewardBubbleSkeleton;
    public static SkeletonHolder eventRewardInfoSkeleton;
    public static SkeletonHolder updateVersionSkeleton;
    public static SkeletonHolder shakeSkeleton;
    public static SkeletonHolder packBoostersSkeleton;
    public static SkeletonHolder rewardAdSkeleton;
    public static SkeletonHolder levelClearScreenSkeleton;
    public static SkeletonHolder victoryStarSkeleton;
    public static SkeletonHolder containerUpgradePanelSkeleton;
    public static SkeletonHolder tutorialHandSkeleton;
    public static SkeletonHolder loadingScreenSkeleton;
    public static SkeletonHolder newRestaurantsUnlockedSkeleton;
    public static SkeletonHolder restaurantUnlockSkeleton;
    public static SkeletonHolder notEnoughCoinsFoodSkeleton;

    /**
     * No loader in this class assigns the fifteen spare skeleton slots. releaseAll disposes and
     * nulls each one. resetAll only nulls slots 1 to 5, 7, 8, 10 and 11.
     */
    public static SkeletonHolder spareSkeleton1;
    public static SkeletonHolder spareSkeleton2;
    public static SkeletonHolder spareSkeleton3;
    public static SkeletonHolder spareSkeleton4;
    public static SkeletonHolder spareSkeleton5;
    public static SkeletonHolder spareSkeleton6;
    public static SkeletonHolder spareSkeleton7;
    public static SkeletonHolder spareSkeleton8;
    public static SkeletonHolder spareSkeleton9;
    public static SkeletonHolder spareSkeleton10;
    public static SkeletonHolder spareSkeleton11;
    public static SkeletonHolder spareSkeleton12;
    public static SkeletonHolder spareSkeleton13;
    public static SkeletonHolder spareSkeleton14;
    public static SkeletonHolder spareSkeleton15;

    /**
     * Filled by loadCustomerSkeletons with one slot per entry of GameplayView.randomCustomers, in
     * the same order. A slot stays null for a customer it skipped. A non-null array also stops
     * loadCustomerSkeletons from loading the regular customers again.
     */
    public static SkeletonHolder[] customerSkeletons;
    /**
     * Holds at most three holders, picked at random by loadCustomerSkeletons from the qualifying
     * unlocked folders. It stays null while no folder qualifies, and releaseAll only nulls it
     * without disposing its holders.
     */
    public static ObjectArrayList normeTiaSkeletons;
    /**
     * Maps the path of each loaded customer skeleton to its holder. getCustomerSkeleton reads it
     * and releaseAll disposes every value. For customers above level 39 the key is the bundle path
     * from PlayerSettings.getCustomerBundle. For the others it is the local Images path.
     */
    public static PropertyMap customerSkeletonMap;
    /**
     * Cache behind getDoubleScaleSkeleton, created on first use. Keys are the backslash form of
     * the path with a trailing slash. releaseAll disposes the values and drops the map.
     */
    public static PropertyMap doubleScaleSkeletonCache;
    /**
     * Cache behind getHalfScaleSkeleton, created on first use. Keys are the path with one leading
     * and one trailing slash removed. releaseAll disposes the values, clears the map and drops it.
     */
    public static PropertyMap halfScaleSkeletonCache;
    /**
     * Maps a config key to a scale string and is set by loadConfig. Any loader that calls
     * configStrings.getOrDefault throws a NullPointerException if loadConfig has not run. A stored
     * value that Float.parseFloat cannot read makes that loader throw NumberFormatException.
     */
    public static PropertyMap configStrings;
    /**
     * Maps a laser name to its FrameAnimation and is filled by loadLaserAssets. The key is the
     * last segment of the png path with the extension removed, for example blue for a file ending
     * in animated/blue.png.
     */
    public static PropertyMap laserAnimations;
    /**
     * Maps a laser name to its anticipation Bitmap and is filled by loadLaserAssets. These keys
     * keep the .png extension, because the paths are collected with ignoreScalePath false.
     */
    public static PropertyMap laserAnticipations;

    /**
     * Built by loadWhiteFont. It stays null if the BitmapFont constructor throws an IOException,
     * and the next call then tries again.
     */
    public static BitmapFont fontWhite;

    public static Bitmap attemptUsedBitmap;
    public static Bitmap attemptBitmap;
    public static Bitmap bubblesBitmap;
    public static Bitmap currencyUsdBitmap;
    public static Bitmap currencyRcBitmap;
    public static Bitmap currencyPcBitmap;
    public static Bitmap currencyTimeBitmap;
    public static Bitmap plusIconBitmap;
    /**
     * The rate-us images are built by loadGameOverAssets. rateUsSubmitPressed is created only
     * alongside rateUsSubmit, under the same null check, so the pressed image is not rebuilt on
     * its own.
     */
    public static Bitmap rateUsSubmit;
    public static Bitmap rateUsSubmitPressed;
    public static Bitmap rateUsBase;
    public static Bitmap rateUsReviewFull;
    public static Bitmap rateUsReviewEmpty;
    public static Bitmap redTickBitmap;
    /**
     * Built by loadCommon under packing NONE with no null check, so every loadCommon call replaces
     * it.
     */
    public static Bitmap droneBulletBitmap;
    public static Bitmap noAdsBitmap;
    public static Bitmap vanBitmap;
    public static Bitmap gameLogo;
    public static Bitmap developerLogo;
    /**
     * loadHealthBars builds these four as a group, gated on smallHealthBar alone. releaseAll
     * disposes them early in the method and nulls them further down, after the customer map.
     */
    public static Bitmap smallHealthBar;
    public static Bitmap smallHealthFill;
    public static Bitmap puddingHealthBar;
    public static Bitmap smallHealthOutline;
    public static Bitmap pinBitmap;
    /**
     * loadGameplay builds the timer images, pinBitmap, foodCountBitmap and the customer timer pair
     * with no null check, inside its packing-NONE section. Each loadGameplay call therefore
     * replaces them.
     */
    public static Bitmap timerGreenBg;
    public static Bitmap timerGreenRing;
    public static Bitmap timerGreenFg;
    public static Bitmap foodCountBitmap;
    public static Bitmap timerRedBg;
    public static Bitmap timerRedRing;
    public static Bitmap timerRedFg;
    public static Bitmap customerTimerBg;
    public static Bitmap customerTimerFill;

    /**
     * No loader in this class assigns these forty slots. releaseAll disposes and nulls each one,
     * while resetAll nulls only slots 1 to 15.
     */
    public static Bitmap spareBitmap1;
    public static Bitmap spareBitmap2;
    public static Bitmap spareBitmap3;
    public static Bitmap spareBitmap4;
    public static Bitmap spareBitmap5;
    public static Bitmap spareBitmap6;
    public static Bitmap spareBitmap7;
    public static Bitmap spareBitmap8;
    public static Bitmap spareBitmap9;
    public static Bitmap spareBitmap10;
    public static Bitmap spareBitmap11;
    public static Bitmap spareBitmap12;
    public static Bitmap spareBitmap13;
    public static Bitmap spareBitmap14;
    public static Bitmap spareBitmap15;
    public static Bitmap spareBitmap16;
    public static Bitmap spareBitmap17;
    public static Bitmap spareBitmap18;
    public static Bitmap spareBitmap19;
    public static Bitmap spareBitmap20;
    public static Bitmap spareBitmap21;
    public static Bitmap spareBitmap22;
    public static Bitmap spareBitmap23;
    public static Bitmap spareBitmap24;
    public static Bitmap spareBitmap25;
    public static Bitmap spareBitmap26;
    public static Bitmap spareBitmap27;
    public static Bitmap spareBitmap28;
    public static Bitmap spareBitmap29;
    public static Bitmap spareBitmap30;
    public static Bitmap spareBitmap31;
    public static Bitmap spareBitmap32;
    public static Bitmap spareBitmap33;
    public static Bitmap spareBitmap34;
    public static Bitmap spareBitmap35;
    public static Bitmap spareBitmap36;
    public static Bitmap spareBitmap37;
    public static Bitmap spareBitmap38;
    public static Bitmap spareBitmap39;
    public static Bitmap spareBitmap40;

    /**
     * disposeNarrativeBitmaps treats these fifteen as one set. When narrativeBitmap1 is non-null
     * it calls dispose on the other fourteen with no null checks, so they must be assigned
     * together.
     */
    public static Bitmap narrativeBitmap1;
    public static Bitmap narrativeBitmap2;
    public static Bitmap narrativeBitmap3;
    public static Bitmap narrativeBitmap4;
    public static Bitmap narrativeBitmap5;
    public static Bitmap narrativeBitmap6;
    public static Bitmap narrativeBitmap7;
    public static Bitmap narrativeBitmap8;
    public static Bitmap narrativeBitmap9;
    public static Bitmap narrativeBitmap10;
    public static Bitmap narrativeBitmap11;
    public static Bitmap narrativeBitmap12;
    public static Bitmap narrativeBitmap13;
    public static Bitmap narrativeBitmap14;
    public static Bitmap narrativeBitmap15;

    /**
     * Freed by disposeNarrativeBitmapsGroup. Slots 1 to 11 must be assigned together, while slots
     * 12 to 14 may stay null because each is checked on its own.
     */
    public static Bitmap narrativeGroupBitmap1;
    public static Bitmap narrativeGroupBitmap2;
    public static Bitmap narrativeGroupBitmap3;
    public static Bitmap narrativeGroupBitmap4;
    public static Bitmap narrativeGroupBitmap5;
    public static Bitmap narrativeGroupBitmap6;
    public static Bitmap narrativeGroupBitmap7;
    public static Bitmap narrativeGroupBitmap8;
    public static Bitmap narrativeGroupBitmap9;
    public static Bitmap narrativeGroupBitmap10;
    public static Bitmap narrativeGroupBitmap11;
    public static Bitmap narrativeGroupBitmap12;
    public static Bitmap narrativeGroupBitmap13;
    public static Bitmap narrativeGroupBitmap14;

    /**
     * The trail pair is loaded by loadTrailSprites and freed with TextureUtils.releaseTextures.
     * releaseAll frees laserArms and the confetti arrays with SpriteFrame.disposeArray instead.
     */
    public static SpriteFrame[] trailArms;
    public static SpriteFrame[] trailFrames;
    public static SpriteFrame[] laserArms;
    /**
     * Filled by loadBurstConfetti, which loadGameplay calls while packing is NONE.
     */
    public static SpriteFrame[] burstConfetti01;
    public static SpriteFrame[] burstConfetti02;
    public static SpriteFrame[] burstConfetti03;
    /**
     * The circle, square, group, sparkle and ribbon frames are filled by loadConfettiBitmaps, each
     * behind its own null check.
     */
    public static SpriteFrame[] confettiOrangeCircle;
    public static SpriteFrame[] confettiRedCircle;
    public static SpriteFrame[] confettiYellowCircle;
    public static SpriteFrame[] confettiBlueSquare;
    public static SpriteFrame[] confettiGreenSquare;
    public static SpriteFrame[] confettiPinkSquare;
    public static SpriteFrame[] confettiOrangeSquare;
    public static SpriteFrame[] confettiRedSquare;
    public static SpriteFrame[] confettiGroup;
    public static SpriteFrame[] confettiSparkle;
    public static SpriteFrame[] confettiRibbons1;
    public static SpriteFrame[] confettiRibbons2;
    public static SpriteFrame[] confettiRibbons3;
    public static SpriteFrame[] confettiRibbons4;
    public static SpriteFrame[] confettiRibbons5;
    public static SpriteFrame[] confettiRibbons6;

    /**
     * Uses a fixed scale of 0.6 with no configStrings lookup, so it can run before loadConfig.
     */
    public static void loadNotEnoughCoinsFoodSkeleton() {
        if (notEnoughCoinsFoodSkeleton == null) {
            notEnoughCoinsFoodSkeleton = new SkeletonHolder("Images/GUI/valleBex_notEnoughCoins_skeleton", 0.6f);
        }
    }

    /**
     * The scale comes from key tick_skeleton, default 1. loadGameplay calls this loader inside its
     * packing-NONE section.
     */
    public static void loadTickSkeleton() {
        if (tickSkeleton == null) {
            tickSkeleton = new SkeletonHolder("Images/GameObjects/Food/tick_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("tick_skeleton", "1")));
        }
    }

    /**
     * Delegates to loadNormeTiaPurchase, which builds only while normeTiaPurchaseSkeleton is null,
     * so an existing popup is kept as is. A rebuild needs the field cleared first, as releaseAll
     * does.
     */
    public static void reloadNormeTiaPopup() {
        loadNormeTiaPurchase();
    }

    /**
     * There is no null check, so every call loads new arrays into both fields. Both loads share
     * one try block: if the arms throw an IOException, the trail frames are not attempted and keep
     * their previous value.
     */
    public static void loadTrailSprites() {
        try {
            trailArms = SpriteFrame.loadSprites("Images/GameObjects/Trail/arms");
            trailFrames = SpriteFrame.loadSprites("Images/GameObjects/Trail/trail");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the in-level asset set, and the order of steps decides packing. Everything up to
     * bubblesBitmap, including the VFX, power-up and health-bar loaders, runs with the packing
     * mode the caller left in force. Everything from pinBitmap down to comboTextSkeleton is
     * created with packing NONE, until resetPacking runs.
     */
    public static void loadGameplay() {
        loadVfx(true);
        loadUnpackedAssets(false);
        loadPowerUp();
        loadSharedAssets(false);
        loadHealthBars();
        // Built with no null check, so each loadGameplay replaces bubblesBitmap.
        bubblesBitmap = new Bitmap("Images/bubbles.png");
        Bitmap.setPacking(Bitmap.Packing.NONE);
        pinBitmap = new Bitmap("Images/GameObjects/Player/pin.png");
        timerGreenBg = new Bitmap("Images/GameObjects/timer/bgGreen.png");
        timerGreenRing = new Bitmap("Images/GameObjects/timer/ringGreen.png");
        timerGreenFg = new Bitmap("Images/GameObjects/timer/fgGreen.png");
        timerRedBg = new Bitmap("Images/GameObjects/timer/bgRed.png");
        timerRedRing = new Bitmap("Images/GameObjects/timer/ringRed.png");
        timerRedFg = new Bitmap("Images/GameObjects/timer/fgRed.png");
        foodCountBitmap = new Bitmap("Images/GUI/GamePlayView/foodCount.png");
        // loadContainerUpgradePanel has no null check, so the container panel is rebuilt on every
        // loadGameplay.
        loadContainerUpgradePanel();
        customerTimerFill = new Bitmap("Images/GameObjects/timer/customer/fill.png");
        customerTimerBg = new Bitmap("Images/GameObjects/timer/customer/bg.png");
        loadTutorialHand();
        loadTickSkeleton();
        loadBoosterPanels();
        loadBurstConfetti();
        loadGameplayExtras();
        // Built directly rather than through a guarded loader, so each call replaces
        // comboTextSkeleton. Its scale key is comboTextScale, default 0.8.
        comboTextSkeleton = new SkeletonHolder("Images/GameObjects/comboText/", Float.parseFloat((String) configStrings.getOrDefault("comboTextScale", "0.8")));
        // Must stay the last step so that every asset back to pinBitmap is created with packing
        // NONE. A load moved below this line would use the default packing instead.
        Bitmap.resetPacking();
    }

    public static void loadLevelSelectExtras() {
    }

    /**
     * The drone bullet is the only asset built under packing NONE here. The trail, no-ads,
     * player-extras and direction loaders run first, with the caller's packing.
     */
    public static void loadCommon() {
        loadTrailSprites();
        loadNoAdsBitmap();
        loadPlayerExtras(true);
        loadSharedAssets(true);
        loadDirection();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        droneBulletBitmap = new Bitmap("Images/GameObjects/Player/Drones/bullet.png");
        Bitmap.resetPacking();
    }

    /**
     * Fixed scale 2 with no config lookup.
     */
    public static void loadTutorialHand() {
        if (tutorialHandSkeleton == null) {
            tutorialHandSkeleton = new SkeletonHolder("Images/GameObjects/TutorialHand/", 2f);
        }
    }

    /**
     * Packing is set to NONE before the font and reset after the try/catch, so resetPacking runs
     * even when the font throws an IOException. Both packing calls run on every call, even when
     * fontWhite already exists.
     */
    public static void loadWhiteFont() {
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            if (fontWhite == null) {
                fontWhite = new BitmapFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap.resetPacking();
    }

    public static void loadNarrativeTutorial() {
        if (narrativeTutorialSkeleton == null) {
            // Defaults written like 1.0f still parse, because Float.parseFloat accepts a trailing
            // f or F type suffix. Here the default gives 1.0.
            narrativeTutorialSkeleton = new SkeletonHolder("Images/GUI/NarrativeTutorial/narrativeTutorials_skeleton", Float.parseFloat((String) configStrings.getOrDefault("tutorial", "1.0f")));
        }
    }

    /**
     * The two groups are guarded separately. The four small-bar images depend only on
     * smallHealthBar, and the two suspended caps only on suspendedBarTop, so a later call does not
     * complete a partly built group.
     */
    public static void loadHealthBars() {
        if (smallHealthBar == null) {
            smallHealthBar = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            smallHealthFill = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            puddingHealthBar = new Bitmap("Images/GUI/HealthBar/SmallNormal/puddingBar.png");
            smallHealthOutline = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
        }
        if (suspendedBarTop == null) {
            suspendedBarTop = new Bitmap("Images/GUI/HealthBar/Suspended/top.png");
            suspendedBarBottom = new Bitmap("Images/GUI/HealthBar/Suspended/bottom.png");
        }
    }

    /**
     * Scale key updateAppPopup, default 0.5.
     */
    public static void loadUpdateVersionPopup() {
        if (updateVersionSkeleton == null) {
            updateVersionSkeleton = new SkeletonHolder("Images/GUI/updateVersion_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("updateAppPopup", "0.5f")));
        }
    }

    public static void prepareKitchenUpgrade() {
    }

    public static void loadUpgradeSystem() {
        if (upgradeSystemSkeleton == null) {
            upgradeSystemSkeleton = new SkeletonHolder("Images/GUI/UpgradeView/upgradeSystem_skeleton", Float.parseFloat((String) configStrings.getOrDefault("upgradeMenu", "1.0f")));
        }
    }

    public static void loadGrandpaSkeleton() {
        if (grandpaSkeleton == null) {
            grandpaSkeleton = new SkeletonHolder("Images/GameObjects/InteractableObject/grandpa_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("grandpa_skeleton", "1.0f")));
        }
    }

    /**
     * The default scale is 0.35 when configStrings has no upgradeDelivered_skeleton entry.
     */
    public static void loadUpgradeDelivered() {
        if (upgradeDeliveredSkeleton == null) {
            upgradeDeliveredSkeleton = new SkeletonHolder("Images/GUI/UpgradeView/upgradeDelivered_skeleton", Float.parseFloat((String) configStrings.getOrDefault("upgradeDelivered_skeleton", "0.35f")));
        }
    }

    /**
     * Runs once per lifetime of laserAnimations. The map is assigned at the start of the block, so
     * even if every laser fails to load, the empty map makes later calls skip the block until
     * releaseAll sets it back to null. The anticipation bitmaps are built inside the same gate.
     */
    public static void loadLaserAssets() {
        if (laserAnimations == null) {
            laserAnimations = new PropertyMap();
            // Table of frame times for each laser, looked up by the same last-segment key that
            // laserAnimations uses.
            PropertyMap animSpeeds = TextFileLoader.loadProperties("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
            ObjectArrayList animatedPaths = new ObjectArrayList();
            // With ignoreScalePath true, each entry is the png path without its extension, which
            // is the form SpriteFrame.loadSprites is given below.
            collectPngPaths("Images/lasers/animated", animatedPaths, true);
            for (int i = 0; i < animatedPaths.size(); i++) {
                // Each laser gets a new animation, built with null. If loadSprites throws, this
                // animation is discarded and no key is added for that laser.
                FrameAnimation animation = new FrameAnimation(null);
                try {
                    SpriteFrame[] frames = SpriteFrame.loadSprites((String) animatedPaths.get(i));
                    for (int j = 0; j < frames.length; j++) {
                        frames[j].image.setWrap(1, 0);
                    }
                    // The key is the text after the last slash, so it is the same whether the file
                    // came from the extracted bundle copy or the internal assets.
                    String[] parts = ((String) animatedPaths.get(i)).split("/");
                    // speed per laser comes from the csv, 150 when it has no entry
                    animation.setFrames(frames,
                            animSpeeds.get(parts[parts.length - 1]) != null ? Integer.parseInt((String) animSpeeds.get(parts[parts.length - 1])) : 150);
                    laserAnimations.put(parts[parts.length - 1], animation);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            laserAnticipations = new PropertyMap();
            ObjectArrayList anticipationPaths = new ObjectArrayList();
            // With ignoreScalePath false the extension is kept, so a file ending in
            // anticipations/red.png is stored under the key red.png.
            collectPngPaths("Images/lasers/anticipations", anticipationPaths, false);
            for (int i = 0; i < anticipationPaths.size(); i++) {
                String[] parts = ((String) anticipationPaths.get(i)).split("/");
                // Files with the same name in different subfolders produce the same key. The one
                // listed later replaces the earlier one in the map, and the same holds for
                // laserAnimations.
                laserAnticipations.put(parts[parts.length - 1], new Bitmap((String) anticipationPaths.get(i)));
            }
        }
    }

    /**
     * Builds the upgrade popup along with its delivery, system and not-enough-coins parts.
     * loadLevelSelectAssets and initCoinPackAssets build notEnoughCoinsSkeleton with the same path
     * and key, so whichever runs first creates the single shared instance.
     */
    public static void loadUpgradePopup() {
        if (upgradePopupSkeleton == null) {
            upgradePopupSkeleton = new SkeletonHolder("Images/GUI/UpgradeView/UpgradePanel_skeleton", Float.parseFloat((String) configStrings.getOrDefault("upgradePopup", "1.0f")));
        }
        loadUpgradeDelivery();
        loadUpgradeSystem();
        if (notEnoughCoinsSkeleton == null) {
            notEnoughCoinsSkeleton = new SkeletonHolder("Images/GUI/UpgradeView/notEnoughCoins_skeleton", Float.parseFloat((String) configStrings.getOrDefault("notEnoughCoins", "1.0f")));
        }
    }

    /**
     * levelClearScreenSkeleton and victoryStarSkeleton use fixed scales and have no null check, so
     * each call replaces them. The rate-us bitmaps are built only while they are null.
     */
    public static void loadGameOverAssets() {
        levelClearScreenSkeleton = new SkeletonHolder("Images/GUI/LevelClearScreen/", 0.52f);
        victoryStarSkeleton = new SkeletonHolder("Images/GUI/LevelClearScreen/victoryStar/", 0.3f);
        if (rateUsReviewEmpty == null) {
            rateUsReviewEmpty = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
        }
        if (rateUsReviewFull == null) {
            rateUsReviewFull = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
        }
        if (rateUsBase == null) {
            rateUsBase = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
        }
        if (rateUsSubmit == null) {
            rateUsSubmit = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            rateUsSubmitPressed = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
    }

    /**
     * Both variants go into vfxSkeleton under the same null check, so the first one loaded stays.
     * After loadVfx(false), a later loadVfx(true) keeps the level-select VFX and only adds
     * vfx2Skeleton. releaseAll clears both fields, and the next call then chooses again.
     */
    public static void loadVfx(boolean inGameplay) {
        float scale = defaultVfxScale;
        if (inGameplay) {
            if (vfxSkeleton == null) {
                vfxSkeleton = new SkeletonHolder("Images/GameObjects/VFX/", scale);
            }
            if (vfx2Skeleton == null) {
                vfx2Skeleton = new SkeletonHolder("Images/GameObjects/VFX2/", 0.35f);
            }
        } else if (vfxSkeleton == null) {
            vfxSkeleton = new SkeletonHolder("Images/GameObjects/VFXLevelSelect/", scale);
        }
    }

    /**
     * The variant is chosen only while the field is null. Later calls keep it even if the level
     * type has changed, until releaseAll nulls the field. The checks run in order, so a level for
     * which isHardLevel and isSuperHardLevel are both true gets the hard variant.
     */
    public static void loadLevelFailed() {
        if (levelFailedSkeleton == null) {
            String path = LevelManager.isHardLevel() ? "Images/GUI/levelFailedHard_skeleton/"
                    : LevelManager.isSuperHardLevel() ? "Images/GUI/levelFailedSuperHard_skeleton/"
                    : LevelManager.isOneShotLevel() ? "Images/GUI/levelFailedOneShot_skeleton/" : "Images/GUI/levelFailed_skeleton/";
            levelFailedSkeleton = new SkeletonHolder(path, Float.parseFloat((String) configStrings.getOrDefault("levelFailedPopup", "1.0f")));
        }
    }

    public static void loadUnpackedAssets(boolean threaded) {
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }

    public static void loadMetaProgress() {
        if (metaProgressSkeleton == null) {
            metaProgressSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/metaProgress_skeleton", Float.parseFloat((String) configStrings.getOrDefault("metaProgress", "1.0f")));
        }
    }

    /**
     * The default scale is 0.1 when the config has no levelStartPanelSkinPlacement_skeleton entry.
     */
    public static void loadSkinPlacement() {
        if (skinPlacementSkeleton == null) {
            skinPlacementSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/levelStartPanelSkinPlacement_skeleton", Float.parseFloat((String) configStrings.getOrDefault("levelStartPanelSkinPlacement_skeleton", "0.1f")));
        }
    }

    public static void loadLevelSelectButtons() {
        if (levelSelectButtonsSkeleton == null) {
            levelSelectButtonsSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/buttons_skeleton", Float.parseFloat((String) configStrings.getOrDefault("buttons", "1.0f")));
        }
    }

    /**
     * Icons come from GameStateCache.loadStoreBitmap. clearCurrencyIcons only drops these references, while releaseAll
     * disposes them.
     */
    public static void loadCurrencyIcons() {
        // There is no null check, so each call asks GameStateCache again and replaces all four
        // references.
        currencyUsdBitmap = GameStateCache.loadStoreBitmap("USD");
        currencyRcBitmap = GameStateCache.loadStoreBitmap("RC");
        currencyPcBitmap = GameStateCache.loadStoreBitmap("PC");
        currencyTimeBitmap = GameStateCache.loadStoreBitmap("time");
    }

    /**
     * Fixed scale 0.7, the same as loadLevelSelectSettings, with no config lookup.
     */
    public static void loadLevelSelectHud() {
        if (levelSelectHudSkeleton == null) {
            levelSelectHudSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/levelSelectHUD_skeleton/", 0.7f);
        }
    }

    public static void loadNormeTiaReveal(boolean threaded) {
    }

    public static void loadLevelSelectSettings() {
        if (levelSelectSettingsSkeleton == null) {
            levelSelectSettingsSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/levelSelectSettings_skeleton/", 0.7f);
        }
    }

    public static void loadGameplayExtras() {
    }

    /**
     * Builds the level-select set. metaReward is added only when GameSettings.isMetaUser is true
     * at call time. Booster panels, reward boosters, buttons, the delivery panel and the narrative
     * tutorial come from their own guarded loaders, so calling this after a partial release
     * rebuilds only what was cleared.
     */
    public static void loadLevelSelectAssets() {
        if (metaUpgradePanelSkeleton == null) {
            metaUpgradePanelSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/metaUpgradePanel_skeleton", Float.parseFloat((String) configStrings.getOrDefault("metaUpgradePanel", "1.0f")));
        }
        if (metaStarsSkeleton == null) {
            metaStarsSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/metaStars_skeleton", Float.parseFloat((String) configStrings.getOrDefault("metaStars", "1.0f")));
        }
        if (buildButtonSkeleton == null) {
            buildButtonSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/buildButton_skeleton", Float.parseFloat((String) configStrings.getOrDefault("buildButton", "1.0f")));
        }
        loadUpgradeDelivery();
        if (GameSettings.isMetaUser) {
            loadMetaReward();
        }
        loadLevelSelectExtras();
        loadBoosterPanels();
        loadRewardBoosters();
        loadLevelSelectButtons();
        if (piggyBankSkeleton == null) {
            piggyBankSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/piggyBank_skeleton", Float.parseFloat((String) configStrings.getOrDefault("piggyBank", "1.0f")));
        }
        if (piggyBankInfoSkeleton == null) {
            piggyBankInfoSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/piggBankInfo_skeleton", Float.parseFloat((String) configStrings.getOrDefault("piggyBankInfo", "1.0f")));
        }
        if (notEnoughCoinsSkeleton == null) {
            notEnoughCoinsSkeleton = new SkeletonHolder("Images/GUI/UpgradeView/notEnoughCoins_skeleton", Float.parseFloat((String) configStrings.getOrDefault("notEnoughCoins", "1.0f")));
        }
        loadNarrativeTutorial();
    }

    /**
     * Collects png paths below the directory, preferring the extracted bundle copy when it exists.
     */
    public static boolean collectPngPaths(String directory, ObjectArrayList result, boolean ignoreScalePath) {
        // The root is chosen once. When the extracted copy of the directory exists locally, only
        // that copy is scanned and the internal assets are ignored, so files that exist in only
        // one of the two trees are never merged. Paths from the local copy start with the
        // assets_bundles_extracted/ prefix.
        if (Gdx.files.local("assets_bundles_extracted/" + directory).exists()) {
            addPngPaths(Gdx.files.local("assets_bundles_extracted/" + directory), result, ignoreScalePath);
        } else {
            addPngPaths(Gdx.files.internal(directory), result, ignoreScalePath);
        }
        return false;
    }

    public static void loadLevelStartPanel() {
        if (levelStartPanelSkeleton == null) {
            levelStartPanelSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/levelStartPanel_skeleton", Float.parseFloat((String) configStrings.getOrDefault("levelSelectPopup", "1.0f")));
        }
        if (attemptUsedBitmap == null) {
            attemptUsedBitmap = new Bitmap("Images/GUI/viewLevelSelect/levelStartPanel_skeleton/attempt_used.png");
        }
        if (attemptBitmap == null) {
            attemptBitmap = new Bitmap("Images/GUI/viewLevelSelect/levelStartPanel_skeleton/attempt.png");
        }
        if (levelStartStarSkeleton == null) {
            levelStartStarSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/levelStartStar_skeleton", Float.parseFloat((String) configStrings.getOrDefault("levelSelectPopupStar", "1.0f")));
        }
        loadMetaProgress();
    }

    /**
     * Returns the skeleton paths of the player's customers whose bundle is missing. When
     * CustomerSpawner.spawnEnabled is false nothing is added and the list comes back empty.
     */
    public static ObjectArrayList checkCustomerBundles() {
        ObjectArrayList paths = new ObjectArrayList();
        for (int i = 0; i < PlayerSettings.getCustomerNames().size(); i++) {
            // Names are lowercased before their digits are parsed. If parseDigits returns 12 for
            // customer12, the path is Images/GameObjects/Customers/customer12_skeleton. A level
            // above 39 switches to the customerServerAssets form instead.
            String name = ((String) PlayerSettings.getCustomerNames().get(i)).toLowerCase();
            Integer level = GameUtils.parseDigits(name);
            String path = level.intValue() > 39 ? "customerServerAssets/customer" + level + "+_skeleton"
                    : "Images/GameObjects/Customers/" + name + "_skeleton";
            // The spawn check sits inside the loop, so a path is built for every name even when
            // none can be added.
            if (CustomerSpawner.spawnEnabled) {
                if (!BundleManager.bundleExists(path)) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    public static void loadLevelStartTags() {
        if (levelStartTagsSkeleton == null) {
            levelStartTagsSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/levelStartPanelTags_skeleton", Float.parseFloat((String) configStrings.getOrDefault("levelSelectPopupTag", "1.0f")));
        }
    }

    /**
     * Picks up to {@code number} random entries; the picked entries are removed from {@code list}.
     */
    public static ObjectArrayList takeRandomSubset(ObjectArrayList list, int number) {
        // When the list has no more entries than requested, the same list object is returned and
        // nothing is removed. For example, three entries with number 3 return the input unchanged,
        // in its original order.
        if (list.size() <= number) {
            return list;
        }
        ObjectArrayList resultList = new ObjectArrayList();
        // Otherwise each round picks an index below the current size and removes that value from
        // list, so later rounds cannot pick it again. For example, five entries with number 3
        // return three entries and leave two in list. Entries are cast to String, so other element
        // types fail here.
        for (int i = 0; i < number; i++) {
            String s = (String) list.get(PlatformService2.randomIntBelow(list.size()));
            list.removeObject(s);
            resultList.add(s);
        }
        return resultList;
    }

    /**
     * The skin folder is read only while the field is null, so a later skin change keeps the old
     * narrative skeleton until releaseAll nulls it. Folder P1 loads from the built-in Images tree.
     * Any other folder loads from playerSkinAssets.
     */
    public static void loadPlayerNarrativeSkeleton() {
        if (playerNarrativeSkeleton == null) {
            String playerskin = WaitressSkin.getFolder(PlayerSettings.getPlayerSkin());
            if (!playerskin.equals("P1")) {
                playerNarrativeSkeleton = new SkeletonHolder("playerSkinAssets/PlayerNarrative/" + playerskin + "/", 1.0f);
            } else {
                playerNarrativeSkeleton = new SkeletonHolder("Images/GameObjects/Player/PlayerNarrative/" + playerskin + "/", 1.0f);
            }
        }
    }

    /**
     * Requires the fifteen bitmaps to be set together. When narrativeBitmap1 is set, a null among
     * slots 2 to 15 makes its dispose call throw a NullPointerException. When narrativeBitmap1 is
     * null nothing is disposed, but all fifteen fields are still nulled.
     */
    public static void disposeNarrativeBitmaps() {
        if (narrativeBitmap1 != null) {
            narrativeBitmap1.dispose();
            narrativeBitmap2.dispose();
            narrativeBitmap3.dispose();
            narrativeBitmap4.dispose();
            narrativeBitmap5.dispose();
            narrativeBitmap6.dispose();
            narrativeBitmap7.dispose();
            narrativeBitmap8.dispose();
            narrativeBitmap9.dispose();
            narrativeBitmap10.dispose();
            narrativeBitmap11.dispose();
            narrativeBitmap12.dispose();
            narrativeBitmap13.dispose();
            narrativeBitmap14.dispose();
            narrativeBitmap15.dispose();
        }
        narrativeBitmap1 = null;
        narrativeBitmap2 = null;
        narrativeBitmap3 = null;
        narrativeBitmap4 = null;
        narrativeBitmap5 = null;
        narrativeBitmap6 = null;
        narrativeBitmap7 = null;
        narrativeBitmap8 = null;
        narrativeBitmap9 = null;
        narrativeBitmap10 = null;
        narrativeBitmap11 = null;
        narrativeBitmap12 = null;
        narrativeBitmap13 = null;
        narrativeBitmap14 = null;
        narrativeBitmap15 = null;
    }

    public static void loadLoadingScreen() {
        // the previous view's loading screen disposed it with its animation (a level after a level)
        if (loadingScreenSkeleton == null || loadingScreenSkeleton.skeletonData == null) {
            // Fixed scale 0.72. releaseAll does not touch this holder, and resetAll only nulls it.
            loadingScreenSkeleton = new SkeletonHolder("Images/GUI/LoadingScreen", 0.72f);
        }
    }

    /**
     * Requires slots 1 to 11 to be all set whenever narrativeGroupBitmap1 is set, while slots 12
     * to 14 are optional. All fourteen fields are nulled either way.
     */
    public static void disposeNarrativeBitmapsGroup() {
        if (narrativeGroupBitmap1 != null) {
            narrativeGroupBitmap1.dispose();
            narrativeGroupBitmap2.dispose();
            narrativeGroupBitmap3.dispose();
            narrativeGroupBitmap4.dispose();
            narrativeGroupBitmap5.dispose();
            narrativeGroupBitmap6.dispose();
            narrativeGroupBitmap7.dispose();
            narrativeGroupBitmap8.dispose();
            narrativeGroupBitmap9.dispose();
            narrativeGroupBitmap10.dispose();
            narrativeGroupBitmap11.dispose();
            if (narrativeGroupBitmap12 != null) narrativeGroupBitmap12.dispose();
            if (narrativeGroupBitmap13 != null) narrativeGroupBitmap13.dispose();
            if (narrativeGroupBitmap14 != null) narrativeGroupBitmap14.dispose();
        }
        narrativeGroupBitmap1 = null;
        narrativeGroupBitmap2 = null;
        narrativeGroupBitmap3 = null;
        narrativeGroupBitmap4 = null;
        narrativeGroupBitmap5 = null;
        narrativeGroupBitmap6 = null;
        narrativeGroupBitmap7 = null;
        narrativeGroupBitmap8 = null;
        narrativeGroupBitmap9 = null;
        narrativeGroupBitmap10 = null;
        narrativeGroupBitmap11 = null;
        narrativeGroupBitmap12 = null;
        narrativeGroupBitmap13 = null;
        narrativeGroupBitmap14 = null;
    }

    /**
     * Each logo is loaded only while its field is null. releaseAll disposes and nulls both.
     */
    public static void loadLogos() {
        if (gameLogo == null) {
            gameLogo = new Bitmap("Images/GUI/LoadingScreen/logo/cscLogo_blue.png");
        }
        if (developerLogo == null) {
            developerLogo = new Bitmap("Images/GUI/LoadingScreen/logo/riLogo.png");
        }
    }

    /**
     * Nulls the four icon fields without calling dispose. A later releaseAll sees null and skips
     * them, so this class no longer holds any reference to those bitmaps.
     */
    public static void clearCurrencyIcons() {
        currencyUsdBitmap = null;
        currencyRcBitmap = null;
        currencyPcBitmap = null;
        currencyTimeBitmap = null;
    }

    /**
     * loadLevelSelectAssets calls this only for meta users. The scale key is metaRewardIcon.
     */
    public static void loadMetaReward() {
        if (metaRewardSkeleton == null) {
            metaRewardSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/levelStartPanel_skeleton/metaReward_skeleton", Float.parseFloat((String) configStrings.getOrDefault("metaRewardIcon", "1.0f")));
        }
    }

    public static void noOpShop() {
    }

    /**
     * Besides the red tick, this builds viewLevelSelectSkeleton at levelSelectScale, each under
     * its own null check.
     */
    public static void loadRedTick() {
        if (viewLevelSelectSkeleton == null) {
            viewLevelSelectSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/", levelSelectScale);
        }
        if (redTickBitmap == null) {
            redTickBitmap = new Bitmap("Images/GUI/viewLevelSelect/redTick");
        }
    }

    public static void loadNoAdsBitmap() {
        if (noAdsBitmap == null) {
            noAdsBitmap = new Bitmap("Images/GUI/NoAds.png");
        }
    }

    public static void loadOrderBubble() {
        if (orderBubbleSkeleton == null) {
            orderBubbleSkeleton = new SkeletonHolder("Images/GameObjects/OrderBubble/", Float.parseFloat((String) configStrings.getOrDefault("OrderBubble", "1")));
        }
    }

    /**
     * Disposes each loaded holder, bitmap, sprite array, font and cache value, then nulls its
     * field, so the guarded loaders build fresh instances afterwards. loadingScreenSkeleton,
     * crateSkeletonData, shopSkeleton, shopCardSkeleton, the welcome-back, vehicle, formation and
     * suspended-bar fields are not touched here and keep their instances.
     */
    public static void releaseAll() {
        // Parachute.sharedBitmap is only nulled here, not disposed.
        Parachute.sharedBitmap = null;
        disposeNarrativeBitmapsGroup();
        disposeNarrativeBitmaps();
        SpineEventData.resetPathCache();
        if (containerPanelSkeleton != null) containerPanelSkeleton.dispose();
        containerPanelSkeleton = null;
        if (spareSkeleton1 != null) spareSkeleton1.dispose();
        spareSkeleton1 = null;
        if (backpackBoosterSkeleton != null) backpackBoosterSkeleton.dispose();
        backpackBoosterSkeleton = null;
        if (superServeSkeleton != null) superServeSkeleton.dispose();
        superServeSkeleton = null;
        if (superServeInfoSkeleton != null) superServeInfoSkeleton.dispose();
        superServeInfoSkeleton = null;
        if (superServeRewardSkeleton != null) superServeRewardSkeleton.dispose();
        superServeRewardSkeleton = null;
        if (superServeEffectSkeleton != null) superServeEffectSkeleton.dispose();
        superServeEffectSkeleton = null;
        if (rewardBubbleSkeleton != null) rewardBubbleSkeleton.dispose();
        rewardBubbleSkeleton = null;
        if (eventRewardInfoSkeleton != null) eventRewardInfoSkeleton.dispose();
        eventRewardInfoSkeleton = null;
        if (subscriptionPackPlacementSkeleton != null) subscriptionPackPlacementSkeleton.dispose();
        subscriptionPackPlacementSkeleton = null;
        if (subscriptionPackSkeleton != null) subscriptionPackSkeleton.dispose();
        subscriptionPackSkeleton = null;
        if (taskPanelSkeleton != null) taskPanelSkeleton.dispose();
        taskPanelSkeleton = null;
        if (newRestaurantsUnlockedSkeleton != null) newRestaurantsUnlockedSkeleton.dispose();
        newRestaurantsUnlockedSkeleton = null;
        if (cloudSyncButtonsSkeleton != null) cloudSyncButtonsSkeleton.dispose();
        cloudSyncButtonsSkeleton = null;
        if (cloudSyncSkeleton != null) cloudSyncSkeleton.dispose();
        cloudSyncSkeleton = null;
        if (saveMeWatchAdTagSkeleton != null) saveMeWatchAdTagSkeleton.dispose();
        saveMeWatchAdTagSkeleton = null;
        if (luckyWheelSkeleton != null) luckyWheelSkeleton.dispose();
        luckyWheelSkeleton = null;
        if (backpackPlacementSkeleton != null) backpackPlacementSkeleton.dispose();
        backpackPlacementSkeleton = null;

        // Disposes every cached half-scale holder, then clears and drops the map. The next
        // getHalfScaleSkeleton call creates a new map and new holders.
        if (halfScaleSkeletonCache != null) {
            CursorIterator keysIterator = halfScaleSkeletonCache.iterator2();
            while (keysIterator.advance()) {
                String key = (String) keysIterator.current();
                SkeletonHolder value = (SkeletonHolder) halfScaleSkeletonCache.get(key);
                if (value != null) value.dispose();
            }
            halfScaleSkeletonCache.clear();
            halfScaleSkeletonCache = null;
        }

        if (updateVersionSkeleton != null) updateVersionSkeleton.dispose();
        updateVersionSkeleton = null;
        if (aboutPanelSkeleton != null) aboutPanelSkeleton.dispose();
        aboutPanelSkeleton = null;
        if (metaUpgradePanelSkeleton != null) metaUpgradePanelSkeleton.dispose();
        metaUpgradePanelSkeleton = null;
        if (metaStarsSkeleton != null) metaStarsSkeleton.dispose();
        metaStarsSkeleton = null;
        if (buildButtonSkeleton != null) buildButtonSkeleton.dispose();
        buildButtonSkeleton = null;
        if (levelStartPanelSkeleton != null) levelStartPanelSkeleton.dispose();
        levelStartPanelSkeleton = null;
        if (attemptBitmap != null) attemptBitmap.dispose();
        attemptBitmap = null;
        if (attemptUsedBitmap != null) attemptUsedBitmap.dispose();
        attemptUsedBitmap = null;
        if (levelStartStarSkeleton != null) levelStartStarSkeleton.dispose();
        levelStartStarSkeleton = null;
        if (metaProgressSkeleton != null) metaProgressSkeleton.dispose();
        metaProgressSkeleton = null;
        if (levelStartTagsSkeleton != null) levelStartTagsSkeleton.dispose();
        levelStartTagsSkeleton = null;
        if (levelFailedSkeleton != null) levelFailedSkeleton.dispose();
        levelFailedSkeleton = null;
        if (metaRewardSkeleton != null) metaRewardSkeleton.dispose();
        metaRewardSkeleton = null;
        if (piggyBankSkeleton != null) piggyBankSkeleton.dispose();
        piggyBankSkeleton = null;
        if (piggyBankInfoSkeleton != null) piggyBankInfoSkeleton.dispose();
        piggyBankInfoSkeleton = null;
        if (spareSkeleton9 != null) spareSkeleton9.dispose();
        spareSkeleton9 = null;
        if (upgradeSystemSkeleton != null) upgradeSystemSkeleton.dispose();
        upgradeSystemSkeleton = null;
        if (upgradePopupSkeleton != null) upgradePopupSkeleton.dispose();
        upgradePopupSkeleton = null;
        if (upgradePanelDeliverySkeleton != null) upgradePanelDeliverySkeleton.dispose();
        upgradePanelDeliverySkeleton = null;
        if (vanBitmap != null) vanBitmap.dispose();
        vanBitmap = null;
        if (doorTransitionSkeleton != null) doorTransitionSkeleton.dispose();
        doorTransitionSkeleton = null;
        if (notEnoughCoinsSkeleton != null) notEnoughCoinsSkeleton.dispose();
        notEnoughCoinsSkeleton = null;
        if (upgradeStarsSkeleton != null) upgradeStarsSkeleton.dispose();
        upgradeStarsSkeleton = null;
        if (levelSelectSettingsSkeleton != null) levelSelectSettingsSkeleton.dispose();
        levelSelectSettingsSkeleton = null;
        if (levelSelectHudSkeleton != null) levelSelectHudSkeleton.dispose();
        levelSelectHudSkeleton = null;
        if (narrativeTutorialSkeleton != null) narrativeTutorialSkeleton.dispose();
        narrativeTutorialSkeleton = null;
        if (grandpaSkeleton != null) grandpaSkeleton.dispose();
        grandpaSkeleton = null;
        if (gameLogo != null) gameLogo.dispose();
        gameLogo = null;
        if (developerLogo != null) developerLogo.dispose();
        developerLogo = null;
        if (normeTiaPurchaseSkeleton != null) normeTiaPurchaseSkeleton.dispose();
        normeTiaPurchaseSkeleton = null;
        if (levelStartBoostersSkeleton != null) levelStartBoostersSkeleton.dispose();
        levelStartBoostersSkeleton = null;
        if (rewardBoostersSkeleton != null) rewardBoostersSkeleton.dispose();
        rewardBoostersSkeleton = null;
        if (levelSelectButtonsSkeleton != null) levelSelectButtonsSkeleton.dispose();
        levelSelectButtonsSkeleton = null;
        if (skinPlacementSkeleton != null) skinPlacementSkeleton.dispose();
        skinPlacementSkeleton = null;
        if (containerPanelSkeleton != null) containerPanelSkeleton.dispose();
        containerPanelSkeleton = null;
        if (boosterBuyPanelSkeleton != null) boosterBuyPanelSkeleton.dispose();
        boosterBuyPanelSkeleton = null;

        // These five are disposed here and nulled further down, after the customer map has been
        // freed.
        if (smallHealthBar != null) smallHealthBar.dispose();
        if (smallHealthFill != null) smallHealthFill.dispose();
        if (puddingHealthBar != null) puddingHealthBar.dispose();
        if (smallHealthOutline != null) smallHealthOutline.dispose();
        if (pinBitmap != null) pinBitmap.dispose();

        if (confettiOrangeCircle != null) SpriteFrame.disposeArray(confettiOrangeCircle);
        confettiOrangeCircle = null;
        if (confettiRedCircle != null) SpriteFrame.disposeArray(confettiRedCircle);
        confettiRedCircle = null;
        if (confettiYellowCircle != null) SpriteFrame.disposeArray(confettiYellowCircle);
        confettiYellowCircle = null;
        if (confettiBlueSquare != null) SpriteFrame.disposeArray(confettiBlueSquare);
        confettiBlueSquare = null;
        if (confettiGreenSquare != null) SpriteFrame.disposeArray(confettiGreenSquare);
        confettiGreenSquare = null;
        if (confettiPinkSquare != null) SpriteFrame.disposeArray(confettiPinkSquare);
        confettiPinkSquare = null;
        if (confettiOrangeSquare != null) SpriteFrame.disposeArray(confettiOrangeSquare);
        confettiOrangeSquare = null;
        if (confettiRedSquare != null) SpriteFrame.disposeArray(confettiRedSquare);
        confettiRedSquare = null;
        if (confettiGroup != null) SpriteFrame.disposeArray(confettiGroup);
        confettiGroup = null;
        if (confettiSparkle != null) SpriteFrame.disposeArray(confettiSparkle);
        confettiSparkle = null;
        if (confettiRibbons1 != null) SpriteFrame.disposeArray(confettiRibbons1);
        confettiRibbons1 = null;
        if (confettiRibbons2 != null) SpriteFrame.disposeArray(confettiRibbons2);
        confettiRibbons2 = null;
        if (confettiRibbons3 != null) SpriteFrame.disposeArray(confettiRibbons3);
        confettiRibbons3 = null;
        if (confettiRibbons4 != null) SpriteFrame.disposeArray(confettiRibbons4);
        confettiRibbons4 = null;
        if (confettiRibbons5 != null) SpriteFrame.disposeArray(confettiRibbons5);
        confettiRibbons5 = null;
        if (confettiRibbons6 != null) SpriteFrame.disposeArray(confettiRibbons6);
        confettiRibbons6 = null;

        // Each value is disposed, then its entry is removed through the iterator.
        // customerSkeletons holds the same instances, so its holders are freed here as well. The
        // normeTia holders are not in this map, and the lines below only null that list.
        if (customerSkeletonMap != null) {
            CursorIterator keysIterator = customerSkeletonMap.iterator2();
            while (keysIterator.advance()) {
                String key = (String) keysIterator.current();
                SkeletonHolder value = (SkeletonHolder) customerSkeletonMap.get(key);
                if (value != null) value.dispose();
                keysIterator.remove();
            }
        }
        customerSkeletonMap = null;
        customerSkeletons = null;
        normeTiaSkeletons = null;
        smallHealthBar = null;
        smallHealthFill = null;
        puddingHealthBar = null;
        smallHealthOutline = null;
        pinBitmap = null;

        if (timerGreenBg != null) timerGreenBg.dispose();
        timerGreenBg = null;
        if (timerGreenRing != null) timerGreenRing.dispose();
        timerGreenRing = null;
        if (timerGreenFg != null) timerGreenFg.dispose();
        timerGreenFg = null;
        if (containerUpgradePanelSkeleton != null) containerUpgradePanelSkeleton.dispose();
        containerUpgradePanelSkeleton = null;
        if (foodCountBitmap != null) foodCountBitmap.dispose();
        foodCountBitmap = null;

        // Follows the same pattern for the double-scale cache: dispose, remove through the
        // iterator, then drop the map so getDoubleScaleSkeleton starts a new one.
        if (doubleScaleSkeletonCache != null) {
            CursorIterator keysIterator = doubleScaleSkeletonCache.iterator2();
            while (keysIterator.advance()) {
                String key = (String) keysIterator.current();
                SkeletonHolder value = (SkeletonHolder) doubleScaleSkeletonCache.get(key);
                if (value != null) value.dispose();
                keysIterator.remove();
            }
            doubleScaleSkeletonCache = null;
        }

        if (timerRedBg != null) timerRedBg.dispose();
        timerRedBg = null;
        if (spareSkeleton11 != null) spareSkeleton11.dispose();
        spareSkeleton11 = null;
        if (spareSkeleton10 != null) spareSkeleton10.dispose();
        spareSkeleton10 = null;
        if (timerRedRing != null) timerRedRing.dispose();
        timerRedRing = null;
        if (timerRedFg != null) timerRedFg.dispose();
        timerRedFg = null;
        if (customerTimerBg != null) customerTimerBg.dispose();
        customerTimerBg = null;
        if (playerSkeleton != null) playerSkeleton.dispose();
        playerSkeleton = null;
        if (packBoostersSkeleton != null) packBoostersSkeleton.dispose();
        packBoostersSkeleton = null;
        if (spareSkeleton12 != null) spareSkeleton12.dispose();
        spareSkeleton12 = null;
        if (spareSkeleton13 != null) spareSkeleton13.dispose();
        spareSkeleton13 = null;
        if (spareSkeleton14 != null) spareSkeleton14.dispose();
        spareSkeleton14 = null;
        if (spareSkeleton15 != null) spareSkeleton15.dispose();
        spareSkeleton15 = null;
        if (rewardAdSkeleton != null) rewardAdSkeleton.dispose();
        rewardAdSkeleton = null;
        if (playerGuiSkeleton != null) playerGuiSkeleton.dispose();
        playerGuiSkeleton = null;
        if (playerNarrativeSkeleton != null) playerNarrativeSkeleton.dispose();
        playerNarrativeSkeleton = null;
        if (customerTimerFill != null) customerTimerFill.dispose();
        customerTimerFill = null;
        if (laserArms != null) SpriteFrame.disposeArray(laserArms);
        laserArms = null;
        // The two trail arrays are freed with TextureUtils.releaseTextures, unlike the other
        // sprite arrays, which use SpriteFrame.disposeArray.
        if (trailFrames != null) TextureUtils.releaseTextures(trailFrames);
        trailFrames = null;
        if (trailArms != null) TextureUtils.releaseTextures(trailArms);
        trailArms = null;
        if (shakeSkeleton != null) shakeSkeleton.dispose();
        shakeSkeleton = null;
        if (tickSkeleton != null) tickSkeleton.dispose();
        tickSkeleton = null;
        if (spareSkeleton2 != null) spareSkeleton2.dispose();
        spareSkeleton2 = null;
        if (comboTextSkeleton != null) comboTextSkeleton.dispose();
        comboTextSkeleton = null;
        if (tutorialHandSkeleton != null) tutorialHandSkeleton.dispose();
        tutorialHandSkeleton = null;
        if (spareSkeleton3 != null) spareSkeleton3.dispose();
        spareSkeleton3 = null;
        if (spareSkeleton4 != null) spareSkeleton4.dispose();
        spareSkeleton4 = null;
        if (vfxSkeleton != null) vfxSkeleton.dispose();
        vfxSkeleton = null;
        if (vfx2Skeleton != null) vfx2Skeleton.dispose();
        vfx2Skeleton = null;
        if (powerUpSkeleton != null) powerUpSkeleton.dispose();
        powerUpSkeleton = null;
        if (spareSkeleton5 != null) spareSkeleton5.dispose();
        spareSkeleton5 = null;
        if (spareSkeleton6 != null) spareSkeleton6.dispose();
        spareSkeleton6 = null;
        if (burstConfetti01 != null) SpriteFrame.disposeArray(burstConfetti01);
        burstConfetti01 = null;
        if (burstConfetti02 != null) SpriteFrame.disposeArray(burstConfetti02);
        burstConfetti02 = null;
        if (burstConfetti03 != null) SpriteFrame.disposeArray(burstConfetti03);
        burstConfetti03 = null;
        EffectPool.disposeInstance();
        if (spareSkeleton7 != null) spareSkeleton7.dispose();
        spareSkeleton7 = null;
        if (orderBubbleSkeleton != null) orderBubbleSkeleton.dispose();
        orderBubbleSkeleton = null;
        if (emojiSkeleton != null) emojiSkeleton.dispose();
        emojiSkeleton = null;
        if (spareSkeleton8 != null) spareSkeleton8.dispose();
        spareSkeleton8 = null;
        if (directionSkeleton != null) directionSkeleton.dispose();
        directionSkeleton = null;
        if (spareBitmap1 != null) spareBitmap1.dispose();
        spareBitmap1 = null;
        if (spareBitmap2 != null) spareBitmap2.dispose();
        spareBitmap2 = null;
        if (spareBitmap3 != null) spareBitmap3.dispose();
        spareBitmap3 = null;
        if (spareBitmap4 != null) spareBitmap4.dispose();
        spareBitmap4 = null;
        if (spareBitmap5 != null) spareBitmap5.dispose();
        spareBitmap5 = null;
        if (spareBitmap6 != null) spareBitmap6.dispose();
        spareBitmap6 = null;
        if (bubblesBitmap != null) bubblesBitmap.dispose();
        bubblesBitmap = null;
        if (spareBitmap7 != null) spareBitmap7.dispose();
        spareBitmap7 = null;
        if (spareBitmap8 != null) spareBitmap8.dispose();
        spareBitmap8 = null;
        if (spareBitmap9 != null) spareBitmap9.dispose();
        spareBitmap9 = null;
        if (viewLevelSelectSkeleton != null) viewLevelSelectSkeleton.dispose();
        viewLevelSelectSkeleton = null;
        if (spareBitmap10 != null) spareBitmap10.dispose();
        spareBitmap10 = null;
        if (fontWhite != null) fontWhite.dispose();
        fontWhite = null;
        if (shakeSkeleton != null) shakeSkeleton.dispose();
        shakeSkeleton = null;
        if (currencyUsdBitmap != null) currencyUsdBitmap.dispose();
        currencyUsdBitmap = null;
        if (currencyRcBitmap != null) currencyRcBitmap.dispose();
        currencyRcBitmap = null;
        if (currencyPcBitmap != null) currencyPcBitmap.dispose();
        currencyPcBitmap = null;
        if (currencyTimeBitmap != null) currencyTimeBitmap.dispose();
        currencyTimeBitmap = null;
        if (spareBitmap11 != null) spareBitmap11.dispose();
        spareBitmap11 = null;
        if (spareBitmap12 != null) spareBitmap12.dispose();
        spareBitmap12 = null;
        if (spareBitmap13 != null) spareBitmap13.dispose();
        spareBitmap13 = null;
        if (spareBitmap14 != null) spareBitmap14.dispose();
        spareBitmap14 = null;
        if (spareBitmap15 != null) spareBitmap15.dispose();
        spareBitmap15 = null;
        if (pauseScreenSkeleton != null) pauseScreenSkeleton.dispose();
        pauseScreenSkeleton = null;
        if (saveMePanelSkeleton != null) saveMePanelSkeleton.dispose();
        saveMePanelSkeleton = null;
        if (plusIconBitmap != null) plusIconBitmap.dispose();
        plusIconBitmap = null;
        if (saveMeBoosterBonesSkeleton != null) saveMeBoosterBonesSkeleton.dispose();
        saveMeBoosterBonesSkeleton = null;
        if (saveMeBarSkeleton != null) saveMeBarSkeleton.dispose();
        saveMeBarSkeleton = null;
        if (saveMeTagSkeleton != null) saveMeTagSkeleton.dispose();
        saveMeTagSkeleton = null;
        if (rateUsSubmit != null) rateUsSubmit.dispose();
        rateUsSubmit = null;
        if (rateUsSubmitPressed != null) rateUsSubmitPressed.dispose();
        rateUsSubmitPressed = null;
        if (rateUsBase != null) rateUsBase.dispose();
        rateUsBase = null;
        if (rateUsReviewFull != null) rateUsReviewFull.dispose();
        rateUsReviewFull = null;
        if (rateUsReviewEmpty != null) rateUsReviewEmpty.dispose();
        rateUsReviewEmpty = null;
        if (spareBitmap16 != null) spareBitmap16.dispose();
        spareBitmap16 = null;
        if (spareBitmap17 != null) spareBitmap17.dispose();
        spareBitmap17 = null;
        if (spareBitmap18 != null) spareBitmap18.dispose();
        spareBitmap18 = null;
        if (spareBitmap19 != null) spareBitmap19.dispose();
        spareBitmap19 = null;
        if (spareBitmap20 != null) spareBitmap20.dispose();
        spareBitmap20 = null;
        if (redTickBitmap != null) redTickBitmap.dispose();
        redTickBitmap = null;
        if (spareBitmap21 != null) spareBitmap21.dispose();
        spareBitmap21 = null;
        if (spareBitmap22 != null) spareBitmap22.dispose();
        spareBitmap22 = null;
        if (spareBitmap23 != null) spareBitmap23.dispose();
        spareBitmap23 = null;
        if (spareBitmap24 != null) spareBitmap24.dispose();
        spareBitmap24 = null;
        if (droneBulletBitmap != null) droneBulletBitmap.dispose();
        droneBulletBitmap = null;
        if (noAdsBitmap != null) noAdsBitmap.dispose();
        noAdsBitmap = null;
        if (restaurantUnlockSkeleton != null) restaurantUnlockSkeleton.dispose();
        restaurantUnlockSkeleton = null;
        if (notEnoughCoinsFoodSkeleton != null) notEnoughCoinsFoodSkeleton.dispose();
        notEnoughCoinsFoodSkeleton = null;
        if (luckyWheelSkeleton != null) luckyWheelSkeleton.dispose();
        luckyWheelSkeleton = null;
        if (spareBitmap25 != null) spareBitmap25.dispose();
        spareBitmap25 = null;
        if (spareBitmap26 != null) spareBitmap26.dispose();
        spareBitmap26 = null;
        if (spareBitmap27 != null) spareBitmap27.dispose();
        spareBitmap27 = null;
        if (spareBitmap28 != null) spareBitmap28.dispose();
        spareBitmap28 = null;
        if (spareBitmap29 != null) spareBitmap29.dispose();
        spareBitmap29 = null;
        if (spareBitmap30 != null) spareBitmap30.dispose();
        spareBitmap30 = null;
        if (spareBitmap31 != null) spareBitmap31.dispose();
        spareBitmap31 = null;
        if (spareBitmap32 != null) spareBitmap32.dispose();
        spareBitmap32 = null;
        if (spareBitmap33 != null) spareBitmap33.dispose();
        spareBitmap33 = null;
        if (spareBitmap34 != null) spareBitmap34.dispose();
        spareBitmap34 = null;
        if (spareBitmap35 != null) spareBitmap35.dispose();
        spareBitmap35 = null;
        if (spareBitmap36 != null) spareBitmap36.dispose();
        spareBitmap36 = null;
        if (spareBitmap37 != null) spareBitmap37.dispose();
        spareBitmap37 = null;
        if (spareBitmap40 != null) spareBitmap40.dispose();
        spareBitmap40 = null;
        if (upgradeDeliveredSkeleton != null) upgradeDeliveredSkeleton.dispose();
        upgradeDeliveredSkeleton = null;
        if (spareBitmap38 != null) spareBitmap38.dispose();
        spareBitmap38 = null;
        if (spareBitmap39 != null) spareBitmap39.dispose();
        spareBitmap39 = null;
        if (levelClearScreenSkeleton != null) levelClearScreenSkeleton.dispose();
        levelClearScreenSkeleton = null;
        if (victoryStarSkeleton != null) victoryStarSkeleton.dispose();
        victoryStarSkeleton = null;

        // Laser animations are reset rather than disposed before the map is cleared. This assumes
        // every key from keyArray maps to a non-null FrameAnimation.
        if (laserAnimations != null) {
            Object[] keys = laserAnimations.keyArray();
            for (int i = 0; i < keys.length; i++) {
                ((FrameAnimation) laserAnimations.get((String) keys[i])).reset();
            }
            laserAnimations.clear();
            laserAnimations = null;
        }
        // The anticipation bitmaps are disposed one by one, then the map is cleared and dropped,
        // so loadLaserAssets can run its block again.
        if (laserAnticipations != null) {
            Object[] keys = laserAnticipations.keyArray();
            for (int i = 0; i < keys.length; i++) {
                ((Bitmap) laserAnticipations.get((String) keys[i])).dispose();
            }
            laserAnticipations.clear();
            laserAnticipations = null;
        }
    }

    public static void loadPauseScreen() {
        if (pauseScreenSkeleton == null) {
            pauseScreenSkeleton = new SkeletonHolder("Images/GUI/PauseScreen/skeleton/", 0.6f);
        }
    }

    /**
     * Drops references without calling dispose, zeroes the tuning floats and directionScale,
     * restores levelSelectScale to 1 and calls BloodSplatter.unloadImages. The guarded loaders
     * then build new instances, and the old ones stay alive unless something else disposes them.
     * Fields not named here, configStrings included, keep their values.
     */
    public static void resetAll() {
        loadingScreenSkeleton = null;
        trailFrames = null;
        trailArms = null;
        containerPanelSkeleton = null;
        spareSkeleton1 = null;
        noAdsBitmap = null;
        customerSkeletons = null;
        customerSkeletonMap = null;
        normeTiaSkeletons = null;
        containerUpgradePanelSkeleton = null;
        burstConfetti01 = null;
        burstConfetti02 = null;
        burstConfetti03 = null;
        customerTimerFill = null;
        customerTimerBg = null;
        timerRedBg = null;
        timerRedRing = null;
        timerRedFg = null;
        timerGreenBg = null;
        timerGreenRing = null;
        timerGreenFg = null;
        laserArms = null;
        redTickBitmap = null;
        tutorialHandSkeleton = null;
        comboTextSkeleton = null;
        spareSkeleton2 = null;
        tuningValue12 = 0;
        tuningValue13 = 0;
        emojiSkeleton = null;
        halfScaleSkeletonCache = null;
        playerSkeleton = null;
        playerGuiSkeleton = null;
        saveMeBoosterBonesSkeleton = null;
        saveMeTagSkeleton = null;
        spareSkeleton5 = null;
        packBoostersSkeleton = null;
        spareSkeleton10 = null;
        spareSkeleton11 = null;
        spareBitmap14 = null;
        spareBitmap15 = null;
        pauseScreenSkeleton = null;
        saveMePanelSkeleton = null;
        levelSelectScale = 1f;
        tickSkeleton = null;
        spareSkeleton3 = null;
        spareSkeleton4 = null;
        vfxSkeleton = null;
        vfx2Skeleton = null;
        powerUpSkeleton = null;
        spareSkeleton7 = null;
        tuningValue1 = 0;
        tuningValue2 = 0;
        tuningValue3 = 0;
        tuningValue4 = 0;
        tuningValue5 = 0;
        tuningValue6 = 0;
        tuningValue7 = 0;
        tuningValue8 = 0;
        tuningValue9 = 0;
        tuningValue10 = 0;
        tuningValue11 = 0;
        tuningValue14 = 0;
        tuningValue15 = 0;
        tuningValue16 = 0;
        tuningValue17 = 0;
        tuningValue18 = 0;
        tuningValue19 = 0;
        tuningValue20 = 0;
        tuningValue21 = 0;
        tuningValue22 = 0;
        tuningValue23 = 0;
        tuningValue24 = 0;
        tuningValue25 = 0;
        tuningValue26 = 0;
        tuningValue27 = 0;
        tuningValue28 = 0;
        tuningValue29 = 0;
        tuningValue30 = 0;
        tuningValue31 = 0;
        tuningValue32 = 0;
        tuningValue33 = 0;
        tuningValue34 = 0;
        tuningValue35 = 0;
        tuningValue36 = 0;
        tuningValue37 = 0;
        tuningValue38 = 0;
        tuningValue39 = 0;
        tuningValue40 = 0;
        tuningValue41 = 0;
        tuningValue42 = 0;
        tuningValue43 = 0;
        tuningValue44 = 0;
        tuningValue45 = 0;
        tuningValue46 = 0;
        tuningValue47 = 0;
        tuningValue48 = 0;
        tuningValue49 = 0;
        directionScale = 0;
        tuningValue50 = 0;
        tuningValue51 = 0;
        tuningValue52 = 0;
        tuningValue53 = 0;
        tuningValue54 = 0;
        tuningValue55 = 0;
        tuningValue56 = 0;
        tuningValue57 = 0;
        tuningValue58 = 0;
        tuningValue59 = 0;
        tuningValue60 = 0;
        tuningValue61 = 0;
        tuningValue62 = 0;
        tuningValue63 = 0;
        tuningValue64 = 0;
        tuningValue65 = 0;
        tuningValue66 = 0;
        tuningValue67 = 0;
        tuningValue68 = 0;
        orderBubbleSkeleton = null;
        spareSkeleton8 = null;
        directionSkeleton = null;
        spareBitmap1 = null;
        spareBitmap2 = null;
        spareBitmap3 = null;
        spareBitmap4 = null;
        spareBitmap5 = null;
        spareBitmap6 = null;
        bubblesBitmap = null;
        spareBitmap7 = null;
        spareBitmap8 = null;
        spareBitmap9 = null;
        viewLevelSelectSkeleton = null;
        spareBitmap10 = null;
        fontWhite = null;
        currencyUsdBitmap = null;
        currencyRcBitmap = null;
        currencyPcBitmap = null;
        currencyTimeBitmap = null;
        spareBitmap11 = null;
        spareBitmap12 = null;
        spareBitmap13 = null;
        BloodSplatter.unloadImages();
        plusIconBitmap = null;
        levelSelectScale = 1f;
        tickSkeleton = null;
        spareSkeleton3 = null;
        spareSkeleton4 = null;
        vfxSkeleton = null;
        vfx2Skeleton = null;
        powerUpSkeleton = null;
        spareSkeleton7 = null;
        tuningValue1 = 0;
        tuningValue2 = 0;
        tuningValue3 = 0;
        tuningValue4 = 0;
        tuningValue5 = 0;
        tuningValue6 = 0;
        tuningValue7 = 0;
        tuningValue8 = 0;
        tuningValue9 = 0;
        tuningValue10 = 0;
        tuningValue11 = 0;
        tuningValue14 = 0;
        tuningValue13 = 0;
        tuningValue15 = 0;
        tuningValue16 = 0;
        tuningValue17 = 0;
        tuningValue18 = 0;
        tuningValue19 = 0;
        tuningValue20 = 0;
        tuningValue21 = 0;
        tuningValue22 = 0;
        tuningValue23 = 0;
        tuningValue24 = 0;
        tuningValue25 = 0;
        tuningValue26 = 0;
        tuningValue27 = 0;
        tuningValue28 = 0;
        tuningValue29 = 0;
        tuningValue30 = 0;
        tuningValue31 = 0;
        tuningValue32 = 0;
        tuningValue33 = 0;
        tuningValue34 = 0;
        tuningValue35 = 0;
        tuningValue36 = 0;
        tuningValue37 = 0;
        tuningValue38 = 0;
        tuningValue39 = 0;
        tuningValue40 = 0;
        tuningValue41 = 0;
        tuningValue42 = 0;
        tuningValue43 = 0;
        tuningValue44 = 0;
        tuningValue45 = 0;
        tuningValue46 = 0;
        tuningValue47 = 0;
        tuningValue48 = 0;
        tuningValue49 = 0;
        directionScale = 0;
        tuningValue50 = 0;
        tuningValue51 = 0;
        tuningValue52 = 0;
        tuningValue53 = 0;
        tuningValue54 = 0;
        tuningValue55 = 0;
        tuningValue56 = 0;
        tuningValue57 = 0;
        tuningValue58 = 0;
        tuningValue59 = 0;
        tuningValue60 = 0;
        tuningValue61 = 0;
        tuningValue62 = 0;
        tuningValue63 = 0;
        tuningValue64 = 0;
        tuningValue65 = 0;
        tuningValue66 = 0;
        tuningValue67 = 0;
        tuningValue68 = 0;
        orderBubbleSkeleton = null;
        spareSkeleton8 = null;
        directionSkeleton = null;
        spareBitmap1 = null;
        spareBitmap2 = null;
        spareBitmap3 = null;
        spareBitmap4 = null;
        spareBitmap5 = null;
        spareBitmap6 = null;
        bubblesBitmap = null;
        spareBitmap7 = null;
        spareBitmap8 = null;
        spareBitmap9 = null;
        viewLevelSelectSkeleton = null;
        spareBitmap10 = null;
        fontWhite = null;
        currencyUsdBitmap = null;
        currencyRcBitmap = null;
        currencyPcBitmap = null;
        currencyTimeBitmap = null;
        spareBitmap11 = null;
        spareBitmap12 = null;
        spareBitmap13 = null;
        spareBitmap14 = null;
        spareBitmap15 = null;
        pauseScreenSkeleton = null;
        saveMePanelSkeleton = null;
    }

    /**
     * Follows the same skin rule as the narrative skeleton: P1 loads from the built-in
     * LevelClearScreen tree and other folders from playerSkinAssets, both at scale 1. The skin is
     * read only while the field is null.
     */
    public static void loadPlayerGuiSkeleton() {
        if (playerGuiSkeleton == null) {
            String playerskin = WaitressSkin.getFolder(PlayerSettings.getPlayerSkin());
            if (!playerskin.equals("P1")) {
                playerGuiSkeleton = new SkeletonHolder("playerSkinAssets/PlayerGUI/" + playerskin + "/", 1.0f);
            } else {
                playerGuiSkeleton = new SkeletonHolder("Images/GUI/LevelClearScreen/PlayerGUI/" + playerskin + "/", 1.0f);
            }
        }
    }

    public static void registerSelf() {
        EventDispatcher.dispatch(GameAssets.class, null, true);
    }

    /**
     * Folder P1 resolves to Images/GameObjects/Player/Skin/P1, and any other folder F to
     * playerSkinAssets/Skin/F. The scale comes from key playerScale. The log line runs only when a
     * holder is actually built.
     */
    public static void loadPlayerSkeleton() {
        if (playerSkeleton == null) {
            DebugManager.logInfo("Loading loadPlayerSkeleton");
            String playerskin = WaitressSkin.getFolder(PlayerSettings.getPlayerSkin());
            float scale = Float.parseFloat((String) configStrings.getOrDefault("playerScale", "1.0f"));
            String fileLocation = !playerskin.equals("P1") ? "playerSkinAssets/Skin/" : "Images/GameObjects/Player/Skin/";
            playerSkeleton = new SkeletonHolder(fileLocation + playerskin, scale);
        }
    }

    /**
     * Returns a new Bitmap on every call and stores it in no field, so the caller holds the only
     * reference this class hands out.
     */
    public static Bitmap loadCustomerThumbnail(String name) {
        Integer level = GameUtils.parseDigits(name);
        String bitmapPath;
        // Special names try the server thumbnail, then the local one, then normeTia1. The
        // parsed level is not used on this path.
        if (name.contains("special")) {
            bitmapPath = "customerServerAssets/thumbnails/" + name + ".png";
            if (!BundleManager.bundleExists(bitmapPath)) {
                bitmapPath = "Images/GameObjects/Customers/thumbnails/" + name + ".png";
                if (!BundleManager.bundleExists(bitmapPath)) {
                    DebugManager.logInfo("[ABM] NOT FOUND: " + bitmapPath + " ... so using customer thumbnail");
                    bitmapPath = "Images/GameObjects/Customers/thumbnails/normeTia1.png";
                }
            }
        } else if (level.intValue() > 39) {
            // customers above level 39 come from downloaded bundles
            bitmapPath = "customerServerAssets/thumbnails/customer" + level + ".png";
            if (!BundleManager.bundleExists(bitmapPath)) {
                DebugManager.logInfo("[ABM] NOT FOUND: " + bitmapPath + " ... so using customer thumbnail");
                bitmapPath = "Images/GameObjects/Customers/thumbnails/customer9.png";
            }
        } else {
            // Levels up to 39 use the local thumbnail directly, with no bundleExists check, unlike
            // the two branches above. Level 7, for example, gives
            // Images/GameObjects/Customers/thumbnails/customer7.png.
            bitmapPath = "Images/GameObjects/Customers/thumbnails/customer" + level + ".png";
        }
        return new Bitmap(bitmapPath);
    }

    /**
     * Scale key PowerUp, default 0.5. loadGameplay calls this before it sets packing NONE.
     */
    public static void loadPowerUp() {
        if (powerUpSkeleton == null) {
            powerUpSkeleton = new SkeletonHolder("Images/GameObjects/PowerUp/", Float.parseFloat((String) configStrings.getOrDefault("PowerUp", "0.5f")));
        }
    }

    /**
     * Only looks the skeleton up and never loads it. If a name parses to level 12, the lookup key
     * is Images/GameObjects/Customers/customer12_skeleton. Level 45 looks up
     * customerServerAssets/customer45, which matches only if loadCustomerSkeletons stored that
     * bundle path. The call returns null for names never loaded, and throws NullPointerException
     * while customerSkeletonMap is null, for example before loading or after releaseAll or
     * resetAll.
     */
    public static SkeletonHolder getCustomerSkeleton(String name) {
        String lowerName = name.toLowerCase();
        String localPath = "Images/GameObjects/Customers/" + lowerName + "_skeleton";
        Integer level = GameUtils.parseDigits(lowerName);
        String customerPath = level.intValue() > 39 ? "customerServerAssets/customer" + level : localPath;
        return (SkeletonHolder) customerSkeletonMap.get(customerPath);
    }

    public static void loadRestaurantsUnlocked() {
        if (newRestaurantsUnlockedSkeleton == null) {
            newRestaurantsUnlockedSkeleton = new SkeletonHolder("Images/GUI/GamePlayView/newRestaurantsUnlocked_skeleton", Float.parseFloat((String) configStrings.getOrDefault("newRestaurantsUnlocked_skeleton", "0.5f")));
        }
    }

    /**
     * /Images/GUI/panel/ and Images/GUI/panel both become the key Images/GUI/panel and share one
     * holder built at scale 0.5. Only one slash is stripped at each end, so //x keeps one leading
     * slash and gets its own entry. Holders stay cached until releaseAll.
     */
    public static SkeletonHolder getHalfScaleSkeleton(String filePath) {
        // strip the leading and trailing slash so equal paths share one cache entry
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }
        if (filePath.endsWith("/")) {
            filePath = filePath.substring(0, filePath.length() - 1);
        }

        if (halfScaleSkeletonCache == null) halfScaleSkeletonCache = new PropertyMap();

        SkeletonHolder skeletonHolder = (SkeletonHolder) halfScaleSkeletonCache.get(filePath);

        if (skeletonHolder == null) {
            skeletonHolder = new SkeletonHolder(filePath, 0.5f);
            halfScaleSkeletonCache.put(filePath, skeletonHolder);
        }
        return skeletonHolder;
    }

    public static void loadRewardAd() {
        if (rewardAdSkeleton == null) {
            rewardAdSkeleton = new SkeletonHolder("Images/GUI/RewardAd/rewardedAd_skeleton", Float.parseFloat((String) configStrings.getOrDefault("rewardAd", "1f")));
        }
    }

    /**
     * Recurses into entries for which isDirectory() holds. Any other entry is kept when its extension()
     * contains "png" anywhere, not only as a suffix. ignoreScalePath picks pathWithoutExtension() over path() for the
     * stored string.
     */
    public static void addPngPaths(FileHandle fileHandle, ObjectArrayList pathsList, boolean ignoreScalePath) {
        // Entries are visited in the order list() returns them, recursing depth-first, so a
        // subfolder's files are appended at the point where that subfolder appears.
        for (FileHandle item : fileHandle.list()) {
            if (item.isDirectory()) {
                addPngPaths(item, pathsList, ignoreScalePath);
            } else if (item.extension().contains("png")) {
                if (ignoreScalePath)
                    pathsList.add(item.pathWithoutExtension());
                else
                    pathsList.add(item.path());
            }
        }
    }

    public static void loadRewardBubble() {
        if (rewardBubbleSkeleton == null) {
            rewardBubbleSkeleton = new SkeletonHolder("Images/GUI/rewardInfo_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("rewardBubble", "0.5f")));
        }
    }

    /**
     * Whitespace is trimmed first, then one leading slash is stripped. For example, " /ui/panel "
     * becomes the key "ui\panel/", and the holder is built from "ui/panel/" at scale 2. The first
     * call for a key fixes the instance; later calls return it unchanged.
     */
    public static SkeletonHolder getDoubleScaleSkeleton(String filePath) {
        String trimmed = filePath.trim();
        // keys use backslashes, so the trailing slash check below always appends one
        String key = (trimmed.startsWith("/") ? trimmed.substring(1) : trimmed).replace('/', '\\');
        if (!key.endsWith("/")) {
            key = key + "/";
        }

        if (doubleScaleSkeletonCache == null) doubleScaleSkeletonCache = new PropertyMap();

        SkeletonHolder skeletonHolder = (SkeletonHolder) doubleScaleSkeletonCache.get(key);

        if (skeletonHolder == null) {
            // Backslashes appear only in the cache key, because the holder is built from the slash
            // form. This cache keeps a trailing slash while the half-scale cache strips it, so the
            // two caches never share key formats.
            skeletonHolder = new SkeletonHolder(key.replace('\\', '/'), 2f);
            doubleScaleSkeletonCache.put(key, skeletonHolder);
        }
        return skeletonHolder;
    }

    /**
     * Scale key rewardIcon, default 1.0. The log call runs only when the holder is built.
     */
    public static void loadRewardBoosters() {
        if (rewardBoostersSkeleton == null) {
            rewardBoostersSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/rewardBoosters_skeleton", Float.parseFloat((String) configStrings.getOrDefault("rewardIcon", "1.0f")));
            DebugManager.logInfo("asd");
        }
    }

    /**
     * The holder is not cached or put in customerSkeletonMap, so releaseAll does not dispose it
     * and the caller owns it. Names that contain special keep their case, and others are
     * lowercased. Group/Customer3 becomes group/customer3 and reads key customer3_skeleton,
     * default 0.21. The last flag is true whenever the current canvas is not a GameplayView.
     */
    public static SkeletonHolder createCustomerSkeleton(String name) {
        if (!name.contains("special")) {
            name = name.toLowerCase();
        }
        String shortName = name.substring(name.indexOf('/') + 1);
        String path = "Images/GameObjects/Customers/" + name + "_skeleton";
        boolean outsideGameplay = !(GameManager.currentCanvas instanceof GameplayView);
        return new SkeletonHolder(path, Float.parseFloat((String) configStrings.getOrDefault(shortName + "_skeleton", "0.21f")), false, outsideGameplay);
    }

    public static void loadEventRewardPanel() {
        if (eventRewardInfoSkeleton == null) {
            eventRewardInfoSkeleton = new SkeletonHolder("Images/GUI/eventRewardInfoPanel_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("rewardInfoPanel", "0.5f")));
        }
    }

    public static void loadAboutPanel() {
        if (aboutPanelSkeleton == null) {
            aboutPanelSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/about_skeleton", Float.parseFloat((String) configStrings.getOrDefault("aboutPanel", "1.0f")));
        }
    }

    public static void loadLuckyWheel() {
        if (luckyWheelSkeleton == null) {
            luckyWheelSkeleton = new SkeletonHolder("Images/GUI/UpgradeView/luckyWheel_skeleton", Float.parseFloat((String) configStrings.getOrDefault("luckyWheel", "1f")));
        }
    }

    public static void loadSharedAssets(boolean threaded) {
    }

    /**
     * The panel and the bar both read the saveMe key, so one config value scales both. The booster
     * bones default to 0.5, and the tag reads its own key.
     */
    public static void loadSaveMePanels() {
        if (saveMePanelSkeleton == null) {
            saveMePanelSkeleton = new SkeletonHolder("Images/GUI/SaveMeScreen/saveMePanel_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("saveMe", "1.0f")));
        }
        if (plusIconBitmap == null) {
            plusIconBitmap = new Bitmap("Images/GUI/SaveMeScreen/plus.png");
        }
        if (saveMeBoosterBonesSkeleton == null) {
            saveMeBoosterBonesSkeleton = new SkeletonHolder("Images/GUI/SaveMeScreen/saveMeBoosterBones_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("saveMeBoosterBones", "0.5f")));
        }
        if (saveMeBarSkeleton == null) {
            saveMeBarSkeleton = new SkeletonHolder("Images/GUI/SaveMeScreen/saveMeBar_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("saveMe", "1.0f")));
        }
        if (saveMeTagSkeleton == null) {
            saveMeTagSkeleton = new SkeletonHolder("Images/GUI/SaveMeScreen/saveMe_booster_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("saveMeTag", "1.0f")));
        }
    }

    public static void loadBackpackViews() {
        if (backpackBoosterSkeleton == null) {
            backpackBoosterSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/backpackBooster_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("backpackBooster", "0.5f")));
        }
        if (backpackPlacementSkeleton == null) {
            backpackPlacementSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/backpackPlacement_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("backpackPlacement_skeleton", "0.5f")));
        }
    }

    public static void loadSaveMeWatchAdTag() {
        if (saveMeWatchAdTagSkeleton == null) {
            saveMeWatchAdTagSkeleton = new SkeletonHolder("Images/GUI/SaveMeScreen/saveMeWatchAdTag_skeleton", Float.parseFloat((String) configStrings.getOrDefault("saveMeWatchAdTag", "1f")));
        }
    }

    /**
     * Also reached through loadBoosterPanels from loadGameplay and loadLevelSelectAssets, and the
     * null check keeps a single instance.
     */
    public static void loadLevelStartBoosters() {
        if (levelStartBoostersSkeleton == null) {
            levelStartBoostersSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/levelStartBoosters_skeleton", Float.parseFloat((String) configStrings.getOrDefault("boosterButtons", "1.0f")));
        }
    }

    public static void loadCloudSyncButtons() {
        if (cloudSyncButtonsSkeleton == null) {
            cloudSyncButtonsSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/cloudSyncButtons_skeleton", Float.parseFloat((String) configStrings.getOrDefault("cloudSyncButtons_skeleton", "0.5f")));
        }
    }

    public static void loadPackBoosters() {
        if (packBoostersSkeleton == null) {
            packBoostersSkeleton = new SkeletonHolder("Images/GUI/IAP_Packs/packBoosters_skeleton", Float.parseFloat((String) configStrings.getOrDefault("packBoosters", "1.0f")));
        }
    }

    public static void loadCloudSync() {
        if (cloudSyncSkeleton == null) {
            cloudSyncSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/cloudSync_skeleton", Float.parseFloat((String) configStrings.getOrDefault("cloudSync", "0.5f")));
        }
    }

    /**
     * The buy panel and the level-start boosters are guarded separately, so either can be rebuilt
     * alone after a release.
     */
    public static void loadBoosterPanels() {
        loadLevelStartBoosters();
        if (boosterBuyPanelSkeleton == null) {
            boosterBuyPanelSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/boosterBuyPanel_skeleton", Float.parseFloat((String) configStrings.getOrDefault("boosterBuyPanel", "1.0f")));
        }
    }

    /**
     * Replaces the whole map. Holders that already exist keep the scales they were built with, and
     * only later builds see the new values. It must run before any loader that reads
     * configStrings.
     */
    public static void loadConfig(String pack) {
        configStrings = TextFileLoader.loadProperties(pack);
    }

    public static void loadPlayerExtras(boolean threaded) {
    }

    public static void loadShakeSkeleton() {
        if (shakeSkeleton == null) {
            shakeSkeleton = new SkeletonHolder("Images/GameObjects/ShakeSkeleton/", 2f);
        }
    }

    public static void releaseLoaders() {
    }

    public static void loadCommonGameplayAssets() {
    }

    /**
     * Only burstConfetti01 gates the block. If 02 or 03 throws after 01 has loaded, later calls
     * skip the block and those two keep their previous values.
     */
    public static void loadBurstConfetti() {
        if (burstConfetti01 == null) {
            try {
                burstConfetti01 = SpriteFrame.loadSprites("Images/GUI/LevelClearScreen/burstConfetti/01");
                burstConfetti02 = SpriteFrame.loadSprites("Images/GUI/LevelClearScreen/burstConfetti/02");
                burstConfetti03 = SpriteFrame.loadSprites("Images/GUI/LevelClearScreen/burstConfetti/03");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void loadRewardScreenAssets() {
    }

    /**
     * There is no null check, so each call builds a new holder at scale 1 and replaces the field.
     */
    public static void loadContainerUpgradePanel() {
        containerUpgradePanelSkeleton = new SkeletonHolder("Images/GameObjects/ContainerUpgradePanel/", 1f);
    }

    public static void loadNormeTiaPurchase() {
        if (normeTiaPurchaseSkeleton == null) {
            normeTiaPurchaseSkeleton = new SkeletonHolder("Images/GUI/viewSpecialCharacter/customerPurchasedPopup_skeleton", Float.parseFloat((String) configStrings.getOrDefault("normeTiaPurchase", "1.0f")));
        }
    }

    /**
     * The regular-customer part runs only while customerSkeletons is null, and each time it runs
     * it starts a new customerSkeletonMap. The normeTia part is gated separately, on
     * normeTiaSkeletons.
     */
    public static void loadCustomerSkeletons() {
        if (customerSkeletons == null) {
            customerSkeletonMap = new PropertyMap();
            ObjectArrayList customerAll = new ObjectArrayList();
            for (int i = 0; i < GameplayView.randomCustomers.size(); i++) {
                customerAll.add(GameplayView.randomCustomers.get(i));
            }
            // Indices follow GameplayView.randomCustomers. A slot stays null when a customer above level 39
            // has no bundle info, or when spawning is enabled and the bundle is absent.
            SkeletonHolder[] skeletons = new SkeletonHolder[customerAll.size()];
            for (int i = 0; i < customerAll.size(); i++) {
                String name = ((String) customerAll.get(i)).toLowerCase();
                String shortName = name.substring(name.indexOf('/') + 1);
                String path = "Images/GameObjects/Customers/" + name + "_skeleton";
                // The default scale is 0.21, keyed by the text after the first slash. For example,
                // folder/customer5 reads key customer5_skeleton.
                float scale = Float.parseFloat((String) configStrings.getOrDefault(shortName + "_skeleton", "0.21f"));

                int level = GameUtils.parseDigits(name);

                // customers above level 39 are loaded from downloaded bundles
                if (level > 39) {
                    // For a level above 39, the bundle info supplies the path at index 0 and the
                    // scale at index 1, replacing the local path and the config scale. Without
                    // bundle info, the slot is skipped.
                    String[] bundleInfo = PlayerSettings.getCustomerBundle(level);
                    if (bundleInfo == null) {
                        continue;
                    }
                    path = bundleInfo[0];
                    scale = Float.parseFloat(bundleInfo[1]);
                }

                // With spawning disabled, every customer is loaded whether or not its bundle
                // exists. With spawning enabled, only paths that pass bundleExists are loaded.
                if (!CustomerSpawner.spawnEnabled || BundleManager.bundleExists(path)) {
                    SkeletonHolder skeleton = skeletons[i] = new SkeletonHolder(path, scale);
                    customerSkeletonMap.put(path, skeleton);
                }
            }
            // Assigned after the loop, so customerSkeletons stays null while loading. An exception
            // inside the loop leaves it null and the map partly filled.
            customerSkeletons = skeletons;
        }

        if (normeTiaSkeletons == null) {
            ObjectArrayList loadedSkeletons = new ObjectArrayList();
            ObjectArrayList customerAll = new ObjectArrayList();

            if (SpecialCustomers.getUnlockedFolders() != null) {
                customerAll = new ObjectArrayList();
                for (int i = 0; i < SpecialCustomers.getUnlockedFolders().size(); i++) {
                    String name = (String) SpecialCustomers.getUnlockedFolders().get(i);
                    // Only unlocked folders whose names contain "normeTia4" are candidates.
                    if (name.contains("specialCustomer4")) {
                        // Each unlocked folder whose name contains specialCustomer4 becomes a
                        // candidate before the random pick.
                        customerAll.add(name);
                    }
                }
            }

            // With no candidates, normeTiaSkeletons stays null and each later call scans the
            // unlocked folders again. Otherwise at most three folders are picked, and with three
            // or fewer candidates takeRandomSubset returns all of them in their original order.
            if (customerAll.size() > 0) {
                SkeletonHolder[] skeletons = new SkeletonHolder[customerAll.size()];
                ObjectArrayList chosen = takeRandomSubset(customerAll, 3);
                for (int i = 0; i < chosen.size(); i++) {
                    String name = (String) chosen.get(i);
                    String shortName = name.substring(name.indexOf('/') + 1);
                    String path = "Images/GameObjects/Customers/" + name + "_skeleton";
                    // Only the chosen entries are loaded. The array is sized for all candidates,
                    // while the list keeps just the loaded holders.
                    loadedSkeletons.add(skeletons[i] = new SkeletonHolder(path, Float.parseFloat((String) configStrings.getOrDefault(shortName + "_skeleton", "0.21f"))));
                }
                normeTiaSkeletons = loadedSkeletons;
            }
        }
    }

    public static void loadNormeTiaAssets() {
        loadNormeTiaPurchase();
    }

    /**
     * Reached from loadUpgradePopup and loadLevelSelectAssets. The delivery skeleton and the van
     * bitmap are each guarded on their own.
     */
    public static void loadUpgradeDelivery() {
        if (upgradePanelDeliverySkeleton == null) {
            upgradePanelDeliverySkeleton = new SkeletonHolder("Images/GUI/UpgradeView/UpgradePanel_delivery_skeleton", Float.parseFloat((String) configStrings.getOrDefault("UpgradePanel_delivery_skeleton", "1.0f")));
        }
        if (vanBitmap == null) {
            vanBitmap = new Bitmap("Images/GUI/UpgradeView/van.png");
        }
    }

    public static void loadUpgradeStars() {
        if (upgradeStarsSkeleton == null) {
            upgradeStarsSkeleton = new SkeletonHolder("Images/GUI/UpgradeView/upgradeStars_skeleton/", 0.7f);
        }
    }

    public static void loadDirection() {
        if (directionSkeleton == null) {
            directionSkeleton = new SkeletonHolder("Images/GameObjects/Direction/", directionScale);
        }
    }

    /**
     * Both subscription holders default to scale 0.1 and are built independently.
     */
    public static void loadSubscriptionPacks() {
        if (subscriptionPackPlacementSkeleton == null) {
            subscriptionPackPlacementSkeleton = new SkeletonHolder("Images/GUI/IAP_Packs/subscriptionPackPlacement_skeleton", Float.parseFloat((String) configStrings.getOrDefault("subscriptionPackPlacement_skeleton", "0.1f")));
        }

        if (subscriptionPackSkeleton == null) {
            subscriptionPackSkeleton = new SkeletonHolder("Images/GUI/IAP_Packs/subscriptionPack_skeleton", Float.parseFloat((String) configStrings.getOrDefault("subscriptionPack_skeleton", "0.1f")));
        }
    }

    public static void loadKitchenDoorTransition() {
        if (doorTransitionSkeleton == null) {
            doorTransitionSkeleton = new SkeletonHolder("Images/GUI/UpgradeView/kitchenDoor_skeleton", Float.parseFloat((String) configStrings.getOrDefault("doorTransition", "1.0f")));
        }
    }

    /**
     * Builds the challenge, info and reward holders, each with default scale 0.5. The effect
     * skeleton comes from loadSuperServeEffect instead.
     */
    public static void loadSuperServe() {
        if (superServeSkeleton == null) {
            superServeSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/superServe_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("superServeChallenge", "0.5f")));
        }
        if (superServeInfoSkeleton == null) {
            superServeInfoSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/superServeInfo_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("superServeInfo", "0.5f")));
        }
        if (superServeRewardSkeleton == null) {
            superServeRewardSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/superServeReward_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("superServeReward", "0.5f")));
        }
    }

    public static void loadEmoji() {
        if (emojiSkeleton == null) {
            emojiSkeleton = new SkeletonHolder("Images/GameObjects/emoji_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("emoji_skeleton", "1")));
        }
    }

    public static void loadSuperServeEffect() {
        if (superServeEffectSkeleton == null) {
            superServeEffectSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/superServeEffect_skeleton", Float.parseFloat((String) configStrings.getOrDefault("superServeEffect", "1.0f")));
        }
    }

    public static void loadRestaurantUnlock() {
        if (restaurantUnlockSkeleton == null) {
            restaurantUnlockSkeleton = new SkeletonHolder("Images/GUI/valleBex/restaurantUnlock_skeleton", 0.8f);
        }
    }

    public static void noOpY() {
    }

    /**
     * Bitmap.loadPackage runs on every call, before the null checks. The sprite loads share one
     * try, so an IOException stops the remaining ones, and a later call resumes from the first
     * array that is still null.
     */
    public static void loadConfettiBitmaps() {
        Bitmap.loadPackage("Images/Confetti/package");
        try {
            if (confettiOrangeCircle == null) {
                confettiOrangeCircle = SpriteFrame.loadSprites("Images/Confetti/circle/orange/orange");
            }
            if (confettiRedCircle == null) {
                confettiRedCircle = SpriteFrame.loadSprites("Images/Confetti/circle/red/red");
            }
            if (confettiYellowCircle == null) {
                confettiYellowCircle = SpriteFrame.loadSprites("Images/Confetti/circle/yellow/yellow");
            }
            if (confettiBlueSquare == null) {
                confettiBlueSquare = SpriteFrame.loadSprites("Images/Confetti/square/blue/blue");
            }
            if (confettiGreenSquare == null) {
                confettiGreenSquare = SpriteFrame.loadSprites("Images/Confetti/square/green/green");
            }
            if (confettiPinkSquare == null) {
                confettiPinkSquare = SpriteFrame.loadSprites("Images/Confetti/square/pink/pink");
            }
            if (confettiOrangeSquare == null) {
                confettiOrangeSquare = SpriteFrame.loadSprites("Images/Confetti/square/orange/orange");
            }
            if (confettiRedSquare == null) {
                confettiRedSquare = SpriteFrame.loadSprites("Images/Confetti/square/red/red");
            }
            if (confettiGroup == null) {
                confettiGroup = SpriteFrame.loadSprites("Images/Confetti/group/group");
            }
            if (confettiSparkle == null) {
                confettiSparkle = SpriteFrame.loadSprites("Images/Confetti/sparkle/sparkle");
            }
            if (confettiRibbons1 == null) {
                confettiRibbons1 = SpriteFrame.loadSprites("Images/Confetti/ribbons/1");
            }
            if (confettiRibbons2 == null) {
                confettiRibbons2 = SpriteFrame.loadSprites("Images/Confetti/ribbons/2");
            }
            if (confettiRibbons3 == null) {
                confettiRibbons3 = SpriteFrame.loadSprites("Images/Confetti/ribbons/3");
            }
            if (confettiRibbons4 == null) {
                confettiRibbons4 = SpriteFrame.loadSprites("Images/Confetti/ribbons/4");
            }
            if (confettiRibbons5 == null) {
                confettiRibbons5 = SpriteFrame.loadSprites("Images/Confetti/ribbons/5");
            }
            if (confettiRibbons6 == null) {
                confettiRibbons6 = SpriteFrame.loadSprites("Images/Confetti/ribbons/6");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scale key taskPanel_skeleton, default 0.5.
     */
    public static void loadTaskPanel() {
        if (taskPanelSkeleton == null) {
            taskPanelSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/taskPanel_skeleton", Float.parseFloat((String) configStrings.getOrDefault("taskPanel_skeleton", "0.5f")));
        }
    }

    /** End caps of a health bar hung below its owner, loaded with the health bars. */
    public static Bitmap suspendedBarTop;
    public static Bitmap suspendedBarBottom;
    public static SkeletonHolder crateSkeletonData;
    public static SkeletonHolder vehicleSkeleton;
    /** Card of one IAP pack, used by the shop, save-me and not-enough-coins screens. */
    public static SkeletonHolder shopCardSkeleton;
    public static SkeletonHolder shopSkeleton;
    /** Scale of skeletons built from a path with no entry of their own in the scales config. */
    public static float skeletonScale = 1.0f;
    /** Skeleton slot an ExplosiveObject fills from its own cache before building its animation. */
    public static SkeletonHolder spareSkeleton;
    // Bitmap slots filled by the screens that use them.
    public static Bitmap spareBitmapR1;
    public static Bitmap spareBitmapA1;
    public static Bitmap spareBitmapB1;
    public static Bitmap spareBitmapZ1;

    /**
     * The crate skeleton of the crate-opening view; built once until releaseAll. With threaded
     * set the holder is built without the bitmap packing of the caller's thread.
     */
    public static void loadCrate(boolean threaded) {
        // The previous crate view disposed it with its box animation (a second crate)
        if (crateSkeletonData == null || crateSkeletonData.skeletonData == null) {
            // The packing calls pair up only when threaded is true. With threaded false, the
            // holder uses whatever packing mode the caller set.
            if (threaded) {
                Bitmap.setPacking(Bitmap.Packing.NONE);
            }
            crateSkeletonData = new SkeletonHolder("Images/GUI/openCrate/crate_skeleton/", Float.parseFloat((String) configStrings.getOrDefault("crate", "1.0f")));
            if (threaded) {
                Bitmap.resetPacking();
            }
        }
    }

    /**
     * Scale key vehicle, default 1.0. releaseAll does not touch this holder.
     */
    public static void loadVehicle() {
        if (vehicleSkeleton == null) {
            vehicleSkeleton = new SkeletonHolder("Images/GameObjects/Vehicle/", Float.parseFloat((String) configStrings.getOrDefault("vehicle", "1.0f")));
        }
    }

    /**
     * Rebuilt when the field is null or its skeletonData is null. prepareShopAssets and
     * initCoinPackAssets share this one instance.
     */
    public static void loadShopCardAssets() {
        if (shopCardSkeleton == null || shopCardSkeleton.skeletonData == null) {
            shopCardSkeleton = new SkeletonHolder("Images/GUI/IAP_Packs/shopCard_skeleton", Float.parseFloat((String) configStrings.getOrDefault("shopCard", "1.0f")));
        }
    }

    /**
     * The shop screen and the pack cards it shows.
     */
    public static void prepareShopAssets() {
        // Uses the same null-or-no-skeletonData test as the shop card, then makes sure the card
        // and the pack boosters are loaded.
        if (shopSkeleton == null || shopSkeleton.skeletonData == null) {
            shopSkeleton = new SkeletonHolder("Images/GUI/ShopScreen/shop_skeleton", Float.parseFloat((String) configStrings.getOrDefault("shop", "1.0f")));
        }
        loadShopCardAssets();
        loadPackBoosters();
    }

    /**
     * The not-enough-coins panel and the coin pack cards it offers.
     */
    public static void initCoinPackAssets() {
        // Uses the same path and key as loadUpgradePopup and loadLevelSelectAssets, so an instance
        // already built by either is reused.
        if (notEnoughCoinsSkeleton == null) {
            notEnoughCoinsSkeleton = new SkeletonHolder("Images/GUI/UpgradeView/notEnoughCoins_skeleton", Float.parseFloat((String) configStrings.getOrDefault("notEnoughCoins", "1.0f")));
        }
        loadShopCardAssets();
    }

    // Remote config switches: pack cards and their placement from the server's pack list.
    public static boolean useShopCardsFromServer;
    public static boolean useShopPlacementFromServer;
    public static boolean useCoinCardsFromServer;
    public static boolean useCoinShopPlacementFromServer;

    public static SkeletonHolder welcomeBackBigSkeleton;
    public static SkeletonHolder welcomeBackSkeleton;

    /**
     * The welcome-back coin popup: the big-reward variant or the normal one, each built once.
     */
    public static SkeletonHolder prepareWelcomeBackScreen(boolean bigReward) {
        // Both variants read the same welcomeBack scale key and are cached in separate fields. The
        // flag only chooses which one is built or returned.
        if (bigReward) {
            if (welcomeBackBigSkeleton == null) {
                welcomeBackBigSkeleton = new SkeletonHolder("Images/GUI/welcomeBack_skeleton/big", Float.parseFloat((String) configStrings.getOrDefault("welcomeBack", "1.0f")));
            }
            return welcomeBackBigSkeleton;
        }
        if (welcomeBackSkeleton == null) {
            welcomeBackSkeleton = new SkeletonHolder("Images/GUI/welcomeBack_skeleton/small", Float.parseFloat((String) configStrings.getOrDefault("welcomeBack", "1.0f")));
        }
        return welcomeBackSkeleton;
    }

    public static SkeletonHolder formationSkeleton;

    /**
     * Scale key formation, default 1.0. The holder is built once and releaseAll does not touch it.
     */
    public static void loadFormation() {
        if (formationSkeleton == null) {
            formationSkeleton = new SkeletonHolder("Images/GameObjects/Formation/", Float.parseFloat((String) configStrings.getOrDefault("formation", "1.0f")));
        }
    }
}
