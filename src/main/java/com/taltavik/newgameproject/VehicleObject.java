/*
 * Represents a Spine-animated vehicle whose skeleton supplies both its drawing and its colliders.
 * initialize loads the shared vehicle assets and starts the walkForward animation with the
 * skeleton flipped and the root bone scaled to the object. It then builds a skeleton collider
 * group in the "rideableVehicle" state and looks up named boxes and bones. Each update runs
 * physics first, then refreshes the animation, then moves the collision bounds, and paint draws
 * the skeleton followed by the colliders.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.SpineAnimationPlayer;
import collision.SkeletonColliderGroup;

/**
 * Rideable vehicle object.
 */
public class VehicleObject extends AnimatedGameObject {
    /**
     * Collider indices are looked up by the names "boundingbox" and "boundingbox2".
     */
    public int boundingBoxId;
    public int secondBoundingBoxId;
    /**
     * Bones are found by the names "bone2" and "A"; Spine's findBone returns null when no bone has
     * that name.
     */
    public Bone secondBone;
    public Bone mainBone;
    public Bone unusedBone;   // never assigned a bone
    public boolean isDeallocated = false;
    /**
     * The skeleton and colliders are built straight after the superclass constructor.
     */
    public VehicleObject(MapObjectData mapObjectData) {
        super(9001, mapObjectData);
        initialize();
    }

    @Override
    public void _deallocateClass() {
        // The flag only blocks re-entry while teardown runs and is cleared at the end.
        if(isDeallocated) return;
        isDeallocated = true;
        secondBone = null;
        mainBone = null;
        unusedBone = null;
        super._deallocateClass();
        isDeallocated = false;
    }

    @Override
    public void deallocate() {

    }


    public void initialize() {
        GameAssets.loadVehicle();
        animation = new BoneAnimationController(this, GameAssets.vehicleSkeleton, true);
        animation.select(GameIds.EnemyStates.walkForward, false, -1);
        animation.skeletonBridge.skeleton.setFlipX(true);
        // The root bone takes the object's scale, and refresh poses the skeleton before the
        // collider group is built from it.
        animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.refresh();
        collision = new SkeletonColliderGroup(animation.skeletonBridge.skeleton, this);
        boundingBoxId = ((SkeletonColliderGroup) collision).indexOfName("boundingbox");
        secondBoundingBoxId = ((SkeletonColliderGroup) collision).indexOfName("boundingbox2");
        collision.setState("rideableVehicle");
        gravity = 1;
        maxVelocityY = 4;
        secondBone = animation.skeletonBridge.skeleton.findBone("bone2");
        mainBone = animation.skeletonBridge.skeleton.findBone("A");
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector32 cameraPos) {
        SpineAnimationPlayer.drawLayer(polyBatch, animation.skeletonBridge.skeleton, cameraPos);
        collision.draw(polyBatch, cameraPos);
    }

    @Override
    public void update() {
        // Physics moves the object before the skeleton is posed and the collider bounds follow the
        // new pose.
        PhysicsUtils.updatePhysics(this);
        animation.refresh();
        collision.updateBounds();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
