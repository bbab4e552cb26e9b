/*
 * Describes one food item read from a JSON entry: its preparation stages, stage costs, scales,
 * hand offsets, attachments and flags, with defaults for absent keys. buildCombinations turns the
 * stages into the ingredient lists an order may ask for, filtered by foods already unlocked. The
 * static loadAttachments prepares a restaurant's skeleton by matching its upgrades against its
 * parent restaurant's upgrades, then renaming animations. A copy constructor duplicates an entry
 * with separate arrays and attachment map.
 */
package food;

import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import app.objects.SkeletonHolder;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import autocomplete.DebugManager;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.LevelInfo;

public class FoodInfo {
    public String displayName;
    public String name;
    /**
     * One string per stage; a stage containing commas lists alternatives that buildCombinations
     * filters against past foods.
     */
    public String[] stages;
    public int[] stagesCost;
    public float orderPanelScale;
    public float scale;
    public float producingTime;
    public String path;
    public boolean canBeServedRaw;
    public float handOffsetX;
    public float handOffsetY;
    public boolean isDrink;

    @Override
    public String toString() {
        return "CafeFoodInfo{" +
                "name='" + displayName + '\'' +
                '}';
    }

    /**
     * Null passes through, so a missing JSON key leaves the field null.
     */
    public String[] parseStrings(JsonValue jsonValue) {


        return jsonValue == null ? null : jsonValue.asStringArray();
    }

    public final int[] parseInts(JsonValue jsonValue) {


        return jsonValue == null ? null : jsonValue.asIntArray();
    }


    /**
     * Maps an attachment key to a two-element array holding the first child's name and its string
     * value.
     */
    public PropertyMap attachments;

    /**
     * Reads only each entry's first child: an entry hat with children slotA set to img, then more,
     * stores hat as [slotA, img] and ignores the rest. A missing attachments key returns null.
     */
    public final PropertyMap parseAttachments(JsonValue jsonValue) {
        if (jsonValue == null) {
            return null;
        }
        PropertyMap toReturn = new PropertyMap();
        JsonValue.JsonIterator iter = jsonValue.iterator();
        while (iter.hasNext()) {
            JsonValue next = iter.next();
            String key = next.name;
            String[] value = new String[2];
            value[0] = next.get(0).name;
            value[1] = next.get(0).asString();
            toReturn.put(key, value);
        }
        return toReturn;
    }

    /**
     * Copies stages, stagesCost and each attachment array into new storage, so editing the copy's
     * arrays leaves the source untouched; the scalar fields listed are copied directly.
     */
    public FoodInfo(FoodInfo cfi) {
        this.displayName = cfi.displayName;
        this.orderPanelScale = cfi.orderPanelScale;
        this.scale = cfi.scale;
        this.producingTime = cfi.producingTime;
        this.path = cfi.path;
        if (cfi.stages != null) {
            stages = java.util.Arrays.copyOf(cfi.stages, cfi.stages.length);
        }
        if (cfi.stagesCost != null) {
            stagesCost = java.util.Arrays.copyOf(cfi.stagesCost, cfi.stagesCost.length);
        }
        if (cfi.attachments != null) {
            attachments = new PropertyMap();
            Object[] keys = cfi.attachments.keyArray();
            for (int k = 0; k < keys.length; k++) {
                String key = (String) keys[k];
                String[] values = (String[]) cfi.attachments.get(key);
                String[] copy = new String[values.length];
                for (int i = 0; i < values.length; i++) {
                    copy[i] = values[i];
                }
                attachments.put(key, copy);
            }
        }
        this.canBeServedRaw = cfi.canBeServedRaw;
        this.handOffsetX = cfi.handOffsetX;
        this.handOffsetY = cfi.handOffsetY;
        this.isDrink = cfi.isDrink;
    }

