/*
 * Loads food, container and upgrade definitions from JSON into three shared static maps, then adds
 * a copy of each definition for every unlocked restaurant that uses it, keyed with that
 * restaurant's id prefix. Containers and upgrades prefer a remote-config string and fall back to
 * bundled files, while food always comes from an internal asset. loadAllData fixes the order: base
 * food, then containers with their prefixed clones, then prefixed food copies, then upgrades,
 * because each later pass looks up entries the earlier ones stored. The scale helpers pick a
 * multiplier by matching a currency balance against a restaurant's configured ranges.
 */
package food;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import app.economy.Currency;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import autocomplete.DebugManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;

public abstract class GameDataLoader {

    /**
     * Shared registries filled by the loaders; they stay null until initMaps runs, so it must come
     * before any load. foodMap is keyed by food displayName, containerMap by itemId and upgradeMap
     * by upgrade name, and the per-restaurant passes add prefixed keys next to the base ones.
     */
    public static PropertyMap foodMap, containerMap, upgradeMap;

    public static void initMaps() {
        foodMap = new PropertyMap();
        containerMap = new PropertyMap();
        upgradeMap = new PropertyMap();
    }

    /**
     * Returns a copy of an upgrade rebased onto the target restaurant: names and links gain
     * target.idPrefix, and each recommended level "L-x" becomes "L'-1", with L shifted by the gap
     * between the two restaurants' minLevel. Example: source.minLevel 1, target.minLevel 41,
     * "12-3" becomes "52-1".
     */
    public static UpgradeInfo remapUpgrade(RestaurantConfig target, RestaurantConfig source, UpgradeInfo original) {
        UpgradeInfo upgradeInfo = new UpgradeInfo(original);
        if (upgradeInfo.jointUpgrade != null)
            upgradeInfo.jointUpgrade = target.idPrefix + upgradeInfo.jointUpgrade;
        upgradeInfo.name = target.idPrefix + upgradeInfo.name;
        // label holds the bare prefix so that connectedContainer and stoveAnims can be prefixed
        // from it.
        upgradeInfo.label = target.idPrefix;
        if (upgradeInfo.connectedContainer != null)
            upgradeInfo.connectedContainer = upgradeInfo.label + upgradeInfo.connectedContainer;

        for (int j = 0; upgradeInfo.recommendedLevels != null && j < upgradeInfo.recommendedLevels.length; j++) {
            if (upgradeInfo.recommendedLevels[j] == null)
                continue;
            String temp = upgradeInfo.recommendedLevels[j];
            // Only the text before the first '-' is read, and text that is not a number there
            // makes parseInt throw.
            int level = Integer.parseInt(temp.split("-")[0]);
            level += target.minLevel - source.minLevel;
            upgradeInfo.recommendedLevels[j] = level + "-1";
        }
        // Every non-null entry gets the prefix; stoveAnims itself is read without a null check, so
        // the upgrade must carry this array.
        for (int j = 0; j < upgradeInfo.stoveAnims.length; j++) {
            if (upgradeInfo.stoveAnims[j] == null)
                continue;
            String temp = upgradeInfo.stoveAnims[j];
            upgradeInfo.stoveAnims[j] = upgradeInfo.label + temp;
        }
        return upgradeInfo;
    }


    /**
     * Direct lookup by itemId, which works for base ids and for prefixed ids alike.
     */
    public static ContainerInfo getContainer(String itemId) {
        return (ContainerInfo) containerMap.get(itemId);
    }

    /**
     * Linear scan in valueArray order that returns the first container whose createFoodAction
     * equals the argument, or null when none match; foodAction must be non-null because equals is
     * called on it.
     */
    public static ContainerInfo findContainerByName(String foodAction) {
        Object[] containers = containerMap.valueArray();
        for (int i = 0; i < containers.length; i++) {
            ContainerInfo containerInfo = (ContainerInfo) containers[i];
            if (foodAction.equals(containerInfo.createFoodAction))
                return containerInfo;
        }
        return null;
    }

    /**
     * The balance from Currency.getBalance(1), truncated to int, is matched against the cooking or
     * the food coin ranges. The result is 1 when the list is missing or no range contains the
     * balance.
     */
    public static float getPlateScale(boolean isCooking, RestaurantConfig config) {
        float scale = 1;
        int balance = (int) Currency.getBalance(1);
        if (isCooking) {
            UpgradeMultiplier upgradeMultiplier = findScaleRange(balance, config.cookingMoreCoinsRanges);
            if (upgradeMultiplier != null) {
                scale = upgradeMultiplier.multiplier;
            }
        } else {
            UpgradeMultiplier upgradeMultiplier = findScaleRange(balance, config.foodMoreCoinsRanges);
            if (upgradeMultiplier != null) {
                scale = upgradeMultiplier.multiplier;
            }
        }
        return scale;
    }

