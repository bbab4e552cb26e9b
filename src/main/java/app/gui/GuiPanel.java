package app.gui;

import app.entities.AnimationListener;
import app.entities.Selectable;
import app.entity.LockableEntity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameMap;

/**
 * A GUI panel of a screen-map view (AnimationListener): with map files it loads them as the
 * current GUI map (the "|GUI" files of GameIds.CinematicNodes.getScreenMapFiles) and passes
 * pointer input to the map's buttons (LockableEntity: press, move, release). The view holds its
 * main panel in `panel`; panels shown over it (showScreen) get the view's input first. Subclasses
 * (OverlayScreen, RankUpHost, ...) draw and handle their own content through the same hooks.
 */
public class GuiPanel {
    public int id;
    public String[] mapFiles;
    public AnimationListener owner;
    /** The map this panel loaded, or null for a panel without map files. */
    public GameMap map;
    /** The button under the pointer since its press, until the release. */
    public LockableEntity pressedEntity;
    public boolean active = true;
    public boolean paused;
    public boolean disposed;

    public GuiPanel(int id, String[] mapFiles, AnimationListener owner) {
        this.id = id;
        this.mapFiles = mapFiles;
        this.owner = owner;
        if (mapFiles != null && mapFiles.length > 0) {
            map = GameMap.create();
            // Built by the map entity factory from each file's gameData, as the level select builds its GUI maps.
            map.loadMap(id, mapFiles, null, "", "gameData", new com.taltavik.newgameproject.Cutscene());
            map.start();
            // The view's camera starts on its map's camera node, as a level's does after its load;
            // the panel frees its own map (dispose), so the camera does not unload it again.
            app.camera.CameraController.restart(false);
            app.camera.CameraController.cameraOwner = null;
        }
    }

    public void paint(PolygonSpriteBatch batch) {
        if (map != null && !disposed) map.paint(batch);
    }

    /** The panel's own per-frame work; its map is updated by the view (AnimationListener.updateScreen). */
    public void update() {
    }

    public void pointerPressed(int pointerId, int x, int y) {
        if (map == null || !active || paused) return;
        pressedEntity = map.findTopEntityAt(x, y);
        if (pressedEntity != null) pressedEntity.onPressed(pointerId, x, y);
    }

    public void pointerDragged(int pointerId, int x, int y) {
        if (pressedEntity != null && active) pressedEntity.onTouch(pointerId, x, y);
    }

    /** True when a button took the release; the view is then told (onEvents). */
    public boolean pointerReleased(int pointerId, int x, int y) {
        LockableEntity entity = pressedEntity;
        pressedEntity = null;
        if (entity == null || !active) return false;
        entity.onReleased(pointerId, x, y);
        if (owner != null) owner.onEvents(entity);
        return true;
    }

    /** Key 118 presses the element the view's focus is on; the direction keys move the focus. */
    public void keyPressed(int keyCode) {
        if (owner == null || owner.cardSlot == null) return;
        owner.cardSlot.keyDown(keyCode);
        Selectable target = owner.cardSlot.getTouchTarget();
        if (keyCode == 118 && target != null) target.reset2();
    }

    public void keyReleased(int keyCode) {
        if (owner == null || owner.cardSlot == null) return;
        owner.cardSlot.keyUp(keyCode);
        Selectable target = owner.cardSlot.getTouchTarget();
        if (keyCode == 118 && target != null) target.release();
    }

    public void onNavigate(int dx, int dy) {
        if (owner != null && owner.cardSlot != null) owner.cardSlot.navigate(dx, dy);
    }

    public void pause() {
        paused = true;
        pressedEntity = null;
    }

    public void resume() {
        paused = false;
    }

    /** Stops input; notifyOwner also tells the view that this panel closed. */
    public void deactivate(boolean notifyOwner) {
        active = false;
        pressedEntity = null;
        if (notifyOwner && owner != null) owner.onPopupClosed();
    }

    /** Shown by the view (showScreen). */
    public void onShow() {
        active = true;
    }

    /** Taken off the view (closeScreen). */
    public void onHide() {
        pressedEntity = null;
    }

    /** The view closed this panel; release also frees it. */
    public void onClose(boolean release) {
        active = false;
        if (release) dispose();
    }

    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    public void animationStateComplete(int trackIndex) {
    }

    public void dispose() {
        if (disposed) return;
        disposed = true;
        pressedEntity = null;
        if (map != null && GameMap.getInstance() == map) map.deallocate();
        map = null;
        owner = null;
    }
}
