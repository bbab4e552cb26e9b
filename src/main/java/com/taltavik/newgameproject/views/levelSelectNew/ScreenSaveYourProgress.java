/*
 * Runs a cloud-save sign-in panel drawn over the game map: a Spine skeleton plays an enter
 * animation, loops an idle one, and each accepted tap starts a one-shot press animation whose
 * completion, in onAnimationComplete, does the actual work. ScreenState selects which set of
 * enter, idle, exit, close and action animation ids applyStateConfig copies into the screen*
 * fields, and the input, update and completion handlers all compare against those fields. Sign-in
 * and sign-out go through CloudSync with callbacks that only write signInState, signOutState and
 * waitTimer; updateScreen reads them each frame and switches panels, and a timer expiry turns a
 * still-waiting request into a failure. Through its EntityFilter methods the class also handles
 * the save-progress button that createButton builds.
 */
package com.taltavik.newgameproject.views.levelSelectNew;

import collision.AnimatorImpl;

import app.collections.EntityFilter;
import app.collections.PlatformService2;

import app.collections.PropertyMap;

import app.platform.CloudSync;
import app.sync.CloudSyncConfig;
import app.sync.LoginCallback;
import app.sync.SignOutCallback;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.PositionOffset;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

import food.DdaManager;

import java.util.HashMap;

import app.collections2.ObjectMap;

import app.economy.PlayerSettings;
import app.economy.Currency;

import analytics.Analytics;

import autocomplete.DebugManager;

/**
 * createButton passes this instance to SkeletonSprite.createSkeleton as an EntityFilter, so
 * accepts and rejects below receive that button's events.
 */
