/*
 * Picks a map for a span of levels from one of two JSON shapes. In the first, a root with
 * mapChangeInterval, a "levels" span and a maps array gives a rotation. In the second, a single
 * entry maps its key span to one default map.
 */
package app.config;

import com.badlogic.gdx.utils.JsonValue;

public class MapRotation {
    public int levelStart;
    public int levelEnd;
    public String defaultMap;

    public String[] maps;
    public int mapChangeInterval;

    public MapRotation(JsonValue jsonValue, JsonValue rootJsonValue) {
        if (rootJsonValue.has("mapChangeInterval")) {
            mapChangeInterval = rootJsonValue.get("mapChangeInterval").asInt();
            String[] minMax = rootJsonValue.get("levels").asString().split("-");
            this.levelStart = Integer.parseInt(minMax[0]);
            this.levelEnd = Integer.parseInt(minMax[1]);
            maps = rootJsonValue.get("maps").asStringArray();
        } else {
            String levels = jsonValue.name;
            if (levels.contains("-")) {
                String[] minMax = levels.split("-");
                this.levelStart = Integer.parseInt(minMax[0]);
                this.levelEnd = Integer.parseInt(minMax[1]);
            } else {
                this.levelStart = Integer.parseInt(levels);
                this.levelEnd = Integer.parseInt(levels);
            }
            defaultMap = jsonValue.asString();
        }
    }

    // Cycles through the maps, switching every mapChangeInterval levels from levelStart
    public String getMapForLevel(int level) {
        // mapChangeInterval stays 0 in the single-entry shape, so the default map is returned and
        // the division below is never reached.
        if (mapChangeInterval == 0)
            return defaultMap;

        int levelDiff = level - levelStart;
        // Example: levelStart 10, interval 3 and three maps. Level 17 gives 7 / 3 = 2 and 2 % 3 =
        // 2, the third map. Level 19 gives 9 / 3 = 3, which wraps to index 0.
        int mapIndex = levelDiff / mapChangeInterval;
        mapIndex %= maps.length;
        return maps[mapIndex];
    }

}
