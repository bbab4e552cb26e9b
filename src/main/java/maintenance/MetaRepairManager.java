/*
 * Runs the meta-game cycle of timed rewards and repairs for completed restaurants. Its state is
 * stored as PreferencesStore strings under "currentMetaRepair_*" and
 * "currentMetaRewardGeneration_*" keys, with "---" meaning unset. load() fills the static reward
 * and rate lists and the thresholds, either from remote config or from a bundled JSON file, and
 * must run before the pick and generate methods read those lists. ensureRewardGeneration() stores
 * a weighted-random reward with its target time. If one was stored, it then stores a repair with a
 * random restaurant, item, hammer cost and due time. The getters rebuild these strings into
 * PropertyMaps and return null before the start restaurant is reached or when nothing is stored.
 */
package maintenance;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.economy.PlayerSettings;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.restaurant.UpgradeItemInfo;
import app.shop2.DurationFormat;

import autocomplete.DebugManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameSettings;

public abstract class MetaRepairManager {
    /**
     * This is the raw config text. It is parsed to an int each time a repair is generated, so
     * every repair costs the same.
     */
    public static String repairCost;

    /**
     * When PlayerSettings.getCurrentMetaRestaurant() is below this value, the getters return null
     * and generation does nothing.
     */
    public static int restaurantToStartFrom;

    /**
     * Holds MaintenanceRate entries. load() replaces the whole list.
     */
    public static ObjectArrayList maintenanceRates;

    /**
     * Holds MetaReward entries. load() replaces the whole list.
     */
    public static ObjectArrayList rewardGenerations;

    /**
     * After init alone, both lists are empty, so every pick returns null until load() runs.
     */
    public static void init() {
        rewardGenerations = new ObjectArrayList();
        maintenanceRates = new ObjectArrayList();
    }

    /**
     * Only targetTime marks a repair as present. A stored cost or item with targetTime "---" still
     * returns null.
     */
    public static PropertyMap getCurrentRepair() {
        if (PlayerSettings.getCurrentMetaRestaurant() < restaurantToStartFrom) {
            return null;
        }
        String targetTime = PreferencesStore.getString("currentMetaRepair_targetTime", "---");
        String hammerCost = PreferencesStore.getString("currentMetaRepair_hammerCost", "");
        String itemToRepair = PreferencesStore.getString("currentMetaRepair_metaItemToRepair", "");
        String restaurantNumber = PreferencesStore.getString("currentMetaRepair_restaurantToRepair", "1");
        if (targetTime.equals("---")) {
            return null;
        }
        PropertyMap propertyMap = new PropertyMap();
        propertyMap.put("targetTime", targetTime);
        propertyMap.put("hammerCost", hammerCost);
        propertyMap.put("metaItemToRepair", itemToRepair);
        propertyMap.put("restaurantNumber", restaurantNumber);
        return propertyMap;
    }

    /**
     * Base entries are copied first, then incremental entries are added with their amounts
     * multiplied by the number of completed meta restaurants. For example, one base entry
     * "coins-1000" and one incremental entry "gems-5" with 3 completed give "coins-1000,gems-15".
     */
    public static PropertyMap getCurrentReward() {
        if (PlayerSettings.getCurrentMetaRestaurant() < restaurantToStartFrom) {
            return null;
        }
        PropertyMap propertyMap = new PropertyMap();
        String baseRewards = PreferencesStore.getString("currentMetaRewardGeneration_baseRewards", "---");
        if (baseRewards.equals("---")) {
            return null;
        }
        String incrementalRewards = null;
        String storedIncremental = PreferencesStore.getString("currentMetaRewardGeneration_incrementalRewards", "---");
        if (!storedIncremental.equals("---")) {
            incrementalRewards = storedIncremental;
        }
        StringBuffer stringBuffer = new StringBuffer();
        String[] baseEntries = GameUtils.splitByMarker(baseRewards);
        for (int i = 0; i < baseEntries.length; i++) {
            stringBuffer.append(baseEntries[i]);
            // A comma goes between base entries, and after the last base entry only when
            // incremental entries follow, so the result never ends in a comma.
            if (i < baseEntries.length - 1) {
                stringBuffer.append(",");
            } else if (incrementalRewards != null) {
                stringBuffer.append(",");
            }
        }
        if (incrementalRewards != null) {
            // incremental reward amounts scale with the number of completed meta restaurants
            String[] incrementalEntries = GameUtils.splitByMarker(incrementalRewards);
            for (int i = 0; i < incrementalEntries.length; i++) {
                // Each incremental entry must have the form name-number, or the parse throws. With
                // zero completed restaurants the amount becomes 0.
                String[] split = incrementalEntries[i].split("-");
                stringBuffer.append(split[0] + "-" + Integer.parseInt(split[1]) * PlayerSettings.getNoOfMetaCompleted());
                if (i < incrementalEntries.length - 1) {
                    stringBuffer.append(",");
                }
            }
        }
        propertyMap.put("rewards", stringBuffer.toString());
        propertyMap.put("restaurantNumber", PreferencesStore.getString("currentMetaRewardGeneration_restNoChosen", "---"));
        // A missing stored time defaults to the current time, so the reward reads as already due.
        propertyMap.put("targetTime", PreferencesStore.getString("currentMetaRewardGeneration_targetTime", "" + PlatformService2.getTimeMillis()));

        return propertyMap;
    }

