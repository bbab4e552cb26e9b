package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One character of a BitmapFont: its image, its advance and its offset from the line's top.
 * TAB stands for a tab character.
 */
public class Glyph {
    public static final Glyph TAB = new Glyph();
    public Bitmap bitmap;
    public float xAdvance;
    public float yOffset;
}
