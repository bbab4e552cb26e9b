/*
 * Holds one restaurant's tuning data, parsed from a JSON object, and answers level-based lookups
 * against it. resetDefaults has to run before parseRestaurant, because parseRestaurant writes into
 * the two upgrade maps that resetDefaults creates and falls back to the current field values for
 * absent keys. The read* helpers turn JSON arrays into lists of range entries, and most getters
 * scan a list in order, returning the first entry whose inclusive span holds the target, or a
 * fixed default when the list is null or nothing matches. rebaseLevels and
 * rebaseLevelNamesToParent rewrite the stored level numbers in place so the config can occupy
 * another level block or follow its parent's levels. Chest parsing also writes shared level state
 * in RestaurantManager.
 */
package app.restaurant;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.config.DelayRange;
import app.config.DurationRange;
import app.config.MapRotation;
import app.config.RangeInt;
import app.config.RangeIntPair;
import app.config.RangeIntPairAlt;
import app.config.RangeIntPairOther;
import app.config.RangeStringList;
import app.config.RangeText;
import app.config.ScaleRange;
import app.config.SpawnRange;
import app.config.SpeedRange;
import app.config.WeightRange;
import app.economy.Currency;
import autocomplete.DebugManager;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import food.ContainerInfo;
import food.GameDataLoader;
import food.UpgradeMultiplier;

/**
 * All fields are public and mutable, and several getters hand out the stored arrays themselves, so
 * edits by a caller or by a rebase method are visible to every holder of the same object.
 */
public class RestaurantConfig {

    /**
     * Set by parseRestaurant to "Restaurant " followed by the index; it is also the fallback for
     * playPanelName and the only field printed by toString.
     */
    public String displayName;
    public int restaurantIndex;
    /**
     * One-based link to the parent restaurant: 0 means none, and a value of 3 makes
     * getParentRestaurant ask RestaurantManager for index 2.
     */
    public int parentIndex;
    /**
     * minLevel and maxLevel form an inclusive span read from a "levels" string such as "21-40";
     * rebaseLevels moves both while keeping the count of levels.
     */
    public int minLevel;
    public int maxLevel;
    public String theme;
    /**
     * Read by loadPaths from "prefix"; rebaseLevels prepends it to item ids in upgradeCostMap
     * values and to every upgradeLevelMap key.
     */
    public String idPrefix;
    public String foodAnimPath;
    public String containerAnimPath;
    public String snacksAnimPath;
    public String drinkPlateAnimPath;
    public String levelSelectMetaPath;

    /**
     * Starts at 1 and stays there unless the JSON supplies the key, since parseRestaurant passes
     * the current value as the getFloat fallback.
     */
    public float upgradeCostMultiplier = 1;
    public float upgradeCostMultiplierGems = 1;
    /**
     * Filled from the JSON key "minNoOfCoinsRequiredForMoreCoinsDDA"; resetDefaults seeds it
     * before parsing.
     */
    public int minCoinsForMoreCoinsDda;

    public int tempNsmpProbability = 0;
    /**
     * Built by loadPaths from a comma-separated string with no trimming, so "a, b" stores "a" and
     * " b".
     */
    public ObjectArrayList protectedFoodIds;
    /**
     * Both exclude arrays stay null when the JSON omits them or gives an empty array, so callers
     * of the getters must handle null.
     */
    public String[] excludeGameplayLevels;
    public String[] excludeLevelSelectLevels;

    public int custExtraWaitTime;
    public int objectiveExtraTime;

    /**
     * Both gift-booster probabilities are parsed with Float.parseFloat from the string form of the
     * JSON value, and resetDefaults seeds them with 100.
     */
    public float probabilityToGiftBooster;
    public float nsmpProbabilityToGiftBooster;

    public int order3FoodProbability;
    public boolean useHorizontalBoosterPanel;

    /**
     * Each range list stays null until its read method runs, and the matching getter reads null as
     * a cue to return its built-in default.
     */
    public ObjectArrayList congratsResetRanges;
    public ObjectArrayList customerWaitTimeMultiplier;
    public ObjectArrayList earnCoinsRanges;
    public ObjectArrayList extraDishesByLevel;
    public ObjectArrayList musicRanges;
    public ObjectArrayList nsmpRestaurantOnPurchase;
    public ObjectArrayList burnTimeRanges;
    public ObjectArrayList ddaStreakDecreaseRanges;
    public ObjectArrayList ddaToUseRanges;
    public ObjectArrayList pathMissionRanges;
    public ObjectArrayList speedUpCostRanges;

    public ObjectArrayList giftBoxGemsRanges;
    public ObjectArrayList giftBoxCoinsRanges;
    public ObjectArrayList custWaitRefillRanges;
    /**
     * Keyed by the exact JSON child name, for example "1-20", with an int price; getBoosterPrice
     * does a plain key lookup and parses no ranges.
     */
    public PropertyMap boosterPriceMap;

    public String assetBundlePath;

    /**
     * coinsReward and gemsReward come from the "coins" and "gems" items of
     * restaurantUnlockRewards, and gems are scaled by the global gems multiplier.
     */
    public int coinsReward;
    public int gemsReward;
    public ObjectArrayList restaurantUnlockRewards;

    public String bigChestRewards;
    /**
     * Maps a level number to a reward string, filled in parseRestaurant from bigChestRewards at
     * minLevel and from each smallChestRewards entry.
     */
    public PropertyMap bigChestRewardMap;

    /**
     * The three save-me values are read with getInt and fall back to the resetDefaults values 70,
     * 30 and 200 when absent.
     */
    public int saveMeGemsCost;
    public int saveMeGemsCostIncrement;
    public int saveMeGemsCostCap;

    public float metaTimeMultiplierForOldUser;
    /**
     * Wraps each child of jsonRules in an UpgradeMultiplier and appends it in JSON order;
     * jsonRules must not be null, since its size is read directly.
     */
    public static void addEntries(JsonValue jsonRules, ObjectArrayList tempFoodCoinsList) {
        for (int i = 0; i < jsonRules.size; i++) {
            JsonValue child = jsonRules.get(i);
            UpgradeMultiplier flatRangeEntry = new UpgradeMultiplier(child);
            tempFoodCoinsList.add(flatRangeEntry);
        }
    }


    public int getRestaurantIndex() {
        return this.restaurantIndex;
    }

    /**
     * Returns the percent of the first entry whose inclusive minValue..maxValue holds the target,
     * so with entries 1-10 giving 20 and 11-30 giving 50, a target of 10 gives 20 and 31 gives the
     * fallback 0.
     */
    public float getNsmpProbability(int targetValue) {
        if(nsmpRestaurantOnPurchase==null){
            return 0;
        }
        for (int i = 0; i < nsmpRestaurantOnPurchase.size(); i++) {
            PercentRange range1 = (PercentRange) nsmpRestaurantOnPurchase.get(i);
            if (targetValue >= range1.minValue && targetValue <= range1.maxValue) {
                return range1.percent;
            }
        }
        return 0; // default value if not found
    }

    /**
     * Looks through upgradeCostMap values shaped like "<id>-level<n>", skips those equal to "---",
     * and returns n for the first whose part before the first dash equals id, otherwise -1. For
     * example "burger-level12" with id "burger" splits into "burger" and "level12", and the method
     * returns 12. Values that match must carry the "-level<n>" suffix.
     */
    public final int getLevelNumber(String id) {

        Object[] a = upgradeCostMap.valueArray();
        for (int i = 0;i < a.length; i++) {
            String s = (String)a[i];
            if (!s.equals("---")) {
                String[] split = s.split("-");
                if (id.equals(split[0])) {
                    String b = split[1].replace("level", "");
                    return Integer.parseInt(b);
                }
            }
        }

        return -1;
    }


