package entities;

import app.collections.PropertyMap;

/**
 * Stored entity states; ResourceReleaser empties it when the game's statics are torn down.
 */
public class EntityStore {
    public static final PropertyMap entries = new PropertyMap();

    public static void dispose() {
        entries.clear();
    }
}
