/*
 * Describes one restaurant upgrade item read from meta-upgrade JSON, keeping per-level delivery
 * times, vibration delays, speed-up gem costs, animation multipliers, per-minute conversions and
 * UpgradeCost entries in arrays indexed by level minus one. The static load() builds, per
 * "restaurantN" object, a map of items by name and a comma-joined name list, both keyed by the
 * 1-based restaurant number. Player progress per item is a string preference under
 * getStorageKey(); isComplete and the cost summaries read it and price each remaining level's
 * hammer amount with the restaurant's meta-upgrade cost multipliers.
 */
package app.restaurant;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.shop2.DurationFormat;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameSettings;
import food.DeliveryManager;

import java.util.Iterator;

public class UpgradeItemInfo {
    public static PropertyMap restaurantUpgrades;
    public static PropertyMap restaurantItemNames;
    /**
     * Set by load() after construction, counting up from 4000 across all restaurants in load
     * order.
     */
    public int globalIndex;
    /**
     * 1-based, taken from the "restaurantN" key; getSpeedFactors subtracts one for
     * RestaurantManager's 0-based list.
     */
    public final int restaurantId;
    public int levelCount;
    public long[] deliveryTimes;
    public float[] vibrationDelays;
    public int[] speedUpGemsCosts;
    public float[] animationSpeedUpMultipliers;
    public String name;
    public ObjectArrayList upgradeCosts;
    /**
     * Three slots, matching countLevels' cap of 3 levels; getDeliveryTime and resetLevel index it
     * by level minus one.
     */
    public float[] speedUpMultipliers = {1.0f, 1.0f, 1.0f};
    public String requiredItem;
    public int requiredLevel;
    public boolean isFirstUpgrade;
    public float[] speedUpConversions;
    /**
     * Defaults of 1 leave getSpeedUpGems at the raw JSON cost until setGemsConversions replaces
     * them.
     */
    public float[] gemsConversions = {1.0f, 1.0f, 1.0f};

    public float defaultAnimationSpeedUp;

    public UpgradeItemInfo(JsonValue restaurantUpgrade, int restaurantId, float animationSpeedUp) {
        this.name = restaurantUpgrade.name;
        int countLevels = countLevels(restaurantUpgrade);
        this.levelCount = countLevels;
        this.deliveryTimes = new long[countLevels];
        this.vibrationDelays = new float[countLevels];
        this.speedUpGemsCosts = new int[countLevels];
        this.animationSpeedUpMultipliers = new float[countLevels];
        this.speedUpConversions = new float[countLevels];
        this.restaurantId = restaurantId;
        this.isFirstUpgrade = restaurantUpgrade.getBoolean("firstUpgrade", false);
        if (restaurantUpgrade.has("requires")) {
            // A value like "oven-2" requires item oven at level 2; without a dash the level is 1.
            String requires = restaurantUpgrade.get("requires").asString();
            if (requires.contains("-")) {
                String[] split = requires.split("-");
                this.requiredItem = split[0];
                this.requiredLevel = Integer.parseInt(split[1]);
            } else {
                this.requiredItem = requires;
                this.requiredLevel = 1;
            }
        }
        // The global setting overrides the JSON flag after it is read.
        if (GameSettings.disableFirstUpgrades) {
            this.isFirstUpgrade = false;
        }
        this.upgradeCosts = new ObjectArrayList();
        this.defaultAnimationSpeedUp = animationSpeedUp;
        for (int i = 0; i < this.levelCount; i++) {
            // Each "level_N" object must exist and hold timeToDeliver and upgradeCost; absent
            // optional fields default to 0 for vibration delay, -1 for gem cost and conversion,
            // and the restaurant's default for the animation multiplier.
            JsonValue level = restaurantUpgrade.get("level_" + (i + 1));
            this.deliveryTimes[i] = DurationFormat.parseDuration(level.get("timeToDeliver").asString());
            if (level.has("vibrationDelay")) {
                this.vibrationDelays[i] = level.get("vibrationDelay").asFloat();
            } else {
                this.vibrationDelays[i] = 0.0f;
            }
            this.speedUpGemsCosts[i] = -1;
            if (level.has("speedUpGemsCost")) {
                this.speedUpGemsCosts[i] = level.get("speedUpGemsCost").asInt();
            }
            if (level.has("animationSpeedUpMultiplier")) {
                this.animationSpeedUpMultipliers[i] = level.get("animationSpeedUpMultiplier").asFloat();
            } else {
                this.animationSpeedUpMultipliers[i] = this.defaultAnimationSpeedUp;
            }
            this.speedUpConversions[i] = -1.0f;
            if (level.has("speedUpConversion1minToGems")) {
                this.speedUpConversions[i] = level.get("speedUpConversion1minToGems").asFloat();
            }
            UpgradeCost upgradeCost = new UpgradeCost(level.get("upgradeCost").asString());
            this.upgradeCosts.add(upgradeCost);
        }
    }

