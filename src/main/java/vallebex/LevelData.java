/*
 * Loads one restaurant level's settings from a JSON entry and keeps the player's progress for that
 * level in preferences. The constructor reads the recipe chains, optional per-recipe scales, the
 * customer and order patterns and the difficulty bands, then calls load to restore progress. Each
 * recipe is an array whose entry 0 names the recipe and whose later entries are the foods it
 * merges into, so most lookups scan every recipe and stop at the first matching entry. Each
 * progress setter writes straight back through save unless suppressSave is set.
 */
package vallebex;

import com.badlogic.gdx.utils.JsonValue;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;

public class LevelData {
    public int customersServed;
    public int lastLevelMergeReward;
    public int noOfCustomers;
    public int restaurantCompleteReward;
    public int wavesCompleted;
    public int waveAdInterval;
    public boolean inApk;
    public boolean restaurantCleared;
    public boolean suppressSave;
    public float spawnRequiredFoodProbability;
    public String[] orderPattern;
    public String[] customerWavePattern;
    public String[] handCraftedOrders;
    public String gridState;
    public String levelName;
    public String saveKey;
    public ObjectArrayList<String[]> recipes;
    public ObjectArrayList<Float> recipeScales;
    public ObjectArrayList<FoodConfig> difficulties;

    public LevelData(JsonValue jsonValue) {
        String name = jsonValue.name;
        this.levelName = name;
        // load reads and save writes this level's progress under this key; save rebuilds the same
        // string from levelName.
        this.saveKey = "valleBex_" + name + "_data";
        this.inApk = jsonValue.getBoolean("inAPK", false);
        this.lastLevelMergeReward = jsonValue.getInt("lastLevelMergeReward", 100);
        this.restaurantCompleteReward = jsonValue.getInt("restaurantCompleteReward", 100);
        this.waveAdInterval = jsonValue.getInt("waveADInterval", 1);
        // The percent sign is stripped before parsing, so "50%" is stored as 50.0 rather than 0.5.
        this.spawnRequiredFoodProbability = Float.parseFloat(jsonValue.getString("spawnRequiredFoodProbability", "50%").replace("%", ""));
        // Keys read without a fallback, such as recipes, noOfCustomers, both patterns,
        // handCraftedOrders and difficulty, must be in the entry; only recipeScales may be absent.
        JsonValue.JsonIterator recipeIt = jsonValue.get("recipes").iterator();
        this.recipes = new ObjectArrayList<>();
        while (recipeIt.hasNext()) {
            String[] recipe = recipeIt.next().asStringArray();
            this.recipes.add(recipe);
        }
        // recipeScales is read in recipe order, so entry i scales recipe i in getRecipeScale.
        this.recipeScales = new ObjectArrayList<>();
        JsonValue scales = jsonValue.get("recipeScales");
        if (scales != null) {
            JsonValue.JsonIterator scaleIt = scales.iterator();
            while (scaleIt.hasNext()) {
                this.recipeScales.add(Float.valueOf(scaleIt.next().asFloat()));
            }
        }
        this.noOfCustomers = jsonValue.getInt("noOfCustomers");
        // Both patterns are plain comma lists, so any spaces around the commas stay part of each
        // item.
        this.customerWavePattern = jsonValue.getString("customerWavePattern").split(",");
        this.orderPattern = jsonValue.getString("orderPattern").split(",");
        this.handCraftedOrders = jsonValue.get("handCraftedOrders").asStringArray();
        this.difficulties = new ObjectArrayList<>();
        JsonValue.JsonIterator difficultyIt = jsonValue.get("difficulty").iterator();
        while (difficultyIt.hasNext()) {
            FoodConfig foodConfig = new FoodConfig(difficultyIt.next());
            this.difficulties.add(foodConfig);
        }
        // Runs last so saved progress replaces the zeroed fields; it needs saveKey, which is set
        // above.
        load();
    }

    /**
     * Clears served customers, the cleared flag and the grid, keeps wavesCompleted, then persists.
     */
    public void reset() {
        this.customersServed = 0;
        this.restaurantCleared = false;
        this.gridState = "[]";
        save();
    }

    /**
     * Returns entry 0 of each recipe, in recipe order.
     */
    public ObjectArrayList<String> getFoodList() {
        ObjectArrayList<String> foods = new ObjectArrayList<>();
        for (int i = 0; i < this.recipes.size(); i++) {
            foods.add(this.recipes.get(i)[0]);
        }
        return foods;
    }