    /**
     * Works like getPlateScale, but it reads the balance of Currency.getBalance(0) and matches it
     * against the gem range lists.
     */
    public static float getTableScale(boolean isCooking, RestaurantConfig config) {
        float scale = 1;
        int balance = (int) Currency.getBalance(0);

        if (isCooking) {
            UpgradeMultiplier upgradeMultiplier = findScaleRange(balance, config.cookingMoreGemsRanges);
            if (upgradeMultiplier != null) {
                scale = upgradeMultiplier.multiplier;
            }
        } else {
            UpgradeMultiplier upgradeMultiplier = findScaleRange(balance, config.foodMoreGemsRanges);
            if (upgradeMultiplier != null) {
                scale = upgradeMultiplier.multiplier;
            }
        }
        return scale;
    }

    /**
     * Returns the first range, in list order, whose inclusive minValue..maxValue contains balance,
     * or null for a null list or no match. Example: with ranges 0–99 and 100–499, a balance of 100
     * matches the second; where ranges overlap, the earlier one wins.
     */
    public static UpgradeMultiplier findScaleRange(int balance, ObjectArrayList foodMoreCoinsRanges) {
        if (foodMoreCoinsRanges == null)
            return null;
        for (int i = 0; i < foodMoreCoinsRanges.size(); i++) {
            UpgradeMultiplier upgradeMultiplier = (UpgradeMultiplier) foodMoreCoinsRanges.get(i);

            if (balance >= upgradeMultiplier.minValue && balance <= upgradeMultiplier.maxValue)
                return upgradeMultiplier;

        }
        return null;
    }

    /**
     * The remote "containerInfo" string is used unless fetching throws, the fetch flag reports
     * failure, or the string is null or empty. The bundled file is unwrapped with
     * get("containerInfo") but the remote payload is not, so the remote text must already be the
     * inner content.
     */
    public static void loadContainers() {
        String fileData;

        try {
            fileData = GameSettings.getRemoteConfigString("containerInfo");
        } catch (Exception ex) {
            ex.printStackTrace();
            fileData = null;
        }

        // containerInfo.json
        JsonValue containerList;
        if (!GameSettings.remoteConfigFetchFailed && fileData != null && !fileData.equals("")) {
            containerList = new JsonReader().parse(fileData);
        } else {
            containerList = new JsonReader().parse(BundleManager.getBundleFile("jsonFiles/cafe/corner/containerInfo.json")).get("containerInfo");
        }

        registerContainers(containerList);
    }

    /**
     * Registers the base containers, then for each unlocked restaurant clones every base container
     * that its upgrade cost list names under the prefixed id. buildFoodEntries and loadUpgrades
     * rely on the clones existing.
     */
    public static void registerContainers(JsonValue containerList) {
        for (int i = 0; i < containerList.size; i++) {
            JsonValue itemArray = containerList.get(i);
            for (int j = 0; j < itemArray.size; j++) {
                JsonValue jsonItem = itemArray.get(j);
                ContainerInfo containerInfo = new ContainerInfo(jsonItem);
                // The first definition of an itemId wins, so later duplicates and repeated runs do
                // not overwrite it.
                if (!containerMap.hasEntry(containerInfo.itemId)) {
                    containerMap.put(containerInfo.itemId, containerInfo);
                }
            }
        }

        ObjectArrayList restaurants = RestaurantManager.getUnlockedRestaurants();

        for (int r = 0; r < restaurants.size(); r++) {
            RestaurantConfig config = (RestaurantConfig) restaurants.get(r);
            // upgradeCostMap values are item ids, optionally followed by '-' and more text; values
            // containing "---" are skipped.
            Object[] itemIds = config.upgradeCostMap.valueArray();
            for (int i = 0; i < itemIds.length; i++) {
                String itemId = (String) itemIds[i];
                if(itemId.contains("---"))
                    continue;
                itemId = itemId.split("-")[0];
                // replaceFirst treats idPrefix as a regular expression and removes its first match
                // anywhere in the id. If nothing is removed, the id is a base item and needs no
                // clone. Example: prefix "r2_" with value "r2_oven-3" gives "r2_oven", then the
                // base id "oven".
                String origItemId = itemId.replaceFirst(config.idPrefix, "");
                if (origItemId.equals(itemId)) {
                    continue;
                }
                ContainerInfo containerInfo = (ContainerInfo) containerMap.get(origItemId);
                if (containerInfo == null) {
                    continue;
                }
                ContainerInfo remapping = new ContainerInfo(containerInfo);
                remapping.itemId = config.idPrefix + remapping.itemId;
                remapping.label = config.idPrefix;
                // The path becomes one of the restaurant's animation paths, chosen by the first
                // keyword found case-insensitively in the checked order. A path containing both
                // "container" and "snacks" therefore gets containerAnimPath, and a path with none
                // of the keywords gets foodAnimPath.
                if(remapping.path != null){
                    if (remapping.path.toLowerCase().contains("container"))
                        remapping.path = config.containerAnimPath;
                    else if (remapping.path.toLowerCase().contains("snacks"))
                        remapping.path = config.snacksAnimPath;
                    else if (remapping.path.toLowerCase().contains("drinkplate"))
                        remapping.path = config.drinkPlateAnimPath;
                    else
                        remapping.path = config.foodAnimPath;
                }
                // The action is prefixed so that it names the prefixed food entry that
                // buildFoodEntries creates.
                if (remapping.createFoodAction != null)
                    remapping.createFoodAction = config.idPrefix + remapping.createFoodAction;
                // Unlike the base pass, this put replaces any existing prefixed entry.
                containerMap.put(remapping.itemId, remapping);
            }
        }

        DebugManager.logInfo("asd");
    }

