/*
 * Drives a libGDX application. Startup is spread over several render calls by runInitStep. After
 * that, each render runs fixed 16 ms update steps on GameManager and then draws the scene in the
 * passes listed in renderOrder. Keyboard, pointer and controller events arrive through the
 * InputProcessor and ControllerListener methods, and pointer positions are unprojected into GUI
 * viewport coordinates before GameManager and SwipeTracker see them. Queued work runs either on
 * the render thread, one task per frame, or in batches on a single background executor, while
 * preference flushes go to a separate executor.
 */
package com.taltavik.platform;

import autocomplete.FreeScroller;

import app.screens.GameplayView;

import app.levelselect.LevelStartScreen;

import app.collections.PreferencesStore;
import app.collections.ParticlePool;
import app.collections.PlatformService2;
import app.collections.PlatformInterface;
import app.collections.SwipeTracker;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.gamemanager.CameraController;
import com.taltavik.gamemanager.CameraShake;
import com.taltavik.gamemanager.GameInitializer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.inputmapping.EntitySelector;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.collections2.ObjectMap;

import app.economy.Currency;

import analytics.Analytics;

import autocomplete.StatsWindow;
import autocomplete.EntityEditorWindow;
import autocomplete.DebugManager;
import autocomplete.ScreenRecorder;
import autocomplete.SkeletonRecorder;

/**
 * initRendering registers this class as the input processor and as a controller listener, so its
 * event methods run only after that step; several of them use inputHandler and
 * GameManager.screenManager without null checks.
 */
public class GameGDX extends ApplicationAdapter implements InputProcessor, ControllerListener {

    /**
     * Target that smoothedScale eases toward once per frame in render pass 2, where the eased
     * value becomes the sprite batch alpha for the backdrop and overlay drawing.
     */
    public static float targetScale = 1.0f;
    /**
     * Alpha applied to the batch colour only for renderOverlayGui in pass 2.
     */
    public static float overlayAlpha = 1.0f;

    /**
     * Set together with viewportOffsetY by resize, from half the gap between the world and GUI
     * viewport world heights.
     */
    public static int viewportOffsetX;
    public static int viewportOffsetY = -999;


    public static GameGDX instance = null;
    /**
     * Id of the thread that called create, which is the render thread; renderScene hands it to
     * FreeScroller each frame.
     */
    public static long mainThreadId = 0;

    /**
     * Both fill counters are zeroed at the start of renderScene and, with stats on, shown divided
     * by the design area of 1280 × 720 = 921600 pixels, so a count of 1843200 reads as 2.000
     * screens.
     */
    public static double pixelFillCount = 0f;
    public static double textureFillCount = 0f;


    public static boolean initialized;


    public static EntitySelector inputHandler;
    public static boolean ready;
    /**
     * frameTimeAccum and frameCounter collect 60 samples in updateFrameTime before
     * averageFrameTime is refreshed.
     */
    public float frameTimeAccum;
    public float averageFrameTime;
    public Matrix4 projectionMatrix;
    public Matrix4 uiProjectionMatrix;
    /**
     * Raised by each startLoadingThread call, and set back to 0 by initRendering or when the
     * loading thread finishes.
     */
    public int loadCount;
    public long accumulatedTime;
    public GameSkeletonRenderer skeletonRenderer;
    public PolygonSpriteBatch spriteBatch;
    public ModelBatch modelBatch;
    public GameManager screenManager;
    public SwipeTracker inputListener;
    public int screenWidth;
    public int screenHeight;
    public Thread loadingThread;
    public int drawCallCount;
    public long lastFrameTime;
    /**
     * Milliseconds not yet consumed by fixed update steps; render adds each frame's clamped
     * elapsed time and takes 16 per step.
     */
    public long frameAccumulator;
    public long lastNanoTime;
    public long frameStartTime;
    public static ParticlePool overlayRenderer;
    public long frameEndTime;
    /**
     * Eased toward targetScale once per renderScene and used as an alpha value, not as a size.
     */
    public float smoothedScale = 1.0f;
    public final int frameMillis;
    public final int renderPassCount;
    public final int maxStepCount;
    public boolean debugEnabled;
    /**
     * True after keyboard or mouse input and false after controller input, so it records which
     * kind of device was used last.
     */
    public static boolean inputActive;
    public Random random;
    public boolean loading;
    /**
     * Order of the passes in renderScene: 1 world sprites, 3 3D models, 2 backdrop, overlay and
     * GUI, 4 map objects.
     */
    public int[] renderOrder;
    public boolean focusLost;
    public boolean paused;
    public long deltaNanos;
    public int frameCounter;
    public float[] samples;
    /**
     * Static startup step counter; create sets it to 0 and runInitStep advances it until it
     * reaches 6.
     */
    public static int initStep;
    /**
     * defaultShader is the batch's own shader, captured in initRendering; highpShader is a copy
     * whose fragment source has mediump replaced by highp.
     */
    public static ShaderProgram defaultShader;
    public static ShaderProgram highpShader;
    public int activePointer;
    public Vector2 touchPoint;


