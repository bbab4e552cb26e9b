/*
 * Holds one upgradable item or food loaded from a JSON node whose children keyed "1", "2", … carry
 * per-level data, and keeps the player's level for it in PreferencesStore under
 * "itemUpgradeLevel_" plus its name. Per-level arrays are zero-based, while every accessor takes a
 * one-based level. The static methods raise container and food levels once the player's game level
 * reaches thresholds in the current restaurant's upgradeLevelMap. They also keep a comma-separated
 * list of upgraded ids awaiting a visual effect under "upgradeVFXPending", where "---" means
 * empty.
 */
package food;

import com.badlogic.gdx.utils.JsonValue;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import app.economy.PlayerSettings;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.shop2.DurationFormat;
import com.taltavik.newgameproject.LevelManager;

public class UpgradeInfo{

    public String name;
    public final int levelCount;
    public long[] deliveryTimes;
    public String[] deliveryTimeTexts;
    public int[] coins;
    public int[] speedUpGemCosts;
    public float[] speedUpConversions;
    public int[] costs;
    public  int[] recommendedPriorities;
    public int[] gemCosts;
    public int[] containerLevels;
    public  String connectedContainer;
    public  String jointUpgrade;
    public boolean cookingContainer;
    public  String label;
    public boolean isFood;
    public float screenScale;
    public float yOffset;
    public String[] recommendedLevels;
    public String[] stoveAnims;
    public  boolean useRawAnimation ;
    public boolean hidden;
    public boolean useStoveAnims;
    public boolean useJuiceAnims;

    /**
     * Copies scalar fields and gives each non-null array its own copy, so changing the new arrays
     * leaves the source untouched; arrays that are null in the source stay null.
     */
    public UpgradeInfo (UpgradeInfo copy) {
        levelCount = copy.levelCount;
        jointUpgrade = copy.jointUpgrade;
        hidden = copy.hidden;
        isFood = copy.isFood;
        name = copy.name;
        screenScale = copy.screenScale;
        yOffset = copy.yOffset;

        if (copy.costs != null) this.costs = java.util.Arrays.copyOf(copy.costs, copy.costs.length);
        if (copy.gemCosts != null) this.gemCosts = java.util.Arrays.copyOf(copy.gemCosts, copy.gemCosts.length);
        if (copy.coins != null) this.coins = java.util.Arrays.copyOf(copy.coins, copy.coins.length);
        if (copy.containerLevels != null) this.containerLevels = java.util.Arrays.copyOf(copy.containerLevels, copy.containerLevels.length);

        useRawAnimation = copy.useRawAnimation;
        connectedContainer = copy.connectedContainer;
        if (copy.recommendedLevels != null) this.recommendedLevels = java.util.Arrays.copyOf(copy.recommendedLevels, copy.recommendedLevels.length);
        if (copy.recommendedPriorities != null) this.recommendedPriorities = java.util.Arrays.copyOf(copy.recommendedPriorities, copy.recommendedPriorities.length);
        useStoveAnims = copy.useStoveAnims;
        useJuiceAnims = copy.useJuiceAnims;
        cookingContainer = copy.cookingContainer;

        if (copy.deliveryTimes != null) this.deliveryTimes = java.util.Arrays.copyOf(copy.deliveryTimes, copy.deliveryTimes.length);
        if (copy.speedUpGemCosts != null) this.speedUpGemCosts = java.util.Arrays.copyOf(copy.speedUpGemCosts, copy.speedUpGemCosts.length);
        if (copy.speedUpConversions != null) this.speedUpConversions = java.util.Arrays.copyOf(copy.speedUpConversions, copy.speedUpConversions.length);
        if (copy.deliveryTimeTexts != null) this.deliveryTimeTexts = java.util.Arrays.copyOf(copy.deliveryTimeTexts, copy.deliveryTimeTexts.length);

        if (copy.stoveAnims != null) this.stoveAnims = java.util.Arrays.copyOf(copy.stoveAnims, copy.stoveAnims.length);

    }

