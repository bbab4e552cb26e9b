package entities;

import app.collections.PropertyMap;

/**
 * Actors cached by name between levels; ResourceReleaser empties it when the game's statics are torn down.
 */
public class ActorCache {
    public static final PropertyMap entries = new PropertyMap();

    public static void _deallocateStatic() {
        entries.clear();
    }
}
