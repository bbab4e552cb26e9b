package com.taltavik.gamemanager;

import app.collections.PropertyMap;

/**
 * Spawn waves registered by name; ResourceReleaser empties it when the game's statics are torn down.
 */
public class WaveRegistry {
    public static final PropertyMap entries = new PropertyMap();

    public static void _deallocateStatic() {
        entries.clear();
    }
}
