/*
 * Holds one weighted reward option parsed from a rewardGeneration object. It carries base and
 * incremental reward strings, a delay, a pick weight and an allowed range of completed meta
 * restaurants. Uses are counted in PreferencesStore under a key built from the ID, and isAvailable
 * checks that count against maxUses.
 */
package maintenance;

import app.collections.PreferencesStore;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameSettings;

public class MetaReward {
    public final String name;

    public String[] baseRewards;

    public String[] incrementalRewards;

    public long timeOffset;

    public int chance;

    public int id;

    public int minRestaurantCompleted;

    public int maxRestaurantCompleted;

    public final int maxUses;

    public MetaReward(JsonValue metaSystem, long timeOffset, int minRestaurantCompleted, int maxRestaurantCompleted) {
        id = metaSystem.get("ID").asInt();
        name = GameUtils.jsonValuesToString(metaSystem);
        // A missing chance gives a weight of 1. A missing maxUses gives -1, which means no limit
        // on uses.
        chance = metaSystem.has("chance") ? metaSystem.get("chance").asInt() : 1;
        maxUses = metaSystem.has("maxUses") ? metaSystem.get("maxUses").asInt() : -1;
        baseRewards = metaSystem.get("baseRewards").asString().split(",");
        // A missing incrementalRewards value and the "---" value both give an empty array.
        if (metaSystem.has("incrementalRewards")) {
            if (metaSystem.get("incrementalRewards").asString().equals("---")) {
                incrementalRewards = new String[0];
            } else {
                incrementalRewards = metaSystem.get("incrementalRewards").asString().split(",");
            }
        } else {
            incrementalRewards = new String[0];
        }
        this.timeOffset = timeOffset;
        this.maxRestaurantCompleted = maxRestaurantCompleted;
        this.minRestaurantCompleted = minRestaurantCompleted;
        // The debug flag makes the reward due as soon as it is generated.
        if (GameSettings.skipMetaRewardTimers) {
            this.timeOffset = 0;
        }
    }

    public boolean isAvailable(int restaurantCompleted) {
        // The range check is inclusive. For example, with min 2, max 4 and maxUses 1, a completed
        // count of 3 is available until the stored count reaches 1.
        if (maxUses > -1 && Integer.parseInt(PreferencesStore.getString("metaRewardBlock" + id + "TimesUsed", "0")) >= maxUses) {
            return false;
        }
        if (restaurantCompleted < minRestaurantCompleted) {
            return false;
        }
        if (restaurantCompleted > maxRestaurantCompleted) {
            return false;
        }
        return true;
    }

    /**
     * Reads, increments and writes back the count, starting from "0" when none is stored.
     */
    public void incrementUsage() {
        String str = "metaRewardBlock" + id + "TimesUsed";
        PreferencesStore.putString(str, "" + (Integer.parseInt(PreferencesStore.getString(str, "0")) + 1));
    }
}
