package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import app.collections.PropertyMap;
import app.economy.PlayerSettings;
import app.restaurant.RestaurantManager;
import food.TutorialManager;
import autocomplete.DebugManager;

/**
 * Static combo system driven by FrameTimer.
 *
 * ── USAGE ────────────────────────────────────────────────────────────
 *   ComboManager.initCombo();            // set up timers and rewards
 *   ComboManager.registerHit(actor);     // call on every hit
 *   ComboManager.updateTimers();         // call every engine update
 *   ComboManager.drawComboText(batch);   // debug combo text
 *   ComboManager.resetCombo();           // reset combo state
 */
public abstract class ComboManager {

    // ─────────────────────────────────────────────────────────────
    //  STATE
    // ─────────────────────────────────────────────────────────────

    /** Maximum combo level before it caps. */
    public static int maxComboLevel = 9;

    /** Stored X offset. */
    public static float offsetX = 0f;

    /** Stored Y offset. */
    public static float offsetY = 0f;

    /** Extra combo counter. */
    public static int comboCounter;

    /** Main combo timer (3 seconds), restarted on every hit. */
    public static FrameTimer comboTimer;

    /**
     * Alt combo timer, duration taken from the restaurant for the current level.
     * Expires → altComboLevel = 0.
     */
    public static FrameTimer altComboTimer;

    /** Short 0.5 second window during which further hits don't advance the alt combo. */
    public static FrameTimer decayTimer;

    /** Combo meter fill value. */
    public static float comboMeter;

    /**
     * Current combo level.
     * Increments on registerHit(). Resets to 0 when comboTimer expires.
     */
    public static int comboLevel;

    /**
     * Current ALT combo level.
     * Increments on registerHit() outside the decay window.
     * Resets to 0 when altComboTimer expires.
     */
    public static int altComboLevel;

    /** Tick counter. */
    public static int decayTicks;

    /** Reward returned for levels without an entry. */
    public static int comboLimit;

    /** Mapping from combo level → reward. */
    public static PropertyMap comboRewards;

    // ─────────────────────────────────────────────────────────────
    //  INIT & RESET
    // ─────────────────────────────────────────────────────────────

    public static void onReset() {
    }

    /**
     * Resets combo state back to zero without touching rewards config.
     */
    public static void resetCombo() {
        // Only the main combo state is cleared; altComboLevel, altComboTimer, decayTimer and the
        // reward table are left as they are.
        comboTimer    = new FrameTimer(3.0f);
        comboMeter    = 0;
        comboLevel    = 0;
        decayTicks    = 0;
        comboCounter  = 0;
    }

    /** Draws a ring sector showing the elapsed part of the timer. */
    public static void drawComboRing(PolygonSpriteBatch polybatch, Bitmap bitmap, Bone boneContainer,
                                     FrameTimer timer) {
        // This is the elapsed fraction, e.g. 1 of 4 seconds remaining gives 0.75 and a 270 degree
        // sector. A timer with a total of 0 divides by zero.
        float pct = 1f - (timer.getRemaining() / timer.getTotal());
        float angle = pct * 360f;
        Bitmap.drawSectorAt(polybatch, bitmap, (int) (boneContainer.getWorldX() - bitmap.getWidth() / 2f), (int) (boneContainer.getWorldY() - bitmap.getHeight() / 2f), angle, 90f, boneContainer.getScaleX(), boneContainer.getScaleY(), 255, 255, 255, 255);
    }

    /**
     * Returns the reward for a given combo level.
     * Falls back to comboLimit if level not defined.
     */
    public static int getReward(int level) {
        // initCombo must have run, since comboRewards is null before it. Levels 1 and 2 give 0,
        // and levels with no entry, such as 0 or 6 to 9, give comboLimit.
        return comboRewards.get(level) == null
                ? comboLimit
                : (int) comboRewards.get(level);
    }

    // ─────────────────────────────────────────────────────────────
    //  ACCESSORS
    // ─────────────────────────────────────────────────────────────

    /** Returns current combo level. */
    public static int getComboLevel() {
        return comboLevel;
    }

    /**
     * Creates the timers and reward table and resets the combo state.
     */
    public static void initCombo() {
        comboTimer = new FrameTimer(3.0f);

        // The level index is 0-based while the restaurant lookup takes a 1-based number, so index
        // 0 asks for level 1.
        int levelNum  = LevelManager.getCurrentLevel().getIndex() + 1;
        float      comboDecayTime    = RestaurantManager.findRestaurantForLevel(levelNum).getCongratsResetTime(levelNum);

        decayTimer          = new FrameTimer(0.5f);
        altComboTimer       = new FrameTimer(comboDecayTime);

        // altComboLevel is not reset here.
        comboMeter   = 0;
        comboLevel   = 0;
        comboCounter = 0;
        decayTicks   = 0;

        comboRewards = new PropertyMap();
        comboRewards.put(1, 0);
        comboRewards.put(2, 0);
        comboRewards.put(3, 3);
        comboRewards.put(4, 4);
        comboRewards.put(5, 5);
        comboLimit = 15;
    }

