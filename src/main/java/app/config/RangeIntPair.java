/*
 * Reads one JSON entry whose key is an integer span like "2-5", or a lone number meaning min
 * equals max, and whose string value holds two dash-joined integers.
 */
package app.config;

import com.badlogic.gdx.utils.JsonValue;

public class RangeIntPair {
    public int min;
    public int max;
    public int[] values;

    public RangeIntPair(JsonValue jsonValue) {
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
        // Only the first two dash-separated parts are parsed, so "10-20" yields values {10, 20}.
        values[0] = Integer.parseInt(parts[0]);
        values[1] = Integer.parseInt(parts[1]);
    }
}