    /**
     * Returns null for a parentIndex of 0; any other value is shifted down by one to become a
     * manager index.
     */
    public RestaurantConfig getParentRestaurant() {
        if (parentIndex == 0) return null;
        else return RestaurantManager.getRestaurant(parentIndex - 1);
    }

    /**
     * Returns the matched entry's own values array, so writing into the result changes the stored
     * config; when there is no list or no match, each call builds a fresh {2, 9999}.
     */
    public int[] getSpeedUpCostLimits(int targetValue)
    {
        if(speedUpCostRanges==null){
            return new int[]{2,9999};
        }
        for(int i=0;i<speedUpCostRanges.size();i++){
            RangeIntPair range1 = (RangeIntPair) speedUpCostRanges.get(i);
            if (targetValue >=range1.min && targetValue <= range1.max) {
                return range1.values;
            }
        }
        return new int[]{2,9999};
    }

    /**
     * Works like getLevelNumber but returns the number as text, such as "7" for "soup-level7",
     * skips any value that contains "---" anywhere, and returns "" when nothing matches.
     */
    public String findLevelName(String itemId) {
        Object[] a = upgradeCostMap.valueArray();
        for (int i = 0;i < a.length; i++) {
            String s = (String)a[i];
            if (!s.contains("---")) {
                String[] split = s.split("-");
                String id = null;
                try {
                    id = split[0];
                } catch (Exception e) {
                    e.printStackTrace();

                }
                if (id.equals(itemId)) {
                    return split[1].replace("level", "");
                }
            }
        }
        return "";
    }

    public boolean hasParentRestaurant() {
        return parentIndex > 0;
    }

    /**
     * Loads the properties of the single level that LevelManager finds for id maxLevel - 1 and
     * reports whether any listed container makes food with the given tag or has it as its item id.
     */
    public boolean hasLevelWithTag(String containerTag) {
        LevelInfo levelInfo = LevelManager.findLevelById(maxLevel - 1);
        levelInfo.loadProperties();
        PropertyMap propertyMap = levelInfo.properties;
        Object[] containers = propertyMap.valueArray();
        for (int i = 0; i < containers.length; i++) {
            String containerID = (String) containers[i];
            // Null, empty and "---" property values hold no container id, so they are skipped
            // before the lookup.
            if (containerID == null || containerID.equals("") || containerID.equals("---")) continue;
            ContainerInfo containerInfo = GameDataLoader.getContainer(containerID);
            // Ids that GameDataLoader cannot resolve are skipped, and the null check on
            // createFoodAction lets containers without one fall through to the itemId comparison.
            if (containerInfo != null) {
                String createFoodActionTag = containerInfo.createFoodAction;
                if (createFoodActionTag != null && createFoodActionTag.equals(containerTag)) {
                    return true;
                }
                if (containerInfo.itemId.equals(containerTag)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Replaces the whole map on each call, so prices from an earlier read are dropped; each child
     * name becomes a key and its integer value the price.
     */
    public final void readBoosterPrice(JsonValue values) {
        boosterPriceMap = new PropertyMap();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            String levelRange = child.name;
            int prices = child.asInt();
            boosterPriceMap.put(levelRange, prices);
        }
    }

    /**
     * Replaces burnTimeRanges with a fresh list in JSON order; getBurnTime returns the first entry
     * that covers the level, so earlier entries win where ranges overlap.
     */
    public  void readBurnTimeRanges(JsonValue values) {
        burnTimeRanges = new ObjectArrayList();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            DelayRange flatRangeEntry = new DelayRange(child);
            burnTimeRanges.add(flatRangeEntry);
        }
    }

    /**
     * Builds the list that getGiftBoxCoinsRange scans, which falls back to {10, 20} when no entry
     * covers the level.
     */
    public void readGiftBoxCoinsRanges(JsonValue values) {
        giftBoxCoinsRanges = new ObjectArrayList();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            RangeIntPairAlt flatRangeEntryInt = new RangeIntPairAlt(child);
            giftBoxCoinsRanges.add(flatRangeEntryInt);
        }
    }

    /**
     * Feeds getCongratsResetTime, whose fallback is 4 when this list is absent or has no matching
     * entry.
     */
    public void readCongratsResetRanges(JsonValue values) {
        congratsResetRanges = new ObjectArrayList();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            DurationRange flatRangeEntryTime = new DurationRange(child);
            congratsResetRanges.add(flatRangeEntryTime);
        }
    }

