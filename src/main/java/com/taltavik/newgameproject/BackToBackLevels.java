/*
 * Holds the back-to-back level settings as static state that loadConfig fills, either from the
 * remote config string or from the bundled JSON when that string is missing or the fetch failed.
 * isBackToBackAllowed returns true only when three things hold: the feature is on, the
 * "index-difficulty" key is not in forceShowLevels, and the restaurant's meta win count is not a
 * multiple of its configured interval. buildLevelCountLabel turns the same forced levels and
 * intervals into a "current/total" progress label. The remaining members decide when the
 * subscription auto-popup shows and where its button goes. loadConfig must run first, since
 * forceShowLevels is dereferenced without a null check.
 */
package com.taltavik.newgameproject;

import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;

public abstract class BackToBackLevels {

    public static boolean enabled;
    public static boolean showLevelStartPanel;
    public static boolean showNextLevelsCount;
    public static ObjectArrayList forceShowLevels;
    public static PropertyMap restaurantForceShowIntervals;

    // Subscription auto-popup
    public static int subscriptionPopupFromLevel;
    public static int maxSubscriptionPopupsPerSession;
    public static int subscriptionPopupInterval;
    public static int subscriptionPopupCount;

    // Subscription button offset (from remote config json)
    public static float subBtnOffsetX;
    public static float subBtnOffsetY;
    public static boolean subBtnWideScreenOffsetX;
    public static boolean subBtnWideScreenOffsetY;

    /**
     * Returns the back-to-back level count label for the level after the current one.
     */
    public static String getNextLevelsCount() {
        // Uses the current star count as the difficulty part of the key for the following level
        // index.
        return buildLevelCountLabel(LevelManager.getCurrentLevel().getIndex() + 1, LevelManager.getCurrentStars());
    }

    /**
     * Builds the back-to-back level count label for the level select panel, in "current/total" format.
     * <p>
     * Restaurants below index 3: position of the level among the levels between the surrounding forced level-select levels.
     * Other restaurants: wins within the restaurant's forced level-select interval, out of that interval.
     */
    public static String buildLevelCountLabel(int levelIndex, int difficulty) {
        RestaurantConfig currentRestaurantConfig = RestaurantManager.findRestaurantForLevel(levelIndex);

        if (currentRestaurantConfig.getRestaurantIndex() < 3) {
            // Count the restaurant's levels between the previous and the next forced level-select level
            ObjectArrayList keys = LevelSelectScreen.collectLevelKeys(currentRestaurantConfig.minLevel, currentRestaurantConfig.maxLevel);
            // Keeps only those of the restaurant's own level keys that also appear in
            // forceShowLevels, so forced levels of other restaurants never bound the window.
            ObjectArrayList forcedLevels = new ObjectArrayList();

            for (int i = 0; i < keys.size(); ++i) {
                String levelID = (String) keys.get(i);

                for (int j = 0; j < forceShowLevels.size(); ++j) {
                    String forceShowLevel = (String) forceShowLevels.get(j);
                    if (forceShowLevel.equals(levelID)) {
                        forcedLevels.add(levelID);
                        break;
                    }
                }
            }

            // Keys are compared as numbers via parseLevelKey, so "5-2" becomes 502 and the order
            // follows index first, then difficulty.
            String levelKey = levelIndex + "-" + difficulty;
            int levelValue = parseLevelKey(levelKey);
            // Zero marks "no bound found". lowest becomes the nearest forced level strictly before
            // this one, and highest the nearest forced level at or after it.
            int lowestForcedLevelValue = 0;
            int highestForcedLevelValue = 0;

            for (int i = 0; i < forcedLevels.size(); ++i) {
                String forcedLevel = (String) forcedLevels.get(i);
                int forcedLevelValue = parseLevelKey(forcedLevel);
                if (forcedLevelValue < levelValue && (lowestForcedLevelValue == 0 || forcedLevelValue > lowestForcedLevelValue)) {
                    lowestForcedLevelValue = forcedLevelValue;
                }

                if (forcedLevelValue >= levelValue && (highestForcedLevelValue == 0 || forcedLevelValue < highestForcedLevelValue)) {
                    highestForcedLevelValue = forcedLevelValue;
                }
            }

            // Example: level values 101 to 105, forced 102 and 105, and current 104 give bounds
            // 102 and 105. Values 103, 104 and 105 count toward the total and 103 and 104 as
            // completed, so the label is "2/3".
            int levelsCompleted = 0;
            int levelsRemaining = 0;

            for (int i = 0; i < keys.size(); ++i) {
                String levelId = (String) keys.get(i);
                int thisLevelValue = parseLevelKey(levelId);
                // With no forced level at or after the current one, the window runs to the end of
                // the restaurant's keys.
                if (thisLevelValue > lowestForcedLevelValue && (highestForcedLevelValue == 0 || thisLevelValue <= highestForcedLevelValue)) {
                    ++levelsRemaining;
                    if (thisLevelValue <= levelValue) {
                        ++levelsCompleted;
                    }
                }
            }

            return levelsCompleted + "/" + levelsRemaining;
        } else {
            // Wins within the current interval, out of the interval
            int currentMetaWins = PlayerSettings.getMetaWins(currentRestaurantConfig.getRestaurantIndex());
            int intervalCount = (Integer)restaurantForceShowIntervals.get(currentRestaurantConfig.getRestaurantIndex());
            // A remainder of zero shows as a full interval: with an interval of 5, 7 wins give
            // "2/5", while 10 wins, or 0 wins, give "5/5".
            int leftoverCount = currentMetaWins % intervalCount;
            return (leftoverCount == 0 ? intervalCount : leftoverCount) + "/" + intervalCount;
        }
    }

