/*
 * Keeps piggy bank configuration and unlock progress in static fields. loadConfig must run first:
 * it reads the piggyBank JSON block into an ordered list of entries, fills missing fields from
 * defaultValues and restores lastUnlockedIndex from preferences. The current piggy bank is the one
 * after the last unlocked, or the last unlocked once the final index is reached. shouldUnlock
 * checks that entry against level progress, stars and restaurant level, and saveLastUnlocked
 * writes progress back.
 */
package app.piggybank;

import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import app.economy.PlayerSettings;
import app.restaurant.RestaurantManager;

import autocomplete.DebugManager;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;

public abstract class PiggyBankManager {

    /**
     * Filled in JSON order, so each entry's index equals its list position.
     */
    public static ObjectArrayList entries;
    public static JsonValue config;
    public static long defaultHours;

    public static int defaultMinGems, defaultMaxGems, defaultGemsToAdd, gemsPerDollar;
    public static int firstLevel;
    /**
     * -1 when nothing is saved, so the first target is index 0.
     */
    public static int lastUnlockedIndex;

    /**
     * Counts available entries in order and, from the second on, saves the index before each; with
     * entries 0, 1 and 2 available it saves 0, then 1.
     */
    public static void removeExtraUnlocked() {
        int count = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (isAvailable(i)) {
                count++;
                if (count > 1) {
                    saveLastUnlocked(i - 1);
                }
            }
        }
    }

    public static void loadLastUnlocked() {
        // Stored as a string; a missing key parses as -1.
        lastUnlockedIndex = Integer.parseInt(PreferencesStore.getString("lastUnlockedPiggyBankID", "-1"));
    }

    /**
     * Null before loadConfig or once the last entry is unlocked.
     */
    public static PiggyBankEntry getNextPiggyBank() {
        if (entries == null) {
            return null;
        }

        int i = lastUnlockedIndex + 1;
        if (i < entries.size()) {
            return (PiggyBankEntry) entries.get(i);
        }

        return null;
    }

    public static long getCurrentHours() {
        return getCurrentPiggyBank().hours;
    }

    public static PiggyBankEntry getCurrentPiggyBank() {
        return (PiggyBankEntry) entries.get(getTargetIndex());
    }

    public static int refreshFirstLevel() {
        if (entries != null) {
            firstLevel = ((PiggyBankEntry) entries.get(0)).minLevel;
        } else {
            firstLevel = 0;
        }
        return firstLevel;
    }

    public static int getGemsPerDollar() {
        return gemsPerDollar;
    }

    /**
     * Needs a non-empty list. With 5 entries, lastUnlockedIndex 4 stays 4, while 2 gives 3.
     */
    public static int getTargetIndex() {
        if (lastUnlockedIndex >= ((PiggyBankEntry) entries.lastOrNull()).index) {
            return lastUnlockedIndex;
        }
        return lastUnlockedIndex + 1;
    }

    public static PiggyBankEntry getPiggyBank(int index) {
        // Only an index at or past the end yields null.
        if (index >= entries.size()) {
            return null;
        }
        return (PiggyBankEntry) entries.get(index);
    }

    public static boolean isReady() {
        // Compares against the shared default minGems, not the current entry's value.
        return PlayerSettings.getGemsInPiggyBank() >= defaultMinGems;
    }

    public static boolean shouldUnlock() {
        if (getNextPiggyBank() == null) {
            return false;
        }

        int maxUnlockedLevel = LevelManager.getLastUnlockedLevel();
        int stars = LevelManager.getMaxStars(maxUnlockedLevel);
        PiggyBankEntry config = getCurrentPiggyBank();

        boolean can = false;
        // The second half of unlockLevel ("min-max") is compared with the stars the last unlocked
        // level can give.
        if (config.minLevel <= maxUnlockedLevel && config.maxLevel <= stars) {
            // The next restaurant level must also exceed minLevel, unless the player is a meta
            // user.
            can = RestaurantManager.getNextRestaurantLevel() > config.minLevel || GameSettings.isMetaUser;
        }

        if (can) {
            // A positive result also resets the saved index through removeExtraUnlocked.
            removeExtraUnlocked();
        }

        return can;
    }

    public static boolean isAvailable(int index) {
        // Uses the same level and restaurant tests as shouldUnlock, without the stars check or the
        // meta-user override.
        return getPiggyBank(index).minLevel <= LevelManager.getLastUnlockedLevel() && RestaurantManager.getNextRestaurantLevel() > getPiggyBank(index).minLevel;
    }

    public static void loadConfig(JsonValue jsonValue) {
        config = jsonValue.get("piggyBank");
        entries = new ObjectArrayList();
        loadLastUnlocked();

        JsonValue defaults = config.get("defaultValues");

        defaultHours = defaults.get("hours").asLong();
        defaultMinGems = defaults.get("minGems").asInt();
        defaultMaxGems = defaults.get("maxGems").asInt();
        defaultGemsToAdd = defaults.get("gemsToAdd").asInt();
        // gemsPerDollar is optional and falls back to 80.
        if (defaults.has("gemsPerDollar")) {
            gemsPerDollar = defaults.get("gemsPerDollar").asInt();
        } else {
            gemsPerDollar = 80;
        }

        JsonValue piggyBanks = config.get("piggyBanks");

        for (int i = 0; i < piggyBanks.size; i++) {
            JsonValue piggyBankJson = piggyBanks.get(i);

            PiggyBankEntry entry = new PiggyBankEntry();
            entry.index = i;

            String unlockLevel = piggyBankJson.get("unlockLevel").asString();
            // An unlockLevel like "5-3" gives minLevel 5 and maxLevel 3; both parts must be
            // present and numeric.
            entry.minLevel = Integer.parseInt(unlockLevel.split("-")[0]);
            entry.maxLevel = Integer.parseInt(unlockLevel.split("-")[1]);
            // Each field uses the entry's own value when present, otherwise the matching default.
            if (piggyBankJson.get("hours") != null) {
                entry.hours = piggyBankJson.get("hours").asLong();
            } else {
                entry.hours = defaultHours;
            }
            if (piggyBankJson.get("minGems") != null) {
                entry.minGems = piggyBankJson.get("minGems").asInt();
            } else {
                entry.minGems = defaultMinGems;
            }
            if (piggyBankJson.get("maxGems") != null) {
                entry.maxGems = piggyBankJson.get("maxGems").asInt();
            } else {
                entry.maxGems = defaultMaxGems;
            }
            if (piggyBankJson.get("gemsToAdd") != null) {
                entry.gemsToAdd = piggyBankJson.get("gemsToAdd").asInt();
            } else {
                entry.gemsToAdd = defaultGemsToAdd;
            }
            // The multiplier is applied after defaulting, so default and per-entry values are both
            // scaled, and the compound assignment keeps the result an int.
            entry.gemsToAdd *= GameSettings.globalGemsMultiplier;
            entries.add(entry);
        }

        DebugManager.logInfo("done");
    }

    /**
     * Updates the in-memory index and persists it as a string under the key loadLastUnlocked
     * reads.
     */
    public static void saveLastUnlocked(int index) {
        lastUnlockedIndex = index;
        PreferencesStore.putString("lastUnlockedPiggyBankID", index + "");
    }
}
