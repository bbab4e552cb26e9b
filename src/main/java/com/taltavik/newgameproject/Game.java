package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;

/**
 * The game-wide settings as the screens name them: every GameSettings member (Game extends it),
 * the build switches, and shortcuts to the view stack of the current canvas.
 */
public class Game extends GameSettings {
    // Build switches of this game.
    public static final boolean ENABLE_IAP = true;
    /** Levels start from the level config; without it a short level list goes straight to gameplay. */
    public static final boolean ENABLE_LEVELS_CONFIG = true;
    public static final boolean IS_INK_ENABLED = false;
    public static final boolean DO_NOT_SET_BOSS_TO_NULL = false;
    /** A fixed resolution turns off the debug toggle and the cheat keys in GameplayView. */
    public static final boolean STATIC_RESOLUTION = false;

    /** Music volume scale while gameplay runs slowed down (1 at normal speed). */
    public static float musicVolumeFactor = 1.0F;
    /** Set to play the speed-change sound on the next gameplay update. */
    public static boolean playSpeedSoundPending;
    public static boolean debugToggle;

    /**
     * Asks for a change to the given view; the change happens on the next view switch.
     */
    public static void setView(int viewId) {
        changeViewInternal(viewId);
    }

    /**
     * Closes the popup on top of the current canvas.
     */
    public static void popView() {
        GameManager.currentCanvas.popView();
    }
}
