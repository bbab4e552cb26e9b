package autocomplete;

import app.collections.ObjectArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.platform.Bitmap;

/**
 * The "Entity Selector" window: a tap selects the map entity nearest to it (within PICK_RADIUS);
 * its name and position are shown and its bounds drawn.
 */
public class EntitySelector extends DebugWindow {

    public static final float PICK_RADIUS = 60;

    public static EntitySelector instance;

    public GameEntity selected;

    public static EntitySelector getInstance() {
        if (instance == null) {
            instance = new EntitySelector();
        }
        return instance;
    }

    /** The painted map entity nearest to the screen point, or null when none is near. */
    public static GameEntity pick(int screenX, int screenY) {
        GameMap map = GameMap.getInstance();
        if (map == null || map.paintList == null) return null;
        float worldX = DebugManager.toWorldX(screenX);
        float worldY = DebugManager.toWorldY(screenY);
        GameEntity best = null;
        float bestDistance = PICK_RADIUS * PICK_RADIUS;
        ObjectArrayList entities = map.paintList;
        for (int i = 0; i < entities.size(); i++) {
            GameEntity entity = (GameEntity) entities.get(i);
            if (entity == null || entity.position == null) continue;
            float dx = entity.position.x - worldX;
            float dy = entity.position.y - worldY;
            if (dx * dx + dy * dy < bestDistance) {
                bestDistance = dx * dx + dy * dy;
                best = entity;
            }
        }
        return best;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        selected = pick(x, y);
    }

    @Override
    public void onClose(String text) {
        selected = null;
    }

    /** A selection whose entity went with its map (released, no position left) is dropped. */
    private boolean hasSelection() {
        if (selected != null && selected.position == null) selected = null;
        return selected != null;
    }

    @Override
    public void render(PolygonSpriteBatch batch, float alpha) {
        if (hasSelection() && GameMap.getInstance() != null) {
            selected.drawBounds(batch, GameMap.cameraOffset);
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        if (!hasSelection()) return;
        Bitmap.drawText(batch, selected.name + " (" + selected.position.x + ", " + selected.position.y + ", " + selected.position.z + ")",
                GameManager.screenWidth * 0.3f, GameManager.screenHeight * 0.9f, 0, 255, 0, 255);
    }
}
