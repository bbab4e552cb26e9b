package com.taltavik.newgameproject;

import app.collections.ObjectArrayList;
import app.entities.Selectable;
import app.entity.LockableEntity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.platform.Bitmap;

/**
 * The touch control layer of app.entities.GameScreen. Its rects are the buttons of the GUI map
 * that was current when loadAssets ran. defaultRect is the first of them, the focus a paused
 * screen goes back to; selectedRect is the rect pressed last. A press goes to the rect under the
 * pointer and its release to the same rect.
 */
public class PathRect {

    public static ObjectArrayList<Selectable> rects = new ObjectArrayList<Selectable>();
    public static Selectable defaultRect;
    public static Selectable selectedRect;

    public LockableEntity pressedRect;
    public boolean paused;
    public boolean active = true;

    /** Collects the current map's buttons; the map must be loaded first. */
    public static void loadAssets() {
        rects.clear();
        defaultRect = null;
        selectedRect = null;
        GameMap map = GameMap.getInstance();
        if (map == null || map.clickables == null) return;
        for (int i = 0; i < map.clickables.size(); i++) {
            Object button = map.clickables.get(i);
            if (button instanceof Selectable) rects.add((Selectable) button);
        }
        if (rects.size() > 0) defaultRect = rects.get(0);
        selectedRect = defaultRect;
    }

    public void pause() {
        paused = true;
        pressedRect = null;
    }

    public void resume() {
        paused = false;
    }

    public void deactivate() {
        active = false;
        pressedRect = null;
    }

    public void pointerPressed(int x, int y) {
        if (paused || !active || GameMap.getInstance() == null) return;
        LockableEntity entity = GameMap.getInstance().findTopEntityAt(x, y);
        if (entity == null || !rects.contains(entity)) return;
        pressedRect = entity;
        selectedRect = entity;
        entity.onPressed(0, x, y);
    }

    public void pointerReleased(int x, int y) {
        LockableEntity entity = pressedRect;
        pressedRect = null;
        if (entity != null && active) entity.onReleased(0, x, y);
    }

    /** A selected rect that was hidden or disabled gives way to defaultRect. */
    public void update() {
        if (selectedRect != null && (selectedRect.isHidden() || selectedRect.isDisabled())) {
            selectedRect = defaultRect;
        }
    }

    /** Outlines the rect held down. */
    public void paint(PolygonSpriteBatch batch) {
        if (pressedRect == null || paused) return;
        Bitmap.drawRectOutlineFloat(batch, pressedRect.left, pressedRect.top, pressedRect.right - pressedRect.left,
                pressedRect.bottom - pressedRect.top, 255, 255, 255, 200, 3);
    }

    public void deallocate() {
        pressedRect = null;
        active = false;
    }
}
