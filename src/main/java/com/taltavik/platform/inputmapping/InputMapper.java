package com.taltavik.platform.inputmapping;

/**
 * Whether key presses go to the game (off while a key is being bound).
 */
public class InputMapper {
    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        InputMapper.enabled = enabled;
    }

    /** Back to the default state (teardown). */
    public static void clearAll() {
        enabled = true;
    }
}
