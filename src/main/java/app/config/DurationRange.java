/*
 * Reads one JSON entry whose key is an integer span like "2-6", or a lone number that sets min and
 * max to the same value, and whose value becomes a float.
 */
package app.config;

import com.badlogic.gdx.utils.JsonValue;

public class DurationRange {
    public int min;
    public int max;
    public float value;

    public DurationRange(JsonValue jsonValue) {
        String spawnInterval = jsonValue.name;
        if (spawnInterval.contains("-")) {
            String[] minMax = spawnInterval.split("-");
            this.min = Integer.parseInt(minMax[0]);
            this.max = Integer.parseInt(minMax[1]);
        } else {
            this.min = Integer.parseInt(spawnInterval);
            this.max = Integer.parseInt(spawnInterval);
        }
        this.value = Float.parseFloat(jsonValue.asString());
    }
}