    /**
     * Feeds getCustWaitRefillPercent, whose fallback is 100 when no SpawnRange covers the level.
     */
    public  void readCustWaitRefillRanges(JsonValue values) {
        custWaitRefillRanges = new ObjectArrayList();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            SpawnRange flatRangeEntry = new SpawnRange(child);
            custWaitRefillRanges.add(flatRangeEntry);
        }
    }

    /**
     * Feeds getDdaStreakDecrease, which returns 1 when this list was never read or no range
     * matches.
     */
    public void readDdaStreakDecrease(JsonValue values) {
        ddaStreakDecreaseRanges = new ObjectArrayList();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            ScaleRange flatRangeEntryFactor = new ScaleRange(child);
            ddaStreakDecreaseRanges.add(flatRangeEntryFactor);
        }
    }

    /**
     * Feeds getDdaToUse, which hands back the matched entry's text or "dda".
     */
    public void readDdaToUseRanges(JsonValue values) {
        ddaToUseRanges = new ObjectArrayList();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            RangeText flatRangeEntryText = new RangeText(child);
            ddaToUseRanges.add(flatRangeEntryText);
        }
    }

    /**
     * Feeds getEarnCoinsMultiplier, whose fallback multiplier is 1.
     */
    public  void readEarnCoinsRanges(JsonValue values) {
        earnCoinsRanges = new ObjectArrayList();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            WeightRange flatRangeEntryMultiplier = new WeightRange(child);
            earnCoinsRanges.add(flatRangeEntryMultiplier);
        }
    }

    /**
     * Feeds getExtraDishesCount; rebaseLevels later shifts these RangeInt spans along with the
     * level block.
     */
    public  void readExtraDishesLevels(JsonValue values) {
        extraDishesByLevel = new ObjectArrayList();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            RangeInt flatRangeEntryCount = new RangeInt(child);
            extraDishesByLevel.add(flatRangeEntryCount);
        }
    }

    /**
     * Feeds getGiftBoxGemsRange, which falls back to {1, 1}.
     */
    public void readGiftBoxGemsRanges(JsonValue values) {
        giftBoxGemsRanges = new ObjectArrayList();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            RangeIntPairOther flatRangeEntryIntPair = new RangeIntPairOther(child);
            giftBoxGemsRanges.add(flatRangeEntryIntPair);
        }
    }

    /**
     * Each of the three meta cost arrays holds the slots {c, g, h} filled by parseMultiplierInto,
     * and getMetaUpgradeCostMultipliers copies them out by upgrade level 1 to 3.
     */
    public float[] metaUpgradeCostMultiplierLevel1;
    public float[] metaUpgradeCostMultiplierLevel2;
    public float[] metaUpgradeCostMultiplierLevel3;

    /**
     * First-time counterparts of the meta cost arrays; resetMetaUpgradeCosts copies these into the
     * regular arrays.
     */
    public float[] firstTimeMetaUpgradeCostLevel1;
    public float[] firstTimeMetaUpgradeCostLevel2;
    public float[] firstTimeMetaUpgradeCostLevel3;
    /**
     * Reads up to three strings, one per upgrade level; with no input it uses three copies of
     * "1h-1c-1g", which parse to {1, 1, 1}. Strings past the third are ignored, and fewer than
     * three leave the higher levels' arrays as they were.
     */
    public void readMetaUpgradeCostMultiplier(JsonValue values) {
        String[] arr;
        if (values == null) {
            arr = new String[]{"1h-1c-1g", "1h-1c-1g", "1h-1c-1g"};
        } else
            arr  = values.asStringArray();
        for (int i = 0; i < arr.length; i++) {
            String arrValues = arr[i];
            if (i == 0) {
                // A new array is allocated on each read, so arrays handed out before a re-read are
                // no longer linked to this config.
                metaUpgradeCostMultiplierLevel1 = new float[3];
                parseMultiplierInto(metaUpgradeCostMultiplierLevel1, arrValues);
            }
            if (i == 1) {
                metaUpgradeCostMultiplierLevel2 = new float[3];
                parseMultiplierInto(metaUpgradeCostMultiplierLevel2, arrValues);
            }
            if (i == 2) {
                metaUpgradeCostMultiplierLevel3 = new float[3];
                parseMultiplierInto(metaUpgradeCostMultiplierLevel3, arrValues);
            }
        }
    }

    /**
     * Same format and defaults as readMetaUpgradeCostMultiplier, but it fills the first-time
     * arrays that resetMetaUpgradeCosts later copies from.
     */
    public void readFirstTimeMetaUpgradeCostMultiplier(JsonValue values) {
        String[] arr;
        if (values == null) {
            arr = new String[]{"1h-1c-1g", "1h-1c-1g", "1h-1c-1g"};
        } else
            arr  = values.asStringArray();
        for (int i = 0; i < arr.length; i++) {
            String arrValues = arr[i];
            if (i == 0) {
                firstTimeMetaUpgradeCostLevel1 = new float[3];
                parseMultiplierInto(firstTimeMetaUpgradeCostLevel1, arrValues);
            }
            if (i == 1) {
                firstTimeMetaUpgradeCostLevel2 = new float[3];
                parseMultiplierInto(firstTimeMetaUpgradeCostLevel2, arrValues);
            }
            if (i == 2) {
                firstTimeMetaUpgradeCostLevel3 = new float[3];
                parseMultiplierInto(firstTimeMetaUpgradeCostLevel3, arrValues);
            }
        }
    }

    /**
     * Lists of LevelRangeInfo built by parseMetaLevelRewards; findMetaRewardFor checks the
     * first-time list first for qualifying users.
     */
    public ObjectArrayList metaLevelRewardFormat;
    public ObjectArrayList metaLevelRewardFormatFirstTime;

    /**
     * Each child is named "min-max", and a second part containing "max" becomes Integer.MAX_VALUE,
     * so "10-max" spans from 10 upward. Every grandchild becomes one LevelRangeInfo with that
     * span. A null input gives an empty list rather than null, and the local list shadows the
     * field.
     */
    public ObjectArrayList parseMetaLevelRewards(JsonValue metaValue) {
        ObjectArrayList metaLevelRewardFormat = new ObjectArrayList();
        if (metaValue != null) {
            for (JsonValue value : metaValue) {
                String[] args = value.name.split("-");
                int minLevel = Integer.parseInt(args[0]);
                int maxLevel = args[1].contains("max") ? Integer.MAX_VALUE : Integer.parseInt(args[1]);
                for (JsonValue v : value) {
                    LevelRangeInfo levelRangeInfo = new LevelRangeInfo(v, minLevel, maxLevel);
                    metaLevelRewardFormat.add(levelRangeInfo);
                }
            }
        }

        return metaLevelRewardFormat;
    }


    /**
     * Feeds the RangeStringList entries whose min and max rebaseLevels shifts; nothing shown here
     * looks them up.
     */
    public  void readMusicRanges(JsonValue values) {
        musicRanges = new ObjectArrayList();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            RangeStringList flatRangeEntryMusic = new RangeStringList(child);
            musicRanges.add(flatRangeEntryMusic);
        }
    }
    /**
     * Feeds getNsmpProbability; the entries use minValue and maxValue rather than min and max.
     */
    public  void readNsmpRestaurantOnPurchase(JsonValue values) {
        nsmpRestaurantOnPurchase = new ObjectArrayList();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            PercentRange nsmpOnPurchase = new PercentRange(child);
            nsmpRestaurantOnPurchase.add(nsmpOnPurchase);
        }
    }

    /**
     * Each MapRotation gets both its own child and the whole values array, and
     * getPathMissionReward later matches on its levelStart..levelEnd span.
     */
    public void readPathMissionRanges(JsonValue values ) {
        pathMissionRanges = new ObjectArrayList();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            MapRotation mapRotation = new MapRotation(child,values );
            pathMissionRanges.add(mapRotation);
        }
    }

    /**
     * Feeds getSpeedUpCostLimits, whose fallback pair is {2, 9999}.
     */
    public void readSpeedUpCostRanges(JsonValue values) {
        speedUpCostRanges = new ObjectArrayList();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            RangeIntPair flatRangeEntryIntPair = new RangeIntPair(child);
            speedUpCostRanges.add(flatRangeEntryIntPair);
        }
    }
    /**
     * upgradeCostMap maps a lower-cased object key to a value like "<id>-level<n>", "---" or a
     * bare id; upgradeLevelMap maps an id to an int array of levels. Both are created by
     * resetDefaults.
     */
    public PropertyMap upgradeCostMap;
    public PropertyMap upgradeLevelMap;

    /**
     * Both arrays are seeded with {1, 1, 1} by resetDefaults and replaced only when
     * parseRestaurant finds the matching key.
     */
    public float[] firstTimeMetaDurationMultiplier;
    public float[] firstTimeMetaSpeedUpCostMultiplier;

    /**
     * Expects three dash-separated numbers, so "1.5-2-0.5" gives {1.5, 2, 0.5}, and fewer than
     * three parts give {1, 1, 1}. Because the dash is the separator, a negative number cannot be
     * written.
     */
    public float[] parseFloatTriple(String raw) {
        float[] out = new float[3];
        String[] parts = raw.split("-");
        if (parts.length < 3) {
            return new float[]{1.0f, 1.0f, 1.0f}; // default
        }
        for (int i = 0; i < parts.length; i++) {
            out[i] = Float.parseFloat(parts[i]);
        }
        return out;
    }

    /**
     * Feeds getCustomerWaitTimeMultiplier, whose fallback is 1.
     */
    public void readCustomerWaitTimeMultiplier(JsonValue values) {
         customerWaitTimeMultiplier = new ObjectArrayList();
        int count = values.size;
        for (int i = 0; i < count; i++) {
            JsonValue child = values.get(i);
            SpeedRange flatRangeEntrySpeed = new SpeedRange(child);
            customerWaitTimeMultiplier.add(flatRangeEntrySpeed);
        }
    }

    // Moves this restaurant's level range to start after the given index and shifts all level-based data with it
    public void rebaseLevels(int newStartingLevelIndex){
        // The old minLevel is kept because every shift below adds minLevel - oldMinLevel. For
        // example, a block of 1-20 rebased with 40 becomes 41-60 with the same 20 levels.
        int oldMinLevel = minLevel;
        int oldLevelCount = maxLevel - oldMinLevel + 1;
        minLevel = newStartingLevelIndex + 1;
        maxLevel = minLevel + oldLevelCount - 1;

        // New values are gathered in a separate map and merged afterwards, so upgradeCostMap is
        // not modified while it is being iterated.
        PropertyMap pm = new PropertyMap();
        CursorIterator<String> iterator = upgradeCostMap.iterator2();

        while (iterator.advance()){
            String s = iterator.current();
            String v = (String) upgradeCostMap.get(iterator.current());
            // Values containing "---" and values without exactly one dash, such as bare ids, are
            // left unchanged.
            if(!v.contains("---")){
                String[] split = v.split("-");
                if(split.length == 2){
                    // With prefix P, an old block starting at 1 and a new block starting at 41,
                    // "burger-level5" becomes "Pburger-level45"; running this again would prepend
                    // P a second time.
                    int oldLevelNumber = Integer.parseInt(split[1].replace("level", ""));
                    int oldFlatLevel = oldLevelNumber - oldMinLevel;
                    int newLevelNumber = minLevel + oldFlatLevel;
                    pm.put(s, idPrefix + split[0] + "-level" + newLevelNumber);

                }
            }
        }

        // putAll overwrites only the keys that were rewritten, so the untouched values remain.
        upgradeCostMap.putAll(pm);

        //Rebase upgrade levels
        Object[] keys = upgradeLevelMap.keyArray();
        // Each key is moved to idPrefix + key with the same int array, so the ids now match the
        // prefixed ids written into upgradeCostMap.
        for (int i = 0; i < keys.length; i++) {
            String levelName = (String) keys[i];
            int[] value = (int[]) upgradeLevelMap.get(levelName);
            upgradeLevelMap.remove(levelName);
            upgradeLevelMap.put(idPrefix + levelName, value);
        }

        CursorIterator<String> iterator2 = upgradeLevelMap.iterator2();
        while (iterator2.advance()){
            String s = iterator2.current();
            int[] value = (int[])upgradeLevelMap.get(s);
            // The arrays are edited in place, so any other holder of them sees the new levels too.
            for (int i = 0; i < value.length; i++) {
                int l = value[i];
                // Levels already inside the new block are kept, and others move by the same
                // offset, so after 1-20 moves to 41-60 a 5 becomes 45 while a 50 stays 50.
                if(l < minLevel || l > maxLevel)
                    value[i] =minLevel + (l-oldMinLevel);

            }
        }

        //Rebase extraDishesLevels
        if(extraDishesByLevel!=null) {
            // Both ends move by minLevel - oldMinLevel, so a 1-5 entry becomes 41-45 and keeps its
            // width; the same shift is applied to every list below.
            for (int i = 0; i < extraDishesByLevel.size(); i++) {
                RangeInt each = (RangeInt) extraDishesByLevel.get(i);
                int minValue = each.min - oldMinLevel + minLevel;
                int maxValue = each.max - oldMinLevel + minLevel;
                each.min = minValue;
                each.max = maxValue;
            }
        }
        //Rebase music ranges
        if(musicRanges!=null) {
            for (int i = 0; i < musicRanges.size(); i++) {
                RangeStringList each = (RangeStringList) musicRanges.get(i);
                int minValue = each.min - oldMinLevel + minLevel;
                int maxValue = each.max - oldMinLevel + minLevel;
                each.min = minValue;
                each.max = maxValue;
            }
        }

        //Rebase CustomerWaitTimeMultiplier
        if(customerWaitTimeMultiplier!=null) {
            for (int i = 0; i < customerWaitTimeMultiplier.size(); i++) {
                SpeedRange each = (SpeedRange) customerWaitTimeMultiplier.get(i);
                int minValue = each.min - oldMinLevel + minLevel;
                int maxValue = each.max - oldMinLevel + minLevel;
                each.min = minValue;
                each.max = maxValue;
            }
        }

        //Rebase nsmpRestaurantOnPurchase
        if(nsmpRestaurantOnPurchase!=null) {
            // PercentRange names its bounds minValue and maxValue, which is why this loop reads
            // different fields from the others.
            for (int i = 0; i < nsmpRestaurantOnPurchase.size(); i++) {
                PercentRange each = (PercentRange) nsmpRestaurantOnPurchase.get(i);
                int minValue = each.minValue - oldMinLevel + minLevel;
                int maxValue = each.maxValue - oldMinLevel + minLevel;
                each.minValue = minValue;
                each.maxValue = maxValue;
            }
        }
        //Rebase congratsResetRanges
        if(congratsResetRanges!=null) {
            for (int i = 0; i < congratsResetRanges.size(); i++) {
                DurationRange each = (DurationRange) congratsResetRanges.get(i);
                int minValue = each.min - oldMinLevel + minLevel;
                int maxValue = each.max - oldMinLevel + minLevel;
                each.min = minValue;
                each.max = maxValue;
            }
        }
        //Rebase burnTimeRanges
        if(burnTimeRanges!=null) {
            for (int i = 0; i < burnTimeRanges.size(); i++) {
                DelayRange each = (DelayRange) burnTimeRanges.get(i);
                int minValue = each.min - oldMinLevel + minLevel;
                int maxValue = each.max - oldMinLevel + minLevel;
                each.min = minValue;
                each.max = maxValue;
            }
        }
        //Rebase earnCoinsRanges
        if(earnCoinsRanges!=null) {
            for (int i = 0; i < earnCoinsRanges.size(); i++) {
                WeightRange each = (WeightRange) earnCoinsRanges.get(i);
                int minValue = each.min - oldMinLevel + minLevel;
                int maxValue = each.max - oldMinLevel + minLevel;
                each.min = minValue;
                each.max = maxValue;
            }
        }
        //Rebase CustWaitRefill
        if(custWaitRefillRanges!=null) {
            for (int i = 0; i < custWaitRefillRanges.size(); i++) {
                SpawnRange each = (SpawnRange) custWaitRefillRanges.get(i);
                int minValue = each.min - oldMinLevel + minLevel;
                int maxValue = each.max - oldMinLevel + minLevel;
                each.min = minValue;
                each.max = maxValue;
            }
        }
        //Rebase ddaStreakDecreaseRanges
        if(ddaStreakDecreaseRanges!=null) {
            for (int i = 0; i < ddaStreakDecreaseRanges.size(); i++) {
                ScaleRange each = (ScaleRange) ddaStreakDecreaseRanges.get(i);
                int minValue = each.min - oldMinLevel + minLevel;
                int maxValue = each.max - oldMinLevel + minLevel;
                each.min = minValue;
                each.max = maxValue;
            }
        }

        //Rebase ddaToUseRanges
        if(ddaToUseRanges!=null) {
            for (int i = 0; i < ddaToUseRanges.size(); i++) {
                RangeText each = (RangeText) ddaToUseRanges.get(i);
                int minValue = each.min - oldMinLevel + minLevel;
                int maxValue = each.max - oldMinLevel + minLevel;
                each.min = minValue;
                each.max = maxValue;
            }
        }

        //Rebase speedUpCost
        if(speedUpCostRanges!=null) {
            for (int i = 0; i < speedUpCostRanges.size(); i++) {
                RangeIntPair each = (RangeIntPair) speedUpCostRanges.get(i);
                int minValue = each.min - oldMinLevel + minLevel;
                int maxValue = each.max - oldMinLevel + minLevel;
                each.min = minValue;
                each.max = maxValue;
            }
        }

        //Rebase giftBoxGemsRanges
        if(giftBoxGemsRanges!=null) {
            for (int i = 0; i < giftBoxGemsRanges.size(); i++) {
                RangeIntPairOther each = (RangeIntPairOther) giftBoxGemsRanges.get(i);
                int minValue = each.min - oldMinLevel + minLevel;
                int maxValue = each.max - oldMinLevel + minLevel;
                each.min = minValue;
                each.max = maxValue;
            }
        }



        //Rebase giftBoxCoinsRanges
        if(giftBoxCoinsRanges!=null) {
            for (int i = 0; i < giftBoxCoinsRanges.size(); i++) {
                RangeIntPairAlt each = (RangeIntPairAlt) giftBoxCoinsRanges.get(i);
                int minValue = each.min - oldMinLevel + minLevel;
                int maxValue = each.max - oldMinLevel + minLevel;
                each.min = minValue;
                each.max = maxValue;
            }
        }

        //Rebase pathMissionRanges
        if(pathMissionRanges!=null) {
            // MapRotation stores its bounds as levelStart and levelEnd, the same fields
            // getPathMissionReward matches against.
            for (int i = 0; i < pathMissionRanges.size(); i++) {
                MapRotation each = (MapRotation) pathMissionRanges.get(i);
                int minValue = each.levelStart - oldMinLevel + minLevel;
                int maxValue = each.levelEnd - oldMinLevel + minLevel;
                each.levelStart = minValue;
                each.levelEnd = maxValue;
            }
        }

    }

    /**
     * Splits on dashes and routes each token by its suffix: c to slot 0, g to slot 1 and h to slot
     * 2, in any order, so "2c-3g-1.5h" gives {2, 3, 1.5}. Tokens with none of these letters are
     * ignored, and target must hold at least three slots.
     */
    public final void parseMultiplierInto(float[] target, String raw) {
        String[] parts = raw.split("-");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.contains("c")) {
                target[0] = Float.parseFloat(part.replace("c", ""));
            } else if (part.contains("g")) {
                target[1] = Float.parseFloat(part.replace("g", ""));
            }
            if (part.contains("h")) {
                target[2] = Float.parseFloat(part.replace("h", ""));
            }

        }
    }

    /**
     * Gives bare item ids in upgradeCostMap a level name by finding the id's level in the parent
     * and applying the same offset from the start of this block. For example, a parent block 1-20
     * holding "burger-level5" and a minLevel of 41 produce "burger-level45". A parent must exist,
     * and ids the parent lacks keep their bare value.
     */
    public void rebaseLevelNamesToParent() {
        RestaurantConfig parentConf =getParentRestaurant();

        PropertyMap pm = new PropertyMap();

        CursorIterator<String> iterator = upgradeCostMap.iterator2();
        while (iterator.advance()) {
            String s = iterator.current();
            String v = (String) upgradeCostMap.get(iterator.current());

            if (!v.contains("---")) {
                String[] split = v.split("-");

                // Only values with no dash are rewritten; ones that already carry a level are left
                // alone, and no idPrefix is added here.
                if (split.length == 1) {
                    String itemID = split[0];

                    // Get parent’s level number
                    int parentLevelNumber = parentConf.getLevelNumber(itemID);

                    if (parentLevelNumber != -1) {
                        int offset = parentLevelNumber - parentConf.minLevel;
                        int newLevelNumber = minLevel + offset;

                        String newLevelName = split[0] + "-level" + newLevelNumber;

                        pm.put(s, newLevelName);
                    }
                }
            }
        }
        // putAll runs after the loop so the map is not changed mid-iteration.
        upgradeCostMap.putAll(pm);
    }
    /**
     * Sets the parent link and reads five asset paths; "prefix", "foodAnimPath",
     * "containerAnimPath", "snacksAnimPath" and "drinkPlateAnimPath" must all be present, since
     * each get result is used directly.
     */
    public void loadPaths(JsonValue root, int parentIndex) {
        this.parentIndex = parentIndex;
        idPrefix = root.get("prefix").asString();
        foodAnimPath = root.get("foodAnimPath").asString();
        containerAnimPath = root.get("containerAnimPath").asString();
        snacksAnimPath = root.get("snacksAnimPath" ).asString();
        drinkPlateAnimPath = root.get("drinkPlateAnimPath").asString();

        // The list is recreated on every call, so protected ids from an earlier load are dropped
        // even when the key is absent.
        protectedFoodIds = new ObjectArrayList();
        if(root.has("protectedFoodIDs")){
            String protectedFoodIDs =  root.get("protectedFoodIDs").asString();
            String[] split =  protectedFoodIDs.split(",");
            for (int i = 0; i < split.length; i++) {
                String each = split[i];
                protectedFoodIds.add(each);
            }
        }
    }

    /**
     * Looks up the UpgradeMultiplier for the player's balance of currency 1 in
     * metaUpgradeCoinsRanges and scales slot 0 in place. For example, a multiplier of 1.5 turns a
     * slot-0 value of 2 into 3. The same array is returned, so pass a copy, such as one from
     * getMetaUpgradeCostMultipliers.
     */
    public float[] applyCostMultiplier(float [] _multiplier) {
        int balance = (int) Currency.getBalance(1);
        UpgradeMultiplier upgradeMultiplier = GameDataLoader.findScaleRange(balance, metaUpgradeCoinsRanges);
        if (upgradeMultiplier != null) {
            _multiplier[0] *= upgradeMultiplier.multiplier;
        }
        return _multiplier;
    }
    /**
     * Fills this config from one restaurant JSON object; optional keys keep the values set by
     * resetDefaults, and the list fields stay null when their key is missing.
     */
    public void parseRestaurant(JsonValue obj, int index) {
        setRestaurantIndex(index);
        displayName = "Restaurant " + index;

        if (obj.has("playPanelName")) {
            playPanelName = obj.getString("playPanelName");
        } else {
            playPanelName =  displayName;
        }

        // Levels range
        if (obj.has("levels")) {
            // "levels" holds two numbers joined by a dash, such as "21-40"; without this key,
            // minLevel and maxLevel keep their prior values.
            String[] levelsRange = obj.get("levels").asString().split("-");
            minLevel = Integer.parseInt(levelsRange[0]);
            maxLevel = Integer.parseInt(levelsRange[1]);
        }

        if (obj.has("tempNsmpProbability")) {
            tempNsmpProbability = obj.get("tempNsmpProbability").asInt();
        }

        // Exclude paths
        if (obj.has("excludeInRuntimePacking")) {
            // When "excludeInRuntimePacking" is present, it needs both a "gameplay" and a
            // "levelSelect" child, because their sizes are read without a null check.
            JsonValue gp = obj.get("excludeInRuntimePacking").get("gameplay");
            int count = gp.size;
            if (count>0)
            {
                excludeGameplayLevels = new String[count];
                for (int i = 0; i < gp.size; i++)
                    excludeGameplayLevels[i] = gp.get(i).asString();
            }

            gp = obj.get("excludeInRuntimePacking").get("levelSelect");
            count = gp.size;
            if (count>0)
            {
                excludeLevelSelectLevels = new String[count];
                for (int i = 0; i < gp.size; i++)
                    excludeLevelSelectLevels[i] = gp.get(i).asString();
            }
        }

        // Cost multipliers
        upgradeCostMultiplier = obj.getFloat("upgradeCostMultiplier", upgradeCostMultiplier);
        // The JSON key carries a "_Gems" suffix, unlike the coin multiplier above.
        upgradeCostMultiplierGems = obj.getFloat("upgradeCostMultiplier_Gems", upgradeCostMultiplierGems);

        // Customer wait time multiplier
        if (obj.has("customerWaitTimeMultiplier"))
            readCustomerWaitTimeMultiplier(obj.get("customerWaitTimeMultiplier"));

        // For index 3 this gives "maps/levelSelectMeta/restaurant3/restaurant3.bin", and
        // assetBundlePath defaults to the same folder without the file name.
        levelSelectMetaPath = "maps/levelSelectMeta/restaurant" + index + "/restaurant" + index + ".bin";
        if (obj.has("assetBundlePath"))
            assetBundlePath = obj.getString("assetBundlePath");
        else
            assetBundlePath = "maps/levelSelectMeta/restaurant"+ index;


        if (obj.has("congratsVFXResetTime")) {
            readCongratsResetRanges(obj.get("congratsVFXResetTime"));
        }
        if (obj.has("earnCoinsMultiplier")) {
            readEarnCoinsRanges(obj.get("earnCoinsMultiplier"));
        }
        if (obj.has("boosterPrice")) {
            readBoosterPrice(obj.get("boosterPrice"));
        }
        if (obj.has("burnTimeRange")) {
            readBurnTimeRanges(obj.get("burnTimeRange"));
        }
        if (obj.has("custWaitTimeRefillPercent")) {
            readCustWaitRefillRanges(obj.get("custWaitTimeRefillPercent"));
        }

        // NSMP restaurant on purchase
        if (obj.has("nsmpRestaurantOnPurchase")) {
            readNsmpRestaurantOnPurchase(obj.get("nsmpRestaurantOnPurchase"));
        }

        // NSMP restaurant on purchase
        if (obj.has("nsmpRestaurantOnPurchase")) {
            readNsmpRestaurantOnPurchase(obj.get("nsmpRestaurantOnPurchase"));
        }

        // Both probabilities are read through asString and parsed with Float.parseFloat.
        if (obj.has("normeTiaNSMPProbabilityToGiftBooster")) {
            nsmpProbabilityToGiftBooster = Float.parseFloat(obj.get("normeTiaNSMPProbabilityToGiftBooster").asString());
        }

        if (obj.has("normeTiaProbabilityToGiftBooster"))
            probabilityToGiftBooster = Float.parseFloat(obj.get("normeTiaProbabilityToGiftBooster").asString());
        if (obj.has("ddaStreakDecreaseAmt"))
            readDdaStreakDecrease(obj.get("ddaStreakDecreaseAmt"));

        if (obj.has("pathMissionLevelRange"))
            readPathMissionRanges(obj.get("pathMissionLevelRange"));
        if (obj.has("ddaToUseRange"))
            readDdaToUseRanges(obj.get("ddaToUseRange"));
        if (obj.has("speedUpCostLimits"))
            readSpeedUpCostRanges(obj.get("speedUpCostLimits"));
        if (obj.has("giftBoxGemsRange"))
            readGiftBoxGemsRanges(obj.get("giftBoxGemsRange"));
        if (obj.has("giftBoxCoinsRange"))
            readGiftBoxCoinsRanges(obj.get("giftBoxCoinsRange"));


        // Called unconditionally; readUpgradeMultipliers checks for its own keys.
        readUpgradeMultipliers(obj);



        // getInt with the current value as fallback keeps the resetDefaults numbers, such as 12
        // and 30, when a key is missing.
        custExtraWaitTime = obj.getInt("custExtraWaitTime", custExtraWaitTime);
        objectiveExtraTime= obj.getInt("objectiveExtraTime", objectiveExtraTime);
        order3FoodProbability = obj.getInt("order3FoodProbability", order3FoodProbability);
        minCoinsForMoreCoinsDda = obj.getInt("minNoOfCoinsRequiredForMoreCoinsDDA", minCoinsForMoreCoinsDda);
        useHorizontalBoosterPanel = obj.getBoolean("useHorizontalBoosterPanel", useHorizontalBoosterPanel);


        // metaUpgradeCostMultiplier
        if (obj.has("metaUpgradeCostMultiplier")) {
            // Only present keys are read, so without both meta keys the arrays that
            // resetMetaUpgradeCosts copies can remain null.
            readMetaUpgradeCostMultiplier(obj.get("metaUpgradeCostMultiplier"));
        }
        if (obj.has("firstTimeMetaUpgradeCostMultiplier")) {
            readFirstTimeMetaUpgradeCostMultiplier(obj.get("firstTimeMetaUpgradeCostMultiplier"));
        }

        saveMeGemsCost = obj.getInt("saveMeGemsCost", saveMeGemsCost);
        saveMeGemsCostIncrement = obj.getInt("saveMeGemsCostIncrement", saveMeGemsCostIncrement);
        saveMeGemsCostCap = obj.getInt("saveMeGemsCostCap", saveMeGemsCostCap);
        metaTimeMultiplierForOldUser = obj.getFloat("metaTimeMultiplierForOldUser", metaTimeMultiplierForOldUser);


        if (obj.has("extraDishesLevels")) {
            JsonValue extraDishes = obj.get("extraDishesLevels");
            readExtraDishesLevels(extraDishes);
        }

        if (obj.has("musicPath")) {
            JsonValue music = obj.get("musicPath");
            readMusicRanges(music);
        }
        // A missing key keeps the {1, 1, 1} array set by resetDefaults.
        if (obj.has("firstTimeMetaDurationMultiplier")) {
            String durationValue = obj.get("firstTimeMetaDurationMultiplier").asString();
            firstTimeMetaDurationMultiplier= parseFloatTriple(durationValue);
        }
        if (obj.has("firstTimeMetaSpeedUpCostMultiplier")) {
            String speedUpValue = obj.get("firstTimeMetaSpeedUpCostMultiplier").asString();
            firstTimeMetaSpeedUpCostMultiplier = parseFloatTriple(speedUpValue);
        }
        if (obj.has("metaLevelRewardFormat")) {
            JsonValue metaValue = obj.get("metaLevelRewardFormat" );
            metaLevelRewardFormat = parseMetaLevelRewards(metaValue);
        }
        if (obj.has("metaLevelRewardFormat_firstTimeMeta")) {
            JsonValue metaValue = obj.get("metaLevelRewardFormat_firstTimeMeta" );
            metaLevelRewardFormatFirstTime = parseMetaLevelRewards(metaValue);
        }
        // Parses comma-separated "type-number" items, such as "coins-100,gems-5,moreTime-1", into
        // coinsReward 100, gemsReward 5 times the global multiplier truncated to int, and a list
        // holding "moreTime-1".
        if(obj.has("restaurantUnlockRewards")){
            restaurantUnlockRewards = new ObjectArrayList();
            String[] rewards  = obj.get("restaurantUnlockRewards").asString().split(",");
            for (int i = 0; i < rewards.length; i++) {
                String [] _r = rewards[i].split("-");
                String type = _r[0];
                int value = Integer.parseInt(_r[1]);
                // Booster items are stored as their full original text, and types not named in
                // this switch are skipped without error.
                switch (type){
                    case "coins" : {
                        coinsReward = value;
                        break;
                    }
                    case "gems" :
                    {
                        gemsReward = (int) (value * GameSettings.globalGemsMultiplier);
                        break;
                    }
                    case "moreTime":
                    case "moreCustomers":
                    case "doubleProfit":
                    case "comboExtender":
                    case "helpingHand":
                    case "secondChance":
                    case "instantCook":
                    case "superCooker":
                    case "pudding":
                    {
                        restaurantUnlockRewards.add(rewards[i]);
                        break;
                    }
                }
            }

        }
        if (restaurantIndex == 10) {
            DebugManager.logInfo("");
        }

        // Upgrade maps
        if (obj.has("objectProperties")) {
            // Each property's value goes into upgradeCostMap under the lower-cased key; a value
            // with a "|" also adds an entry to upgradeLevelMap.
            JsonValue.JsonIterator itr = obj.get("objectProperties").iterator();
            while (itr.hasNext()) {
                JsonValue _o = itr.next();
                String key = _o.name;
                String value = _o.asString();
                if (value.contains("|")) {
                    // The text before "|" becomes the stored cost value, and the text after it,
                    // with "upgrades-" removed, is parsed by GameUtils.parseIntList into the level
                    // array.
                    String[] _propPack = value.split("\\|");
                    value = _propPack[0];
                    // The upgradeLevelMap key is the item id before the first dash, the same id
                    // that rebaseLevels later prefixes.
                    String _level = value.split("-")[0];
                    int[] values = GameUtils.parseIntList(_propPack[1].replace("upgrades-", "").trim());
                    this.upgradeLevelMap.put(_level, values);
                }

                this.upgradeCostMap.put(key.toLowerCase(), value);
            }
        }

        // "theme" is read with no default, so every restaurant object is expected to supply it.
        theme = obj.getString("theme");

        // Only restaurant indices up to 9 get chest data, and for them "bigChestRewards" is
        // required.
        if (getRestaurantIndex() <=9) {
            bigChestRewardMap = new PropertyMap();
            bigChestRewards = obj.get("bigChestRewards").asString();
            // The big chest is placed at minLevel only when the block does not start at level 1.
            if (minLevel > 1) {
                bigChestRewardMap.put(minLevel, bigChestRewards);

                RestaurantManager.updateChestState(minLevel);
            }
            if (obj.has("smallChestRewards")) {
                JsonValue.JsonIterator itr = obj.get("smallChestRewards").iterator();
                while (itr.hasNext()) {
                    JsonValue itjson = itr.next();
                    // Small chest keys are level numbers as text, and each one also registers a
                    // chest state with RestaurantManager.
                    int levelIndex = Integer.parseInt(itjson.name);
                    String rewards = itjson.asString();
                    bigChestRewardMap.put(levelIndex, rewards);
                    RestaurantManager.updateChestState(levelIndex);

                    // The shared startLevel is set once, from the first small chest seen while it
                    // is still 0, and maxLevel moves to each small chest in turn.
                    if (RestaurantManager.startLevel == 0) {
                        RestaurantManager.startLevel = levelIndex;
                    }
                    RestaurantManager.maxLevel = levelIndex;
                }
            }
            // This raises the manager's maxLevel to minLevel when the block starts beyond the last
            // chest level recorded so far.
            if (minLevel > RestaurantManager.maxLevel) {
                if(getRestaurantIndex()<=9)
                    RestaurantManager.maxLevel = minLevel;
            }
        }

    }

    /**
     * The four food and cooking lists are filled by readUpgradeMultipliers only when
     * "upgradeMultipliers" exists, and they stay null otherwise.
     */
    public ObjectArrayList foodMoreCoinsRanges;
    public ObjectArrayList foodMoreGemsRanges;
    public ObjectArrayList cookingMoreCoinsRanges;
    public ObjectArrayList cookingMoreGemsRanges;

    /**
     * Read by applyCostMultiplier through GameDataLoader.findScaleRange; it is set only when
     * "metaUpgradeMultiplier" exists.
     */
    public ObjectArrayList metaUpgradeCoinsRanges;
    public void readUpgradeMultipliers(JsonValue obj) {


        // When "upgradeMultipliers" exists, it must contain "foods" and "cookingFoods", each with
        // "moreCoins" and "moreGems", since every level is read without a null check.
        JsonValue upgradeMultipliers = obj.get("upgradeMultipliers");

        if (upgradeMultipliers != null) {

        foodMoreCoinsRanges = new ObjectArrayList();
        foodMoreGemsRanges = new ObjectArrayList();
        cookingMoreCoinsRanges = new ObjectArrayList();
        cookingMoreGemsRanges = new ObjectArrayList();


            JsonValue foods = upgradeMultipliers.get("foods");
            JsonValue foodsMoreCoins = foods.get("moreCoins");
            JsonValue foodsMoreGems = foods.get("moreGems");
            addEntries(foodsMoreCoins, foodMoreCoinsRanges);
            addEntries(foodsMoreGems, foodMoreGemsRanges);

            JsonValue cookingfoods = upgradeMultipliers.get("cookingFoods");
            JsonValue cookingfoodsCoins = cookingfoods.get("moreCoins");
            JsonValue cookingfoodsGems = cookingfoods.get("moreGems");
            addEntries(cookingfoodsCoins, cookingMoreCoinsRanges);
            addEntries(cookingfoodsGems, cookingMoreGemsRanges);
        }



        // A missing "metaUpgradeMultiplier" leaves metaUpgradeCoinsRanges unchanged; when the key
        // is present, a "moreCoins" child is required.
        JsonValue metaUpgrade = obj.get("metaUpgradeMultiplier");

        if (metaUpgrade != null) {
            metaUpgradeCoinsRanges = new ObjectArrayList();
            JsonValue metaUpgradeCost = metaUpgrade.get("moreCoins");
            addEntries(metaUpgradeCost, metaUpgradeCoinsRanges);
        }
    }
    public String playPanelName ;

    /**
     * Sets the baseline that parseRestaurant falls back to and creates fresh upgrade maps, so it
     * has to run before parsing.
     */
    public void resetDefaults() {
        parentIndex = 0;
        upgradeCostMultiplier = 1f;
        upgradeCostMultiplierGems = 1f;
        nsmpProbabilityToGiftBooster = 100;
        probabilityToGiftBooster = 100;
        custExtraWaitTime = 12;
        objectiveExtraTime = 30;
        order3FoodProbability = 50;
        minCoinsForMoreCoinsDda = 12345;
        useHorizontalBoosterPanel = false;
        saveMeGemsCost = 70;
        saveMeGemsCostIncrement = 30;
        saveMeGemsCostCap = 200;
        metaTimeMultiplierForOldUser = 1f;
        firstTimeMetaDurationMultiplier = new float[]{1f, 1f, 1f};
        firstTimeMetaSpeedUpCostMultiplier = new float[]{1f, 1f, 1f};

        // Replacing the maps drops any entries, including prefixed or rebased ones, left from an
        // earlier parse.
        upgradeCostMap= new PropertyMap();
        upgradeLevelMap = new PropertyMap();
    }
    /**
     * Copies each first-time value into the regular arrays element by element, so existing array
     * references stay valid; both sets of arrays must already exist with at least as many slots.
     */
    public void resetMetaUpgradeCosts() {
        for (int i = 0; i < metaUpgradeCostMultiplierLevel1.length; i++) {
            metaUpgradeCostMultiplierLevel1[i] = firstTimeMetaUpgradeCostLevel1[i];
        }
        for (int i = 0; i < metaUpgradeCostMultiplierLevel2.length; i++) {
            metaUpgradeCostMultiplierLevel2[i] = firstTimeMetaUpgradeCostLevel2[i];
        }
        for (int i = 0; i < metaUpgradeCostMultiplierLevel3.length; i++) {
            metaUpgradeCostMultiplierLevel3[i] = firstTimeMetaUpgradeCostLevel3[i];
        }
    }

    public int getOrder3FoodProbability() {
        return order3FoodProbability;
    }

    public void setRestaurantIndex(int restaurantIndex) {
        this.restaurantIndex = restaurantIndex;
    }

    /**
     * Returns -1 when no prices were read or the exact key is absent.
     */
    public int getBoosterPrice(String boosterKey) {
        if(boosterPriceMap==null)
            return -1;

        if (boosterPriceMap.containsKey(boosterKey)) {
            return (int)boosterPriceMap.get(boosterKey);
        }
        return -1; // default if not found
    }

    /**
     * Returns the value of the first DelayRange that covers the target, or 5 when none does.
     */
    public float getBurnTime(int targetValue) {
        if (burnTimeRanges == null) return 5f;
        for (int i = 0; i < burnTimeRanges.size(); i++) {
            DelayRange range = (DelayRange) burnTimeRanges.get(i);
            if (targetValue >= range.min && targetValue <= range.max) {
                return range.value;
            }
        }
        return 5f; // default
    }

    /**
     * Returns the stored pair itself rather than a copy, while the {10, 20} fallback is newly
     * built on each call.
     */
    public int[] getGiftBoxCoinsRange(int targetValue) {
        if (giftBoxCoinsRanges == null) return new int[]{10, 20};
        for (int i = 0; i < giftBoxCoinsRanges.size(); i++) {
            RangeIntPairAlt range = (RangeIntPairAlt) giftBoxCoinsRanges.get(i);
            if (targetValue >= range.min && targetValue <= range.max) {
                return range.values;
            }
        }
        return new int[]{10, 20}; // default
    }

    /**
     * A level outside every range, or a config without this list, gets 4.
     */
    public float getCongratsResetTime(int targetValue) {
        if (congratsResetRanges == null) return 4f;
        for (int i = 0; i < congratsResetRanges.size(); i++) {
            DurationRange range = (DurationRange) congratsResetRanges.get(i);
            if (targetValue >= range.min && targetValue <= range.max) {
                return range.value;
            }
        }
        return 4f; // default
    }

    /**
     * Resolves the container by name to its itemId, then returns the upgradeCostMap key whose
     * value starts with that id, or null. The name must resolve, because the itemId is read
     * without a null check.
     */
    public String findLevelKey(String levelItemId) {
        ContainerInfo c= GameDataLoader.findContainerByName(levelItemId);
        CursorIterator<String> iterator = upgradeCostMap.iterator2();
        while (iterator.advance()) {
            String k = iterator.current();
            String m = (String) upgradeCostMap.get(k);
            if (!m.equals("---")) {
                String id = m.split("-")[0];
                if (id.equals(c.itemId)) {
                    return k;
                }
            }
        }
        return null; // not found
    }

    /**
     * Falls back to 100 when the list is missing or no span contains the target.
     */
    public float getCustWaitRefillPercent(int targetValue) {
        if (custWaitRefillRanges == null) return 100f;
        for (int i = 0; i < custWaitRefillRanges.size(); i++) {
            SpawnRange range = (SpawnRange) custWaitRefillRanges.get(i);
            if (targetValue >= range.min && targetValue <= range.max) {
                return range.value;
            }
        }
        return 100f; // default
    }

    /**
     * The first SpeedRange whose inclusive span holds the target decides the multiplier; otherwise
     * it is 1.
     */
    public float getCustomerWaitTimeMultiplier(int targetValue) {
        if (customerWaitTimeMultiplier == null) return 1f;
        for (int i = 0; i < customerWaitTimeMultiplier.size(); i++) {
            SpeedRange range = (SpeedRange) customerWaitTimeMultiplier.get(i);
            if (targetValue >= range.min && targetValue <= range.max) {
                return range.value;
            }
        }
        return 1f; // default
    }

    /**
     * A level outside every configured span gets 1.
     */
    public float getDdaStreakDecrease(int targetValue) {
        if (ddaStreakDecreaseRanges == null) return 1f;
        for (int i = 0; i < ddaStreakDecreaseRanges.size(); i++) {
            ScaleRange range = (ScaleRange) ddaStreakDecreaseRanges.get(i);
            if (targetValue >= range.min && targetValue <= range.max) {
                return range.value;
            }
        }
        return 1f; // default
    }

    /**
     * "dda" is returned both when no ranges were read and when none covers the target.
     */
    public String getDdaToUse(int targetValue) {
        if (ddaToUseRanges == null) return "dda"; // default
        for (int i = 0; i < ddaToUseRanges.size(); i++) {
            RangeText range = (RangeText) ddaToUseRanges.get(i);
            if (targetValue >= range.min && targetValue <= range.max) {
                return range.text;
            }
        }
        return "dda";
    }

    /**
     * Earlier entries take priority where spans overlap, since the loop returns on the first hit.
     */
    public float getEarnCoinsMultiplier(int targetValue) {
        if (earnCoinsRanges == null) return 1f;
        for (int i = 0; i < earnCoinsRanges.size(); i++) {
            WeightRange range = (WeightRange) earnCoinsRanges.get(i);
            if (targetValue >= range.min && targetValue <= range.max) {
                return range.value;
            }
        }
        return 1f; // default
    }

    public String[] getExcludeGameplayLevels() {
        return excludeGameplayLevels;
    }

    public String[] getExcludeLevelSelectLevels() {
        return excludeLevelSelectLevels;
    }

    /**
     * Levels with no matching RangeInt get no extra dishes.
     */
    public int getExtraDishesCount(int targetValue) {
        if (extraDishesByLevel == null) return 0;
        for (int i = 0; i < extraDishesByLevel.size(); i++) {
            RangeInt range = (RangeInt) extraDishesByLevel.get(i);
            if (targetValue >= range.min && targetValue <= range.max) {
                return range.value;
            }
        }
        return 0; // default
    }

    public int getObjectiveExtraTime() {
        return objectiveExtraTime;
    }

    public int getCustExtraWaitTime() {
        return custExtraWaitTime;
    }

    /**
     * Returns the stored pair of the first matching entry, or a new {1, 1}.
     */
    public int[] getGiftBoxGemsRange(int targetValue) {
        if (giftBoxGemsRanges == null) return new int[]{1, 1};
        for (int i = 0; i < giftBoxGemsRanges.size(); i++) {
            RangeIntPairOther range = (RangeIntPairOther) giftBoxGemsRanges.get(i);
            if (targetValue >= range.min && targetValue <= range.max) {
                return range.values;
            }
        }
        return new int[]{1, 1}; // default
    }

    /**
     * Picks the first MapRotation whose levelStart..levelEnd holds the target and lets it choose
     * the map for that level, or returns null.
     */
    public String getPathMissionReward(int targetValue) {
        if (pathMissionRanges == null) return null;
        for (int i = 0; i < pathMissionRanges.size(); i++) {
            MapRotation range = (MapRotation) pathMissionRanges.get(i);
            if (targetValue >= range.levelStart && targetValue <= range.levelEnd) {
                return range.getMapForLevel(targetValue);
            }
        }
        return null; // default
    }

    /**
     * Returns a fresh copy for upgrade levels 1 to 3, so callers such as applyCostMultiplier can
     * scale it without touching the config; any other level gets {1, 1, 1}.
     */
    public float[] getMetaUpgradeCostMultipliers(int upgradeLevel) {
        switch (upgradeLevel) {
            case 1:

                return new float[]{metaUpgradeCostMultiplierLevel1[0], metaUpgradeCostMultiplierLevel1[1],metaUpgradeCostMultiplierLevel1[2]};
            case 2:
                 return new float[]{metaUpgradeCostMultiplierLevel2[0], metaUpgradeCostMultiplierLevel2[1],metaUpgradeCostMultiplierLevel2[2]};
            case 3:
                 return new float[]{metaUpgradeCostMultiplierLevel3[0], metaUpgradeCostMultiplierLevel3[1],metaUpgradeCostMultiplierLevel3[2]};

            default:
                return new float[]{1, 1,1}; // no multiplier
        }
    }

    /**
     * The first-time table is tried only when this restaurant's index equals the stored
     * "usersFirstMetaRestaurant", which reads as -999 when unset, and "isNewMetaUser" is not
     * "true". An unset flag reads as "false" and so counts as an old user. When no first-time
     * entry matches, the regular table is searched, and that table must have been parsed.
     */
    public LevelRangeInfo findMetaRewardFor(int rewardLevel, int userLevel) {
        int usersFirstMetaRestaurant = Integer.parseInt(PreferencesStore.getString("usersFirstMetaRestaurant", "-999"));
        boolean isOldMetaUser = !Boolean.parseBoolean(PreferencesStore.getString("isNewMetaUser", "false"));
        if (getRestaurantIndex() == usersFirstMetaRestaurant && isOldMetaUser) {
            if (metaLevelRewardFormatFirstTime != null) {
                for (int i = 0; i < metaLevelRewardFormatFirstTime.size(); i++) {
                    LevelRangeInfo entry = (LevelRangeInfo) metaLevelRewardFormatFirstTime.get(i);
                    if (entry.isWithinRange(rewardLevel) && entry.isWithinLevels(userLevel)) {
                        return entry;
                    }
                }
            }
        }

        // An entry must hold both the reward level in its own range and the user level in its
        // min..max levels to be returned.
        for (int i = 0; i < metaLevelRewardFormat.size(); i++) {
            LevelRangeInfo entry = (LevelRangeInfo) metaLevelRewardFormat.get(i);
            if (entry.isWithinRange(rewardLevel) && entry.isWithinLevels(userLevel)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Restaurant{" +
                "displayName='" + displayName + '\'' +
                '}';
    }
}
