/*
 * Keeps its own list of the entities in the map's paint list, refilled by each update call;
 * drawOverlay outlines each one's bounds and drawLabels writes each name at its top-left. Both
 * draw calls read only that list, so update must run first for them to show the current frame, and
 * reset empties it.
 */
package overlay;

import app.collections.ObjectArrayList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

/**
 * The map's debug overlay: the bounds and names of the entities being painted.
 */
public class OverlayRenderer {
    private static final ObjectArrayList<GameEntity> shown = new ObjectArrayList<>();

    public static void initialize() {
        reset();
    }

    public static void reset() {
        shown.clear();
    }

    /** Takes the entities of the current paint list. */
    public static void update() {
        shown.clear();
        GameMap map = GameMap.getInstance();
        // With no map or paint list the list stays empty and both draw calls draw nothing.
        if (map == null || map.paintList == null) {
            return;
        }
        for (int i = 0; i < map.paintList.size(); i++) {
            shown.add((GameEntity) map.paintList.get(i));
        }
    }

    public static void drawOverlay(PolygonSpriteBatch batch, Vector32 offset) {
        for (int i = 0; i < shown.size(); i++) {
            GameEntity e = shown.get(i);
            // Width is right minus left and height bottom minus top: left 10, right 50, top 20,
            // bottom 80 with offset (5, 5) outlines 40 by 60 at (5, 15).
            Bitmap.drawRectOutlineFloat(batch, e.left - offset.x, e.top - offset.y, e.right - e.left, e.bottom - e.top, 0, 255, 255, 160, 1);
        }
    }

    public static void drawLabels(PolygonSpriteBatch batch, Vector32 offset) {
        for (int i = 0; i < shown.size(); i++) {
            GameEntity e = shown.get(i);
            // Entities without a name get only the outline.
            if (e.name != null) {
                Bitmap.drawText(batch, e.name, e.left - offset.x, e.top - offset.y, 0, 255, 255, 220);
            }
        }
    }
}
