/*
 * Base for pooled trail effects that are animated game objects. Instances come from the shared
 * static trailPool through obtainTrail, which the two shorter factories call with preset
 * arguments. _deallocateStatic tears the whole pool down, after which trailPool is null until set
 * again.
 */
package com.taltavik.newgameproject;

import firebase.PoolObjectTracker;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import autocomplete.DebugManager;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.InstancePool;
import com.taltavik.gamemanager.Vector32;

public abstract class VfxTrail extends AnimatedGameObject {


    public static InstancePool trailPool;
    public static final int smallBlastId = PlatformService2.hashString("smallBlast");

    /**
     * Takes a VfxTrail instance from trailPool and passes it to PoolObjectTracker before the null
     * check; a null result is logged and returned.
     */
    public static VfxTrail obtainTrail(int vfxId, float x, float y, boolean normalBlast, int layer, float rotation, float alpha, boolean normalize, float shadowOffsetX, float shadowOffsetY, float scale, float spacing, Bone bone, GameEntity parent,boolean attachDone, boolean scaleDecrease) {
        VfxTrail trail = (VfxTrail) trailPool.obtain(VfxTrail.class);
        PoolObjectTracker.track(trail);
        if (trail != null) return trail;

        DebugManager.logInfo("VFX TRAIL Pool Empty");
        return null;
    }

    public static VfxTrail obtainTrailAt(int vfxId, float x, float y, boolean normalBlast, int layer, float rotation, float alpha, boolean normalize, float shadowOffsetX, float shadowOffsetY, float scale, float spacing, GameEntity parent) {
        return obtainTrail(vfxId, x, y, normalBlast, layer, rotation, alpha, normalize, shadowOffsetX, shadowOffsetY, scale, spacing, null, parent, true, false);
    }


    public static VfxTrail obtainTrailFromPoint(int vfxId, Vector32 point, boolean flip, int layer, float rotation, float scale, GameEntity parent) {
        // Passes normalize false and 1 for shadow offsets, scale and spacing; the caller's scale
        // goes in the alpha position.
        return obtainTrailAt(vfxId, point.x, point.y, flip, layer, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, parent);
    }

    /**
     * Every non-null pooled trail is tracked and deallocated, each list cleared, then the pool
     * deallocated and the static field nulled.
     */
    public static void _deallocateStatic() {
        InstancePool pool = VfxTrail.trailPool;
        if (pool != null) {
            Object[] lists = pool.pools.valueArray();
            for (int i = 0; i < VfxTrail.trailPool.pools.size(); i++) {
                ObjectArrayList list = (ObjectArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        PoolObjectTracker.track(list.get(j));
                        ((VfxTrail) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            VfxTrail.trailPool.deallocate();
        }
        VfxTrail.trailPool = null;
    }

       protected VfxTrail(){
           super(0);
       }


}
