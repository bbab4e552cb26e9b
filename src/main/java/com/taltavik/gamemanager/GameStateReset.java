package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * Run after new asset bundles were unpacked: cached textures are forgotten, so the new files are
 * read when next loaded.
 */
public class GameStateReset {

    public static void reset() {
        Bitmap.clearCache();
    }
}