    /**
     * Returns null when no reward is available. A chance of 0 or less adds no copies, so that
     * reward can't be picked. For example, chances of 3 and 1 give odds of 3 in 4 and 1 in 4.
     */
    public static MetaReward pickRewardGeneration() {
        DebugManager.logInfo("--- getNewMetaRewardGenerationInfo -- ");

        int noOfMetaCompleted = PlayerSettings.getNoOfMetaCompleted();
        DebugManager.logInfo("noOfMetaCompleted: " + noOfMetaCompleted);

        // each reward is added once per point of chance, giving a weighted random pick
        ObjectArrayList weightedRewards = new ObjectArrayList();
        for (int i = 0; i < rewardGenerations.size(); i++) {
            MetaReward metaReward = (MetaReward) rewardGenerations.get(i);
            if (metaReward.isAvailable(noOfMetaCompleted)) {
                for (int j = 0; j < metaReward.chance; j++) {
                    weightedRewards.add(metaReward);
                }
            }
        }
        if (weightedRewards.size() == 0) {
            return null;
        }
        MetaReward chosen = (MetaReward) weightedRewards.randomElement();
        DebugManager.logInfo("meta reward chosen: " + chosen.name);
        return chosen;
    }

    /**
     * Uniform pick among rates whose inclusive range holds metaCompleted. Null when none match.
     */
    public static MaintenanceRate pickMaintenanceRate(int metaCompleted) {
        ObjectArrayList matchingRates = new ObjectArrayList();
        for (int i = 0; i < maintenanceRates.size(); i++) {
            MaintenanceRate maintenanceRate = (MaintenanceRate) maintenanceRates.get(i);
            if (maintenanceRate.appliesTo(metaCompleted)) {
                matchingRates.add(maintenanceRate);
            }
        }
        if (matchingRates.size() == 0) {
            return null;
        }
        return (MaintenanceRate) matchingRates.randomElement();
    }

    /**
     * Returns -1 when no repair is stored; otherwise returns the stored millisecond target on the
     * PlatformService2 clock.
     */
    public static long getRepairTargetTime() {
        PropertyMap currentRepair = getCurrentRepair();
        if (currentRepair != null) {
            return Long.parseLong((String) currentRepair.get("targetTime"));
        }
        return -1;
    }

    /**
     * Returns -1 when no reward is stored.
     */
    public static long getRewardTargetTime() {
        PropertyMap currentReward = getCurrentReward();
        if (currentReward != null) {
            return Long.parseLong((String) currentReward.get("targetTime"));
        }
        return -1;
    }