    /**
     * An empty map counts as complete; otherwise the first item whose stored level is below its
     * levelCount makes it false.
     */
    public static boolean isComplete(PropertyMap propertyMap) {
        CursorIterator iterator = propertyMap.iterator2();
        while (iterator.advance()) {
            UpgradeItemInfo upgradeItemInfo = (UpgradeItemInfo) propertyMap.get((String) iterator.current());
            if (Integer.parseInt(PreferencesStore.getString(upgradeItemInfo.getStorageKey(), "0")) < upgradeItemInfo.levelCount) {
                return false;
            }
        }
        return true;
    }

    public static PropertyMap getRestaurantItems(int restaurantIndex) {
        return (PropertyMap) restaurantUpgrades.get(restaurantIndex);
    }

    public static UpgradeItemInfo getItem(int restaurantIndex, String str) {
        return (UpgradeItemInfo) ((PropertyMap) restaurantUpgrades.get(restaurantIndex)).get(str);
    }

    /**
     * Returns an empty array while no level select screen exists; otherwise splits the stored name
     * list of its current restaurant.
     */
    public static String[] getCurrentItemNames() {
        LevelSelectScreen levelSelectScreen = LevelSelectScreen.getInstance();
        if (levelSelectScreen == null) {
            return new String[0];
        }
        return ((String) restaurantItemNames.get(levelSelectScreen.currentRestaurant.getRestaurantIndex())).split(",");
    }