    /**
     * Food is read only from the internal asset, with no remote override; a later definition with
     * the same displayName replaces an earlier one.
     */
    public static void loadFood() {
        JsonValue foodList = new JsonReader().parse(Gdx.files.internal("jsonFiles/cafe/corner/food.json"));
        for (int i = 0; i < foodList.size; i++) {
            JsonValue foodArray = foodList.get(i);
            for (int j = 0; j < foodArray.size; j++) {
                JsonValue jsonFood = foodArray.get(j);
                FoodInfo foodInfo = new FoodInfo(jsonFood);
                foodMap.put(foodInfo.displayName, foodInfo);
            }
        }


    }

    /**
     * For each unlocked restaurant, stores a prefixed copy of every base food that one of its
     * prefixed containers creates. Containers are looked up by the prefixed id here, so
     * registerContainers must already have stored the clones.
     */
    public static void buildFoodEntries() {
        ObjectArrayList restaurants = RestaurantManager.getUnlockedRestaurants();

        for (int r = 0; r < restaurants.size(); r++) {
            RestaurantConfig config = (RestaurantConfig) restaurants.get(r);
            Object[] itemIds = config.upgradeCostMap.valueArray();
            for (int i = 0; i < itemIds.length; i++) {
                String itemId = (String) itemIds[i];
                if(itemId.contains("---"))
                    continue;
                itemId = itemId.split("-")[0];
                ContainerInfo containerInfo = (ContainerInfo) containerMap.get(itemId);
                if (containerInfo == null) {
                    continue;
                }

                if (containerInfo.createFoodAction == null)
                    continue;

                // Stripping the prefix from the cloned container's action gives the base food's
                // displayName; an action that carries no prefix is skipped.
                String actionName = containerInfo.createFoodAction.replaceFirst(config.idPrefix, "");
                if (actionName.equals(containerInfo.createFoodAction)) {
                    continue;
                }
                FoodInfo foodInfo = (FoodInfo) foodMap.get(actionName);
                if (foodInfo == null)
                    continue;

                FoodInfo remapping = new FoodInfo(foodInfo);
                remapping.displayName = config.idPrefix + remapping.displayName;
                // name receives the bare prefix, not a prefixed name.
                remapping.name = config.idPrefix;
                if(remapping.path != null){
                    if (remapping.path.toLowerCase().contains("container"))
                        remapping.path = config.containerAnimPath;
                    else if (remapping.path.toLowerCase().contains("snacks"))
                        remapping.path = config.snacksAnimPath;
                    else if (remapping.path.toLowerCase().contains("drinkplate"))
                        remapping.path = config.drinkPlateAnimPath;
                    else
                        remapping.path = config.foodAnimPath;
                }

                // Each stage other than "raw" is a comma-separated ingredient list, and each
                // ingredient gets the prefix without trimming. Example with prefix "r2_":
                // "bun,patty" becomes "r2_bun,r2_patty".
                for (int j = 0; remapping.stages != null && j < remapping.stages.length; j++) {
                    String stageItem = remapping.stages[j];
                    if (stageItem.equals("raw"))
                        continue;
                    String[] ingredients = stageItem.split(",");
                    String newStageItem = "";

                    for (int k = 0; k < ingredients.length; k++) {
                        String ingredient = config.idPrefix + ingredients[k];
                        newStageItem += ingredient;
                        if (k < ingredients.length - 1) {
                            newStageItem += ",";
                        }
                    }
                    remapping.stages[j] = newStageItem;

                }
                if (remapping.attachments != null) {
                    // Keys are renamed with the prefix and keep their position arrays. New keys go
                    // into a temporary map first so that the map under iteration is not changed,
                    // and the temporary map is then copied back.
                    PropertyMap tempAttachments = new PropertyMap();
                    CursorIterator iterator = remapping.attachments.iterator2();
                    while (iterator.advance()) {
                        String attachment = (String) iterator.current();
                        String[] pos = (String[]) remapping.attachments.get(attachment);
                        String remappedItem = config.idPrefix + attachment;
                        tempAttachments.put(remappedItem, pos);
                    }
                    remapping.attachments.clear();
                    remapping.attachments.putAll(tempAttachments);
                }
                foodMap.put(remapping.displayName, remapping);
            }
        }

    }

