package autocomplete;

import app.collections.ObjectArrayList;
import app.screens.GameplayView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.platform.Bitmap;

import java.util.HashMap;

/**
 * The "Entity Editor" window (desktop). The editor panel pauses gameplay; a tap picks a map entity
 * into the edit list (its start state is kept in snapshots), held arrow keys move the picked
 * entities (each frame the window is stepped), the mouse wheel changes their depth, R puts them back,
 * and Escape closes the panel, logging the changed entities as offsets (EntitySnapshot.serialize).
 */
public class EntityEditorWindow extends DebugWindow {

    public static final float MOVE_STEP = 1f;

    public static EntityEditorWindow instance;
    /** The editor panel is on screen. */
    public static boolean opened;
    /** The editor window is open. */
    public static boolean editorActive;
    /** The editor holds the camera (the camera controller leaves it alone). */
    public static boolean enabled;
    /** The mouse wheel goes to the editor. */
    public static boolean scrollActive;
    /** Start state of each edited entity, by entity. */
    public static final HashMap snapshots = new HashMap();
    public static final EditorPanel editorPanel = new EditorPanel();

    public final ObjectArrayList entries = new ObjectArrayList();
    public int heldKey = -1;
    public long lastMoveFrame = -1;

    /**
     * The panel the debug key opens during gameplay.
     */
    public static class EditorPanel {
        public void show() {
            opened = true;
            enabled = true;
            scrollActive = true;
            GameplayView.setRunning(false);
            DebugManager.enableWindow("Entity Editor");
        }

        public void hide() {
            opened = false;
            enabled = false;
            scrollActive = false;
            getInstance().exportChanges();
            GameplayView.setRunning(true);
        }
    }

    public static EntityEditorWindow getInstance() {
        if (instance == null) {
            instance = new EntityEditorWindow();
        }
        return instance;
    }

    /** Mouse wheel: moves the picked entities in depth. */
    public static void scroll(float amount) {
        EntityEditorWindow editor = getInstance();
        for (int i = 0; i < editor.entries.size(); i++) {
            GameEntity entity = (GameEntity) editor.entries.get(i);
            entity.position.z += amount;
            entity.drawOrder = entity.position.z;
            SceneEditor.updateDrawOrder(entity);
        }
    }

    public void keyPressed(int keyCode, int value) {
        if (!opened) return;
        if (keyCode == Input.Keys.ESCAPE) {
            editorPanel.hide();
        } else if (keyCode == Input.Keys.R) {
            for (int i = 0; i < entries.size(); i++) {
                EntitySnapshot snapshot = (EntitySnapshot) snapshots.get(entries.get(i));
                if (snapshot != null) snapshot.restoreStart();
            }
        } else {
            heldKey = keyCode;
        }
    }

    public void keyReleased(int keyCode, int value) {
        if (keyCode == heldKey) {
            heldKey = -1;
        }
    }

    /** Logs every edited entity that differs from its start state. */
    public void exportChanges() {
        for (int i = 0; i < entries.size(); i++) {
            EntitySnapshot snapshot = (EntitySnapshot) snapshots.get(entries.get(i));
            if (snapshot != null && !snapshot.isUnchanged()) {
                DebugManager.logInfo("Entity Editor: " + snapshot.owner.name + " " + snapshot.serialize());
            }
        }
    }

    @Override
    public void onOpen(String text) {
        editorActive = true;
    }

    @Override
    public void onClose(String text) {
        editorActive = false;
        if (opened) editorPanel.hide();
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        if (!opened) return;
        GameEntity entity = EntitySelector.pick(x, y);
        if (entity == null) {
            entries.clear();
            return;
        }
        if (!snapshots.containsKey(entity)) {
            snapshots.put(entity, new EntitySnapshot(entity));
        }
        if (!entries.contains(entity)) {
            entries.add(entity);
        }
    }

    /**
     * Held arrow keys move the picked entities, once per frame (gameplay and DebugManager may both
     * step the window in one frame).
     */
    @Override
    public void onUpdate() {
        long frameId = Gdx.graphics.getFrameId();
        if (!opened || heldKey < 0 || frameId == lastMoveFrame) return;
        lastMoveFrame = frameId;
        float dx = heldKey == Input.Keys.LEFT ? -MOVE_STEP : heldKey == Input.Keys.RIGHT ? MOVE_STEP : 0;
        float dy = heldKey == Input.Keys.UP ? -MOVE_STEP : heldKey == Input.Keys.DOWN ? MOVE_STEP : 0;
        for (int i = 0; i < entries.size(); i++) {
            GameEntity entity = (GameEntity) entries.get(i);
            entity.position.x += dx;
            entity.position.y += dy;
        }
    }

    /** Gameplay was torn down: its entities are gone, so the edit list and snapshots are dropped. */
    public static void reset() {
        EntityEditorWindow editor = getInstance();
        editor.entries.clear();
        editor.heldKey = -1;
        snapshots.clear();
        opened = false;
        enabled = false;
        scrollActive = false;
    }

    @Override
    public void render(PolygonSpriteBatch batch, float alpha) {
        if (GameMap.getInstance() == null) return;
        for (int i = 0; i < entries.size(); i++) {
            ((GameEntity) entries.get(i)).drawBounds(batch, GameMap.cameraOffset);
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        if (!opened) return;
        Bitmap.drawText(batch, "ENTITY EDITOR: tap picks, arrows move, wheel depth, R reverts, Esc closes", GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.95f, 255, 128, 0, 255);
        for (int i = 0; i < entries.size(); i++) {
            EntitySnapshot snapshot = (EntitySnapshot) snapshots.get(entries.get(i));
            if (snapshot != null) {
                Bitmap.drawText(batch, snapshot.owner.name + ": " + snapshot, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.1f + i * Bitmap.getFontHeight(), 255, 128, 0, 255);
            }
        }
    }
}
