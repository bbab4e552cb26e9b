/*
 * Shows a popup that asks the player to turn on notifications, and decides through static checks
 * when it may appear. Config comes from loadConfig, and the counters and flags are stored as
 * strings in PreferencesStore so they survive restarts. Each show check first settles an earlier
 * permission request, counting a denial if notifications are still off. onResume builds the Spine
 * skeleton through onUnload, picks the variant's animation ids, counts the display and starts an
 * enter animation. onAnimationComplete then chains the states: enter leads to idle, a click leads
 * to exit, and exit requests the permission, opens the OS settings, shows the reward screen or
 * pops the view. The permissionRewardPending and awaitingPermissionResponse flags are static and
 * persisted, which carries them across the trip to the OS dialog or settings.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LabeledBitmapObject;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.riextensions.ExtensionsConfig;
import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import app.collections.PlatformService2;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.notifications.NotificationPermissionRequester;
import app.objects.SkeletonHolder;
import app.screens.GameplayView;
import app.shop2.DurationFormat;
import collision.AnimatorImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Popup asking the player to enable notifications.
 * Variants: upgrade reminder, reward reminder and reward on enable; a settings prompt is shown
 * when the permission is blocked, and a reward screen once the reward is granted.
 */
public class NotificationPermissionPopup extends GameScreen {

    // ========== ANIMATION STATE IDS ==========
    // Upgrade reminder variant
    public static final int UPGRADE_REMINDER_ENTER = PlatformService2.hashString("upgradeReminder_enter");
    /**
     * Every id here is compared with popup.animationIndex and with the id given to
     * onAnimationComplete, so each must differ from all the others for the state dispatch to pick
     * the right branch.
     */
    public static final int UPGRADE_REMINDER_IDLE = PlatformService2.hashString("upgradeReminder_idle");
    public static final int UPGRADE_REMINDER_EXIT = PlatformService2.hashString("upgradeReminder_exit");
    public static final int UPGRADE_REMINDER_YES_CLICK = PlatformService2.hashString("upgradeReminder_yesClick");
    public static final int UPGRADE_REMINDER_CLOSE_CLICK = PlatformService2.hashString("upgradeReminder_closeClick");

    // Reward reminder variant
    public static final int REWARD_REMINDER_ENTER = PlatformService2.hashString("rewardReminder_enter");
    /**
     * selectStateIds picks these when variant is 1.
     */
    public static final int REWARD_REMINDER_IDLE = PlatformService2.hashString("rewardReminder_idle");
    public static final int REWARD_REMINDER_EXIT = PlatformService2.hashString("rewardReminder_exit");
    public static final int REWARD_REMINDER_YES_CLICK = PlatformService2.hashString("rewardReminder_yesClick");
    public static final int REWARD_REMINDER_CLOSE_CLICK = PlatformService2.hashString("rewardReminder_closeClick");

    // Reward on enable variant
    public static final int REWARD_ON_ENABLE_ENTER = PlatformService2.hashString("rewardOnEnable_enter");
    /**
     * selectStateIds picks these when variant is 2.
     */
    public static final int REWARD_ON_ENABLE_IDLE = PlatformService2.hashString("rewardOnEnable_idle");
    public static final int REWARD_ON_ENABLE_EXIT = PlatformService2.hashString("rewardOnEnable_exit");
    public static final int REWARD_ON_ENABLE_YES_CLICK = PlatformService2.hashString("rewardOnEnable_yesClick");
    public static final int REWARD_ON_ENABLE_CLOSE_CLICK = PlatformService2.hashString("rewardOnEnable_closeClick");

    // States shared across all popup variants
    public static final int SETTINGS_ENTER = PlatformService2.hashString("settings_enter");
    /**
     * selectStateIds never remaps the settings ids. They play instead of the variant's enter when
     * the permission is blocked and variant is not 2, and after a deferred yes on a blocked
     * permission.
     */
    public static final int SETTINGS_IDLE = PlatformService2.hashString("settings_idle");
    public static final int SETTINGS_EXIT = PlatformService2.hashString("settings_exit");
    public static final int SETTINGS_CLOSE_CLICK = PlatformService2.hashString("settings_closeClick");
    public static final int SETTINGS_YES_CLICK = PlatformService2.hashString("settings_yesClick");
    /**
     * The reward ids are reached only through showRewardScreen. While one of them plays,
     * isRewardScreenActive is true, so balances are drawn and the reward spacing widens.
     */
    public static final int REWARD_ENTER = PlatformService2.hashString("reward_enter");
    public static final int REWARD_IDLE = PlatformService2.hashString("reward_idle");
    public static final int REWARD_EXIT = PlatformService2.hashString("reward_exit");

