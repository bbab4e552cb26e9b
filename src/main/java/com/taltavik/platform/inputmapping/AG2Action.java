package com.taltavik.platform.inputmapping;

/**
 * The player actions that keys and controller buttons can be bound to.
 */
public enum AG2Action {
    RIGHT, LEFT, UP, DOWN, SHOOT, JUMP, THROW, STOP_PLAYER, CHARGE_GUN;

    /** The action of that name (any case), or null. */
    public static AG2Action parseAction(String name) {
        for (AG2Action action : values()) {
            if (action.name().equalsIgnoreCase(name.trim())) {
                return action;
            }
        }
        return null;
    }
}