    /**
     * A zero offset keeps the passed coordinate; otherwise the configured value replaces it as an
     * absolute position. With the wide-screen flag set, the value is pulled toward the screen
     * middle by GameManager.offsetX. For example, width 1000, offset 900 and offsetX 40 give 860,
     * while offset 100 gives 140.
     */
    public static int applySubBtnOffsetX(int screenX) {
        if (subBtnOffsetX == 0) return screenX;
        if (!subBtnWideScreenOffsetX) return (int) subBtnOffsetX;
        return subBtnOffsetX >= GameManager.screenWidth / 2
                ? (int) (subBtnOffsetX - GameManager.offsetX)
                : (int) (subBtnOffsetX + GameManager.offsetX);
    }

    /**
     * Same rule as the X version, using screenHeight and GameManager.offsetY.
     */
    public static int applySubBtnOffsetY(int screenY) {
        if (subBtnOffsetY == 0) return screenY;
        if (!subBtnWideScreenOffsetY) return (int) subBtnOffsetY;
        return subBtnOffsetY >= GameManager.screenHeight / 2
                ? (int) (subBtnOffsetY - GameManager.offsetY)
                : (int) (subBtnOffsetY + GameManager.offsetY);
    }

    // Whether the subscription popup should be shown automatically.
    public static boolean shouldAutoPopupSubscription() {
        // All three conditions must hold, and the popup count is only read here. With an interval
        // of 3, totals of 0, 3 or 6 meta wins pass and 7 does not.
        return LevelManager.getLastUnlockedLevel() >= subscriptionPopupFromLevel
                && subscriptionPopupCount < maxSubscriptionPopupsPerSession
                && PlayerSettings.getTotalMetaWins() % subscriptionPopupInterval == 0;
    }

