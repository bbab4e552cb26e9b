package app.boosters;

import com.taltavik.newgameproject.GameAssets;

/**
 * Booster ids set in the config strings: "resetBoosters" = "first,second" names the two boosters
 * whose counters are cleared with the level's booster counters.
 */
public class BoosterConfig {
    public static class Ids {
        public static String firstId = resetBooster(0);
        public static String secondId = resetBooster(1);

        public static String resetBooster(int index) {
            String list = GameAssets.configStrings == null ? null : (String) GameAssets.configStrings.get("resetBoosters");
            if (list == null) return null;
            String[] ids = list.split(",");
            return index < ids.length ? ids[index].trim() : null;
        }
    }
}
