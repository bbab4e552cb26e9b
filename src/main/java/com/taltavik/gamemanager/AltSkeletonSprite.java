/*
 * Skeleton sprite that, while useAltAnims is set, plays altHitAnim for state 2 and a looping
 * altLoopAnim for state 1, and handles their completions itself. Every other state and completion
 * goes to SkeletonSprite, as it does for all of them once useAltAnims is cleared.
 */
package com.taltavik.gamemanager;

import app.collections.EntityFilter;
import com.taltavik.platform.SpineAnimationPlayer;

public class AltSkeletonSprite extends SkeletonSprite{

    public boolean useAltAnims;
    public int altLoopAnim;
    public int altHitAnim;
    public int altIdleAnim;

    public AltSkeletonSprite(int id) {
        super(id);
    }

    /**
     * Uses the shared SkeletonSprite.initialize. useAltAnims is still false at that point, so the
     * first setState(0) plays the base state-0 animation, and the alt fields only take effect once
     * they are set afterwards.
     */
    public static AltSkeletonSprite createAltSkeleton(int id, SpineAnimationPlayer skeleton, float x, float y, String[] animation, EntityFilter filter) {
        AltSkeletonSprite obj = new AltSkeletonSprite(id);
        initialize(skeleton,  (int) x, (int)y, animation, filter, obj);
        return obj;
    }

    @Override
    public void setState(int val) {
        if(isAltMode() && val == 2){
            state = val;
            playAnimation(altHitAnim, false);
        }else if(isAltMode() && val == 1){
            state = val;
            playAnimation(altLoopAnim, true);
        }else{
            super.setState(val);
        }

    }

    public boolean isAltMode(){
        return useAltAnims;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {
        // Alt ids are compared before the base ids only while useAltAnims is set, so an unset alt
        // field (0) does not take over base completions.
        if(isAltMode() && id == altIdleAnim){
            setState(1);
        }else if(isAltMode() && id == altHitAnim){
            if(listener != null)
                listener.rejects(this);
            setState(1);
            onAnimationFinished();
        }else{
            super.animationStateCompleteOfSkeleton(id);
        }

    }

    @Override
    public boolean containsPoint(int x, int y){
        return super.containsPoint(x,y);
    }

}
