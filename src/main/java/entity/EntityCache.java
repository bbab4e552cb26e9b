package entity;

import app.collections.PropertyMap;

/**
 * Entities cached by name between levels; ResourceReleaser empties it when the game's statics are torn down.
 */
public class EntityCache {
    public static final PropertyMap entries = new PropertyMap();

    public static void _deallocateStatic() {
        entries.clear();
    }
}
