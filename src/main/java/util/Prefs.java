package util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Key-value store of the extension services (ads, push messages, dialogs), kept apart from the
 * game's PreferencesStore. Every write is flushed at once.
 */
public abstract class Prefs {
    private static Preferences prefs;

    private static Preferences store() {
        if (prefs == null) {
            prefs = Gdx.app.getPreferences("com.taltavik.riextensions");
        }
        return prefs;
    }

    public static String getString(String key, String defaultValue) {
        return store().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        store().putString(key, value);
        store().flush();
    }

    public static String get(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void remove(String key) {
        store().remove(key);
        store().flush();
    }
}
