/*
 * Shows a repeating direction arrow driven by a Spine skeleton: it plays go_right or go_left for
 * the configured cycle count, hides for invisTime through a FrameTimer when the animation
 * completes, then shows and restarts. Config is read once from a CSV into a static field and kept
 * until _deallocateStatic clears it. Switch events turn the pointer on and off, and the static
 * pointerSuppressed flag lets an active pointer with map info stop every pointer without map info
 * from drawing or updating until a mapped pointer sleeps.
 */
package com.taltavik.newgameproject;

import app.collections.PlatformService2;
import app.collections.PropertyMap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.SpineAnimationPlayer;

public class DirectionPointer extends AnimatedGameObject {
    public int invisTime;
    public int cyclesToPlay;
    public boolean activated;
    public FrameTimer timer;
    public float baseRotation;
    /**
     * Shared by all pointers: set by an active pointer with map info, cleared when such a pointer
     * sleeps.
     */
    public static boolean pointerSuppressed = false;
    public boolean isDeallocating = false;


    public static EnemyConfig config;


    public static int goRightId = PlatformService2.hashString("go_right");
    public static int goLeftId = PlatformService2.hashString("go_left");

    /**
     * Order matters: config must load before readConfig, and readConfig must run before the timer
     * is built from invisTime.
     */
    public DirectionPointer(MapObjectData mod) {
        super(340, mod);
        GameAssets.loadDirection();
        loadConfig();
        readConfig(mod.attributes);
        timer = new FrameTimer(invisTime);
        animation = new BoneAnimationController(this, GameAssets.directionSkeleton, true);
        this.baseRotation = rotation;
        refreshAnimation(true);
    }

    /**
     * Reads the CSV only on the first call; later calls reuse the static config until it is
     * cleared.
     */
    public static void loadConfig() {
        if (config != null) {
            return;
        }
        config = new EnemyConfig("Configs/GameObjects/directionPointer.csv");
    }

    /**
     * Both config values must be integer strings or parseInt throws; "activate" defaults to
     * "false", and with null attributes activated keeps its default of false.
     */
    private void readConfig(PropertyMap attributes) {
        invisTime = Integer.parseInt((String) config.properties.get("invisTime"));
        cyclesToPlay = Integer.parseInt((String) config.properties.get("numberOfCyclesToPlay"));
        if (attributes != null) {
            activated = Boolean.parseBoolean((String) attributes.getOrDefault("activate", "false"));
        }
    }

    public static void _deallocateStatic() {

        if (config != null) config.release();
        config = null;

    }

    public static void _initStatic() {
        config = null;
    }


    public DirectionPointer(float x, float y, float angle) {
        super(340);
        position.setXYZ(x, y, angle);
        drawOrder = position.z;
        GameAssets.loadDirection();
        loadConfig();
        readConfig(null);
        timer = new FrameTimer(invisTime);
        animation = new BoneAnimationController(this, GameAssets.directionSkeleton, true);
        this.baseRotation = rotation;
        refreshAnimation(true);
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Does nothing when already active; otherwise the pointer shows at once with a fresh animation
     * and any running hide timer stops.
     */
    public void activate() {
        if (isActive()) {
            return;
        }
        activated = true;
        hide = false;
        refreshAnimation(true);
        timer.stopTimer();
    }

    public void deactivate() {
        if (!isActive()) {
            return;
        }
        activated = false;
        timer.stopTimer();
        hide = true;
    }

    public boolean isActive() {
        return activated;
    }

    /**
     * Starts go_right, then for a normalized rotation strictly between 90 and 270 switches to
     * go_left and turns 180 so the arrow stays upright; a normalized 200 gives go_left and a
     * rotation of 380 % 360 = 20.
     */
    public final void refreshAnimation(boolean repeat) {
        animation.select(goRightId, repeat, cyclesToPlay);
        rotation = baseRotation % 360;
        rotation = GameUtils.normalizeDegrees(rotation);
        if (rotation > 90 && rotation < 270) {
            animation.select(goLeftId, repeat, cyclesToPlay);
            rotation += 180;
        }
        rotation = rotation % 360;
    }

    @Override
    public void _deallocateClass() {
        // The flag stops a re-entrant call during superclass teardown from releasing the timer
        // twice.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (timer != null)
            timer.release();
        timer = null;
        super._deallocateClass();

        isDeallocating = false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void animationEvent(int trackIndex, float event, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Once the play cycles finish, the pointer hides and the timer counts invisTime before
        // update shows it again.
        timer.start();
        hide = true;
    }

    @Override
    public void onSleep() {
        super.onSleep();
        // Only a pointer with map info clears the shared suppression, matching the only kind that
        // sets it.
        if (entityMapInfo != null) {
            pointerSuppressed = false;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 theSwitch, String attribute, float value) {
        // Any attribute containing "activate" is handled; zero deactivates, any other value
        // activates.
        if (attribute.contains("activate")) {
            if (value != 0) {
                activate();
            } else {
                deactivate();
            }
        }
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraPos) {
        // Pointers without map info draw nothing while the flag is set.
        if (entityMapInfo == null && pointerSuppressed) {
            return;
        }
        if (!hide) {
            SpineAnimationPlayer.drawLayer(polygonSpriteBatch, animation.skeletonBridge.skeleton, cameraPos);
        }
    }

    @Override
    public void update() {
        if (entityMapInfo != null) {
            if (activated) {
                pointerSuppressed = true;
            }
        }

        if (entityMapInfo == null && pointerSuppressed) {
            return;
        }

        if (!isActive()) {
            return;
        }
        // Hidden while the invisibility timer runs; when tick reports it done, the pointer shows
        // and the animation restarts.
        hide = timer.isRunning();
        if (timer.tick(deltaTime)) {
            hide = false;
            timer.stopTimer();
            refreshAnimation(true);
        }

        if (!hide) {
            // The scale is applied to the root bone again on each visible frame, before the
            // skeleton refresh.
            animation.skeletonBridge.skeleton.getRootBone().setScale(GameAssets.directionScale);
            animation.refresh();
        }
    }

    @Override
    public void delayedUpdate() {
    }

}
