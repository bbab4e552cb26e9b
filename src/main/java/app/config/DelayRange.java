/*
 * Reads one JSON entry whose key is an integer span such as "3-7", or a single number giving min
 * equal to max, and whose value is parsed as a float.
 */
package app.config;

import com.badlogic.gdx.utils.JsonValue;

public class DelayRange {
    public int min;
    public int max;
    public float value;

    public DelayRange(JsonValue jsonValue) {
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