    // ─────────────────────────────────────────────────────────────
    //  HIT REGISTRATION
    // ─────────────────────────────────────────────────────────────

    /**
     * Called on every hit to advance the combo.
     *
     * comboLevel++ and comboTimer restarts on every hit.
     * Outside the decay window, decayTimer and altComboTimer restart,
     * altComboLevel++ and the combo VFX plays.
     */
    public static void registerHit(AnimatedGameObject actor) {

        // Only while the game view is active
        if (GameManager.currentCanvas.viewId != 500)
            return;

        // The main timer restarts on every hit, so comboLevel survives as long as hits come within
        // its 3 seconds.
        comboTimer.start();

        comboLevel++;
        // Capped, so a tenth hit in a row stays at level 9.
        if (comboLevel > maxComboLevel)
            comboLevel = maxComboLevel;

        TutorialManager tm = TutorialManager.getInstance();
        tm.readTouchCount();

        // Hits within 0.5 seconds of the last counted one advance only comboLevel; the alt level,
        // its timer and the VFX wait for that window to close.
        if (!decayTimer.isRunning()) {
            decayTimer.start();
            altComboTimer.start();

            altComboLevel++;
            if (altComboLevel > maxComboLevel)
                altComboLevel = maxComboLevel;

            ComboTextVFX.playComboVFX(altComboLevel);
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  RENDERING
    // ─────────────────────────────────────────────────────────────

    /**
     * Draws a combo text banner at the top-centre of the screen.
     * Format: "N combo: X%" where X is how much of the timer has elapsed.
     */
    public static void drawComboText(PolygonSpriteBatch polybatch) {
        {
            if (comboLevel > 0) {
                float totalSec    = comboTimer.getTotalSeconds();
                float remainSec   = comboTimer.getRemainingSecondsFloat();
                // Elapsed share in whole percent, e.g. 0.75 of 3 seconds remaining gives 100 - 25
                // = 75.
                int   percentage  = 100 - (int) ((remainSec * 100f) / totalSec);

                Bitmap.drawTextScaled(
                        polybatch,
                        comboLevel + " combo: " + percentage + "%",
                        GameManager.screenWidth  * 0.5f,
                        GameManager.screenHeight * 0.02f,
                        1.0f);
            }
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  LIFECYCLE
    // ─────────────────────────────────────────────────────────────

    /** Sets the stored X offset. */
    public static void setOffsetX(float offsetX)
    {
        ComboManager.offsetX = offsetX;
    }

    /** Sets the stored Y offset. */
    public static void setOffsetY(float offsetY)
    {
        ComboManager.offsetY = offsetY;
    }

    /**
     * Ticks all combo timers.
     *
     * Speed multipliers:
     *   combo extender state → 0.5×, and comboTimer kept at least 25% full
     *   comboExtender booster → 0.25×
     *
     * On comboTimer expiry → comboLevel = 0.
     * On altComboTimer expiry → altComboLevel = 0.
     */
    public static void updateTimers() {
        try {
            float speedMultiplier = 1f;

            if (TutorialManager.getInstance().isComboExtenderState()) {
                // While this state lasts, the remaining time is topped up to a quarter of the
                // total before each tick, e.g. 0.75 of 3 seconds.
                float threshold = comboTimer.getTotal() / 4f;
                if (comboTimer.getRemaining() < threshold)
                    comboTimer.setRemaining(threshold);
                speedMultiplier = 0.5f;
            }

            // Checked after the extender state, so the booster's 0.25 wins when both apply; the
            // top-up still happens.
            if (PlayerSettings.isBoosterUsed("comboExtender"))
                speedMultiplier = 0.25f;

            // All three timers share one multiplier. The alt level resets only on its own timer,
            // not on this one.
            if (comboTimer.tick(speedMultiplier)) {
                comboTimer.stopTimer();
                comboLevel = 0;
            }

            if (altComboTimer.tick(speedMultiplier)) {
                altComboTimer.stopTimer();
                altComboLevel = 0;
            }

            if (decayTimer.tick(speedMultiplier))
                decayTimer.stopTimer();
        }
        catch (Exception e) {
            // Any exception is swallowed here, including a NullPointerException from timers that
            // initCombo has not yet created.
            DebugManager.logInfo("Extra update after deallocation...");
        }
    }
}
