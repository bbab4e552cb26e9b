/*
 * Keeps string settings in two libGDX Preferences stores. Keys in localKeys go to a local store
 * that is flushed on every write. All other keys go to the main store, whose writes wait in cache
 * until flushAll. init must run first, as it creates localKeys and both stores.
 */
package app.collections;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class PreferencesStore {
    public static Preferences prefs, localPrefs;
    public static HashSet localKeys;

    public static void init() {
 
        // Replaces localKeys with an empty set, so a repeated init forgets the keys it held
        // before.
        localKeys = new HashSet();
        String name = "CookingStarChef".replace(" ", "_");
        prefs = Gdx.app.getPreferences("com.taltavik."+name);
        localPrefs = Gdx.app.getPreferences("com.taltavik."+name+"_local");
    }
    
    public static String getString(String key, String defaultValue) {
        // Local keys bypass the cache, since their writes are flushed at once.
        if (localKeys.contains(key)) {
            return localPrefs.getString(key, defaultValue);
        }
        // values written since the last flush are served from the cache
        if(cache.containsKey(key)){
            return (String)cache.get(key);
        }
        return prefs.getString(key, defaultValue);
    }
    
    public static void putString(String key, String value) {
        if (localKeys.contains(key)){
            localPrefs.putString(key, value);
            localPrefs.flush();
        }else {
            // Not flushed here; dirty and cache carry the value until flushAll persists it.
            prefs.putString(key, value);
            dirty = true;
            cache.put(key, value);
        }
    }
    
    /**
     * Removal flushes whichever store holds the key at once and drops any cached value, so
     * getString falls back to the stored value or the default.
     */
    public static void remove(String key) {
        if (localKeys.contains(key)) {
            localPrefs.remove(key);
            localPrefs.flush();
        } else {
            prefs.remove(key);
            cache.remove(key);
            prefs.flush();
        }
    }
    
    
    public static Map readAll() {
        Map map = null;
        try {
            // Reads main-store entries only; the method returns null if reading throws.
            map = prefs.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
    
    public static boolean dirty;
    public static HashMap cache = new HashMap();
    
    
    public static void flushAll(){
        prefs.flush();
        dirty = false;
        cache.clear();
    }
    
}
