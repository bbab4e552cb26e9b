/*
 * Holds the game's global settings as static fields, and drives start-up, remote configuration,
 * ads and screen changes around them. initializeApp runs first: it counts the launch, loads fonts,
 * creates the shared instance and registers it as AdManager's listener. initializeGame then loads
 * player, shop, currency, level and restaurant data and decides whether ads are on.
 * handleRemoteConfigFetched and populateRemoteConfigValues copy remote config strings into these
 * fields and into static fields of other screens and managers. changeViewWithAds decides whether
 * an interstitial comes before switchToView builds the screen for a view id; when an ad is shown,
 * the switch waits until the listener's onStop returns through onReturnFromAdEvent to
 * lastScreenId.
 */
package com.taltavik.newgameproject;

import app.timing.Lifecycle;
import analytics.Analytics;
import app.collections2.ObjectMap;
import collision.CollisionManager;
import autocomplete.DebugManager;
import debug.ScreenLogger;
import device.DeviceUtils;
import app.utils.Logger;
import popup.DialogAssets;
import app.economy.Currency;
import app.economy.LootCrateTimer;
import app.economy.PlayerEntity;
import app.economy.PlayerSettings;
import app.economy.RarelootCrateTimer;
import app.economy.StaminaTimer;
import food.DdaManager;
import food.FoodContainer;
import food.GameDataLoader;
import food.IapPack;
import maintenance.MetaRepairManager;
import food.PackManager;
import food.NormeTiaActor;
import food.Subscriptions;
import food.TaskInfo;
import app.levelselect.EnergyPopupBase;
import app.levelselect.LevelSelectScreen;
import app.levelselect.LevelStartScreen;
import app.levelselect.SubscriptionScreen;
import app.liveevent.LiveEventManager;
import menu.ExtraScreen;
import menu.OptionsScreen;
import app.shop.KitchenUpgradeListScreen;
import app.shop.LevelClearScreen;
import app.shop.LevelStartPopup;
import app.shop.NotificationPermissionPopup;
import app.shop.RewardWheel;
import app.shop.UpdatePopup;
import app.shop.WelcomeBackCoinScreen;
import app.shop.WelcomeBackRewards;
import purchase.PurchaseManager;
import app.restaurant.RestaurantManager;
import app.restaurant.UpgradeItemInfo;
import app.scene.HomeScene;
import app.screens.CreditsScreen;
import app.screens.GameplayView;
import app.screens.HelpScreen;
import app.screens.IntroScreen;
import app.screens.LevelLeaderboardScreen;
import app.screens.PauseScreen;
import app.screens.PlayerProfile;
import app.screens.SplashBlockingScreen;
import app.screens.UpgradeShopScreen;
import app.screens.WarehouseScreen;
import app.shop2.BuildQueue;
import app.shop2.DurationFormat;
import app.shop2.ShopManager;
import app.shop2.PurchaseFlow;
import app.shop2.ShopScreen;
import app.normetia.NormeTia;
import app.normetia.SpecialCustomers;
import app.normetia.ViewSpecialCharacter;
import app.sync.SyncState;
import app.collections.EntityFilter;
import app.collections.LowEndConfig;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.SkeletonListener;
import app.collections.StoreManager;
import app.collections.PurchaseRestoreListener;
import app.entities.BaseScreen;
import app.entities.CinematicScreen;
import app.entities.SupportView;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.BaseGameView;
import app.camera.CameraState;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameRuntime;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.ViewChangeUtil;
import com.taltavik.newgameproject.shop.CrateShopState;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.platform.inputmapping.InputMapping;
import com.taltavik.riextensions.ExtensionsConfig;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Implements Lifecycle so that initializeApp can pass sharedInstance to AdManager.setAdListener;
 * the instance methods are the ad callbacks, and every other member is static.
 */
public class GameSettings implements Lifecycle {
    /**
     * True means ads are off. initializeGame sets it from the store's permanent removal, the
     * temporary removal window, adRequestBlocked and isTestBuild; enableAds sets it true and
     * disableAds sets it false. When it is true, changeViewWithAds switches screens without any
     * interstitial logic.
     */
    public static boolean areAdsDisabled = false;
    /**
     * When true, showRewardedAdWithListener returns before touching the listener, and
     * initializeGame forces ads off; initializeApp sets it for test builds.
     */
    public static boolean adRequestBlocked = false;
    /**
     * View id passed to the last changeViewWithAds call; onReturnFromAdEvent switches to it after
     * an interstitial closes, which is how a deferred screen change completes. -1 until the first
     * change.
     */
    public static int lastScreenId = -1;
    /**
     * Test builds force ads off, block ad requests, set BitmapFont.SEPARATOR to an empty string,
     * and send the shop ids 515, 517 and 518 to ShopScreen(519) in switchToView.
     */
    public static boolean isTestBuild = false;
    /**
     * Replaced by HIDE_BUILD_BUTTON_ON_LEVEL when remote config supplies it; the default 9999
     * stays in force otherwise.
     */
    public static int hideBuildButtonOnLevel = 9999;
    /**
     * Set from remote config; showIapPackOnGameplayStart and showIapPackOnLevelClear are the
     * master switches of shouldShowIapOnGameplayStart and shouldShowIapOnLevelClear.
     */
    public static boolean showIapPackOnGameplayStart = false, showIapPackOnLevelClear = false, showActivePackOnLevelSelectPopup = false, showIapPacksKitchenUpgrade = false;
    public static boolean showTemporaryNoAdPack = false;
    public static BaseGameView currentScreen = null;
    public static boolean isUpgradeFlowActive = false;
    /**
     * Range string in the form "start-end", parsed again on every isUpgradeButtonLevel call;
     * SHOW_UPGRADE_BTN_ON_LEVEL_SELECT_LEVEL_RANGE replaces it.
     */
    public static String showUpgradeBtnOnLevelSelectLevelRange = "1-12";
    /**
     * showObjectivePanelOnLevelStart is the only one of these that starts true; the remote config
     * keys of the same names overwrite the ones they cover.
     */
    public static boolean adFlowActive = false, showComboPackIfGemsInsufficient = false, isGameOver = false, showObjectivePanelOnLevelStart = true, forceUserToOnlyPlayLatestRestaurant = false;
    /**
     * The interstitial range fields hold -1 when disabled, which is also what
     * parseInterstitialLevelRange writes for the value "-1". launchCount is the number of app
     * starts, stored under launchCount_game and incremented once per initializeApp.
     */
    public static int saveMeDefaultPercent = 50, showIapPackOnGameplayStartFromLevel = 1, interstitialLevelRangeStart = -1, showIapPackOnGameplayEndLevel = 3, interstitialLevelRangeEnd = -1, launchCount;
    /**
     * forceDebugEnabled and forceDebugOverlay are set true together when the remote forceDebug key
     * is true; nothing in populateRemoteConfigValues sets them back to false.
     */
    public static boolean forceDebugEnabled = false, isRemoteConfigLogEnabled = false, forceDebugOverlay = false;
    /**
     * Stay null until the matching remote config key has a non-empty value that PositionOffset can
     * parse.
     */
    public static PositionOffset cloudSyncButtonPositionLvlSelect = null, cloudSyncButtonPositionLvlClear = null;
    public static boolean isAdShown = false;
    /**
     * Set by markSessionStarted, which also refreshes the IAP cache.
     */
    public static boolean sessionStarted = false;
    /**
     * Chooses the branch in handleRemoteConfigFetched: when true, only the buffer sizes and the
     * notification config are read, and populateRemoteConfigValues is skipped.
     */
    public static boolean remoteConfigFetchFailed = false;
    public static float defaultScaleFactor = 0.2f;
    /**
     * resetAdState puts this back to 1 whenever ad state is reset.
     */
    public static float defaultSpeedMultiplier = 1f;
    public static float defaultTimeoutMs = 10000f;
    public static float defaultMultiplier = 1f;
    public static int directlyEnterGameplayFromLevel = 1;
    /**
     * Multiplies the gemsToCoinRate value when populateRemoteConfigValues sets Currency.unitSize;
     * GLOBAL_GEMS_MULTIPLIER replaces it.
     */
    public static float globalGemsMultiplier = 1f;
    public static float defaultMaxValue = 100f;
    /**
     * Recomputed per level by loadGlobalObjectivesMultiplier, which starts from 1 and takes the
     * value of the first matching level range.
     */
    public static float globalObjectivesMultiplier = 1f;
    /**
     * Both onVideoSkipped and onAdDownloadFailed put this back to -1.
     */
    public static int adSkipState = -1;
    /** Level select is the debug level picker (app.levelselect3); the setting debug.levelPicker. */
    public static boolean useAlternateView = Boolean.getBoolean("debug.levelPicker");
    /**
     * Prefix of the animation names that createSubscriptionButton requests; with "subscription"
     * they are "subscription_idle" and "subscription_press".
     */
    public static String subscriptionButtonAnimPrefix = "subscription";
    public static boolean hideGemWatchAdAfterWatching = false;
    public static boolean showProfilePicButton = false;
    /**
     * These bonus level values change only when their remote config keys have non-empty values; an
     * unparsable value throws out of populateRemoteConfigValues.
     */
    public static int bonusLevelTimerMaxCap = 50;
    public static int bonusLevelCustomerCountMultiplier = 1;
    /**
     * Replaced only when the rateMe key holds a non-empty string.
     */
    public static String rateMeText = "5-even";
    /**
     * Raw remote string, null until the success path of handleRemoteConfigFetched reads
     * cloudSyncSignInButton.
     */
    public static String cloudSyncSignInButton;
    public static int bonusLevelFoodRewardMultiplier = 1;
    /**
     * isCloudSyncReached needs the current level number to be at least this value; at 0, any level
     * passes once sync is enabled.
     */
    public static int cloudSyncLevelThreshold = 0;
    public static float defaultRenderScale = 2.0f;
    public static int addCustomerOnBoosterActivation = 0;
    public static int addCustomerOnSaveMe = 20;
    /**
     * Read from remote config on both the failed and the successful path of
     * handleRemoteConfigFetched.
     */
    public static int levelsBufferSize = 2;
    /**
     * Stays 0 until VICTORY_VIBRATION_DURATION_ms arrives.
     */
    public static int victoryVibrationDurationMs;
    /**
     * Both flags feed shouldShowInsufficientCoinPacks: the first is the master switch, and the
     * second extends the packs to players who are not new meta users.
     */
    public static boolean showInsufficientCoinPacks;
    public static boolean showInsufficientCoinPacksForOldUsers;
    /**
     * Written by the worker thread in loadPreloadedAssetBundles and then read and trimmed in the
     * runnable that thread posts to the render thread; reset to null at the start of each call.
     */
    public static String remoteAssetBundlesResponse = null;
    /**
     * Set true by handleRemoteConfigFetched on both paths.
     */
    public static boolean remoteConfigReady;
    /**
     * Set when remote config updates after the map was first taken; resyncIfLatestAvailable clears
     * it and takes the new map.
     */
    public static boolean remoteConfigPendingResync;
    /**
     * Map of remote config values, read through fetchRemoteConfig; null until the first
     * onRemoteConfigUpdated.
     */
    public static ObjectMap remoteConfigValues;
    public static JSONObject saveMeLimitsByLevel;
    public static JSONObject playerMaxHpByLevel;
    /**
     * Set true when a rewarded video completes and cleared by changeViewInternal.
     */
    public static boolean adDismissed;
    /**
     * All of these fonts are null until loadFonts runs; an IOException there leaves the font that
     * failed and every later one null.
     */
    public static BitmapFont brownFont;
    public static BitmapFont brownFont2;
    public static BitmapFont brownFontSmall;
    public static BitmapFont cyanFont;
    public static BitmapFont redFont;
    public static BitmapFont redFont2;
    public static BitmapFont tintFont;
    /**
     * Replaced by SHOW_SAVE_ME_WATCH_AD_ON_LEVEL when it is present.
     */
    public static int showSaveMeWatchAdOnLevel = 25;
    public static BitmapFont whiteFont;
    public static BitmapFont yellowFont;
    public static BitmapFont greenFont;
    public static BitmapFont whiteFont2;
    public static BitmapFont whiteFont3;
    public static BitmapFont pinkFont;
    public static BitmapFont boosterFont;
    public static BitmapFont brownFont2Alt;
    /**
     * Each of these range arrays is read as [start, end] with both ends inclusive, as
     * GameUtils.parseIntRange returns it; while a field is null, its is...Level check returns
     * false.
     */
    public static int[] showRestaurantProgressLevelRange;
    public static int[] showUpgradeKitchenLevelRange;
    public static String defaultTintColor = "0.3f,0.3f,0.3f";
    public static boolean directRawFoodPlacement = false;
    /**
     * Comma-separated restaurant numbers, read by isForceUpgradeRestaurant; null until
     * FORCE_UPGRADES_ON_RESTAURANTS arrives.
     */
    public static String forceUpgradesOnRestaurants;
    /**
     * While false, handleRemoteConfigFetched shows debug messages and initializeApp opens the
     * debug windows; a true forceDebug remote value sets it false at runtime.
     */
    public static boolean isReleaseBuild = true;
    /**
     * Created in initializeApp and handed to AdManager as the ad listener, so the instance
     * callbacks below run on this object.
     */
    public static GameSettings sharedInstance;
    /**
     * Duration strings kept exactly as remote config sends them; only their format in the form
     * "00H 10M 0S" is set here.
     */
    public static String boosterInfiniteTimePack = "00H 10M 0S", boosterInfiniteTimeSaveMe = "00H 5M 0S";
    /**
     * Listener of the rewarded ad in flight. onRewardedVideoComplete calls it and clears it, and
     * resetAdState clears it too.
     */
    public static app.entities.Lifecycle pendingAdListener;
    public static int rewardAdCoinsAmount = 200;
    public static int rewardAdGemsAmount = 2;
    /**
     * Parsed with Boolean.parseBoolean on the success path, so a missing key gives false rather
     * than keeping the default true.
     */
    public static boolean showPlayerId = true;
    public static int[] showGemWatchAdOnKitchenLevelRange;
    public static int[] showGemWatchAdOnShopLevelRange;
    public static int[] showWatchAdBtnOnLevelStartBoosterLevelRange;
    public static int[] showGemWatchAdOnLvlClrLevelRange;
    public static int[] showGemWatchAdOnSaveMeLevelRange;
    public static boolean forceDebugOn = false;
    public static boolean extraEnabled = false;
    public static boolean showNoAdsPackOnLevelClear = false;
    public static boolean doNotInitBoosters = false;
    /**
     * The start level and the interval for showing the no-ads pack on level clear; both are
     * overwritten from remote config.
     */
    public static int showNoAdsPackOnLevelClearStartFrom = 1;
    public static int showNoAdsPackOnLevelClearInterval = 1;
    public static boolean handleInAppReview = true;
    public static boolean enableVungleAd = false;
    public static boolean tutorialActive;
    public static boolean levelLoaded;
    public static boolean shopOpened;
    public static boolean popupVisible;
    public static boolean inputLocked;
    public static boolean cloudSyncInProgress;
    public static boolean loginPending;
    public static boolean offerShown;
    public static boolean ratePopupShown;
    public static boolean resumedFromBackground;
    public static boolean soundEnabled = true;
    public static boolean firstLaunch;
    public static boolean dailyRewardPending;
    public static boolean notificationPending;
    public static boolean bonusLevelActive;
    public static boolean cutsceneSkipped;
    public static boolean cheatsEnabled;
    public static boolean debugHudVisible;
    public static boolean saveInProgress;
    public static boolean mapDirty;
    public static boolean restoreRequested;

