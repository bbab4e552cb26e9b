package missions;

import app.collections.PropertyMap;

/**
 * Mission variables of a level; ResourceReleaser empties it when the game's statics are torn down.
 */
public class GameVariableHolder {
    public static final PropertyMap entries = new PropertyMap();

    public static void clear() {
        entries.clear();
    }
}
