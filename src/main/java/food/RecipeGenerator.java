/*
 * Builds the customer orders for a level and sub-level. generateServings calls loadLevel first,
 * which fills the shared static lists from the level's containers. These are the known stage
 * names, the base foods sorted and split into drink and non-drink, and raw-servable and
 * cooked-only foods, plus a lookup of upgrade data per stage. Each order gets a serving count, and
 * buildServings turns each serving into a RecipeItem. The stages come from the level's fixed
 * requirement list when it has an entry, or else from nextFood and createOrder, which pick a base
 * food and filter its stage list down to containers present in the level. The random generator is
 * seeded from the level, and each RecipeItem adds its cost to the static totalTime.
 */
package food;

import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.StringTable;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.NamedStringList;
import app.collections.ObjectArrayList;
import app.collections.PropertyMap;

import java.util.Collections;

public abstract class RecipeGenerator {
    public static PropertyMap stageLookup;
    public static ObjectArrayList baseFoods;
    public static StringTable stageNames;
    public static ObjectArrayList rawFoods;
    public static ObjectArrayList specialFoods;
    public static ObjectArrayList lastFood;
    public static ObjectArrayList cookedOnlyFoods;
    public static ObjectArrayList rawOnlyFoods;
    public static ObjectArrayList knownStages;
    /**
     * Reset to 0 by generateServings and raised by each RecipeItem.computeTotal, so it holds the
     * sum over every item built since the last reset.
     */
    public static int totalTime = 0;

    // logging is disabled
    public static void log(String log) {
    }

