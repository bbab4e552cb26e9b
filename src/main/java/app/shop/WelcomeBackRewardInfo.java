/*
 * Loads welcome-back reward entries from the remote rewardNotificationConfig string, or from the
 * bundled JSON file when the fetch failed, threw, or came back empty. Among the top-level entries,
 * "otherMessages" fills a tag-to-message map and "styleOptions" fills the style fields. Every
 * other entry is a level block, kept only if it covers the last unlocked level. Each category in a
 * kept block turns its children that have "rewards" into instances with rising ids. The resulting
 * list is sorted by time threshold, shortest first.
 */
package app.shop;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import app.shop2.DurationFormat;
import autocomplete.GameLogger;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;

import java.util.Arrays;
import java.util.Comparator;

public class WelcomeBackRewardInfo {

    public static ObjectArrayList welcomeBackRewards;
    public static PropertyMap otherMessages;
    /**
     * Style fields get "---" when styleOptions lacks a key. These fields and otherMessages are
     * assigned only when their entries appear, so otherwise earlier values remain.
     */
    public static String styleImageUrl, styleBannerUrl, styleBannerExpandedUrl, styleCustomJson;

    public int rewardId;
    public float minLevel, maxLevel;
    public long timeThresholdMs;
    public String[] rewardsToGive;
    public String[] rewardMessages;
    public boolean hasPlaceholderReward;

    /**
     * Set from the entry's own name, which also gives timeThresholdMs, and not from the
     * constructor's levelKey argument.
     */
    public final String levelKey;

    public WelcomeBackRewardInfo(int rewardId, JsonValue rewardJson, String levelKey) {
        this.rewardId = rewardId;
        // The argument is the category name and must have the form min-max; for example, "1-10"
        // gives 1.0 and 10.0.
        String[] levelKeySplits = levelKey.split("-");
        this.minLevel = Float.parseFloat(levelKeySplits[0]);
        this.maxLevel = Float.parseFloat(levelKeySplits[1]);

        this.levelKey = rewardJson.name;
        this.timeThresholdMs = DurationFormat.parseDuration(this.levelKey);

        JsonValue allRewardsJson = rewardJson.get("rewards");
        // rewardsToGive and rewardMessages are parallel arrays with one slot per child of rewards.
        this.rewardsToGive = new String[allRewardsJson.size];
        this.rewardMessages = new String[allRewardsJson.size];
        int index = 0;
        for (JsonValue rewardSpecificJson : allRewardsJson) {
            this.rewardsToGive[index] = rewardSpecificJson.get("rewardToGive").asString();
            this.rewardMessages[index] = rewardSpecificJson.get("message").asString();
            // Any reward containing "---" marks the entry as holding a placeholder.
            if(this.rewardsToGive[index].contains("---")) hasPlaceholderReward = true;
            index++;
        }
    }

    public static String getOtherMessage(String tag) {
        // Returns null when no messages were loaded or the tag is absent.
        if (otherMessages != null) {
            String msg = (String) otherMessages.get(tag);
            if (msg != null) return msg;
        }
        return null;
    }

