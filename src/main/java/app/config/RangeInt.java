/*
 * Reads one JSON entry whose key is an integer span such as "2-5", or a lone number giving min
 * equal to max, and whose value is read as an int.
 */
package app.config;

import com.badlogic.gdx.utils.JsonValue;

public class RangeInt {
    public int min;
    public int max;
    public int value;

    public RangeInt(JsonValue jsonValue) {
        String range = jsonValue.name;
        if (range.contains("-")) {
            String[] minMax = range.split("-");
            this.min = Integer.parseInt(minMax[0]);
            this.max = Integer.parseInt(minMax[1]);
        } else {
            this.min = Integer.parseInt(range);
            this.max = Integer.parseInt(range);
        }
        this.value = jsonValue.asInt();
    }
}
