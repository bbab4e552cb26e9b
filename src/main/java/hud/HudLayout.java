package hud;

import app.collections.PropertyMap;

/**
 * HUD elements laid out for the level; ResourceReleaser empties it when the game's statics are torn down.
 */
public class HudLayout {
    public static final PropertyMap entries = new PropertyMap();

    public static void _deallocateStatic() {
        entries.clear();
    }
}