    public String getAssetPath() {
        if (this.inApk) {
            return "Images/GUI/valleBex/" + this.levelName;
        }
        return "valleBexServerAssets/" + this.levelName;
    }

    /**
     * recipeNumber counts from 1, so 1 gives the first recipe's name.
     */
    public String getRecipeName(int recipeNumber) {
        return this.recipes.get(recipeNumber - 1)[0];
    }

    /**
     * Matches any entry, including entry 0, and returns that recipe's entry 0; null when no recipe
     * holds the food.
     */
    public String getRecipeForIngredient(String ingredient) {
        for (int i = 0; i < this.recipes.size(); i++) {
            String[] recipe = this.recipes.get(i);
            for (int j = 0; j < recipe.length; j++) {
                if (recipe[j].equals(ingredient)) {
                    return recipe[0];
                }
            }
        }
        return null;
    }

    /**
     * Returns the first difficulty band whose coin range covers coins, otherwise the first band in
     * the list.
     */
    public FoodConfig getGeneratorConfig(int coins) {
        for (int i = 0; i < this.difficulties.size(); i++) {
            FoodConfig foodConfig = this.difficulties.get(i);
            if (foodConfig.isCoinInRange(coins)) {
                return foodConfig;
            }
        }
        return this.difficulties.get(0);
    }

    /**
     * Gives 1.0 when no scales were configured or when the food belongs to no recipe.
     */
    public float getRecipeScale(String ingredient) {
        if (this.recipeScales.size() == 0) {
            return 1.0f;
        }
        int recipeIndex = findRecipeIndex(ingredient);
        if (recipeIndex == -1) {
            return 1.0f;
        }
        return this.recipeScales.get(recipeIndex).floatValue();
    }

    /**
     * Gives the food's 1-based position in its recipe, so the entry at index 2 is level 3; 0 means
     * not found.
     */
    public int getFoodLevel(String ingredient) {
        for (int i = 0; i < this.recipes.size(); i++) {
            String[] recipe = this.recipes.get(i);
            for (int j = 0; j < recipe.length; j++) {
                if (recipe[j].equals(ingredient)) {
                    return j + 1;
                }
            }
        }
        return 0;
    }

    public String getSavedGrid() {
        return this.gridState;
    }

    /**
     * Returns the food this one merges into, or null when it is the last entry of its recipe or
     * unknown.
     */
    public String getNextFood(String ingredient) {
        for (int i = 0; i < this.recipes.size(); i++) {
            String[] recipe = this.recipes.get(i);
            for (int j = 0; j < recipe.length; j++) {
                if (recipe[j].equals(ingredient)) {
                    if (j == recipe.length - 1) {
                        return null;
                    }
                    return recipe[j + 1];
                }
            }
        }
        return null;
    }

    public int getServedCustomers() {
        return this.customersServed;
    }

    /**
     * Picks a random recipe and returns its entry 0.
     */
    public String getDefaultFood() {
        return this.recipes.get(PlatformService2.randomIntBelow(this.recipes.size()))[0];
    }

    /**
     * Picks a random recipe, then a level in it weighted by config.levelProbabilities, and returns
     * the food at that level.
     */
    public String pickOrder(FoodConfig config) {
        int recipeIndex = PlatformService2.randomIntBelow(this.recipes.size());
        String[] recipe = this.recipes.get(recipeIndex);
        int length = recipe.length;
        PropertyMap levelWeights = config.levelProbabilities;
        PropertyMap levelRanges = new PropertyMap();
        int totalWeight = 0;
        // Build cumulative weight ranges for the levels this recipe has
        CursorIterator weightIt = levelWeights.iterator2();
        while (weightIt.advance()) {
            Integer level = (Integer) weightIt.current();
            // Levels beyond the recipe's length are skipped and their weight is not counted:
            // weights 1:50, 2:30, 3:20 on a two-entry recipe give ranges 1 to 50 and 51 to 80,
            // with totalWeight 80.
            if (level.intValue() <= length) {
                levelRanges.put(level, new Integer[]{Integer.valueOf(totalWeight + 1), Integer.valueOf(totalWeight + ((Integer) levelWeights.get(level)).intValue())});
                totalWeight += ((Integer) levelWeights.get(level)).intValue();
            }
        }
        // Each level owns the rolls inside its range; in that example a roll of 63 falls in 51 to
        // 80 and picks level 2.
        int roll = PlatformService2.randomIntRange(1, totalWeight + 1);
        CursorIterator rangeIt = levelRanges.iterator2();
        while (rangeIt.advance()) {
            Integer level = (Integer) rangeIt.current();
            Integer[] range = (Integer[]) levelRanges.get(level);
            int rangeStart = range[0].intValue();
            int rangeEnd = range[1].intValue();
            if (roll >= rangeStart && roll <= rangeEnd) {
                // Levels are 1-based, so one is subtracted to index the recipe.
                return this.recipes.get(recipeIndex)[level.intValue() - 1];
            }
        }
        // Reached when no range holds the roll, for example when no configured level fits the
        // recipe and totalWeight stays 0.
        return recipe[PlatformService2.randomIntRange(1, recipe.length)];
    }

