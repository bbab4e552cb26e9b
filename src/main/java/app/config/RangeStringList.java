/*
 * Reads one JSON entry whose key is an integer span like "1-4", or a lone number with min equal to
 * max, and splits its value on commas into strings.
 */
package app.config;

import com.badlogic.gdx.utils.JsonValue;

public class RangeStringList {
    public int min;
    public int max;
    public String[] values;

    public RangeStringList(JsonValue jsonValue) {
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
        // Spaces around commas are kept, so "a, b" gives "a" and " b".
        values = text.split(",");
    }
}
