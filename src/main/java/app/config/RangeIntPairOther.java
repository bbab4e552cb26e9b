/*
 * Reads one JSON entry whose key is an integer span like "1-3", or a single number for both
 * bounds, and whose string value carries two dash-separated integers.
 */
package app.config;

import com.badlogic.gdx.utils.JsonValue;

public class RangeIntPairOther {
    public int min;
    public int max;
    public int[] values;

    public RangeIntPairOther(JsonValue jsonValue) {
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
        // The first two parts fill the array, so a value of "5-15" gives values {5, 15}.
        values[0] = Integer.parseInt(parts[0]);
        values[1] = Integer.parseInt(parts[1]);
    }
}