    /**
     * displayName is the entry's key in its parent object. Absent keys default to canBeServedRaw
     * true, scale 1, orderPanelScale 0.5, producingTime -1, handOffsetX 0, handOffsetY 1 and
     * isDrink false; absent stages or stagesCost stay null.
     */
    public FoodInfo(JsonValue jsonValue) {
        this.displayName = jsonValue.name;
        this.stages = parseStrings(jsonValue.get("stages"));
        this.stagesCost = parseInts(jsonValue.get("stagesCost"));

        if (jsonValue.get("path") != null) {
            this.path = jsonValue.get("path").asString();
        }
        if (jsonValue.has("canBeServedRaw")) {
            this.canBeServedRaw = jsonValue.get("canBeServedRaw").asBoolean();
        } else {
            this.canBeServedRaw = true;
        }

        if (jsonValue.has("scale")) {
            this.scale = jsonValue.get("scale").asFloat();
        } else {
            this.scale = 1;
        }

        if (jsonValue.has("orderPanelScale")) {
            this.orderPanelScale = jsonValue.get("orderPanelScale").asFloat();
        } else {
            this.orderPanelScale = 0.5f;
        }

        if (jsonValue.has("producingTime")) {
            this.producingTime = jsonValue.get("producingTime").asFloat();
        } else {
            this.producingTime = -1;
        }

        if (jsonValue.has("producingTime")) {
            this.producingTime = jsonValue.get("producingTime").asFloat();
        } else {
            this.producingTime = -1;
        }

        if (jsonValue.has("handOffsetX")) {
            this.handOffsetX = jsonValue.get("handOffsetX").asFloat();
        } else {
            this.handOffsetX = 0;
        }
        if (jsonValue.has("handOffsetY")) {
            this.handOffsetY = jsonValue.get("handOffsetY").asFloat();
        } else {
            this.handOffsetY = 1;
        }
        attachments = parseAttachments(jsonValue.get("attachments"));
        this.isDrink = jsonValue.getBoolean("isDrink", false);
    }

    /**
     * Does nothing for a restaurant without a parent or for an asset already loaded. Each parent
     * upgrade value, skipping null, empty and ---, is cut at its first hyphen, prefixed with the
     * current restaurant's idPrefix and matched against the current upgrades cut the same way; a
     * match preloads the container under the unprefixed name and records that name plus the
     * display name of the food it creates.
     */
    public static void loadAttachments(SkeletonHolder assetToLoad, LevelInfo levelInfo) {
        RestaurantConfig currentRestaurant = RestaurantManager.findRestaurantForLevel(levelInfo.getLevelNumber());
        if (!currentRestaurant.hasParentRestaurant()) {
            return;
        }
        RestaurantConfig restaurantConfig = currentRestaurant.getParentRestaurant();

        if (assetToLoad.isLoaded()) {
            return;
        }

        ObjectArrayList eventsToDefend = new ObjectArrayList();
        ObjectArrayList eventNames = new ObjectArrayList();
        Object[] parentUpgrades = restaurantConfig.upgradeCostMap.valueArray();
        Object[] currentUpgrades = currentRestaurant.upgradeCostMap.valueArray();


        for (int i = 0; i < parentUpgrades.length; i++) {
            String upgradeName = (String) parentUpgrades[i];
            if (upgradeName != null && !upgradeName.equals("") && !upgradeName.equals("---")) {
                // Example: parent value oven-2 with idPrefix x_ looks for a current value such as
                // x_oven-1, then preloads container oven.
                String actualUpgradeNameArray = upgradeName.split("-")[0];
                String actualUpgradeName = currentRestaurant.idPrefix + actualUpgradeNameArray;
                for (int j = 0; j < currentUpgrades.length; j++) {
                    String newerUpgradeNameFull = (String) currentUpgrades[j];
                    if (newerUpgradeNameFull != null && !newerUpgradeNameFull.equals("") && !newerUpgradeNameFull.equals("---")) {
                        String newerUpgradeNameArray = newerUpgradeNameFull.split("-")[0];
                        if (newerUpgradeNameArray.equals(actualUpgradeName)) {
                            ContainerInfo containerInfo = GameDataLoader.getContainer(actualUpgradeNameArray);
                            containerInfo.preload(eventsToDefend);
                            eventNames.add(actualUpgradeNameArray);
                            String foodKey = containerInfo.createFoodAction;
                            if (foodKey != null) {
                                FoodInfo foodInfo = (FoodInfo) GameDataLoader.foodMap.get(foodKey);
                                eventNames.add(foodInfo.displayName);
                            }
                            // Stops at the first matching current upgrade, so each parent upgrade
                            // is recorded at most once.
                            break;
                        }
                    }
                }

            }

        }
        // Called once, after the scan, with the collected preload list and names plus the
        // restaurant's protected food ids and prefix.
        assetToLoad.prefixAnimationNames(eventsToDefend, eventNames, currentRestaurant.protectedFoodIds, currentRestaurant.idPrefix);
    }

