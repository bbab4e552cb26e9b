/*
 * A pooled combo popup game object that plays a one-shot Spine animation and then asks to be
 * removed. initPool fills a static InstancePool with 15 instances and obtain hands them out.
 * onDestroy returns an instance to that pool if it still exists. releaseAll deallocates every
 * pooled instance and disposes the pool. Each frame, update copies the object's X scale onto the
 * skeleton root before refreshing, and paint draws that skeleton relative to the camera.
 */
package food;

import app.collections.ObjectArrayList;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.InstancePool;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineAnimationPlayer;
import app.collections.PlatformService2;

/**
 * A combo popup; instances come from a single static pool shared by all of them.
 */
public class ComboText extends AnimatedGameObject {

    /**
     * Null until initPool runs, and null again after releaseAll or resetPool. obtain uses it
     * without a check, so initPool must run first; onDestroy checks it and skips recycling when it
     * is null.
     */
    public static InstancePool comboPool;
    public static int comboAnim = PlatformService2.hashString("combo"), blankAnim = PlatformService2.hashString("blank");

    /**
     * Walks each per-class list in the pool, deallocates every non-null instance, clears the list,
     * then disposes the pool. The field ends as null even when no pool existed.
     */
    public static void releaseAll() {
        if (comboPool != null) {
            Object[] instances = comboPool.pools.valueArray();
            for (int i = 0; i < comboPool.pools.size(); i++) {
                ObjectArrayList<?> allocatedInstances = (ObjectArrayList<?>) instances[i];
                for (int j = 0; j < allocatedInstances.size(); j++) {
                    if (allocatedInstances.get(j) != null) ((ComboText) allocatedInstances.get(j))._deallocateClass();
                }
                allocatedInstances.clear();
            }
            comboPool.dispose();
        }
        comboPool = null;
    }

    public static ComboText obtain() {
        ComboText fallback = (ComboText) comboPool.obtain(ComboText.class);
        DebugManager.logMessage("ComboText Pool Empty", (short) 2);
        return fallback;
    }

    /**
     * Unlike releaseAll, this only drops the reference and deallocates nothing.
     */
    public static void resetPool() {
        comboPool = null;
    }

    public static void initPool() {
        try {
            // The pool is assigned before preallocate runs, so if preallocate throws, the
            // exception is printed and a pool that may be partly filled stays in place.
            comboPool = new InstancePool();
            comboPool.preallocate(ComboText.class, 15);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ComboText() {
        super(0);
        animation = new BoneAnimationController(this, GameAssets.comboTextSkeleton);
    }

    @Override
    public void update() {
        // setScale(float) sets both axes of the root bone, so the popup scales uniformly by the
        // object's X scale.
        animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX());
        animation.refresh();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraPos) {
        SpineAnimationPlayer.drawLayer(polygonSpriteBatch, animation.skeletonBridge.skeleton, cameraPos);
    }

    /**
     * The combo animation plays once; the popup then goes blank and leaves the map.
     */
    @Override
    public void animationStateComplete(int id) {
        if (id == comboAnim) {
            animation.select(blankAnim, false, -1);
            setRemove(true);
        }
    }

    @Override
    public void onDestroy() {
        if (comboPool != null) {
            comboPool.recycle(this);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void resetGameObject() {
    }
}
