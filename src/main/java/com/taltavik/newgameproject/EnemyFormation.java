package com.taltavik.newgameproject;

import app.objects.SkeletonHolder;
import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.SpineAnimationPlayer;
import enemies.EnemyBase;

/**
 * The formation skeleton an enemy carries on its "formation" bone. It follows the bone every
 * update and plays the animation an animation event of the enemy names.
 */
public class EnemyFormation {
    public Bone bone;
    public EnemyBase owner;
    public SpineAnimationPlayer animation;

    public EnemyFormation(Bone bone, SkeletonHolder skeletonHolder, EnemyBase owner) {
        this.bone = bone;
        this.owner = owner;
        if (skeletonHolder == null) {
            GameAssets.loadFormation();
            skeletonHolder = GameAssets.formationSkeleton;
        }
        this.animation = new SpineAnimationPlayer(null, skeletonHolder);
        update();
    }

    /**
     * Events whose name matches an animation of the formation skeleton play that animation once.
     */
    public void handleAnimEvent(String eventName) {
        if (animation.skeleton.getData().findAnimation(eventName) != null) {
            animation.setAnimationByNameLooping(eventName, false);
        }
    }

    public void update() {
        if (bone != null) {
            animation.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
        }
        animation.update();
    }
}
