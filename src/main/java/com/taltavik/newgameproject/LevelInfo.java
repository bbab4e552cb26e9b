/*
 * Describes one playable level and the per-star sub-levels inside it. A level is built by create,
 * which runs loadFromJson on the level's JSON entry and then sets availability from LevelManager
 * and GameSettings.lockLevels. createNext instead copies an earlier level through the copy
 * constructor and rewrites item names with a restaurant's idPrefix. The many accessors that take
 * an index treat it as a 1-based sub-level (star) number and read subLevels[index - 1].
 * loadProperties and getNewContentNames both read the owning restaurant's upgradeCostMap, whose
 * "<name>-level<N>" values unlock content from level N onwards. buildLevelId reads the static
 * LevelManager state rather than this instance.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import app.levelselect.LevelSelectScreen;
import app.levelselect.LevelStartScreen;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import food.GameDataLoader;

public class LevelInfo {
    public int index;

    /**
     * One CustomerOrder per star; loadFromJson always creates exactly three, so index arguments of
     * 1 to 3 are valid for levels built from JSON or copied from such a level.
     */
    public CustomerOrder[] subLevels;
    public int cellWidth;
    public int cellHeight;
    public float updateRectScale;

    public String title;
    public String episodeName;
    public String area;
    public String levelNumberText;
    public boolean available, completed;
    /**
     * This default is overwritten by loadFromJson, whose own fallback is 0.
     */
    public int staminaRequired = 1;
    public boolean shadowLight;
    public boolean titleChanged;
    public String defaultTitle;
    public int chefTableSlots;
    public float spawnRate;

    /**
     * -1 means the level was loaded directly; createNext sets it to the index of the level it was
     * copied from, and hasParent tests for that.
     */
    public int parentIndex = -1;
    /**
     * Static, so it is shared by every level: each loadFromJson that has a "subLevels" entry
     * resets it and sets it again, leaving the result of the last such load.
     */
    public static boolean hasKeySubLevel;
    public String customName;

    /**
     * Filled by loadProperties; loadFromJson and the copy constructor create it empty, so
     * loadProperties needs one of them to have run first.
     */
    public PropertyMap properties;
    public String mapPath;
    public String pathArea;
    /**
     * -1 when the JSON has no "seed"; getSeed then derives one from the index.
     */
    public int seed;

    /**
     * Only the index is set here; create fills the rest through loadFromJson.
     */
    public LevelInfo(int index) {
        this.index = index;
    }

    /**
     * Turns an "m:ss" string into whole seconds, e.g. "2:00" gives 2 * 60 + 0 = 120 and "1:05"
     * gives 65; a string without ':' yields 0, and non-numeric parts make Integer.parseInt throw.
     */
    public static float parseNumber(String finalTimeString) {
        if (!finalTimeString.contains(":")) {
            return 0;
        }
        String[] parts = finalTimeString.split(":");
        // Get minutes and seconds parts
        String minutes = parts[0];
        String seconds = parts[1];

        return Integer.parseInt(minutes) * 60 + Integer.parseInt(seconds);
    }

    public static boolean isTrialMode() {
        return false;
    }

    /**
     * Any exception from loadFromJson is printed and swallowed, so a partly filled level is still
     * returned; fields set after the failing step keep their defaults (for example properties
     * stays null).
     */
    public static LevelInfo create(int levelIndex, JsonValue levelData, String level) {
        LevelInfo levelInfo = new LevelInfo(levelIndex);
        levelInfo.params = levelData;
        int levelNumber = levelIndex + 1;
        try {
            loadFromJson(levelData, level, levelNumber, levelInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Availability is the inverse of LevelManager's lock state, but when
        // GameSettings.lockLevels is off every level is available regardless.
        levelInfo.available = !LevelManager.isLevelLocked(levelInfo.index);

        if (!GameSettings.lockLevels)
            levelInfo.available = true;

        return levelInfo;
    }

    /**
     * Builds a level from a copy of the previous one. Spawner, order and tutorial keys get
     * parentConfig.idPrefix added.
     */
    public static LevelInfo createNext(int levelIndex, LevelInfo lastLevelInfo, RestaurantConfig parentConfig) {
        // The copy takes the previous level's sub-levels, title and paths, then the steps below
        // re-point it at this index and rename its items for parentConfig.
        int levelNumber = levelIndex + 1;
        LevelInfo levelInfo = new LevelInfo(lastLevelInfo);
        // Must come after the copy constructor, which leaves parentIndex at -1; this makes
        // hasParent true for the new level.
        levelInfo.parentIndex = lastLevelInfo.index;
        levelInfo.index = levelIndex;
        levelInfo.customName = null;

        levelInfo.levelNumberText = levelNumber + "";
        // The mission path comes from parentConfig for the new level number rather than from the
        // copied level.
        String pathMission = parentConfig.getPathMissionReward(levelNumber);

        // A numeric value builds a standard path, e.g. "7" gives
        // "maps/episode1/area01/mission7/mission7.map"; anything else is taken as a full path.
        if (GameUtils.isNumeric(pathMission))
            levelInfo.mapPath = "maps/episode1/area01/mission" + pathMission + "/" + "mission" + pathMission + ".map";
        else
            levelInfo.mapPath = pathMission;

        levelInfo.title = "Level " + levelNumber;
        levelInfo.defaultTitle = levelInfo.title;

        // Records, for each order name that had no food entry under its prefixed key, the
        // replacement item id; the tutorial step pass below reads it to rename matching step
        // targets the same way.
        PropertyMap names = new PropertyMap();
        for (int i = 0; i < levelInfo.subLevels.length; i++) {
            CustomerOrder slot = levelInfo.subLevels[i];

            ObjectArrayList<String> val = slot.customerSpawner.glowVfxNames;
            ObjectArrayList<String> newVal = new ObjectArrayList<>();
            for (int j = 0; j < val.size(); j++) {
                newVal.add(parentConfig.idPrefix + val.get(j));
            }
            slot.customerSpawner.glowVfxNames = newVal;

            // getOrders may return null, in which case the order pass is skipped and only the
            // tutorial steps are rewritten.
            ObjectArrayList<NamedStringList> orders = slot.getOrders();
            for (int j = 0; orders != null && j < orders.size(); j++) {
                NamedStringList stringList = orders.get(j);
                // Orders whose name contains "random" keep their name and values unprefixed.
                if (stringList.name.contains("random")) continue;

                String name = parentConfig.idPrefix + stringList.name;
                // The prefixed name is stripped from its first digit before the lookup, e.g. with
                // idPrefix "x_" an order "soup" is looked up as the stripped form of "x_soup".
                String strippedDownName = GameUtils.stripFromFirstDigit(name);
                //in case the key specific to the current restaurant is not available
                //use the replacement mapped in the restaurant's cost map
                if (GameDataLoader.foodMap.get(strippedDownName) == null) {
                    // The fallback resolves the original order name through the previous level's
                    // restaurant, maps that key through parentConfig.upgradeCostMap, takes the
                    // text before the first '-', and uses that container's itemId; a missing map
                    // entry makes costPack null and the split throws.
                    String levelName = RestaurantManager.findRestaurantForLevel(lastLevelInfo.getLevelNumber()).findLevelKey(stringList.name);
                    String costPack = (String) parentConfig.upgradeCostMap.get(levelName);
                    String key = costPack.split("-")[0];
                    name = GameDataLoader.getContainer(key).itemId;
                    names.put(stringList.name, name);
                }

                stringList.name = name;
                ObjectArrayList<String> newStrings = new ObjectArrayList<>();
                for (int k = 0; k < stringList.values.size(); k++) {
                    String s = stringList.values.get(k);
                    // The literal "raw" is kept as-is in order values and in tutorial steps; every
                    // other value gets idPrefix.
                    if (s.equals("raw")) {
                        newStrings.add(s);
                        continue;
                    }
                    newStrings.add(parentConfig.idPrefix + s);
                }
                stringList.values = newStrings;
            }

            // Each tutorial step is rebuilt as a new list instead of being edited in place, so the
            // copied sub-level gets its own lists.
            ObjectArrayList<ObjectArrayList<String>> list = slot.tutorialHandSteps;
            if (list != null) {
                ObjectArrayList<ObjectArrayList<String>> newParent = new ObjectArrayList<>();
                for (int j = 0; j < list.size(); j++) {
                    ObjectArrayList<String> inner = new ObjectArrayList<>();
                    ObjectArrayList<String> innerNew = list.get(j);
                    for (int k = 0; k < innerNew.size(); k++) {
                        String s = innerNew.get(k);
                        if (s.equals("raw")) {
                            inner.add("raw");
                            continue;
                        }

                        // Only a step's first element can take a replacement from names; later
                        // elements, and first elements with no entry, just get idPrefix.
                        if (k == 0) {
                            String changeName = (String) names.get(s);
                            if (changeName != null) {
                                inner.add(changeName);
                                continue;
                            }
                        }

                        inner.add(parentConfig.idPrefix + s);
                    }
                    newParent.add(inner);
                }
                slot.tutorialHandSteps = newParent;
            }
        }

        // Same availability rule as in create, evaluated for the new index.
        levelInfo.available = !LevelManager.isLevelLocked(levelInfo.index);

        if (!GameSettings.lockLevels)
            levelInfo.available = true;

        return levelInfo;
    }

    // builds a "restaurant-level-stars" key for the level currently in use
    public static String buildLevelId() {
        // Outside gameplay and the level-start screen the key describes the level being browsed;
        // inside gameplay the branches from the extra-job check on apply.
        if (!(GameManager.currentCanvas instanceof GameplayView) && !LevelStartScreen.isScreenActive) {
            // On the level-select screen with restaurants enabled, the name comes from the
            // restaurant selected there rather than the one found by level number.
            if (GameSettings.restaurantsEnabled && GameManager.currentCanvas instanceof LevelSelectScreen
                    && LevelSelectScreen.getInstance() != null && LevelManager.getCurrentLevel() != null) {
                RestaurantConfig restaurant = LevelSelectScreen.getInstance().selectedRestaurant;
                int stars = LevelManager.getCurrentStars();
                String levelText = "" + (LevelManager.getCurrentLevel().getIndex() + 1);
                // A level made by createNext reports its parent's number, e.g. index 4 copied from
                // index 1 at 2 stars gives "<restaurant>-2-2" rather than "-5-2".
                String shownLevel = LevelManager.getCurrentLevel().hasParent()
                        ? "" + (LevelManager.getCurrentLevel().parentIndex + 1) : levelText;
                return restaurant.displayName + "-" + shownLevel + "-" + stars;
            }
            if (LevelManager.getCurrentLevel() != null) {
                int stars = LevelManager.getCurrentStars();
                int levelNumber = LevelManager.getCurrentLevel().getIndex() + 1;
                String levelText = "" + levelNumber;
                return RestaurantManager.findRestaurantForLevel(levelNumber).displayName + "-"
                        + (LevelManager.getCurrentLevel().hasParent() ? "" + (LevelManager.getCurrentLevel().parentIndex + 1) : levelText)
                        + "-" + stars;
            }
            // With no current level the star part is fixed at "1" and the level number comes from
            // LevelManager.getCurrentLevelNumber.
            return RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevelNumber()).displayName + "-"
                    + LevelManager.getCurrentLevelNumber() + "-1";
        }
        // Extra jobs use a different shape, e.g. extraJobLevel 3, extraJobStars 2, current level
        // index 9 at 1 star gives "ExtraJob_3-2_10-1"; no parent substitution happens here.
        if (LevelManager.isExtraJob) {
            int stars = LevelManager.getCurrentStars();
            String levelText = "" + (LevelManager.getCurrentLevel().getIndex() + 1);
            String suffix = levelText + "-" + stars;
            return "ExtraJob_" + LevelManager.extraJobLevel + "-" + LevelManager.extraJobStars + "_" + suffix;
        }
        // Regular gameplay falls through to the same "<restaurant>-<level or parent
        // level>-<stars>" form as the browsing branch.
        int stars = LevelManager.getCurrentStars();
        int levelNumber = LevelManager.getCurrentLevel().getIndex() + 1;
        String levelText = "" + levelNumber;
        return RestaurantManager.findRestaurantForLevel(levelNumber).displayName + "-"
                + (LevelManager.getCurrentLevel().hasParent() ? "" + (LevelManager.getCurrentLevel().parentIndex + 1) : levelText)
                + "-" + stars;
    }

    /**
     * index is the 1-based star number; 0 or a value past the last sub-level throws
     * ArrayIndexOutOfBoundsException, as in every accessor below that takes one.
     */
    public ObjectArrayList getSubLevelRequirements(int index) {
        return subLevels[index - 1].getOrders();
    }

    /**
     * Returns the first objective, in getPrimaryAndSecondary order, whose type is 1, 2 or 3; null
     * when the sub-level has none.
     */
    public LevelObjective findPrimaryGoal(int index) {
        int levelIndex = index - 1;
        CustomerOrder levelSlot = subLevels[levelIndex];
        for (int i = 0; i < levelSlot.getPrimaryAndSecondary().length; i++) {
            LevelObjective objective = levelSlot.getPrimaryAndSecondary()[i];
            if (objective.type == 3 || objective.type == 1
                    || objective.type == 2) {
                return objective;
            }
        }
        return null;
    }

    public String getSubLevelDescription(int index) {
        // Returns the sub-level's recommended booster string.
        return subLevels[index - 1].getRecommendedBooster();
    }

    public String getGoalsText(int index) {
        // Returns the sub-level's reward string, which findKeySubLevel searches for "key".
        return subLevels[index - 1].reward;
    }

    /**
     * Returns the first objective of type 4 or 5 in array order, or null.
     */
    public LevelObjective findSpecialGoal(int index) {
        CustomerOrder levelSlot = subLevels[index - 1];
        for (int i = 0; i < levelSlot.getPrimaryAndSecondary().length; i++) {
            LevelObjective objective = levelSlot.getPrimaryAndSecondary()[i];
            if (objective.type == 5
                    || objective.type == 4) {
                return objective;
            }
        }
        return null;
    }

    public long getSeed() {
        // The fallback is index * 6, e.g. index 4 gives seed 24, so each level without a
        // configured seed still gets a fixed, distinct value.
        if (seed == -1)
            return (index + (index * 5));
        return seed;
    }

    public int getStaminaRequired() {
        return staminaRequired;
    }

    /**
     * Returns the first objective of type 6, 7 or 8 in array order, or null.
     */
    public LevelObjective findTertiaryGoal(int index) {
        CustomerOrder levelSlot = subLevels[index - 1];
        for (int i = 0; i < levelSlot.getPrimaryAndSecondary().length; i++) {
            LevelObjective objective = levelSlot.getPrimaryAndSecondary()[i];
            if (objective.type == 6 || objective.type == 8
                    || objective.type == 7) {
                return objective;
            }
        }
        return null;
    }

    public String getSubLevelIcon(int index) {
        // Returns the spawner's customerTimer string for that sub-level.
        return subLevels[index - 1].customerSpawner.customerTimer;
    }

    public ObjectArrayList getLevelDishes(int index) {
        // Returns the sub-level's tutorialHandSteps list, which may be null.
        return subLevels[index - 1].tutorialHandSteps;
    }

    public float getIdleTime(int index) {
        return subLevels[index - 1].tutorialCooldownStart;
    }

    public boolean isSubLevelLocked(int index) {
        // Reads the sub-level's giveFreeCustomer flag.
        return subLevels[index - 1].giveFreeCustomer;
    }

    public boolean hasLightShadow() {
        return shadowLight;
    }

    public boolean hasParent() {
        return parentIndex != -1;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Fills levelInfo from one level's JSON object; absent keys fall back to the defaults given
     * inline, and numeric values are read as strings and parsed, so a non-numeric string throws
     * NumberFormatException.
     */
    public static void loadFromJson(JsonValue json, String levelName, int levelNumber, LevelInfo levelInfo) {
        levelInfo.title = "Level " + levelNumber;
        levelInfo.episodeName = "1";

        levelInfo.customName = levelName;
        // area defaults to "1", and pathArea in turn defaults to the resolved area.
        levelInfo.area = json.getString("area", "1");
        levelInfo.levelNumberText = levelNumber + "";

        levelInfo.pathArea = json.getString("pathArea", levelInfo.area);
        // Without "pathMission" the level number is used, so level 3 maps to
        // "maps/episode1/area01/mission3/mission3.map".
        String pathMission = json.getString("pathMission", levelInfo.levelNumberText);
        if (GameUtils.isNumeric(pathMission))
            levelInfo.mapPath = "maps/episode1/area01/mission" + pathMission + "/" + "mission" + pathMission + ".map";
        else
            levelInfo.mapPath = pathMission;

        levelInfo.seed = json.getInt("seed", -1);

        levelInfo.staminaRequired = Integer.parseInt(json.getString("staminaRequired", "0"));

        // Test builds override whatever stamina the JSON asked for with 0.
        if (GameSettings.isTestBuild) levelInfo.staminaRequired = 0;

        // Without the key updateRectScale keeps its current value (0 on a freshly constructed
        // level).
        if (json.has("updateRectScale"))
            levelInfo.updateRectScale = Float.parseFloat(json.getString("updateRectScale"));

        // Only the exact value "light" enables light shadows; a missing key or any other value
        // means dark.
        levelInfo.shadowLight = json.getString("shadowType", "dark").equals("light");

        levelInfo.chefTableSlots = Integer.parseInt(json.getString("chefTableSlots", "2"));

        levelInfo.defaultTitle = levelInfo.title;

        // A missing cell size gives 0 for both dimensions.
        levelInfo.cellHeight = Integer.parseInt(json.getString("cellHeight", "0"));
        levelInfo.cellWidth = Integer.parseInt(json.getString("cellWidth", "0"));

        JsonValue levelSlot = json.get("subLevels");
        JsonValue spawnerSlot = json.get("customerSpawner");
        if (levelSlot != null) {
            // The static flag is reset only when this level has a "subLevels" entry; the default
            // branch below leaves it as the previous load set it.
            hasKeySubLevel = false;
            levelInfo.subLevels = new CustomerOrder[3];
            for (int i = 0; i < 3; i++) {
                // Sub-level JSON is looked up under the keys "1", "2" and "3"; each gets the
                // shared "customerSpawner" entry and the whole level JSON as well.
                JsonValue slotJson = levelSlot.get((i + 1) + "");
                levelInfo.subLevels[i] = new CustomerOrder(slotJson, spawnerSlot, json, levelInfo);
                if (levelInfo.subLevels[i].getReward().contains("key"))
                    hasKeySubLevel = true;
            }
        } else {
            // Without "subLevels" three built-in sub-levels are made, each adding a goal to the
            // previous one: coins, then a 2:00 time limit, then no burning.
            levelInfo.subLevels = new CustomerOrder[3];
            levelInfo.subLevels[0] = new CustomerOrder(1, "earnCoin-100", "gems-10", levelInfo);
            levelInfo.subLevels[1] = new CustomerOrder(2, "earnCoin-100,timeLimit-2:00", "gems-10", levelInfo);
            levelInfo.subLevels[2] = new CustomerOrder(3, "earnCoin-100,timeLimit-2:00,noBurn", "gems-10", levelInfo);
        }

        levelInfo.spawnRate = 0.1f;
        // A fresh empty map replaces any earlier properties; loadProperties must run afterwards to
        // fill it.
        levelInfo.properties = new PropertyMap();
    }

    public String getArea() {
        return area;
    }

    public ObjectArrayList getGlowItems(int index) {
        return subLevels[index - 1].customerSpawner.glowVfxNames;
    }

    /**
     * Lists the content names that unlock at exactly this level: an upgradeCostMap value such as
     * "grill-level5" adds "grill" for level 5 only; values without "-level" are ignored and a
     * missing restaurant yields an empty list.
     */
    public ObjectArrayList getNewContentNames() {
        ObjectArrayList objectArrayList = new ObjectArrayList();
        int levelNumber = index + 1;

        RestaurantConfig restaurant = RestaurantManager.findRestaurantForLevel(index + 1);

        if (restaurant != null) {
            PropertyMap map = restaurant.upgradeCostMap;
            CursorIterator it = map.iterator2();
            while (it.advance()) {
                String value = (String) map.get((String) it.current());
                if (value.contains("-level")) {
                    String[] parts = value.split("-level");
                    if (levelNumber == Integer.parseInt(parts[1])) objectArrayList.add(parts[0]);
                }
            }
        }

        return objectArrayList;
    }

    public float getSubLevelRate(int index) {
        return subLevels[index - 1].cookingMultiplier;
    }

    public int getSubLevelCount(int index) {
        return subLevels[index - 1].customerSpawner.customerCount;
    }

    public String getCustomerInterval(int index) {
        return subLevels[index - 1].customerSpawner.spawnInterval;
    }

    public LevelObjective[] getGoals(int index) {
        // Returns the sub-level's objective array as is, not a copy made here.
        CustomerOrder levelSlot = subLevels[index - 1];
        return levelSlot.getPrimaryAndSecondary();
    }

    public String getTitle() {
        return title;
    }

    public String getSaveId() {
        // The star part comes from LevelManager's current stars, not from this level, e.g. title
        // "Level 4" at 2 stars gives "Level 4-2".
        return title + "-" + LevelManager.getCurrentStars();
    }

    public String[] getCustomerNames(int index) {
        return subLevels[index - 1].customerSpawner.customerFolders;
    }

    public int getIndex() {
        return index;
    }

    public float getSpawnDelay() {
        return spawnRate;
    }

    public String getStackInterval(int index) {
        return subLevels[index - 1].customerSpawner.stackInterval;
    }

    public String getCustomerStack(int index) {
        return subLevels[index - 1].customerSpawner.customerStack;
    }

    public int findKeySubLevel() {
        // Returns the first sub-level (1 to 3) whose reward contains "key", or 3 when none does.
        int subLevelIndex = 3;
        for (int i = 0; i < 3; i++) {
            String g = getGoalsText(i + 1);
            if (g.contains("key")) {
                subLevelIndex = i + 1;
                break;
            }
        }
        return subLevelIndex;
    }

    public int getLevelNumber() {
        return index + 1;
    }

    public String getMapPath() {
        return mapPath;
    }

    @Override
    public String toString() {
        return episodeName + "-" + getTitle();
    }

    public int getCustomerLimit(int index) {
        return subLevels[index - 1].customerSpawner.spawnLimit;
    }

    public String getLevelNumberText() {
        return levelNumberText;
    }

    /**
     * Returns the first objective whose type equals the given type, or null; findPrimaryGoal and
     * the others are fixed-type versions of this search.
     */
    public LevelObjective findGoalOfType(int index, int type) {
        int levelIndex = index - 1;
        CustomerOrder levelSlot = subLevels[levelIndex];
        for (int i = 0; i < levelSlot.getPrimaryAndSecondary().length; i++) {
            LevelObjective objective = levelSlot.getPrimaryAndSecondary()[i];
            if (objective.type == type) return objective;
        }

        return null;
    }

    /**
     * Joins the objective names with commas and no trailing separator, e.g. names a, b, c give
     * "a,b,c"; an empty array gives "".
     */
    public String getGoalsCsv(int index) {
        //get primary and secondary goals
        LevelObjective[] goals = subLevels[index - 1].getPrimaryAndSecondary();
        String text = "";
        for (int i = 0; i < goals.length; i++) {
            text += goals[i].name;
            if (i < goals.length - 1)
                text += ",";
        }

        return text;
    }

    /**
     * Copies the restaurant's upgradeCostMap into properties: plain values are copied as they are,
     * while "<name>-level<N>" values store just <name>, and only once this level's number is at
     * least N.
     */
    public void loadProperties() {
        int levelNumber = index + 1;
        RestaurantConfig config = RestaurantManager.findRestaurantForLevel(index + 1);
        if (config != null) {
            PropertyMap map = config.upgradeCostMap;
            CursorIterator it = map.iterator2();
            while (it.advance()) {
                String key = (String) it.current();
                String value = (String) map.get(key);
                if (value.contains("-level")) {
                    String[] parts = value.split("-level");
                    // Example: at level 7, "grill-level5" stores "grill" under its key, while
                    // "oven-level9" is skipped; entries are only ever added or overwritten, never
                    // removed.
                    if (levelNumber >= Integer.parseInt(parts[1])) {
                        properties.put(key, parts[0]);
                    }
                } else {
                    properties.put(key, value);
                }
            }
        }
    }

    public ObjectArrayList getSubLevelRewards(int index) {
        return subLevels[index - 1].customerSpawner.patternCounts;
    }

    /** Sub-levels (stars) opened on this level so far; throws when none were loaded for it. */
    public int getOpenedLevel() {
        // Asks LevelManager for the stars stored under this level's 1-based number.
        return LevelManager.getLevelStars(getIndex() + 1);
    }

    /** Star count the level is being played at, capped at max. */
    public int maxStars;

    public void setMaxStars(int stars, int max) {
        maxStars = Math.min(stars, max);
    }

    /**
     * Restores the title saved by loadFromJson or createNext and clears titleChanged.
     */
    public void resetStars() {
        setTitle(defaultTitle);
        titleChanged = false;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setScreenFlag(boolean completed) {
        this.completed = completed;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean hasStarsFor(int index) {
        CustomerOrder slot = subLevels[index - 1];
        return slot.isTutorialActive();
    }

    /**
     * Copy constructor used by createNext; parentIndex, params and maxStars are not copied, so
     * parentIndex stays -1 until the caller sets it.
     */
    public LevelInfo(LevelInfo levelInfo) {
        this.cellWidth = levelInfo.cellWidth;
        this.cellHeight = levelInfo.cellHeight;
        this.subLevels = new CustomerOrder[levelInfo.subLevels.length];
        for (int i = 0; i < subLevels.length; i++) {
            // Each sub-level is rebuilt through CustomerOrder's copy constructor, so createNext's
            // renaming works on the copies.
            subLevels[i] = new CustomerOrder(levelInfo.subLevels[i]);
        }
        this.index = levelInfo.index;
        this.title = levelInfo.title;
        this.episodeName = levelInfo.episodeName;
        this.area = levelInfo.area;
        this.levelNumberText = levelInfo.levelNumberText;
        this.available = levelInfo.available;
        this.completed = levelInfo.completed;
        this.staminaRequired = levelInfo.staminaRequired;
        this.shadowLight = levelInfo.shadowLight;
        this.chefTableSlots = levelInfo.chefTableSlots;
        this.customName = levelInfo.customName;
        this.titleChanged = levelInfo.titleChanged;
        this.defaultTitle = levelInfo.defaultTitle;
        this.spawnRate = levelInfo.spawnRate;
        // Entries are copied into a new map, so later loadProperties calls on either level do not
        // add keys to the other.
        this.properties = new PropertyMap();
        for (int i = 0, e = levelInfo.properties.keyArray().length; i < e; i++) {
            this.properties.put(levelInfo.properties.keyArray()[i], levelInfo.properties.get(levelInfo.properties.keyArray()[i]));
        }
        this.mapPath = levelInfo.mapPath;
        this.pathArea = levelInfo.pathArea;
        this.seed = levelInfo.seed;
        this.updateRectScale = levelInfo.updateRectScale;
    }

    /**
     * Index of the restaurant this level belongs to.
     */
    public int getMetaRestaurant() {
        // Looks up the restaurant by this level's 1-based number and returns its index.
        return RestaurantManager.findRestaurantForLevel(getLevelNumber()).getRestaurantIndex();
    }

    /** This level's own entry of jsonFiles/levelInfo.json (shown by GameplayView's debug panel). */
    public JsonValue params;
}
