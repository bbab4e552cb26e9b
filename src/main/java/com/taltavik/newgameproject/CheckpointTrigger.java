package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import app.collections.PropertyMap;
import collision.BoundsCollision;

/**
 * Trigger zone placed on the map that only collides with the player.
 * Holds the switches to activate and the checkpoint position.
 */
public class CheckpointTrigger extends AnimatedGameObject {

    /**
     * Checkpoint state shown in the debug overlay.
     */
    public boolean active;

    /**
     * Position and switch IDs associated with this checkpoint
     */
    public CheckpointData checkpointData;

    public boolean deallocating = false;

    /**
     * Creates a checkpoint trigger from map data.
     */
    public CheckpointTrigger(MapObjectData map) {
        super(358, map);
        // The collision box is built from the map bounds and filtered to the player only. paint
        // and updateObjectBounds both read it, so it must exist before either runs.
        collision = new BoundsCollision(this, map.bounds);
        collision.setFilter("onlyWithPlayer");
    }

    @Override
    public void update() {

    }

    /**
     * Parses PropertyMap data:
     * - checkpointSwitchToActivate → comma separated list of switch IDs
     * The checkpoint location is the object's position.
     */
    public final void loadCheckpointData(PropertyMap props) {

        // When present, the property must be a String; any other type throws ClassCastException.
        String switchIds = (String) props.get("checkpointSwitchToActivate");

        if (switchIds != null) {

            // Pieces are not trimmed, so "a, b" gives "a" and " b". split drops trailing empty
            // pieces, so "a,b," gives two IDs, while an empty string gives one empty ID.
            String[] switchIdsArray = switchIds.split(",");

            checkpointData = new CheckpointData(
                    switchIdsArray,
                    position.x,
                    position.y
            );

        } else {

            // With no property the ID array is empty, so checkpointData is never null once loaded.
            checkpointData = new CheckpointData(
                    new String[]{},
                    position.x,
                    position.y
            );
        }
    }

    /**
     * Guards against re-entrant deallocation.
     */
    @Override
    public void _deallocateClass() {
        // A nested call during the super deallocation returns at once. The flag is cleared
        // afterwards, so a later separate call runs again.
        if(deallocating)
            return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * Draws only the collision shape.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 backgroundPos) {
        collision.paint(polygonSpriteBatch, backgroundPos);
    }

    @Override
    public void onSwitchEvent(Switch_v2 gameObject, String eventName, float eventId) {

    }

    @Override
    public boolean shouldUpdateObject(Bounds tileMapBounds) {
        return super.shouldUpdateObject(tileMapBounds);
    }

    /**
     * Loads checkpoint data once all map objects have been created.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Runs after all map objects exist, so position is final when it is copied into the
        // checkpoint data.
        PropertyMap customData = entityMapInfo.properties;
        loadCheckpointData(customData);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Re-calculates bounding box from the collision shape.
     */
    @Override
    public void updateObjectBounds() {
        // Bounds come from the collision box, not from the animation.
        left = collision.getLeft();
        right = collision.getRight();
        top = collision.getTop();
        bottom = collision.getBottom();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int track) {

    }


    /**
     * Debug overlay showing checkpoint state.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector32 backgroundPos) {
        drawString(polygonSpriteBatch, "checkpoint: " + this.active, 0, backgroundPos);
    }

    @Override
    public void deallocate() {

    }
}