    /**
     * Each list starts with displayName. For stages[0] to stages[3], a value without commas always
     * contributes itself, while a comma value contributes only alternatives found in pastFoods.
     * stages must be non-null, since its length is read directly.
     */
    public ObjectArrayList buildCombinations(ObjectArrayList pastFoods) {
        ObjectArrayList output = new ObjectArrayList();
        ObjectArrayList stage1List = new ObjectArrayList();
        ObjectArrayList stage2List = new ObjectArrayList();
        ObjectArrayList stage3List = new ObjectArrayList();
        ObjectArrayList stage4List = new ObjectArrayList();

        output.add(this.displayName);
        if (stages.length > 0) {
            String requiment = stages[0];
            if (requiment.contains(",")) {
                String[] requirements = requiment.split(",");
                for (int i = 0; i < requirements.length; i++) {
                    String requirement = requirements[i];
                    if (pastFoods.contains(requirement)) {
                        stage1List.add(requirement);
                    }
                }
            } else {
                stage1List.add(requiment);
            }
        }
        if (stages.length > 1) {
            String requiment = stages[1];
            if (requiment.contains(",")) {
                String[] requirements = requiment.split(",");
                for (int i = 0; i < requirements.length; i++) {
                    String requirement = requirements[i];
                    if (pastFoods.contains(requirement)) {
                        stage2List.add(requirement);
                    }
                }
            } else {
                stage2List.add(requiment);
            }
        }

        if (stages.length > 2) {
            String requiment = stages[2];
            if (requiment.contains(",")) {
                String[] requirements = requiment.split(",");
                for (int i = 0; i < requirements.length; i++) {
                    String requirement = requirements[i];
                    if (pastFoods.contains(requirement)) {
                        stage3List.add(requirement);
                    }
                }
            } else {
                stage3List.add(requiment);
            }
        }

        if (stages.length > 3) {
            String requiment = stages[3];
            if (requiment.contains(",")) {
                String[] requirements = requiment.split(",");
                for (int i = 0; i < requirements.length; i++) {
                    String requirement = requirements[i];
                    if (pastFoods.contains(requirement)) {
                        stage4List.add(requirement);
                    }
                }
            } else {
                stage4List.add(requiment);
            }
        }

        ObjectArrayList otherOptions = new ObjectArrayList();

        // Raw option: the name plus every stages[0] entry, added only when canBeServedRaw.
        if (canBeServedRaw) {
            ObjectArrayList arr = new ObjectArrayList();
            arr.addAllFrom(output);
            arr.addAllFrom(stage1List);
            otherOptions.add(arr);
        }
        // stages[0] and stages[1] entries are included in full, so several unlocked alternatives
        // of one of those stages appear together in the same list.
        if (stage2List.size() > 0) {
            ObjectArrayList arr = new ObjectArrayList();
            arr.addAllFrom(output);
            arr.addAllFrom(stage1List);
            arr.addAllFrom(stage2List);
            otherOptions.add(arr);
        }
        // stages[2] instead yields one list per alternative. Example: stages bun, cheese, and
        // ham,egg with only egg unlocked give [name, bun], [name, bun, cheese] and [name, bun,
        // cheese, egg].
        if (stage3List.size() > 0) {
            for (int i = 0; i < stage3List.size(); i++) {
                ObjectArrayList arr = new ObjectArrayList();
                arr.addAllFrom(output);
                arr.addAllFrom(stage1List);
                arr.addAllFrom(stage2List);
                arr.add((String) stage3List.get(i));
                otherOptions.add(arr);
            }
        }
        // Pairs each stages[2] choice with each stages[3] choice, so two and three alternatives
        // give six lists; with no stages[2] choice none are built.
        if (stage4List.size() > 0) {
            for (int i = 0; i < stage3List.size(); i++) {
                for (int j = 0; j < stage4List.size(); j++) {
                    ObjectArrayList arr = new ObjectArrayList();
                    arr.addAllFrom(output);
                    arr.addAllFrom(stage1List);
                    arr.addAllFrom(stage2List);
                    arr.add((String) stage3List.get(i));
                    arr.add((String) stage4List.get(j));
                    otherOptions.add(arr);
                }
            }
        }

        DebugManager.logInfo("asd");
        return otherOptions;
    }
}
