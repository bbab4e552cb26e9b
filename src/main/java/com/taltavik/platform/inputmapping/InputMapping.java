package com.taltavik.platform.inputmapping;

/**
 * Whether the bound actions are handled at all (off while a screen takes the input itself).
 */
public class InputMapping {
    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        InputMapping.enabled = enabled;
    }
}
