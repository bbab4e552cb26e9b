package autocomplete;

import app.collections.ObjectArrayList;

import com.taltavik.gamemanager.GameEntity;

/**
 * Per-frame counts of the map: which entities were painted and updated, and named figures, shown
 * in the stats window while it is open (enabled).
 */
public abstract class DebugStats {

    public static boolean enabled;
    public static int updateCount;
    public static final ObjectArrayList paintedEntities = new ObjectArrayList();
    public static final ObjectArrayList updatedEntities = new ObjectArrayList();

    public static void show(String name, Object value) {
        StatsWindow.showValue(name, value);
    }

    public static void setStat(String name, String value) {
        show(name, value);
    }

    public static void setStatNumber(String name, int value) {
        show(name, value);
    }

    public static void trackEntity(GameEntity entity) {
        if (enabled) {
            paintedEntities.add(entity);
            show("painted entities", paintedEntities.size());
        }
    }

    public static void trackUpdate(GameEntity entity) {
        if (enabled) {
            updatedEntities.add(entity);
            show("updated entities", updatedEntities.size());
        }
    }
}
