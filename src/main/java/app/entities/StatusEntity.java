/*
 * A map object that forwards its work to OverlayManager. The constructor calls init with the
 * object's map position, update calls onDrag with the current position each frame, and paint calls
 * draw with the camera position. Both bounds checks and shouldUpdateObject return true for any
 * bounds. onCreatedAllObjects only defers to the base class, and the reset and animation callbacks
 * are empty.
 */
package app.entities;

import app.shop2.OverlayManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;

public class StatusEntity extends AnimatedGameObject {
    public StatusEntity(MapObjectData o) {
        super(-1, o);
        OverlayManager.init(position.x, position.y);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds bounds) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Bounds bounds) {
        return true;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraPos) {
        OverlayManager.draw(polygonSpriteBatch, cameraPos);
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean shouldUpdateObject(Bounds cameraBound) {
        return true;
    }

    @Override
    public void animationEvent(int typeCode, float f, String str) {
    }

    @Override
    public void animationStateComplete(int typeCode) {
    }

    @Override
    public void update() {
        // The current position is passed on every update, so any change to it reaches
        // OverlayManager on the next frame.
        OverlayManager.onDrag(position.x, position.y);
    }

}
