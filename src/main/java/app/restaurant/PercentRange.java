/*
 * Parses a JSON entry whose name is one number or an inclusive range and whose value is a
 * percentage: name "3-5" with value "12.5%" gives minValue 3, maxValue 5 and percent 12.5.
 */
package app.restaurant;

import com.badlogic.gdx.utils.JsonValue;

public class PercentRange {
    public int minValue;
    public int maxValue;
    public float percent;

    public PercentRange(JsonValue restaurant) {
        String str = restaurant.name;
        if (str.contains("-")) {
            String[] split = str.split("-");
            minValue = Integer.parseInt(split[0]);
            maxValue = Integer.parseInt(split[1]);
        } else {
            minValue = maxValue = Integer.parseInt(str);
        }
        percent = Float.parseFloat(restaurant.asString().replace("%", ""));
    }
}