    /**
     * Builds one order as a list: the base food first, then one chosen stage per filtered stage
     * that is used. Reads the lists filled by loadLevel.
     */
    public static ObjectArrayList createOrder() {
        ObjectArrayList order = new ObjectArrayList();
        String baseFood;
        // When the difficulty system sets a hard threshold, a roll at or below it picks a
        // raw-servable food, and otherwise a cooked-only food. A raw-servable food is only
        // possible when that list is non-empty.
        if (DdaManager.hardChanceThreshold != -1) {
            int chance = RandomUtil.nextIntInRange(1, 101);
            if (rawOnlyFoods.size() > 0 && chance <= DdaManager.hardChanceThreshold) {
                baseFood = (String) rawOnlyFoods.get(RandomUtil.nextInt(rawOnlyFoods.size()));
            } else {
                baseFood = (String) cookedOnlyFoods.get(RandomUtil.nextInt(cookedOnlyFoods.size()));
            }
        } else {
            baseFood = pickBaseFood();
        }
        log("======= picked random base food: " + baseFood + " =========");
        order.add(baseFood);
        FoodInfo fi = (FoodInfo) GameDataLoader.foodMap.get(baseFood);
        ObjectArrayList stages = GameUtils.toStringList(fi.stages);
        log("canBeServedRaw: " + fi.canBeServedRaw);
        log("stages: " + stages);
        // filterStages changes this list in place, leaving only stages whose containers exist in
        // this level (plus raw).
        ObjectArrayList filteredStages = filterStages(stages);
        log("filtered stages: " + filteredStages);
        int nOOfStages = filteredStages.size();
        log("nOOfStages: " + nOOfStages);
        int min = fi.canBeServedRaw ? 0 : 1;
        int nOOfStageToUse;
        // Choosing nOOfStages - 1 makes the loop below take every filtered stage. For example,
        // with 3 stages, indices 0 to 2 are all added.
        if (DdaManager.maxStageFoodProbability != -1) {
            int chance = RandomUtil.nextIntInRange(1, 101);
            if (chance <= DdaManager.maxStageFoodProbability) {
                nOOfStageToUse = nOOfStages - 1;
            } else {
                nOOfStageToUse = RandomUtil.nextIntInRange(min, nOOfStages - 1);
            }
        } else {
            nOOfStageToUse = RandomUtil.nextIntInRange(min, nOOfStages);
        }
        // A chosen count of k adds the first k + 1 filtered stages, and the second condition caps
        // it at the list size. For example, with 2 stages and k = 2, only indices 0 and 1 are
        // added.
        for (int i = 0; i <= nOOfStageToUse && i < nOOfStages; i++) {
            String s = null;
            try {
                s = (String) filteredStages.get(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String[] split_s = s.split(",");
            // An entry such as "a,b" lists alternative containers; one of them is picked at random
            // for this order.
            if (split_s.length > 1) {
                int random = RandomUtil.nextInt(split_s.length);
                order.add(split_s[random]);
            } else {
                order.add(split_s[0]);
            }
        }
        return order;
    }


    /**
     * Clears and rebuilds every shared list from the container names in the level's properties.
     * Null, empty and "---" entries are skipped, and names without container data are ignored.
     */
    public static void loadLevel(LevelInfo info) {
        Object[] containers = info.properties.valueArray();
        knownStages = new ObjectArrayList();
        stageLookup = new PropertyMap();
        baseFoods = new ObjectArrayList();
        rawFoods = new ObjectArrayList();
        specialFoods = new ObjectArrayList();
        lastFood = new ObjectArrayList();
        cookedOnlyFoods = new ObjectArrayList();
        rawOnlyFoods = new ObjectArrayList();
        for (int i = 0; i < containers.length; i++) {
            String name = (String) containers[i];
            if (name == null || name.equals("") || name.equals("---")) continue;

            ContainerInfo ci = GameDataLoader.getContainer(name);
            if (ci != null) {
                knownStages.add(name);
                UpgradeInfo upgrade = (UpgradeInfo) GameDataLoader.upgradeMap.get(ci.itemId);
                if (upgrade != null) {
                    // The upgrade found for the container's item id is stored under that id.
                    stageLookup.put(ci.itemId, upgrade);
                }

                String effect = ci.createFoodAction;
                if (effect != null) {
                    baseFoods.add(effect);
                    // The list is re-sorted after every add, so baseFoods stays in alphabetical
                    // order, and so do stageNames and the lists derived from it below.
                    Collections.sort(baseFoods.items);
                    UpgradeInfo foodUpgrade = (UpgradeInfo) GameDataLoader.upgradeMap.get(ci.createFoodAction);
                    // The cost of a food comes from the food's own upgrade entry if it has one,
                    // and otherwise from the upgrade of the container that creates it.
                    if (foodUpgrade != null) stageLookup.put(ci.createFoodAction, foodUpgrade);
                    else
                        stageLookup.put(ci.createFoodAction, upgrade);
                }
            }
        }
        String[] names = (String[]) baseFoods.toObjectArray();
        stageNames = new StringTable(names);
        for (int i = 0; i < baseFoods.size(); i++) {
            String name = (String) baseFoods.get(i);
            FoodInfo fi = (FoodInfo) GameDataLoader.foodMap.get(name);
            // Each base food goes into exactly one list of each pair: drink or non-drink, and
            // raw-servable (drinks included) or cooked-only.
            if (fi.isDrink) {
                specialFoods.add(name);
            } else {
                rawFoods.add(name);
            }
            if (fi.canBeServedRaw || fi.isDrink) {
                rawOnlyFoods.add(name);
            } else {
                cookedOnlyFoods.add(name);
            }
        }
    }

    /**
     * Returns the same list it receives, edited in place. "raw" is kept. A single stage stays only
     * if a container with that name is known. A comma list is replaced by its known alternatives,
     * or removed if none is known.
     */
    public static ObjectArrayList filterStages(ObjectArrayList stages) {
        log("-- checking containers in level --");
        check_outer:
        for (int i = 0; i < stages.size(); i++) {
            String requiredStage = (String) stages.get(i);
            log("consider stage: " + requiredStage);
            if (requiredStage.equals("raw")) continue;
            if (!requiredStage.contains(",")) {
                for (int j = 0; j < knownStages.size(); j++) {
                    String name = (String) knownStages.get(j);
                    if (name.equals(requiredStage)) {
                        log("found: " + name);
                        continue check_outer;
                    }
                }
                log("NOT FOUND: " + requiredStage);
                // After a removal, the shared i-- at the end of the loop steps back, so the
                // element that moved into index i is examined next.
                stages.removeAt(i);
            } else {
                String actualRequired = filterKnownStages(requiredStage.split(","));
                if (actualRequired != null) {
                    stages.removeAt(i);
                    // A replaced entry is already filtered, so continue skips the step-back and
                    // moves on. For example, "grill,fry" with only fry known becomes "fry".
                    stages.insert(i, actualRequired);
                    continue;
                } else stages.removeAt(i);
            }
            i--;
        }
        return stages;
    }

    /**
     * Keeps the names found in knownStages, in input order, joined by commas. Returns null when
     * none of them is known.
     */
    public static String filterKnownStages(String[] stages) {
        String actualRequired = null;
        for (int k = 0; k < stages.length; k++) {
            String additionalStage = stages[k];
            log("consider stage: " + additionalStage);
            for (int j = 0; j < knownStages.size(); j++) {
                String name2 = (String) knownStages.get(j);
                if (name2.equals(additionalStage)) {
                    if (actualRequired == null) actualRequired = "";
                    else actualRequired += ",";
                    actualRequired += additionalStage;
                    break;
                }
            }
        }
        if (actualRequired == null) {
            log("NOT FOUND ANY OF THE ABOVE");
        } else {
            log("found: " + actualRequired);
        }
        return actualRequired;
    }

    /**
     * level is 1-based; the level is found by id level - 1. The order count is scaled by the
     * global objectives multiplier and the difficulty customer multiplier.
     */
    public static ObjectArrayList generateServings(int level, int subLevel) {
        totalTime = 0;
        LevelInfo info = LevelManager.findLevelById(level - 1);
        loadLevel(info);
        int orders = info.getSubLevelCount(subLevel);
        orders *= GameSettings.getGlobalObjectivesMultiplier();
        orders *= DdaManager.customerCountMultiplier;

        ObjectArrayList servings = new ObjectArrayList();
        int currentOffset = 0;
        ObjectArrayList earner = info.getSubLevelRewards(subLevel);
        // Seeding from the level makes the random picks repeat for the same level, as long as the
        // difficulty flags lead to the same number of draws.
        RandomUtil.seedRandom(info.getSeed());
        for (int i = 0; i < orders; i++) {
            int nOfServings;
            // Orders past the end of the descriptor's reward list get a generated serving count,
            // adjusted by the easy or medium difficulty thresholds. Bonus levels always use one
            // serving.
            if (i >= earner.size()) {
                nOfServings = RandomUtil.nextIntInRange(1, 1);
                if (LevelManager.isBonusLevel()) {
                    nOfServings = 1;
                } else {
                    if (DdaManager.easyChanceThreshold != -1 && nOfServings > 1) {
                        int chance = RandomUtil.nextIntInRange(1, 101);
                        if (chance <= DdaManager.easyChanceThreshold) {
                            nOfServings = 1;
                        }
                    } else if (DdaManager.mediumChanceThreshold != -1 && nOfServings < 3) {
                        int chance = RandomUtil.nextIntInRange(1, 101);
                        if (chance <= DdaManager.mediumChanceThreshold) {
                            nOfServings = 3;
                        }
                    }
                }
            } else { // use settings from descriptor
                nOfServings = (int) earner.get(i);
                if (LevelManager.isBonusLevel()) nOfServings = 1;
            }
            servings.add(buildServings(nOfServings, currentOffset, info, subLevel));
            // The offset moves forward by each order's serving count, so getStageSet walks the
            // requirement list across orders. For example, serving counts [2, 1] use requirements
            // 0 and 1 for the first order and 2 for the second.
            currentOffset += nOfServings;
        }
        return servings;
    }

    public static ObjectArrayList buildServings(int servingCount, int indexOffset, LevelInfo info, int subLevel) {
        ObjectArrayList thisServing = new ObjectArrayList();
        for (int q = 0; q < servingCount; q++) {
            ObjectArrayList stages = getStageSet(indexOffset, info, subLevel);
            // A null stage set means no fixed requirement, so a random order is generated.
            if (stages == null) stages = nextFood();
            String baseFood = (String) stages.get(0);
            RecipeItem item = new RecipeItem(baseFood);
            for (int j = 1; j < stages.size(); j++) {
                String stage = (String) stages.get(j);
                item.addStage(stage);
            }
            item.computeTotal();
            thisServing.add(item);
            indexOffset++;
        }
        return thisServing;
    }

    public static int getTotalTime() {
        return totalTime;
    }

    /**
     * With three or more base foods, 100 / size is 33.3 or less and the pick is uniform. With two
     * foods, one a drink and one not, the share is 50. A 1..100 roll then picks the drink at 37 or
     * below and the other food otherwise.
     */
    public static String pickBaseFood() {
        float foodChance = (100f / baseFoods.size());
        String baseFood;
        if (foodChance <= 37 || specialFoods.size() <= 0 || rawFoods.size() <= 0) {
            baseFood = (String) baseFoods.get(RandomUtil.nextInt(baseFoods.size()));
        } else {
            int chance = RandomUtil.nextIntInRange(1, 101);
            if (chance <= 37) {
                baseFood = (String) specialFoods.get(RandomUtil.nextInt(specialFoods.size()));
            } else {
                baseFood = (String) rawFoods.get(RandomUtil.nextInt(rawFoods.size()));
            }
        }
        return baseFood;
    }

    /**
     * A random order that matches the previous one is redrawn once; the second draw is kept even
     * if it matches too. loadLevel resets lastFood to an empty list.
     */
    public static ObjectArrayList nextFood() {
        ObjectArrayList order = createOrder();
        if (lastFood != null) {
            if (GameUtils.listsEqual(lastFood, order)) {
                order = createOrder();
            }
        }
        lastFood = order;
        return order;
    }

    /**
     * A base food plus its stage names, always starting with "raw", and its summed cost.
     */
    public static class RecipeItem {
        public final String baseName;

        public int totalCookTime;

        public ObjectArrayList stages;

        public RecipeItem(String base) {
            baseName = base;
            stages = new ObjectArrayList();
            stages.add("raw");
        }

        public void addStage(String stage) {
            // Duplicates are ignored, so a "raw" entry or a repeated stage in the input is not
            // added twice.
            if (stages.contains(stage)) return;
            stages.add(stage);
        }

        public final void addTotalTime(int time) {
            totalTime += time;
        }

        /**
         * "raw" is looked up under the base food's name, so the food's own upgrade counts. Each
         * stage adds the first value of its upgrade's coins array, but only when that value is
         * positive. Stages with no upgrade entry add nothing.
         */
        public void computeTotal() {
            totalCookTime = 0;
            for (int i = 0; i < stages.size(); i++) {
                String stage = (String) stages.get(i);
                if (stage.equals("raw")) {
                    stage = baseName;
                }
                UpgradeInfo upgrade = (UpgradeInfo) stageLookup.get(stage);
                if (upgrade != null) {
                    int costInCoins = upgrade.coins[0];
                    if (costInCoins > 0) totalCookTime += costInCoins;
                }
            }
            addTotalTime(totalCookTime);
        }

        @Override
        public String toString() {
            return "" + baseName + ", stages: " + stages.toString();
        }
    }

    /**
     * thisFood is the running serving index across the sub-level. Null means a random order: there
     * is no entry at that index, or its name contains "random".
     */
    public static ObjectArrayList getStageSet(int thisFood, LevelInfo info, int subLevel) {
        ObjectArrayList levelChunks = info.getSubLevelRequirements(subLevel);
        if (levelChunks == null || thisFood >= levelChunks.size()) return null;
        NamedStringList base = (NamedStringList) levelChunks.get(thisFood);
        if (base == null) return null;
        ObjectArrayList foodCreationList = new ObjectArrayList();
        if (base.name.contains("random")) {
            return null;
        } else {
            // The base food is the entry name cut at its first digit. An entry with no values gets
            // just "raw".
            String baseFood = GameUtils.stripFromFirstDigit(base.name);
            foodCreationList.add(baseFood);
            if (base.values.size() > 0) {
                for (int i = 0; i < base.values.size(); i++) {
                    foodCreationList.add(base.values.get(i));
                }
            } else {
                foodCreationList.add("raw");
            }
            return foodCreationList;
        }
    }
}