    /**
     * Food must be loaded before buildFoodEntries copies it. Containers and their clones must
     * exist before buildFoodEntries and loadUpgrades look them up, and loadUpgrades comes last
     * because it reads both foods and containers.
     */
    public static void loadAllData(){
        loadFood();
        loadContainers();
        buildFoodEntries();
        loadUpgrades();
    }


    public static void loadUpgrades() {
        String fileData;

        try {
            fileData = GameSettings.getRemoteConfigString("upgrades");
        } catch (Exception ex) {
            ex.printStackTrace();
            fileData = null;
        }

        JsonValue upgrades;
        if (!GameSettings.remoteConfigFetchFailed && fileData != null && !fileData.equals("")) {
            upgrades = new JsonReader().parse(fileData);
        } else {
            upgrades = new JsonReader().parse(Gdx.files.internal("jsonFiles/cafe/corner/upgrades.json")).get("upgrades");
        }

        // Both sources are unwrapped again here, so the remote payload needs one "upgrades"
        // wrapper and the bundled file needs two.
        upgrades = upgrades.get("upgrades");
        for (int i = 0; i < upgrades.size; i++) {
            JsonValue upgradeItems = upgrades.get(i);
            for (int j = 0; j < upgradeItems.size; j++) {
                JsonValue jsonUpgrade = upgradeItems.get(j);
                UpgradeInfo upgradeInfo = new UpgradeInfo(jsonUpgrade);
                // Upgrades are keyed by name, and a later upgrade with the same name replaces an
                // earlier one.
                upgradeMap.put(upgradeInfo.name, upgradeInfo);
            }
        }


        ObjectArrayList restaurants = RestaurantManager.getUnlockedRestaurants();
        for (int r1 = 0; r1 < restaurants.size(); r1++) {
            RestaurantConfig config = (RestaurantConfig) restaurants.get(r1);
            // The parent restaurant supplies the source minLevel that remapUpgrade uses to shift
            // recommended levels.
            RestaurantConfig origConfig = config.getParentRestaurant();
            Object[] itemIds = config.upgradeCostMap.valueArray();
            for (int i = 0; i < itemIds.length; i++) {
                String itemId = (String) itemIds[i];
                if(itemId.contains("---"))
                    continue;
                itemId = itemId.split("-")[0];
                String origItemId = itemId.replaceFirst(config.idPrefix, "");
                if (origItemId.equals(itemId)) {
                    continue;
                }
                ContainerInfo containerInfo = (ContainerInfo) containerMap.get(origItemId);
                if (containerInfo == null) {
                    continue;
                }
                // A base container can bring two upgrades: the upgrade of the food it creates,
                // keyed by that food's displayName, and its own upgrade, keyed by its itemId. Each
                // one found is copied under the prefixed name.
                if (containerInfo.createFoodAction != null) {
                    FoodInfo foodInfo = (FoodInfo) foodMap.get(containerInfo.createFoodAction);
                    if (foodInfo != null) {
                        UpgradeInfo upgradeInfo = (UpgradeInfo) upgradeMap.get(foodInfo.displayName);
                        if (upgradeInfo != null) {
                            upgradeInfo = remapUpgrade(config, origConfig, upgradeInfo);
                            upgradeMap.put(upgradeInfo.name, upgradeInfo);
                        }
                    }


                }
                UpgradeInfo upgradeInfo = (UpgradeInfo) upgradeMap.get(containerInfo.itemId);
                if (upgradeInfo != null) {
                    upgradeInfo = remapUpgrade(config, origConfig, upgradeInfo);
                    upgradeMap.put(upgradeInfo.name, upgradeInfo);
                }
            }
        }

        DebugManager.logInfo("asd");
    }


    /**
     * Reruns only the food-copy and upgrade passes; containers and base food are not reloaded, and
     * the reparsed upgrade file replaces entries of the same name.
     */
    public static void reloadTasksAndUpgrades(){
        buildFoodEntries();
        loadUpgrades();
    }

}