    /**
     * Counts consecutive keys from "1" and stops at the first gap, so keys "1", "2" and "4" give 2
     * and the entry for "4" is never read.
     */
    public final int countLevels(JsonValue levels) {
        int count = 0;
        while (true) {
            JsonValue levelInfo = levels.get("" + (count + 1));
            if (levelInfo == null) break;
            count++;
        }
        return count;
    }

    public UpgradeInfo(JsonValue jsonData) {
        name = jsonData.name;
        isFood = jsonData.getBoolean("isFood", false);
        screenScale = jsonData.getFloat("upgradeScreenScale", 1f);
        yOffset = jsonData.getFloat("yOffset", 0f);
        // levelCount sizes every per-level array below, so it must be set before they are created.
        levelCount = countLevels(jsonData);
        stoveAnims = new String[levelCount];
        costs = new int[levelCount];
        gemCosts = new int[levelCount];
        coins = new int[levelCount];
        containerLevels = new int[levelCount];
        recommendedLevels = new String[levelCount];
        recommendedPriorities = new int[levelCount];
        deliveryTimes = new long[levelCount];
        deliveryTimeTexts = new String[levelCount];
        speedUpGemCosts = new int[levelCount];
        speedUpConversions = new float[levelCount];

        useRawAnimation = jsonData.getBoolean("useRawAnim", false);
        connectedContainer = jsonData.getString("connectedContainer", null);
        // Read as a string and parsed, so only the text "true" in any letter case hides the
        // upgrade.
        hidden = Boolean.parseBoolean(jsonData.getString("hide", "false"));
        jointUpgrade = jsonData.getString("jointUpgrade", null);
        cookingContainer = jsonData.getBoolean("isCookingContainer",false);
        useStoveAnims = jsonData.getBoolean("useStoveUpgradeAnims", false);
        useJuiceAnims = jsonData.getBoolean("useJuiceUpgradeAnims", false);

        // Each slot starts at -1 (0 for delivery time, null for texts and animations), so a level
        // that omits a key keeps a recognizable missing value.
        for (int i = 0; i < levelCount; i++) {
            costs[i] = -1;
            gemCosts[i] = -1;
            coins[i] = -1;
            containerLevels[i]=-1;
            deliveryTimes[i] = 0L;
            speedUpGemCosts[i] = -1;
            speedUpConversions[i] = -1f;
            deliveryTimeTexts[i] = null;
            stoveAnims[i] = null;

            //read data
            JsonValue dataValue = jsonData.get("" + (i + 1));

            // dataValue exists for every index here because countLevels counted only keys that are
            // present; a missing recommendedPriority defaults to 99.
            recommendedLevels[i] = dataValue.getString("recommendedLevel", null);
            recommendedPriorities[i] = dataValue.getInt("recommendedPriority", 99);

            if (dataValue.has("upgradeCost")) {
                costs[i] = dataValue.get("upgradeCost").asInt();
            }

            if (dataValue.has("upgradeCost_Gems")) {
                gemCosts[i] = dataValue.get("upgradeCost_Gems").asInt();
            }

            if(dataValue.has("coins")){
                coins[i] = dataValue.get("coins").asInt();
            }

            if (dataValue.has("containerLevel")) {
                containerLevels[i] = dataValue.get("containerLevel").asInt();
            }

            // The raw text is kept for display and the duration parsed by DurationFormat is kept
            // for timing.
            if (dataValue.has("timeToDeliver")) {
                deliveryTimeTexts[i] = dataValue.get("timeToDeliver").asString();
                deliveryTimes[i] = DurationFormat.parseDuration(deliveryTimeTexts[i]);
            }

            if (dataValue.has("speedUpGemsCost")) {
                speedUpGemCosts[i] = dataValue.get("speedUpGemsCost").asInt();
            }

            if (dataValue.has("speedUpGemsCost")) {
                speedUpGemCosts[i] = dataValue.get("speedUpGemsCost").asInt();
            }

            if (dataValue.has("stoveUpgradeAnimToUse")) {
                stoveAnims[i] = dataValue.get("stoveUpgradeAnimToUse").asString();
            }

            if (dataValue.has("speedUpConversion1minToGems")) {
                speedUpConversions[i] = dataValue.get("speedUpConversion1minToGems").asFloat();
            }
        }
    }