    public static boolean isBackToBackAllowed(int levelNum, int difficulty) {
        String levelId = levelNum + "-" + difficulty;
        boolean isForcedForRestaurant = false;
        // The interval map is null until loadConfig runs, and then only the enabled flag and the
        // level list decide.
        if (restaurantForceShowIntervals != null) {
            int restaurantIndex = RestaurantManager.findRestaurantForLevel(levelNum).getRestaurantIndex();
            if (restaurantForceShowIntervals.containsKey(restaurantIndex)) {
                // A win count of zero is also a multiple, so a restaurant with no meta wins is
                // forced to the level select.
                int modulus = PlayerSettings.getMetaWins(restaurantIndex) % (Integer) restaurantForceShowIntervals.get(restaurantIndex);
                isForcedForRestaurant = modulus == 0;
            }
        }

        return isEnabled() && !forceShowLevels.contains(levelId) && !isForcedForRestaurant;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Maps "index-difficulty" to index * 100 + difficulty. The numeric order matches the key order
     * only while difficulty stays between 0 and 99, and a key without a dash throws.
     */
    public static int parseLevelKey(String string) {
        String[] split = string.split("-");
        return Integer.parseInt(split[0]) * 100 + Integer.parseInt(split[1]);
    }

    /**
     * Exceptions from the remote lookup are printed and leave newConfig null, which selects the
     * bundled file.
     */
    public static void loadConfig() {
        String newConfig = null;
        try {
            newConfig = GameSettings.getRemoteConfigString("backToBackLevels");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonValue remoteConfigJsonNode;
        if (GameSettings.remoteConfigFetchFailed || newConfig == null || newConfig.equals("")) {
            JsonReader jsonReader = new JsonReader();
            FileHandle handle = Gdx.files.internal("jsonFiles/backToBackLevels.json");
            // The bundled file nests the settings under a "backToBackLevels" entry, while the
            // remote string is parsed as the settings object itself.
            remoteConfigJsonNode = jsonReader.parse(handle).get("backToBackLevels");
        } else {
            JsonReader jsonReader = new JsonReader();
            remoteConfigJsonNode = jsonReader.parse(newConfig);
        }

        // Flags are read as strings, and Boolean.parseBoolean yields true only for "true" in any
        // letter case, so any other text turns the flag off.
        enabled = Boolean.parseBoolean(remoteConfigJsonNode.getString("enableBackToBackLevels"));
        showLevelStartPanel = Boolean.parseBoolean(remoteConfigJsonNode.getString("showLevelStartPanelInGame"));
        showNextLevelsCount = Boolean.parseBoolean(remoteConfigJsonNode.getString("showNextLevelsCount"));
        // Both collections are rebuilt on every call, so a reload drops entries from the previous
        // configuration.
        forceShowLevels = new ObjectArrayList();
        JsonValue forceShowLevelsNode = remoteConfigJsonNode.get("forceShowLevelSelectAfterLevel");
        if (forceShowLevelsNode != null) {
            for (int i = 0; i < forceShowLevelsNode.size; ++i) {
                JsonValue level = forceShowLevelsNode.get(i);
                forceShowLevels.add(level.asString());
            }
        }

        restaurantForceShowIntervals = new PropertyMap();
        JsonValue restaurantForceShowLevelSelectIntervalNode = remoteConfigJsonNode.get("restaurantForceShowLevelSelectInterval");
        for (int i = 0; i < restaurantForceShowLevelSelectIntervalNode.size; ++i) {
            JsonValue restaurantInfo = restaurantForceShowLevelSelectIntervalNode.get(i);
            // Entry names are inclusive restaurant ranges such as "2-5", or "3-max" where max is
            // the restaurant count. Each index in the range maps to the entry's win count, and
            // later entries overwrite overlapping indices.
            String[] restaurants = restaurantInfo.name.split("-");
            int start = Integer.parseInt(restaurants[0]);
            int end;
            if (restaurants[1].equals("max")) {
                end = RestaurantManager.getRestaurants().size();
            } else {
                end = Integer.parseInt(restaurants[1]);
            }

            int numOfWinsForForcedShowLevelSelect = restaurantInfo.asInt();
            if (start == end) {
                restaurantForceShowIntervals.put(start, numOfWinsForForcedShowLevelSelect);
            } else {
                for (int r = start; r <= end; ++r) {
                    restaurantForceShowIntervals.put(r, numOfWinsForForcedShowLevelSelect);
                }
            }
        }

        // These three keys have no default and must be present. The button offsets default to 0,
        // which leaves the passed coordinates unchanged.
        subscriptionPopupFromLevel = remoteConfigJsonNode.getInt("enableSubscriptionAutoPopupFromLevel");
        maxSubscriptionPopupsPerSession = remoteConfigJsonNode.getInt("maxTimesToAutoPopupInSession");
        subscriptionPopupInterval = remoteConfigJsonNode.getInt("subscriptionAutoPopupInterval");
        subBtnOffsetX = remoteConfigJsonNode.getFloat("levelClearSubBtn_X", 0f);
        subBtnOffsetY = remoteConfigJsonNode.getFloat("levelClearSubBtn_Y", 0f);
        subBtnWideScreenOffsetX = remoteConfigJsonNode.getBoolean("levelClearSubBtn_applyWideScreenOffset_X", false);
        subBtnWideScreenOffsetY = remoteConfigJsonNode.getBoolean("levelClearSubBtn_applyWideScreenOffset_Y", false);
    }

    public static boolean isStartPanelShown() {
        return showLevelStartPanel;
    }

    public static boolean isNextLevelsCountShown() {
        return showNextLevelsCount;
    }
}
