package actions;

import app.collections.PropertyMap;

/**
 * Queued entity actions of a level; ResourceReleaser empties it when the game's statics are torn down.
 */
public class ActionCache {
    public static final PropertyMap entries = new PropertyMap();

    public static void clear() {
        entries.clear();
    }
}
