/*
 * Parses one maintenance-rate entry from the meta repair JSON. The entry's key holds a range of
 * completed meta restaurants, and its fields give a base repair duration, a per-restaurant change
 * and a minimum, each parsed by DurationFormat.parseDuration. MetaRepairManager picks a rate by
 * range and combines these three durations into a repair due time.
 */
package maintenance;

import app.shop2.DurationFormat;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameSettings;

public class MaintenanceRate {
    public final String name;

    public int minRestaurant;

    public int maxRestaurant;

    public long repairTime;

    public long changeRate;

    public long minDuration;

    public MaintenanceRate(JsonValue jsonValue) {
        name = GameUtils.jsonValuesToString(jsonValue);
        // A key such as "restaurantCompleted 3-5" gives min 3 and max 5, while a single number
        // such as "restaurantCompleted 4" sets both bounds to 4.
        String[] split = jsonValue.name.replace("restaurantCompleted", "").trim().split("-");
        minRestaurant = Integer.parseInt(split[0]);
        maxRestaurant = minRestaurant;
        if (split.length > 1) {
            maxRestaurant = Integer.parseInt(split[1]);
        }
        repairTime = DurationFormat.parseDuration(jsonValue.get("baseRepairTime").asString());
        // Minus signs are stripped before parsing and the result is negated, so "-10m" and "10m"
        // give the same stored rate.
        changeRate = -DurationFormat.parseDuration(jsonValue.get("perRestaurantChangeRate").asString().replace("-", ""));
        minDuration = DurationFormat.parseDuration(jsonValue.get("minDuration").asString());
        // The debug flag zeroes the base and minimum durations but leaves changeRate set.
        if (GameSettings.skipMaintenanceTimers) {
            minDuration = 0L;
            repairTime = 0L;
        }
    }

    /**
     * Both bounds are inclusive.
     */
    public boolean appliesTo(int restaurantsCompleted) {
        return restaurantsCompleted >= minRestaurant && restaurantsCompleted <= maxRestaurant;
    }
}