    /**
     * Filled from any thread under its own lock by postToBackground, and drained by render into
     * one batch per frame.
     */
    public static final ArrayList backgroundTasks = new ArrayList();
    public Runnable[] pendingRunnables;
    /**
     * Not locked; render runs at most one entry per frame, taken from its head.
     */
    public static final ArrayList mainThreadTasks = new ArrayList();

    /**
     * Both are single-thread executors: backgroundExecutor runs the batches of background tasks in
     * order, and assetExecutor runs preference flushes, so each keeps its own tasks serialized.
     */
    public ExecutorService backgroundExecutor;
    public ExecutorService assetExecutor;
    /**
     * Records which shader the sprite batch holds now; renderScene puts it back to mediump at the
     * start of each frame.
     */
    public shaderPrecsions precision;
    public PlatformInterface platformHandler;


    public GameGDX(PlatformInterface iMobAdMgr) {
        // Only fixed values and plain allocations are set here; the batch, the shaders and the
        // GameManager are created later in initRendering.
        this.frameMillis = 16;
        this.renderPassCount = 2;
        this.maxStepCount = 10;
        this.debugEnabled = false;
        this.random = new Random();
        this.loading = false;
        this.renderOrder = new int[]{1, 3, 2, 4};
        this.focusLost = false;
        this.paused = false;
        this.deltaNanos = 1L;
        this.frameCounter = 0;
        this.samples = new float[3];
        this.activePointer = -1;
        this.touchPoint = new Vector2();

        this.pendingRunnables = null;
        this.backgroundExecutor = Executors.newSingleThreadExecutor();
        this.assetExecutor = Executors.newSingleThreadExecutor();
        this.precision = shaderPrecsions.mediump;

        // Publishing instance and replacing the static overlayRenderer here means static code
        // reaches the most recently constructed GameGDX.
        instance = this;
        this.platformHandler = iMobAdMgr;
        overlayRenderer = new ParticlePool();
        this.smoothedScale = 1.0f;
        targetScale = 1.0f;
    }

    public static void reset() {
    }

    /**
     * Unlike postToBackground(), this does not lock the list, so callers should be on the render
     * thread, where render() drains it.
     */
    public static void postToMainThread(Runnable runnable) {
        mainThreadTasks.add(runnable);
    }

    public static void postToBackground(Runnable runnable) {
        // The lock matches the copy-and-clear in render, so a task added from another thread lands
        // in either this frame's batch or the next one.
        synchronized (backgroundTasks) {
            backgroundTasks.add(runnable);
        }
    }

    public static void setLoadCount(GameGDX game, int count) {
        game.loadCount = count;
    }

    // Runs one startup step per call; returns true until startup has finished.
    public final boolean runInitStep() {
        int step;

        // render calls this first each frame and draws nothing while it returns true. With create
        // setting initStep to 0, step 0 only advances, step 1 calls platformHandler.onStop, step 3
        // builds rendering and step 5 resizes; a value of 6 or more means startup is done.
        step = initStep;
        if (step < 6) {

            if (step == 0) {
                initStep++;
                return true;
            }
            if (step == 1) {
                initStep++;
                this.platformHandler.onStop();
                return true;
            }
            // Steps 2 and 4 leave initStep unchanged and keep reporting startup as running.
            if (step == 2 || step == 4) return true;
            if (step == 3) {
                // Step 3 increments twice around initRendering, so initStep goes from 3 to 5 and
                // step 4 is passed over; initRendering sees initStep as 4 while it runs.
                initStep++;
                initRendering();
                initStep++;
                return true;
            }

            if (step == 5) {
                initStep++;
                // Because this runs after initRendering, screenManager exists and the viewports
                // get their first update from the current window size.
                resize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
                return true;
            }

        } else {
            return false;
        }
        return false;
    }