public class ScreenSaveYourProgress extends GameScreen implements EntityFilter {
    /**
     * Animation ids are hashed once at class load; the login* and screen* fields hold copies of
     * these values and are compared with screenManager.animationIndex, so which id is playing
     * tells which panel and phase is active.
     */
    public static int loginEnterId = PlatformService2.hashString("login_enter");
    public static int loginIdleId = PlatformService2.hashString("login_idle");
    public static int loginExitId = PlatformService2.hashString("login_exit");
    public static int loginClosePressId = PlatformService2.hashString("login_close_press");
    public static int loginGooglePressId = PlatformService2.hashString("login_google_press");
    public static int loginFbPressId = PlatformService2.hashString("login_fb_press");
    public static int loginFbEnterId = PlatformService2.hashString("login_fb_enter");
    public static int loginFbIdleId = PlatformService2.hashString("login_fb_idle");
    public static int loginFbExitId = PlatformService2.hashString("login_fb_exit");
    public static int loginFbClosePressId = PlatformService2.hashString("login_fb_close_press");
    public static int loginFbLoginPressId = PlatformService2.hashString("login_fb_login_press");
    public static int loginGoogleEnterId = PlatformService2.hashString("login_google_enter");
    public static int loginGoogleIdleId = PlatformService2.hashString("login_google_idle");
    public static int loginGoogleExitId = PlatformService2.hashString("login_google_exit");
    public static int loginGoogleClosePressId = PlatformService2.hashString("login_google_close_press");
    public static int loginGoogleLoginPressId = PlatformService2.hashString("login_google_login_press");
    public static int logoutGoogleEnterId = PlatformService2.hashString("logout_google_enter");
    public static int logoutGoogleIdleId = PlatformService2.hashString("logout_google_idle");
    public static int logoutGoogleExitId = PlatformService2.hashString("logout_google_exit");
    public static int logoutGoogleClosePressId = PlatformService2.hashString("logout_google_close_press");
    public static int logoutGoogleLogoutPressId = PlatformService2.hashString("logout_google_logout_press");
    public static int logoutFbEnterId = PlatformService2.hashString("logout_fb_enter");
    public static int logoutFbIdleId = PlatformService2.hashString("logout_fb_idle");
    public static int logoutFbExitId = PlatformService2.hashString("logout_fb_exit");
    public static int logoutFbClosePressId = PlatformService2.hashString("logout_fb_close_press");
    public static int logoutFbLogoutPressId = PlatformService2.hashString("logout_fb_logout_press");
    public static int successfulEnterId = PlatformService2.hashString("successful_enter");
    public static int successfulIdleId = PlatformService2.hashString("successful_idle");
    public static int successfulExitId = PlatformService2.hashString("successful_exit");
    public static int successfulClosePressId = PlatformService2.hashString("successful_close_press");
    public static int successfulContinuePressId = PlatformService2.hashString("successful_continue_press");
    public static int failEnterId = PlatformService2.hashString("fail_enter");
    public static int failIdleId = PlatformService2.hashString("fail_idle");
    public static int failExitId = PlatformService2.hashString("fail_exit");
    public static int failClosePressId = PlatformService2.hashString("fail_close_press");
    public static int failTryAgainPressId = PlatformService2.hashString("fail_try_again_press");
    public static int logOutFailEnterId = PlatformService2.hashString("log_out_fail_enter");
    public static int logOutFailIdleId = PlatformService2.hashString("log_out_fail_idle");
    public static int logOutFailExitId = PlatformService2.hashString("log_out_fail_exit");
    public static int logOutFailClosePressId = PlatformService2.hashString("log_out_fail_close_press");
    public static int logOutFailTryAgainPressId = PlatformService2.hashString("log_out_fail_try_again_press");
    public static int areYouSureEnterId = PlatformService2.hashString("areyousure_enter");
    public static int areYouSureIdleId = PlatformService2.hashString("areyousure_idle");
    public static int areYouSureExitId = PlatformService2.hashString("areyousure_exit");
    public static int areYouSureClosePressId = PlatformService2.hashString("areyousure_close_press");
    public static int areYouSureYesPressId = PlatformService2.hashString("areyousure_yes_press");
    public static int areYouSureNoPressId = PlatformService2.hashString("areyousure_no_press");
    public static int disconnectedEnterId = PlatformService2.hashString("disconnected_enter");
    public static int disconnectedIdleId = PlatformService2.hashString("disconnected_idle");
    public static int disconnectedExitId = PlatformService2.hashString("disconnected_exit");
    public static int disconnectedClosePressId = PlatformService2.hashString("disconnected_close_press");
    public static int disconnectedContinuePressId = PlatformService2.hashString("disconnected_continue_press");
    /**
     * Provider the current panel refers to; null on the plain LogIn panel, and every non-Facebook
     * value, null included, takes the Google branches of applyStateConfig.
     */
    public LogInType logInType;
    // 1 = waiting for result, 7 = handled, 8 = signed out, 9 = failed
    public int signOutState;
    // 0 = idle, 1 = waiting for result, 2 = signed in, 3 = failed
    public int signInState;
    /**
     * Set when LogOut's action finishes; the exit that was just started then opens AreYouSure on
     * completion instead of closing the view.
     */
    public boolean pendingAreYouSure;
    /**
     * Set by updateScreen after a successful sign-out; consumed on the exit's completion to show
     * the Disconnected panel.
     */
    public boolean pendingDisconnect;
    /**
     * Debug-only text button, drawn and hit-tested only when DebugManager.topLevelDebug is set;
     * its label shows the sync id read in onResume.
     */
    public SpriteNode cloudSyncButton;
    /**
     * Provider name from getLoginProvider; createButton builds the button's animation names from
     * it, e.g. google gives google_idle and google_press.
     */
    public String saveProvider;
    /**
     * Slot and attachment passed to setAttachment on every overlay draw; applyStateConfig sets the
     * slot to text and picks a provider-specific message, or leaves it null on LogIn and LogOut.
     */
    public String textKey;
    public String messageKey;
    /**
     * Set by handleFailDismiss when a fail panel is closed, then read when the exit completes to
     * go back to LogIn or LogOut rather than popping the view.
     */
    public boolean signInFailed;
    public boolean signOutFailed;
    /**
     * Request timeout; while running, taps and back are ignored, and when it fires in updateScreen
     * a state still at 1 becomes a failure. Callbacks replace it with a timer of the service's own
     * timeout.
     */
    public FrameTimer waitTimer;
    /**
     * Sync id read in onResume; while nonzero, onPointerUp reacts to the close box only.
     */
    public int cloudSyncId;
    /**
     * Login panel ids chosen by selectLoginButtons from the enabled providers; in the
     * single-provider modes only that provider's press field is written, the other keeps its
     * earlier value.
     */
    public int loginEnterAnim;
    public int loginIdleAnim;
    public int loginExitAnim;
    public int loginClosePressAnim;
    public int loginGooglePressAnim;
    public int loginFbPressAnim;
    /**
     * Spine player for the panel skeleton; built in onUnload, released and set to null in onPause,
     * so any use after onPause needs onUnload to have rebuilt it.
     */
    public SpineAnimationPlayer screenManager;
    /**
     * Hit testing and drawing over the same skeleton; hitTest returns the name of the box under a
     * point.
     */
    public AnimatorImpl uiPanel;
    /**
     * Ids of the active panel, copied by applyStateConfig for the current screenState.
     */
    public int screenEnterAnim;
    public int screenIdleAnim;
    public int screenExitAnim;
    public int screenClosePressAnim;
    public int screenActionAnim;
    public ScreenState screenState;

    /**
     * Calls onUnload to build the skeleton, hit panel, timer and debug button, so the fields that
     * onResume and the draw methods use exist from construction.
     */
    public ScreenSaveYourProgress(int vID, BaseGameView vView, String vViewName) {
        super(vID, vView, vViewName);
        onUnload();
    }

    /**
     * Static accessors used by the anonymous callback classes; callbacks only write these fields
     * and leave all panel changes to updateScreen.
     */
    public static FrameTimer getTimer(ScreenSaveYourProgress tSYP) {
        return tSYP.waitTimer;
    }

    public static void setSignInState(ScreenSaveYourProgress tSYP, int tSignInState) {
        tSYP.signInState = tSignInState;
    }

    public static void setSignOutState(ScreenSaveYourProgress tSYP, int tSignOutState) {
        tSYP.signOutState = tSignOutState;
    }

