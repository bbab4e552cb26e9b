package com.taltavik.platform.inputmapping;

/**
 * Xbox controller inputs: buttons by their standard index, and the stick directions, which are
 * given codes after the buttons.
 */
public class XboxMapping {
    public static final String[] BUTTONS = {"A", "B", "X", "Y", "LB", "RB", "BACK", "START", "LS", "RS"};

    /** Controller inputs by name: buttons, then stick directions. */
    public enum AxisInput {
        A, B, X, Y, LB, RB, BACK, START, LS, RS, LEFT_STICK_LEFT, LEFT_STICK_RIGHT, LEFT_STICK_UP, LEFT_STICK_DOWN;

        /** The code of the named input, or -1. */
        public static int getID(String name) {
            for (AxisInput input : values()) {
                if (input.name().equalsIgnoreCase(name.trim())) {
                    return input.ordinal();
                }
            }
            return -1;
        }
    }
}
