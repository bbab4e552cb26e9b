/*
 * Reads one JSON entry whose key is an integer span like "5-9", or a lone number that sets min
 * equal to max, and keeps its value as raw text.
 */
package app.config;

import com.badlogic.gdx.utils.JsonValue;

public class RangeText {
    public int min;
    public int max;
    public String text;

    public RangeText(JsonValue jsonValue) {
        String spawnInterval = jsonValue.name;
        if (spawnInterval.contains("-")) {
            String[] minMax = spawnInterval.split("-");
            this.min = Integer.parseInt(minMax[0]);
            this.max = Integer.parseInt(minMax[1]);
        } else {
            this.min = Integer.parseInt(spawnInterval);
            this.max = Integer.parseInt(spawnInterval);
        }
        this.text = jsonValue.asString();
    }
}
