/*
 * Decides from the device RAM in GB whether reduced-texture mode is on and by what factor textures
 * are scaled. init() makes a first guess from a 2 GB cutoff and then applies the built-in JSON
 * table. loadConfig() applies a remotely fetched table in the same format and falls back to the
 * built-in one on any error. A matching RAM range turns the mode on, sets packerScale and adds its
 * excludeList entries to excludeCache, which getTextureScale() checks for each cache key. All of
 * this state is static and shared.
 */
package app.collections;

import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.GameGDX;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LowEndConfig {

    public static boolean lowEndActive = false;
    public static float packerScale = 1f;
    public static ObjectArrayList lowEndCache;
    public static ObjectArrayList excludeCache;

    /**
     * Both lists are created before loadDefaultConfig runs because applyExcludeList writes into
     * excludeCache.
     */
    public static void init() {
        lowEndCache = new ObjectArrayList();
        excludeCache = new ObjectArrayList();
        // Example: with 4 GB this starts false, and no built-in range covers 4, so it stays false.
        // With 2.3 GB it starts false, but the 1-2.5 range later turns it on.
        lowEndActive = (GameGDX.instance.platformHandler.getDeviceRamGB() <= 2);
        packerScale = 0.500f;
        loadDefaultConfig();
    }

    /**
     * Returns true whenever the mode is off; while it is on, only keys present in excludeCache
     * return true.
     */
    public static boolean isAllowed(String cacheKey) {
        if (!lowEndActive)
            return true;
        return excludeCache.contains(cacheKey);
    }

    public static float getPackerScale() {
        if (lowEndActive)
            return packerScale;
        return 1;
    }

    public static JSONObject configJson;

    public static void loadConfig() {
        try {
            String lowEndConfigs = GameSettings.getRemoteConfigString("lowEndConfigs");
            JSONObject configJson = new JSONObject(lowEndConfigs);
            JSONArray lowEndConfigs1 = configJson.getJSONArray("lowEndConfigs");

            for (int i = 0; i < lowEndConfigs1.length(); i++) {
                JSONObject config = lowEndConfigs1.getJSONObject(i);
                String ramRange = config.getString("ramRange");
                // The lookbehind skips a hyphen at the very start, so a negative lower bound
                // survives: "-999-1" splits into "-999" and "1", which RamRange reads as having no
                // lower bound. The limit of 2 leaves any later hyphens in the second piece.
                String[] split = ramRange.split("(?<!^)-", 2);
                RamRange range = new RamRange(Float.parseFloat(split[0]), Float.parseFloat(split[1]));
                if (range.isInRange(GameGDX.instance.platformHandler.getDeviceRamGB())) {
                    lowEndActive = true;
                    packerScale = Float.parseFloat(config.getString("packerScale"));
                    if (config.has("excludeList")) {
                        applyExcludeList(config.getJSONArray("excludeList"));
                    }
                    // Ranges are tested in list order and the first match wins.
                    break;
                }
            }
        } catch (Exception e) {
            lowEndActive = false;
            packerScale = 1f;
            loadDefaultConfig();
        }
    }

    public static void loadDefaultConfig() {
        try {
            String configStr = "{\n" +
                    "  \"lowEndConfigs\": [\n" +
                    "    {\n" +
                    "      \"ramRange\": \"0-1\",\n" +
                    "      \"packerScale\": \"0.4\",\n" +
                    "      \"excludeList\": [\n" +
                    "        \"ship\"\n" +
                    "      ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"ramRange\": \"1-2.5\",\n" +
                    "      \"packerScale\": \"0.5\",\n" +
                    "      \"excludeList\": [\n" +
                    "        \"ship\"\n" +
                    "      ]\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}";
            configJson = new JSONObject(configStr);
            JSONArray lowEndConfigs = configJson.getJSONArray("lowEndConfigs");
            for (int i = 0; i < lowEndConfigs.length(); i++) {
                JSONObject config = lowEndConfigs.getJSONObject(i);
                String ramRange = config.getString("ramRange");
                // A plain split on "-" works here because none of the built-in ranges has a
                // negative bound.
                String[] split = ramRange.split("-");
                RamRange range = new RamRange(Float.parseFloat(split[0]), Float.parseFloat(split[1]));
                // Bounds are inclusive, so 1 GB matches both entries; the break keeps the first
                // one, giving packerScale 0.4.
                if (range.isInRange(GameGDX.instance.platformHandler.getDeviceRamGB())) {
                    lowEndActive = true;
                    packerScale = Float.parseFloat(config.getString("packerScale"));
                    if (config.has("excludeList")) {
                        applyExcludeList(config.getJSONArray("excludeList"));
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            lowEndActive = false;
            packerScale = 1f;
            e.printStackTrace();
        }
    }

    /**
     * Adds each string only once; an entry that getString rejects is logged and skipped, and the
     * rest are still added.
     */
    public static void applyExcludeList(JSONArray excludeList) {
        for (int i = 0; i < excludeList.length(); i++) {
            try {
                if (!excludeCache.contains(excludeList.getString(i))) {
                    excludeCache.add(excludeList.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: with the mode off this gives 1. With the mode on and packerScale 0.5, "ship" (put
     * in excludeCache by the built-in table) gives 1 and any other key gives 0.5.
     */
    public static float getTextureScale(String cacheKey) {
        if (isAllowed(cacheKey))
            return 1f;
        else
            return getPackerScale();
    }

    /**
     * Checks lowEndCache rather than excludeCache, and returns false whenever the mode is off.
     */
    public static boolean isExcluded(String cacheKey) {
        if (!lowEndActive)
            return false;
        return lowEndCache.contains(cacheKey);
    }

    public static class RamRange {
        public float min, max;

        public RamRange(float min, float max) {
            this.min = min;
            this.max = max;
        }

        // a min of -999 means the range has no lower bound
        public boolean isInRange(float value) {
            if (min == -999) {
                return value <= max;
            } else {
                return value >= min && value <= max;
            }
        }
    }
}