    /**
     * Returns the index of the first recipe holding the food, or -1; getRecipeScale uses it to
     * pick the matching scale.
     */
    public final int findRecipeIndex(String ingredient) {
        for (int i = 0; i < this.recipes.size(); i++) {
            String[] recipe = this.recipes.get(i);
            for (int j = 0; j < recipe.length; j++) {
                if (recipe[j].equals(ingredient)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getWavesCompleted() {
        return this.wavesCompleted;
    }

    /**
     * Counts one finished wave and persists it at once.
     */
    public void advanceWave() {
        this.wavesCompleted++;
        save();
    }

    public boolean isRestaurantCleared() {
        return this.restaurantCleared;
    }

    /**
     * True while fewer customers have been served than the level's noOfCustomers.
     */
    public boolean hasCustomersRemaining() {
        return this.noOfCustomers > getServedCustomers();
    }

    public final void load() {
        // "---" means nothing has been saved for this level yet
        String saved = PreferencesStore.getString(this.saveKey, "---");
        // On first run the progress fields are zeroed and written at once, so the key exists on
        // the next load.
        if (saved.equals("---")) {
            this.customersServed = 0;
            this.restaurantCleared = false;
            this.gridState = "[]";
            this.wavesCompleted = 0;
            save();
            return;
        }
        // The saved text is parsed back into a map with the same "qxz" separator that save writes
        // with, and a missing key falls back to its zero default below.
        PropertyMap values = PropertyMap.parseWithSeparator(saved, "qxz");
        this.customersServed = Integer.parseInt((String) values.getOrDefault("noOfCustomersServed", "0"));
        this.restaurantCleared = Boolean.parseBoolean((String) values.getOrDefault("restaurantCleared", "false"));
        this.gridState = (String) values.getOrDefault("gridState", "[]");
        this.wavesCompleted = Integer.parseInt((String) values.getOrDefault("totalWavesCompleted", "0"));
    }

    public void save() {
        // While suppressSave is set, changes stay in memory and are written only by a later save
        // made after it is cleared.
        if (this.suppressSave) {
            return;
        }
        PropertyMap objectMap = new PropertyMap();
        // These key names must match the ones load reads.
        objectMap.put("noOfCustomersServed", "" + this.customersServed);
        objectMap.put("totalWavesCompleted", "" + this.wavesCompleted);
        objectMap.put("restaurantCleared", "" + this.restaurantCleared);
        objectMap.put("gridState", this.gridState);
        PreferencesStore.putString("valleBex_" + this.levelName + "_data", PropertyMap.toSeparatedString(objectMap, "qxz"));
    }

    /**
     * Stores the serialised grid text and persists it; load and reset use "[]" as the empty grid.
     */
    public void saveGrid(String grid) {
        this.gridState = grid;
        save();
    }

    public void setCustomersServed(int count) {
        this.customersServed = count;
        save();
    }

    public void setRestaurantCleared(boolean cleared) {
        this.restaurantCleared = cleared;
        save();
    }

    /**
     * True when any recipe holds the food at any position.
     */
    public boolean isValidFood(String ingredient) {
        for (int i = 0; i < this.recipes.size(); i++) {
            String[] recipe = this.recipes.get(i);
            for (int j = 0; j < recipe.length; j++) {
                if (recipe[j].equals(ingredient)) {
                    return true;
                }
            }
        }
        return false;
    }
}
