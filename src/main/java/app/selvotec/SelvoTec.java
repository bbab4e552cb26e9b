package app.selvotec;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.economy.PlayerSettings;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;

import autocomplete.DebugManager;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;

/**
 * Level variation types. Their values are stored as level types and compared with
 * LevelManager.getLevelType(), so changing them changes saved data.
 */
public class SelvoTec {

    public static final int NORMAL = 0;
    public static final int HARD = 1;
    public static final int SUPER_HARD = 2;
    public static final int BONUS = 3;
    public static final int ONE_SHOT = 4;

    /**
     * Both maps are keyed by the same int[] {start, end} restaurant ranges. loadLevelVariations
     * fills them.
     */
    public static PropertyMap levelsByRange;
    public static PropertyMap excludeCountByRange;

    public int type;
    public int startLevel;
    public int[] applyOnLevels = new int[0];
    public int ddaStreakToSet;
    public int nsmpDdaStreakToSet;
    public float applyDDAProbability;
    public float probability;
    public final int maxAttempts;
    public final boolean showAttemptsBar;
    public ObjectArrayList rewards;

    /**
     * @param type    One of SelvoTec types listed above
     * @param jsonVal The corresponding value from level variations json
     */
    public SelvoTec(int type, JsonValue jsonVal) {
        this.type = type;

        // Each key is optional. Without "startLevel" the value stays 0, so appliesTo accepts any
        // index.
        if (jsonVal.has("startLevel")) {
            startLevel = jsonVal.getInt("startLevel");
        }
        if (jsonVal.has("applyOnLevelsThatEndWith")) {
            int n = jsonVal.getInt("applyOnLevelsThatEndWith");
            applyOnLevels = new int[]{n};
        }
        // This is read after the single-ending key, so when both are present the comma list wins.
        // When neither is present, applyOnLevels stays empty and appliesTo matches no level.
        if (jsonVal.has("applyOnLevelsThatEndWithMulti")) {
            String[] parts = jsonVal.getString("applyOnLevelsThatEndWithMulti")
                    .split(",");
            applyOnLevels = new int[parts.length];

            for (int i = 0; i < parts.length; i++) {
                applyOnLevels[i] = Integer.parseInt(parts[i]);
            }
        }
        if (jsonVal.has("ddaStreakToSet")) {
            String c = jsonVal.getString("ddaStreakToSet");

            // "nsmp" is turned into streak 3. Any other value must be an integer string, or
            // parseInt throws.
            if (c.equals("nsmp")) {
                ddaStreakToSet = 3;
            } else {
                ddaStreakToSet = Integer.parseInt(c);
            }
        }
        if (jsonVal.has("nsmp_ddaStreakToSet")) {
            String c = jsonVal.getString("nsmp_ddaStreakToSet");

            if (c.equals("nsmp")) {
                nsmpDdaStreakToSet = 3;
            } else {
                nsmpDdaStreakToSet = Integer.parseInt(c);
            }
        }
        if (jsonVal.has("applyDDAProbability")) {
            // A trailing percent sign is dropped: "35%" becomes 35.0. When the key is absent, the
            // default 100 lets every roll up to 100 pass.
            applyDDAProbability = Float.parseFloat(jsonVal.getString("applyDDAProbability").replace("%", ""));
        } else {
            applyDDAProbability = 100;
        }

        if (jsonVal.has("probability")) {
            probability = Float.parseFloat(jsonVal.getString("probability").replace("%", ""));
        }

        maxAttempts = jsonVal.getInt("maxAttempts", 3);
        showAttemptsBar = jsonVal.getBoolean("showAttemptsBar", true);

        if (jsonVal.has("rewards")) {
            rewards = new ObjectArrayList();
            JsonValue rewardVal = jsonVal.get("rewards");

            // This local array hides the field, so the list is reached through this.rewards.
            // Rewards come either as a JSON array or as one comma-separated string.
            String[] rewards;
            if (rewardVal.isArray()) {
                rewards = rewardVal.asStringArray();
                this.rewards.addAllArray(rewards);
            } else {
                String perK = rewardVal.asString();
                rewards = perK.split(",");
                this.rewards.addAllArray(rewards);
            }

        }
    }

    /**
     * @return True if the one shot roll succeeds.
     */
    public static boolean rollOneShotChance() {
        SelvoTec variation = getVariationForType(ONE_SHOT);
        // The roll is compared to the float probability as it is. rollApplyDDA truncates its value
        // first.
        return PlatformService2.randomIntRange(1, 101) <= variation.probability;
    }

    /**
     * @return Number of attempts done in hard or super hard levels.
     */
    public static int getHardLevelAttemptsDone() {
        return Integer.parseInt(PreferencesStore.getString("hardLevelAttemptsDone", "0"));
    }

