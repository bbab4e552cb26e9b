/*
 * Builds one food's settings from a JSON node: its name, an inclusive coin range, a cost and a
 * level-to-chance map.
 */
package vallebex;

import app.collections.PropertyMap;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameUtils;

public class FoodConfig {
    public String name;
    public int cost;
    public int[] coinRange;
    public PropertyMap levelProbabilities;

    public FoodConfig(JsonValue config) {
        name = config.name;

        coinRange = GameUtils.parseIntRange(config.getString("coinsInWallet"));
        cost = config.get("cost").asInt();

        levelProbabilities = new PropertyMap();
        for (JsonValue entry : config.get("foodLevelProbability")) {
            // A key "level3" with value "25%" stores 3 mapped to 25.
            int level = Integer.parseInt(entry.name.replace("level", "").trim());
            int chance = Integer.parseInt(entry.asString().replace("%", "").trim());

            levelProbabilities.put(level, chance);
        }
    }

    public boolean isCoinInRange(int coins) {
        // Both ends count: with range 10 to 50, both 10 and 50 are in range.
        return coins >= coinRange[0] && coins <= coinRange[1];
    }
}
