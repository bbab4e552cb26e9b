package app.world;

import app.collections.ObjectArrayList;
import app.collections.PropertyMap;

/**
 * Progress kept for the running session: the objective texts still waiting to be shown when
 * gameplay starts (GameplayView copies them into its pending keys), and the player index chosen
 * for each level index. reset clears the pending texts; resetSession forgets the per-level choice.
 */
public class PlayerProgress {
    public static ObjectArrayList pendingObjectiveTexts = new ObjectArrayList();
    public static PropertyMap playerIndexByLevel = new PropertyMap();

    /**
     * The player index stored for the level, 0 when none was chosen.
     */
    public static int getPlayerIndex(int levelIndex) {
        Integer index = (Integer) playerIndexByLevel.get(levelIndex);
        return index == null ? 0 : index;
    }

    public static void reset() {
        pendingObjectiveTexts.clear();
    }

    public static void resetSession() {
        playerIndexByLevel.clear();
    }
}
