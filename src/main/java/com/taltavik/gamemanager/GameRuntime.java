package com.taltavik.gamemanager;

/**
 * Marks that the runtime state has to be rebuilt: set on every change of screen, cleared when the
 * game is set up.
 */
public class GameRuntime {
    public static boolean resetPending;

    public static void reset() {
        resetPending = true;
    }
}
