/*
 * Watches this object's children and, once the trigger condition holds, activates the linked
 * Switch_v2 and marks itself for removal. The constructor reads the condition and bounds from map
 * data. onCreatedAllObjects snapshots the child count that the reduceChildren mode compares
 * against, and update first follows any parent bone before checking. Deallocation passes on to the
 * linked switch.
 */
package com.taltavik.newgameproject;

import app.collections.PlatformService2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import autocomplete.GameLogger;
import app.screens.GameplayView;

/**
 * A switch that activates its linked switch once its children are removed.
 */
public class ChildrenTriggeredSwitch extends AnimatedGameObject {

    /**
     * Stored in triggerMode. An unrecognised triggerCondition leaves triggerMode at 0, which
     * matches neither value, so the switch never fires.
     */
    private static final byte ZERO_CHILDREN = 1;
    private static final byte REDUCE_CHILDREN = 2;
    public Switch_v2 linkedSwitch;
    public int triggerMode;
    public int initialChildCount;
    /**
     * Set only while _deallocateClass runs, so a nested call back into this object returns at
     * once.
     */
    public boolean isDeallocating = false;
    public Vector32 cachedPosition;
    public boolean removeChildrenOnDie;

    public ChildrenTriggeredSwitch(int objectType, MapObjectData objectData) {
        super(objectType, objectData);
        initialize();
        readTriggerCondition(objectData);
        setBoundsFromData(objectData);
    }

    /**
     * Bounds entries are offsets from the current position, in the order left, top, right, bottom.
     */
    private void setBoundsFromData(MapObjectData objectData) {
        this.left = this.position.x + objectData.bounds[0];
        this.right = this.position.x + objectData.bounds[2];
        this.top = this.position.y + objectData.bounds[1];
        this.bottom = this.position.y + objectData.bounds[3];
    }

    public final void readTriggerCondition(MapObjectData objectData) {
        String childCondition = (String) objectData.attributes.getOrDefault("triggerCondition", "zeroChildren");
        if (childCondition.equals("zeroChildren"))
            triggerMode = ZERO_CHILDREN;
        else if (childCondition.equals("reduceChildren"))
            triggerMode = REDUCE_CHILDREN;

        // Defaults to true; only "true", ignoring case, removes the children along with this
        // object.
        removeChildrenOnDie = Boolean.parseBoolean((String) objectData.attributes.getOrDefault("removeChildrenOnDie", "true"));
    }

    public void initialize() {
    }

    /**
     * With 3 children at load, reduceChildren fires as soon as one is removed, while zeroChildren
     * fires only when none remain.
     */
    public final boolean isTriggerConditionMet() {
        return (triggerMode == ZERO_CHILDREN && childrenList.size() == 0) ||
               (triggerMode == REDUCE_CHILDREN && childrenList.size() < initialChildCount);
    }

    public void resetGameObject() {
    }

    public void delayedUpdate() {
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        if (linkedSwitch != null) linkedSwitch._deallocateClass();
        linkedSwitch = null;
        if (cachedPosition != null) cachedPosition.dispose();
        cachedPosition = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Counted after every map object exists, so children attached during loading are included.
        // Before this the count is 0, so reduceChildren can't be met.
        initialChildCount = childrenList.size();
    }

    public void removeChildrenOnSelfRemove() {
        if (removeChildrenOnDie) {
            super.removeChildrenOnSelfRemove();
        }
    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaAngle, float outVelocityX, float outVelocityY) {
        // A zero move of the parent leaves position, grid cell and children untouched.
        if (deltaAngle == 0 && deltaY == 0 && deltaX == 0) return;
        saveOldParameters();

        // Applies the parent's translation first. blendX and blendY then adjust the moved point
        // relative to the parent's position, and their result becomes the new position.
        float rotatedX1 = this.position.x += deltaX;
        float rotatedY1 = this.position.y += deltaY;

        rotatedX1 = GameUtils.blendX(this.parent.position.x, this.parent.position.y, rotatedX1, rotatedY1, outVelocityX, outVelocityY);
        float rotatedY2 = GameUtils.blendY(this.parent.position.x, this.parent.position.y, this.position.x, this.position.y, outVelocityX, outVelocityY);

        this.position.x = this.position.x + (rotatedX1 - this.position.x);
        this.position.y = this.position.y + (rotatedY2 - this.position.y);
        this.rotation = this.rotation + deltaAngle;

        // The spatial grid is refreshed only when a map exists and this object is registered in
        // it.
        if (GameMap.getInstance() != null && this.gameObject != null) {
            GameMap.getInstance().grid.updateEntity(this);
        }
        this.updateChildren();
    }

    @Override
    public void update() {
        // When attached to a skeleton bone, position, rotation and scale are copied from the bone
        // every frame before the trigger check.
        Bone parentBone = this.parentBone;
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = this.parentBone.getWorldY();
            rotation = this.parentBone.getRotation();
            setScale(this.parentBone.getScaleX(), this.parentBone.getScaleY());
        }
        if (isTriggerConditionMet()) {
            Switch_v2 s = linkedSwitch;
            if (s == null) {
                // A missing link is reported to both loggers, but the object is still marked for
                // removal.
                PlatformService2.logError(name, "Switch Missing");
                GameLogger.logAtLevel(name + ": Switch Missing", 1);
            } else {
                s.activate();
            }
            setRemove(true);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
    }

    @Override
    public void animationStateComplete(int state) {
    }

    @Override
    public void deallocate() {
    }

}
