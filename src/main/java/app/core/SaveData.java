package app.core;

import app.collections.PreferencesStore;

/**
 * Loads the saved game (the preferences) before PlayerSettings reads it.
 */
public class SaveData {
    public static void load() {
        if (PreferencesStore.prefs == null) PreferencesStore.init();
    }
}
