/*
 * Receives the platform's per-frame update and render calls and its input and lifecycle callbacks,
 * and forwards each one to the current view or to the overlay popup, which takes priority when
 * set. A view's listener stack is walked from its last entry down for update and most input, and
 * from first to last for drawing. The view itself handles that input only when its stack is empty.
 * Pointer presses and releases can be queued and are replayed after update's main work, while key
 * codes and touch coordinates feed a seed that is hashed into an id kept in preferences. Most
 * state is static, so the live instance, view, overlay, timers and id are shared app-wide until
 * reset() clears part of it, and exceptions in update and the paint passes are caught and logged
 * only while their guard timer is idle.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.OfflineLevelsConfig;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ExtensionsConfig;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import app.collections.Constants;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.SoundEffect;
import app.entity.LockableEntity;
import app.economy.PlayerSettings;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;
import app.shop.DebugMenu;
import app.shop.UpdatePopup;
import app.shop2.PurchaseFlow;
import app.shop2.ShopManager;
import autocomplete.DebugManager;
import autocomplete.DebugStats;
import autocomplete.SkeletonRecorder;
import food.DeliveryManager;
import device.DeviceUtils;
import dialogs.ErrorDialog;
import overlay.ModalOverlay;

import org.json.JSONException;

public class GameManager {

    /**
     * Started in the constructor with a 2.0 duration; update stores updateTime only when its
     * tickOnce returns true, and render stores paintTime only when its remaining value is 0, so
     * the timings are sampled rather than refreshed every frame.
     */
    public FrameTimer tickTimer;
    // Pointer presses and releases are queued and dispatched at the end of update().
    public ObjectArrayList eventQueue;
    // Guards limit how often exceptions from update and the paint passes get logged.
    public FrameTimer updateGuard;
    public FrameTimer paintGuard;
    public FrameTimer paintGuiGuard;
    public FrameTimer paintGui2Guard;
    /**
     * The view that receives update, draw and input calls; while it is null, each pass logs a
     * debug message instead.
     */
    public static BaseGameView currentCanvas;
    /**
     * When non-null, update calls only its updateScreen and skips the canvas listeners and
     * runFrame, and pointer, swipe, back, character and result events go to it instead of the
     * canvas; the render passes still draw the canvas first and the overlay afterwards.
     */
    public static UpdatePopup currentOverlay;

    public static GameManager instance;
    public static GameCameraManager screenManager;
    public static boolean isPaused;
    public static boolean isNetworkReady;
    public static boolean restartRequested;
    public static int pendingAction;
    public static boolean isFirstLaunch = true;

    public static int clickSoundId;

    public static int screenWidth;
    public static int screenHeight;

    public static boolean soundEnabled = true;
    /**
     * Both durations are in microseconds: a System.nanoTime difference divided by 1000.
     */
    public long updateTime;
    public long paintTime;
    public long frameStartTime;
    public static boolean isInitialized;
    public static int launchCount;
    public static FrameTimer pauseTimer;
    public static FrameTimer updateTimer;

    /**
     * Recomputed on every update from the GUI viewport's world size, and used to place the debug
     * info text in renderGui.
     */
    public static float offsetX;
    public static float offsetY;

    public static int loadedLevelId;

    /**
     * The queue and guard timers are created before the try block, so they exist even if a later
     * step throws; any failure inside the try is only logged, which can leave later statics such
     * as screenManager or uuid unset.
     */
    public GameManager() {
        sessionTimer = new FrameTimer(Float.MAX_VALUE / 120f);
        sessionTimer.start();
        tickTimer = new FrameTimer(2.0f);
        eventQueue = new ObjectArrayList();
        updateGuard = new FrameTimer(1.0f);
        paintGuard = new FrameTimer(1.0f);
        paintGuiGuard = new FrameTimer(1.0f);
        paintGui2Guard = new FrameTimer(1.0f);
        try {
            // Assigned first inside the try, so static callers reach this object even if a later
            // setup step fails.
            instance = this;
            screenManager = new GameCameraManager();
            pauseTimer = new FrameTimer(999999f);
            pauseTimer.start();
            updateTimer = new FrameTimer(999999f);
            isInitialized = false;
            pendingAction = -1;
            // Loads the click sound under id 1; reset() sets clickSoundId back to the same value.
            clickSoundId = 1; SoundManager.loadSound(clickSoundId, "/audio/click.wav");
            isNetworkReady = PlatformService2.hasConsent();

            // A stored UUID is reused, so the id survives restarts; without one, generateUuid
            // hashes the seed as it stands at construction time and stores the result.
            hasUuid = PreferencesStore.getString("UUID", null) != null;
            if (hasUuid) uuid = PreferencesStore.getString("UUID", "");
            else generateUuid();

            tickTimer.start();
        } catch (Throwable pe) {
            PlatformService2.logThrowable("GameManager->constructor", pe);
        }
    }

    /**
     * Refreshes the canvas and, during gameplay, the upgrade shop screen as well when one exists,
     * so both show current state.
     */
    public static void refreshCanvas() {
        if (currentCanvas == null) return;
        currentCanvas.refreshView();

        if (currentCanvas instanceof GameplayView) {
            UpgradeShopScreen upgradeScreen = GameplayView.getInstance().upgradeShopScreen;
            if (upgradeScreen != null && upgradeScreen.hasInstance()) {
                upgradeScreen.refreshView();
            }
        }
    }

    public static void onScreenSizeChanged(float width, float height) {
    }

    /**
     * Toggles the adManager of the canvas and, during gameplay, of an existing upgrade shop
     * screen; setInputEnabledWithGui differs only in calling setEnabledWithGui on the upgrade
     * screen.
     */
    public static void setInputEnabled(boolean state) {
        if (currentCanvas == null) return;
        currentCanvas.adManager.setEnabled(state);
        if (currentCanvas instanceof GameplayView) {
            UpgradeShopScreen upgradeScreen = GameplayView.getInstance().upgradeShopScreen;
            if (upgradeScreen != null && upgradeScreen.hasInstance()) {
                upgradeScreen.adManager.setEnabled(state);
            }
        }
    }

    public static void setInputEnabledWithGui(boolean state) {
        if (currentCanvas == null) return;
        currentCanvas.adManager.setEnabled(state);
        if (currentCanvas instanceof GameplayView) {
            UpgradeShopScreen upgradeScreen = GameplayView.getInstance().upgradeShopScreen;
            if (upgradeScreen != null && upgradeScreen.hasInstance()) {
                upgradeScreen.adManager.setEnabledWithGui(state);
            }
        }
    }

    /**
     * The overlay must be non-null; onEnter and onShow both run before it is published, so update
     * and input reach it only after both have run. The previous overlay is replaced without any
     * call on it.
     */
    public static void setOverlay(UpdatePopup overlay) {
        overlay.onEnter();
        overlay.onShow();
        currentOverlay = overlay;
    }

    /**
     * Raises restartRequested, which in this class only clearRestartRequest lowers, and resumes
     * all sounds.
     */
    public static void requestRestart(int code) {
        restartRequested = true;
        SoundManager.resumeAllSounds();
    }

    /**
     * Hashes the accumulated seed, marks the id as present so appendUuidSeed stops growing the
     * seed, and persists the id under "UUID", where the constructor looks for it on later
     * launches.
     */
    public static void generateUuid() {
        uuid = PlatformService2.hashWithSalt(uuidSeed);
        hasUuid = true;
        PreferencesStore.putString("UUID", uuid);
    }

    /**
     * Reads the scaled size from the platform instance on each call, independent of the
     * screenWidth and screenHeight fields.
     */
    public static int getScreenWidth() {
        return GameGDX.instance.getScaledWidth();
    }

    public static int getScreenHeight() {
        return GameGDX.instance.getScaledHeight();
    }

    /**
     * Produces text shaped like "v<app version>, sd_rc_<rule>, sd_ra_NA, LC_<count>", where sd_ra
     * falls back to NA when the remote config has no remote_asset object.
     */
    public static String getRemoteConfigInfo() throws JSONException {

        // Throws JSONException when "remote_config" or its "sd_rule_number" entry is missing;
        // callers must handle it.
        Object sd_rule_number = ExtensionsConfig.remoteConfigJson.getJSONObject("remote_config").get("sd_rule_number");

        String ra = "NA";
        if (ExtensionsConfig.remoteConfigJson.has("remote_asset")) {
            ra = ExtensionsConfig.remoteConfigJson.getJSONObject("remote_asset").getString("sd_rule_number");
        }

        return "v" + DeviceUtils.getAppVersion() + ", sd_rc_" + sd_rule_number + ", sd_ra_" + ra + ", LC_" + ExtensionsConfig.launchCount;
    }

    /**
     * Reads the same rule number as getRemoteConfigInfo, but as an int; the getAppVersion call's
     * result is discarded.
     */
    public static int getSdRuleNumber() throws JSONException {
        Object sd_rule_number = ExtensionsConfig.remoteConfigJson.getJSONObject("remote_config").get("sd_rule_number");
        DeviceUtils.getAppVersion();
        // Converts through the value's string form: a JSON 7 becomes "7" and then 7, while a value
        // whose text is not a plain integer, such as "7.0", makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt("" + sd_rule_number);
    }

    /**
     * Divides the remaining seconds by 30 and multiplies back; with integer arithmetic this rounds
     * down to a multiple of 30, so 95 becomes "90".
     */
    public static String getFormattedTime() {
        return "" + pauseTimer.getRemainingSeconds() / 30 * 30;
    }

    /**
     * Clears the static instance, view, overlay, network flag and id state; both id strings become
     * empty, and hasUuid false, so appendUuidSeed starts a fresh seed. Timers, screenManager and
     * the launch data are left as they are.
     */
    public static void reset() {
        instance = null;
        isNetworkReady = false;
        clickSoundId = 1;
        currentCanvas = null;
        currentOverlay = null;
        hasUuid = false;
        uuid = uuidSeed = "";
    }

    public static void clearRestartRequest() {
        restartRequested = false;
    }

    /**
     * Appends both values as decimal text until an id exists. For example, a press at (320, 480)
     * adds "320480" (6 chars); after a third such press the seed is 18 chars, which exceeds 13 and
     * triggers generateUuid.
     */
    public void appendUuidSeed(int val1, int val2) {
        try {
            if (!hasUuid) uuidSeed = uuidSeed + val1 + val2;
            if (!hasUuid && uuidSeed.length() > 13) generateUuid();
        } catch (Throwable pe) {
            if (GameSettings.forceDebugEnabled) pe.printStackTrace();
        }
    }

    public void resume() {
        try {
            // A view's onResume is its teardown when it is left (GameSettings.changeViewWithAds), so
            // the app's resume leaves the shown view as it is.
            if (currentCanvas == null) DebugManager.logMessage("Game.resume:->currentCanvas null", (short) 64);
        } catch (Throwable pe) {
            if (GameSettings.forceDebugEnabled) pe.printStackTrace();
        }
    }

    /**
     * Stores "0" first if no count exists, then parses, increments and saves it, so the first call
     * yields 1 and each later call yields one more.
     */
    public void incrementLaunchCount() {
        if (PreferencesStore.getString("launchCount", null) == null)
            PreferencesStore.putString("launchCount", "0");
        int intCount = Integer.parseInt(PreferencesStore.getString("launchCount", "0"));
        intCount++;
        PreferencesStore.putString("launchCount", "" + intCount);
        launchCount = intCount;

        // Only ever clears the flag, so isFirstLaunch stays true on the first launch and becomes
        // false on any later one.
        if (launchCount != 1) {
            isFirstLaunch = false;
        }
        // Runs after the new count is saved, so app initialization sees the updated launchCount.
        GameSettings.initializeApp();
        GameGDX.instance.requestRender();
    }

    public long now() {
        return System.nanoTime();
    }

    /**
     * Runs the per-frame logic and then dispatches queued pointer events; the dispatch sits
     * outside the try, so an exception in the frame logic does not drop the queued input.
     */
    public void update() {
        // Ticks before the dialog check, so session frames are counted even while a dialog box is
        // shown.
        sessionTimer.tickOnce();
        // While a dialog box is shown, everything below is skipped, including the queue dispatch;
        // queued pointer events wait for a later update.
        if (AndroidDialogbox.isDialogueBoxShown) return;
        try {
            DeliveryManager.removeExpired();
            PlayerSettings.updateEnergy();

            // Once pauseTimer reports a completed tick, it is locked.
            if (pauseTimer.tickOnce()) {
                pauseTimer.lock();
            }

            updateTimer.tickOnce();

            if (screenManager != null) {
                if (screenManager.guiViewport != null) {
                    // Worked example: a GUI world of 1280 by 720 gives offsets of 0 and 0, while a
                    // 1600-wide world gives offsetX = 640 - 800 = -160.
                    offsetX = 640 - screenManager.guiViewport.getWorldWidth() * 0.5f;
                    offsetY = 360 - screenManager.guiViewport.getWorldHeight() * 0.5f;
                }
            }

            // Marks the start of the measured section, which covers the overlay or listener
            // updates and runFrame.
            frameStartTime = now();
            if (currentOverlay != null) {
                currentOverlay.updateScreen();
            } else {
                if (currentCanvas != null) {
                    GameEvent listener;
                    // Walks from the last listener down, so the most recently added listener
                    // updates first; walking downward also lets a listener be removed from the end
                    // during its own update without skipping the rest.
                    for (int i = currentCanvas.listeners.size() - 1; i >= 0; i--) {
                        listener = (GameEvent) currentCanvas.listeners.get(i);
                        listener.updateScreen();
                    }

                    if (!ModalOverlay.isShowing()) {
                        // The canvas runs its own frame only when no listener is stacked on it and
                        // no modal overlay is showing.
                        if (currentCanvas.listeners.size() <= 0) currentCanvas.runFrame();
                    }
                } else {
                    DebugManager.logMessage("Game.update:->currentCanvas null", (short) 64);
                }
            }
            if (tickTimer.tickOnce()) updateTime = (now() - frameStartTime) / 1000;
            DebugManager.updateWindows();
        } catch (Throwable pe) {
            // Only the first exception after the guard goes idle is logged. The guard is then
            // started and is stopped after its tickOnce reports true, so an exception that repeats
            // every frame is not logged every frame.
            if (!updateGuard.isRunning()) {
                updateGuard.start();
                PlatformService2.logThrowable("GameManager->update", pe);
            }
            if (GameSettings.forceDebugEnabled) pe.printStackTrace();
        }
        if (updateGuard.tickOnce()) updateGuard.stopTimer();

        // Each event is replayed as a press when its type is TYPE_PRESS, and as a release
        // otherwise. The loop re-reads size() on each pass, so events queued during dispatch are
        // handled in the same loop before the clear.
        if (eventQueue.size() > 0) {
            QueuedPointerEvent event;
            for (int i = 0; i < eventQueue.size(); i++) {
                event = (QueuedPointerEvent) eventQueue.get(i);
                if (event.type == QueuedPointerEvent.TYPE_PRESS)
                    onPointerPressed(event.pointerId, event.pointerX, event.pointerY);
                else onPointerReleased(event.pointerId, event.pointerX, event.pointerY);
            }
            eventQueue.clear();
        }
    }

    /**
     * Draws the canvas and then its listeners from first to last, so later listeners paint over
     * earlier ones, with the overlay drawn last on top.
     */
    public void render(PolygonSpriteBatch g, float deltaTime) {
        try {
            frameStartTime = now();
            if (currentCanvas != null) {
                Bitmap.clearDepth();
                if (currentCanvas != null) currentCanvas.drawFrame(g, deltaTime);
                GameEvent listener;
                for (int i = 0; i < currentCanvas.listeners.size(); i++) {
                    // Re-checks the index and skips null entries, in case drawing a listener
                    // shrinks the list.
                    if (i < currentCanvas.listeners.size() && (listener = (GameEvent) currentCanvas.listeners.get(i)) != null)
                        listener.drawFrame(g, deltaTime);
                }
            } else {
                DebugManager.logMessage("Game.paint:->currentCanvas null", (short) 64);
                Bitmap.setClearColor(RgbaColor.black);
                Bitmap.clearDepth();
            }
            if (currentOverlay != null) currentOverlay.drawScreen(g);
            // paintTime covers the canvas, listeners and overlay drawing, in microseconds.
            if (tickTimer.getRemaining() == 0)
                paintTime = (now() - frameStartTime) / 1000;
            if (DebugStats.enabled)
                DebugStats.show("rc", GameGDX.instance.spriteBatch.renderCalls);
            DebugStats.show("UpdateTime us", updateTime);
            DebugStats.show("PaintTime us", paintTime);
            // 16666 is the microsecond budget of one frame at 60 frames per second (1,000,000 / 60
            // is about 16666).
            DebugStats.show("TotalFrameTime us", paintTime + updateTime + " / 16666");
            DebugManager.renderWindows(g);
        } catch (Throwable pe) {
            if (!paintGuard.isRunning()) {
                paintGuard.start();
                PlatformService2.logThrowable("GameManager->paint", pe);
            }
            if (GameSettings.forceDebugEnabled) pe.printStackTrace();
        }
        if (paintGuard.tickOnce()) paintGuard.stopTimer();
    }

    /**
     * Unlike the other passes, there is no try block here, so an exception from drawModels reaches
     * the caller.
     */
    public void render3D(ModelBatch mb) {
        if (currentCanvas != null) {
            currentCanvas.drawModels(mb);
        } else {
            DebugManager.logMessage("Game.paint3D:->currentCanvas null", (short) 64);
        }
    }

    /**
     * Draws the canvas sprites, the modal overlay and then the listeners' sprites, so listeners
     * appear above the modal layer; the overlay popup, the debug overlay and the optional labels
     * come after.
     */
    public void renderGui(PolygonSpriteBatch g) {
        try {
            if (currentCanvas != null) {
                currentCanvas.drawSprites(g);
                ModalOverlay.paint(g);
                for (int i = 0; i < currentCanvas.listeners.size(); i++)
                    ((GameEvent) currentCanvas.listeners.get(i)).drawSprites(g);
                if (DebugStats.enabled)
                    DebugStats.show("rc_gui", GameGDX.instance.spriteBatch.renderCalls);
            } else {
                DebugManager.logMessage("Game.paintGUI:->currentCanvas null", (short) 64);
                // With no canvas and top-level debug off, this returns early and skips the
                // overlay, debug overlay, labels and the guard tick below.
                if (!DebugManager.topLevelDebug) return;
            }

            if (currentOverlay != null) currentOverlay.drawOverlay(g);
            DebugManager.getInstance().renderOverlay(g);

            // A nested try keeps a failure in this label from reaching the outer handler and its
            // guard logging.
            if (GameSettings.isClearIapBuild) {
                try {
                    Bitmap.drawTextRed(g, "CLEAR IAP APK", screenWidth / 2, screenHeight / 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable pe) {
            if (!paintGuiGuard.isRunning()) {
                paintGuiGuard.start();
                PlatformService2.logThrowable("GameManager->paintGUI", pe);
            }
            if (GameSettings.forceDebugEnabled) pe.printStackTrace();
        }
        if (paintGuiGuard.tickOnce()) paintGuiGuard.stopTimer();

        // This block lies outside the outer try, so an exception from getAdCount reaches the
        // caller, while remote config errors are swallowed by the inner catch.
        if (!GameSettings.isReleaseBuild || GameSettings.forceShowDebugInfo) {
            Bitmap.drawTextRed(g, "getNumberOfOfflineLevelsInWallet " + OfflineLevelsConfig.getAdCount(), screenWidth / 2, screenHeight * 0.98f);

            try {
                // Any missing remote config key makes getRemoteConfigInfo throw, and then the
                // whole info line is skipped for that frame.
                StringBuilder stringBuilder = new StringBuilder(getRemoteConfigInfo());
                if (ExtensionsConfig.remoteConfigJson.has("isTestDevice")) {
                    stringBuilder.append(", testDevice=" + Boolean.parseBoolean(ExtensionsConfig.remoteConfigJson.get("isTestDevice").toString()));
                } else {
                    stringBuilder.append(", testDevice=NA");
                }
                stringBuilder.append(", launchCount=" + ExtensionsConfig.launchCount);
                Bitmap.drawTextAlpha(g, stringBuilder.toString(), offsetX + 20, offsetY + 0, 0.7f, 200);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws the canvas foreground only, with its own guard so that its failures are logged
     * separately from the other passes.
     */
    public void renderOverlayGui(PolygonSpriteBatch g) {
        try {
            if (currentCanvas != null) currentCanvas.drawForeground(g);
        } catch (Throwable pe) {
            if (!paintGui2Guard.isRunning()) {
                paintGui2Guard.start();
                PlatformService2.logThrowable("GameManager->paintGUI2", pe);
            }
            if (GameSettings.forceDebugEnabled) pe.printStackTrace();
        }
        if (paintGui2Guard.tickOnce()) paintGui2Guard.stopTimer();
    }

    /**
     * Unlike taps, a swipe goes to every listener from last to first, and none can stop it from
     * reaching the rest.
     */
    public void handleSwipe(int deltaX, int deltaY) {
        if (currentOverlay != null) {
            currentOverlay.onTouchMove(deltaX, deltaY);
        } else {
            if (currentCanvas != null) {
                if (currentCanvas.listeners.size() > 0) {
                    for (int i = currentCanvas.listeners.size() - 1; i >= 0; i--) {
                        ((GameEvent) currentCanvas.listeners.get(i)).onSwipe(deltaX, deltaY);
                    }
                } else {
                    currentCanvas.onSwipe(deltaX, deltaY);
                }
            } else {
                DebugManager.logMessage("Game.handleSwipe:->currentCanvas null", (short) 64);
            }
        }
        // The debug manager receives every move, whether or not an overlay or canvas handled it.
        DebugManager.getInstance().onPointerMove(deltaX, deltaY);
    }

    /**
     * The modal overlay sees keys first; the top listener, or the canvas when the stack is empty,
     * is skipped while the top-level debug menu is open.
     */
    public void onKeyDown(int keyCode, int type) {
        try {
            // A key consumed by the modal overlay returns at once, so it neither feeds the id seed
            // nor reaches the debug manager.
            if (ModalOverlay.onKeyDown(keyCode)) return;
            if (keyCode == 178 && DebugManager.topLevelDebug) Bitmap.onDebugKey();
            if (currentCanvas != null) {
                if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.menuOpen)) {
                    if (currentCanvas.listeners.size() > 0) {
                        ((GameEvent) currentCanvas.listeners.get(currentCanvas.listeners.size() - 1)).onKeyDown(keyCode);
                    } else {
                        currentCanvas.onKeyPressed(keyCode, type);
                    }
                } else {
                    DebugManager.logMessage("Game.keyPressed:->currentCanvas null", (short) 64);
                }
            } else {
                DebugManager.logMessage("Game.keyPressed:->currentCanvas null", (short) 64);
            }
            // Passes the key code twice, so each press adds its code twice to the seed.
            appendUuidSeed(keyCode, keyCode);
            DebugManager.getInstance().onKeyDown(keyCode, type);
        } catch (Throwable pe) {
            if (GameSettings.forceDebugEnabled) pe.printStackTrace();
        }
    }


    /**
     * Release goes to the top listener or to the canvas, and then to the debug manager. Either of
     * the two listed key codes is then treated as a back press through onBackKey.
     */
    public void onKeyUp(int keyCode, int type) {
        if (ModalOverlay.onKeyUp(keyCode)) return;
        if (currentCanvas != null) {
            if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.menuOpen)) {
                if (currentCanvas.listeners.size() > 0) {
                    ((GameEvent) currentCanvas.listeners.get(currentCanvas.listeners.size() - 1)).onKeyUp(keyCode);
                } else {
                    currentCanvas.onKeyReleased(keyCode, type);
                }
            } else {
                DebugManager.logMessage("Game.keyPressed:->currentCanvas null", (short) 64);
            }
        } else {
            DebugManager.logMessage("Game.keyReleased:->currentCanvas null", (short) 64);
        }
        DebugManager.getInstance().onKeyUp(keyCode, type);
        if (keyCode == 122 || keyCode == 131) {
            onBackKey();
        }
    }

    /**
     * Only the top listener, or the canvas when none is stacked, receives mouse movement.
     */
    public void onMouseMoved(int screenX, int screenY) {
        if (currentOverlay != null) {
            currentOverlay.onTouchMove(screenX, screenY);
        } else {
            if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.menuOpen)) {
                if (currentCanvas.listeners.size() > 0) {
                    ((GameEvent) currentCanvas.listeners.get(currentCanvas.listeners.size() - 1)).onMouseMoved(screenX, screenY);
                } else {
                    currentCanvas.onMouseMoved(screenX, screenY);
                }
            }
        }
    }

    /**
     * Character input skips the listener stack and goes straight to the overlay or the canvas, and
     * then always to the debug manager.
     */
    public void onCharacter(int keyCode, String characterKey) {
        if (currentOverlay != null) {
            currentOverlay.onKeyEvent(keyCode, characterKey);
        } else {
            if (currentCanvas != null) currentCanvas.onStringEvent(keyCode, characterKey);
            else DebugManager.logMessage("Game.onBackKey:->currentCanvas null", (short) 64);
        }
        DebugManager.getInstance().onCharacter(keyCode, characterKey);
    }

    /**
     * Only the top listener handles back; the canvas's own onBackPressed runs only when its stack
     * is empty.
     */
    public void onBackKey() {
        try {
            if (currentOverlay != null) {
                currentOverlay.onBack();
            } else {
                if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.menuOpen)) {
                    if (currentCanvas.listeners.size() > 0) {
                        if (currentCanvas.listeners.size() - 1 >= 0) {
                            ((GameEvent) currentCanvas.listeners.get(currentCanvas.listeners.size() - 1)).onBackPressed();

                        }
                    } else {
                        currentCanvas.onBackPressed();
                    }
                } else {
                    DebugManager.logMessage("Game.onBackKey:->currentCanvas null", (short) 64);
                }
            }
            // The debug manager is told of a key-down with code 131 on every back action, whoever
            // handled it.
            DebugManager.getInstance().onKeyDown(131, 0);
        } catch (Throwable pe) {
            if (GameSettings.forceDebugEnabled) pe.printStackTrace();
        }
    }

    /**
     * Routes results by request code: error dialog, SKU refresh and purchase restart, store
     * purchase, and otherwise the overlay or canvas. Branches that read data[0] need a non-null,
     * non-empty array; otherwise the exception is caught here.
     */
    public void onActivityResult(int requestCode, int resultCode, String[] data) {
        try {
            if (requestCode == Constants.ERROR_ID) {
                if (resultCode == 0) ErrorDialog.onCancelled();
            } else if (requestCode == 2006) {
                String updateSKU = data[0];
                LockableEntity e = (LockableEntity) GameMap.namedEntities.get(updateSKU);
                if (e != null) {
                    e.refreshView();
                }
                // Returning here also skips the debug manager notification at the end.
                if (resultCode == 1) {
                    return;
                }
                PurchaseFlow.startPurchase(2006, data);
            } else if (requestCode == GameIds.purchaseRequestCode) {
                // A zero result completes the purchase of the SKU in data[0]; any other result
                // resets the purchase flow.
                if (resultCode == 0) {
                    ShopManager.purchaseItem(data[0], 100, 2, 1);
                } else {
                    PurchaseFlow.reset();
                }
            } else if (currentOverlay != null) {
                // Request codes not handled above go to the overlay if one is set, and to the
                // canvas otherwise.
                currentOverlay.onCommand(requestCode, resultCode, data);
            } else {
                if (currentCanvas != null) {
                    currentCanvas.onDataEvent(requestCode, resultCode, data);
                } else {
                    DebugManager.logMessage("Game.onBackKey:->currentCanvas null", (short) 64);
                }
            }
            DebugManager.getInstance().onActivityResult(requestCode, resultCode);
        } catch (Throwable pe) {
            if (GameSettings.forceDebugEnabled) pe.printStackTrace();
        }
    }

    /**
     * A newly connected controller makes the current canvas run its onEnter again.
     */
    public void onControllerConnected(Controller controller) {
        if (currentCanvas != null) {
            currentCanvas.onEnter();
        }
    }

    /**
     * Drag events go to every stacked listener from last to first without a stop, and then always
     * to the debug manager.
     */
    public void onPointerDragged(int pointerId, int pointerX, int pointerY) {
        try {
            if (currentOverlay != null) {
                currentOverlay.onPointerDrag(pointerId, pointerX, pointerY);
            } else {
                if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.menuOpen)) {
                    // When recording is on, the position is recorded before the event is
                    // dispatched.
                    if (SkeletonRecorder.enabled) {
                        SkeletonRecorder.recordEntry(null, new Vector32(pointerX, pointerY), true);
                    }

                    if (currentCanvas.listeners.size() > 0) {
                        for (int i = currentCanvas.listeners.size() - 1; i >= 0; i--) {
                            ((GameEvent) currentCanvas.listeners.get(i)).onTouchDragged(pointerId, pointerX, pointerY);
                        }
                    } else {
                        currentCanvas.onTouchDown(pointerId, pointerX, pointerY);
                    }
                } else {
                    DebugManager.logMessage("Game.pointerDragged:->currentCanvas null", (short) 64);
                }
            }
            DebugManager.getInstance().onTouchDragged(pointerId, pointerX, pointerY);
        } catch (Throwable pe) {
            if (GameSettings.forceDebugEnabled) pe.printStackTrace();
        }
    }

    /**
     * Queued events are only handled when the next update reaches its dispatch loop.
     */
    public void queuePointerPress(int pointerId, int pointerX, int pointerY) {
        eventQueue.add(new QueuedPointerEvent(QueuedPointerEvent.TYPE_PRESS, pointerId, pointerX, pointerY));
    }

    /**
     * Listeners are tried from the top down until one returns true. With no listeners, the modal
     * overlay can consume the press, which returns early and skips the seed and the debug call.
     */
    public void onPointerPressed(int pointerId, int pointerX, int pointerY) {
        try {
            if (currentOverlay != null) {
                currentOverlay.onPointerDown(pointerId, pointerX, pointerY);
            } else {
                if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.menuOpen)) {
                    if (SkeletonRecorder.enabled) {
                        SkeletonRecorder.recordEntry(null, new Vector32(pointerX, pointerY), true);
                    }

                    if (currentCanvas.listeners.size() > 0) {
                        for (int i = currentCanvas.listeners.size() - 1; i >= 0; i--) {
                            if (((GameEvent) currentCanvas.listeners.get(i)).onTouchPressed(pointerId, pointerX, pointerY)) {
                                break;
                            }
                        }
                    } else {
                        if (ModalOverlay.onPointerPressed(pointerId, pointerX, pointerY)) {
                            return;
                        }
                        currentCanvas.onTouchDragged(pointerId, pointerX, pointerY);
                    }
                } else {
                    DebugManager.logMessage("Game.pointerPressed:->currentCanvas null", (short) 64);
                }
            }
            // Press coordinates feed the id seed; the modal early return above bypasses this.
            appendUuidSeed(pointerX, pointerY);
            DebugManager.getInstance().onTouchDown(pointerId, pointerX, pointerY);
        } catch (Throwable pe) {
            if (GameSettings.forceDebugEnabled) pe.printStackTrace();
        }
    }

    /**
     * Pairs with queuePointerPress; update replays both kinds in the order they were queued.
     */
    public void queuePointerRelease(int pointerId, int pointerX, int pointerY) {
        eventQueue.add(new QueuedPointerEvent(QueuedPointerEvent.TYPE_RELEASE, pointerId, pointerX, pointerY));
    }

    /**
     * Mirrors onPointerPressed: a listener returning true stops the downward walk, and a modal
     * consumption returns before the debug manager is told.
     */
    public void onPointerReleased(int pointerId, int pointerX, int pointerY) {
        try {
            if (currentOverlay != null) {
                currentOverlay.onPointerUp(pointerId, pointerX, pointerY);
            } else {
                if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.menuOpen)) {
                    if (currentCanvas.listeners.size() > 0) {
                        for (int i = currentCanvas.listeners.size() - 1; i >= 0; i--) {
                            if (((GameEvent) currentCanvas.listeners.get(i)).onTouchReleased(pointerId, pointerX, pointerY)) {
                                break;
                            }
                        }
                    } else {
                        if (ModalOverlay.onPointerReleased(pointerId, pointerX, pointerY)) {
                            return;
                        }
                        currentCanvas.onTouchMoved(pointerId, pointerX, pointerY);
                    }
                } else {
                    DebugManager.logMessage("Game.pointerReleased:->currentCanvas null", (short) 64);
                }
            }
            DebugManager.getInstance().onTouchUp(pointerId, pointerX, pointerY);
        } catch (Throwable pe) {
            if (GameSettings.forceDebugEnabled) pe.printStackTrace();
        }
    }

    /**
     * Forwards the app pause to the canvas; a failure is printed only when forced debug is on.
     */
    public void pause() {
        try {
            if (currentCanvas != null) currentCanvas.onPause();
            else DebugManager.logMessage("Game.pause:->currentCanvas null", (short) 64);
        } catch (Throwable pe) {
            if (GameSettings.forceDebugEnabled) pe.printStackTrace();
        }
    }

    /**
     * Seed text built by appendUuidSeed; once hasUuid is true it stops growing until reset()
     * clears it.
     */
    public static String uuidSeed;
    public static String uuid;
    public static boolean hasUuid;

    /**
     * Snapshot of one pointer event waiting in eventQueue; update compares type with TYPE_PRESS
     * and treats any other value as a release.
     */
    public static class QueuedPointerEvent {
        public static int TYPE_PRESS = 1;
        public static int TYPE_RELEASE = 2;

        public int type;
        public int pointerId;
        public int pointerX;
        public int pointerY;

        public QueuedPointerEvent(int type, int id, int pointerX, int pointerY) {
            this.type = type;
            this.pointerId = id;
            this.pointerX = pointerX;
            this.pointerY = pointerY;
        }
    }

    /**
     * Delegates to requestRestart with the same code.
     */
    public static void quit(int code) {
        requestRestart(code);
    }

    /** After a purchase the canvas shows the new state. */
    public static void onPurchaseCompleted() {
        refreshCanvas();
    }

    /**
     * Writes every pending preference change, including the stored UUID and launch count.
     */
    public static void flush() {
        PreferencesStore.flushAll();
    }

    /**
     * Runs the full GUI pass, including the debug labels, so calling it in the same frame as
     * renderGui draws that content twice.
     */
    public void drawBackdrop(PolygonSpriteBatch g) {
        renderGui(g);
    }

    /**
     * Dialog results reuse the character path, so they reach the overlay or the canvas through
     * onStringEvent.
     */
    public void onDialogResult(int id, String value) {
        onCharacter(id, value);
    }

    /** A controller that goes away pauses the game like the back key. */
    public void onControllerDisconnected(com.badlogic.gdx.controllers.Controller controller) {
        onBackKey();
    }

    /** Counts the frames of this session (started when the GameManager is made). */
    public static FrameTimer sessionTimer;
}
