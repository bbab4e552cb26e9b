package scenes;

import app.collections.PropertyMap;

/**
 * Scene objects cached for the second scene slot; ResourceReleaser empties it when the game's statics are torn down.
 */
public class SceneCacheB {
    public static final PropertyMap entries = new PropertyMap();

    public static void clear() {
        entries.clear();
    }
}
