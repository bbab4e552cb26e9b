/*
 * A map object with no behaviour of its own that, after every map object has been created, adds
 * itself beneath each entity named in its comma-separated belongsTo property. Its update, event
 * and bounds hooks do nothing, and it reports itself inside any update or culling bounds. It draws
 * only a point at its position, and only when top-level debug is on.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import autocomplete.DebugManager;

public class BelongsToObject extends AnimatedGameObject {
    /**
     * True only while super._deallocateClass runs, so a nested call to _deallocateClass made
     * during that teardown returns at once instead of tearing down a second time.
     */
    public boolean deallocating = false;


    public BelongsToObject(MapObjectData po) {
        super(-1, po);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Read here rather than at construction because the lookup needs the named parents to be
        // registered in GameMap.namedEntities already; a missing property leaves the object
        // attached to nothing.
        String names = (String) entityMapInfo.properties.get("belongsTo");
        if (names != null) {
            // The names are trimmed, so spaces around the commas are allowed. Unknown
            // names are skipped, and one object may join several parents.
            String[] parentNames = names.split(",");
            for (int i = 0; i < parentNames.length; i++) {
                String name = parentNames[i].trim();
                GameEntity e = (GameEntity) GameMap.namedEntities.get(name);
                if (e != null) {
                    e.addObjectBottom(this);
                }
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector32) {
        if (DebugManager.topLevelDebug) {
            Bitmap.drawPoint(polygonSpriteBatch, this.position.x, this.position.y, vector32);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector32) {
        drawPosition(polygonSpriteBatch, vector32);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldUpdateObject(Bounds updateBounds) {
        // Returning true here and in areObjectBoundsInsideRect keeps the object in every update
        // and bounds test, whatever its position.
        return true;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 pSwitch_v2, String str, float f) {

    }

    @Override
    public void updateObjectBounds() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds bounds) {
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {

    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }
}