    public static void load() {
        JsonValue json;
        String str = null;
        try {
            str = GameSettings.getRemoteConfigString("metaUpgrades");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same fallback as the restaurant list: an exception, a failed fetch, or a null or empty
        // string reads the bundled metaUpgrades file.
        if (GameSettings.remoteConfigFetchFailed || str == null || str.equals("")) {
            json = new JsonReader().parse(Gdx.files.internal("jsonFiles/metaUpgrades.json")).get("metaUpgrades");
        } else {
            json = new JsonReader().parse(str);
        }
        // Restaurants are read from "restaurant1" upward and stop at the first missing number, so
        // none after a gap are loaded.
        int restaurantIndex = 1;
        // Item numbering is shared across restaurants, so the second restaurant continues where
        // the first ended.
        int globalIndex = 4000;
        PropertyMap upgrades = new PropertyMap();
        PropertyMap itemNames = new PropertyMap();
        while (true) {
            JsonValue restaurant = json.get("restaurant" + restaurantIndex);
            if (restaurant == null) {
                break;
            }
            float animationSpeedUp = restaurant.has("defaultAnimationSpeedUpMultiplier") ? restaurant.get("defaultAnimationSpeedUpMultiplier").asFloat() : 1.0f;
            PropertyMap items = new PropertyMap();
            Iterator<JsonValue> it = restaurant.iterator();
            while (it.hasNext()) {
                JsonValue next = it.next();
                // The default multiplier shares its object with the items, so it is skipped here
                // and in the name list.
                if (!next.name.equals("defaultAnimationSpeedUpMultiplier")) {
                    UpgradeItemInfo upgradeItemInfo = new UpgradeItemInfo(next, restaurantIndex, animationSpeedUp);
                    items.put(upgradeItemInfo.name, upgradeItemInfo);
                    upgradeItemInfo.globalIndex = globalIndex;
                    globalIndex++;
                }
            }
            // Completion is judged from saved progress at load time.
            if (isComplete(items)) {
                PlayerSettings.setMetaCompleted(restaurantIndex);
            }
            upgrades.put(restaurantIndex, items);
            String names = "";
            // A comma follows each kept name that is not the object's last entry; when the skipped
            // key is last the list ends in a comma, which String.split in getCurrentItemNames
            // drops.
            for (int index = 0; index < restaurant.size; index++) {
                if (!restaurant.get(index).name.equals("defaultAnimationSpeedUpMultiplier")) {
                    names = names + restaurant.get(index).name;
                    if (index < restaurant.size - 1) {
                        names = names + ",";
                    }
                }
            }
            itemNames.put(restaurantIndex, names);
            restaurantIndex++;
        }
        // Both maps are built locally and published only after every restaurant parsed, so a parse
        // failure leaves the previous maps in place.
        restaurantUpgrades = upgrades;
        restaurantItemNames = itemNames;
    }

    /**
     * Adds the hammer price of each level still to buy across the restaurant's items and compares
     * the total with the hammer balance. Stored level 1 of 3 prices levels 2 and 3; when
     * DeliveryManager.matchesAny accepts the item, the level is raised by one first, so only level
     * 3 is priced.
     */
    public static boolean canAffordRemaining(RestaurantConfig restaurant) {
        int hcBalance = (int) Currency.getHcBalance();
        PropertyMap restaurantItems = getRestaurantItems(restaurant.getRestaurantIndex());
        CursorIterator iterator = restaurantItems.iterator2();
        int total = 0;
        while (iterator.advance()) {
            UpgradeItemInfo upgradeItemInfo = (UpgradeItemInfo) restaurantItems.get((String) iterator.current());
            int level = Integer.parseInt(PreferencesStore.getString(upgradeItemInfo.getStorageKey(), "0"));
            if (DeliveryManager.matchesAny(upgradeItemInfo)) {
                level++;
            }
            while (level < upgradeItemInfo.levelCount) {
                level++;
                UpgradeCost cost = upgradeItemInfo.getCost(level);
                total += cost.getHammerAmount(restaurant.getMetaUpgradeCostMultipliers(level)[2]);
            }
        }
        return hcBalance >= total;
    }

    /**
     * Returns {remaining, total}: remaining priced as in canAffordRemaining, total the hammer
     * price of levels 1 to levelCount whatever the progress.
     */
    public static int[] getRemainingCosts(RestaurantConfig restaurant) {
        PropertyMap restaurantItems = getRestaurantItems(restaurant.getRestaurantIndex());
        CursorIterator iterator = restaurantItems.iterator2();
        int remaining = 0;
        int total = 0;
        while (iterator.advance()) {
            UpgradeItemInfo upgradeItemInfo = (UpgradeItemInfo) restaurantItems.get((String) iterator.current());
            int level = Integer.parseInt(PreferencesStore.getString(upgradeItemInfo.getStorageKey(), "0"));
            if (DeliveryManager.matchesAny(upgradeItemInfo)) {
                level++;
            }
            while (level < upgradeItemInfo.levelCount) {
                level++;
                remaining += upgradeItemInfo.getCost(level).getHammerAmount(restaurant.getMetaUpgradeCostMultipliers(level)[2]);
            }
            for (int levelIndex = 0; levelIndex < upgradeItemInfo.levelCount; levelIndex++) {
                total += upgradeItemInfo.getCost(levelIndex + 1).getHammerAmount(restaurant.getMetaUpgradeCostMultipliers(levelIndex + 1)[2]);
            }
        }
        return new int[]{remaining, total};
    }

    /**
     * Turns the level into a fixed one-hammer cost, resets its speed-up multiplier to 1 and its
     * delivery time to 3000.
     */
    public void resetLevel(int level) {
        ((UpgradeCost) this.upgradeCosts.get(level - 1)).reset();
        this.speedUpMultipliers[level - 1] = 1.0f;
        this.deliveryTimes[level - 1] = 3000;
    }

    public float getAnimationSpeedUp(int level) {
        return this.animationSpeedUpMultipliers[level - 1];
    }

    public UpgradeCost getCost(int level) {
        int index = level - 1;
        // Levels past the list clamp to the last cost, so level 4 of a 3-level item prices as
        // level 3; levels below 1 are not clamped.
        if (index >= this.upgradeCosts.size()) {
            index = this.upgradeCosts.size() - 1;
        }
        return (UpgradeCost) this.upgradeCosts.get(index);
    }

    public float[] getSpeedFactors(int level) {
        RestaurantConfig restaurant = RestaurantManager.getRestaurant(this.restaurantId - 1);
        return restaurant.applyCostMultiplier(restaurant.getMetaUpgradeCostMultipliers(level));
    }

    public long getDeliveryTime(int level) {
        float[] multipliers = this.speedUpMultipliers;
        int index = level - 1;
        // A delivery time of 60000 at multiplier 0.5 gives 30000; the cast drops any fraction.
        return (long) (multipliers[index] * this.deliveryTimes[index]);
    }

    public final int countLevels(JsonValue restaurantUpgrade) {
        // Only keys up to level_3 are examined, so the count is 1 to 3; with neither level_3 nor
        // level_2 it is 1.
        if (restaurantUpgrade.has("level_3")) {
            return 3;
        }
        if (restaurantUpgrade.has("level_2")) {
            return 2;
        }
        if (restaurantUpgrade.has("level_1")) {
        }
        return 1;
    }

    public int getSpeedUpGems(int level) {
        // Gem cost 10 at conversion 1.5 gives 15; the cast truncates toward zero.
        return (int) (this.speedUpGemsCosts[level - 1] * this.gemsConversions[level - 1]);
    }

    public String getStorageKey() {
        // Restaurant 2 and item "oven" give "buildItem_rest_2_oven"; the value stored there is the
        // item's level as text, read with default "0".
        return "buildItem_rest_" + this.restaurantId + "_" + this.name;
    }

    public void setSpeedUpMultipliers(float[] values) {
        // Copies one value per existing slot, three, so a shorter array throws
        // ArrayIndexOutOfBoundsException and extra values are ignored.
        int i = 0;
        while (true) {
            float[] multipliers = this.speedUpMultipliers;
            if (i >= multipliers.length) {
                return;
            }
            multipliers[i] = values[i];
            i++;
        }
    }

    public void setGemsConversions(float[] values) {
        // Same copy rule as setSpeedUpMultipliers: three values, extras ignored.
        int i = 0;
        while (true) {
            float[] conversions = this.gemsConversions;
            if (i < conversions.length) {
                conversions[i] = values[i];
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    public String toString() {
        return "UpgradeItemInfo{, nameStr='" + this.name + "'}";
    }
}
