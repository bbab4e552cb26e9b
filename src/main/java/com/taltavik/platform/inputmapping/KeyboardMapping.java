package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;

/**
 * Keyboard key names (as libGDX names them) and their codes.
 */
public class KeyboardMapping {

    /** The key code of the name, or -1. */
    public static int getID(String name) {
        return Input.Keys.valueOf(name);
    }
}
