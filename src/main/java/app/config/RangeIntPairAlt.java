/*
 * Reads one JSON entry keyed by an integer span such as "4-8", or by one number that sets both
 * bounds, with a string value of two integers joined by a dash.
 */
package app.config;

import com.badlogic.gdx.utils.JsonValue;

public class RangeIntPairAlt {
    public int min;
    public int max;
    public int[] values;

    public RangeIntPairAlt(JsonValue jsonValue) {
        String spawnInterval = jsonValue.name;
        if (spawnInterval.contains("-")) {
            String[] minMax = spawnInterval.split("-");
            this.min = Integer.parseInt(minMax[0]);
            this.max = Integer.parseInt(minMax[1]);
        } else {
            this.min = Integer.parseInt(spawnInterval);
            this.max = Integer.parseInt(spawnInterval);
        }
        String text = jsonValue.asString();
        String[] parts = text.split("-");
        values = new int[parts.length];
        // Only parts 0 and 1 are parsed, so a value "3-9" gives values {3, 9}.
        values[0] = Integer.parseInt(parts[0]);
        values[1] = Integer.parseInt(parts[1]);
    }
}
