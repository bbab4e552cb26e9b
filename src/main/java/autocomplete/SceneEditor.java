package autocomplete;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;

/**
 * Keeps the map's paint order in step after an editor changes an entity's depth.
 */
public abstract class SceneEditor {
    public static void updateDrawOrder(GameEntity entity) {
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().sortPaintList();
        }
    }
}
