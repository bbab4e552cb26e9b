/*
 * Holds shared static restaurant state. load() reads the restaurant list from a remote config
 * string or a bundled JSON fallback, builds one RestaurantConfig per entry in order, then derives
 * the next unlock level from chestStates. Lookups find a restaurant by position, by a level inside
 * its inclusive minLevel to maxLevel span, or by LevelManager's last unlocked level. chestStates
 * maps a chest level to an unlocked flag, and the last unlocked chest level persists as a string
 * preference. load() has to run first, since restaurants and chestStates are null until then.
 */
package app.restaurant;

import app.collections.LinkedPropertyMap;
import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import autocomplete.GameLogger;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.GameGDX;

import java.util.Iterator;

public abstract class RestaurantManager {
    public static int MIN_LEVELS = 3;
    public static int MAX_LEVELS = 9;
    public static ObjectArrayList restaurants;
    public static LinkedPropertyMap chestStates;
    public static int lastUnlockedChestLevel;
    public static JsonValue restaurantJson;
    public static int startLevel;
    public static int maxLevel;
    public static int nextUnlockLevel;
    public static int unlockGap;

    public static boolean canUnlock(int index) {
        // Needs at least minLevel - 1 keys, so a restaurant starting at level 31 asks for 30; an
        // index past the end checks the last restaurant through getRestaurant's clamp.
        return PlayerSettings.getTotalKeys() >= getRestaurant(index).minLevel - 1;
    }

    public static void setChestUnlocked(int chest, boolean unlocked) {
        // Setting false changes only the flag; the persisted last unlocked chest level keeps its
        // value.
        chestStates.put(chest, unlocked);
        if (unlocked) {
            setLastUnlockedChest(chest);
        }
    }

    public static ObjectArrayList getRestaurants() {
        return restaurants;
    }

    public static ObjectArrayList getUnlockedRestaurants() {
        ObjectArrayList unlocked = new ObjectArrayList();
        // Filters by hasParentRestaurant() alone, keeping list order.
        for (int i = 0; i < restaurants.size(); i++) {
            RestaurantConfig restaurantConfig = (RestaurantConfig) restaurants.get(i);
            if (restaurantConfig.hasParentRestaurant()) {
                unlocked.add(restaurantConfig);
            }
        }
        return unlocked;
    }

    /**
     * The last restaurant whose first level is in the level list. One listed past the shipped
     * levels only answers the lookup of the level after the last (GameHud's booster board).
     */
    public static RestaurantConfig getLastRestaurant() {
        int last = restaurants.size() - 1;
        while (last > 0 && LevelManager.findLevelById(getRestaurant(last).minLevel - 1) == null) last--;
        return last < 0 ? null : getRestaurant(last);
    }

    public static int loadLastUnlockedChest() {
        // An absent preference reads as "0"; the parsed value is also cached in
        // lastUnlockedChestLevel.
        lastUnlockedChestLevel = Integer.parseInt(PreferencesStore.getString("lastUnlockedChestOnLevel", "0"));
        return lastUnlockedChestLevel;
    }

    public static int getUnlockGap() {
        return unlockGap;
    }

    public static int getNextRestaurantLevel() {
        // Any value other than -1 suppresses the next unlock level, which also makes
        // hasNextRestaurant() false.
        if (LevelSelectScreen.newResBtnLevel != -1) {
            return -1;
        }
        return nextUnlockLevel;
    }

    public static RestaurantConfig findCurrentRestaurant() {
        for (int i = 0; i < restaurants.size(); i++) {
            RestaurantConfig restaurantConfig = (RestaurantConfig) restaurants.get(i);
            if (isPlayerInRestaurant(restaurantConfig)) {
                return restaurantConfig;
            }
        }
        return null;
    }

    public static RestaurantConfig getRestaurant(int index) {
        // Indices at or past the end clamp to the last restaurant instead of throwing.
        if (index >= restaurants.size()) {
            return (RestaurantConfig) restaurants.lastOrNull();
        }
        return (RestaurantConfig) restaurants.get(index);
    }

    public static RestaurantConfig findRestaurantForLevel(int targetLevel) {
        // Returns the first restaurant whose inclusive span holds the level, so with overlapping
        // spans the earlier entry wins; a miss is logged and gives null.
        for (int i = 0; i < restaurants.size(); i++) {
            RestaurantConfig restaurant = (RestaurantConfig) restaurants.get(i);
            if (targetLevel >= restaurant.minLevel && targetLevel <= restaurant.maxLevel) {
                return restaurant;
            }
        }
        GameLogger.logAtLevel("RESTAURANT NOT FOUND FOR LEVEL " + targetLevel, 1);
        return null;
    }

    public static void updateNextUnlock() {
        // Scans chests in the map's key order and stops at the first locked one, storing its level
        // and its distance from the previous chest, starting from 1: keys 10 (true) then 25
        // (false) give nextUnlockLevel 25 and unlockGap 15. Passing an unlocked chest equal to
        // maxLevel sets nextUnlockLevel to -1; if no chest is locked, unlockGap is left unchanged.
        int previousLevel = 1;
        for (Object key : chestStates.keyArray()) {
            int chest = Integer.parseInt(key.toString());
            if (chestStates.get(key).equals(Boolean.FALSE)) {
                nextUnlockLevel = chest;
                unlockGap = chest - previousLevel;
                return;
            }
            if (chest == maxLevel) {
                nextUnlockLevel = -1;
            }
            previousLevel = chest;
        }
    }