    /**
     * @param restaurantIndex The restaurant number.
     * @return The levelsToExclude value from json for the range holding the restaurant, or 0.
     */
    public static int getLevelsToExclude(int restaurantIndex) {
        PropertyMap map = SelvoTec.excludeCountByRange;
        PlayerSettings.getTotalAmountPurchased();
        CursorIterator iterator = map.iterator2();

        // The first range that holds the index wins. When none matches, the result is 0.
        while (iterator.advance()) {
            int[] range = (int[]) iterator.current();
            int rangeStart = range[0];
            int rangeEnd = range[1];

            if (restaurantIndex >= rangeStart && restaurantIndex <= rangeEnd) {
                return (Integer) map.get(range);
            }
        }

        return 0;
    }

    /**
     * @param type The level type.
     * @return SelvoTec for the given level type
     */
    public static SelvoTec getVariationForType(int type) {
        // getRestaurant is given the current meta restaurant minus one.
        RestaurantConfig restaurant = RestaurantManager.getRestaurant(
                PlayerSettings.getCurrentMetaRestaurant() - 1);
        int restaurantIndex = restaurant.getRestaurantIndex();

        return findVariation(restaurantIndex, type);
    }

    /**
     * Gets the level variation for the given level type.
     *
     * @param restaurantIndex The restaurant index.
     * @param type            The type of level.
     * @return The SelvoTec for the given level type.
     */
    public static SelvoTec findVariation(int restaurantIndex, int type) {
        PropertyMap map = SelvoTec.levelsByRange;
        PlayerSettings.getTotalAmountPurchased();
        CursorIterator iterator = map.iterator2();

        while (iterator.advance()) {
            int[] range = (int[]) iterator.current();
            int rangeStart = range[0];
            int rangeEnd = range[1];

            // Within the first matching range, the first entry of the requested type is returned.
            // The result is null when no range or type matches.
            if (restaurantIndex >= rangeStart && restaurantIndex <= rangeEnd) {
                ObjectArrayList list = (ObjectArrayList) map.get(range);
                for (int i = 0; i < list.size(); i++) {
                    SelvoTec variation = (SelvoTec) list.get(i);

                    if (variation.type == type) {
                        return variation;
                    }
                }
            }
        }

        return null;
    }

    public static int getDifficultyType(int metaLevel, int levelIndex, boolean canAttemptSuper) {
        SelvoTec bonusVar = getVariationForType(BONUS);
        SelvoTec oneShotVar = getVariationForType(ONE_SHOT);
        SelvoTec superHardVar = getVariationForType(SUPER_HARD);
        SelvoTec hardVar = getVariationForType(HARD);

        // Checks run in priority order: bonus, then one-shot, then super hard, then hard. One-shot
        // ignores the level endings and only needs canAttemptSuper and startLevel.
        if (bonusVar.appliesTo(metaLevel, levelIndex)) {
            return BONUS;
        } else if (canAttemptSuper
                && levelIndex >= oneShotVar.startLevel) {
            return ONE_SHOT;
        } else if (superHardVar.appliesTo(metaLevel, levelIndex)) {
            return SUPER_HARD;
        } else if (hardVar.appliesTo(metaLevel, levelIndex)) {
            return HARD;
        } else {
            return NORMAL;
        }
    }

    /**
     * @param type The type of the level.
     * @return The reward to give to user for given level type. if there is no reward in json for
     * given type, then returns empty string.
     */
    public static String getSelvoTecReward(int type) {
        SelvoTec variation = getVariationForType(type);

        if (variation != null) {
            ObjectArrayList rewards = variation.getRewards();

            if (rewards != null && rewards.size() > 0) {
                // The reward cursor is stored per type as a string. It wraps to 0 when it points
                // past the list, for example after the list has shrunk.
                int rewardIndex = Integer.parseInt(PreferencesStore.getString("selvoTecRewardIndex_" + type, "0"));

                if (rewardIndex >= rewards.size()) {
                    rewardIndex = 0;
                }

                String boosterName = (String) rewards.get(rewardIndex);
                String reward = PlayerSettings.resolveCustomerReward(boosterName);

                // A null resolution means the entry is skipped. The cursor moves on, wrapping
                // around, and is saved only on this path.
                if (reward == null) {
                    ObjectArrayList filteredRewards = filterCustomerRewards(rewards);

                    if (filteredRewards.size() == 0) {
                        // All rewards are Customers. Just give 150 coins.
                        reward = "coins-150";
                    } else {
                        // Getting next non-customer reward
                        while (reward == null) {
                            rewardIndex++;

                            if (rewardIndex >= rewards.size()) {
                                rewardIndex = 0;
                            }

                            boosterName = (String) rewards.get(rewardIndex);
                            reward = PlayerSettings.resolveCustomerReward(boosterName);
                        }
                    }

                    PreferencesStore.putString("selvoTecRewardIndex_" + type, "" + rewardIndex);
                }

                return reward;
            }
        }

        return "";
    }

    /**
     * @param rewards List of all booster codes.
     * @return The rewards that are not customer unlocks; moreCustomers rewards are kept.
     */
    public static ObjectArrayList filterCustomerRewards(ObjectArrayList rewards) {
        ObjectArrayList filteredRewards = new ObjectArrayList();

        for (int i = 0; i < rewards.size(); i++) {
            String reward = (String) rewards.get(i);

            // The match is case-sensitive.
            if (!reward.contains("customer")) {
                filteredRewards.add(reward);
            } else if (reward.contains("moreCustomers")) {
                // Contains customer but is a moreCustomers reward, so it is allowed.
                filteredRewards.add(reward);
            }
        }

        return filteredRewards;
    }