    // ========== STATIC CONFIG ==========

    /** Level at which the popup is forced, as two numbers joined by "-", e.g. "15-1" */
    public static String forceShowLevel = "15-1";
    /** Show the reward reminder the first time the meta duration exceeds the threshold */
    public static boolean forceShowOnFirstMetaUpgrade = false;
    public static boolean forceShowOnFirstLaunch = false;

    /**
     * isMetaDurationExceeded parses this on each call, and the duration must be strictly greater
     * than the result.
     */
    public static String metaDurationThreshold = "99H 05M 00S";
    /**
     * Compared with a strict greater-than, so level 15 fails and level 16 passes.
     */
    public static int showAfterLevel = 15;
    /**
     * launchCount must exceed this, so with 2 the third launch is the first eligible one.
     */
    public static int showAfterLaunchCount = 2;
    /**
     * Worked example with showAfterLevel 15 and interval 3: levels 16 and 17 fail the modulo
     * check, while 18, 21 and 24 pass. A value of zero throws ArithmeticException, which the show
     * checks catch, and they then return false.
     */
    public static int showAfterLevelsPlayedInterval = 3;
    /**
     * With 10, a blocked permission only allows levels 20, 30 and so on.
     */
    public static int showSettingsAfterLevelsPlayedInterval = 10; // level interval used while the permission is blocked
    /**
     * Compared with the persisted "maxNoOfCountShown", so the cap holds across launches. With 2,
     * the check after the second counted display returns false.
     */
    public static int maxTimesToShowThroughOutGameLife = 2;
    /**
     * Compared with sessionShowCount, which only resetSessionCount brings back to zero.
     */
    public static int maxTimesToShowInASession = 1;
    /**
     * buildRewards parses this as comma-separated "type-count" entries, with an optional third
     * part. "---" or empty means no reward, both here and in hasRewardConfig.
     */
    public static String rewardForEnablingNotification = "---";
    /** Config flag showNativeAndroidPopup */
    public static boolean showNativeAndroidPopup = false;

    // ========== STATIC STATE ==========

    /** Session-level show count (not persisted) */
    public static int sessionShowCount = 0;

    /** Persisted count of times the permission was denied */
    public static int deniedPermissionCount = 0;

    /** Set after requesting the permission; checked on the next show check */
    public static boolean awaitingPermissionResponse = false;

    /**
     * Any value other than 1 or 2 falls through to the upgrade reminder ids in selectStateIds. It
     * must be set before onResume, which reads it.
     */
    public int variant; // 1 = Reward, 2 = OnEnableReward

    /** True if notification permission rewards are configured and not yet claimed */
    public static boolean hasRewardConfig() {
        // loadConfig restores this flag from preferences, so once granted the reward stays claimed
        // across launches.
        if (permissionRewardGiven) return false;
        return rewardForEnablingNotification != null
                && !rewardForEnablingNotification.equals("---")
                && !rewardForEnablingNotification.equals("");
    }

