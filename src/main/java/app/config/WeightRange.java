/*
 * Reads one JSON entry whose key is an integer span such as "0-5", or a single number giving equal
 * min and max, and whose value is parsed as a float.
 */
package app.config;

import com.badlogic.gdx.utils.JsonValue;

public class WeightRange {
    public int min;
    public int max;
    public float value;

    public WeightRange(JsonValue jsonValue) {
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
