package entity;

import app.collections.PropertyMap;

/**
 * Pooled entities kept between levels; ResourceReleaser empties it when the game's statics are torn down.
 */
public class EntityPool {
    public static final PropertyMap entries = new PropertyMap();

    public static void _deallocateStatic() {
        entries.clear();
    }
}
