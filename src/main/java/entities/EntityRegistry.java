package entities;

import app.collections.PropertyMap;

/**
 * Entities registered by id; ResourceReleaser empties it when the game's statics are torn down.
 */
public class EntityRegistry {
    public static final PropertyMap entries = new PropertyMap();

    public static void clear() {
        entries.clear();
    }
}