    // Pointer released.
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Unprojects the raw screen position into GUI viewport coordinates, reusing touchPoint,
        // then truncates it to ints; touchDown and touchDragged use the same conversion, so all
        // three report in one coordinate space.
        Vector2 touchPoint1 = GameManager.screenManager.guiViewport.unproject(this.touchPoint.set(screenX, screenY));
        this.touchPoint = touchPoint1;
        int touchX = (int) touchPoint1.x;
        int touchY = (int) touchPoint1.y;
        this.screenManager.queuePointerRelease(pointer, touchX, touchY);
        SwipeTracker swipeTracker = this.inputListener;
        if (swipeTracker != null) {
            // The release point is added as the last swipe sample before the pointer's swipe state
            // is reset.
            swipeTracker.addSample(pointer, touchX, touchY);
            swipeTracker.reset(pointer);
        }
        return true;
    }

    public void sendHomePressedEvent() {

        // Without a current canvas there is nothing to describe, so no event is sent.
        if (GameManager.currentCanvas == null) {
            return;
        }


        // Any exception while gathering the values is printed and the event is dropped.
        try {

            ObjectMap newConfig = new ObjectMap();


            String gameplayTimeLapsed = null;
            String totalTimeLapsed = GameManager.getFormattedTime();

            String viewName = null;
            String screenName = null;
            String level = null;
            String levelObjective = null;


            if (GameManager.currentCanvas == null || GameManager.currentCanvas.viewName == null || GameManager.currentCanvas.viewName.equals("")) {
                viewName = null;
                screenName = null;
            } else {

                viewName = GameManager.currentCanvas.viewName;
                // The screen name comes from the top of the canvas's view stack, and falls back to
                // the canvas name when the stack is null or gives no screen name.
                GameScreen topScreen = (GameManager.currentCanvas.viewStack != null) ? (GameScreen) GameManager.currentCanvas.viewStack.lastOrNull() : null;
                screenName = (topScreen != null) ? topScreen.screenName : null;

                if (screenName == null) {
                    screenName = GameManager.currentCanvas.getName();
                }

                // Level id and goals are reported while gameplay or the level start screen is
                // showing; play time is reported only during gameplay itself.
                if (GameManager.currentCanvas instanceof GameplayView || LevelStartScreen.isScreenActive) {
                    level = LevelInfo.buildLevelId();
                    int stars = LevelManager.getCurrentStars();
                    levelObjective = LevelManager.getCurrentLevel().getGoalsCsv(stars);

                    if (GameManager.currentCanvas instanceof GameplayView) {
                        gameplayTimeLapsed = GameplayView.getPlayTimeText();
                    }
                }
            }

            // Each value is added only if it is non-null and not the placeholder NA, so missing
            // fields are left out of the event instead of being sent empty.
            if (viewName != null && !viewName.equals("NA")) newConfig.put("ViewName", viewName);
            if (screenName != null && !screenName.equals("NA")) newConfig.put("ScreenName", screenName);

            if (level != null && !level.equals("NA")) newConfig.put("level", level);
            if (levelObjective != null && !levelObjective.equals("NA")) newConfig.put("levelObjective", levelObjective);
            if (gameplayTimeLapsed != null && !gameplayTimeLapsed.equals("NA")) newConfig.put("gameplayTimeLapsed", gameplayTimeLapsed);
            if (totalTimeLapsed != null && !totalTimeLapsed.equals("NA")) newConfig.put("totalTimeLapsed", totalTimeLapsed);

            // When viewName is null or empty, place falls back to the canvas viewId converted to a
            // string.
            String pageName = GameManager.currentCanvas.viewName;
            // A null or empty viewName is replaced by the retry count.
            newConfig.put("place", pageName == null || pageName.equals("") ? GameManager.currentCanvas.viewId + "" : pageName);

            // Balances for currency ids 1 and 0 are sent as strings under the keys currency and
            // currencyPremium.
            newConfig.put("currency", Currency.getBalance(1) + "");
            newConfig.put("currencyPremium", Currency.getBalance(0) + "");

            Analytics.logEvent("HomePressed", newConfig, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateFrameTime(double deltaTime) {
        // Sums the samples and, on every 60th call, stores their mean and starts over; for
        // example, 60 ratios summing to 30 give averageFrameTime 0.5.
        this.frameTimeAccum = (float) (this.frameTimeAccum + deltaTime);
        this.frameCounter++;
        if (this.frameCounter == 60) {
            averageFrameTime = this.frameTimeAccum / 60.0f;
            this.frameTimeAccum = 0.0f;
            this.frameCounter = 0;
        }
    }


    // Key pressed.
    @Override
    public boolean keyDown(int keycode) {
        inputActive = true;
        // Keys go to inputHandler first; the entity editor also receives them when debug is on and
        // the platform is not Android.
        inputHandler.onKeyDown(keycode);

        if (DebugManager.topLevelDebug && !PlatformService2.isAndroid()) {
            EntityEditorWindow.getInstance().keyPressed(keycode, 0);
        }

        return true;
    }


    public boolean isRateEligible(String criteria) {
        // launchCount is stored as a string, so a stored value that is not a whole number makes
        // Integer.parseInt throw.
        int launchCount = Integer.parseInt(PreferencesStore.getString("launchCount", "0"));

        boolean eligible = true;

        // criteria selects even, odd or any launch count, and any other word makes the player
        // ineligible; for example, launchCount 3 passes odd and any but fails even.
        if (criteria.equals("even")) {
            eligible = launchCount % 2 == 0;
        } else if (criteria.equals("odd")) {
            eligible = launchCount % 2 != 0;
        } else if (!criteria.equals("any")) {
            eligible = false;
        }


        // Once rateApp holds anything other than the default NA, no criteria can make the player
        // eligible.
        if (PreferencesStore.getString("rateApp", "NA").equals("NA") == false) {
            eligible = false;
        }


        return eligible;
    }

    public void switchToHighp() {
        // Swaps to the highp shader only when the batch is not already on it; renderScene swaps
        // back at the start of the next frame, so the change lasts for the rest of the current
        // frame.
        if (precision != shaderPrecsions.highp) {
            precision = shaderPrecsions.highp;
            spriteBatch.setShader(highpShader);

        }
    }

    // Key released.
    @Override
    public boolean keyUp(int keycode) {
        inputActive = true;
        // In libGDX key codes, 4, 24 and 25 are back, volume up and volume down; any other
        // released key clears GameManager.soundEnabled, which touchDown sets again.
        if (keycode != 4 && keycode != 25 && keycode != 24) {
            GameManager.soundEnabled = false;
        }
        // Keycode 141 (F11) switches between fullscreen and windowed mode.
        if (keycode == 141 && Gdx.graphics.supportsDisplayModeChange()) {
            if (!Gdx.graphics.isFullscreen()) {
                Graphics graphics = Gdx.graphics;
                graphics.setFullscreenMode(graphics.getDisplayMode(graphics.getMonitor()));
            } else {
                // Leaving fullscreen restores a window at the 1280 × 720 design size.
                Gdx.graphics.setWindowedMode(getDesignWidth(), getDesignHeight());
            }
        }
        inputHandler.onKeyUp(keycode);

        if (DebugManager.topLevelDebug && !PlatformService2.isAndroid()) {
            EntityEditorWindow.getInstance().keyReleased(keycode, 0);
        }
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }


    public final void setCursor() {
        // The pixmap is disposed right after newCursor has built the cursor from it; the hotspot
        // 0, 0 is the image's top-left corner.
        Pixmap pixmap = new Pixmap(Gdx.files.internal("cursor.png"));
        Cursor cursor = Gdx.graphics.newCursor(pixmap, 0, 0);
        pixmap.dispose();
        Gdx.graphics.setCursor(cursor);
    }

    public int getScaledWidth() {
        // Maps the mouse x from window pixels to design pixels: with screenWidth 1920 and x 960 it
        // gives 1280 × 960 / 1920 = 640. screenWidth comes from resize.
        return (int) ((getDesignWidth() * ((float) Gdx.input.getX())) / ((float) this.screenWidth));
    }

    public int getScaledHeight() {
        return (int) ((getDesignHeight() * ((float) Gdx.input.getY())) / ((float) this.screenHeight));
    }

    public void showInterstitial() {
        this.platformHandler.showAd();
    }


    public void startLoadingThread() {
        // loadCount counts calls, and its new value, together with the current time in
        // milliseconds, names a newly created thread.
        int loadCount2 = this.loadCount + 1;
        this.loadCount = loadCount2;
        this.loading = true;


        // A second call while loadingThread is still running only bumps loadCount, sets loading and
        // logs; it does not start a new thread.
        if (this.loadingThread == null || !this.loadingThread.isAlive()) {
            this.loadingThread = new Thread(loadCount2 + "_" + System.currentTimeMillis()) {
                @Override
                public void run() {
                    // The loop ends when loading turns false, when it runs on a thread other than
                    // loadingThread, or on any exception, which is printed and clears loading.
                    // loadCount is then reset to 0.
                    while (GameGDX.this.loading) {
                        try {
                            if (Thread.currentThread().getId() != GameGDX.this.loadingThread.getId()) {
                                DebugManager.logInfo("ID does not match with current loading" + GameGDX.this.loadingThread.getName() + " thread, Breaking " + Thread.currentThread().getName());
                                break;
                            }
                            // While loading is set, updateFixedStep skips screenManager.update, so
                            // the game update runs on this thread instead, as fast as the loop
                            // turns.
                            GameGDX.this.screenManager.update();
                        } catch (Exception e) {
                            e.printStackTrace();
                            GameGDX.this.loading = false;
                            break;
                        }
                    }
                    GameGDX.setLoadCount(GameGDX.this, 0);
                }
            };
            this.loadingThread.start();
            return;
        }
        DebugManager.logInfo("Loading Thread Already Active for this instance !!");
    }

    public String getAppName() {
        return this.platformHandler.getAppName();
    }

    public int getVersionCode() {
        return this.platformHandler.getVersionCode();
    }

    public void setPlatformValue(int type, String value) {
        this.platformHandler.sendMessage(type, value);
    }

    public void reloadResources() {
        this.platformHandler.reloadResources();
    }

    public void sendEvent(int id, String value) {
        this.screenManager.onDialogResult(id, value);
    }

    public void handleResult(int requestCode, int resultCode, String[] results) {
        // A resultCode of -111 is dropped before it reaches the screen manager; every other result
        // is forwarded.
        if (resultCode == -111) {
            return;
        }
        this.screenManager.onActivityResult(requestCode, resultCode, results);
    }

    // Shuts down the executors, releases the batch and shaders, then exits the application.
    @Override
    public void dispose() {
        // shutdown lets tasks already submitted finish but does not wait for them before the batch
        // is disposed.
        backgroundExecutor.shutdown();
        assetExecutor.shutdown();
        if (spriteBatch != null) {
            spriteBatch.dispose();
        }
        if (highpShader != null) {
            highpShader.dispose();
            highpShader = null;
        }
        // defaultShader came from the batch, so it is only cleared here rather than disposed.
        defaultShader = null;
        Gdx.app.exit();
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        // Controller events clear inputActive and return false, so the event is not consumed and
        // other controller listeners still receive it.
        inputActive = false;
        inputHandler.onButtonUp(controller, buttonCode);
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        inputActive = false;
        inputHandler.onAxisMoved(controller, axisCode, value);
        return false;
    }

    @Override
    public void connected(Controller controller) {
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        inputActive = false;
        inputHandler.onButtonDown(controller, buttonCode);
        return false;
    }


    @Override
    public void disconnected(Controller controller) {
        // screenManager is null until initRendering, so a controller disconnect during startup is
        // ignored.
        final GameManager dataOfController = this.screenManager;
        if (dataOfController != null) {
            dataOfController.onControllerDisconnected(controller);
        }
    }


    public void renderScene() {

        // SkeletonRecorder advances its frame once per rendered frame, before any drawing.
        if (SkeletonRecorder.enabled) {
            SkeletonRecorder.nextFrame();
        }

        // Undoes any switch to highp made during the previous frame, so each frame starts on
        // defaultShader.
        if (precision == shaderPrecsions.highp) {
            spriteBatch.setShader(defaultShader);
            precision = shaderPrecsions.mediump;
        }

        // The per-frame counters are zeroed so the stats below cover only this frame.
        pixelFillCount = 0f;
        textureFillCount = 0f;

        drawCallCount = 0;
        Bitmap.labelCount = 0;

        int length = renderOrder.length;

        FreeScroller.setMainThreadId(mainThreadId);

        for (int i = 0; i < length; i++) {
            int pass = renderOrder[i];

            switch (pass) {
                case 1:


                    // Cameras are refreshed here only while a shake is active.
                    if (CameraShake.shaking || CameraController.shakeEnabled) {
                        GameManager.screenManager.updateCameras();

                    }
                    spriteBatch.begin();
                    spriteBatch.setColor(1, 1, 1, 1);
                    spriteBatch.setProjectionMatrix(projectionMatrix);

                    // The world pass uses projectionMatrix, which is the world camera's combined
                    // matrix, and passes a delta of 0.
                    screenManager.render(spriteBatch, 0.0f);
                    spriteBatch.end();

                    break;

                case 2:

                    // The backdrop and overlay share one begin/end with smoothedScale as alpha;
                    // the GUI overlay then gets its own begin/end so its colour can use
                    // overlayAlpha.
                    spriteBatch.begin();


                    // Eased toward targetScale by GameUtils.lerp with factor 0.1 once per frame,
                    // then used as the batch alpha.
                    smoothedScale = GameUtils.lerp(smoothedScale, targetScale, 0.1f);
                    spriteBatch.setColor(1f, 1f, 1f, smoothedScale);
                    spriteBatch.setProjectionMatrix(uiProjectionMatrix);

                    screenManager.drawBackdrop(spriteBatch);

                    overlayRenderer.draw(spriteBatch);

                    if (CameraShake.shaking || CameraController.shakeEnabled) {

                        GameManager.screenManager.paint(spriteBatch);
                    }

                    spriteBatch.end();


                    spriteBatch.begin();
                    spriteBatch.setColor(1f, 1f, 1f, overlayAlpha);
                    screenManager.renderOverlayGui(spriteBatch);
                    spriteBatch.end();

                    break;

                case 3:

                    if (this.modelBatch == null) {
                        // Without a modelBatch the 3D pass is skipped and the loop moves on to the
                        // next pass.
                        continue;
                    }
                    this.modelBatch.begin(GameManager.screenManager.worldCamera);
                    // Only the depth buffer is cleared, so the models are depth tested among
                    // themselves while the colour drawn by earlier passes stays.
                    Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
                    screenManager.render3D(this.modelBatch);
                    this.modelBatch.end();
                    if (StatsWindow.statsEnabled) {
                        StatsWindow.showValue("rc_3D", this.drawCallCount);
                    }
                    break;


                case 4:

                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(projectionMatrix);

                    // Map objects are drawn last in world coordinates, and only when a GameMap
                    // instance exists.
                    if (GameMap.getInstance() != null) {

                        GameMap.getInstance().paintObjects(spriteBatch, GameMap.cameraOffset);
                    }

                    spriteBatch.end();
                    break;

            }
        }

        if (StatsWindow.statsEnabled) {

            StatsWindow.showValue("pixel_fill (screens)", String.format("%.3f", pixelFillCount / (getDesignWidth() * getDesignHeight())));
            StatsWindow.showValue("texture_fill (screens)", String.format("%.3f", textureFillCount / (getDesignWidth() * getDesignHeight())));

            if (ScreenRecorder.isActive()) {
                ScreenRecorder.getInstance().draw(spriteBatch);
            }

            // This empty begin/end leaves uiProjectionMatrix set on the batch after the stats
            // drawing.
            spriteBatch.begin();
            spriteBatch.setProjectionMatrix(uiProjectionMatrix);
            spriteBatch.end();
        }
    }


    @Override
    public void resize(int width, int height) {
        if (this.screenManager != null) {
            // The viewports are updated without centring the camera. The GUI viewport's screen
            // height may then grow to at most 1.35 times what update gave it, capped by the window
            // height.
            GameManager.screenManager.worldViewport.update(width, height, false);

            GameManager.screenManager.guiViewport.update(width, height, false);
            int oldHeight = GameManager.screenManager.guiViewport.getScreenHeight();
            // For a 1080-pixel-high window where update gave the GUI 700: min(1080, 945) = 945,
            // the difference is 245, and screenY moves down by 245 / 2 = 122 so the taller area
            // stays centred.
            int newHeight = (int) Math.min(height, oldHeight * 1.35f);
            int diffHeight = newHeight - oldHeight;
            GameManager.screenManager.guiViewport.setScreenHeight(newHeight);
            // -999 marks the offset as not yet computed. It is recomputed on every resize so it
            // matches the current window size.
            viewportOffsetY = GameManager.screenManager.guiViewport.getScreenY() - diffHeight / 2;
            // Half the difference between the world and GUI viewport world heights; the cast
            // applies before the division, so the division by 2 is an integer division.
            viewportOffsetX = (int) (GameManager.screenManager.worldViewport.getWorldHeight() - GameManager.screenManager.guiViewport.getWorldHeight()) / 2;

            GameManager.screenManager.guiViewport.setScreenY(viewportOffsetY);
        }
        // screenWidth and screenHeight keep the raw window size for getScaledWidth and
        // getScaledHeight, and are set even before screenManager exists.
        this.screenWidth = width;
        this.screenHeight = height;
    }


    // Pointer pressed.
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Any touch sets soundEnabled again, which keyUp clears for most keys.
        GameManager.soundEnabled = true;
        Vector2 touchPoint1 = GameManager.screenManager.guiViewport.unproject(this.touchPoint.set(screenX, screenY));
        this.touchPoint = touchPoint1;
        int touchX = (int) touchPoint1.x;
        int touchY = (int) touchPoint1.y;
        this.screenManager.queuePointerPress(pointer, touchX, touchY);
        SwipeTracker swipeTracker = this.inputListener;
        if (swipeTracker != null) {
            // The pointer's previous swipe is cleared before the first sample of the new one is
            // added.
            swipeTracker.clearSwiping(pointer);
            swipeTracker.addSample(pointer, touchX, touchY);
        }
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Vector2 touchPoint1 = GameManager.screenManager.guiViewport.unproject(this.touchPoint.set(screenX, screenY));
        this.touchPoint = touchPoint1;
        int touchX = (int) touchPoint1.x;
        int touchY = (int) touchPoint1.y;
        this.screenManager.onPointerDragged(pointer, touchX, touchY);
        SwipeTracker swipeTracker = this.inputListener;
        if (swipeTracker != null) {
            swipeTracker.addSample(pointer, touchX, touchY);
        }
        return true;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        inputActive = true;
        GameManager dataOfController = this.screenManager;
        // Mouse moves before initRendering are ignored, and the event is never reported as
        // consumed.
        if (dataOfController != null) {
            dataOfController.onMouseMoved(screenX, screenY);
            return false;
        }
        return false;
    }

    @Override
    public void create() {
        // create runs on the render thread, so this is the id later handed to FreeScroller;
        // setting initStep to 0 makes render begin the startup sequence.
        mainThreadId = Thread.currentThread().getId();

        initStep = 0;
    }

    public int getDesignWidth() {
        // The 1280 × 720 design size is copied to GameManager and used to scale the mouse
        // position, size windowed mode and turn fill counts into screens.
        return 1280;
    }

    public int getDesignHeight() {
        return 720;
    }


    public final void initRendering() {
        this.loadCount = 0;

        // The event methods registered here depend on inputHandler and screenManager, which are
        // set later in this same method.
        Controllers.addListener(this);
        Gdx.input.setInputProcessor(this);

        spriteBatch = new PolygonSpriteBatch();
        // On the first call defaultShader is still null, so the batch keeps the shader it built
        // itself, and that shader is then captured as defaultShader.
        spriteBatch.setShader(defaultShader);
        defaultShader = spriteBatch.getShader();
        // The highp variant keeps the vertex source and only swaps the mediump precision qualifier
        // in the fragment source.
        highpShader = new ShaderProgram(spriteBatch.getShader().getVertexShaderSource(),
                spriteBatch.getShader().getFragmentShaderSource().replace("mediump", "highp"));


        this.skeletonRenderer = new GameSkeletonRenderer();
        this.skeletonRenderer.setPremultipliedAlpha(false);

        GameManager.screenWidth = this.getDesignWidth();
        GameManager.screenHeight = this.getDesignHeight();

        GameInitializer.initialize();

        ResourceReleaser.releaseAll();
        this.screenManager = new GameManager();


        inputHandler = new EntitySelector(this.screenManager);
        // These hold the cameras' combined matrix objects, so later camera updates show up in them
        // without reassignment.
        this.projectionMatrix = GameManager.screenManager.worldCamera.combined;
        this.uiProjectionMatrix = GameManager.screenManager.guiCamera.combined;

        this.screenManager.incrementLaunchCount();

        initialized = true;
        setCursor();
    }

    public long nanoTime() {
        return System.nanoTime();
    }

    public void updateFixedStep() {

        // The StatsWindow step counters are zeroed at the start of each fixed step.
        StatsWindow.stepCount = 0;
        StatsWindow.stepTotal = 0;


        // While the loading thread runs, input, game update and overlay slots are not advanced
        // here, because screenManager.update runs on that thread; the swipe tracker still updates.
        if (!this.loading) {
            inputHandler.update();
            screenManager.update();
            overlayRenderer.updateSlots();
        }
        SwipeTracker swipeTracker = this.inputListener;
        if (swipeTracker != null) {
            swipeTracker.update();
        }
    }


    // Per-frame loop: runs fixed 16 ms update steps, then renders.
    @Override
    public void render() {


        // Nothing else runs until startup has finished, and elapsedTime starts counting only after
        // that.
        if (runInitStep()) return;
        elapsedTime += Gdx.graphics.getDeltaTime();

        this.platformHandler.onBackPressed();
        // deltaNanos is the time since the previous render call, measured before the wait below.
        this.deltaNanos = nanoTime() - lastNanoTime;
        lastNanoTime = nanoTime();
        long currentTimeMillis = System.currentTimeMillis();
        long lastTimeMillis = this.lastFrameTime;
        // Busy-waits until at least 16 ms have passed since the previous frame; on the first frame
        // lastFrameTime is 0, so there is no wait.
        while (currentTimeMillis - lastTimeMillis < 16) {
            currentTimeMillis = System.currentTimeMillis();
            lastTimeMillis = this.lastFrameTime;
        }
        this.lastFrameTime = currentTimeMillis;
        long elapsed = currentTimeMillis - lastTimeMillis;

        // A gap over 80 ms, such as the first frame where lastFrameTime is 0, counts as a single
        // 16 ms step, so many steps are never run at once to catch up.
        if (elapsed > 80) {
            elapsed = 16;
        }
        long accumulated = this.frameAccumulator + elapsed;
        this.frameAccumulator = accumulated;
        this.accumulatedTime = accumulated;
        this.frameStartTime = nanoTime();
        // Runs one update per whole 16 ms in the accumulator and drops a leftover of 4 ms or less.
        // With 37 ms, two steps leave 21 and then 5, and the 5 is carried over; with 36 ms, the
        // second step leaves 4, which is cleared.
        while (this.frameAccumulator >= 16) {
            updateFixedStep();
            long remaining = this.frameAccumulator - 16;
            this.frameAccumulator = remaining;

            if (remaining <= 4) {
                this.frameAccumulator = 0;
            }
        }
        renderScene();

        this.frameEndTime = nanoTime();

        long frameNanos = frameEndTime - frameStartTime;
        // frameT is the share of the frame interval spent updating and drawing; 4 ms of work in a
        // 16 ms interval gives 0.25.
        float frameT = (float) frameNanos / (float) deltaNanos;


        updateFrameTime(frameT);

        // While PreferencesStore.dirty is set, a flush is submitted every frame, and the single
        // asset thread runs them one after another.
        if (PreferencesStore.dirty) {

            assetExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    PreferencesStore.flushAll();
                }
            });
        }


        try {
            // One posted task runs per frame, from the head of the list, and is removed only after
            // it returns; if it throws, the catch below prints the exception and the task stays at
            // the head for the next frame.
            if (mainThreadTasks.size() > 0) {
                Runnable runnable = (Runnable) mainThreadTasks.get(0);
                if (runnable != null) {
                    runnable.run();
                }
                mainThreadTasks.remove(0);
                if (mainThreadTasks.size() == 0) {
                    StatsWindow.showMessage("notif runnables done", 3000);
                }
            }
            // The batch is copied and the shared list cleared under the lock, so posting threads
            // wait only for the copy, and the tasks then run in posting order on
            // backgroundExecutor.
            if (backgroundTasks.size() > 0) {
                final ArrayList arrayList = new ArrayList();
                synchronized (backgroundTasks) {
                    arrayList.addAll(backgroundTasks);
                    backgroundTasks.clear();
                }
                this.backgroundExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (arrayList.size() > 0) {
                            for (int i = 0; i < arrayList.size(); i++) {
                                ((Runnable) arrayList.get(i)).run();
                            }
                            arrayList.clear();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // Scrolling is handled only on desktop and only while EntityEditorWindow.scrollActive is set.
        if (PlatformService2.isDesktop()) {
            if (EntityEditorWindow.scrollActive) {
                // Only the horizontal amount is passed on, and returning true marks the event as
                // consumed.
                EntityEditorWindow.scroll(amountX);
                return true;
            }
        }

        return false;
    }

    public void exitGame() {
        // Waits 100 ms on the calling thread before asking libGDX to exit.
        PlatformService2.sleepThread(100);
        Gdx.app.exit();

    }

    @Override
    public void pause() {
        // paused is set even before screenManager exists; the call is forwarded only once
        // initRendering has built it.
        this.paused = true;

        GameManager dataOfController = this.screenManager;
        if (dataOfController != null) {
            dataOfController.pause();
        }
    }

    @Override
    public void resume() {
        this.paused = false;
        GameManager dataOfController = this.screenManager;
        if (dataOfController != null) {
            dataOfController.resume();
        }
    }

    public enum shaderPrecsions {
        mediump,
        highp;

        /**
         * Returns a new array on each call, listing both values in declaration order.
         */
        public static shaderPrecsions[] allPrecisions() {
            return new shaderPrecsions[]{mediump, highp};
        }
    }

    /** Seconds of gameplay since the last onGameplayStart. */
    public static float elapsedTime;

    /** Runs the task on the game (render) thread; callable from any thread. */
    public static void runOnGameThread(Runnable runnable) {
        // Gdx.app.postRunnable queues the task to run on the render thread in a later frame,
        // unlike postToMainThread, which expects its caller to be on that thread already.
        Gdx.app.postRunnable(runnable);
    }

    public void requestRender() {
        Gdx.graphics.requestRendering();
    }

    /** Draws what the sprite batch has queued. */
    public void flush() {
        spriteBatch.flush();
    }

    public void onGameplayStart() {
        // After startup, render adds the libGDX delta seconds to elapsedTime each frame, so this
        // restarts the count.
        elapsedTime = 0;
    }
}