    public static void loadConfig() {
        String rewardsConfigStr = null;
        try {
            // Any exception while reading remote config leaves the string null, which selects the
            // bundled file below.
            rewardsConfigStr = GameSettings.getRemoteConfigString("rewardNotificationConfig");
        } catch (Exception e) {
            try {
                e.printStackTrace();
                rewardsConfigStr = null;
            } catch (Exception er) {
                er.printStackTrace();
            }
        }
        JsonValue mainJson = null;
        if (GameSettings.remoteConfigFetchFailed || rewardsConfigStr == null || rewardsConfigStr.equals("")) {
            mainJson = new JsonReader().parse(BundleManager.getBundleFile("jsonFiles/cafe/corner/rewardNotificationConfig.json")).get("rewardNotificationConfig");
        } else {
            mainJson = new JsonReader().parse(rewardsConfigStr);
        }
        
        welcomeBackRewards = new ObjectArrayList();
        // Ids start at 5000 and rise only for entries that are kept.
        int initialId = 5000;
        for (JsonValue rewardsForTimePeriod : mainJson) {
            if (rewardsForTimePeriod.name.equals("otherMessages")) {
                loadOtherMessages(rewardsForTimePeriod);
            } else if (rewardsForTimePeriod.name.equals("styleOptions")) {
                styleImageUrl = rewardsForTimePeriod.getString("image_url", "---");
                styleBannerUrl = rewardsForTimePeriod.getString("banner", "---");
                styleBannerExpandedUrl = rewardsForTimePeriod.getString("banner_expanded", "---");
                if (rewardsForTimePeriod.has("customStyle")) {
                    styleCustomJson = rewardsForTimePeriod.get("customStyle").toJson(JsonWriter.OutputType.json);
                } else {
                    styleCustomJson = "---";
                }
            } else {
                int l = LevelManager.getLastUnlockedLevel();
                int minLevel = Integer.parseInt(rewardsForTimePeriod.name.replace("level_", "").split("-")[0]);
                // "level_5" gives 5 to 5, "level_5-20" gives 5 to 20, and "level_10-max" gives 10
                // with -1 standing for no upper bound.
                int maxLevel = (rewardsForTimePeriod.name.replace("level_", "").split("-").length <= 1) ? Integer.parseInt(rewardsForTimePeriod.name.replace("level_", "").split("-")[0]) : (rewardsForTimePeriod.name.replace("level_", "").split("-")[1]).equals("max") ? -1 : Integer.parseInt(rewardsForTimePeriod.name.replace("level_", "").split("-")[1]);
                // With last unlocked level 12, "level_5-20" is kept and "level_15-max" is skipped.
                if (minLevel > l) continue;
                if (maxLevel < l && maxLevel != -1) continue;
                for (int c = 0; c < rewardsForTimePeriod.size; c++) {
                    JsonValue rewardForCategoryJson = rewardsForTimePeriod.get(c);
                    String key = rewardForCategoryJson.name;
                    for (JsonValue rawRewardJson : rewardForCategoryJson) {
                        // An entry without rewards is logged unless suppressConfigErrors is set,
                        // then skipped without using an id.
                        if (!rawRewardJson.has("rewards")) {
                            if (!GameSettings.suppressConfigErrors) {
                                GameLogger.logError("WELCOME BACK REWARDS NODE NOT FOUND: level_" + minLevel + "-" + maxLevel + "->" + key + "->" + rawRewardJson.name);
                            }
                            continue;
                        }
                        WelcomeBackRewardInfo rewardInfo = new WelcomeBackRewardInfo(initialId, rawRewardJson, key);
                        welcomeBackRewards.add(rewardInfo);
                        initialId++;
                    }
                }
            }
        }
        // Sorts shortest timeThresholdMs first; equal thresholds compare as 0.
        welcomeBackRewards.sortWith(new Comparator<WelcomeBackRewardInfo>() {
            @Override
            public int compare(WelcomeBackRewardInfo o1, WelcomeBackRewardInfo o2) {
                if (o1.timeThresholdMs > o2.timeThresholdMs) return 1;
                if (o1.timeThresholdMs < o2.timeThresholdMs) return -1;
                return 0;
            }
        });
    }

    public static boolean hasOtherMessages() {
        return otherMessages != null;
    }

    public static void loadOtherMessages(JsonValue otherMessagesJson) {
        otherMessages = new PropertyMap();
        for (JsonValue otherMessageJ : otherMessagesJson) {
            String key = otherMessageJ.name;
            String value = otherMessageJ.asString();
            otherMessages.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "WelcomeBackRewardInfo{" + "ID=" + rewardId + ", timeThresholdInMS=" + timeThresholdMs + ", rewardsStr=" + Arrays.toString(rewardsToGive) + '}';
    }
}
