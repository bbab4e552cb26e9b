/*
 * Keeps the player's progress and settings in static fields, backed by PreferencesStore, where
 * every value is stored as a string under a fixed key. loadPlayerData reads the stored values into
 * the fields, with a default for each. It also calls loadBoosters, loadKitchenItems and
 * initCustomerState, which build the maps and lists that most other methods use without a null
 * check, so it has to run first. loadCustomerBundles fills customerBundles separately. Most
 * mutators change a field and then write it back at once. Boosters have two parts: counts in
 * boosterCounts, and timed "infinity" windows in infinityStartTimes and infinityEndTimes, during
 * which getBoosterCount reports 999. giveReward turns reward names into currency, booster,
 * customer and skin grants, and the analytics helpers read the same state to describe the player's
 * inventory.
 */
package app.economy;

import analytics.Analytics;
import app.callbacks.ResultListener;

import app.shop.DynamicPacks;
import app.shop.LocalNotifications;

import app.shop2.DurationFormat;
import app.shop2.ShopManager;

import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.collections.PlatformService2;
import app.collections.CursorIterator;
import app.collections2.ObjectMap;

import app.core.SaveData;
import app.entity.LockableEntity;
import app.core.GameMode;
import app.levelselect2.SuperServeManager;
import notification.LocalNotificationManager;
import app.piggybank.PiggyBankConfig;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;
import app.normetia.SpecialCustomers;
import food.DdaManager;
import food.IapPack;

