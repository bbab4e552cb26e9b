/*
 * Holds the string values of one JSON entry together with two inclusive level spans, each tested
 * by its own check: one parsed from the entry's name, such as "10-20", and one passed in by the
 * caller.
 */
package app.restaurant;

import com.badlogic.gdx.utils.JsonValue;

import java.util.Iterator;

public class LevelRangeInfo {
    public int fromLevel;
    public int toLevel;
    public String[] values;
    public int minLevel;
    public int maxLevel;

    public LevelRangeInfo(JsonValue restaurant, int fromLevel, int toLevel) {
        String[] levelRange = restaurant.name.split("-");
        minLevel = Integer.parseInt(levelRange[0]);
        // A second part containing "max" leaves the span open above, so "21-max" matches every
        // level from 21 upward.
        if (levelRange[1].contains("max")) {
            maxLevel = Integer.MAX_VALUE;
        } else {
            maxLevel = Integer.parseInt(levelRange[1]);
        }

        values = new String[restaurant.size];
        int i = 0;
        Iterator<JsonValue> it = restaurant.iterator();
        while (it.hasNext()) {
            JsonValue entry = it.next();
            values[i] = entry.asString();
            i++;
        }
        this.fromLevel = fromLevel;
        this.toLevel = toLevel;
    }

    public String[] getValues() {
        return values;
    }

    public boolean isWithinLevels(int targetLevel) {
        return targetLevel >= fromLevel && targetLevel <= toLevel;
    }

    public boolean isWithinRange(int level) {
        return level >= minLevel && level <= maxLevel;
    }
}