    /**
     * Returns null before onRemoteConfigUpdated has stored a map. The cast throws
     * ClassCastException if a stored value is not a String.
     */
    public static String fetchRemoteConfig(String key) {
        if (remoteConfigValues == null) return null;
        return (String) remoteConfigValues.get(key);
    }

    /**
     * Reads the preloaded_assets_bundles preference, whose '|'-separated entries each begin with a
     * bundle name before the first comma, and asks the bundle server about those bundles on a
     * worker thread. Back on the render thread, it drops every BundleManager.preloadedBundles
     * entry whose stored name differs from the server's name at the same index.
     */
    public static void loadPreloadedAssetBundles() {
        // Cleared first so that a response from an earlier call is never compared against this
        // call's bundles.
        remoteAssetBundlesResponse = null;
        String preloadedBundles = BundleManager.getPref("preloaded_assets_bundles", null);
        // Without both the preference and the extracted bundle folder, no request is made.
        if (preloadedBundles != null && Gdx.files.local("assets_bundles_extracted").exists()) {
            // For a preference of "a,1|b,2" the loop below builds "a.zip|b.zip", taking the first
            // comma field of each entry.
            String[] bundles = GameUtils.splitString(preloadedBundles, "\\|");
            String preloadedBundlesNames = "";
            if (bundles.length > 0) {
                for (int i = 0; i < bundles.length; i++) {
                    String[] values = GameUtils.splitString(bundles[i], ",");
                    // Every entry but the last is followed by '|'.
                    if (i != bundles.length - 1) {
                        preloadedBundlesNames += values[0] + ".zip|";
                    } else {
                        preloadedBundlesNames += values[0] + ".zip";
                    }
                }
            }
            // A copy that the anonymous Runnable can capture, since Java requires captured locals
            // to be effectively final.
            String finalPreloadedBundlesNames = preloadedBundlesNames;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String postData;
                    // On the desktop a fixed query string replaces the device-specific prefix.
                    if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                        postData = DeviceUtils.buildQueryPrefix(DeviceUtils.getDeviceId());
                    } else {
                        postData = "&packageName=com.example.cookingstarchef" + "&appVersion=999";
                    }
                    postData += "&bundleName=" + finalPreloadedBundlesNames;
                    postData = postData + "&initialize=true";
                    // A blocking HTTP POST, which is why this runs on its own thread rather than
                    // the render thread.
                    remoteAssetBundlesResponse = new PlatformService2().httpPost(BundleManager.bundleServerUrl(), postData);
                    // The preference is read again after the request, and the bundle names are
                    // split out once more for the comparison on the render thread.
                    String downloadedPreloadedBundles = BundleManager.getPref("preloaded_assets_bundles", null);
                    if (downloadedPreloadedBundles != null && Gdx.files.local("assets_bundles_extracted").exists()) {
                        String[] downloadedBundles = GameUtils.splitIntoList(downloadedPreloadedBundles, "|", new ObjectArrayList());
                        String[] bundlesToPreload = new String[downloadedBundles.length];
                        if (downloadedBundles.length > 0) {
                            for (int i = 0; i < downloadedBundles.length; i++) {
                                // bundlesToPreload[i] holds the first comma field of entry i, so
                                // its order matches the order of the names sent to the server.
                                bundlesToPreload[i] = GameUtils.splitIntoList(downloadedBundles[i], ",", new ObjectArrayList())[0];
                            }
                        }
                        // The map change runs through Gdx.app.postRunnable so that
                        // BundleManager.preloadedBundles is changed on the render thread.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the comparison when the server returns null, an empty
                                // string, "null" or "Bundle Name not defined", ignoring case.
                                if (remoteAssetBundlesResponse != null && !remoteAssetBundlesResponse.equalsIgnoreCase("Bundle Name not defined") && !remoteAssetBundlesResponse.equalsIgnoreCase("") && !remoteAssetBundlesResponse.equalsIgnoreCase("null")) {
                                    remoteAssetBundlesResponse = remoteAssetBundlesResponse.trim();
                                    String[] responseBundles = GameUtils.splitString(remoteAssetBundlesResponse, ",");
                                    for (int i = 0; i < bundlesToPreload.length; i++) {
                                        if (BundleManager.preloadedBundles != null && BundleManager.preloadedBundles.containsKey(bundlesToPreload[i])) {
                                            // When the response has fewer names than there are
                                            // bundles, the missing name is "", so that bundle is
                                            // removed if it is stored. With two bundles and a
                                            // response of "x", the second bundle is compared with
                                            // "" and dropped.
                                            String remoteBundleName = i < responseBundles.length ? responseBundles[i] : "";
                                            String preloadedBundleName = (String) BundleManager.preloadedBundles.get(bundlesToPreload[i]);
                                            if (!preloadedBundleName.equals(remoteBundleName)) {
                                                BundleManager.preloadedBundles.remove(bundlesToPreload[i]);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * The end time is a millisecond timestamp stored as a string; "0" means never set. Returns
     * null once the window has passed. For example, an end 90000 ms ahead passes 90000 to
     * DurationFormat.formatWithTenths.
     */
    public static String getRemoveAdsRemainingText() {
        // Long.parseLong throws NumberFormatException if the stored text is not a number.
        long endTime = Long.parseLong(PreferencesStore.getString("TEMP_REMOVE_ADS_END_TIME", "0"));
        long remainingMs = endTime - PlatformService2.getTimeMillis();
        if (remainingMs <= 0) return null;
        return DurationFormat.formatWithTenths(remainingMs);
    }

    public static void logEventWithParam(String eventName, int level) {
    }

    /**
     * Returns ad-related state to idle: no ad flow, input enabled again, build queue and dialog
     * assets reloaded, speed multiplier back to 1, and no pending rewarded-ad listener.
     * initializeApp calls it before creating the first screen.
     */
    public static void resetAdState() {
        adFlowActive = false;
        InputMapping.setEnabled(true);
        BuildQueue.initQueue();
        DialogAssets.load();
        isAdShown = false;
        defaultSpeedMultiplier = 1f;
        pendingAdListener = null;
    }

    /**
     * Loads persistent game state in a fixed sequence, then decides whether ads are on, prefetches
     * ads, registers purchase handling, detects meta users, and finally loads live events. The ads
     * decision comes after StoreManager.init and the player data loads, because it reads the
     * store's removal state and the temporary removal preference.
     */
    public static void initializeGame() {
        loadPreloadedAssetBundles();
        PlatformService2.getTodayDate();
        AchievementTracker.loadStats();
        StoreManager.init();
        ShopManager.initShop();
        PlayerSettings.loadPlayerData();
        SpecialCustomers.load();
        ShopManager.resetTimers();
        PlayerSettings.logFirstRank();
        PurchaseFlow.reset();
        Currency.initBalances();
        Currency.loadCurrencies();
        LevelSession.initialize();
        StaminaTimer.loadState();
        IapPack.loadAllPacks();
        ShopManager.refreshIapCache();
        LootCrateTimer.loadRechargeEndTime();
        RarelootCrateTimer.loadState();
        CollisionManager.clearAll();
        RestaurantManager.load();
        GameDataLoader.initMaps();
        GameDataLoader.loadAllData();
        LevelManager.startGameMode(1);
        LevelManager.loadLevelStars();
        SaveMeScreen.saveMeReady = false;
        BuildQueue.loadQueue();
        // Ads are off if the store reports them removed or if the temporary removal window is
        // still running.
        if (StoreManager.isAdsRemoved() || isRemoveAdsActive()) {
            areAdsDisabled = true;
        } else {
            areAdsDisabled = false;
        }
        // A blocked or test build turns ads off whatever the purchase state is.
        if (adRequestBlocked || isTestBuild) {
            areAdsDisabled = true;
        }
        GameAssets.loadConfig("Configs/GameObjects/Scales.csv");
        // The interstitial switch follows the final value of areAdsDisabled.
        if (areAdsDisabled) {
            AdManager.disableInterstitialAds();
        } else {
            AdManager.enableInterstitialAds();
        }
        DebugManager.logMessage("disable Ads:" + areAdsDisabled, (short) 1);
        // The "start" and "nativeAd1" spots are fetched only when ads are on.
        if (!areAdsDisabled) {
            AdManager.downloadSpot("start");
            AdManager.downloadSpot("nativeAd1");
        }
        PlayerProfile.load();
        PurchaseManager.setPurchaseCallback(StoreManager.createPurchaseCallback());
        PurchaseRestoreListener.register();
        GameplayView.loadPlayTimeFromPrefs();
        // isMetaRestaurantUser may write preferences while deciding, so its result is computed
        // once here and stored in isMetaUser.
        isMetaUser = isMetaRestaurantUser();
        if (isMetaUser) PlayerSettings.setEnteredMeta();
        PlayerSettings.loadMetaUser();
        sendMetaUserAnalytics(PlayerSettings.isNewMetaUser);
        // A player who has entered meta but has finished no meta restaurant is flagged as coming
        // from the old level system.
        if (PlayerSettings.isEnteredMeta() && PlayerSettings.getNoOfMetaCompleted() == 0) {
            BundleManager.comingFromOldLevelSystem = true;
        }
        PlayerSettings.loadCustomerBundles();
        UpgradeItemInfo.load();
        MetaRepairManager.load();
        MetaRepairManager.ensureRewardGeneration();
        if (isMetaUser) {
            // The restaurant index is 1-based in PlayerSettings, hence the -1. The level name is
            // expected in the form "A-B".
            String restaurantLevel = LevelSelectScreen.getLevelName(RestaurantManager.getRestaurant(PlayerSettings.getCurrentMetaRestaurant() - 1), true);
            String[] temp = restaurantLevel.split("-");
            // For a name of "3-12" this calls startLevelWithStars(2, 12): the first part minus
            // one, then the second part.
            LevelManager.startLevelWithStars(Integer.parseInt(temp[0]) - 1, Integer.parseInt(temp[1]));
        }
        // Live events receive the total of meta wins across every restaurant.
        LiveEventManager.loadLiveEvents(PlayerSettings.sumMetaWinsUpTo(RestaurantManager.getRestaurants().size()));
    }

    /**
     * Always false on the desktop, so callers treat the desktop as offline;
     * showRewardedAdWithListener handles the desktop before it asks.
     */
    public static boolean isNetworkAvailable() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) return false;
        return DeviceUtils.hasInternetConnection();
    }

    /**
     * Active while the current time is at or before the stored end time. The default "0" is
     * inactive for any current clock value.
     */
    public static boolean isRemoveAdsActive() {
        long endTime = Long.parseLong(PreferencesStore.getString("TEMP_REMOVE_ADS_END_TIME", "0"));
        long now = PlatformService2.getTimeMillis();
        return now <= endTime;
    }

    /**
     * Counts three video spots, although showRewardedAdWithListener shows only video1 or video2.
     */
    public static boolean hasVideoAdReady() {
        return AdManager.hasCachedAd("video1") || AdManager.hasCachedAd("video2") || AdManager.hasCachedAd("video3");
    }

    /**
     * Loads each font face from its folder under fonts/iap_font and then binds the role names to
     * those faces. initializeApp catches the IOException, so a failure part way through leaves the
     * remaining fonts null.
     */
    public static void loadFonts() throws IOException {
        brownFont = new BitmapFont("fonts/iap_font/brownFont/fonts");
        brownFont2 = new BitmapFont("fonts/iap_font/brownFont2/fonts");
        brownFontSmall = new BitmapFont("fonts/iap_font/brownFontSmall/fonts");
        cyanFont = new BitmapFont("fonts/iap_font/cyanFont/fonts");
        redFont = new BitmapFont("fonts/iap_font/redFont/fonts");
        redFont2 = new BitmapFont("fonts/iap_font/redFont_2/fonts");
        boosterFont = new BitmapFont("fonts/iap_font/boosterFont/fonts");
        tintFont = new BitmapFont("fonts/iap_font/tintFont/fonts");
        whiteFont = new BitmapFont("fonts/iap_font/whiteFont/fonts");
        yellowFont = new BitmapFont("fonts/iap_font/yellowFont/fonts");
        greenFont = new BitmapFont("fonts/iap_font/greenFont/fonts");
        whiteFont2 = new BitmapFont("fonts/iap_font/whiteFont2/fonts");
        whiteFont3 = new BitmapFont("fonts/iap_font/whiteFont3/fonts");
        pinkFont = new BitmapFont("fonts/iap_font/pinkFont/fonts");
        // The same folder as brownFont2, loaded into a separate BitmapFont object;
        // brownFontSecondary refers to this second copy.
        brownFont2Alt = new BitmapFont("fonts/iap_font/brownFont2/fonts");
        // Screens also name fonts by their role; each role uses one of the faces loaded above.
        brownFontSecondary = brownFont2Alt;
        successFont = greenFont;
        failFont = redFont;
        superServeFont = boosterFont;
        highlightFont = tintFont;
        claimFont = whiteFont;
        labelFont = whiteFont;
        rewardFont = whiteFont;
        numberFont = redFont2;
        textFont = brownFont;
    }
    /**
     * Starts true, then initializeGame overwrites it with the result of isMetaRestaurantUser.
     */
    public static boolean isMetaUser = true;
    /**
     * Sends one metaUserAnalytic event. The inner try lets the event go out even if
     * GameManager.getSdRuleNumber throws, and the outer try keeps any other failure from leaving
     * this method.
     */
    public static void sendMetaUserAnalytics(boolean isNewMetaUser) {
        try {
            ObjectMap params = new ObjectMap();
            String metaUserType = isNewMetaUser ? "freshMetaUser" : "existingTileMapUser";
            params.put("metaUserType", metaUserType);
            params.put("notificationAllowed", GameGDX.instance.platformHandler.isNotificationAllowed());
            params.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());
            try {
                params.put("sendDataRule", GameManager.getSdRuleNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Analytics.logEvent("metaUserAnalytic", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendLevelAnalytics(String event) {
        sendLevelAnalytics(event, null);
    }

    /**
     * Adds level, win, loss and inventory data to the event; packName is added only when it is
     * non-null, and spot is the last screen name that SubscriptionScreen recorded.
     */
    public static void sendLevelAnalytics(String event, String packName) {
        try {
            ObjectMap params = new ObjectMap();
            params.put("level", "" + LevelInfo.buildLevelId());
            params.put("winCount", "" + PlayerSettings.getWins());
            params.put("loseCount", "" + PlayerSettings.getLosses());
            params.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());
            params.put("spot", SubscriptionScreen.lastScreenName);
            if (packName != null) params.put("packName", packName);
            Analytics.logEvent(event, params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only "level3MetaTutorial_3" maps to an event, Meta_Tutorial_Complete, with both currency
     * balances; any other name leaves eventName null and nothing is logged.
     */
    public static void sendTutorialAnalytics(String event) {
        try {
            ObjectMap params = new ObjectMap();
            String eventName = null;
            switch (event) {
                case "level3MetaTutorial_3":
                    eventName = "Meta_Tutorial_Complete";
                    params.put("level", "" + LevelInfo.buildLevelId());
                    params.put("unlockedLevel", LevelManager.getLastUnlockedLevel());
                    params.put("currencyPremium", "" + Currency.getBalance(0));
                    params.put("currency", "" + Currency.getBalance(1));
                    break;
            }
            if (eventName != null) Analytics.logEvent(eventName, params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only plays sound 157, posted to the game thread through GameGDX.runOnGameThread.
     */
    public static void showFirstPromoScreen() {
        GameGDX.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                SoundManager.playSound(157, false);
            }
        });
    }

    /**
     * Only plays sound 159 on the game thread.
     */
    public static void onPurchaseClick() {
        GameGDX.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                SoundManager.playSound(159, false);
            }
        });
    }

    /**
     * The first update takes the map directly. Later updates only set remoteConfigPendingResync,
     * so the values that screens read stay the same until resyncIfLatestAvailable swaps in the new
     * map.
     */
    public static void onRemoteConfigUpdated(RemoteConfigManager.RemoteConfigState state) {
        if (remoteConfigValues == null) {
            remoteConfigValues = RemoteConfigManager.getConfigValues();
        } else {
            System.out.println("[LOAD TIME] populateRemoteConfigValues " + state);
            remoteConfigPendingResync = true;
        }
    }

    /**
     * Inclusive on both ends: with a range of [5, 10], levels 5 and 10 give true and 11 gives
     * false. A null range gives false.
     */
    public static boolean isUpgradeKitchenLevel(int currentLevel) {
        if (showUpgradeKitchenLevelRange == null) return false;
        return currentLevel >= showUpgradeKitchenLevelRange[0] && currentLevel <= showUpgradeKitchenLevelRange[1];
    }

    /**
     * The same inclusive range check as isUpgradeKitchenLevel, against
     * showRestaurantProgressLevelRange.
     */
    public static boolean isRestaurantProgressLevel(int currentLevel) {
        if (showRestaurantProgressLevelRange == null) return false;
        return currentLevel >= showRestaurantProgressLevelRange[0] && currentLevel <= showRestaurantProgressLevelRange[1];
    }

    /**
     * True for players who have already entered meta, for new players (last unlocked level 1 or
     * below, which also records usersFirstMetaRestaurant as "1"), and for players at level 320 or
     * above, whose meta restaurant level is set to their level plus one. Levels 2 to 319 without
     * meta give false.
     */
    public static boolean isMetaRestaurantUser() {
        if (PlayerSettings.isEnteredMeta()) return true;
        int level = LevelManager.getLastUnlockedLevel();
        if (level <= 1) {
            PreferencesStore.putString("usersFirstMetaRestaurant", "1");
            return true;
        } else if (level >= 320) {
            LevelSelectScreen.updateMetaRestaurantLevel(level + 1);
            return true;
        }
        return false;
    }

    /**
     * Turns ads off: sets areAdsDisabled, stops interstitials and closes any open promo view.
     * removeAdsForever, extendRemoveAdsTime, checkRemoveAdsExpiry and updateAdsState all call it.
     */
    public static void enableAds() {
        areAdsDisabled = true;
        AdManager.disableInterstitialAds();
        PromoAdView instance = PromoAdView.instance;
        if (instance != null) instance.close();
    }

    /**
     * Turns ads back on and prefetches the same "start" and "nativeAd1" spots that initializeGame
     * prefetches.
     */
    public static void disableAds() {
        areAdsDisabled = false;
        AdManager.enableInterstitialAds();
        AdManager.downloadSpot("start");
        AdManager.downloadSpot("nativeAd1");
    }

    /**
     * Looks a font up by its folder name; redFont2 is found under "redFont_2", matching its
     * folder. Any unknown name, including boosterFont's, falls back to brownFont.
     */
    public static BitmapFont getFontByName(String fontName) {
        switch (fontName) {
            case "brownFont":
                return brownFont;
            case "brownFont2":
                return brownFont2;
            case "brownFontSmall":
                return brownFontSmall;
            case "cyanFont":
                return cyanFont;
            case "redFont":
                return redFont;
            case "tintFont":
                return tintFont;
            case "whiteFont":
                return whiteFont;
            case "yellowFont":
                return yellowFont;
            case "greenFont":
                return greenFont;
            case "whiteFont2":
                return whiteFont2;
            case "whiteFont3":
                return whiteFont3;
            case "pinkFont":
                return pinkFont;
            case "redFont_2":
                return redFont2;
            default:
                return brownFont;
        }
    }

    /**
     * The desktop always reports 1. Elsewhere ExtensionsConfig.versionCode must parse as an int,
     * or NumberFormatException is thrown.
     */
    public static int getAppVersionCode() {
        if (PlatformService2.isDesktop()) {
            return 1;
        }
        return Integer.parseInt(ExtensionsConfig.versionCode);
    }

    /**
     * The day count of the subscription gifts (SubscriptionGiftState's whole day numbers): days since
     * 1970 on the platform clock, in the default time zone.
     */
    public static int getCurrentLevel() {
        long now = PlatformService2.getTimeMillis();
        // The zone offset is added to the UTC milliseconds before dividing by 86400000 ms per day,
        // so 23:30 UTC on day N in a zone one hour ahead counts as day N + 1.
        return (int) ((now + TimeZone.getDefault().getOffset(now)) / 86400000L);
    }

    /**
     * The day of the month (1 to 31) in the default time zone, read from the platform clock rather
     * than the system clock.
     */
    public static int getDayOfMonth() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(PlatformService2.getTimeMillis());
        return Integer.parseInt(new SimpleDateFormat("dd").format(cal.getTime()));
    }

    /**
     * Called when a remote config fetch ends. On failure it keeps the cached values: it marks
     * config ready, reads the buffer sizes and the notification config, and returns. On success it
     * also reads the sign-in button, copies all values through populateRemoteConfigValues and sets
     * GameManager.isInitialized. Both paths set BundleManager.needsCacheReload.
     */
    public void handleRemoteConfigFetched() {
        try {
            // The offline levels config loads first on either path; an exception there is printed
            // and ignored.
            OfflineLevelsConfig.load(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (GameSettings.remoteConfigFetchFailed) {
            GameSettings.remoteConfigReady = true;
            // On this path the values come from whatever map fetchRemoteConfig holds, because
            // nothing new was fetched.
            levelsBufferSize = Integer.parseInt(fetchRemoteConfig(RemoteConfigKeys.levelsBufferKey));
            BundleManager.preloadChunkSize = Integer.parseInt(fetchRemoteConfig(RemoteConfigKeys.preloadChunkSizeKey));
            LevelManager.checkAndDeleteMaps();
            BundleManager.needsCacheReload = true;

            try {
                NotificationPermissionPopup.loadConfig(RemoteConfigManager.getValue("notificationPermissionCondition", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Non-release builds show a short notice: ScreenLogger on the desktop, a toast on
            // devices.
            if (!isReleaseBuild) {
                if (PlatformService2.isDesktop()) {
                    ScreenLogger.showMessage("stopRemoteConfig: true", 1500);
                } else DeviceUtils.showToast("stopRemoteConfig: true", 1500);
            }
            // Returning here skips populateRemoteConfigValues, so every field it sets keeps its
            // default or a value from an earlier successful call, and GameManager.isInitialized is
            // not set.
            return;
        } else {
            System.out.println("Remote Config Fetch Success ");
        }
        try {
            // Each of these reads has its own try, so a failure does not stop the next one.
            cloudSyncSignInButton = fetchRemoteConfig("cloudSyncSignInButton");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            NotificationPermissionPopup.loadConfig(RemoteConfigManager.getValue("notificationPermissionCondition", null));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // These steps share one try: an exception in any of them skips the rest, including
            // populateRemoteConfigValues and isInitialized, while the three lines after the catch
            // still run.
            levelsBufferSize = Integer.parseInt(fetchRemoteConfig(RemoteConfigKeys.levelsBufferKey));
            BundleManager.preloadChunkSize = Integer.parseInt(fetchRemoteConfig(RemoteConfigKeys.preloadChunkSizeKey));
            LevelManager.checkAndDeleteMaps();
            showPlayerId = Boolean.parseBoolean(fetchRemoteConfig("showPlayerID"));
            populateRemoteConfigValues();
            if (!isReleaseBuild) {
                if (PlatformService2.isDesktop()) {
                    ScreenLogger.showMessage("Remote Config Fetched : " + GameManager.pendingAction, 1500);
                } else DeviceUtils.showToast("Remote Config Fetched : " + GameManager.pendingAction, 1500);
            }
            GameManager.isInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after the success path even when the try block above failed part way.
        GameSettings.remoteConfigReady = true;
        BundleManager.needsCacheReload = true;
        LowEndConfig.loadConfig();
    }


    public static float getGlobalObjectivesMultiplier() {
        return globalObjectivesMultiplier;
    }

    /**
     * Copies remote config values into static fields here and on other classes. For each key, the
     * field changes only when the value is non-null and non-empty, so an absent key keeps the
     * current value. Most parses have no try, so a malformed number stops every later assignment
     * and propagates to the caller; handleRemoteConfigFetched catches it.
     */
    public static void populateRemoteConfigValues() {
        String rateMe = fetchRemoteConfig("rateMe");
        if (rateMe != null && !rateMe.isEmpty()) rateMeText = rateMe;
        String levelThreshold = fetchRemoteConfig("interstitial_Session_Level_Thresh");
        // parseInterstitialLevelRange itself handles a null or blank value.
        parseInterstitialLevelRange(levelThreshold);
        try {
            String levelInfo = fetchRemoteConfig("levelInfo");
            if (levelInfo != null && !levelInfo.equals("")) {
                // The level info JSON is parsed into LevelManager.storyJson; parse errors are
                // printed and the previous storyJson stays.
                LevelManager.storyJson = new JsonReader().parse(levelInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String gradualInterstitialAds = fetchRemoteConfig("gradualInterstitialAds");
        if (gradualInterstitialAds != null && !gradualInterstitialAds.equals("")) {
            LevelRange.loadLevels(gradualInterstitialAds);
        }
        String value = fetchRemoteConfig("forceDebug");
        // A true forceDebug value turns on logging, sync debug mode, the debug overlay and the
        // debug windows, and clears isReleaseBuild; a false value changes nothing.
        if (value != null && !value.isEmpty() && Boolean.parseBoolean(value)) {
            Logger.setEnabled(true);
            SyncState.forceDebugMode = true;
            isReleaseBuild = false;
            forceDebugEnabled = true;
            forceDebugOverlay = true;
            DebugManager.initWindows();
        }

        try {
            String positionData = fetchRemoteConfig("cloudSyncBtnPositionLvlSelect");
            if (positionData != null && !positionData.equals("")) {
                cloudSyncButtonPositionLvlSelect = new PositionOffset(positionData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String positionData = fetchRemoteConfig("cloudSyncBtnPositionLvlClear");
            if (positionData != null && !positionData.equals("")) {
                cloudSyncButtonPositionLvlClear = new PositionOffset(positionData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        value = fetchRemoteConfig("DIRECTLY_ENTER_GAMEPLAY_FROM_LEVEL");
        if (value != null && !value.isEmpty()) directlyEnterGameplayFromLevel = Integer.parseInt(value);

        value = fetchRemoteConfig("SHOW_TEMPORARY_NO_AD_PACK");
        if (value != null && !value.isEmpty()) showTemporaryNoAdPack = Boolean.parseBoolean(value);

        value = fetchRemoteConfig("showObjectivePanelOnLevelStart");
        if (value != null && !value.isEmpty()) showObjectivePanelOnLevelStart = Boolean.parseBoolean(value);

        value = fetchRemoteConfig("showProfilePicButton");
        if (value != null && !value.isEmpty()) showProfilePicButton = Boolean.parseBoolean(value);

        value = fetchRemoteConfig("showGemWatchAdOnLvlClrLevelRange");
        if (value != null && !value.isEmpty()) {
            // GameUtils.parseIntRange supplies the two-element [start, end] array that the
            // matching is...Level method reads.
            showGemWatchAdOnLvlClrLevelRange = GameUtils.parseIntRange(value);
        }

        value = fetchRemoteConfig("showWatchADBtnOnLevelStartBoosterLevelRange");
        if (value != null && !value.isEmpty()) {
            showWatchAdBtnOnLevelStartBoosterLevelRange = GameUtils.parseIntRange(value);
        }

        value = fetchRemoteConfig("showGemWatchAdOnKitchenLevelRange");
        if (value != null && !value.isEmpty()) {
            showGemWatchAdOnKitchenLevelRange = GameUtils.parseIntRange(value);
        }

        value = fetchRemoteConfig("showGemWatchAdOnShopLevelRange");
        if (value != null && !value.isEmpty()) {
            showGemWatchAdOnShopLevelRange = GameUtils.parseIntRange(value);
        }

        value = fetchRemoteConfig("directRawFoodPlacement");
        if (value != null && !value.isEmpty()) {
            directRawFoodPlacement = Boolean.parseBoolean(value);
        }

        value = fetchRemoteConfig("showGemWatchAdOnSaveMeLevelRange");
        if (value != null && !value.isEmpty()) showGemWatchAdOnSaveMeLevelRange = GameUtils.parseIntRange(value);

        value = fetchRemoteConfig("showUpgradeKitchenLevelRange");
        if (value != null && !value.isEmpty()) showUpgradeKitchenLevelRange = GameUtils.parseIntRange(value);

        value = fetchRemoteConfig("showRestaurantProgressLevelRange");
        if (value != null && !value.isEmpty()) showRestaurantProgressLevelRange = GameUtils.parseIntRange(value);

        value = fetchRemoteConfig("BONUS_LEVEL_TIMER_MAX_CAP");
        if (value != null && !value.isEmpty()) bonusLevelTimerMaxCap = Integer.parseInt(value);

        value = fetchRemoteConfig("cloudSyncLevelThreshold");
        if (value != null && !value.isEmpty()) cloudSyncLevelThreshold = Integer.parseInt(value);

        value = fetchRemoteConfig("BONUS_LEVEL_CUSTOMER_COUNT_MULTIPLIER");
        if (value != null && !value.isEmpty()) bonusLevelCustomerCountMultiplier = Integer.parseInt(value);

        value = fetchRemoteConfig("BONUS_LEVEL_FOOD_REWARD_MULTIPLIER");
        if (value != null && !value.isEmpty()) bonusLevelFoodRewardMultiplier = Integer.parseInt(value);

        value = fetchRemoteConfig("HIDE_GEM_WATCH_AD_BUTTON_AFTER_WATCHING_AD");
        if (value != null && !value.isEmpty()) hideGemWatchAdAfterWatching = Boolean.parseBoolean(value);

        value = fetchRemoteConfig("LEADERBOARD_SHOW_BUTTON_LEVEL_THRESHOLD");
        if (value != null && !value.isEmpty()) {
            // The keys below are copied into static fields of other classes under those fields'
            // own names, and each field takes the parsed value as given.
            LevelLeaderboardScreen.unsetValue = Integer.parseInt(value);
        }

        value = fetchRemoteConfig("forceUserToOnlyPlayLatestRestaurant");
        if (value != null && !value.isEmpty()) {
            forceUserToOnlyPlayLatestRestaurant = Boolean.parseBoolean(value);
        }
        value = fetchRemoteConfig("META_VIBRATE_DURATION_ms");
        if (value != null && !value.isEmpty()) {
            MetaItemEntity.idleSoundId = Integer.parseInt(value);
        }
        value = fetchRemoteConfig("IGNORE_NO_THROW_SAVE_ME_TIME");
        if (value != null && !value.isEmpty()) {
            GameplayView.levelTimeLimitText = value;
        }

        value = fetchRemoteConfig("SHOW_SAVE_ME_WATCH_AD_ON_LEVEL");
        if (value != null && !value.isEmpty()) {
            showSaveMeWatchAdOnLevel = Integer.parseInt(value);
        }
        value = fetchRemoteConfig("HIDE_BUILD_BUTTON_ON_LEVEL");
        if (value != null && !value.isEmpty()) {
            hideBuildButtonOnLevel = Integer.parseInt(value);
        }
        value = fetchRemoteConfig("VICTORY_VIBRATION_DURATION_ms");
        if (value != null && !value.isEmpty()) victoryVibrationDurationMs = Integer.parseInt(value);

        value = fetchRemoteConfig("SAVE_ME_PACK_LEVEL_RANGE");
        if (value != null && !value.isEmpty()) {
            SaveMeScreen.SAVE_PACK_LEVEL_RANGE = value;
        }
        value = fetchRemoteConfig("SAVE_ME_LIVE_PACK_LEVEL_RANGE");
        if (value != null && !value.isEmpty()) {
            SaveMeScreen.LIVE_PACK_LEVEL_RANGE = value;
        }

        value = fetchRemoteConfig("REWARD_WHEEL_UNLOCKS_AT_RESTAURANT");
        if (value != null && !value.isEmpty()) {
            RewardWheel.unlockRestaurantLevel = Integer.parseInt(value);
        }
        value = fetchRemoteConfig("DRAG_USER_LOSS_TO_THE_END");
        if (value != null && !value.isEmpty()) {
            DdaManager.ddaActive = Boolean.parseBoolean(value);
        }

        value = fetchRemoteConfig("useCoinCardsFromServer");
        if (value != null && !value.isEmpty()) {
            GameAssets.useCoinCardsFromServer = Boolean.parseBoolean(value);
        }

        value = fetchRemoteConfig("useCoinShopPlacementFromServer");
        if (value != null && !value.isEmpty()) {
            GameAssets.useCoinShopPlacementFromServer = Boolean.parseBoolean(value);
        }

        value = fetchRemoteConfig("SHOW_NO_ADS_PACK_ON_LEVEL_CLEAR");
        if (value != null && !value.isEmpty()) {
            showNoAdsPackOnLevelClear = Boolean.parseBoolean(value);
        }
        value = fetchRemoteConfig("SHOW_NO_ADS_PACK_ON_LEVEL_CLEAR_START_FROM");
        if (value != null && !value.isEmpty()) {
            showNoAdsPackOnLevelClearStartFrom = Integer.parseInt(value);
        }
        value = fetchRemoteConfig("SHOW_NO_ADS_PACK_ON_LEVEL_CLEAR_INTERVAL");
        if (value != null && !value.isEmpty()) {
            showNoAdsPackOnLevelClearInterval = Integer.parseInt(value);
        }
        value = fetchRemoteConfig("SHOW_UPGRADE_BTN_ON_LEVEL_SELECT_LEVEL_RANGE");
        if (value != null && !value.isEmpty()) {
            showUpgradeBtnOnLevelSelectLevelRange = value;
        }
        value = fetchRemoteConfig("useShopCardsFromServer");
        if (value != null && !value.isEmpty()) {
            GameAssets.useShopCardsFromServer = Boolean.parseBoolean(value);
        }
        value = fetchRemoteConfig("useShopPlacementFromServer");
        if (value != null && !value.isEmpty()) {
            GameAssets.useShopPlacementFromServer = Boolean.parseBoolean(value);
        }
        value = fetchRemoteConfig("RELEASE_FORCE_UPGRADE");
        if (value != null && !value.isEmpty()) LevelSelectScreen.defaultState = Integer.parseInt(value);
        value = fetchRemoteConfig("FORCE_UPGRADE_ALL_HAMMERS_RESTAURANTS");
        if (value != null && !value.isEmpty()) {
            // The first number of the range goes to levelBoosterLimit and the second to
            // levelKeyLimit.
            int[] range = GameUtils.parseIntRange(value);
            LevelSelectScreen.levelBoosterLimit = range[0];
            LevelSelectScreen.levelKeyLimit = range[1];

        }
        value = fetchRemoteConfig("FORCE_UPGRADE_ALL_HAMMERS_LEVEL_INTERVAL");
        if (value != null && !value.isEmpty())
            LevelSelectScreen.maxBoosters = Integer.parseInt(value);
        value = fetchRemoteConfig("FORCE_UPGRADE_ALL_HAMMERS_NO_OF_UPGRADES_TO_FORCE");
        if (value != null && !value.isEmpty())
            LevelSelectScreen.maxForcedBuilds = Integer.parseInt(value);
        value = fetchRemoteConfig("FORCE_UPGRADE_ALL_HAMMERS_DIRECT_NEXT_RESTAURANT");
        if (value != null && !value.isEmpty())
            LevelSelectScreen.currencyEnabled = Boolean.parseBoolean(value);
        value = fetchRemoteConfig("FORCE_UPGRADE_ALL_HAMMERS_DIRECT_NEXT_RESTAURANT_MIN_HAMMERS");
        if (value != null && !value.isEmpty())
            LevelSelectScreen.coinsRequired = Integer.parseInt(value);

        value = fetchRemoteConfig("SHOW_COMBO_PACK_IF_GEMS_INSUFFICIENT");
        if (value != null && !value.isEmpty())
            showComboPackIfGemsInsufficient = Boolean.parseBoolean(value);


        value = fetchRemoteConfig("remoteConfigTestID");
        if (value != null && !value.isEmpty()) GameManager.pendingAction = Integer.parseInt(value);

        value = fetchRemoteConfig("REWARD_AD_GEMS_AMOUNT");
        if (value != null && !value.isEmpty())
            rewardAdGemsAmount = Integer.parseInt(value);
        value = fetchRemoteConfig("REWARD_AD_COINS_AMOUNT");
        if (value != null && !value.isEmpty())
            rewardAdCoinsAmount = Integer.parseInt(value);

        value = fetchRemoteConfig("GEMS_AD_SCREEN_AFTER_SHOP_EXIT_PROBABILITY");
        if (value != null && !value.isEmpty()) app.shop.ShopScreen.rewardAdChance = Integer.parseInt(value);

        value = fetchRemoteConfig("COINS_AD_SCREEN_AFTER_NO_UPGRADE_PROBABILITY");
        if (value != null && !value.isEmpty())
            KitchenUpgradeListScreen.LUCKY_CHANCE = Integer.parseInt(value);

        value = fetchRemoteConfig("SHOW_LVL_SELECT_WATCH_AD_BUTTON_PROBABILITY");
        if (value != null && !value.isEmpty()) LevelSelectScreen.levelStartY = Integer.parseInt(value);
        value = fetchRemoteConfig("DISABLE_LVL_SELECT_AUTO_POPUP");
        if (value != null && !value.isEmpty()) LevelSelectScreen.energyThreshold = Integer.parseInt(value);

        value = fetchRemoteConfig("SHOW_NO_ADS_PACK_PROBABILITY");
        if (value != null && !value.isEmpty()) LevelSelectScreen.levelOffsetX = Integer.parseInt(value);
        value = fetchRemoteConfig("SHOW_COMBO_PACK_PROBABILITY");
        if (value != null && !value.isEmpty()) LevelSelectScreen.levelOffsetY = Integer.parseInt(value);
        value = fetchRemoteConfig("SHOW_OCCASION_PACK_PROBABILITY");
        if (value != null && !value.isEmpty()) LevelSelectScreen.levelStep = Integer.parseInt(value);
        value = fetchRemoteConfig("SHOW_PIGGY_BANK_PROBABILITY");
        if (value != null && !value.isEmpty()) LevelSelectScreen.levelIndexOffset = Integer.parseInt(value);

        value = fetchRemoteConfig("SHOW_LVL_CLR_DOUBLE_COINS_PROBABILITY");
        if (value != null && !value.isEmpty()) LevelClearScreen.adRollThreshold = Integer.parseInt(value);

        value = fetchRemoteConfig("MUSIC_VOLUME_UPGRADE");
        if (value != null && !value.isEmpty())
            MusicManager.upgradeShopVol = Float.parseFloat(value);
        value = fetchRemoteConfig("MUSIC_VOLUME_MENU");
        if (value != null && !value.isEmpty())
            MusicManager.menuVol = Float.parseFloat(value);
        value = fetchRemoteConfig("MUSIC_VOLUME_LEVEL");
        if (value != null && !value.isEmpty())
            MusicManager.defaultVolume = Float.parseFloat(value);
        value = fetchRemoteConfig("OBJECTIVE_PANEL_TOTAL_DURATION_S");
        if (value != null && !value.isEmpty())
            LevelStartPopup.scale = Float.parseFloat(value);

        value = fetchRemoteConfig("gemsToCoinRate");
        // The multiplier used here is the one set before this call, since GLOBAL_GEMS_MULTIPLIER
        // is read further down; on the first call it is 1, so a rate of 10 gives a unitSize of 10.
        // The int cast drops any fraction.
        if (value != null && !value.isEmpty())
            Currency.unitSize = (int) (Integer.parseInt(value) * globalGemsMultiplier);
        value = fetchRemoteConfig("DUSTBIN_TUTORIAL_LVL_THRES");
        if (value != null && !value.isEmpty()) FoodContainer.maxFoodSlots = Integer.parseInt(value);

        value = fetchRemoteConfig("LEVEL_CLEAR_GEM_REWARD_COUNT");
        if (value != null && !value.isEmpty()) CustomerOrder.gemReward = Integer.parseInt(value);

        value = fetchRemoteConfig("HIDE_UPGRADE_HINT_LEVEL");
        if (value != null && !value.isEmpty()) LevelStartScreen.excludedLevels = value;

        value = fetchRemoteConfig("SAVE_ME_PERCENT_TO_ADD");
        if (value != null && !value.isEmpty()) SaveMeScreen.bonusPercent = Integer.parseInt(value);

        value = fetchRemoteConfig("COINS_TO_GIVE_ON_SAVE_ME");
        if (value != null && !value.isEmpty()) SaveMeScreen.coinReward = Integer.parseInt(value);

        value = fetchRemoteConfig("SAVE_ME_QUICK_BOOSTER_PACK_THRESHOLD");
        if (value != null && !value.isEmpty())
            SaveMeScreen.minUnlockedLevel = Integer.parseInt(value);

        value = fetchRemoteConfig("SAVE_ME_QUICK_BOOSTER_PACK_MIN_PURCHASE_AMT");
        if (value != null && !value.isEmpty())
            SaveMeScreen.minPurchasedAmount = value;

        value = fetchRemoteConfig("SHOW_BOOSTER_SOFT_TUTORIAL_LEVEL_SELECT");
        if (value != null && !value.isEmpty())
            LevelStartScreen.normalSuccessChance = Integer.parseInt(value);

        value = fetchRemoteConfig("SHOW_BOOSTER_SOFT_TUTORIAL_INGAME");
        if (value != null && !value.isEmpty())
            LevelStartScreen.ddaSuccessChance = Integer.parseInt(value);

        value = fetchRemoteConfig("SAVE_ME_GIVE_BOOSTERS_LEVEL_RANGE");
        if (value != null && !value.isEmpty())
            SaveMeScreen.gemsLevelRange = value;

        value = fetchRemoteConfig("WELCOME_BACK_NO_OF_HOURS_THRESHOLD");
        if (value != null && !value.isEmpty())
            WelcomeBackCoinScreen.minHoursAway = Float.parseFloat(value);

        value = fetchRemoteConfig("WELCOME_BACK_COINS_TO_REWARD");
        if (value != null && !value.isEmpty())
            WelcomeBackCoinScreen.coinReward = Integer.parseInt(value);

        value = fetchRemoteConfig("SAVE_ME_TARGET_GEMS");
        if (value != null && !value.isEmpty())
            SaveMeScreen.baseGemCost = Integer.parseInt(value);

        value = fetchRemoteConfig("GIVE_USER_FREE_GEMS_ON_SAVE_ME");
        if (value != null && !value.isEmpty())
            SaveMeScreen.gemsEnabled = Boolean.parseBoolean(value);

        value = fetchRemoteConfig("RUN_SPEED_X");
        if (value != null && !value.isEmpty())
            PlayerEntity.runSpeedX = Integer.parseInt(value);

        value = fetchRemoteConfig("RUN_SPEED_Y");
        if (value != null && !value.isEmpty())
            PlayerEntity.runSpeedY = Integer.parseInt(value);

        value = fetchRemoteConfig("BOOSTER_INFINITE_TIME_PACK");
        if (value != null && !value.isEmpty())
            boosterInfiniteTimePack = value;

        value = fetchRemoteConfig("BOOSTER_INFINITE_TIME_SAVE_ME");
        if (value != null && !value.isEmpty())
            boosterInfiniteTimeSaveMe = value;

        value = fetchRemoteConfig("REMOVE_ADS_PURCHASE_THRESHOLD");
        if (value != null && !value.isEmpty())
            IapPack.spendThreshold = Float.parseFloat(value);

        value = fetchRemoteConfig("GLOBAL_GEMS_MULTIPLIER");
        if (value != null && !value.isEmpty())
            globalGemsMultiplier = Float.parseFloat(value);

        value = fetchRemoteConfig("INFINITE_BOOSTER_REWARD_ON_SAVE_ME_LEVEL_RANGE");
        if (value != null && !value.isEmpty())
            SaveMeScreen.infiniteBoosterLevelRange = value;

        value = fetchRemoteConfig("WELCOME_BACK_REWARD_NO_OF_HOURS_EXTRA_REWARD");
        if (value != null && !value.isEmpty())
            WelcomeBackCoinScreen.maxHoursAway = Float.parseFloat(value);

        value = fetchRemoteConfig("LEVEL_TO_UNLOCK_BOOSTER_BUTTONS");
        if (value != null && !value.isEmpty())
            PlayerSettings.notificationsEnabled = Integer.parseInt(value);

        value = fetchRemoteConfig("LEVEL_TO_FORCE_UNLOCK_CUSTOMERS_SHOP");
        if (value != null && !value.isEmpty())
            LevelSelectScreen.maxMarkCount = Integer.parseInt(value);

        value = fetchRemoteConfig("SPECIAL_CUSTOMERS_PROBABILITY");
        if (value != null && !value.isEmpty()) {
            // Expects "a-b" with two floats: "0.3-0.5" gives shakeAmount 0.3 and animSpeed 0.5.
            // Any other number of parts is ignored, and since '-' is the separator, negative
            // values cannot be given.
            String[] values = value.split("-");
            if (values != null && values.length == 2) {
                NormeTia.shakeAmount = Float.parseFloat(values[0]);
                NormeTia.animSpeed = Float.parseFloat(values[1]);
            }
        }
        value = fetchRemoteConfig("FIRST_SPECIAL_CUSTOMERS_PROBABILITY");
        if (value != null && !value.isEmpty()) {
            String[] values = value.split("-");
            if (values != null && values.length == 2) {
                NormeTia.fadeTime = Float.parseFloat(values[0]);
                NormeTia.hoverOffset = Float.parseFloat(values[1]);
            }
        }
        value = fetchRemoteConfig("SPECIAL_CUSTOMERS_GIFT_GEMS_PROBABILITY");
        if (value != null && !value.isEmpty())
            NormeTiaActor.gemChance = Float.parseFloat(value);

        value = fetchRemoteConfig("MAX_ENERGY_COUNT");
        if (value != null && !value.isEmpty())
            PlayerSettings.maxEnergy = Integer.parseInt(value);

        value = fetchRemoteConfig("TIME_TO_REFILL_ENERGY_IN_MINUTES");
        // Converts minutes to milliseconds: 30 becomes 1800000.
        if (value != null && !value.isEmpty())
            PlayerSettings.energyRefillInterval = Integer.parseInt(value) * 60000;

        value = fetchRemoteConfig("GET_MORE_ENERGY_GEMS_COST");
        if (value != null && !value.isEmpty())
            EnergyPopupBase.maxEnergy = Integer.parseInt(value);

        value = fetchRemoteConfig("SHOW_TASK_SYSTEM_AFTER_LEVEL");
        if (value != null && !value.isEmpty())
            TaskInfo.MAX_LEVEL = Integer.parseInt(value);

        value = fetchRemoteConfig("SUBSCRIPTION_BUTTON_ANIM_PREFIX");
        if (value != null && !value.isEmpty())
            subscriptionButtonAnimPrefix = value;

        value = fetchRemoteConfig("SHOW_ACTIVE_PACK_ON_LEVEL_SELECT_POPUP");
        if (value != null && !value.isEmpty())
            showActivePackOnLevelSelectPopup = Boolean.parseBoolean(value);
        value = fetchRemoteConfig("WELCOME_BACK_REWARDS_CAP");
        if (value != null && !value.isEmpty())
            WelcomeBackRewards.maxRewards = Integer.parseInt(value);

        value = fetchRemoteConfig("SHOW_INSUFFICIENT_COIN_PACKS");
        if (value != null && !value.isEmpty())
            showInsufficientCoinPacks = Boolean.parseBoolean(value);

        value = fetchRemoteConfig("SHOW_INSUFFICIENT_COIN_PACKS_FOR_OLD_USERS");
        if (value != null && !value.isEmpty())
            showInsufficientCoinPacksForOldUsers = Boolean.parseBoolean(value);

        value = fetchRemoteConfig("SHOW_IAP_PACKS_KITCHEN_UPGRADE");
        if (value != null && !value.isEmpty())
            showIapPacksKitchenUpgrade = Boolean.parseBoolean(value);
        // This key has its own try, so a bad value here does not stop the keys after it.
        try {
            value = fetchRemoteConfig("UPDATE_TO_VERSION");
            if (value != null && !value.isEmpty())
                UpdatePopup.showLimit = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        value = fetchRemoteConfig("FORCE_UPDATE_NEW_VERSION");
        if (value != null && !value.isEmpty())
            UpdatePopup.withoutClose = Boolean.parseBoolean(value);

        value = fetchRemoteConfig("SHOW_IAP_PACK_ON_GAMEPLAY_START");
        if (value != null && !value.isEmpty())
            showIapPackOnGameplayStart = Boolean.parseBoolean(value);

        value = fetchRemoteConfig("SHOW_IAP_PACK_ON_GAMEPLAY_START_FROM_LEVEL");
        if (value != null && !value.isEmpty())
            showIapPackOnGameplayStartFromLevel = Integer.parseInt(value);

        value = fetchRemoteConfig("SHOW_IAP_PACK_ON_GAMEPLAY_END_LEVEL");
        if (value != null && !value.isEmpty())
            showIapPackOnGameplayEndLevel = Integer.parseInt(value);

        value = fetchRemoteConfig("SHOW_IAP_PACK_ON_LEVEL_CLEAR");
        if (value != null && !value.isEmpty())
            showIapPackOnLevelClear = Boolean.parseBoolean(value);

        value = fetchRemoteConfig("FORCE_UPGRADES_ON_RESTAURANTS");
        if (value != null && !value.isEmpty())
            forceUpgradesOnRestaurants = value;

        value = fetchRemoteConfig("ADD_CUSTOMER_ON_BOOSTER_ACTIVATION");
        if (value != null && !value.isEmpty())
            addCustomerOnBoosterActivation = Integer.parseInt(value);

        value = fetchRemoteConfig("ADD_CUSTOMER_ON_SAVE_ME");
        if (value != null && !value.isEmpty())
            addCustomerOnSaveMe = Integer.parseInt(value);
    }

    /**
     * Stores REMOVE_ADS as "true" and turns ads off at once.
     */
    public static void removeAdsForever() {
        PreferencesStore.putString("REMOVE_ADS", "true");
        enableAds();
    }

    /**
     * Takes the newer map only when onRemoteConfigUpdated flagged one, and returns true once per
     * flagged update; the flag is cleared before the swap.
     */
    public static boolean resyncIfLatestAvailable() {
        if (remoteConfigPendingResync) {
            System.out.println("[LOAD TIME] resyncIfLatestValueIsAvailable");
            remoteConfigPendingResync = false;
            remoteConfigValues = RemoteConfigManager.getConfigValues();
            return true;
        }
        return false;
    }

    /**
     * "-1" disables both ends. "5-20" sets start 5 and end 20. "7" sets only the start and leaves
     * the end as it was. The start is stored before the end is parsed, so "5-x" sets the start to
     * 5 and then prints the parse error.
     */
    public static void parseInterstitialLevelRange(String leveLRange) {
        try {
            if (leveLRange != null && !leveLRange.trim().isEmpty()) {
                if (leveLRange.trim().equalsIgnoreCase("-1")) {
                    interstitialLevelRangeStart = -1;
                    interstitialLevelRangeEnd = -1;
                    return;
                }
                String[] parts = leveLRange.trim().split("-");
                int start = Integer.parseInt(parts[0].trim());
                interstitialLevelRangeStart = start;
                if (parts.length > 1) {
                    int end = Integer.parseInt(parts[1].trim());
                    interstitialLevelRangeEnd = end;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean shouldShowInterstitial(String screenName) {
        return checkInterstitialThreshold(screenName, false);
    }

    /**
     * The count is meta wins plus one, which is the number of the level about to be played. There
     * is no interstitial without a LevelRange for the screen at that count. With no recorded
     * showing, the stored "0", it is due at once; otherwise it is due once the count reaches the
     * last recorded count plus levelCount, so last 10 with levelCount 3 is due from 13.
     */
    public static boolean checkInterstitialThreshold(String screenName, boolean checkLater) {
        int totalLevelsCompleted;
        try {
            totalLevelsCompleted = PlayerSettings.sumMetaWinsUpTo(RestaurantManager.getRestaurants().size());
        } catch (Exception e) {
            e.printStackTrace();
            // If the total cannot be computed, the count starts from zero and becomes 1.
            totalLevelsCompleted = 0;
        }
        totalLevelsCompleted++;

        LevelRange levelRange = LevelRange.findLevel(screenName, totalLevelsCompleted);
        if (levelRange == null) return false;

        int lastLevelCount = Integer.parseInt(PreferencesStore.getString("lastLevelGradualInterstitialAdShown_" + screenName, "0"));
        if (lastLevelCount == 0) return true;

        return totalLevelsCompleted >= (lastLevelCount + levelRange.levelCount);
    }

    /**
     * Shows a rewarded ad with no listener, so only the ad itself and the analytics event follow.
     */
    public static void showRewardedAd(String placetype, String place) {
        GameSettings.showRewardedAdWithListener(placetype, null, place);
    }

    /**
     * FUNCTION : showRewardedAdWithListener
     * Used for displaying a rewarded ad to the user, providing an optional listener
     * for handling ad events such as reward, missing connection or missing video.
     *
     * @param placetype      The type of ad or location where the ad is being shown.
     * @param adStatusListener    An optional listener to track ad events.
     * @param place          Additional data associated with the ad.
     */
    public static void showRewardedAdWithListener(String placetype, app.entities.Lifecycle adStatusListener, String place) {
        // A blocked request returns before the listener is stored, so the caller receives no
        // callback.
        if (adRequestBlocked) return;
        pendingAdListener = adStatusListener;
        if (PlatformService2.isDesktop()) {
            // The desktop has no ads: onTick, the same callback that onRewardedVideoComplete uses,
            // is called at once, so the reward is granted right away.
            if (pendingAdListener != null) pendingAdListener.onTick();
            return;
        }
        if (!isNetworkAvailable()) {
            // Without a network, the listener gets onStart and the player sees a dialog.
            if (pendingAdListener != null) pendingAdListener.onStart();
            DebugManager.logInfo("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService2.showOkDialog("No Internet Connection", "Please Connect to Internet");
            return;
        }
        // A failure to log the analytics event does not keep the ad from showing.
        try {
            ObjectMap params = new ObjectMap();
            params.put("place", "" + place);
            Analytics.logEvent("rewarded_ad", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // video1 is preferred. After showing one spot, the other is fetched so that the next
        // request finds a cached video. When neither is cached, video1 is fetched, a dialog is
        // shown and the listener gets onStop.
        if (AdManager.hasCachedAd("video1")) {
            DebugManager.logInfo("//**  Showing video1 for reward = " + placetype);
            AdManager.showAd("video1");
            AdManager.downloadSpot("video2");
        } else if (AdManager.hasCachedAd("video2")) {
            DebugManager.logInfo("//** Showing video2");
            AdManager.showAd("video2");
            AdManager.downloadSpot("video1");
        } else {
            DebugManager.logInfo("NO VIDEO DOWNLOAD");
            AdManager.downloadSpot("video1");
            PlatformService2.showOkDialog("No Video", "Sorry No Video Available try after sometime.");
            if (pendingAdListener != null) pendingAdListener.onStop();
        }
    }

    /**
     * FUNCTION : showAdForPlacement
     * Used for displaying an ad of the specified placement and logging the event for tracking purposes.
     *
     * @param spot         The ad spot to display.
     * @param place The placement location of the ad.
     */
    public static void showAdForPlacement(String spot, String place) {
        // Logs and shows the spot without checking whether it is cached or whether ads are
        // disabled.
        ObjectMap params = new ObjectMap();
        params.put("place", place);
        Analytics.logEvent("show_ad_called", params, false);
        AdManager.showAd(spot);
    }

    /**
     * FUNCTION : isKitchenGemAdLevel
     * Checks if the current level is within the gem advertisement range for the kitchen.
     *
     * @param currentLevel The current level to check against the defined range.
     * @return {@code true} if the current level falls within the range, {@code false} otherwise.
     */
    public static boolean isKitchenGemAdLevel(int currentLevel) {
        if (showGemWatchAdOnKitchenLevelRange == null) return false;
        return currentLevel >= showGemWatchAdOnKitchenLevelRange[0] && currentLevel <= showGemWatchAdOnKitchenLevelRange[1];
    }

    /**
     * FUNCTION : isLvlClearGemAdLevel
     * Checks if the current level is within the gem advertisement range for level clear.
     *
     * @param currentLevel The current level to check.
     * @return {@code true} if the current level is within the specified range; {@code false} otherwise.
     */
    public static boolean isLvlClearGemAdLevel(int currentLevel) {
        if (showGemWatchAdOnLvlClrLevelRange == null) return false;
        return currentLevel >= showGemWatchAdOnLvlClrLevelRange[0] && currentLevel <= showGemWatchAdOnLvlClrLevelRange[1];
    }

    /**
     * FUNCTION : isSaveMeGemAdLevel
     * Checks if the current level is within the gem advertisement range for save me level.
     *
     * @param level The current level to check.
     * @return {@code true} if the current level is within the specified range; {@code false} otherwise.
     */
    public static boolean isSaveMeGemAdLevel(int level) {
        if (showGemWatchAdOnSaveMeLevelRange == null) return false;
        return level >= showGemWatchAdOnSaveMeLevelRange[0] && level <= showGemWatchAdOnSaveMeLevelRange[1];
    }

    /**
     * FUNCTION : isForceUpgradeRestaurant
     * Checks if the given restaurant level is configured for forced upgrades.
     *
     * @param restaurant The restaurant level to check for forced upgrades.
     * @return {@code true} if the restaurant is set for forced upgrades, {@code false} otherwise.
     */
    public static boolean isForceUpgradeRestaurant(int restaurant) {
        // Compares against each comma-separated number: "3,7" with restaurant 7 gives true.
        // Integer.parseInt throws on an entry that is not a plain integer, including one with a
        // space such as " 7".
        if (forceUpgradesOnRestaurants == null || forceUpgradesOnRestaurants == "") return false;
        String[] forceUpgradesRestaurants = forceUpgradesOnRestaurants.split(",");
        for (int i = 0; i < forceUpgradesRestaurants.length; i++) {
            if (restaurant == Integer.parseInt(forceUpgradesRestaurants[i])) return true;
        }
        return false;
    }
    /**
     * FUNCTION : isShopGemAdLevel
     * Checks if the current level falls within the shop gem advertisement range.
     *
     * @param currentLevel The current level to check.
     * @return {@code true} if the current level is within the defined range; {@code false} otherwise.
     */

    public static boolean isShopGemAdLevel(int currentLevel) {
        // The same inclusive range check against showGemWatchAdOnShopLevelRange.
        if (showGemWatchAdOnShopLevelRange == null) return false;
        return currentLevel >= showGemWatchAdOnShopLevelRange[0] && currentLevel <= showGemWatchAdOnShopLevelRange[1];
    }

    /**
     * Needs the master flag, and then either a new meta user or the flag that also covers older
     * users.
     */
    public static boolean shouldShowInsufficientCoinPacks() {
        if (!showInsufficientCoinPacks) return false;
        return PlayerSettings.isNewMetaUser || showInsufficientCoinPacksForOldUsers;
    }

    /**
     * FUNCTION : shouldShowIapOnGameplayStart
     * Determines whether the In-App Purchase (IAP) pack should be shown at the start of gameplay.
     *
     * @return {@code true} if the IAP pack should be shown; {@code false} otherwise.
     */
    public static boolean shouldShowIapOnGameplayStart() {
        // True only when the flag is on, the level lies between
        // showIapPackOnGameplayStartFromLevel and showIapPackOnGameplayEndLevel inclusive (1 to 3
        // by default), a GameplayView exists, current stars equal 1, and PackManager has a visible
        // pack.
        int level = LevelManager.getCurrentLevel().getLevelNumber();
        IapPack iapPack = PackManager.getPackToShow();
        boolean show = showIapPackOnGameplayStart && level >= showIapPackOnGameplayStartFromLevel && GameplayView.getInstance() != null && level <= showIapPackOnGameplayEndLevel
                && LevelManager.getCurrentStars() == 1;
        if (iapPack == null || iapPack.makePackInvisible) return false;
        return show;
    }

    /**
     * FUNCTION : changeViewInternal
     * Changes the current view to the specified view ID and manages related properties and events.
     *
     * @param viewId The ID of the view to change to.
     */
    public static void changeViewInternal(int viewId) {
        // Does not build the view itself: it resets GameGDX.targetScale to 1, clears adDismissed
        // and hands the id to the current canvas through setPendingId.
        DebugManager.logInfo("changeView start");
        GameGDX.targetScale = 1f;
        adDismissed = false;
        GameManager.currentCanvas.setPendingId(viewId);
    }

    /**
     * FUNCTION : shouldShowIapOnLevelClear
     * Determines whether the in-app purchase (IAP) should be shown on level clear
     * based on the current level number, specific criteria for displaying IAP packs,
     * and the current stars.
     *
     * @return {@code true} if the IAP should be shown on level clear; {@code false} otherwise.
     */
    public static boolean shouldShowIapOnLevelClear() {
        // The same test as shouldShowIapOnGameplayStart apart from its own flag; both share the
        // start and end level fields.
        int level = LevelManager.getCurrentLevel().getLevelNumber();
        IapPack iapPack = PackManager.getPackToShow();
        boolean show = showIapPackOnLevelClear && level >= showIapPackOnGameplayStartFromLevel && GameplayView.getInstance() != null && level <= showIapPackOnGameplayEndLevel
                && LevelManager.getCurrentStars() == 1;
        if (iapPack == null || iapPack.makePackInvisible) return false;
        return show;
    }

    /**
     * FUNCTION : switchToView
     * Switches the current view to the specified view ID, initializing the appropriate
     * screen and managing loaded level information if necessary.
     *
     * @param viewId The ID of the view to switch to.
     */
    public static void switchToView(int viewId) {
        // Records the id in GameManager.loadedLevelId and builds the matching screen as
        // GameManager.currentCanvas. An id not listed leaves currentCanvas as it was, which is
        // null when the call comes from changeViewWithAds.
        GameManager.loadedLevelId = viewId;
        switch (viewId) {
            case 500:
                GameManager.currentCanvas = new GameplayView();
                break;
            case 502:
                GameManager.currentCanvas = new CreditsScreen();
                break;
            case 504:
                GameManager.currentCanvas = new HelpScreen();
                break;
            case 505:
                // useAlternateView selects the app.levelselect3 screen of the same name.
                if (useAlternateView) {
                    GameManager.currentCanvas = new app.levelselect3.LevelSelectScreen();
                } else {
                    GameManager.currentCanvas = new LevelSelectScreen();
                }
                break;
            case 506:
                // Id 506 needs a current level; without one it falls back to the level select
                // screen.
                if (LevelManager.getCurrentLevel() == null) {
                    GameManager.currentCanvas = new LevelSelectScreen();
                } else {
                    GameManager.currentCanvas = BaseScreen.createScene();
                }
                break;
            case 508:
                GameManager.currentCanvas = new OptionsScreen();
                break;
            case 509:
                GameManager.currentCanvas = new HomeScene();
                break;
            case 510:
                // initScreens runs before onUpgradeReady on the new upgrade shop.
                GameManager.currentCanvas = new UpgradeShopScreen(false);
                ((UpgradeShopScreen) GameManager.currentCanvas).initScreens(false);
                ((UpgradeShopScreen) GameManager.currentCanvas).onUpgradeReady();
                break;
            case 511:
                GameManager.currentCanvas = new ViewSpecialCharacter();
                break;
            case 514:
                // The playing flag is set before the cinematic screen is constructed.
                CinematicScreen.cinematicPlaying = true;
                GameManager.currentCanvas = new CinematicScreen();
                break;
            case 515:
                // Test builds open ShopScreen(519) for 515, 517 and 518 alike.
                if (isTestBuild) {
                    GameManager.currentCanvas = new ShopScreen(519);
                } else {
                    GameManager.currentCanvas = new ShopScreen(515);
                }
                break;
            case 516:
                GameManager.currentCanvas = new SplashBlockingScreen();
                break;
            case 517:
                if (isTestBuild) {
                    GameManager.currentCanvas = new ShopScreen(519);
                } else {
                    GameManager.currentCanvas = new ShopScreen(517);
                }
                break;
            case 518:
                if (isTestBuild) {
                    GameManager.currentCanvas = new ShopScreen(519);
                } else {
                    GameManager.currentCanvas = new ShopScreen(518);
                }
                break;
            case 519:
                GameManager.currentCanvas = new ShopScreen(519);
                break;
            case 523:
                GameManager.currentCanvas = new ExtraScreen();
                break;
            case 524:
                GameManager.currentCanvas = new PauseScreen();
                break;
            case 525:
                GameManager.currentCanvas = new CrateShopState();
                break;
            case 526:
            // The four warehouse ids share one screen class, which receives the id.
            case 527:
            case 528:
            case 529:
                GameManager.currentCanvas = new WarehouseScreen(viewId);
                break;
            case 530:
                GameManager.currentCanvas = new SupportView();
                break;
            case 531:
                GameManager.currentCanvas = new LevelLeaderboardScreen();
                break;
            case 540:
                GameManager.currentCanvas = new IntroScreen();
                break;
            case 999:
                GameManager.currentCanvas = new DownloadLoadingView();
                break;
            case 9999:
                GameManager.currentCanvas = new TestViewScreen();
                break;
        }
        // The splash is hidden for every id except 516, the splash-blocking screen.
        if (viewId != 516) {
            GameGDX.instance.platformHandler.hideSplash();
        }
    }

    /**
     * FUNCTION : changeViewWithAds
     * Changes the current view to the specified view ID and handles ad logic as needed
     * based on the current screen and ad state.
     *
     * @param currentId The ID of the view to change to.
     */
    public static void changeViewWithAds(int currentId) {
        // Removes the current canvas, resets the runtime and calls onResume on the previous screen
        // before anything else. The id is kept in lastScreenId so that, when an interstitial is
        // shown and the method returns early, onReturnFromAdEvent can finish the switch.
        BaseGameView prevScreen = GameManager.currentCanvas;
        GameManager.currentCanvas = null;
        GameRuntime.reset();
        prevScreen.onResume();
        lastScreenId = currentId;
        if (areAdsDisabled) {
            switchToView(currentId);
            return;
        }
        // When no interstitial is due on any screen, "start" is fetched if it is neither cached
        // nor downloading; otherwise "middle" gets the same treatment. Then the screen switches.
        if (isGameplayScreen()) {
            if (!AdManager.hasCachedAd("start") && !AdManager.isDownloadInProgress("start")) {
                AdManager.downloadSpot("start");
            } else if (!AdManager.hasCachedAd("middle") && !AdManager.isDownloadInProgress("middle")) {
                AdManager.downloadSpot("middle");
            }
            switchToView(currentId);
            return;
        }
        // Going from gameplay to level select (505): "start" is shown if the levelSelect
        // interstitial is due and "start" is cached, otherwise "middle". After showing, the other
        // spot is fetched, the level select tutorial is marked pending, the showing is recorded,
        // and the method returns without switching.
        if (prevScreen instanceof GameplayView && currentId == 505) {
            boolean enoughLevelFinished = shouldShowInterstitial("levelSelect");
            if (enoughLevelFinished && AdManager.hasCachedAd("start")) {
                AdManager.showAd("start");
                AdManager.downloadSpot("middle");
                LevelSelectScreen.setTutorialPending(true);
                markGradualInterstitialShown("levelSelect");

                return;
            } else if (enoughLevelFinished && AdManager.hasCachedAd("middle")) {
                AdManager.showAd("middle");
                AdManager.downloadSpot("start");
                LevelSelectScreen.setTutorialPending(true);
                markGradualInterstitialShown("levelSelect");

                return;
            } else {
                // Not due, or nothing cached: "start" is fetched and the switch happens below.
                AdManager.downloadSpot("start");
            }
        } else if (currentId == 500) {
            // Going to gameplay (500): only "start" is shown, and "middle" and "end" are fetched
            // after it. If it is due but "start" is not cached, "middle" is fetched when no
            // download is running and it is not already cached.
            boolean enoughLevelFinished = shouldShowInterstitial("levelStart");
            if (enoughLevelFinished && AdManager.hasCachedAd("start")) {
                AdManager.showAd("start");
                AdManager.downloadSpot("middle");
                AdManager.downloadSpot("end");

                markGradualInterstitialShown("levelStart");
                return;
            } else if (enoughLevelFinished && (!AdManager.isDownloadInProgress("start") && !AdManager.isDownloadInProgress("middle")) && !AdManager.hasCachedAd("middle")) {
                AdManager.downloadSpot("middle");
            }
        }
        switchToView(currentId);
        return;
    }

    public static void markGradualInterstitialShown(String screenName) {
        // Stores the same count that checkInterstitialThreshold computes, so the next check
        // measures from here: 12 wins stores 13, and with a levelCount of 3 the next showing is
        // due at 16.
        int allLevelsCompleted = PlayerSettings.sumMetaWinsUpTo(RestaurantManager.getRestaurants().size()) + 1;
        PreferencesStore.putString("lastLevelGradualInterstitialAdShown_" + screenName, "" + allLevelsCompleted);
    }

    public static boolean isGameplayScreen() {
        // True when none of the four interstitial placements is due; changeViewWithAds then only
        // prefetches.
        return !shouldShowInterstitial("levelStart") && !shouldShowInterstitial("levelSelect") && !shouldShowInterstitial("levelClear") && !shouldShowInterstitial("levelFail");
    }

    public static boolean isUpgradeButtonLevel(boolean disableAfterComplete) {
        // The range is parsed on every call. With disableAfterComplete, the level is shifted down
        // by one, so level 13 against "1-12" counts as 12 and passes.
        int[] showUpgradeBtnLevel = GameUtils.parseIntRange(showUpgradeBtnOnLevelSelectLevelRange);
        int currentLevel = LevelManager.getCurrentLevel().getLevelNumber();
        if (disableAfterComplete) {
            currentLevel = currentLevel - 1;
        }
        return currentLevel >= showUpgradeBtnLevel[0] && currentLevel <= showUpgradeBtnLevel[1];
    }

    /**
     * Expects a JSON object with keys such as "level1-10". The "level" text is stripped and the
     * rest parsed as a range, and the first key in iteration order whose range holds the current
     * level sets AdManager's minimum interval. With no match, the interval is left unchanged.
     */
    public static void loadAdIntervalLevelRange() {
        try {
            String data = GameSettings.fetchRemoteConfig("adIntervalLevelRange");
            if (data != null && !data.isEmpty()) {
                JsonReader jsonReader = new JsonReader();
                JsonValue value = jsonReader.parse(data);
                JsonValue.JsonIterator iter = value.iterator();

                while (iter.hasNext()) {
                    value = iter.next();
                    String levelInfo = value.name.replace("level", "").trim();
                    int[] levelRange = GameUtils.parseIntRange(levelInfo);
                    int currentLevel = LevelManager.getCurrentLevel().getLevelNumber();
                    if (currentLevel >= levelRange[0] && currentLevel <= levelRange[1]) {
                        AdManager.setMinAdInterval(value.asInt());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGlobalObjectivesMultiplier() {
        try {
            // Reset to 1 first, so a level outside every range, or an error, leaves the multiplier
            // at 1. For example, {"level1-5":1.2,"level6-20":1.5} at level 8 gives 1.5.
            GameSettings.globalObjectivesMultiplier = 1;
            String data = GameSettings.fetchRemoteConfig("GLOBAL_OBJECTIVES_MULTIPLIER_LEVEL_RANGE");
            if (data != null && !data.isEmpty()) {
                JsonReader jsonReader = new JsonReader();
                JsonValue value = jsonReader.parse(data);
                JsonValue.JsonIterator iter = value.iterator();

                while (iter.hasNext()) {
                    value = iter.next();
                    String levelInfo = value.name.replace("level", "").trim();
                    int[] levelRange = GameUtils.parseIntRange(levelInfo);
                    int currentLevel = LevelManager.getCurrentLevel().getLevelNumber();
                    if (currentLevel >= levelRange[0] && currentLevel <= levelRange[1]) {
                        GameSettings.globalObjectivesMultiplier = value.asFloat();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same inclusive range check against showWatchAdBtnOnLevelStartBoosterLevelRange.
     */
    public static boolean isWatchAdBoosterLevel(int currentLevel) {
        if (showWatchAdBtnOnLevelStartBoosterLevelRange == null) return false;
        return currentLevel >= showWatchAdBtnOnLevelStartBoosterLevelRange[0] && currentLevel <= showWatchAdBtnOnLevelStartBoosterLevelRange[1];
    }

    /**
     * Only turns ads off when the no-ads subscription is active; it never turns them back on.
     */
    public static void checkRemoveAdsExpiry() {
        if (Subscriptions.isSubscribed(IapPack.noAdsPackId)) {
            enableAds();
        }
    }

    /**
     * App start-up that runs before initializeGame. sharedInstance must exist before
     * AdManager.setAdListener is given it, and fonts load before the first screen is created.
     */
    public static void initializeApp() {
        OfflineLevelsConfig.loadWallet();
        // The stored count defaults to "0", so the first launch records 1.
        launchCount = Integer.parseInt(PreferencesStore.getString("launchCount_game", "0")) + 1;
        PreferencesStore.putString("launchCount_game", launchCount + "");
        LowEndConfig.init();
        GameSettings.sharedInstance = new GameSettings();
        if (isTestBuild) {
            BitmapFont.SEPARATOR = "";
            adRequestBlocked = true;
        }
        GameRuntime.resetPending = false;
        CameraState.reset();
        if (!isReleaseBuild) DebugManager.initWindows();
        try {
            loadFonts();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugManager.debugFlags = 231;
        GameSettings.resetAdState();
        GameManager.currentCanvas = ScreenFactory.createScreen();
        AdManager.setAdListener(GameSettings.sharedInstance);
        AdManager.downloadSpot("video1");
        // A stored anrCrashed value is reported once: it is removed before the event is logged,
        // and "na" is the default that means nothing was stored.
        if (!PlatformService2.isDesktop()) {// for report anr crashes confirmation
            String anrCrashConfirmedTime = DeviceUtils.getStoredString("anrCrashed", "na");
            if (!anrCrashConfirmedTime.equals("na")) {
                DeviceUtils.removeStoredValue("anrCrashed");
                ObjectMap params = new ObjectMap();
                params.put("crash_time", anrCrashConfirmedTime);
                Analytics.logEvent("anrCrashConfirmedFromStorage", params, false);
            }
        }
    }

    /**
     * Fetches video1 only when neither video1 nor video2 is cached.
     */
    public static void ensureVideoLoaded() {
        if (!(AdManager.hasCachedAd("video1") || AdManager.hasCachedAd("video2"))) {
            AdManager.downloadSpot("video1");
        }
    }

    /**
     * The new end is now plus millis, and it is written only when later than the stored end, so a
     * shorter grant never cuts a longer window: with 2 hours left, a 1-hour grant changes nothing.
     * Ads are turned off only when a write happens.
     */
    public static void extendRemoveAdsTime(long millis) {
        long currentEnd = Long.parseLong(PreferencesStore.getString("TEMP_REMOVE_ADS_END_TIME", "0"));
        long now = PlatformService2.getTimeMillis();
        long newEnd = millis + now;
        if (newEnd > currentEnd) {
            PreferencesStore.putString("TEMP_REMOVE_ADS_END_TIME", "" + newEnd);
            enableAds();
        }
    }

    /**
     * Permanent removal always turns ads off. While ads are off, they come back on only when
     * neither the subscription nor the temporary window is active; while ads are on, either of
     * those turns them off.
     */
    public static void updateAdsState() {
        if (StoreManager.isAdsRemoved()) {
            enableAds();
            return;
        }
        if (areAdsDisabled) {
            boolean shouldEnableAds = !Subscriptions.isSubscribed(IapPack.noAdsPackId) && !isRemoveAdsActive();
            if (shouldEnableAds) {
                disableAds();
            }
        } else {
            if (Subscriptions.isSubscribed(IapPack.noAdsPackId)) {
                enableAds();
            } else {
                if (isRemoveAdsActive()) {
                    enableAds();
                }
            }
        }
    }

    public static void logAdPlacement(String placement) {
    }

    public static void markSessionStarted() {
        sessionStarted = true;
        ShopManager.refreshIapCache();
    }

    public static void showFloatingText(int durationMs, float left, float right) {
        // Returns at once when vibration is off in player settings; otherwise it vibrates the
        // gamepad with the given left and right strengths for durationMs.
        if (!PlayerSettings.vibrationOn) return;
        PlatformService2.vibrateGamePad(left, right, durationMs);
    }

    public static boolean isCloudSyncReached() {
        // False while there is no current level; otherwise sync must be enabled and the level
        // number must reach cloudSyncLevelThreshold.
        if (LevelManager.getCurrentLevel() == null) return false;
        return SyncState.syncEnabled && LevelManager.getCurrentLevel().getLevelNumber() >= cloudSyncLevelThreshold;
    }

    /**
     * Expects [seconds, max, optional min], with min defaulting to max: ["0.5", "1.0"] calls
     * showFloatingText(500, 1.0, 1.0). Fewer than two entries throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void parseAndShowFloatingText(String[] data) {
        float duration = Float.parseFloat(data[0]);
        float maxValues = Float.parseFloat(data[1]);
        float minValues = data.length == 3 ? Float.parseFloat(data[2]) : maxValues;
        showFloatingText((int) (duration * 1000f), maxValues, minValues);
    }

    public static SkeletonSprite createSubscriptionButton(float x, float y, SkeletonListener animationListener, EntityFilter collisionGroup) {
        // The level select button assets are loaded first, because the skeleton passed to the
        // player comes from them.
        GameAssets.loadLevelSelectButtons();
        SpineAnimationPlayer animationPlayer = new SpineAnimationPlayer(animationListener, GameAssets.levelSelectButtonsSkeleton);
        // The four animation names are idle twice, then press twice, all built from
        // subscriptionButtonAnimPrefix.
        return SkeletonSprite.createSkeleton(1, animationPlayer, x, y, new String[]{"" + subscriptionButtonAnimPrefix + "_idle", "" + subscriptionButtonAnimPrefix + "_idle",
                "" + subscriptionButtonAnimPrefix + "_press", "" + subscriptionButtonAnimPrefix + "_press"}, collisionGroup);
    }

    public void onAdClicked() {
    }

    /**
     * Completes a screen change that changeViewWithAds deferred while an interstitial was showing,
     * using the id it stored.
     */
    public void onReturnFromAdEvent() {
        DebugManager.logMessage("onReturnFromAdEvent ", (short) 1);
        isAdShown = false;
        ViewChangeUtil.changeView(lastScreenId);
    }

    /**
     * Passes the downloaded spot to the current canvas, if there is one.
     */
    public void onAdDownloadEvent(String spot) {
        DebugManager.logInfo("onAdDownloadEvent(" + spot + ")");
        BaseGameView view = GameManager.currentCanvas;
        if (view != null) {
            view.onAdDownloaded(spot);
        }
    }

    public void onVideoSkipped() {
        DebugManager.logInfo("//** User Skipped Video");
        adSkipState = -1;
    }

    public void onRewardedVideoComplete() {
        // The listener is read into a local and the field is cleared after the call, so each
        // completed video rewards its listener once.
        app.entities.Lifecycle listener = pendingAdListener;
        if (listener != null) {
            listener.onTick();
        }
        adDismissed = true;
        pendingAdListener = null;
    }

    public void onAdShown() {
        isAdShown = true;
        DebugManager.logMessage("onadshown", (short) 1);
    }

    /**
     * Passes the failed spot to the current canvas, if there is one, and resets adSkipState.
     */
    public void onAdDownloadFailed(String spot) {
        BaseGameView view = GameManager.currentCanvas;
        if (view != null) {
            view.onAdDownloadFailed(spot);
        }
        DebugManager.logInfo("onAdDownloadFailed(" + spot + ")");
        adSkipState = -1;
    }

    // app.timing.Lifecycle is the ad listener type of AdManager (setAdListener); each callback
    // is passed on to the ad handler above that does its job.
    @Override
    public void onStart() {
        onVideoSkipped();
    }

    @Override
    public void onStop() {
        onReturnFromAdEvent();
    }

    @Override
    public void onMessage(String spot) {
        onAdDownloadEvent(spot);
    }

    @Override
    public void onPause() {
        onAdClicked();
    }

    @Override
    public void onResume() {
        onAdShown();
    }

    @Override
    public void onFinish() {
        onRewardedVideoComplete();
    }

    @Override
    public void onEvent(String spot) {
        onAdDownloadFailed(spot);
    }

    // Fonts named by role, set in loadFonts.
    public static BitmapFont brownFontSecondary;
    public static BitmapFont successFont;
    public static BitmapFont failFont;
    public static BitmapFont superServeFont;
    public static BitmapFont highlightFont;
    public static BitmapFont claimFont;
    public static BitmapFont labelFont;
    public static BitmapFont rewardFont;
    public static BitmapFont numberFont;
    public static BitmapFont textFont;

    // Debug, cheat and test switches: all off in a normal build.
    public static boolean allFlagsEnabled = false;
    public static boolean allLevelsThreeStars = false;
    public static boolean allLevelsUnlocked = false;
    public static boolean assetBundlesDisabled = false;
    public static boolean cheatButtonsEnabled = false;
    public static boolean clearPurchases = false;
    public static boolean coinPackFlag = false;
    public static boolean ddaBalanceDisabled = false;
    public static boolean debugLevelControls = false;
    public static boolean debugMode = false;
    public static boolean disableFirstUpgrades = false;
    public static boolean eventsAlwaysAvailable = false;
    public static boolean forceFeatureUnlock = false;
    public static boolean forceLocalConfig = false;
    public static boolean forcePiggyBank = false;
    public static boolean forceShowDebugInfo = false;
    public static boolean forceValleBexAvailable = false;
    public static boolean freezePatience = false;
    public static boolean isClearIapBuild = false;
    public static boolean isDebugBuild = false;
    public static boolean logFoodGen = false;
    public static boolean printStackTraces = false;
    public static boolean showDebugInfo = false;
    public static boolean showFoodNames = false;
    public static boolean showFoodStageLabels = false;
    public static boolean showFoodStats = false;
    public static boolean skipMaintenanceTimers = false;
    public static boolean skipMetaRewardTimers = false;
    public static boolean skipScore = false;
    public static boolean unlimitedCurrency = false;
    public static boolean unlimitedCustomers = false;
    public static boolean unlockAllRestaurants = false;
    /** Level that the subscription reward screen uses when the debug reward switch is on. */
    public static int debugLevel = 1;

    // Debug output that is hidden or shown on its own switch.
    public static boolean hideDebugButtons = false;
    public static boolean hideDebugLabels = false;
    public static boolean hideDebugOverlay = false;
    public static boolean hideDebugUi = false;
    public static boolean disableLoadTimeLogs = false;
    public static boolean suppressConfigErrors = false;
    public static boolean suppressDebugLogs = false;

    // Game variants and optional behaviour, off unless a build or a screen turns them on.
    public static boolean adRewardGranted = false;
    public static boolean allowPartialMatch = false;
    public static boolean clearWatchAdsOnReward = false;
    public static boolean closeAfterReward = false;
    /** Toggled once by GameBridge.setFlag. */
    public static boolean enabled = false;
    public static boolean gameplayMode = false;
    public static boolean isInterstitialSuppressed = false;
    public static boolean isLiteMode = false;
    public static boolean isStrictMode = false;
    public static boolean lootCratesDisabled = false;
    public static boolean metaRestaurantMode = false;
    public static boolean rcSkinsEnabled = false;
    public static boolean requireReceipt = false;
    public static boolean scoringPaused = false;
    public static boolean showBlockingOverlay = false;
    public static boolean softStopParticles = false;
    public static boolean syncDisabled = false;
    public static boolean uniqueFoodMode = false;
    public static boolean useAltWelcomeBack = false;
    public static boolean useAlternateStartScreen = false;
    public static boolean useDefaultCustomerSet = false;
    public static boolean useIndiaShop = false;
    public static boolean useLaterCustomerSet = false;
    public static boolean watchAdDisabled = false;

    // Features that are on unless switched off.
    public static boolean lockLevels = true;
    public static boolean particlesEnabled = true;
    public static boolean particleEffectsEnabled = true;
    public static boolean packsEnabled = true;
    public static boolean packOffersEnabled = true;
    public static boolean restaurantsEnabled = true;
    public static boolean welcomeBackRewardsEnabled = true;
    /** Loads the welcome-back reward config during the loading screen. */
    public static boolean loadWelcomeBackConfig = true;
    /** -999 keeps checkAndDeleteMaps from clearing the extracted bundles. */
    public static int remoteConfigIntA = 0;

    /**
     * Same result as fetchRemoteConfig, including null before the config map exists.
     */
    public static String getRemoteConfigString(String key) {
        return fetchRemoteConfig(key);
    }

    /**
     * Objective targets are scaled by the global objectives multiplier.
     */
    public static float getTargetMultiplier() {
        return getGlobalObjectivesMultiplier();
    }
}
