package com.taltavik.gamemanager;

import java.io.IOException;

/**
 * BitmapFont under the name its callers use (SEPARATOR).
 */
public class GameText extends BitmapFont {

    public GameText(String name) throws IOException {
        super(name);
    }
}
