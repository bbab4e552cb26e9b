/*
 * Keeps an integer count in preferences under a key built from a prefix, an optional name and a
 * suffix. load builds the key and returns the stored value or the default, or clears the stored
 * value when asked to reset. saveCount writes count back and resetCount writes the default.
 * storageKey stays null until load runs, so saving and resetting write nothing before then.
 */
package app.timing;

import app.utils.Logger;
import util.Prefs;

public class CachedCount {

    public String name;
    public String keyPrefix;
    public String keySuffix;
    public String storageKey;

    public int defaultCount;
    public int count;
    public boolean persist;
    public boolean cached;

    public int initialCount;
    public boolean initialized;

    public CachedCount(String prefix, int initialCount, int defaultCount, String suffix) {
        this.keyPrefix = prefix;
        this.initialCount = initialCount;
        this.count = defaultCount;
        this.defaultCount = defaultCount;
        this.initialized = false;
        this.keySuffix = suffix;
    }

    /**
     * Example: prefix 'lvl', name 'a' and suffix 'x' give 'lvl_a_x', while an empty name gives
     * 'lvl_x'.
     */
    public final String buildKey(String prefix, String name) {
        String newKey;

        if (name.equals("")) {
            newKey = (prefix + "_" + keySuffix);
        } else {
            newKey = (prefix + "_" + name + "_" + keySuffix);
        }
        return newKey;
    }

    /**
     * With reset set, this removes the stored entry and returns the default without reading
     * storage. Otherwise it parses the stored string and falls back to the default when none is
     * stored; a non-integer stored value throws a NumberFormatException.
     */
    public final int readCount(boolean resetCachedCount) {

        if (resetCachedCount) {
            Logger.log("<<CachedCount>> Resetting cached count in storage for " + storageKey);
            int localCount = defaultCount;
            if (storageKey != null) {
                Prefs.remove(storageKey);
            }

            int cachedCount = localCount;
            Logger.log("<<CachedCount>> Value in storage = " + Prefs.get(storageKey, "INVALID"));
            return cachedCount;
        }
        int cachedCount = Integer.parseInt(Prefs.get(storageKey, "" + defaultCount));
        Logger.log("<<CachedCount>> (" + storageKey + ") value = (" + cachedCount + ")");
        return cachedCount;
    }

    public void resetCount() {
        Logger.log("<<CachedCount>>Resetting");
        Logger.log("<<CachedCount>> (" + storageKey + ") value = (" + defaultCount + ")");

        if (storageKey != null) {
            Prefs.put(storageKey, defaultCount + "");
        }
    }

    public void saveCount() {
        Logger.log("<<CachedCount>> Saving cache count in storage");
        if (storageKey != null) {
            Prefs.put(storageKey, count + "");
        }
    }

    public CachedCount load(String name, boolean resetCachedCount) {

        this.name = name;
        storageKey = buildKey(keyPrefix, name);
        persist = resetCachedCount;
        count = readCount(resetCachedCount);

        return this;
    }
}
