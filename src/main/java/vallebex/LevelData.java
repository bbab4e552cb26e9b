package vallebex;

import com.badlogic.gdx.utils.JsonValue;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;

/**
 * One restaurant level: static config read from JSON, plus progress kept in preferences under
 * saveKey.
 */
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
        String str = jsonValue.name;
        this.levelName = str;
        this.saveKey = "valleBex_" + str + "_data";
        // The JSON key is "inAPK". getAssetPath uses it to choose between bundled and server asset
        // folders.
        this.inApk = jsonValue.getBoolean("inAPK", false);
        this.lastLevelMergeReward = jsonValue.getInt("lastLevelMergeReward", 100);
        this.restaurantCompleteReward = jsonValue.getInt("restaurantCompleteReward", 100);
        this.waveAdInterval = jsonValue.getInt("waveADInterval", 1);
        // Kept as a percent, not a fraction. "50%" and "50" both give 50.0.
        this.spawnRequiredFoodProbability = Float.parseFloat(jsonValue.getString("spawnRequiredFoodProbability", "50%").replace("%", ""));
        JsonValue.JsonIterator it = jsonValue.get("recipes").iterator();
        this.recipes = new ObjectArrayList<>();
        while (it.hasNext()) {
            String[] recipe = it.next().asStringArray();
            this.recipes.add(recipe);
        }
        this.recipeScales = new ObjectArrayList<>();
        // Optional. Entries line up with recipes by row, so every ingredient in a row shares one
        // scale.
        JsonValue scales = jsonValue.get("recipeScales");
        if (scales != null) {
            JsonValue.JsonIterator it2 = scales.iterator();
            while (it2.hasNext()) {
                this.recipeScales.add(Float.valueOf(it2.next().asFloat()));
            }
        }
        this.noOfCustomers = jsonValue.getInt("noOfCustomers");
        this.customerWavePattern = jsonValue.getString("customerWavePattern").split(",");
        this.orderPattern = jsonValue.getString("orderPattern").split(",");
        this.handCraftedOrders = jsonValue.get("handCraftedOrders").asStringArray();
        this.difficulties = new ObjectArrayList<>();
        JsonValue.JsonIterator it3 = jsonValue.get("difficulty").iterator();
        while (it3.hasNext()) {
            FoodConfig foodConfig = new FoodConfig(it3.next());
            this.difficulties.add(foodConfig);
        }
        load();
    }

    public void reset() {
        this.customersServed = 0;
        this.restaurantCleared = false;
        this.gridState = "[]";
        save();
    }

    public ObjectArrayList<String> getFoodList() {
        ObjectArrayList<String> objectArrayList = new ObjectArrayList<>();
        for (int i2 = 0; i2 < this.recipes.size(); i2++) {
            objectArrayList.add(this.recipes.get(i2)[0]);
        }
        return objectArrayList;
    }

    public String getAssetPath() {
        if (this.inApk) {
            return "Images/GUI/valleBex/" + this.levelName;
        }
        return "valleBexServerAssets/" + this.levelName;
    }

    /**
     * The index is 1-based: 1 returns the first recipe's name.
     */
    public String getRecipeName(int i2) {
        return this.recipes.get(i2 - 1)[0];
    }

    public String getRecipeForIngredient(String str) {
        for (int i2 = 0; i2 < this.recipes.size(); i2++) {
            String[] strArr = this.recipes.get(i2);
            for (int i3 = 0; i3 < strArr.length; i3++) {
                if (strArr[i3].equals(str)) {
                    return strArr[0];
                }
            }
        }
        return null;
    }

    /**
     * The first config whose coin range contains the value wins. With no match, the first config
     * is used, so the list must not be empty.
     */
    public FoodConfig getGeneratorConfig(int i2) {
        for (int i3 = 0; i3 < this.difficulties.size(); i3++) {
            FoodConfig foodConfig = this.difficulties.get(i3);
            if (foodConfig.isCoinInRange(i2)) {
                return foodConfig;
            }
        }
        return this.difficulties.get(0);
    }

    public float getRecipeScale(String str) {
        if (this.recipeScales.size() == 0) {
            return 1.0f;
        }
        int findRecipeIndex = findRecipeIndex(str);
        if (findRecipeIndex == -1) {
            return 1.0f;
        }
        return this.recipeScales.get(findRecipeIndex).floatValue();
    }

    /**
     * Returns the ingredient's 1-based position in its recipe row, or 0 when not found.
     */
    public int getFoodLevel(String str) {
        for (int i2 = 0; i2 < this.recipes.size(); i2++) {
            String[] strArr = this.recipes.get(i2);
            for (int i3 = 0; i3 < strArr.length; i3++) {
                if (strArr[i3].equals(str)) {
                    return i3 + 1;
                }
            }
        }
        return 0;
    }

    public String getSavedGrid() {
        return this.gridState;
    }

    /**
     * Returns null for the last ingredient of a row and for unknown names. The first row
     * containing the name wins.
     */
    public String getNextFood(String str) {
        for (int i2 = 0; i2 < this.recipes.size(); i2++) {
            String[] strArr = this.recipes.get(i2);
            for (int i3 = 0; i3 < strArr.length; i3++) {
                if (strArr[i3].equals(str)) {
                    if (i3 == strArr.length - 1) {
                        return null;
                    }
                    return strArr[i3 + 1];
                }
            }
        }
        return null;
    }

    public int getServedCustomers() {
        return this.customersServed;
    }

    public String getDefaultFood() {
        return this.recipes.get(PlatformService2.randomIntBelow(this.recipes.size()))[0];
    }

    /**
     * Picks a random recipe, then a level in it weighted by levelProbabilities. Levels above the
     * recipe's length are skipped. For example, weights {1:50, 2:30, 3:20} on a two-item recipe
     * give ranges 1:[1,50] and 2:[51,80], so a roll of 63 returns the second item.
     */
    public String pickOrder(FoodConfig config) {
        int randomIntBelow = PlatformService2.randomIntBelow(this.recipes.size());
        String[] strArr = this.recipes.get(randomIntBelow);
        int length = strArr.length;
        PropertyMap propertyMap = config.levelProbabilities;
        PropertyMap propertyMap2 = new PropertyMap();
        int i2 = 0;
        // Build cumulative weight ranges for the levels this recipe has
        CursorIterator it = propertyMap.iterator2();
        while (it.advance()) {
            Integer num = (Integer) it.current();
            if (num.intValue() <= length) {
                propertyMap2.put(num, new Integer[]{Integer.valueOf(i2 + 1), Integer.valueOf(i2 + ((Integer) propertyMap.get(num)).intValue())});
                i2 += ((Integer) propertyMap.get(num)).intValue();
            }
        }
        int randomIntRange = PlatformService2.randomIntRange(1, i2 + 1);
        CursorIterator it2 = propertyMap2.iterator2();
        while (it2.advance()) {
            Integer num2 = (Integer) it2.current();
            Integer[] numArr = (Integer[]) propertyMap2.get(num2);
            int intValue = numArr[0].intValue();
            int intValue2 = numArr[1].intValue();
            if (randomIntRange >= intValue && randomIntRange <= intValue2) {
                return this.recipes.get(randomIntBelow)[num2.intValue() - 1];
            }
        }
        // Reached only when the roll lands in no range, for example when no configured level fits
        // this recipe.
        return strArr[PlatformService2.randomIntRange(1, strArr.length)];
    }

    public final int findRecipeIndex(String str) {
        for (int i2 = 0; i2 < this.recipes.size(); i2++) {
            String[] strArr = this.recipes.get(i2);
            for (int i3 = 0; i3 < strArr.length; i3++) {
                if (strArr[i3].equals(str)) {
                    return i2;
                }
            }
        }
        return -1;
    }

    public int getWavesCompleted() {
        return this.wavesCompleted;
    }

    public void advanceWave() {
        this.wavesCompleted++;
        save();
    }

    public boolean isRestaurantCleared() {
        return this.restaurantCleared;
    }

    public boolean hasCustomersRemaining() {
        return this.noOfCustomers > getServedCustomers();
    }

    /**
     * Keys and the "qxz" separator must match save. A missing record is filled with defaults and
     * written straight back.
     */
    public final void load() {
        // "---" means nothing has been saved for this level yet
        String string = PreferencesStore.getString(this.saveKey, "---");
        if (string.equals("---")) {
            this.customersServed = 0;
            this.restaurantCleared = false;
            this.gridState = "[]";
            this.wavesCompleted = 0;
            save();
            return;
        }
        PropertyMap parseWithSeparator = PropertyMap.parseWithSeparator(string, "qxz");
        this.customersServed = Integer.parseInt((String) parseWithSeparator.getOrDefault("noOfCustomersServed", "0"));
        this.restaurantCleared = Boolean.parseBoolean((String) parseWithSeparator.getOrDefault("restaurantCleared", "false"));
        this.gridState = (String) parseWithSeparator.getOrDefault("gridState", "[]");
        this.wavesCompleted = Integer.parseInt((String) parseWithSeparator.getOrDefault("totalWavesCompleted", "0"));
    }

    /**
     * With suppressSave set, every setter changes only memory.
     */
    public void save() {
        if (this.suppressSave) {
            return;
        }
        PropertyMap objectMap = new PropertyMap();
        objectMap.put("noOfCustomersServed", "" + this.customersServed);
        objectMap.put("totalWavesCompleted", "" + this.wavesCompleted);
        objectMap.put("restaurantCleared", "" + this.restaurantCleared);
        objectMap.put("gridState", this.gridState);
        PreferencesStore.putString("valleBex_" + this.levelName + "_data", PropertyMap.toSeparatedString(objectMap, "qxz"));
    }

    public void saveGrid(String str) {
        this.gridState = str;
        save();
    }

    public void setCustomersServed(int i2) {
        this.customersServed = i2;
        save();
    }

    public void setRestaurantCleared(boolean z2) {
        this.restaurantCleared = z2;
        save();
    }

    public boolean isValidFood(String str) {
        for (int i2 = 0; i2 < this.recipes.size(); i2++) {
            String[] strArr = this.recipes.get(i2);
            for (int i3 = 0; i3 < strArr.length; i3++) {
                if (strArr[i3].equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }
}
