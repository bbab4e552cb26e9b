/*
 * A map object that draws nothing of its own and hands its work to MenuPanel. The constructor
 * passes the object's map position to MenuPanel.layout, update calls MenuPanel.update, and paint
 * calls MenuPanel.draw with the camera position. Both bounds checks and shouldUpdateObject return
 * true for any bounds they are given. The reset and animation callbacks are empty.
 */
package app.entities;

import app.shop2.MenuPanel;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;

public class InfoEntity extends AnimatedGameObject {
    public InfoEntity(MapObjectData o) {
        // The inherited position field is read only after super has run with the map data, so
        // layout gets this object's placement.
        super(-1, o);
        MenuPanel.layout(position.x, position.y);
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
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraPos) {
        MenuPanel.draw(polygonSpriteBatch, cameraPos);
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
        MenuPanel.update();
    }

}
