package com.taltavik.platform.inputmapping;

/**
 * Whether the input mapping is on: off while a key is being bound and once a level has loaded,
 * on again from the control settings. Keys reach the game either way.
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