import autocomplete.DebugManager;
import autocomplete.DebugView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.riextensions.ExtensionsConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public abstract class PlayerSettings{
    public static boolean fullscreenMode;
    public static int commonLootCrates;
    public static int rareLootCrates;
    public static int legendaryLootCrates;
    public static String playerProfileName;
    public static String playerProfileAvatar;
    /**
     * Only addKeys raises this counter. keysInInventory also drops in removeKeys, so the two can
     * differ.
     */
    public static int totalKeys;
    public static int keysInInventory;
    /**
     * addGems caps it at PiggyBankConfig.getMaxGems(). savePiggyBankGems pays it out and then sets
     * it to 0.
     */
    public static int gemsInPiggyBank;
    /**
     * This flag works once. clearUsedBoosters skips one clear while it is set and resets it.
     */
    public static boolean skipNextBoosterClear;
    public static float totalAmountPurchased;
    /**
     * The time, in PlatformService2 milliseconds, after which updateEnergy grants the next energy
     * point. A value of 0 counts as already passed.
     */
    public static long energyRefillTargetTime;
    public static boolean isNewMetaUser;
    /**
     * Maps a lowercased customer id to the level given when it was unlocked. giveReward passes the
     * total of meta wins at that moment. getCustomersForLevel compares against this value.
     */
    public static PropertyMap unlockedCustomerLevels;
    /**
     * The starter customers, rebuilt by initCustomerState from GameSettings. They are never
     * written to the preferences.
     */
    public static ObjectArrayList initialCustomerIds;
    public static ObjectArrayList unlockedCustomerIds;
    /**
     * Maps a customer number to {assetBundlePath, importScale}. loadCustomerBundles fills it, and
     * it stays null until then.
     */
    public static PropertyMap customerBundles;
    public static boolean interstitialReady;
    public static ObjectArrayList upgradedKitchenItems;
    public static int upgradeAllCalledFor;
    public static int wins;
    public static int losses;
    /**
     * Maps a booster name to an Integer count. Each entry is mirrored in the preference
     * "booster_<name>".
     */
    public static PropertyMap boosterCounts;
    /**
     * Lists the five booster names that activateInfiniteBooster and activateTimedBooster accept.
     * Energy gets its window through activateEnergyBooster instead.
     */
    public static ObjectArrayList infinityBoosterTypes;
    /**
     * Holds the boosters already consumed in the current level. consumeBooster adds each name only
     * once, and clearUsedBoosters empties the list.
     */
    public static ObjectArrayList usedBoosters;
    /**
     * Holds window end times in milliseconds. Each is mirrored in "infinityEndTime_<name>", and 0
     * means no window.
     */
    public static PropertyMap infinityEndTimes;
    /**
     * The energy cap. It is also the stored default, so a player with no saved energy starts full.
     */
    public static int maxEnergy = 20;
    /**
     * Holds window start times. A start time in the future keeps isBoosterActive false until that
     * time comes.
     */
    public static PropertyMap infinityStartTimes;
    /**
     * 1800000 ms is 30 minutes per energy point.
     */
    public static long energyRefillInterval = 1800000L;
    public static int notificationsEnabled = 1;
    /**
     * loadPlayerData replaces this initial 1 with the stored value, whose default there is 3.
     */
    public static int stamina = 1;
    public static int currentRank = 1;
    public static float playerXp;
    public static int maxStamina = 10;
    public static int controllerPreference;
    /**
     * A comma-separated list of ranks. removeRankReward writes each entry with a trailing comma.
     */
    public static String rankRewardsPending = "";
    public static boolean hasSaveData;
    public static boolean vibrationOn = true;
    /**
     * setCashMultiplier sets it to 2 while the "doubleCash" shop item is enabled, and to 1
     * otherwise.
     */
    public static int cashMultiplier;
    public static int bestWave;
    public static int bestWaveMercenary;
    public static int bestWaveTimeTrial;
    public static int bestWaveBossRush;
    public static int totalGadgetsPurchased;
    public static boolean hasVisitedCrate;
    public static boolean hasVisitedRareCrate;
    /**
     * Range 0..1 after setSfxVolume clamps it. A value of 0 counts as off in isSfxOn.
     */
    public static float sfxVolume = 1.0f;
    public static float musicVolume = 1.0f;
    public static int energyDrinks;
    /**
     * Held only in memory. loadPlayerData, loadLives and resetProfile set it, and addLives changes
     * it without saving.
     */
    public static int lives;
    public static String currentWaitressSkin;
    /**
     * Held only in memory. incrementPlayCount raises it and resetPlayCount clears it.
     */
    public static int playCount;
    public static boolean diagonalShooting;

    public static void logMessage(String message) {
    }

    public static void logFirstRank() {
        int rank = currentRank;
        if (rank == 1) {
            logMessage("" + rank);
        }
    }

    public static void onRewardStored(String s) {
    }

    public static void onSettingsChanged(LockableEntity lockableEntity) {
    }

    public static void debugDraw(PolygonSpriteBatch batch) {
        String[] messages = DebugManager.messages;
    }

    /**
     * An active timed window overrides the stored count and reports 999, whatever the player owns.
     * A missing map or a missing entry gives 0, so callers can ask about any name before
     * loadBoosters has run. For example, superCooker with 2 stored and a running window returns
     * 999; once the window ends, it returns 2.
     */
    public static int getBoosterCount(String s) {
        if (isBoosterActive(s)) {
            return 999;
        }
        PropertyMap propertyMap = boosterCounts;
        if (propertyMap == null) {
            return 0;
        }
        Integer num = (Integer) propertyMap.get(s);
        if (num != null) {
            return num.intValue();
        }
        return 0;
    }

    /**
     * While GameSettings.lootCratesDisabled is on, these three getters report 0 but leave the
     * stored crate counts unchanged.
     */
    public static int getCommonCratesOrZero() {
        return GameSettings.lootCratesDisabled ? 0 : commonLootCrates;
    }

    public static int getLegendaryCratesOrZero() {
        if (GameSettings.lootCratesDisabled) {
            return 0;
        }
        return legendaryLootCrates;
    }

    public static int getRareCratesOrZero() {
        if (GameSettings.lootCratesDisabled) {
            return 0;
        }
        return rareLootCrates;
    }

    public static int getCurrentMetaRestaurant() {
        // The preference is stored as a string, and a missing value reads as restaurant 1. A value
        // that is not numeric makes parseInt throw.
        return Integer.parseInt(PreferencesStore.getString("currentMetaRestaurant", "1"));
    }

    /**
     * Element 0 of each bundle entry is its assetBundlePath, so this returns bundle paths in the
     * map's iteration order. customerBundles must already be loaded, or the iterator call throws.
     */
    public static ObjectArrayList getCustomerNames() {
        ObjectArrayList names = new ObjectArrayList();
        CursorIterator it = customerBundles.iterator2();
        while (it.advance()) {
            Integer num = (Integer) it.current();
            names.add(((String[]) customerBundles.get(num))[0]);
        }
        return names;
    }

    public static String getPlayerName() {
        return playerProfileName;
    }

    public static float getSfxVolume() {
        return sfxVolume;
    }

    public static int getStamina() {
        return stamina;
    }

    /**
     * The one-letter codes are the prefixes in getPlayerInventoryString. Energy and any unlisted
     * name return null, and those boosters are left out of that string.
     */
    public static String getBoosterCode(String booster) {
        switch (booster) {
            case "instantCook":
                return "i";
            case "secondChance":
                return "x";
            case "pudding":
                return "p";
            case "moreTime":
                return "t";
            case "doubleProfit":
                return "d";
            case "helpingHand":
                return "h";
            case "comboExtender":
                return "e";
            case "superCooker":
                return "s";
            case "moreCustomers":
                return "c";
            default:
                return null;
        }
    }

    public static boolean isFlagEnabled(String key) {
        // GameSettings.allFlagsEnabled overrides every stored value. Otherwise a flag is on only
        // when the stored string parses as true, as written by setStorageFlag.
        if (GameSettings.allFlagsEnabled) {
            return true;
        }
        return Boolean.parseBoolean(PreferencesStore.getString(key, "false"));
    }

    /**
     * The stored list joins amounts with "_", newest first, as addPurchase writes them. Its parts
     * and count go to GameUtils.average. An empty list returns 0 without that call.
     */
    public static float getRecentPurchaseRatio(float count) {
        String recentPurchasesString = getRecentPurchasesString();
        if (!recentPurchasesString.equals("")) {
            return GameUtils.average(recentPurchasesString.split("_"), count);
        }
        return 0.0f;
    }

    public static void loadPlayerData() {
        // SaveData.load runs before any preference is read, so every getString below sees the
        // loaded data.
        SaveData.load();
        // The default name is "Player" plus the first three characters of GameManager.uuid, which
        // must therefore hold at least three characters.
        playerProfileName = PreferencesStore.getString("playerProfileName", "Player" + GameManager.uuid.substring(0, 3));
        playerProfileAvatar = PreferencesStore.getString("playerProfileAvatar", "avatar2");
        commonLootCrates = Integer.parseInt(PreferencesStore.getString("commonLootCrate", "0"));
        rareLootCrates = Integer.parseInt(PreferencesStore.getString("rareLootCrate", "0"));
        legendaryLootCrates = Integer.parseInt(PreferencesStore.getString("legendaryLootCrate", "0"));
        // These preference keys are spelled as they are stored. Renaming them would orphan the
        // saved values.
        hasVisitedCrate = Boolean.parseBoolean(PreferencesStore.getString("hasPlayerVistedCrate", "false"));
        hasVisitedRareCrate = Boolean.parseBoolean(PreferencesStore.getString("hasPlayerVistedCrateRare", "false"));
        // Grants a single free common crate the first time this runs. The flag is written before
        // the crate, so later loads skip the grant.
        if (!Boolean.parseBoolean(PreferencesStore.getString("freeCommonCrate", "false"))) {
            PreferencesStore.putString("freeCommonCrate", "true");
            addCommonCrates(1);
        }
        totalGadgetsPurchased = Integer.parseInt(PreferencesStore.getString("total_gadgets_purchased", "0"));
        // The controller preference is stored as a string with a default of "3". A value that is
        // not numeric makes parseInt throw and stops the load here.
        controllerPreference = Integer.parseInt(getControllerPreferenceString());
        PreferencesStore.getString("prologuePlayed", "false").equals("true");
        hasSaveData = true;
        bestWave = Integer.parseInt(PreferencesStore.getString("BestWave", "0"));
        bestWaveMercenary = Integer.parseInt(PreferencesStore.getString("BestWave_Mercenary", "0"));
        bestWaveTimeTrial = Integer.parseInt(PreferencesStore.getString("BestWave_TimeTrial", "0"));
        bestWaveBossRush = Integer.parseInt(PreferencesStore.getString("BestWaveBossRush", "0"));
        stamina = Integer.parseInt(PreferencesStore.getString("storageStamina", "3"));
        energyDrinks = Integer.parseInt(PreferencesStore.getString("storageEnergyDrink", "1"));
        currentRank = Integer.parseInt(PreferencesStore.getString("currentRank", "1"));
        playerXp = Float.parseFloat(PreferencesStore.getString("xp", "0"));
        currentWaitressSkin = PreferencesStore.getString("currentWaitressSkinEquipped", "default");
        // Lives always start at 3 on load. They are not read from the preferences.
        lives = 3;
        sfxVolume = Float.parseFloat(PreferencesStore.getString("storageSFXMultiplier", "1"));
        musicVolume = Float.parseFloat(PreferencesStore.getString("storageMusicMultiplier", "1"));
        vibrationOn = Boolean.parseBoolean(PreferencesStore.getString("storageVibration", "true"));
        // loadBoosters must come before anything that reads boosterCounts, such as getBoosterCount
        // through loadLives or updateEnergy later on. It also creates the infinity time maps.
        loadBoosters();
        loadKitchenItems();
        diagonalShooting = Boolean.parseBoolean(PreferencesStore.getString("storageDiagonalShooting", "false"));
        fullscreenMode = false;
        PlatformService2.onResume();
        if (getLives() <= 0) {
            loadLives();
        }
        if (!hasSaveData) {
            resetProfile();
        }
        wins = Integer.parseInt(PreferencesStore.getString("wins", "0"));
        losses = Integer.parseInt(PreferencesStore.getString("losses", "0"));
        totalAmountPurchased = Float.parseFloat(PreferencesStore.getString("totalAmountPurchased", "0"));
        // Runs last, so it replaces any customer lists held before the load with the starter set
        // and the stored unlocks.
        initCustomerState();
    }

    /**
     * loadPlayerData does not call this. gemsInPiggyBank keeps its earlier value until this runs.
     */
    public static void loadGems() {
        gemsInPiggyBank = Integer.parseInt(PreferencesStore.getString("gemsInPiggyBank", "0"));
    }

    /**
     * loadPlayerData does not call this either. loadTotalKeys loads the second key counter.
     */
    public static void loadKeys() {
        keysInInventory = Integer.parseInt(PreferencesStore.getString("keysInInventory", "0"));
    }

    public static void loadMetaUser() {
        // "NA" means no decision has been stored yet.
        String string = PreferencesStore.getString("isNewMetaUser", "NA");
        if (string.equals("NA")) {
            // On the first decision the value is seeded from GameSettings.isMetaUser. A player
            // whose first meta restaurant is above 1 is not counted as new, and the result is
            // written so later runs take the other branch.
            isNewMetaUser = GameSettings.isMetaUser;
            if (GameSettings.isMetaUser && Integer.parseInt(PreferencesStore.getString("usersFirstMetaRestaurant", "1")) > 1) {
                isNewMetaUser = false;
            }
            PreferencesStore.putString("isNewMetaUser", "" + isNewMetaUser);
            return;
        }
        boolean parseBoolean = Boolean.parseBoolean(string);
        isNewMetaUser = parseBoolean;
        // On later runs a stored true can drop to false and be written back. A stored false never
        // turns true again here.
        if (parseBoolean && Integer.parseInt(PreferencesStore.getString("usersFirstMetaRestaurant", "1")) > 1) {
            isNewMetaUser = false;
            PreferencesStore.putString("isNewMetaUser", "" + isNewMetaUser);
        }
    }

    public static void checkEnergyFull() {
        // This compares exactly with maxEnergy. During an energy window getBoosterCount reports
        // 999, so notification 6000 is not cancelled then. With the default cap of 20, it is
        // cancelled only at exactly 20.
        if (getBoosterCount("energy") == maxEnergy) {
            LocalNotificationManager.cancelNotification(6000);
        }
    }

    public static int getMaxStamina() {
        return maxStamina;
    }

    public static int getLives() {
        return lives;
    }

    public static void clearLevelAttempts(LevelInfo levelInfo, int stars) {
        // The table is parsed from one stored string, and it is written back only when the key
        // existed. Clearing a level that has no attempts writes nothing.
        PropertyMap attemptTable = PropertyMap.parse(PreferencesStore.getString("levelAttemptTable", ""));
        String levelNumber = "" + levelInfo.getLevelNumber();
        String attemptKey = levelNumber + "-" + stars;
        if (attemptTable.hasEntry(attemptKey)) {
            attemptTable.remove(attemptKey);
            PreferencesStore.putString("levelAttemptTable", PropertyMap.toDefaultString(attemptTable));
        }
    }

    /**
     * Attempts are keyed "<levelNumber>-<stars>", so level "12" with stars 2 uses "12-2". The whole table
     * is re-serialized into "levelAttemptTable" on every change.
     */
    public static void incrementLevelAttempt(LevelInfo levelInfo, int stars) {
        PropertyMap attemptTable = PropertyMap.parse(PreferencesStore.getString("levelAttemptTable", ""));
        String attemptKey = levelInfo.getLevelNumber() + "-" + stars;
        int attempts;
        if (attemptTable.hasEntry(attemptKey)) {
            // Stored counts are strings, so the value is parsed back before it is incremented. A
            // first attempt at level 12 with 2 stars stores "12-2" as "1".
            attempts = Integer.parseInt((String) attemptTable.get(attemptKey));
        } else {
            attempts = 0;
        }
        attempts++;
        attemptTable.put(attemptKey, "" + attempts);
        PreferencesStore.putString("levelAttemptTable", PropertyMap.toDefaultString(attemptTable));
    }

    public static int getLevelAttempts(LevelInfo levelInfo, int stars) {
        String storedTable = PreferencesStore.getString("levelAttemptTable", "");
        // An empty stored table returns 0 without parsing.
        if (storedTable.equals("")) {
            return 0;
        }
        PropertyMap attemptTable = PropertyMap.parse(storedTable);
        String attemptKey = levelInfo.getLevelNumber() + "-" + stars;
        if (attemptTable.hasEntry(attemptKey)) {
            return Integer.parseInt((String) attemptTable.get(attemptKey));
        }
        return 0;
    }

    public static void onRankRewardCollected(int rank) {
    }

    public static void addCommonCrates(int amount) {
        commonLootCrates += amount;
        saveCommonCrates();
    }

    public static void removeCommonCrates(int amount) {
        // Subtracts without a floor at zero, unlike removeKeys. The new count is saved right away.
        commonLootCrates -= amount;
        saveCommonCrates();
    }

    public static void addLegendaryCrates(int amount) {
        legendaryLootCrates += amount;
        saveLegendaryCrates();
    }

    public static void removeLegendaryCrates(int amount) {
        legendaryLootCrates -= amount;
        saveLegendaryCrates();
    }

    public static void loadKitchenItems() {
        // An empty stored value leaves upgradeAllCalledFor as it was, rather than setting it to 0.
        String calledFor = PreferencesStore.getString("upgradeAllKitchenItemsCalledFor", "");
        if (!calledFor.equals("")) {
            upgradeAllCalledFor = Integer.parseInt(calledFor);
        }
        // The list is rebuilt from scratch on each load. Stored item ids are comma-joined
        // integers, as saveUpgradedKitchenItems writes them.
        upgradedKitchenItems = new ObjectArrayList();
        String storedItems = PreferencesStore.getString("upgradeAllKitchenItems", "");
        if (!storedItems.equals("")) {
            String[] itemIds = storedItems.split(",");
            for (int i = 0; i < itemIds.length; i++) {
                upgradedKitchenItems.add(Integer.parseInt(itemIds[i]));
            }
        }
    }

    public static void addKitchenItem(int itemId) {
        // Creates the list lazily, so this works before loadKitchenItems has run.
        if (upgradedKitchenItems == null) {
            upgradedKitchenItems = new ObjectArrayList();
        }
        // Id 0 and ids already present are ignored, and the list is saved only when it changes.
        // setUpgradeAllCalledFor is what feeds a real id here through giveReward.
        if (!upgradedKitchenItems.contains(itemId) && itemId != 0) {
            upgradedKitchenItems.add(itemId);
            saveUpgradedKitchenItems();
        }
    }

    public static void saveUpgradedKitchenItems() {
        if (upgradedKitchenItems == null) {
            return;
        }
        String items = "";
        // Joins the items without a trailing comma, for example 3 and 7 become "3,7", which
        // matches the split in loadKitchenItems. An empty list writes "", which loadKitchenItems
        // skips.
        for (int i = 0; i < upgradedKitchenItems.size(); i++) {
            items = items + upgradedKitchenItems.get(i);
            if (i < upgradedKitchenItems.size() - 1) {
                items = items + ",";
            }
        }
        PreferencesStore.putString("upgradeAllKitchenItems", items);
    }

    public static void loadTotalKeys() {
        totalKeys = Integer.parseInt(PreferencesStore.getString("totalKeys", "0"));
    }

    public static void addRareCrates(int amount) {
        rareLootCrates += amount;
        saveRareCrates();
    }

    public static void removeRareCrates(int amount) {
        rareLootCrates -= amount;
        saveRareCrates();
    }

    public static void setInterstitialReady(boolean ready) {
        interstitialReady = ready;
    }

    public static void useBoosterSilently(String booster) {
        // The count is decremented and the use is still reported to analytics. The place is always
        // "playerWallet", through consumeBooster.
        useBoosterWithPlace(booster, false);
    }

    public static void consumeBoosters(ObjectArrayList boosters) {
        // Each booster goes through consumeBooster, so a name already used this level is skipped
        // and the others are deducted once each.
        for (int i = 0; i < boosters.size(); i++) {
            useBoosterSilently((String) boosters.get(i));
        }
    }

    public static void setCurrentMetaRestaurant(int restaurant) {
        PreferencesStore.putString("currentMetaRestaurant", "" + restaurant);
    }

    public static void addBooster(String booster, int amount) {
        // A missing entry starts at 0, and there is no cap. For example, adding 3 to energy at 19
        // stores 22, which updateEnergy later trims to maxEnergy in memory. boosterCounts must
        // already be loaded.
        Integer num = (Integer) boosterCounts.get(booster);
        if (num == null) {
            num = 0;
        }
        int intValue = num.intValue() + amount;
        boosterCounts.put(booster, intValue);
        PreferencesStore.putString("booster_" + booster, "" + intValue);
    }

    public static void decrementBooster(String booster) {
        // An active window deducts nothing, so the stored count survives until the window ends.
        if (isBoosterActive(booster)) {
            return;
        }
        // Because getBoosterCount is used here, a missing entry reads as 0 and stays at 0 after
        // the floor. The result is written both to the map and to "booster_<name>".
        int count = getBoosterCount(booster) - 1;
        if (count < 0) {
            count = 0;
        }
        boosterCounts.put(booster, count);
        PreferencesStore.putString("booster_" + booster, "" + count);
    }

    public static String getControllerPreferenceString() {
        return PreferencesStore.getString("controllerPreference", "3");
    }

    public static long getInfinityEndTime(String booster) {
        try {
            // A missing map or missing key fails on the cast and unboxing. The exception is caught
            // and 0 is returned, which lies before any real time, so callers treat the booster as
            // having no window.
            return ((Long) infinityEndTimes.get(booster)).longValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static boolean isBoosterUsed(String booster) {
        for (int i = 0; i < usedBoosters.size(); i++) {
            // A linear scan with equals over the boosters used this level.
            if (usedBoosters.get(i).equals(booster)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasKitchenItem(int itemId) {
        if (upgradedKitchenItems != null) {
            // The id is boxed so contains compares it with the Integer values added by
            // loadKitchenItems and addKitchenItem.
            return upgradedKitchenItems.contains(Integer.valueOf(itemId));
        }
        return false;
    }

    public static void incrementMetaCompleted() {
        // Reads the stored count, adds one and writes it back. Each call reads the current value
        // from the preferences.
        PreferencesStore.putString("noOfMetaCompleted", "" + (getNoOfMetaCompleted() + 1));
    }

    public static int getNoOfMetaCompleted() {
        return Integer.parseInt(PreferencesStore.getString("noOfMetaCompleted", "0"));
    }

    public static long getInfinityStartTime(String booster) {
        try {
            return ((Long) infinityStartTimes.get(booster)).longValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static void setSkipNextBoosterClear(boolean skip) {
        skipNextBoosterClear = skip;
    }

    public static void clearUsedBoosters() {
        if (skipNextBoosterClear) {
            skipNextBoosterClear = false;
            return;
        }
        // Runs only when no skip was requested. For example, setSkipNextBoosterClear(true)
        // followed by two clears empties the list only on the second.
        usedBoosters.clear();
    }

    public static void setStorageFlag(String key, boolean enabled) {
        // Stores "true" or "false" under the key isFlagEnabled reads. Tutorial analytics are sent
        // only when a flag is switched on.
        PreferencesStore.putString(key, "" + enabled);
        if (enabled) {
            GameSettings.sendTutorialAnalytics(key);
        }
    }

    public static void setVibration(boolean on) {
        vibrationOn = on;
        PreferencesStore.putString("storageVibration", "" + on);
    }

    public static boolean consumeBoosterStateIfOwned(String booster) {
        // An active state returns true as it is. An inactive state with a count above 0, including
        // the 999 of a running window, is switched on and returns true. The count itself is not
        // decremented here.
        boolean state = getBoosterState(booster);
        if (!state && getBoosterCount(booster) > 0) {
            setBoosterState(booster, Boolean.TRUE);
            return true;
        }
        return state;
    }

    public static ObjectArrayList getAllCustomerIds() {
        ObjectArrayList customerIds = new ObjectArrayList();
        // Starter ids come first and unlocked ids after them, merged through addAllUnique into a
        // new list, so the stored lists are not touched.
        customerIds.addAllUnique(initialCustomerIds);
        customerIds.addAllUnique(unlockedCustomerIds);
        return customerIds;
    }

    public static void activateEnergyBooster(long duration) {
        long currentTime = PlatformService2.getTimeMillis();
        long endTime = currentTime + duration;
        // A new window is applied only if it ends no earlier than the current one. For example,
        // with the window ending in 40 minutes, a 30 minute grant is ignored; a 60 minute grant
        // replaces it with now to now plus 60 minutes.
        if (endTime < getInfinityEndTime("energy")) {
            return;
        }
        PreferencesStore.putString("infinityStartTime_energy", "" + currentTime);
        infinityStartTimes.put("energy", Long.valueOf(currentTime));
        PreferencesStore.putString("infinityEndTime_energy", "" + endTime);
        infinityEndTimes.put("energy", Long.valueOf(endTime));
    }

    public static void addEnergyDrinks(int amount) {
        energyDrinks += amount;
        PreferencesStore.putString("storageEnergyDrink", "" + energyDrinks);
    }

    public static void incrementMetaWins(int restaurant) {
        int metaWins = getMetaWins(restaurant) + 1;
        // Each restaurant's wins sit under "metaRestaurant<n>noOfWins". getMetaWins reads that
        // key, and sumMetaWinsUpTo adds restaurants up from 1.
        PreferencesStore.putString("metaRestaurant" + restaurant + "noOfWins", "" + metaWins);
    }

    public static void setMetaWins(int restaurant, int count) {
        PreferencesStore.putString("metaRestaurant" + restaurant + "noOfWins", "" + count);
    }

    public static void setMetaCompleted(int restaurant) {
        PreferencesStore.putString("metaCompletedOfRestaurant" + restaurant, "true");
    }

    public static boolean isMetaCompleted(int restaurant) {
        return Boolean.parseBoolean(PreferencesStore.getString("metaCompletedOfRestaurant" + restaurant, "false"));
    }

    public static void trackBoosterUsedFromWallet(String booster) {
        trackBoosterUsed(booster, "playerWallet");
    }

    public static void trackBoosterUsed(String booster, String place) {
        // Any exception while the event is built is caught and logged, so a failure in analytics
        // does not reach the caller. Balance 1 is sent as "currency" and balance 0 as
        // "currencyPremium".
        try {
            ObjectMap objectMap = new ObjectMap();
            objectMap.put("item", booster);
            objectMap.put("currentDDA", "" + DdaManager.buildDdaLabel(DdaManager.ddaState));
            objectMap.put("place", place);
            objectMap.put("currency", "" + Currency.getBalance(1));
            objectMap.put("currencyPremium", "" + Currency.getBalance(0));
            objectMap.put("level", "" + LevelInfo.buildLevelId());
            objectMap.put("playerInventory", "" + getPlayerInventoryString());
            Analytics.logEvent("boosterUsed", objectMap, false);
        } catch (Exception unused) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    public static void trackBoosterPurchase(String booster, int count, String place) {
        try {
            ObjectMap objectMap = new ObjectMap();
            objectMap.put("item", booster);
            objectMap.put("place", place);
            objectMap.put("currentDDA", "" + DdaManager.buildDdaLabel(DdaManager.ddaState));
            objectMap.put("currency", "" + Currency.getBalance(1));
            objectMap.put("currencyPremium", "" + Currency.getBalance(0));
            objectMap.put("playerInventory", "" + getPlayerInventoryString());
            objectMap.put("level", "" + LevelInfo.buildLevelId());
            Analytics.logEvent("boosterPurchased", objectMap, false);
        } catch (Exception unused) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    public static void logGemsPurchased() {
        // The place is resolved before the try block. The event uses it and also shows it as a
        // debug message for 1000.
        String currentPlaceName = getCurrentPlaceName();
        try {
            ObjectMap objectMap = new ObjectMap();
            objectMap.put("place", currentPlaceName);
            Analytics.logEvent("gemsPurchased", objectMap, false);
            DebugView.showMessage("GemsPurchased: " + currentPlaceName, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCurrentPlaceName() {
        BaseGameView view = GameManager.currentCanvas;
        // There is no current view, and the name says so.
        if (view == null) {
            return "View Null";
        }
        if (view instanceof GameplayView) {
            // The checks run in a fixed order. When more than one screen is up, the first match
            // wins: for example, with both the pause screen and the retry screen shown, the result
            // is "PauseScreen".
            if (GameplayView.isPrimaryScreenActive()) {
                return "PauseScreen";
            }
            if (GameplayView.isBoosterPopUpShown()) {
                return "LevelStartBoosterPopUp";
            }
            if (GameplayView.isRetryShown()) {
                return "RetryScreen";
            }
            if (GameplayView.isSecondaryScreenActive()) {
                return "SaveMeScreen";
            }
            return "In-Game";
        }
        // Any view other than gameplay is reported by its own name.
        return view.getName();
    }

    public static void useBoosterWithPlace(String booster, boolean keepCount) {
        // The place is always "playerWallet", whichever caller uses this.
        consumeBooster(booster, keepCount, "playerWallet");
    }

    public static ObjectArrayList getUnlockedCustomerNames() {
        ObjectArrayList names = new ObjectArrayList();
        for (int i = 0; i < unlockedCustomerIds.size(); i++) {
            // Each unlocked id is lowercased and any "cutomer" inside it is removed.
            // resolveCustomerReward compares the result with "customer" plus a number.
            names.add(((String) unlockedCustomerIds.get(i)).toLowerCase().replace("cutomer", ""));
        }
        return names;
    }

    public static void incrementLosses() {
        // The wins and losses counters are saved on every change, so a crash loses no result.
        losses++;
        PreferencesStore.putString("losses", "" + losses);
    }

    public static void incrementWins() {
        wins++;
        PreferencesStore.putString("wins", "" + wins);
    }

    public static void incrementSaveMePurchases() {
        PreferencesStore.putString("noOfSaveMePurchases", "" + (getNoOfSaveMePurchases() + 1));
    }

    public static void incrementPlayCount() {
        playCount++;
    }

    /**
     * The piggy bank is credited to balance 0 and its source is reported first. The reset comes
     * after, because the amount would read 0 once reset.
     */
    public static void savePiggyBankGems() {
        Currency.addAmount(gemsInPiggyBank, 0);
        Currency.reportCurrencySource("currencyPremium", gemsInPiggyBank, "gemsInPiggyBank", LevelInfo.buildLevelId());
        getGemsInPiggyBank();
        resetGems();
    }

    public static void setBoosterState(String booster, Boolean state) {
        // Stored under "<name>_state". A null Boolean becomes the string "null", which
        // getBoosterState reads as false.
        PreferencesStore.putString(booster + "_state", "" + state);
    }

    public static void setFullscreen(boolean fullscreen) {
        // Fullscreen pauses PlatformService2 and windowed mode resumes it. The choice is then
        // stored under "storageFullscreenMode".
        fullscreenMode = fullscreen;
        if (fullscreen) {
            PlatformService2.onPause();
        } else {
            PlatformService2.onResume();
        }
        PreferencesStore.putString("storageFullscreenMode", "" + fullscreenMode);
    }

    public static void setMusicOn(boolean on, boolean save, Runnable onFinish) {
        // There are only two levels here, full volume or silence. Partial volumes go straight to
        // applyMusicVolume.
        float volume = on ? 1.0f : 0.0f;
        applyMusicVolume(volume, save, onFinish);
    }

    public static void setRankRewardsPending(String pending) {
        rankRewardsPending = pending;
        PreferencesStore.putString("rankRewardsPending", pending);
    }

    public static void removeRankReward(int rank) {
        // The list is rebuilt, and every entry that is not the rank is kept with a trailing comma.
        // Removing 3 from the entries 2, 3 and 5 writes "2,5,". Both the field and the preference
        // are updated through setRankRewardsPending.
        String pending = "";
        String[] entries = GameUtils.split(PreferencesStore.getString("rankRewardsPending", ""), ",");
        for (int i = 0; i < entries.length; i++) {
            if (!entries[i].equals("" + rank)) {
                pending = pending + entries[i] + ",";
            }
        }
        setRankRewardsPending(pending);
    }

    public static void setSfxEnabled(boolean enabled) {
        float volume = enabled ? 1.0f : 0.0f;
        setSfxVolume(volume);
    }

    public static void setUpgradeAllCalledFor(int restaurant) {
        // When giveReward handles the upgradeAllKitchenItems reward, it passes this id to
        // addKitchenItem. It must be set before that reward, because an id of 0 is ignored there.
        upgradeAllCalledFor = restaurant;
        PreferencesStore.putString("upgradeAllKitchenItemsCalledFor", "" + restaurant);
    }

    public static void setWaitressSkin(String skin) {
        currentWaitressSkin = skin;
        PreferencesStore.putString("currentWaitressSkinEquipped", skin);
    }

    public static String getPlayerSkin() {
        try {
            // The equipped skin is reported only after its bundle has finished preloading. Before
            // that, or if the check throws, the skin falls back to "default".
            if (BundleManager.isBundlePreloaded("playerSkinAssets")
                    && !BundleManager.isBundlePreloading("playerSkinAssets")) {
                return currentWaitressSkin;
            }
            return "default";
        } catch (Exception e) {
            e.printStackTrace();
            return "default";
        }
    }

    public static void unlockCustomer(String customerId, int level) {
        // The id is lowercased, so "CUSTOMER45" from giveReward and "customer45" refer to the same
        // entry. A customer already unlocked keeps its original level.
        String id = customerId.toLowerCase();
        if (!unlockedCustomerLevels.hasEntry(id)) {
            unlockedCustomerLevels.put(id, level);
            unlockedCustomerIds.add(id);
            // GameUtils.parseDigits takes the number from the id: for example "customer45" gives
            // 45, which is above 39 and so preloads that customer's bundle if a bundle is found
            // for its path.
            int customerNumber = GameUtils.parseDigits(id);
            // customers beyond the bundled ones come from downloadable assets
            if (customerNumber > 39) {
                String bundleNameForPath = BundleManager.getBundleNameForPath("customerServerAssets/customer" + customerNumber);
                if (bundleNameForPath != null) {
                    BundleManager.preloadBundle(bundleNameForPath, true, true);
                }
            }
            // The whole map is stored in its toString form. initCustomerState reads it back by
            // stripping braces and spaces and splitting on "," and "=".
            PreferencesStore.putString("unlockedCustomers", unlockedCustomerLevels.toString());
        }
    }

    public static boolean getBoosterState(String booster) {
        return Boolean.parseBoolean(PreferencesStore.getString(booster + "_state", "false"));
    }

    public static int getMetaWins(int restaurant) {
        return Integer.parseInt(PreferencesStore.getString("metaRestaurant" + restaurant + "noOfWins", "0"));
    }

    public static int getNoOfSaveMePurchases() {
        return Integer.parseInt(PreferencesStore.getString("noOfSaveMePurchases", "0"));
    }

    public static void addGems(int amount) {
        // The piggy bank is capped at the configured maximum. For example, with a maximum of 100,
        // holding 90 and adding 20 leaves 100.
        gemsInPiggyBank += amount;
        if (gemsInPiggyBank >= PiggyBankConfig.getMaxGems()) {
            gemsInPiggyBank = PiggyBankConfig.getMaxGems();
        }
        saveGems();
    }

    public static void addKeys(int amount) {
        // Raises both counters, while addKeysOnly raises only the inventory. saveKeys writes both
        // counters either way.
        totalKeys += amount;
        keysInInventory += amount;
        saveKeys();
    }

    public static void addKeysOnly(int amount) {
        keysInInventory += amount;
        saveKeys();
    }

    public static void removeKeys(int amount) {
        // Unlike the crate counters, the key count is clamped at zero.
        keysInInventory -= amount;
        if (keysInInventory < 0) {
            keysInInventory = 0;
        }
        saveKeys();
    }

    public static void addLives(int amount) {
        lives += amount;
    }

    public static void addPurchase(float amount) {
        // DynamicPacks records the purchase before the list is updated.
        DynamicPacks.recordPurchase(amount);
        String recentPurchasesString = getRecentPurchasesString();
        String purchases = String.valueOf(amount);
        // The newest amount goes first. For example, with "4.99" already stored, adding 9.99
        // stores "9.99_4.99".
        if (!recentPurchasesString.equals("")) {
            purchases = purchases + "_" + recentPurchasesString;
        }
        PreferencesStore.putString("userRecentPurchaseList", purchases);
    }

    public static void addTotalAmountPurchased(float amount) {
        totalAmountPurchased += amount;
        PreferencesStore.putString("totalAmountPurchased", "" + totalAmountPurchased);
    }

    public static void incrementPurchases() {
        PreferencesStore.putString("noOfPurchases", "" + (getNoOfPurchases() + 1));
    }

    public static void initCustomerState() {
        initialCustomerIds = new ObjectArrayList();
        unlockedCustomerIds = new ObjectArrayList();
        unlockedCustomerLevels = new PropertyMap();
        int i = 1;
        // Only GameSettings.useLaterCustomerSet without useDefaultCustomerSet gives the later
        // starter set. Any other combination gives customer1 to customer12.
        if (!GameSettings.useDefaultCustomerSet && GameSettings.useLaterCustomerSet) {
            String[] range = "12-23".split("-");
            int first = Integer.parseInt(range[0]);
            // For "12-23" the count is 23 + 1 - 12 = 12, so the ids run from customer12 to
            // customer23.
            int count = (Integer.parseInt(range[1]) + 1) - first;
            for (int offset = 0; offset < count; offset++) {
                initialCustomerIds.add("customer" + (offset + first));
            }
        } else {
            while (i <= 12) {
                initialCustomerIds.add("customer" + i);
                i++;
            }
        }
        // When nothing is stored, only the starter set is present.
        String string = PreferencesStore.getString("unlockedCustomers", null);
        if (string != null) {
            String[] entries = string.replace("{", "").replace("}", "").replace(" ", "").split(",");
            for (int j = 0; j < entries.length; j++) {
                String[] pair = entries[j].split("=");
                String customerId = pair[0];
                // An entry without "=" is unlocked at level 0. For example, "customer40=3" becomes
                // id customer40 at level 3.
                int level = pair.length > 1 ? Integer.parseInt(pair[1]) : 0;
                unlockedCustomerIds.add(customerId);
                unlockedCustomerLevels.put(customerId, level);
            }
        }
    }

    public static boolean isBoosterActive(String booster) {
        boolean active = false;
        try {
            // Active means start ≤ now < end. For example, with a start of 1000, an end of 5000
            // and now at 3000, it is active; at 500 or at 5000 it is not. A missing entry makes
            // the unboxing throw, which is caught and gives false.
            long startTime = ((Long) infinityStartTimes.get(booster)).longValue();
            if (PlatformService2.getTimeMillis() < startTime) {
                return false;
            }
            long endTime = ((Long) infinityEndTimes.get(booster)).longValue();
            if (endTime > PlatformService2.getTimeMillis()) {
                active = true;
            }
            return active;
        } catch (Exception unused) {
            return active;
        }
    }

    public static boolean isMusicOn() {
        return musicVolume != 0.0f;
    }

    public static boolean isSfxOn() {
        return sfxVolume != 0.0f;
    }

    public static void loadBoosters() {
        // The used-boosters list is reset here too, so loading again during a level forgets what
        // was consumed in it.
        usedBoosters = new ObjectArrayList();
        boosterCounts = new PropertyMap();
        boosterCounts.put("superCooker", Integer.parseInt(PreferencesStore.getString("booster_superCooker", "0")));
        boosterCounts.put("instantCook", Integer.parseInt(PreferencesStore.getString("booster_instantCook", "0")));
        boosterCounts.put("comboExtender", Integer.parseInt(PreferencesStore.getString("booster_comboExtender", "0")));
        boosterCounts.put("doubleProfit", Integer.parseInt(PreferencesStore.getString("booster_doubleProfit", "0")));
        boosterCounts.put("helpingHand", Integer.parseInt(PreferencesStore.getString("booster_helpingHand", "0")));
        boosterCounts.put("secondChance", Integer.parseInt(PreferencesStore.getString("booster_secondChance", "0")));
        boosterCounts.put("moreTime", Integer.parseInt(PreferencesStore.getString("booster_moreTime", "0")));
        boosterCounts.put("moreCustomers", Integer.parseInt(PreferencesStore.getString("booster_moreCustomers", "0")));
        boosterCounts.put("pudding", Integer.parseInt(PreferencesStore.getString("booster_pudding", "0")));
        // Energy defaults to maxEnergy rather than 0, so a new player starts full.
        boosterCounts.put("energy", Integer.parseInt(PreferencesStore.getString("booster_energy", "" + maxEnergy)));
        infinityBoosterTypes = new ObjectArrayList();
        infinityBoosterTypes.add("superCooker");
        infinityBoosterTypes.add("instantCook");
        infinityBoosterTypes.add("comboExtender");
        infinityBoosterTypes.add("doubleProfit");
        infinityBoosterTypes.add("helpingHand");
        // Called last so that getBoosterCount and isBoosterActive find the time maps once the
        // counts exist.
        loadEnergyRefillTime();
        loadInfinityTimes();
    }

    public static void applyDefaultBoosterCounts() {
        String remoteCounts;
        try {
            // Any failure in reading remote config, like an empty or missing value, falls back to
            // the built-in string of zeros.
            remoteCounts = GameSettings.getRemoteConfigString("defaultBoosterCount");
        } catch (Exception e) {
            e.printStackTrace();
            remoteCounts = null;
        }
        String[] entries = (GameSettings.remoteConfigFetchFailed || remoteCounts == null || remoteCounts.equals("")
                ? "superCooker-0,instantCook-0,comboExtender-0,doubleProfit-0,helpingHand-0" : remoteCounts).split(",");
        for (int i = 0; i < entries.length; i++) {
            // Entries are "name-count". The names must already be in boosterCounts, because a
            // missing one fails when its null value is unboxed.
            String[] parts = entries[i].split("-");
            String name = parts[0];
            int count = Integer.parseInt(parts[1]);
            // Defaults fill only boosters the player has none of, and they change the map only. No
            // preference is written, so the stored counts are unchanged until a later save of that
            // booster.
            if (((Integer) boosterCounts.get(name)).intValue() <= 0) {
                boosterCounts.put(name, count);
            }
        }
    }

    public static void loadCustomerBundles() {
        String remoteInfo;
        try {
            remoteInfo = GameSettings.getRemoteConfigString("customerBundleInfo");
        } catch (Exception e) {
            e.printStackTrace();
            remoteInfo = null;
        }
        // The remote value is parsed as the bundle object itself, while the bundled file is parsed
        // and its "customerBundleInfo" child is taken. Either way, each child's name is a customer
        // number.
        JsonValue bundleInfo = (GameSettings.remoteConfigFetchFailed || remoteInfo == null || remoteInfo.equals("")) ? new JsonReader().parse(Gdx.files.internal("jsonFiles/cafe/corner/customerBundleInfo.json")).get("customerBundleInfo") : new JsonReader().parse(remoteInfo);
        PropertyMap propertyMap = new PropertyMap();
        JsonValue.JsonIterator iterator = bundleInfo.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();
            propertyMap.put(Integer.parseInt(next.name), new String[]{next.get("assetBundlePath").asString(), next.get("importScale").asString()});
        }
        // The finished map replaces the old one in a single assignment, so readers see either the
        // old map or the new one, never a half-filled one.
        customerBundles = propertyMap;
    }

    public static String[] getCustomerBundle(int customerNumber) {
        PropertyMap propertyMap = customerBundles;
        // A null map, or a number with no bundle, returns null.
        if (propertyMap != null && propertyMap.hasEntry(customerNumber)) {
            return (String[]) customerBundles.get(customerNumber);
        }
        return null;
    }

    public static void loadEnergyRefillTime() {
        // A missing value gives 0, which counts as already passed, so the next updateEnergy with
        // energy below max grants a point at once.
        energyRefillTargetTime = Long.parseLong(PreferencesStore.getString("energyRefillTargetTime", "0"));
    }

    /**
     * The refill clock starts when energy is exactly one below max, i.e. on the first drop from
     * full, or when energy is below max and the previous target has passed. With maxEnergy 20 and
     * 19 left, the target becomes now + 1800000 ms (30 minutes). Later drops do not move it.
     */
    public static void scheduleEnergyRefill() {
        int energy = getBoosterCount("energy");
        if (energy == maxEnergy - 1 || (energy < maxEnergy && energyRefillTargetTime <= PlatformService2.getTimeMillis())) {
            energyRefillTargetTime = PlatformService2.getTimeMillis() + energyRefillInterval;
            PreferencesStore.putString("energyRefillTargetTime", "" + energyRefillTargetTime);
        }
        // Used only by the debug log below, to estimate when energy will be full.
        int missingEnergy = maxEnergy - energy;
        if (LocalNotifications.isEnabled()) {
            String message = LocalNotifications.getMessage("energyRefill");
            // Any pending notification 6000 is cancelled whenever notifications are enabled. A
            // null message stops the method right after.
            LocalNotificationManager.cancelNotification(6000);
            if (message == null) {
                return;
            }
            if (DebugManager.debugEnabled) {
                try {
                    // The full refill time is the interval times the missing points. With 5
                    // missing, that is now plus 150 minutes. Formatting errors are ignored.
                    long refillTime = PlatformService2.getTimeMillis() + energyRefillInterval * missingEnergy;
                    Calendar instance = Calendar.getInstance();
                    instance.setTimeInMillis(refillTime);
                    DebugManager.logInfo("Notif shedule for: " + new SimpleDateFormat("MMM dd,yyyy HH:mm").format(instance.getTime()));
                } catch (Exception e) {
                }
            }
        }
    }

    public static void updateEnergy() {
        // Does nothing before loadBoosters has created the counts.
        if (boosterCounts != null) {
            int energy = getBoosterCount("energy");
            int max = maxEnergy;
            if (energy < max) {
                // Grants one point per call once the target has passed, then sets the next target.
                // For example, going from 18 to 19 makes scheduleEnergyRefill see max minus 1 and
                // set now plus 30 minutes. Several missed intervals are made up one call at a
                // time.
                if (PlatformService2.getTimeMillis() > energyRefillTargetTime) {
                    addBooster("energy", 1);
                    scheduleEnergyRefill();
                    if (energy == maxEnergy) {
                        LocalNotificationManager.cancelNotification(6000);
                    }
                }
            } else if (energy != 999 && energy > max) {
                boosterCounts.put("energy", max);
            }
        }
    }

    public static void loadInfinityTimes() {
        // Every stored time defaults to 0, which makes each booster inactive until a window is
        // granted.
        infinityEndTimes = new PropertyMap();
        infinityEndTimes.put("superCooker", Long.parseLong(PreferencesStore.getString("infinityEndTime_superCooker", "0")));
        infinityEndTimes.put("instantCook", Long.parseLong(PreferencesStore.getString("infinityEndTime_instantCook", "0")));
        infinityEndTimes.put("comboExtender", Long.parseLong(PreferencesStore.getString("infinityEndTime_comboExtender", "0")));
        infinityEndTimes.put("doubleProfit", Long.parseLong(PreferencesStore.getString("infinityEndTime_doubleProfit", "0")));
        infinityEndTimes.put("helpingHand", Long.parseLong(PreferencesStore.getString("infinityEndTime_helpingHand", "0")));
        infinityEndTimes.put("energy", Long.parseLong(PreferencesStore.getString("infinityEndTime_energy", "0")));
        infinityStartTimes = new PropertyMap();
        infinityStartTimes.put("superCooker", Long.parseLong(PreferencesStore.getString("infinityStartTime_superCooker", "0")));
        infinityStartTimes.put("instantCook", Long.parseLong(PreferencesStore.getString("infinityStartTime_instantCook", "0")));
        infinityStartTimes.put("comboExtender", Long.parseLong(PreferencesStore.getString("infinityStartTime_comboExtender", "0")));
        infinityStartTimes.put("doubleProfit", Long.parseLong(PreferencesStore.getString("infinityStartTime_doubleProfit", "0")));
        infinityStartTimes.put("helpingHand", Long.parseLong(PreferencesStore.getString("infinityStartTime_helpingHand", "0")));
        infinityStartTimes.put("energy", Long.parseLong(PreferencesStore.getString("infinityStartTime_energy", "0")));
    }

    public static void migrateHighestAmount() {
        // A one-time migration guarded by a stored flag. The flag is set whether or not the
        // highest amount changed, so the check never repeats.
        if (Boolean.parseBoolean(PreferencesStore.getString("checkedForHighestAmountPurchased_ForPreviousBuilds", "false"))) {
            return;
        }
        float highestAmtPurchased = getHighestAmtPurchased();
        float k = IapPack.getMaxAvailablePrice();
        // The stored highest amount is only ever raised, never lowered. The same holds in
        // setHighestAmtPurchased.
        if (k > highestAmtPurchased) {
            PreferencesStore.putString("highestAmtPurchased", "" + k);
        }
        PreferencesStore.putString("checkedForHighestAmountPurchased_ForPreviousBuilds", "true");
    }

    public static float getHighestAmtPurchased() {
        return Float.parseFloat(PreferencesStore.getString("highestAmtPurchased", "0"));
    }

    public static void setHighestAmtPurchased(float f) {
        if (f > getHighestAmtPurchased()) {
            PreferencesStore.putString("highestAmtPurchased", "" + f);
        }
    }

    public static void resetGems() {
        // Both the field and the stored piggy-bank value become 0.
        gemsInPiggyBank = 0;
        saveGems();
    }

    public static void resetPlayCount() {
        playCount = 0;
    }

    public static void resetProfile() {
        // Clears the currency balances, XP, rank, pending rank rewards and lives. Boosters, crates
        // and keys are kept. Only the pending rewards are written to the preferences here.
        Currency.clearBalances();
        playerXp = 0.0f;
        currentRank = 1;
        setRankRewardsPending("");
        lives = 3;
    }

    public static void saveControllerPreference() {
        // Writes the in-memory preference. loadPlayerData reads it back through
        // getControllerPreferenceString.
        PreferencesStore.putString("controllerPreference", "" + controllerPreference);
    }

    public static void saveKeys() {
        // Both key counters are written together, so the stored values always come from the same
        // moment.
        PreferencesStore.putString("keysInInventory", "" + keysInInventory);
        PreferencesStore.putString("totalKeys", "" + totalKeys);
    }

    /**
     * Volume is clamped to 0..1. With save true the choice is saved, and when the interstitial is not
     * ready the fade and onFinish wait for the extensions and run on the render thread. At volume
     * 0 onFinish never runs.
     */
    public static void applyMusicVolume(float volume, boolean save, final Runnable onFinish) {
        float clamp = GameUtils.clamp(0.0f, 1.0f, volume);
        musicVolume = clamp;
        if (clamp > 0.0f) {
            if (save) {
                // Once the interstitial is ready, the fade and the callback run straight away on
                // the caller's thread.
                if (interstitialReady) {
                    MusicManager.requestFadeOut();
                    if (onFinish != null) {
                        onFinish.run();
                    }
                } else {
                    ExtensionsConfig.runWhenReady(new ResultListener() {
                        @Override
                        public void onResult(int i) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    MusicManager.requestFadeOut();
                                    // The deferred path marks the interstitial ready, so the next
                                    // saved change takes the immediate branch.
                                    PlayerSettings.setInterstitialReady(true);
                                    Runnable runnable = onFinish;
                                    if (runnable != null) {
                                        runnable.run();
                                    }
                                }
                            });
                        }
                    });
                }
            } else {
                MusicManager.requestFadeOut();
            }
        } else {
            // Zero volume pauses the music, and no fade is requested.
            MusicManager.pauseMusic();
        }
        if (save) {
            // The on/off flag comes from the clamped volume, and the multiplier is saved as it was
            // passed in.
            PreferencesStore.putString("storageMusic", "" + (musicVolume > 0.0f));
            PreferencesStore.putString("storageMusicMultiplier", "" + volume);
        }
    }

    /**
     * A booster is counted at most once until clearUsedBoosters runs. When keepCount is true the use is
     * tracked but the stored count is kept.
     */
    public static void consumeBooster(String booster, boolean keepCount, String place) {
        // This check has to come before the add. A second consume of the same booster in one level
        // returns here, with no analytics and no deduction.
        if (usedBoosters.contains(booster)) {
            return;
        }
        usedBoosters.add(booster);
        trackBoosterUsed(booster, place);
        if (!keepCount) {
            decrementBooster(booster);
        }
    }

    public static boolean hasBooster(String booster) {
        // True whenever an entry exists, even one with a count of 0. It says nothing about
        // ownership.
        return ((Integer) boosterCounts.get(booster)) != null;
    }

    public static boolean isEnteredMeta() {
        return Boolean.parseBoolean(PreferencesStore.getString("enteredMeta", "false"));
    }

    public static void setEnteredMeta() {
        PreferencesStore.putString("enteredMeta", "true");
    }

    public static void setSfxVolume(float volume) {
        float clamp = GameUtils.clamp(0.0f, 1.0f, volume);
        sfxVolume = clamp;
        // Muting stops every playing sound at once, instead of letting them fade out.
        if (clamp == 0.0f) {
            SoundManager.stopAllSounds();
        }
        // The flag and the multiplier are taken from the value as passed in. The field holds the
        // clamped value.
        PreferencesStore.putString("storageSFX", "" + (volume > 0.0f));
        PreferencesStore.putString("storageSFXMultiplier", "" + volume);
    }

    public static void activateInfiniteBooster(String booster, String duration) {
        // Names other than the five in infinityBoosterTypes return here unchanged.
        if (!infinityBoosterTypes.contains(booster)) {
            return;
        }
        long currentTime = PlatformService2.getTimeMillis();
        // The duration string is parsed by DurationFormat.parseDuration into milliseconds.
        long parseDuration = DurationFormat.parseDuration("" + duration);
        long endTime = currentTime + parseDuration;
        long infinityEndTime = getInfinityEndTime(booster);
        // a still running booster gets the new duration added on top
        if (infinityEndTime > PlatformService2.getTimeMillis()) {
            // For example, with a window ending in 10 minutes and a 30 minute grant, the window
            // now ends in 40 minutes, and its start time stays the same.
            long extendedEndTime = infinityEndTime + parseDuration;
            PreferencesStore.putString("infinityEndTime_" + booster, "" + extendedEndTime);
            infinityEndTimes.put(booster, Long.valueOf(extendedEndTime));
            return;
        }
        // Reached only when no window is running. The new window then runs from now to now plus
        // the duration.
        if (endTime < getInfinityEndTime(booster)) {
            return;
        }
        PreferencesStore.putString("infinityStartTime_" + booster, "" + currentTime);
        infinityStartTimes.put(booster, Long.valueOf(currentTime));
        PreferencesStore.putString("infinityEndTime_" + booster, "" + endTime);
        infinityEndTimes.put(booster, Long.valueOf(endTime));
    }

    /**
     * Unlike activateInfiniteBooster, this never extends a running window. It replaces it with now
     * + configured duration, and only if that ends no earlier. The duration comes from the save-me
     * setting when fromSaveMe is true, otherwise from the pack setting.
     */
    public static void activateTimedBooster(String booster, boolean fromSaveMe) {
        if (!infinityBoosterTypes.contains(booster)) {
            return;
        }
        long currentTime = PlatformService2.getTimeMillis();
        // Both settings go through string concatenation before parseDuration. With fromSaveMe
        // false, boosterInfiniteTimePack is used.
        long duration = fromSaveMe ? DurationFormat.parseDuration("" + GameSettings.boosterInfiniteTimeSaveMe) : DurationFormat.parseDuration("" + GameSettings.boosterInfiniteTimePack);
        long endTime = currentTime + duration;
        if (endTime < getInfinityEndTime(booster)) {
            return;
        }
        PreferencesStore.putString("infinityStartTime_" + booster, "" + currentTime);
        infinityStartTimes.put(booster, Long.valueOf(currentTime));
        PreferencesStore.putString("infinityEndTime_" + booster, "" + endTime);
        infinityEndTimes.put(booster, Long.valueOf(endTime));
    }

    public static void giveReward(String rewardName, String extra, String countString, String place) {
        // A count that is not numeric throws here, before anything is granted. Fractions survive
        // only for the currencies; counts cast to int are truncated, so 2.7 becomes 2.
        float parseFloat = Float.parseFloat(countString);
        DebugManager.logInfo("giveReward: " + rewardName + ", count: " + parseFloat);
        // Matching ignores case and surrounding spaces, because every name is compared in upper
        // case.
        String upperCase = rewardName.toUpperCase().trim();
        // a booster count of 999 grants the booster for a duration instead
        if (upperCase.equals("energy".toUpperCase())) {
            // Energy counts are in minutes. For example, 30 becomes 30 × 60 × 1000 = 1800000 ms of
            // energy window.
            activateEnergyBooster((long) (parseFloat * 60.0f * 1000.0f));
        } else if (upperCase.equals("piggyBankGems".toUpperCase())) {
            // The count is ignored, and the whole piggy bank is paid out.
            savePiggyBankGems();
        } else if (upperCase.equals("gems".toUpperCase())) {
            Currency.addAmount(parseFloat, 0);
            Currency.reportCurrencySource("currencyPremium", (int) parseFloat, place, LevelInfo.buildLevelId());
            // Gems from the place "IAP" also log a gemsPurchased event.
            if (place.equals("IAP")) {
                logGemsPurchased();
            }
        } else if (upperCase.equals("coins".toUpperCase())) {
            Currency.addAmount(parseFloat, 1);
            Currency.reportCurrencySource("currencyRegular", (int) parseFloat, place, LevelInfo.buildLevelId());
        } else if (!upperCase.equals("hammer".toUpperCase()) && !upperCase.equals("hammers".toUpperCase())) {
            if (upperCase.equals("coupon".toUpperCase())) {
                Currency.addAmount(parseFloat, 3);
            } else if (upperCase.equals("comboExtender".toUpperCase())) {
                if (parseFloat == 999.0f) {
                    activateInfiniteBooster("comboExtender", extra);
                } else {
                    addBooster("comboExtender", (int) parseFloat);
                }
            } else if (upperCase.equals("superCooker".toUpperCase())) {
                if (parseFloat == 999.0f) {
                    activateInfiniteBooster("superCooker", extra);
                } else {
                    addBooster("superCooker", (int) parseFloat);
                }
            } else if (upperCase.equals("instantCook".toUpperCase())) {
                if (parseFloat == 999.0f) {
                    activateInfiniteBooster("instantCook", extra);
                } else {
                    addBooster("instantCook", (int) parseFloat);
                }
            } else if (upperCase.equals("helpingHand".toUpperCase())) {
                if (parseFloat == 999.0f) {
                    activateInfiniteBooster("helpingHand", extra);
                } else {
                    addBooster("helpingHand", (int) parseFloat);
                }
            } else if (upperCase.equals("doubleProfit".toUpperCase())) {
                if (parseFloat == 999.0f) {
                    activateInfiniteBooster("doubleProfit", extra);
                } else {
                    addBooster("doubleProfit", (int) parseFloat);
                }
            } else if (upperCase.equals("secondChance".toUpperCase())) {
                if (parseFloat == 999.0f) {
                    activateInfiniteBooster("secondChance", extra);
                } else {
                    addBooster("secondChance", (int) parseFloat);
                }
            } else if (upperCase.equals("moreTime".toUpperCase())) {
                if (parseFloat == 999.0f) {
                    activateInfiniteBooster("moreTime", extra);
                } else {
                    addBooster("moreTime", (int) parseFloat);
                }
            } else if (upperCase.equals("moreCustomers".toUpperCase())) {
                if (parseFloat == 999.0f) {
                    activateInfiniteBooster("moreCustomers", extra);
                } else {
                    addBooster("moreCustomers", (int) parseFloat);
                }
            } else if (upperCase.equals("pudding".toUpperCase())) {
                if (parseFloat == 999.0f) {
                    activateInfiniteBooster("pudding", extra);
                } else {
                    addBooster("pudding", (int) parseFloat);
                }
            } else if (upperCase.contains("temporaryRemoveAdsSub".toUpperCase())) {
                GameSettings.checkRemoveAdsExpiry();
            } else if (upperCase.contains("temporaryRemoveAds".toUpperCase())) {
                GameSettings.extendRemoveAdsTime(DurationFormat.parseDuration(extra));
            } else if (upperCase.equals("removeAds".toUpperCase())) {
                GameSettings.removeAdsForever();
            } else if (upperCase.equals("normeTia".toUpperCase())) {
                SpecialCustomers.markPurchased(SpecialCustomers.findById(extra));
            } else if (upperCase.contains("normeTia".toUpperCase())) {
                SpecialCustomers.markPurchased(SpecialCustomers.findById("normeTia" + GameUtils.parseDigits(upperCase)));
            } else if (upperCase.contains("customer".toUpperCase())) {
                unlockCustomer(upperCase, getTotalMetaWins());
            } else if (upperCase.contains("upgradeAllKitchenItems".toUpperCase())) {
                if (UpgradeShopScreen.getInstance() != null) {
                    UpgradeShopScreen.getInstance().upgradeScreen.setAllItemsSelected(true);
                }
                addKitchenItem(getUpgradeAllCalledFor());
            } else if (upperCase.contains("waitressSkin".toUpperCase())) {
                // The skin id is the remaining upper-cased name. For example, "waitressSkinRed" is
                // looked up as "RED".
                WaitressSkin skin = WaitressSkin.findById(upperCase.replace("waitressSkin".toUpperCase(), ""));
                skin.purchase();
                setWaitressSkin(skin.id);
            } else {
                // Unknown rewards are only logged at level 4, and nothing is granted.
                DebugManager.log("REWARD NOT FOUND: " + upperCase + ", " + parseFloat, (short) 4);
            }
        } else {
            Currency.addAmount(parseFloat, 4);
            Currency.reportCurrencySource("currencyHammer", (int) parseFloat, place, LevelInfo.buildLevelId());
        }
    }

    public static String getBoosterDisplayName(String booster, boolean upperCase) {
        String displayName;
        switch (booster) {
            case "instantCook":
                displayName = "Instant Cook";
                break;
            case "superServe":
                displayName = "Food Delivery";
                break;
            case "energy":
                displayName = "Energy";
                break;
            case "secondChance":
                displayName = "Second Chance";
                break;
            case "pudding":
                displayName = "Pudding";
                break;
            case "moreTime":
                displayName = "More Time";
                break;
            case "doubleProfit":
                displayName = "Double Coins";
                break;
            case "helpingHand":
                displayName = "Auto Serve";
                break;
            case "comboExtender":
                displayName = "Combo Extender";
                break;
            case "superCooker":
                displayName = "No Burn Cooker";
                break;
            case "moreCustomers":
                displayName = "More Customers";
                break;
            default:
                displayName = "";
                break;
        }
        // Unknown names, including any not listed here, give "". Upper-casing keeps it "".
        return upperCase ? displayName.toUpperCase() : displayName;
    }

    public static String getPlayerInventoryString() {
        ObjectArrayList entries = new ObjectArrayList();
        PropertyMap propertyMap = boosterCounts;
        CursorIterator it = propertyMap.iterator2();
        while (it.advance()) {
            String booster = (String) it.current();
            Integer count = (Integer) propertyMap.get(booster);
            // Every booster with a code is listed, including a count of 0 such as "p0". Active
            // windows add "+", as in "s999+". Energy has no code and is never listed.
            if (count != null) {
                String code = getBoosterCode(booster);
                if (code != null) {
                    if (isBoosterActive(booster)) {
                        entries.add(code + count + "+");
                        continue;
                    }
                    entries.add(code + count);
                }
            }
        }
        if (SuperServeManager.isComplete()) {
            entries.add("ss1");
        }
        // Currencies are added only when positive, each with its prefix: m for balance 1, g for 0,
        // o for 3 and hm for 4. GameUtils.formatShort formats the amounts.
        int coins = (int) Currency.getBalance(1);
        String formattedCoins = GameUtils.formatShort(coins);
        if (coins > 0) {
            entries.add("m" + formattedCoins);
        }
        int gems = (int) Currency.getBalance(0);
        if (gems > 0) {
            entries.add("g" + GameUtils.formatShort(gems));
        }
        int coupons = (int) Currency.getBalance(3);
        if (coupons > 0) {
            entries.add("o" + GameUtils.formatShort(coupons));
        }
        int hammers = (int) Currency.getBalance(4);
        if (hammers > 0) {
            entries.add("hm" + GameUtils.formatShort(hammers));
        }
        String result = "";
        // Joins the entries without a trailing comma, as in "i3,s999+".
        for (int i = 0; i < entries.size(); i++) {
            result = result + (String) entries.get(i);
            if (i < entries.size() - 1) {
                result = result + ",";
            }
        }
        return result;
    }

    public static PropertyMap getAvailableStarterBoosters() {
        ObjectArrayList boosters = new ObjectArrayList();
        boosters.add("superCooker");
        boosters.add("instantCook");
        boosters.add("comboExtender");
        boosters.add("doubleProfit");
        boosters.add("helpingHand");
        for (int i = 0; i < boosters.size(); i++) {
            // After a removal the index steps back, so the next name, which has shifted into this
            // slot, is still checked.
            if (isBoosterUsed((String) boosters.get(i))) {
                boosters.removeIndex(i);
                i--;
            }
        }
        PropertyMap propertyMap = new PropertyMap();
        for (int i = 0; i < boosters.size(); i++) {
            // Every booster left over is offered with a count of 1.
            propertyMap.put((String) boosters.get(i), 1);
        }
        return propertyMap;
    }

    public static int getEnergyDrinks() {
        return energyDrinks;
    }

    public static ObjectArrayList getAllCustomerNumbers() {
        ObjectArrayList numbers = new ObjectArrayList();
        // Numbers 13 to 39 are always included. Every key in customerBundles is then added after
        // them, so customerBundles must already be loaded.
        for (int i = 13; i <= 39; i++) {
            numbers.add("" + i);
        }
        Object[] keys = customerBundles.keyArray();
        for (int i = 0; i < keys.length; i++) {
            numbers.add("" + ((Integer) keys[i]).intValue());
        }
        return numbers;
    }

    /**
     * Leaves "---" untouched, and "name-extra" whose extra names a special customer (normeTia...).
     * Otherwise only the part before the first "-" decides. A generic customer reward is one
     * containing "customer" but no digit and not "more", which keeps the moreCustomers booster out.
     */
    public static String resolveCustomerReward(String reward) {
        if (reward.equals("---")) {
            return reward;
        }
        String name;
        if (reward.contains("-")) {
            String[] split = reward.split("-");
            name = split[0];
            // A second part naming a normeTia special customer keeps the reward as it is.
            if (split.length > 1 && split[1].toLowerCase().contains("normeTia".toLowerCase())) {
                return reward;
            }
        } else {
            name = reward;
        }
        String lowerName = name.toLowerCase();
        // a generic customer reward is replaced by the first customer not yet unlocked
        if (lowerName.contains("customer") && !GameUtils.containsDigit(lowerName) && !lowerName.contains("more")) {
            if (lowerName.contains("special")) {
                ObjectArrayList available = SpecialCustomers.getAvailableIds();
                if (available.size() == 0) {
                    // Returns null when no special customer is available. Otherwise "normeTia" in
                    // the reward is replaced by the first available id.
                    return null;
                }
                return reward.replace("normeTia", (String) available.get(0));
            }
            ObjectArrayList customerNumbers = getAllCustomerNumbers();
            ObjectArrayList unlockedNames = getUnlockedCustomerNames();
            for (int i = 0; i < customerNumbers.size(); i++) {
                // Numbers whose "customer" id is already unlocked are dropped, and the index steps
                // back after each removal.
                if (unlockedNames.contains("customer" + (String) customerNumbers.get(i))) {
                    customerNumbers.removeIndex(i);
                    i--;
                }
            }
            if (customerNumbers.size() == 0) {
                // Returns null when every numbered customer is already unlocked.
                return null;
            }
            // The comparison is on strings, not on numbers. For example, "100" sorts before "13",
            // and "13" before "2", so the first remaining number in text order is chosen.
            customerNumbers.sort(new Comparator() {
                public int compareNames(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareNames((String) o1, (String) o2);
                }
            });
            reward = reward.replace("customer", "customer" + (String) customerNumbers.get(0));
        }
        return reward;
    }

    public static int getGemsInPiggyBank() {
        return gemsInPiggyBank;
    }

    public static String getPlayerProfileAvatar() {
        return playerProfileAvatar;
    }

    public static boolean isInfinityBooster(String booster) {
        if (booster != null && infinityBoosterTypes != null) {
            // Either a null name or a list not yet loaded gives false.
            return infinityBoosterTypes.contains(booster);
        }
        return false;
    }

    public static ObjectArrayList getRandomCustomers() {
        ObjectArrayList allCustomerIds = getAllCustomerIds();
        // When there are 15 ids or fewer, all of them are returned unshuffled.
        if (allCustomerIds.size() <= 15) {
            return allCustomerIds;
        }
        // The list starts from the recently unlocked customers and is topped up with shuffled ids
        // from the full set, skipping duplicates. The loop stops once it holds more than 15.
        ObjectArrayList customersForLevel = getCustomersForLevel(getTotalMetaWins());
        // The list being shuffled is the fresh one built by getAllCustomerIds, so the stored lists
        // keep their order.
        Collections.shuffle(allCustomerIds.items);
        int i = 0;
        while (customersForLevel.size() <= 15) {
            if (!customersForLevel.contains((String) allCustomerIds.get(i))) {
                customersForLevel.add((String) allCustomerIds.get(i));
            }
            i++;
        }
        return customersForLevel;
    }

    public static ObjectArrayList getCustomersForLevel(int level) {
        ObjectArrayList customers = new ObjectArrayList();
        for (int i = 0; i < unlockedCustomerIds.size(); i++) {
            String customerId = (String) unlockedCustomerIds.get(i);
            // Keeps customers unlocked within the last two levels. For example, one unlocked at
            // level 5 is kept at level 6, since 6 < 7, but not at level 7. Every unlocked id needs
            // a level entry, or the unboxing fails.
            if (level < ((Integer) unlockedCustomerLevels.get(customerId)).intValue() + 2) {
                customers.add(customerId);
            }
        }
        return customers;
    }

    public static void setCashMultiplier() {
        cashMultiplier = ShopManager.isEnabled("doubleCash") ? 2 : 1;
    }

    public static int getTotalMetaWins() {
        // Adds the wins of every restaurant RestaurantManager knows, starting from restaurant 1.
        return sumMetaWinsUpTo(RestaurantManager.getRestaurants().size());
    }

    public static int getUpgradeAllCalledFor() {
        return upgradeAllCalledFor;
    }

    public static int getWins() {
        return wins;
    }

    public static int getLosses() {
        return losses;
    }

    public static int getKeys() {
        return keysInInventory;
    }

    /**
     * Restaurants are numbered from 1 and the range is inclusive: lastRestaurant = 3 sums restaurants 1, 2 and
     * 3.
     */
    public static int sumMetaWinsUpTo(int lastRestaurant) {
        int total = 0;
        // A lastRestaurant of 0 or less skips the loop and returns 0.
        for (int restaurant = 1; restaurant <= lastRestaurant; restaurant++) {
            total += getMetaWins(restaurant);
        }
        return total;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static boolean isVibrationOn() {
        return vibrationOn;
    }

    public static float getMusicVolume() {
        return musicVolume;
    }

    public static String getRecentPurchasesString() {
        // Returns "" when nothing has been bought. Otherwise the amounts are joined by "_", newest
        // first.
        return PreferencesStore.getString("userRecentPurchaseList", "");
    }

    public static float getTotalAmountPurchased() {
        return totalAmountPurchased;
    }

    public static int getNoOfPurchases() {
        // The number of purchases is kept only in the preferences, and incrementPurchases raises
        // it.
        return Integer.parseInt(PreferencesStore.getString("noOfPurchases", "0"));
    }

    public static int getTotalKeys() {
        return totalKeys;
    }

    public static void saveGems() {
        // These save helpers write the in-memory count as a string. They do not flush the
        // preferences; save does.
        PreferencesStore.putString("gemsInPiggyBank", "" + gemsInPiggyBank);
    }

    public static void saveCommonCrates() {
        PreferencesStore.putString("commonLootCrate", "" + commonLootCrates);
    }

    public static void saveLegendaryCrates() {
        PreferencesStore.putString("legendaryLootCrate", "" + legendaryLootCrates);
    }

    public static void saveRareCrates() {
        PreferencesStore.putString("rareLootCrate", "" + rareLootCrates);
    }

    /**
     * Lives come from the current mode (LevelManager.currentMission). Mode id 1001, a mode with
     * no start lives of its own, and running with no mode all give the default 3.
     */
    public static void loadLives() {
        GameMode currentMode = LevelManager.currentMission;
        // A mode whose start lives are 0 or negative also falls back to 3.
        if (currentMode != null && currentMode.id != 1001 && currentMode.startLives > 0) {
            lives = currentMode.startLives;
        } else {
            lives = 3;
        }
    }

    /**
     * The boosters the player owns, name to count, as a copy the caller may change.
     */
    public static PropertyMap getBoosterInventory() {
        PropertyMap inventory = new PropertyMap();
        Object[] names = boosterCounts.keyArray();
        for (int i = 0; i < names.length; i++) {
            // Goes through getBoosterCount, so boosters with an active window appear with 999, and
            // those at 0 are left out.
            int count = getBoosterCount((String) names[i]);
            if (count > 0) {
                inventory.put(names[i], count);
            }
        }
        return inventory;
    }

    /**
     * Grants every reward of the list. Entries are "type-amount" with an optional third part
     * passed on as the reward's extra value.
     */
    public static void giveAllRewards(ObjectArrayList rewards) {
        // The place is resolved once and shared by every reward in the list.
        String place = getCurrentPlaceName();
        for (int i = 0; i < rewards.size(); i++) {
            String[] parts = ((String) rewards.get(i)).split("-");
            // For example, "coins-50" becomes giveReward("coins", "", "50", place). A bare "gems"
            // counts as 1, and a third part is passed on as extra.
            giveReward(parts[0], parts.length > 2 ? parts[2] : "", parts.length > 1 ? parts[1] : "1", place);
        }
    }

    /**
     * Writes the counters kept in memory and flushes the preferences.
     */
    public static void save() {
        saveKeys();
        saveGems();
        // Only keys and piggy-bank gems are written here. The other fields were already saved when
        // they changed.
        PreferencesStore.flushAll();
    }

    /**
     * Clears what is tracked for one level only: the boosters counted as used in it.
     */
    public static void resetSessionFlags() {
        // Honours skipNextBoosterClear, so this can leave the list untouched once.
        clearUsedBoosters();
    }

    /**
     * 1 once the player has made a purchase, else 0.
     */
    public static int getRestaurantState() {
        // Reads the stored purchase count on each call.
        return getNoOfPurchases() > 0 ? 1 : 0;
    }

    /**
     * Uses one unit of a counted resource (a booster count such as "energy"); using energy starts
     * its refill clock.
     */
    public static void consumeResource(String name) {
        // The decrement comes first, so scheduleEnergyRefill sees the new count. For example,
        // going from 20 to 19 starts a 30 minute refill.
        decrementBooster(name);
        if (name.equals("energy")) {
            scheduleEnergyRefill();
        }
    }

    /**
     * Records the use of a level feature, as a booster use from the current place.
     */
    public static void logFeatureUsed(String feature) {
        // Uses the same "boosterUsed" event as boosters, so features and boosters are counted
        // together in analytics.
        trackBoosterUsed(feature, getCurrentPlaceName());
    }

    /**
     * Makes sure the booster has a stored count, loading it from the preferences when missing.
     */
    public static void prepareBooster(String name) {
        if (!hasBooster(name)) {
            // A missing stored value loads as 0. An existing entry is never reloaded, so counts in
            // memory are not overwritten.
            boosterCounts.put(name, Integer.parseInt(PreferencesStore.getString("booster_" + name, "0")));
        }
    }
}