    /**
     * Runs the gates in order, and the first one that fails returns false. Once notifications are
     * enabled it returns the pending-reward flag, so a pending reward can still reopen the popup,
     * and onResume then goes straight to the reward screen.
     */
    public static boolean shouldShowUpgradeReminder(int currentLevel) {
        try {
            // The flag set by requestPermission means the OS answer is in. Notifications still off
            // count as one denial. Clearing the flag first means each request is counted once, by
            // whichever check runs first.
            if (awaitingPermissionResponse) {
                setAwaitingResponse(false);
                if (!GameGDX.instance.platformHandler.isNotificationEnabled()) {
                    incrementDeniedCount();
                }
            }
            if (GameGDX.instance.platformHandler.isNotificationEnabled()) {
                return permissionRewardPending;
            }
            if (ExtensionsConfig.launchCount <= showAfterLaunchCount) return false;
            if (currentLevel <= showAfterLevel) return false;
            // A blocked permission uses the settings interval instead of the normal one.
            if (isPermissionBlocked() && (currentLevel % showSettingsAfterLevelsPlayedInterval != 0)) return false;
            if (!isPermissionBlocked() && (currentLevel % showAfterLevelsPlayedInterval != 0)) return false;
            // sessionShowCount is raised by both onResume and recordPopupShown.
            if (sessionShowCount >= maxTimesToShowInASession) return false;
            // The stored count is raised in onResume on every display, and a show is allowed while
            // that count is below maxTimesToShowThroughOutGameLife.
            if (Integer.parseInt(PreferencesStore.getString("maxNoOfCountShown","0")) >= maxTimesToShowThroughOutGameLife) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gate for the reward reminder, which needs the meta duration to pass the threshold in
     * addition to the same checks as the upgrade reminder.
     */
    public static boolean shouldShowRewardReminder(int currentLevel, long metaArchivedTime) {
        // This runs outside the try block, so anything DurationFormat throws here leaves the
        // method instead of returning false.
        boolean isExceeded = isMetaDurationExceeded(metaArchivedTime);
        try {
            if (awaitingPermissionResponse) {
                setAwaitingResponse(false);
                if (!GameGDX.instance.platformHandler.isNotificationEnabled()) {
                    incrementDeniedCount();
                }
            }
            // Unlike the upgrade gate, enabled notifications always give false here, so a pending
            // reward does not reopen this variant.
            if (GameGDX.instance.platformHandler.isNotificationEnabled()) {
                return false;
            }

            // The stored key shares the config field's name but is separate state. It holds "true"
            // once the forced show has happened.
            String flagValue = PreferencesStore.getString("forceShowOnFirstMetaUpgrade","false");
            boolean isFirstTimeExceeding = Boolean.parseBoolean(flagValue);
            // Worked example while the stored flag is false: an exceeded duration stores "true"
            // and returns true, skipping the launch, level, interval and cap checks, and an
            // unexceeded one returns false. Once the flag is stored, control falls through to the
            // normal checks.
            if ( forceShowOnFirstMetaUpgrade) {
                if (isExceeded && !isFirstTimeExceeding) {
                    PreferencesStore.putString("forceShowOnFirstMetaUpgrade", "true");
                    return true;
                } else if(!isFirstTimeExceeding) {
                    return false;
                }
            }

            if (!isExceeded) return false;
            if (ExtensionsConfig.launchCount <= showAfterLaunchCount) return false;
            if (currentLevel <= showAfterLevel) return false;
            if (isPermissionBlocked() && (currentLevel % showSettingsAfterLevelsPlayedInterval != 0)) return false;
            if (!isPermissionBlocked() && (currentLevel % showAfterLevelsPlayedInterval != 0)) return false;
            if (sessionShowCount >= maxTimesToShowInASession) return false;
            if (Integer.parseInt(PreferencesStore.getString("maxNoOfCountShown","0")) >= maxTimesToShowThroughOutGameLife) {
                return false;
            }
            return true;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Check if the given pair of numbers matches the forced show level.
     * Format: two numbers joined by "-", e.g. "15-1".
     * Returns false if it cannot be parsed.
     */
    public static boolean matchesForcedLevel(int currentLevel, int currentStage) {
        // Ignores the show counters and caps, but still settles a pending permission response the
        // same way as the other gates.
        try {
            if (awaitingPermissionResponse) {
                setAwaitingResponse(false);
                if (!GameGDX.instance.platformHandler.isNotificationEnabled()) {
                    incrementDeniedCount();
                }
            }
            if (GameGDX.instance.platformHandler.isNotificationEnabled()) {
                return false;
            }
            if (forceShowLevel != null) {
                String[] parts = forceShowLevel.split("-");
                // parts[0] is compared with currentLevel and parts[1] with currentStage, so "15-1"
                // matches currentLevel 15 and currentStage 1. A value without "-" never matches,
                // parts after the second are ignored, and non-numeric parts throw
                // NumberFormatException, which ends in false.
                if (parts.length > 1) {
                    int targetStage = Integer.parseInt(parts[0]);
                    int targetLevel = Integer.parseInt(parts[1]);
                    if (currentLevel == targetStage && currentStage == targetLevel) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** True if the permission was denied more than once or can no longer be requested */
    public static boolean isPermissionBlocked() {
        // Reloads the stored count on every call, overwriting the static, so later increments
        // start from the persisted value.
        deniedPermissionCount = Integer.parseInt(PreferencesStore.getString("deniedPermissionCount","0"));
        // The first denial still allows another request, and the second one blocks. The platform
        // saying it cannot request also blocks, whatever the count.
        return deniedPermissionCount > 1 || GameGDX.instance.platformHandler.canRequestPermission() == false;
    }

    /** Set when the player agreed to enable notifications; the reward is given once they are enabled */
    public static boolean permissionRewardPending = false;

    public static boolean isPermissionRewardPending() {
        return permissionRewardPending;
    }

    /** True if permission rewards have already been claimed */
    public static boolean permissionRewardGiven = false;

    /**
     * Marks the reward as given, in memory and in preferences, before handing anything out, so
     * hasRewardConfig turns false. It needs rewards built by buildRewards, which runs from
     * onUnload.
     */
    private void grantPermissionReward() {
        permissionRewardGiven = true;
        PreferencesStore.putString("notificationPermissionRewardGiven","true");
        for (int i = 0; i < rewards.size(); i++) {
            BoosterWidget booster = (BoosterWidget) rewards.get(i);
            // The count goes as text. Widgets capped at 999 pass 999 along with their long text.
            PlayerSettings.giveReward(booster.boosterName, booster.longText, booster.count + "", "NotificationPermissionReward");
        }
    }

    public static void incrementMaxShownCount() {
        // A read, increment and write on the stored string, which starts at "0" when nothing is
        // stored yet.
        int count = Integer.parseInt(PreferencesStore.getString("maxNoOfCountShown","0"));
        PreferencesStore.putString("maxNoOfCountShown", (count + 1) + "");
    }

    public static void incrementDeniedCount() {
        // Increments the static, then persists it. loadConfig and isPermissionBlocked reload the
        // static from the store, which keeps both in step.
        PreferencesStore.putString("deniedPermissionCount", (++deniedPermissionCount) + "");
    }

    /**
     * The only place the session counter returns to zero.
     */
    public static void resetSessionCount() {
        sessionShowCount = 0;
    }

    public static boolean isMetaDurationExceeded(long currentMetaDuration) {
        // Parsing on each call means a threshold reloaded by loadConfig takes effect at once. A
        // duration equal to the threshold does not count as exceeded.
        long thresholdMs = DurationFormat.parseDuration(metaDurationThreshold);
        return currentMetaDuration > thresholdMs;
    }

    public static void loadConfig(String jsonObjectString) {
        if(jsonObjectString==null) return;
        try {
            if(jsonObjectString=="") return;

            // Persisted state is restored before the JSON is parsed, so it is in place even when
            // the JSON below fails and the exception is caught.
            deniedPermissionCount = Integer.parseInt(PreferencesStore.getString("deniedPermissionCount","0"));
            permissionRewardPending = Boolean.parseBoolean(PreferencesStore.getString("checkForNotificationPermissionReward","false"));
            awaitingPermissionResponse = Boolean.parseBoolean(PreferencesStore.getString("checkForNotificationResponse","false"));
            permissionRewardGiven = Boolean.parseBoolean(PreferencesStore.getString("notificationPermissionRewardGiven","false"));

            // Every key read with a get call is required. A missing key throws JSONException,
            // which stops reading and leaves that field and all later ones at their earlier
            // values. Only showAfterLevel and showNativeAndroidPopup are optional.
            JSONObject obj = new JSONObject(jsonObjectString);

            // The JSON key "forceShowOnLevelClear" fills forceShowLevel.
            forceShowLevel = obj.getString("forceShowOnLevelClear");
            forceShowOnFirstMetaUpgrade = obj.getBoolean("forceShowOnFirstMetaUpgrade");
            forceShowOnFirstLaunch = obj.getBoolean("forceShowOnFirstLaunch");
            metaDurationThreshold = obj.getString("metaDurationThresh");
            showAfterLaunchCount = obj.getInt("showAfterLaunchCount");
            if (obj.has("showAfterLevel")) {
                showAfterLevel = obj.getInt("showAfterLevel");
            }
            if (obj.has("showNativeAndroidPopup")) {
                showNativeAndroidPopup = obj.getBoolean("showNativeAndroidPopup");
            }
            showAfterLevelsPlayedInterval = obj.getInt("showAfterLevelsPlayedInterval");
            showSettingsAfterLevelsPlayedInterval = obj.getInt("showSettingsAfterLevelsPlayedInterval");
            maxTimesToShowThroughOutGameLife = obj.getInt("maxTimesToShowThroughOutGameLife");
            maxTimesToShowInASession = obj.getInt("maxTimesToShowInASession");
            rewardForEnablingNotification = obj.getString("rewardForEnablingNotification");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the permission and counts a session show, but leaves the stored lifetime count
     * unchanged.
     */
    public static void recordPopupShown() {
        requestPermission();
        sessionShowCount++;
    }

    /** Asks for the permission from the popup, whose display onResume has already counted. */
    private static void requestPermission() {
        NotificationPermissionRequester.request();
        // Persisting the flag lets the next show check count a denial even after a restart.
        setAwaitingResponse(true);
    }

    // ========== INSTANCE STATE ==========

    public int enterState,idleState,exitState,yesClickState,closeClickState;

    /**
     * Null between onPause and the next onResume. Drawing, updates and input use it without a null
     * check, so they rely on onResume having built it.
     */
    public SpineAnimationPlayer popup;
    /**
     * Built from the popup skeleton. getTouchedButton names the hit region, and "yes_box" and
     * "close_box" are handled here.
     */
    public AnimatorImpl buttons; // Yes/close hit regions
    /**
     * Recomputed in every updateScreen, with one entry per reward.
     */
    public float[] rewardXPositions;
    /**
     * Every element is cast to BoosterWidget, and LabeledBitmapObject entries pass because they
     * are assigned to a BoosterWidget variable in buildRewards.
     */
    public ObjectArrayList rewards;
    /**
     * The reward bone anchors the reward row, and the three cost bones anchor the balance text on
     * the reward screen.
     */
    public Bone rewardBone;
    public Bone coinCostBone;
    public Bone gemCostBone;
    public Bone hammerCountBone;
    /**
     * False after construction and after onPause, which makes the next onResume rebuild the
     * skeleton.
     */
    public boolean initialized;
    /**
     * Set by a yes click and read when the exit animation completes.
     */
    public boolean deferredReward=false;

    public NotificationPermissionPopup(int id, BaseGameView view, String name) {
        super(id, view, name);
    }

    // ========== LIFECYCLE ==========

    @Override
    public void onPause() {
        // Releasing and nulling both objects, then clearing initialized, makes the next onResume
        // rebuild them.
        if(popup!=null) popup.disposeResources();
        popup = null;
        if(buttons!=null) buttons.dispose();
        buttons = null;
        initialized = false;
    }

    @Override
    public void onResume() {
        if(!initialized) {
            // Load skeleton and rewards on first show
            this.onUnload();
            initialized = true;
        }
        // Only the first display after construction or a pause builds the skeleton, bones and rewards, through onUnload.
        selectStateIds();
        // Cleared on every display so that a yes from an earlier showing cannot act on this one.
        deferredReward = false;
        // A reward is pending from an earlier yes, where the player went to the OS dialog or
        // settings. If notifications are now on, the reward screen shows without counting a
        // display. Otherwise the flag is cleared and the popup shows normally.
        if (permissionRewardPending) {
            setPermissionRewardPending(false);
            if (GameGDX.instance.platformHandler.isNotificationEnabled()) {
                showRewardScreen();
                return;
            }
        }

        // Both counters rise on every normal display, and the reward-screen path above returns
        // before reaching them.
        sessionShowCount++;
        incrementMaxShownCount();


        // The other variants reveal rewards only when the skeleton fires animation event type 4.
        if (variant == 2) {
            // Reward on enable: rewards are visible from the start
            for (int i = 0; i < rewards.size(); i++) {
                ((BoosterWidget) rewards.get(i)).hidden = false;
            }
        }

        // Variant 2 always starts with its own enter even when blocked. Its yes then defers, and
        // the exit completion opens the settings prompt.
        if (isPermissionBlocked() && variant != 2) {
            popup.setAnimationLooping(SETTINGS_ENTER, false);
        } else {
            popup.setAnimationLooping(enterState, false);
        }

        popup.update();
        popup.update();
    }

    /**
     * Maps variant to five state ids. Because it runs on every onResume, a setVariant between
     * displays takes effect.
     */
    private void selectStateIds() {
        if (variant == 1) {
            enterState = REWARD_REMINDER_ENTER;
            idleState = REWARD_REMINDER_IDLE;
            exitState = REWARD_REMINDER_EXIT;
            yesClickState = REWARD_REMINDER_YES_CLICK;
            closeClickState = REWARD_REMINDER_CLOSE_CLICK;
        } else if (variant == 2) {
            enterState = REWARD_ON_ENABLE_ENTER;
            idleState = REWARD_ON_ENABLE_IDLE;
            exitState = REWARD_ON_ENABLE_EXIT;
            yesClickState = REWARD_ON_ENABLE_YES_CLICK;
            closeClickState = REWARD_ON_ENABLE_CLOSE_CLICK;
        } else {
            enterState = UPGRADE_REMINDER_ENTER;
            idleState = UPGRADE_REMINDER_IDLE;
            exitState = UPGRADE_REMINDER_EXIT;
            yesClickState = UPGRADE_REMINDER_YES_CLICK;
            closeClickState = UPGRADE_REMINDER_CLOSE_CLICK;
        }
    }


    /**
     * Stored as "true" or "false", which loadConfig reads back with Boolean.parseBoolean.
     */
    public static void setAwaitingResponse(boolean val) {
        awaitingPermissionResponse = val;
        PreferencesStore.putString("checkForNotificationResponse",val + "");
    }

    /**
     * An instance method that writes static state, persisted in the same way as
     * setAwaitingResponse.
     */
    public final void setPermissionRewardPending(boolean val) {
        permissionRewardPending = val;
        PreferencesStore.putString("checkForNotificationPermissionReward",val + "");
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }


    // ========== DRAW ==========

    @Override
    public void drawScreen(PolygonSpriteBatch viewgl) {
        // The game map is painted under the overlay, so the popup appears over gameplay.
        if (GameMap.getInstance() != null) GameMap.getInstance().paint2(viewgl);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        // Draw order sets the layering: skeleton, then buttons, then reward widgets, then balances
        // on top.
        SpineAnimationPlayer.draw(g, this.popup.skeleton);

        buttons.draw(g, Vector32.ZERO);

        if (rewards != null) {
            for (int i = 0; i < rewards.size(); i++) {
                ((BoosterWidget) rewards.get(i)).drawWithOverlay(g);
            }
        }

        // Draw balances on the reward screen
        if (isRewardScreenActive()) {
            // Balances are cast to int before drawing, which drops any fraction.
            GameSettings.whiteFont.drawText(g, ((int) Currency.getRcBalance()) + "", coinCostBone);
            GameSettings.whiteFont.drawText(g, ((int) Currency.getPcBalance()) + "", gemCostBone);
            GameSettings.whiteFont.drawText(g, ((int) Currency.getHcBalance()) + "", hammerCountBone);
        }
    }

    // ========== INPUT ==========

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        // On the reward screen a tap anywhere starts the exit. In an idle state only hits on the
        // two named boxes act, and taps during enter, click or exit animations do nothing.
        if (popup.animationIndex == REWARD_IDLE) {
            popup.setAnimationLooping(REWARD_EXIT, false);
        } else if (popup.animationIndex == idleState) {
            String buttonResult = buttons.getTouchedButton(x, y);
            if (buttonResult.equals("yes_box")) {
                popup.setAnimationLooping(yesClickState, false);
            } else if (buttonResult.equals("close_box")) {
                popup.setAnimationLooping(closeClickState, false);
            }
        } else if (popup.animationIndex == SETTINGS_IDLE) {
            String buttonResult = buttons.getTouchedButton(x, y);
            if (buttonResult.equals("yes_box")) {
                popup.setAnimationLooping(SETTINGS_YES_CLICK, false);
            } else if (buttonResult.equals("close_box")) {
                popup.setAnimationLooping(SETTINGS_CLOSE_CLICK, false);
            }
        }
    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {
    }

    @Override
    public void onBack() {
        // Back only closes from the variant's idle state, not from the settings or reward idle
        // states.
        if (popup.animationIndex == idleState) {
            popup.setAnimationLooping(closeClickState, false);
        }
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onKeyEvent(int type, String keyString) {
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void updateScreen() {
        // Runs each frame while a reward is pending. playExitAnimation only acts in an idle state,
        // so repeat calls do nothing once an exit is playing.
        if (permissionRewardPending) {
            // Close the popup while a permission reward is pending
            playExitAnimation();
        }

        popup.update();
        buttons.update();
        if (rewards != null) {
            if (isRewardScreenActive()) {
                // The spacing argument is 200 on the reward screen and 125 otherwise. Each widget
                // is then placed at its x, the bone's world y and the bone's x scale.
                rewardXPositions = GameUtils.centeredOffsets(rewardBone.getWorldX(), rewards.size(), 200);
            } else {
                rewardXPositions = GameUtils.centeredOffsets(rewardBone.getWorldX(), rewards.size(), 125);
            }

            for (int i = 0; i < rewards.size(); i++) {
                ((BoosterWidget) rewards.get(i)).placeAt(rewardXPositions[i], rewardBone.getWorldY(), rewardBone.getScaleX());
            }
        }
    }

    /**
     * Only the settings idle and variant idle states start an exit, and any other state is left
     * alone.
     */
    private void playExitAnimation() {
        if (this.popup.animationIndex == SETTINGS_IDLE) {
            this.popup.setAnimationLooping(SETTINGS_EXIT, false);
        } else if (this.popup.animationIndex == idleState) {
            this.popup.setAnimationLooping(exitState, false);
        }
    }

    public final boolean isRewardScreenActive() {
        return popup.animationIndex == REWARD_ENTER
                || popup.animationIndex == REWARD_IDLE
                || popup.animationIndex == REWARD_EXIT;
    }

    /**
     * Worked example: an entry "T-1500-label" whose mapped id is a booster known to
     * PlayerSettings.hasBooster gives a widget showing 999 with "label" as long text. An unmapped
     * type becomes 1000 "coins".
     */
    public final void buildRewards() {
        rewards = new ObjectArrayList();
        // No configured reward leaves an empty list rather than null, so the loops over rewards
        // see zero entries.
        if (rewardForEnablingNotification == null || rewardForEnablingNotification.equals("") || rewardForEnablingNotification.equals("---"))
            return;

        GameAssets.loadPackBoosters();
        String[] rewardsArray = rewardForEnablingNotification.split(",");
        for (int pos = 0; pos < rewardsArray.length; pos++) {
            // Each entry needs a type and a count. A missing count or a non-number throws here,
            // and nothing in this method catches it.
            String[] temp = rewardsArray[pos].split("-");
            String type = temp[0];
            int count = Integer.parseInt(temp[1]);
            String mappedId = PlayerSettings.resolveCustomerReward(type);
            if (mappedId == null) {
                mappedId = "coins";
                count = 1000;
            }
            BoosterWidget booster;
            // Customer rewards are checked first. The "customer" test ignores case, but the "more"
            // test does not.
            if (mappedId.toLowerCase().contains("customer") && !mappedId.contains("more")) {
                String customerName = mappedId;
                booster = new LabeledBitmapObject(customerName, null, count, GameAssets.loadCustomerThumbnail(customerName), 0.12f);
            } else if (count >= 999 && PlayerSettings.hasBooster(mappedId)) {
                String longText = temp[2];
                booster = new BoosterWidget(mappedId, null, 999, true, GameAssets.packBoostersSkeleton, 100);
                booster.setTextRenderer(GameSettings.yellowFont);
                booster.setLongText(longText);
            } else {
                booster = new BoosterWidget(mappedId, null, count, true, GameAssets.packBoostersSkeleton, 100);
                booster.setTextRenderer(GameSettings.yellowFont);
            }
            booster.hidden = true; // Shown only during reward phase
            rewards.add(booster);
        }
    }

    @Override
    public void onCommand(int id, int subId, String[] params) {
    }

    @Override
    public void onUnload() {
        // The scale comes from configStrings under "notificationPermission", and Float.parseFloat
        // accepts the default "1.0f" with its suffix.
        SkeletonHolder holder = new SkeletonHolder("Images/GUI/notificationPermission_skeleton/", Float.parseFloat((String) GameAssets.configStrings.getOrDefault("notificationPermission", "1.0f")));
        popup = new SpineAnimationPlayer(this, holder);
        // Centers the skeleton on the screen.
        popup.skeleton.setX(GameManager.screenWidth / 2);
        popup.skeleton.setY(GameManager.screenHeight / 2);
        buttons = new AnimatorImpl(popup.skeleton);
        popup.update();
        popup.update();
        buttons.update();
        // Skeleton.findBone returns null for a name the skeleton lacks, and the draw and update
        // code use these bones directly.
        rewardBone = popup.skeleton.findBone("reward");
        coinCostBone = popup.skeleton.findBone("coinCost");
        gemCostBone = popup.skeleton.findBone("gemCost");
        hammerCountBone = popup.skeleton.findBone("hammerCount");

        // Rewards are rebuilt with each skeleton, so a reward config changed by loadConfig shows
        // on the next rebuild, and every widget starts hidden.
        buildRewards();
    }

    @Override
    public void onAnimationEvent(int type, float time, String name) {
        // Event type 4 from the skeleton reveals the rewards that buildRewards hid.
        if (type == 4) {
            // Show rewards on animation event 4
            for (int i = 0; i < rewards.size(); i++) {
                ((BoosterWidget) rewards.get(i)).hidden = false;
            }
        }
    }

    @Override
    public void onAnimationComplete(int id) {
        // The completed id is tested against three separate chains (variant, settings, reward),
        // and at most one of them matches.
        if (id == enterState) {
            popup.setAnimationLooping(idleState, true);
        } else if (id == yesClickState) {
            // Yes button pressed
            if (variant == 2 && !isPermissionBlocked()) {
                // Reward on enable: request the OS permission and hide the rewards
                setPermissionRewardPending(true);
                requestPermission();

                for (int i = 0; i < rewards.size(); i++) {
                    ((BoosterWidget) rewards.get(i)).hidden = true;
                }
            } else {
                // Handled once the exit animation has finished
                deferredReward = true;
            }
            popup.setAnimation(exitState, 1);
        } else if (id == closeClickState) {
            popup.setAnimation(exitState, 1);
        } else if (id == exitState) {
            // The OS answer is checked once, at exit. Enabled gives the reward screen, and
            // otherwise the flag is cleared and the view closes.
            if (permissionRewardPending) {
                // Reward the player if notifications are now enabled, else close
                setPermissionRewardPending(false);
                if (GameGDX.instance.platformHandler.isNotificationEnabled()) {
                    showRewardScreen();
                } else {
                    owner.popView();
                }
            } else {
                // A deferred yes with a blocked permission switches to the settings prompt on the
                // same skeleton without closing. Otherwise the view closes and the permission
                // request starts.
                if (deferredReward) {
                    deferredReward = false;
                    if (isPermissionBlocked()) {
                        // Permission blocked: show the settings prompt
                        popup.setAnimation(SETTINGS_ENTER, 1);
                    } else {
                        // Close and request the permission
                        owner.popView();
                        requestPermission();
                    }
                } else {
                    owner.popView();
                }

                // GameplayView is told on every exit that had no pending reward, including the one
                // that moves on to the settings prompt.
                if (GameplayView.getInstance() != null) {
                    GameplayView.instance.onPopupClosed();
                }
            }
        }

        if (id == SETTINGS_ENTER) {
            popup.setAnimationLooping(SETTINGS_IDLE, true);
        } else if (id == SETTINGS_YES_CLICK) {
            // Yes button pressed
            if (variant == 2) {
                // Reward on enable: set pending, go to OS settings
                setPermissionRewardPending(true);
                GameGDX.instance.platformHandler.openNotificationSettings();
            } else {
                // Open the OS settings once the popup has closed
                deferredReward = true;
            }

            popup.setAnimationLooping(SETTINGS_EXIT, false);
        }  else if (id == SETTINGS_CLOSE_CLICK) {

            popup.setAnimation(SETTINGS_EXIT, 1);
        } else if (id == SETTINGS_EXIT) {
            if (permissionRewardPending) {
                // Reward the player if notifications are now enabled, else close
                setPermissionRewardPending(false);
                if (GameGDX.instance.platformHandler.isNotificationEnabled()) {
                    showRewardScreen();
                } else {
                    owner.popView();
                }
            } else {
                // For the other variants the OS settings open only after the exit animation, just
                // before the view closes.
                if (deferredReward) {
                    deferredReward = false;
                    GameGDX.instance.platformHandler.openNotificationSettings();
                }
                owner.popView();
            }
        }

        if (id == REWARD_ENTER) {
            popup.setAnimationLooping(REWARD_IDLE, true);
        } else if (id == REWARD_EXIT) {
            // Rewards are hidden again before closing, so a reopened popup starts with them
            // hidden.
            for (int i = 0; i < rewards.size(); i++) {
                ((BoosterWidget) rewards.get(i)).hidden = true;
            }
            owner.popView();
        }
    }

    /**
     * The reward is granted before the animation starts, so closing the reward screen early cannot
     * skip it. The rewards list must already be built.
     */
    public final void showRewardScreen() {
        // Give reward immediately and go straight to the reward animation
        grantPermissionReward();
        popup.setAnimationLooping(REWARD_ENTER, false);
        popup.update();
    }
}