    /**
     * True once the clock reaches the stored target. False when no repair is stored.
     */
    public static boolean isRepairReady() {
        PropertyMap currentRepair = getCurrentRepair();
        if (currentRepair != null) {
            long targetTime = Long.parseLong((String) currentRepair.get("targetTime"));
            if (PlatformService2.getTimeMillis() >= targetTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when no reward is stored. Here a repair is generated only after generateReward
     * actually stored a reward.
     */
    public static void ensureRewardGeneration() {
        if (PlayerSettings.getCurrentMetaRestaurant() < restaurantToStartFrom) {
            return;
        }
        if (getCurrentReward() == null) {
            generateReward();
            if (getCurrentReward() != null) {
                generateRepairInfo();
            }
        }
    }

    public static void load() {
        String remoteConfigString;
        JsonValue jsonValue;
        // Any failure reading the remote value is treated the same as an empty one and falls back
        // to the bundled file.
        try {
            remoteConfigString = GameSettings.getRemoteConfigString("metaRepair");
        } catch (Exception e) {
            e.printStackTrace();
            remoteConfigString = null;
        }
        if (GameSettings.remoteConfigFetchFailed || remoteConfigString == null || remoteConfigString.equals("")) {
            // The bundled file wraps the config in a "metaRepair" object, while the remote string
            // is parsed as that object directly.
            jsonValue = new JsonReader().parse(Gdx.files.internal("jsonFiles/metaRepair.json")).get("metaRepair");
        } else {
            jsonValue = new JsonReader().parse(remoteConfigString);
        }
        // The nesting is range key, then duration key, then reward objects. For example,
        // "restaurantCompleted 2-4" holding one duration key with two objects gives two
        // MetaRewards that share that duration as timeOffset and have min 2 and max 4.
        JsonValue rewardGeneration = jsonValue.get("rewardGeneration");

        // The lists are rebuilt rather than appended to, so a reload drops earlier entries. Usage
        // counts survive because they are stored by ID in PreferencesStore.
        rewardGenerations = new ObjectArrayList();
        maintenanceRates = new ObjectArrayList();

        JsonValue.JsonIterator it = rewardGeneration.iterator();
        while (it.hasNext()) {
            JsonValue next = it.next();
            String[] range = next.name.replace("restaurantCompleted", "").trim().split("-");
            int minCompleted = Integer.parseInt(range[0]);
            int maxCompleted = minCompleted;
            if (range.length > 1) {
                maxCompleted = Integer.parseInt(range[1]);
            }


            JsonValue.JsonIterator it2 = next.iterator();
            while (it2.hasNext()) {
                JsonValue durationEntry = it2.next();
                long timeOffset = DurationFormat.parseDuration(durationEntry.name);
                JsonValue.JsonIterator it3 = durationEntry.iterator();
                while (it3.hasNext()) {
                    MetaReward metaReward = new MetaReward(it3.next(), timeOffset, minCompleted, maxCompleted);
                    rewardGenerations.add(metaReward);
                }

            }


        }

        JsonValue.JsonIterator it4 = jsonValue.get("maintenanceRate").iterator();
        while (it4.hasNext()) {
            MaintenanceRate maintenanceRate = new MaintenanceRate(it4.next());
            maintenanceRates.add(maintenanceRate);
        }

        // Both keys are required, because libGDX throws when a named child is missing.
        repairCost = jsonValue.getString("repairCost");
        restaurantToStartFrom = jsonValue.getInt("restaurantToStartSystemFrom");


    }

    /**
     * Schedules the reward with its configured delay instead of making it due at once.
     */
    public static void generateReward() {
        generateRewardInfo(false);
    }

    /**
     * Stores nothing before the start restaurant, when no reward is available, or when no
     * restaurant is meta-completed. Earlier stored values are then left as they were.
     */
    public static void generateRewardInfo(boolean forceGenerate) {
        if (PlayerSettings.getCurrentMetaRestaurant() < restaurantToStartFrom) {
            return;
        }
        MetaReward metaReward = pickRewardGeneration();
        if (metaReward == null) {
            return;
        }
        ObjectArrayList restaurants = RestaurantManager.getRestaurants();
        ObjectArrayList completedRestaurants = new ObjectArrayList();
        for (int i = 0; i < restaurants.size(); i++) {
            RestaurantConfig restaurantConfig = (RestaurantConfig) restaurants.get(i);
            if (PlayerSettings.isMetaCompleted(restaurantConfig.getRestaurantIndex())) {
                completedRestaurants.add(restaurantConfig.getRestaurantIndex());
            }
        }
        if (completedRestaurants.size() == 0) {
            return;
        }
        // avoid picking the same restaurant twice in a row when there is a choice
        if (completedRestaurants.size() > 1) {
            String lastChosen = PreferencesStore.getString("currentMetaRewardGeneration_restNoChosen", "---");
            if (!lastChosen.equals("---")) {
                // lastChosen must be a number, since it was written from a restaurant index.
                completedRestaurants.removeObject(Integer.parseInt(lastChosen));
            }
        }
        Integer num = (Integer) completedRestaurants.get(PlatformService2.randomIntBelow(completedRestaurants.size()));
        // Usage is counted as soon as the reward is chosen, and it counts toward maxUses in
        // MetaReward.isAvailable.
        metaReward.incrementUsage();
        PreferencesStore.putString("currentMetaRewardGeneration_restNoChosen", "" + num);


        String baseRewards = PlayerSettings.resolveCustomerReward(GameUtils.joinWithMarker(metaReward.baseRewards));
        if (baseRewards == null) {
            // When the reward can't be resolved, a fixed coin reward is stored so getCurrentReward
            // still finds base rewards.
            baseRewards = "coins-1000";
        }
        PreferencesStore.putString("currentMetaRewardGeneration_baseRewards", baseRewards);
        String[] strArr = metaReward.incrementalRewards;
        // No incremental rewards, or a null resolution, leads to "---" being stored, which
        // getCurrentReward reads as having no incremental part.
        String incrementalList = strArr.length > 0 ? GameUtils.joinWithMarker(metaReward.incrementalRewards) : "---";
        String incrementalRewards = PlayerSettings.resolveCustomerReward(incrementalList);
        if (incrementalRewards == null) {
            incrementalRewards = "---";
        }
        PreferencesStore.putString("currentMetaRewardGeneration_incrementalRewards", incrementalRewards);
        // For example, an offset of 3,600,000 ms at clock T stores T+3,600,000. With forceGenerate
        // the stored time is T, so the reward is due at once.
        long timeOffset = PlatformService2.getTimeMillis() + metaReward.timeOffset;
        if (forceGenerate) {
            timeOffset = PlatformService2.getTimeMillis();
        }
        PreferencesStore.putString("currentMetaRewardGeneration_targetTime", "" + timeOffset);

        if (!GameSettings.suppressDebugLogs) {
            DebugManager.logInfo("[Repair]: currentMetaRewardGeneration_restNoChosen: " + num);
            DebugManager.logInfo("[Repair]: currentMetaRewardGeneration_baseRewards: " + baseRewards);
            DebugManager.logInfo("[Repair]: currentMetaRewardGeneration_incrementalRewards: " + incrementalRewards);
            DebugManager.logInfo("[Repair]: currentMetaRewardGeneration_targetTime: " + timeOffset);
        }

    }

    /**
     * When no rate matches the completed count, nothing is written and any earlier repair stays
     * stored.
     */
    public static void generateRepairInfo() {
        int noOfMetaCompleted = PlayerSettings.getNoOfMetaCompleted();
        MaintenanceRate rate = pickMaintenanceRate(noOfMetaCompleted);
        if (rate == null) {
            return;
        }
        // repair time shrinks per completed restaurant but never goes below the minimum duration
        long scaledTime = rate.repairTime + (rate.changeRate * ((long) noOfMetaCompleted));
        long repairDuration = rate.minDuration;
        if (scaledTime >= repairDuration) {
            repairDuration = scaledTime;
        }
        long timeMillis = PlatformService2.getTimeMillis() + repairDuration;

        PreferencesStore.putString("currentMetaRepair_targetTime", "" + timeMillis);
        if (!GameSettings.suppressDebugLogs) {
            DebugManager.logInfo("[Repair]: currentMetaRepair_targetTime: " + timeMillis + " :: " + GameUtils.formatDateTime( timeMillis));
        }

        int parseRepairCost = GameUtils.parseIntValue(repairCost);
        PreferencesStore.putString("currentMetaRepair_hammerCost", "" + parseRepairCost);
        if (!GameSettings.suppressDebugLogs) {
            DebugManager.logInfo("[Repair]: currentMetaRepair_hammerCost: " + parseRepairCost);
        }

        // The repair restaurant is drawn on its own, separately from the restaurant stored for the
        // reward.
        ObjectArrayList restaurants = RestaurantManager.getRestaurants();
        ObjectArrayList completedRestaurants = new ObjectArrayList();
        for (int i = 0; i < restaurants.size(); i++) {
            RestaurantConfig restaurantConfig = (RestaurantConfig) restaurants.get(i);
            if (PlayerSettings.isMetaCompleted(restaurantConfig.getRestaurantIndex())) {
                completedRestaurants.add(restaurantConfig.getRestaurantIndex());
            }
        }
        Integer num = (Integer) completedRestaurants.get(PlatformService2.randomIntBelow(completedRestaurants.size()));
        // The item is picked uniformly from the keys of that restaurant's upgrade items.
        Object[] itemNames = UpgradeItemInfo.getRestaurantItems(num).keyArray();

        String itemName = (String) itemNames[PlatformService2.randomIntBelow(itemNames.length)];
        PreferencesStore.putString("currentMetaRepair_metaItemToRepair", "" + itemName);
        PreferencesStore.putString("currentMetaRepair_restaurantToRepair", "" + num);

        if (!GameSettings.suppressDebugLogs) {
            DebugManager.logInfo("[Repair]: currentMetaRepair_metaItemToRepair: " + itemName);
        }

    }

    /**
     * Overwrites only the target time and leaves the stored rewards and restaurant as they were.
     */
    public static void setRewardTargetTime(long timeMillis) {
        PreferencesStore.putString("currentMetaRewardGeneration_targetTime", ""+timeMillis);
    }
}
