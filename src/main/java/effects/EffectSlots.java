package effects;

import app.collections.PropertyMap;

/**
 * Effects waiting in their slots; ResourceReleaser empties it when the game's statics are torn down.
 */
public class EffectSlots {
    public static final PropertyMap entries = new PropertyMap();

    public static void releaseAll() {
        entries.clear();
    }
}
