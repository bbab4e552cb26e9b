package com.taltavik.gamemanager;

/**
 * Flags shared by the whole game; reset puts them back when gameplay is torn down.
 */
public class GlobalState {
    /** While set, the back key does not ask whether to quit. */
    public static boolean DISABLE_EXIT_PROMPT;

    public static void reset() {
        DISABLE_EXIT_PROMPT = false;
    }
}
