package entities;

import app.collections.PropertyMap;

/**
 * Pooled actors kept between levels; ResourceReleaser empties it when the game's statics are torn down.
 */
public class ActorPool {
    public static final PropertyMap entries = new PropertyMap();

    public static void release() {
        entries.clear();
    }
}
