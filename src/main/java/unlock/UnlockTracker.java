package unlock;

import app.collections.PropertyMap;

/**
 * Unlocks seen in this session; ResourceReleaser empties it when the game's statics are torn down.
 */
public class UnlockTracker {
    public static final PropertyMap entries = new PropertyMap();

    public static void _deallocateStatic() {
        entries.clear();
    }
}
