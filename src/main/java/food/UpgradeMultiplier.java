/*
 * Reads one JSON entry whose name is a level range such as "3-7" (min 3, max 7) or a single level
 * such as "5" (min and max both 5), and whose string value is parsed as a float multiplier.
 */
package food;

import com.badlogic.gdx.utils.JsonValue;

public class UpgradeMultiplier {
    public int minValue;
    public int maxValue;
    public float multiplier;

    public UpgradeMultiplier(JsonValue values) {
        String range = values.name;
        if (range.contains("-")) {
            String[] tokens = range.split("-");
            minValue = Integer.parseInt(tokens[0]);
            maxValue = Integer.parseInt(tokens[1]);
        } else {
            minValue = Integer.parseInt(range);
            maxValue = minValue;
        }

        multiplier = Float.parseFloat(values.asString());
    }

    @Override
    public String toString() {
        return "UpgradeMultiplier{" +
                "minValue=" + minValue +
                ", maxValue=" + maxValue +
                ", multiplier=" + multiplier +
                '}';
    }
}
