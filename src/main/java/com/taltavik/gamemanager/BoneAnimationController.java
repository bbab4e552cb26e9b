package com.taltavik.gamemanager;

import app.objects.SkeletonHolder;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.platform.SpineAnimationPlayer;

/**
 * An entity animation played by a Spine skeleton (skeletonBridge) that follows the entity's
 * position; rows is the id of the animation playing, and the size is that of the skeleton's data.
 */
public class BoneAnimationController extends AnimationController {

    public BoneAnimationController(GameEntity entity, SpineAnimationPlayer player) {
        this.entity = entity;
        this.skeletonBridge = player;
        this.currentIndex = -1;
    }

    public BoneAnimationController(GameEntity entity, SkeletonHolder holder) {
        this(entity, new SpineAnimationPlayer(entity, holder));
    }

    public BoneAnimationController(GameEntity entity, SkeletonHolder holder, boolean flag) {
        this(entity, new SpineAnimationPlayer(entity, holder, flag));
    }

    @Override
    public void select(int row, boolean force, int loops) {
        if ((rows == row && force) || rows != row) {
            columns = 0;
            currentIndex = loops;
            skeletonBridge.setAnimation(row, loops);
        }
        rows = row;
    }

    /** Places the skeleton at its entity's position and advances it by one frame. */
    @Override
    public void refresh() {
        skeletonBridge.skeleton.setPosition(entity.position.x, entity.position.y);
        skeletonBridge.update();
    }

    @Override
    public int getColumns() {
        return (int) skeletonBridge.skeleton.getData().getWidth();
    }

    @Override
    public int getRows() {
        return (int) skeletonBridge.skeleton.getData().getHeight();
    }

    /** Like refresh, but places the skeleton at (x, y), turned by rotation degrees. */
    public void applyBone(float x, float y, int rotation) {
        Skeleton skeleton = skeletonBridge.skeleton;
        skeleton.setPosition(x, y);
        skeleton.getRootBone().setRotation(rotation);
        skeleton.updateWorldTransform();
        skeletonBridge.update();
    }
}
