package com.taltavik.gamemanager;

import app.objects.SkeletonHolder;

/**
 * BoneAnimationController under the name its callers use.
 */
public class SkeletonAnimation extends BoneAnimationController {

    public SkeletonAnimation(GameEntity entity, SkeletonHolder holder) {
        super(entity, holder);
    }
}