    public static boolean isHardType(int type) {
        return type == SelvoTec.HARD
                || type == SelvoTec.SUPER_HARD
                || type == SelvoTec.ONE_SHOT;
    }

    /**
     * @param metaLevel The level of meta
     * @return True if the level variation can be applied on given level.
     */
    public static boolean isLevelAvailable(int metaLevel) {
        RestaurantConfig config = RestaurantManager.findRestaurantForLevel(metaLevel);
        int restaurantIndex = config.getRestaurantIndex();
        int excluded = getLevelsToExclude(restaurantIndex);

        // The first `excluded` levels of the restaurant return true. With minLevel 40 and 3
        // excluded, levels 40 to 42 pass and 43 does not.
        return metaLevel < config.minLevel + excluded;
    }

    /**
     * Parses the level variation json and loads them into levelsByRange
     */
    public static void loadLevelVariations() {
        String jsonStr = null;

        try {
            jsonStr = GameSettings.getRemoteConfigString("selvoTec");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonValue rootVal;

        // Remote config is used only when the fetch succeeded and returned text. Otherwise the
        // bundled file's "selvoTec" node is read.
        if (!GameSettings.remoteConfigFetchFailed && jsonStr != null && !jsonStr.equals("")) {
            rootVal = new JsonReader().parse(jsonStr);
        } else {
            rootVal = new JsonReader().parse(BundleManager.getBundleFile("jsonFiles/cafe/corner/selvoTec.json"))
                    .get("selvoTec");
        }

        PropertyMap map = new PropertyMap();
        PropertyMap map2 = new PropertyMap();
        for (JsonValue restaurant : rootVal) {

            JsonValue.JsonIterator it2 = restaurant.iterator();

            while (it2.hasNext()) {
                JsonValue levels = it2.next();
                String key = levels.name;
                // Keys look like "restaurant <range>". The prefix is stripped before the range is
                // parsed.
                key = key.replace("restaurant", "").trim();
                int[] range = GameUtils.parseIntRange(key);

                ObjectArrayList list = new ObjectArrayList();
                // All four sections must exist in every range entry, in this list order.
                JsonValue variation = levels.get("bonusLevels");
                SelvoTec var = new SelvoTec(BONUS, variation);
                list.add(var);

                variation = levels.get("hardLevels");
                var = new SelvoTec(HARD, variation);
                list.add(var);

                variation = levels.get("superHardLevels");
                var = new SelvoTec(SUPER_HARD, variation);
                list.add(var);

                variation = levels.get("oneShotLevels");
                var = new SelvoTec(ONE_SHOT, variation);
                list.add(var);

                int excluded = levels.getInt("levelsToExclude", 0);
                map.put(range, list);
                map2.put(range, excluded);
            }
        }

        // Store the two maps in the static fields.
        SelvoTec.levelsByRange = map;
        // After the loop both maps hold the ranges of every root entry.
        SelvoTec.excludeCountByRange = map2;

        DebugManager.logInfo("level var loaded");
    }

    /**
     * Update the attempt numbers for the current hard level. Also updates the pref
     */
    public static void onHardLevelAttempt() {
        if (LevelManager.getLevelType() == HARD
                || LevelManager.getLevelType() == SUPER_HARD) {
            // The counter only grows here. resetHardLevelAttempts puts it back to 0.
            int a = getHardLevelAttemptsDone();
            a++;

            PreferencesStore.putString("hardLevelAttemptsDone", a + "");

            int maxAttempts = getVariationForType(LevelManager.getLevelType()).maxAttempts;
            // Once attempts reach maxAttempts (3 by default), the current meta level is saved as a
            // NORMAL level.
            if (a >= maxAttempts) {
                LevelManager.saveCurrentLevelType(PlayerSettings.getTotalMetaWins() + 1,
                        SelvoTec.NORMAL, "");
            }
        }
    }

    public static void resetHardLevelAttempts() {
        PreferencesStore.putString("hardLevelAttemptsDone", 0 + "");
    }

    /**
     * @param levelNumber             The number of current level.
     * @param levelIndexRelativeToVar The level index checked against the start level.
     * @return True if the level number ends with one of the configured endings and the index
     * has reached the start level.
     */
    public boolean appliesTo(int levelNumber, int levelIndexRelativeToVar) {
        // Matching is a string suffix test. An ending of 5 matches 5, 25 and 115, and an ending of
        // 15 matches 15 and 115.
        String label = levelNumber + "";
        for (int i = 0; i < applyOnLevels.length; i++) {
            if (label.endsWith(applyOnLevels[i] + "")) {
                if (levelIndexRelativeToVar >= startLevel) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @return true if the current level should have DDA else returns false.
     */
    public boolean rollApplyDDA() {
        // The probability is truncated to int, so 33.9 behaves as 33.
        return PlatformService2.randomIntRange(1, 101) <= (int) applyDDAProbability;
    }

    public ObjectArrayList getRewards() {
        return rewards;
    }
}