    public static void setTimer(ScreenSaveYourProgress tScreenSaveYourProgress, FrameTimer timer) {
        tScreenSaveYourProgress.waitTimer = timer;
    }

    /**
     * Logs the button click with the level id and two currency balances as strings; any exception
     * is printed and swallowed so the tap still proceeds.
     */
    public static void sendSaveProgressClicked() {
        try {
            ObjectMap analyticsData = new ObjectMap();
            analyticsData.put("level", LevelInfo.buildLevelId());
            analyticsData.put("currency", "" + Currency.getBalance(1));
            analyticsData.put("currencyPremium", "" + Currency.getBalance(0));

            Analytics.logEvent("Save_Progress_Button_Clicked", analyticsData, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as the click event under the impression name; createButton calls it each time
     * it builds a button.
     */
    public static void sendSaveProgressImpression() {
        try {
            ObjectMap analyticsData = new ObjectMap();
            analyticsData.put("level", LevelInfo.buildLevelId());
            analyticsData.put("currency", "" + Currency.getBalance(1));
            analyticsData.put("currencyPremium", "" + Currency.getBalance(0));

            Analytics.logEvent("Save_Progress_Button_Impression", analyticsData, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The save-progress button of the screen that owns this panel, at the remote config position
     * (cloudSyncBtnPositionLvlSelect or ...LvlClear), named after the signed-in provider; null
     * without a position or below cloudSyncLevelThreshold. Tapping it opens this panel.
     */
    public SkeletonSprite createButton(PositionOffset position) {
        // Returns before any asset loading when there is no position or the sync level has not
        // been reached.
        if (position == null || !GameSettings.isCloudSyncReached()) return null;
        GameAssets.loadCloudSyncButtons();
        // Four animation names from saveProvider, idle twice then press twice, e.g. facebook_idle,
        // facebook_idle, facebook_press, facebook_press.
        SkeletonSprite button = SkeletonSprite.createSkeleton(1, new SpineAnimationPlayer(null, GameAssets.cloudSyncButtonsSkeleton), position.getX(), position.getY(),
                new String[]{saveProvider + "_idle", saveProvider + "_idle", saveProvider + "_press", saveProvider + "_press"}, this);
        // Scales the root bone so the whole button follows the configured scale.
        button.skeleton.skeleton.getRootBone().setScale(position.getScale());
        sendSaveProgressImpression();
        return button;
    }

    @Override
    public boolean accepts(SpriteNode button) {
        return false;
    }

    /**
     * Fires click analytics and queues this screen as the owner's pending view, then returns
     * false.
     */
    @Override
    public boolean rejects(SpriteNode button) {
        sendSaveProgressClicked();
        owner.setPendingView(this);
        return false;
    }

    /**
     * Callers must set screenState, and logInType for every state but LogIn, before calling, then
     * start screenEnterAnim. textKey and messageKey are reset before the switch, so LogIn and
     * LogOut show no message.
     */
    private void applyStateConfig() {
        this.textKey = "text";
        this.messageKey = null;
        switch (this.screenState) {
            // Uses the login ids picked by selectLoginButtons; the provider press animations are
            // separate fields checked in onPointerUp and onAnimationComplete.
            case LogIn:
                this.screenEnterAnim = this.loginEnterAnim;
                this.screenIdleAnim = this.loginIdleAnim;
                this.screenExitAnim = this.loginExitAnim;
                this.screenClosePressAnim = this.loginClosePressAnim;
                break;
            case LogOut:
                if (this.logInType == LogInType.Facebook) {
                    this.screenEnterAnim = logoutFbEnterId;
                    this.screenIdleAnim = logoutFbIdleId;
                    this.screenExitAnim = logoutFbExitId;
                    this.screenClosePressAnim = logoutFbClosePressId;
                    this.screenActionAnim = logoutFbLogoutPressId;
                    break;
                } else {
                    this.screenEnterAnim = logoutGoogleEnterId;
                    this.screenIdleAnim = logoutGoogleIdleId;
                    this.screenExitAnim = logoutGoogleExitId;
                    this.screenClosePressAnim = logoutGoogleClosePressId;
                    this.screenActionAnim = logoutGoogleLogoutPressId;
                    break;
                }
            case Successful:
                this.screenEnterAnim = successfulEnterId;
                this.screenIdleAnim = successfulIdleId;
                this.screenExitAnim = successfulExitId;
                this.screenClosePressAnim = successfulClosePressId;
                this.screenActionAnim = successfulContinuePressId;
                // Message attachment by provider, e.g. Facebook gives facebook_successful.
                this.messageKey = this.logInType == LogInType.Facebook ? "facebook_successful" : "google_successful";
                break;
            case SignInFail:
                this.screenEnterAnim = failEnterId;
                this.screenIdleAnim = failIdleId;
                this.screenExitAnim = failExitId;
                this.screenClosePressAnim = failClosePressId;
                this.screenActionAnim = failTryAgainPressId;
                this.messageKey = this.logInType == LogInType.Facebook ? "facebook_fail" : "google_fail";
                break;
            case SignOutFail:
                this.screenEnterAnim = logOutFailEnterId;
                this.screenIdleAnim = logOutFailIdleId;
                this.screenExitAnim = logOutFailExitId;
                this.screenClosePressAnim = logOutFailClosePressId;
                this.screenActionAnim = logOutFailTryAgainPressId;
                this.messageKey = this.logInType == LogInType.Facebook ? "facebook_signout_fail" : "google_signout_fail";
                break;
            // No action id here: the yes and no boxes play areYouSureYesPressId and
            // areYouSureNoPressId directly.
            case AreYouSure:
                this.screenEnterAnim = areYouSureEnterId;
                this.screenIdleAnim = areYouSureIdleId;
                this.screenExitAnim = areYouSureExitId;
                this.screenClosePressAnim = areYouSureClosePressId;
                this.messageKey = this.logInType == LogInType.Facebook ? "facebook_signout_text" : "google_signout_text";
                break;
            case Disconnected:
                this.screenEnterAnim = disconnectedEnterId;
                this.screenIdleAnim = disconnectedIdleId;
                this.screenExitAnim = disconnectedExitId;
                this.screenClosePressAnim = disconnectedClosePressId;
                this.screenActionAnim = disconnectedContinuePressId;
                this.messageKey = this.logInType == LogInType.Facebook ? "facebook_disconnect" : "google_disconnect";
                break;
        }
    }

    @Override
    public void drawScreen(PolygonSpriteBatch g) {
        GameMap.getInstance().paint2(g);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // The skeleton is drawn before the message attachment is set, so a change to textKey or
        // messageKey appears from the next frame's draw.
        SpineAnimationPlayer.draw(polygonSpriteBatch, this.screenManager.skeleton);
        this.screenManager.skeleton.setAttachment(this.textKey, this.messageKey);
        this.uiPanel.draw(polygonSpriteBatch, Vector32.ZERO);
        // Debug overlay: animation name, state, provider, the sync id button, and CloudSync's
        // response and URL, stacked from 70 to 86 percent of screen height.
        if (DebugManager.topLevelDebug) {
            Bitmap.drawTextScaled(polygonSpriteBatch, "anim: " + PlatformService2.getCachedString(this.screenManager.animationIndex), 0.0f, ((float) GameManager.screenHeight) * 0.7f, 0.8f);
            Bitmap.drawTextScaled(polygonSpriteBatch, "screenState: " + this.screenState.name(), 0.0f, ((float) GameManager.screenHeight) * 0.74f, 0.8f);
            Bitmap.drawTextScaled(polygonSpriteBatch, "logInType: " + (this.logInType == null ? "null" : this.logInType.name()), 0.0f, ((float) GameManager.screenHeight) * 0.78f, 0.8f);
            this.cloudSyncButton.drawWithDebug(polygonSpriteBatch);
            Bitmap.drawTextScaled(polygonSpriteBatch, "serverResponse: " + CloudSync.serverResponse, 0.0f, ((float) GameManager.screenHeight) * 0.82f, 0.8f);
            Bitmap.drawTextScaled(polygonSpriteBatch, "CLOUD_SYNC_URL: " + CloudSyncConfig.url, 0.0f, ((float) GameManager.screenHeight) * 0.86f, 0.8f);
        }
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
    }

    /**
     * In debug mode, dragging over the sync id button passes a prompt to
     * PlatformService2.storeValue.
     */
    @Override
    public void onPointerDrag(int id, int x, int y) {
        if (DebugManager.topLevelDebug) {
            if (this.cloudSyncButton.containsPoint(x, y)) {
                PlatformService2.storeValue(405, "Enter Cloud Sync Table ID");
            }
        }
    }

    /**
     * Taps count only when no request is waiting and the idle loop is playing, so taps during
     * enter, exit or press animations are dropped; an accepted tap only starts a one-shot press
     * animation, and its completion does the work.
     */
    @Override
    public void onPointerUp(int id, int x, int y) {
        if (!this.waitTimer.isRunning()) {
            if (this.screenManager.animationIndex == this.screenIdleAnim) {
                String hitTest = this.uiPanel.hitTest(x, y);
                // With a sync id loaded, only the close box is honoured.
                if (this.cloudSyncId != 0) {
                    if (hitTest.equals("close_box")) {
                        this.screenManager.setAnimationLooping(this.screenClosePressAnim, false);
                    }
                } else if (hitTest.equals("continue_box") || hitTest.equals("tryAgain_box")) {
                    this.screenManager.setAnimationLooping(this.screenActionAnim, false);
                } else if (hitTest.equals("close_box")) {
                    this.screenManager.setAnimationLooping(this.screenClosePressAnim, false);
                } else if (hitTest.equals("logout")) {
                    this.screenManager.setAnimationLooping(this.screenActionAnim, false);
                } else if (hitTest.equals("facebook_box")) {
                    if (this.screenState == ScreenState.LogIn) {
                        this.logInType = LogInType.Facebook;
                        this.screenManager.setAnimationLooping(this.loginFbPressAnim, false);
                    } else if (this.screenState == ScreenState.LogOut) {
                        this.screenManager.setAnimationLooping(this.screenActionAnim, false);
                    }
                } else if (hitTest.equals("google_box")) {
                    if (this.screenState == ScreenState.LogIn) {
                        this.logInType = LogInType.Google;
                        this.screenManager.setAnimationLooping(this.loginGooglePressAnim, false);
                    } else if (this.screenState == ScreenState.LogOut) {
                        this.screenManager.setAnimationLooping(this.screenActionAnim, false);
                    }
                } else if (hitTest.equals("yes_box")) {
                    this.screenManager.setAnimationLooping(areYouSureYesPressId, false);
                } else if (hitTest.equals("no_box")) {
                    this.screenManager.setAnimationLooping(areYouSureNoPressId, false);
                }
            }
        }
    }

    /**
     * Per frame: first a timeout, then sign-out results, then sign-in results, then the skeleton
     * and panel are stepped. Example: a sign-in still at 1 when the timer fires becomes 3, and the
     * SignInFail panel starts in the same frame.
     */
    @Override
    public void updateScreen() {
        // tickOnce reports expiry; the pending CloudSync request is cleared and whichever request
        // is still waiting, sign-in checked first, becomes a failure.
        if (this.waitTimer.tickOnce()) {
            this.waitTimer.stopTimer();
            CloudSync.clearPendingRequest();
            if (this.signInState == 1) {
                this.signInState = 3;
            } else if (this.signOutState == 1) {
                this.signOutState = 9;
            }
        }
        // Successful sign-out: marked handled with 7 so it runs once, exit plays, and
        // pendingDisconnect makes the exit's completion open Disconnected.
        if (this.signOutState == 8) {
            this.waitTimer.stopTimer();
            this.signOutState = 7;
            this.screenManager.setAnimationLooping(this.screenExitAnim, false);
            this.pendingDisconnect = true;
        } else if (this.signOutState == 9) {
            this.waitTimer.stopTimer();
            this.signOutState = 7;
            this.screenManager.setAnimationLooping(this.screenExitAnim, false);
            this.screenState = ScreenState.SignOutFail;
            applyStateConfig();
            this.screenManager.setAnimationLooping(this.screenEnterAnim, false);
            this.screenManager.update();
            this.screenManager.update();
        }
        // Success resets signInState to 0 so this branch runs once, then shows Successful.
        if (this.signInState == 2) {
            this.waitTimer.stopTimer();
            this.signInState = 0;
            this.screenState = ScreenState.Successful;
            applyStateConfig();
            this.screenManager.setAnimationLooping(this.screenEnterAnim, false);
            this.screenManager.update();
            this.screenManager.update();
        } else if (this.signInState == 3) {
            this.waitTimer.stopTimer();
            this.signInState = 0;
            this.screenState = ScreenState.SignInFail;
            applyStateConfig();
            this.screenManager.setAnimationLooping(this.screenEnterAnim, false);
        }
        this.screenManager.update();
        this.uiPanel.update();
    }

    /**
     * Forwards the key type string to CloudSync.reportError; exceptions are printed and dropped.
     */
    @Override
    public void onKeyEvent(int vKey, String vKeyType) {
        try {
            CloudSync.reportError(vKeyType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommand(int command, int commandParam, String[] args) {
    }

    /**
     * Checks Google, then Facebook, then Amazon, taking the first account that is non-null and not
     * equal to ---; with none found returns saveYourProgress, which createButton then uses as the
     * animation prefix.
     */
    public final String getLoginProvider() {
        String accountId = CloudSync.getGoogleAccount();
        if (accountId != null && !accountId.equals("---")) {
            return "google";
        }
        String accountId2 = CloudSync.getFacebookAccount();
        if (accountId2 != null && !accountId2.equals("---")) {
            return "facebook";
        }
        String accountId3 = CloudSync.getAmazonAccount();
        if (accountId3 != null && !accountId3.equals("---")) {
            return "amazon";
        }
        return "saveYourProgress";
    }

    /**
     * Starts from the configured comma list, or fb,google when it is unset, split into a map whose
     * keys selectLoginButtons tests, then adds each name from getProvidersCsv with value 1.
     * Example: a provider list of fb adds key fb even when the configured list holds only google.
     */
    public final PropertyMap createLoginOptions() {
        String tCloudSyncSignInButton = GameSettings.cloudSyncSignInButton;
        if (tCloudSyncSignInButton == null) {
            tCloudSyncSignInButton = "fb,google";
        }
        PropertyMap tShowLogin = GameUtils.splitToMap(tCloudSyncSignInButton, ",");
        String signedInProviders = CloudSync.getProvidersCsv();
        if (signedInProviders != null) {
            for (String tValue : signedInProviders.split(",")) {
                tShowLogin.put(tValue, 1);
            }
        }
        return tShowLogin;
    }

    /**
     * onStarted replaces waitTimer with one of the service's timeout and sets state 1; onResult
     * maps success to 2 and failure to 3 for updateScreen. A cancelled result changes nothing,
     * leaving state 1 until the timer turns it into a failure.
     */
    public final LoginCallback createLoginCallback() {
        return new LoginCallback() {
            @Override
            public void onStarted(float timeoutSeconds) {
                ScreenSaveYourProgress.setTimer(ScreenSaveYourProgress.this, new FrameTimer(timeoutSeconds));
                ScreenSaveYourProgress.getTimer(ScreenSaveYourProgress.this).start();
                ScreenSaveYourProgress.setSignInState(ScreenSaveYourProgress.this, 1);
            }

            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (cancelled) {
                    return;
                }
                if (success) {
                    ScreenSaveYourProgress.setSignInState(ScreenSaveYourProgress.this, 2);
                } else {
                    ScreenSaveYourProgress.setSignInState(ScreenSaveYourProgress.this, 3);
                }
            }

            @Override
            public void onAssets(HashMap assets, Texture avatarTexture) {
            }
        };
    }

    /**
     * Runs when a close press or the AreYouSure no press finishes: plays exit and, on a fail
     * panel, sets a flag so the exit's completion returns to LogIn or LogOut instead of closing.
     */
    public final void handleFailDismiss() {
        this.screenManager.setAnimationLooping(this.screenExitAnim, false);
        if (this.screenState == ScreenState.SignInFail) {
            this.signInFailed = true;
        } else if (this.screenState == ScreenState.SignOutFail) {
            this.signOutFailed = true;
        }
    }

    /**
     * Acts on a finished action or yes press by panel: LogOut asks for confirmation through
     * pendingAreYouSure, AreYouSure signs out with the chosen provider, the fail panels retry the
     * same call, and Successful or Disconnected just exit, which closes the view.
     */
    public final void handleConfirm() {
        if (this.screenState == ScreenState.LogOut) {
            this.screenManager.setAnimationLooping(this.screenExitAnim, false);
            this.pendingAreYouSure = true;
        } else if (this.screenState == ScreenState.AreYouSure) {
            if (this.logInType == LogInType.Facebook) {
                this.signOutFacebook();
            } else {
                this.signOutGoogle();
            }
        } else if (this.screenState == ScreenState.SignInFail) {
            // State 1 and the running timer block taps and back until a result or timeout; the
            // panel stays on SignInFail until updateScreen switches it.
            this.signInState = 1;
            this.waitTimer.start();
            if (this.logInType == LogInType.Facebook) {
                this.signInFacebook();
            } else {
                this.signInGoogle();
            }
        } else if (this.screenState == ScreenState.SignOutFail) {
            this.signOutState = 1;
            this.waitTimer.start();
            if (this.logInType == LogInType.Facebook) {
                this.signOutFacebook();
            } else {
                this.signOutGoogle();
            }
        } else {
            this.screenManager.setAnimationLooping(this.screenExitAnim, false);
        }
    }

    /**
     * Both fb and google, or neither, use the combined panel; one alone uses its single-provider
     * panel, whose login press id stands in for that provider's press field.
     */
    public final void selectLoginButtons(PropertyMap map) {
        if (map.containsKey("fb") && map.containsKey("google")) {
            this.loginEnterAnim = loginEnterId;
            this.loginIdleAnim = loginIdleId;
            this.loginExitAnim = loginExitId;
            this.loginClosePressAnim = loginClosePressId;
            this.loginGooglePressAnim = loginGooglePressId;
            this.loginFbPressAnim = loginFbPressId;
        } else if (map.containsKey("fb")) {
            this.loginEnterAnim = loginFbEnterId;
            this.loginIdleAnim = loginFbIdleId;
            this.loginExitAnim = loginFbExitId;
            this.loginClosePressAnim = loginFbClosePressId;
            this.loginFbPressAnim = loginFbLoginPressId;
        } else if (map.containsKey("google")) {
            this.loginEnterAnim = loginGoogleEnterId;
            this.loginIdleAnim = loginGoogleIdleId;
            this.loginExitAnim = loginGoogleExitId;
            this.loginClosePressAnim = loginGoogleClosePressId;
            this.loginGooglePressAnim = loginGoogleLoginPressId;
        } else {
            this.loginEnterAnim = loginEnterId;
            this.loginIdleAnim = loginIdleId;
            this.loginExitAnim = loginExitId;
            this.loginClosePressAnim = loginClosePressId;
            this.loginGooglePressAnim = loginGooglePressId;
            this.loginFbPressAnim = loginFbPressId;
        }
    }

    /**
     * On desktop reports success at once without calling CloudSync; elsewhere hands a fresh
     * callback to CloudSync.
     */
    public final void signInFacebook() {
        LoginCallback callbacks = this.createLoginCallback();
        if (PlatformService2.isDesktop()) {
            callbacks.onResult(true, false);
        } else {
            CloudSync.signInFacebook(callbacks);
        }
    }

    /**
     * On desktop reports failure at once, so the desktop Google path always reaches SignInFail.
     */
    public final void signInGoogle() {
        LoginCallback callbacks = this.createLoginCallback();
        if (PlatformService2.isDesktop()) {
            callbacks.onResult(false, false);
        } else {
            CloudSync.signInGoogle(callbacks);
        }
    }

    /**
     * The callback writes only signOutState and the timer: 1 on start with a timer of the
     * service's timeout, then 8 on success or 9 on failure, both picked up by updateScreen.
     */
    public final void signOutFacebook() {
        CloudSync.signOutFacebook(new SignOutCallback(){

            @Override
            public void onStarted(float timeoutSeconds) {
                ScreenSaveYourProgress.setTimer(ScreenSaveYourProgress.this, new FrameTimer(timeoutSeconds));
                ScreenSaveYourProgress.getTimer(ScreenSaveYourProgress.this).start();
                ScreenSaveYourProgress.setSignOutState(ScreenSaveYourProgress.this, 1);
            }

            @Override
            public void onResult(boolean success) {
                ScreenSaveYourProgress.setSignOutState(ScreenSaveYourProgress.this, success ? 8 : 9);
            }
        });
    }

    /**
     * Same as signOutFacebook through the Google sign-out call.
     */
    public final void signOutGoogle() {
        CloudSync.signOutGoogle(new SignOutCallback(){

            @Override
            public void onStarted(float timeoutSeconds) {
                ScreenSaveYourProgress.setTimer(ScreenSaveYourProgress.this, new FrameTimer(timeoutSeconds));
                ScreenSaveYourProgress.getTimer(ScreenSaveYourProgress.this).start();
                ScreenSaveYourProgress.setSignOutState(ScreenSaveYourProgress.this, 1);
            }

            @Override
            public void onResult(boolean success) {
                ScreenSaveYourProgress.setSignOutState(ScreenSaveYourProgress.this, success ? 8 : 9);
            }
        });
    }

    /**
     * Transition table keyed by the one-shot animation that finished: enter moves to idle, exit
     * opens a follow-up panel or pops the view, close and action presses go to handleFailDismiss
     * and handleConfirm, and provider presses start sign-in.
     */
    @Override
    public void onAnimationComplete(int animationID) {
        SpineAnimationPlayer spineAnimationPlayer;
        if (animationID == this.screenEnterAnim) {
            spineAnimationPlayer = this.screenManager;
            spineAnimationPlayer.setAnimationLooping(this.screenIdleAnim, true);
        } else if (animationID == this.screenExitAnim) {
            if (this.signOutFailed) {
                this.signOutFailed = false;
                this.screenState = ScreenState.LogOut;
                this.applyStateConfig();
                spineAnimationPlayer = this.screenManager;
                spineAnimationPlayer.setAnimationLooping(this.screenEnterAnim, false);
            } else if (this.signInFailed) {
                this.signInFailed = false;
                this.screenState = ScreenState.LogIn;
                // Clearing logInType lets the user pick a provider again on the login panel.
                this.logInType = null;
                this.applyStateConfig();
                spineAnimationPlayer = this.screenManager;
                spineAnimationPlayer.setAnimationLooping(this.screenEnterAnim, false);
            } else if (this.pendingAreYouSure) {
                this.pendingAreYouSure = false;
                this.screenState = ScreenState.AreYouSure;
                this.applyStateConfig();
                spineAnimationPlayer = this.screenManager;
                spineAnimationPlayer.setAnimationLooping(this.screenEnterAnim, false);
            } else if (this.pendingDisconnect) {
                this.pendingDisconnect = false;
                this.screenState = ScreenState.Disconnected;
                this.applyStateConfig();
                spineAnimationPlayer = this.screenManager;
                spineAnimationPlayer.setAnimationLooping(this.screenEnterAnim, false);
            } else if (this.screenState == ScreenState.AreYouSure) {
                this.screenState = ScreenState.LogOut;
                this.applyStateConfig();
                spineAnimationPlayer = this.screenManager;
                spineAnimationPlayer.setAnimationLooping(this.screenEnterAnim, false);
            } else {
                owner.popView();
            }
        } else if (animationID == this.screenClosePressAnim) {
            this.handleFailDismiss();
        } else if (animationID == this.screenActionAnim) {
            this.handleConfirm();
        } else if (animationID == this.loginFbPressAnim) {
            spineAnimationPlayer = this.screenManager;
            spineAnimationPlayer.setAnimationLooping(this.screenIdleAnim, true);
            this.signInState = 1;
            this.waitTimer.start();
            this.signInFacebook();
        } else if (animationID == this.loginGooglePressAnim) {
            spineAnimationPlayer = this.screenManager;
            spineAnimationPlayer.setAnimationLooping(this.screenIdleAnim, true);
            this.signInState = 1;
            this.waitTimer.start();
            this.signInGoogle();
        } else if (animationID == areYouSureYesPressId) {
            this.handleConfirm();
        } else if (animationID == areYouSureNoPressId) {
            this.handleFailDismiss();
        }
    }

    /**
     * Releases the skeleton player and drops both panel objects; onUnload rebuilds them.
     */
    @Override
    public void onPause() {
        if (this.screenManager != null) {
            this.screenManager.release();
        }
        this.screenManager = null;
        this.uiPanel = null;
    }

    /**
     * Resets the flow for a new showing: login buttons, the sync id label, a new five-second
     * timer, cleared flags and keys, then the opening panel by account, Google signed in first,
     * then Facebook, else LogIn, and starts its enter animation.
     */
    @Override
    public void onResume() {
        this.selectLoginButtons(this.createLoginOptions());
        this.cloudSyncId = CloudSync.getSyncId();
        if (this.cloudSyncId == 0) {
            this.cloudSyncButton.setText("Load Cloud Sync ID", 300.0f);
        } else {
            this.cloudSyncButton.setText("Cloud Sync ID Loaded: " + this.cloudSyncId, 410.0f);
        }
        this.waitTimer = new FrameTimer(5.0f);
        this.signInState = 0;
        this.textKey = null;
        this.messageKey = null;
        this.signInFailed = false;
        this.signOutFailed = false;
        this.pendingAreYouSure = false;
        this.pendingDisconnect = false;
        String tGoogleAccount = CloudSync.getGoogleAccount();
        if (tGoogleAccount != null && !tGoogleAccount.equals("---")) {
            this.screenState = ScreenState.LogOut;
            this.logInType = LogInType.Google;
            this.applyStateConfig();
        } else {
            String tFacebookAccount = CloudSync.getFacebookAccount();
            if (tFacebookAccount != null && !tFacebookAccount.equals("---")) {
                this.screenState = ScreenState.LogOut;
                this.logInType = LogInType.Facebook;
                this.applyStateConfig();
            } else {
                this.screenState = ScreenState.LogIn;
                this.logInType = null;
                this.applyStateConfig();
            }
        }
        this.screenManager.setAnimationLooping(this.screenEnterAnim, false);
    }

    /**
     * Logs a game_view_screen event with screen name, DDA label, wins, level, state and, when set,
     * login type; any exception is logged through DebugManager instead of thrown.
     */
    @Override
    public void sendAnalyticsView() {
        try {
            ObjectMap<String, Object> analyticsData = new ObjectMap<>();
            analyticsData.put("ScreenName", this.screenName);
            analyticsData.put("currentDDA", "" + DdaManager.buildDdaLabel(DdaManager.ddaState));
            analyticsData.put("winCount", "" + PlayerSettings.getWins());
            analyticsData.put("level", "" + LevelInfo.buildLevelId());
            analyticsData.put("screenState", "" + this.screenState);
            LogInType tLogInType = this.logInType;
            if (tLogInType != null) {
                analyticsData.put("loginType", "" + this.logInType);
            }

            Analytics.logEvent("game_view_screen", analyticsData, false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void onLoad() {
        // Refreshes saveProvider so buttons built after a sign-in or sign-out use the new prefix.
        this.saveProvider = this.getLoginProvider();
    }

    @Override
    public void onUnload() {
        // Loads the cloud sync assets and rebuilds the skeleton player, hit panel, timer and debug
        // button, centring the skeleton on screen; the constructor calls this too.
        GameAssets.loadCloudSync();
        this.screenManager = new SpineAnimationPlayer(this, GameAssets.cloudSyncSkeleton);
        this.uiPanel = new AnimatorImpl(this.screenManager.skeleton);
        this.screenManager.skeleton.setX(GameManager.screenWidth / 2);
        this.screenManager.skeleton.setY(GameManager.screenHeight / 2);
        // Steps the new skeleton twice before it is first drawn.
        this.screenManager.update();
        this.screenManager.update();
        this.waitTimer = new FrameTimer(5.0f);
        // Debug button at half the screen width and 20 percent of its height.
        this.cloudSyncButton = SpriteNode.createText(1, "Load Cloud Sync ID", (int) (((float) GameManager.screenWidth) * 0.5f), (int) (((float) GameManager.screenHeight) * 0.2f), 270, 50);
        this.saveProvider = this.getLoginProvider();
    }

    @Override
    public void onKeyDown(int vKey) {
    }

    @Override
    public void onKeyUp(int vKey) {
    }

    @Override
    public void onBack() {
        // Same guard as taps: back plays the close press only while idle and with no request
        // waiting, so it follows the close box's path.
        if (!this.waitTimer.isRunning()) {
            if (this.screenManager.animationIndex == this.screenIdleAnim) {
                this.screenManager.setAnimationLooping(this.screenClosePressAnim, false);
            }
        }
    }

    /**
     * Panels the view can show; all() returns them in declaration order.
     */
    public static enum ScreenState {
        LogIn,
        LogOut,
        Successful,
        SignInFail,
        SignOutFail,
        AreYouSure,
        Disconnected;

        private ScreenState() {
        }

        public static ScreenState[] all() {
            return new ScreenState[]{ScreenState.LogIn, ScreenState.LogOut, ScreenState.Successful, ScreenState.SignInFail, ScreenState.SignOutFail, ScreenState.AreYouSure, ScreenState.Disconnected};
        }
    }

    /**
     * Provider behind the current panel; all() returns both in declaration order.
     */
    public static enum LogInType {
        Google,
        Facebook;

        private LogInType() {
        }

        public static LogInType[] all() {
            return new LogInType[]{LogInType.Google, Facebook};
        }
    }
}
