package com.taltavik.gamemanager;

import java.io.IOException;

/**
 * BitmapFont under the name its callers use: glyphs from name + ".sprites" and name + ".png".
 */
public class GameFont extends BitmapFont {

    public GameFont(String name) throws IOException {
        super(name);
    }
}