    public static boolean hasNextRestaurant() {
        return getNextRestaurantLevel() != -1;
    }

    public static boolean isPlayerInRestaurant(RestaurantConfig restaurantConfig) {
        return LevelManager.getLastUnlockedLevel() >= restaurantConfig.minLevel && LevelManager.getLastUnlockedLevel() <= restaurantConfig.maxLevel;
    }

    public static Boolean isRestaurantStart(int level) {
        RestaurantConfig restaurant = findRestaurantForLevel(level);
        // TRUE only when the level is exactly the first level of the restaurant that holds it; a
        // level in no restaurant gives FALSE.
        return restaurant == null ? Boolean.FALSE : level == restaurant.minLevel ? Boolean.TRUE : Boolean.FALSE;
    }

    public static boolean isMapDownloaded(int level) {
        String path = findRestaurantForLevel(level).levelSelectMetaPath;
        // The meta path is tried with both .bin and .map extensions, so either bundle counts
        // whichever form was stored; the platform check alone makes every map count as present.
        String binPath = path.replace(".map", ".bin");
        String mapPath = path.replace(".bin", ".map");
        return GameGDX.instance.platformHandler.allMapsAvailable() || BundleManager.bundleExists(binPath) || BundleManager.bundleExists(mapPath);
    }

    public static boolean isUnlocked(RestaurantConfig restaurantConfig) {
        // A restaurant with no chest entry at its first level counts as unlocked whatever the
        // player's progress.
        if (chestStates.get(restaurantConfig.minLevel) == null) {
            return true;
        }
        // Otherwise the player must have reached its first level and its chest must not be marked
        // false.
        return restaurantConfig.minLevel <= LevelManager.getLastUnlockedLevel() && !((Boolean) chestStates.get(restaurantConfig.minLevel)).equals(Boolean.FALSE);
    }

    public static void load() {
        String str = null;
        try {
            str = GameSettings.getRemoteConfigString("restaurantInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A thrown exception, a failed fetch flag, or a null or empty string all fall back to the
        // bundled file, whose data sits under a "restaurantInfo" key; the remote string is parsed
        // as that object directly.
        if (GameSettings.remoteConfigFetchFailed || str == null || str.equals("")) {
            restaurantJson = new JsonReader().parse(BundleManager.getBundleFile("jsonFiles/restaurantInfo.json"));
            restaurantJson = restaurantJson.get("restaurantInfo");
        } else {
            restaurantJson = new JsonReader().parse(str);
        }
        restaurants = new ObjectArrayList();
        chestStates = new LinkedPropertyMap();
        JsonValue restaurantsJson = restaurantJson.get("restaurants");
        Iterator<JsonValue> it = restaurantsJson.iterator();
        while (it.hasNext()) {
            JsonValue next = it.next();
            RestaurantConfig restaurantConfig = new RestaurantConfig();
            // Read before this entry is added, so it is the maxLevel of the entry just before it,
            // or 0 for the first.
            int previousMaxLevel = restaurants.size() > 0 ? ((RestaurantConfig) restaurants.lastOrNull()).maxLevel : 0;
            restaurantConfig.resetDefaults();
            int restaurantIndex = Integer.parseInt(next.name);
            // A copyFrom entry is filled from the source entry first, then gets its paths, has its
            // levels rebased from the previous restaurant's maxLevel, and only then parses its own
            // fields, so those override the copied ones; level names are mapped to the parent
            // last. The source is looked up by name in the same restaurants object, so copyFrom 2
            // reads entry "2".
            if (next.has("copyFrom")) {
                int copyFrom = next.get("copyFrom").asInt();
                JsonValue source = restaurantsJson.get("" + copyFrom);
                restaurantConfig.parseRestaurant(source, restaurantIndex);
                restaurantConfig.loadPaths(next, copyFrom);
                restaurantConfig.rebaseLevels(previousMaxLevel);
                restaurantConfig.parseRestaurant(next, restaurantIndex);
                restaurantConfig.rebaseLevelNamesToParent();
            } else {
                restaurantConfig.parseRestaurant(next, restaurantIndex);
            }
            restaurants.add(restaurantConfig);
        }
        // startLevel is only a seed: updateNextUnlock overwrites it when it meets a locked chest
        // or the maxLevel chest.
        nextUnlockLevel = startLevel;
        updateNextUnlock();
    }

    public static void updateChestState(int chestLevel) {
        // Compared with the persisted last unlocked chest, re-read on each call: with 20 stored,
        // chest 15 becomes true and chest 25 false.
        boolean isUnlocked = chestLevel <= loadLastUnlockedChest();
        chestStates.put(chestLevel, isUnlocked);
    }

    public static void setLastUnlockedChest(int value) {
        lastUnlockedChestLevel = value;
        // Stored as text to match loadLastUnlockedChest, which parses it back.
        PreferencesStore.putString("lastUnlockedChestOnLevel", "" + value);
    }
}
