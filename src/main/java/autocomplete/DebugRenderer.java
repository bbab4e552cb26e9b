package autocomplete;

import com.taltavik.gamemanager.GameEntity;

/**
 * Debug read-outs drawn for map entities, through the stats window.
 */
public abstract class DebugRenderer {
    /** How many enemies of a spawner are alive, under the spawner's name. */
    public static void drawEntityCount(GameEntity spawner, int liveEnemies) {
        StatsWindow.showValue("alive " + spawner.name, liveEnemies);
    }
}
