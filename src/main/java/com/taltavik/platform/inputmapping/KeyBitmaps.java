package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.utils.IntMap;
import com.taltavik.platform.Bitmap;

/**
 * Images of keys for on-screen hints, by key code (keyboard) and by XboxMapping.AxisInput code.
 */
public class KeyBitmaps {
    public static final IntMap<Bitmap> keyboardKeys = new IntMap<>();
    public static final IntMap<Bitmap> xboxKeys = new IntMap<>();
}
