/*
 * Owns the static instance pool used by the VFX subclasses and tears it down. For each pooled
 * list, every non-null entry is released from the tracker and deallocated, then the list is
 * cleared. Finally the pool is disposed and the field is set to null.
 */
package com.taltavik.newgameproject;

import firebase.PoolObjectTracker;
import com.taltavik.gamemanager.InstancePool;
import app.collections.ObjectArrayList;

public abstract class VFXCache extends VFX {
    public static InstancePool pool;

    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] pooledLists = pool.pools.valueArray();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectArrayList list = (ObjectArrayList) pooledLists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        PoolObjectTracker.releaseObject(list.get(j));
                        ((VFX) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }
}
