package com.taltavik.platform.inputmapping;

/**
 * Whether the controller drives the UI focus (on while a screen is navigated with it).
 */
public class ControllerMapping {
    public static boolean active;

    public static void setActive(boolean active) {
        ControllerMapping.active = active;
    }
}
