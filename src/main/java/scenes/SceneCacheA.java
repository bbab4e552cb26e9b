package scenes;

import app.collections.PropertyMap;

/**
 * Scene objects cached for the first scene slot; ResourceReleaser empties it when the game's statics are torn down.
 */
public class SceneCacheA {
    public static final PropertyMap entries = new PropertyMap();

    public static void clear() {
        entries.clear();
    }
}