    /**
     * Level indexes are one-based: level 1 reads slot 0, and level 0 or a level above levelCount
     * throws ArrayIndexOutOfBoundsException.
     */
    public int getCoins(int levelIndex) {
        return coins[levelIndex - 1];
    }

    public int getContainerLevel(int levelIndex) {
        return containerLevels[levelIndex - 1];
    }
    public long getDeliveryTime(int levelIndex) {
        return deliveryTimes[levelIndex - 1];
    }

    /**
     * Owning the kitchen item for the restaurant of the current game level forces the maximum
     * level. Otherwise the saved level (default 1) is returned, capped at levelCount.
     */
    public int getCurrentLevel() {
        RestaurantConfig config = RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevel().getLevelNumber());
        if(PlayerSettings.hasKitchenItem(config.getRestaurantIndex())){
            return levelCount;
        }

        int level = Integer.parseInt(PreferencesStore.getString("itemUpgradeLevel_" + name, "1"));
        if (level > levelCount) {
            return levelCount;
        }

        return level;
    }

    public String getRecommendedLevel(int levelIndex) {
        return recommendedLevels[levelIndex - 1];
    }
    public int getRecommendedPriority(int levelIndex) {
        return recommendedPriorities[levelIndex - 1];
    }

    public int getSpeedUpGemCost(int levelIndex) {
        return speedUpGemCosts[levelIndex - 1];
    }

    public String getStoveAnim(int levelIndex) {
        int index = (levelIndex - 1);
        // Unlike the other accessors, this returns null past the last level instead of throwing.
        if(stoveAnims==null || index>=stoveAnims.length) return null;
        return stoveAnims[index];
    }

    /**
     * Multiplies the base cost by the restaurant multiplier and the plate scale, then truncates;
     * for example, 100 × 1.5 × 1 gives 150.
     */
    public int getCost(int levelIndex, RestaurantConfig restaurant) {
        float plateMltiplier = GameDataLoader.getPlateScale(cookingContainer,restaurant);
        return (int) (costs[levelIndex - 1] * restaurant.upgradeCostMultiplier * plateMltiplier);
    }

    /**
     * Truncates twice, once after the restaurant and table multipliers and again after the global
     * gem multiplier, so fractions are dropped at each step.
     */
    public int getGemCost(int levelIndex, RestaurantConfig restaurant) {
        float gemMultiplier = GameDataLoader.getTableScale(cookingContainer,restaurant);
        int cost = (int) (gemCosts[levelIndex - 1] * restaurant.upgradeCostMultiplierGems * gemMultiplier);
        return (int) (cost * com.taltavik.newgameproject.GameSettings.globalGemsMultiplier);

    }

    /**
     * Any index at or above levelCount counts as the maximum.
     */
    public boolean isMaxLevel(int levelIndex) {
        return levelIndex >= levelCount;
    }

    /**
     * Values above levelCount are capped; lower values, including 0 or negatives, are saved as
     * given.
     */
    public void setLevel(int desiredLevel) {
        if (desiredLevel > levelCount) desiredLevel = levelCount;
        PreferencesStore.putString("itemUpgradeLevel_" + name, desiredLevel + "");
    }

    @Override
    public String toString() {
        return "UpgradeInfo{" +
                "name='" + name + '\'' +
                '}';
    }

    /**
     * Appends without checking for duplicates, so the same id can appear several times in the
     * list.
     */
    public static void addPendingVfx(String upgradeId) {
        String pendingString = PreferencesStore.getString("upgradeVFXPending", "---");

        if (pendingString.equals("---")) {
            pendingString = upgradeId;
        } else {
            pendingString += "," + upgradeId;
        }

        PreferencesStore.putString("upgradeVFXPending", pendingString);
    }

    // scales the value by the remaining share of the total time, never below 10%
    public static int computeScaledValue(long totalTime, long remainingTime, int value) {
        // For example, a total of 600, remaining 300 and value 50 give a ratio of 0.5 and a result
        // of 25. Remaining 30 gives a ratio of 0.05, which is raised to 0.1, so the result is
        // ceil(5.0) = 5.
        float ratio = (float) remainingTime / totalTime;
        return (int) Math.ceil(value * (ratio < 0.1f ? 0.1f : ratio));
    }

    public static void applyPendingUpgrades() {
        // The meta restaurant number is reduced by one to form the manager's index.
        RestaurantConfig currentRestaurant = RestaurantManager.getRestaurant(PlayerSettings.getCurrentMetaRestaurant() - 1);
        int playerLevel = LevelManager.getCurrentLevel().getLevelNumber();

        for (CursorIterator<String> it = currentRestaurant.upgradeLevelMap.iterator2(); it.advance();) {
            String containerName = it.current();
            int[] levels = (int[]) currentRestaurant.upgradeLevelMap.get(containerName);
            ContainerInfo container = GameDataLoader.getContainer(containerName);

            UpgradeInfo containerUpgrade = (UpgradeInfo) GameDataLoader.upgradeMap.get(containerName);
            if(containerUpgrade==null) {
                continue;
            }



            UpgradeInfo foodUpgrade = null;
            if (container.createFoodAction != null) {
                foodUpgrade = (UpgradeInfo) GameDataLoader.upgradeMap.get(container.createFoodAction);
            }

            // levels[i] is the player level needed for upgrade level i + 2. Scanning from the last
            // entry down, the first threshold reached is the highest one unlocked; for example,
            // thresholds {5, 12, 20} at player level 13 stop at i = 1 and target level 3.
            for (int i = levels.length - 1; i >= 0; i--) {
                int currentLevel = i + 2;
                if (playerLevel >= levels[i]) {
                    int containerLevel = containerUpgrade.getCurrentLevel();
                    // Levels are only ever raised, and a visual effect is queued only for
                    // containers; the food upgrade changes without one.
                    if (containerLevel < currentLevel && containerLevel < containerUpgrade.levelCount) {
                        containerUpgrade.setLevel(currentLevel);
                        addPendingVfx(containerName);
                    }
                    if (foodUpgrade != null) {
                        int foodLevel = foodUpgrade.getCurrentLevel();
                        if (foodLevel < currentLevel && foodLevel < foodUpgrade.levelCount) {
                            foodUpgrade.setLevel(currentLevel);

                        }
                    }
                    // Stops at the highest threshold reached so that lower thresholds are not
                    // applied afterwards.
                    break;
                }
            }
        }
    }

    public static ObjectArrayList<String>  getPendingUpgrades() {
        ObjectArrayList<String> pending = new ObjectArrayList<>();
        String pendingString = PreferencesStore.getString("upgradeVFXPending", "---");
        // The "---" marker yields an empty list.
        if (pendingString.equals("---")) return pending;

        String[] tokens = pendingString.split(",");
        for (int i = 0; i < tokens.length; i++) {
            pending.add(tokens[i]);
        }
        return pending;
    }

    public static void removePendingUpgrade(String id) {
        ObjectArrayList<String> pending = getPendingUpgrades();

        // remove all instances (not just the first one)
        for (int i = 0; i < pending.size(); i++) {
            String current = pending.get(i);
            if (current.equals(id)) {
                // Removing the first equal entry removes the one at i, because earlier matches are
                // already gone; stepping i back then re-checks the element that shifted into slot
                // i.
                pending.removeObject(current);
                i--; // adjust index after removal
            }
        }

        // An emptied list is written back as the "---" marker rather than as an empty string.
        if (pending.size() == 0) {
            PreferencesStore.putString("upgradeVFXPending", "---");
        } else {
            // rebuild string
            String pendingString = "";
            for (int i = 0; i < pending.size(); i++) {
                String currentPending = pending.get(i);
                if (pendingString.equals("")) {
                    pendingString = currentPending;
                } else {
                    pendingString += "," + currentPending;
                }
            }

            PreferencesStore.putString("upgradeVFXPending", pendingString);
        }
    }
}
