/*
 * Keeps a free list of ready-made instances per class, keyed by the Class object in a PropertyMap.
 * allocate and preallocate build instances via reflection through the no-argument constructor and
 * append them. obtain hands out the front element, and recycle returns an object to the list for
 * its exact runtime class. dispose clears and nulls the map, so every other method throws
 * afterwards.
 */
package com.taltavik.gamemanager;

import app.collections.ObjectArrayList;
import app.collections.PropertyMap;

public class InstancePool {

    public boolean disposing = false;
    public PropertyMap pools = new PropertyMap();

    public void dispose() {
        // The flag makes a nested dispose call return at once; it is reset at the end so a later
        // call runs again.
        if (disposing) return;
        disposing = true;
        pools.clear();
        pools.dispose();
        pools = null;
        disposing = false;
    }
    public void preallocate(Class cls, int count) throws IllegalAccessException, InstantiationException {
        allocate(cls, count);
    }
    public final void createOne(Class cls) throws IllegalAccessException, InstantiationException {
        Object obj = cls.newInstance();
        if (pools.get(cls) == null) {
            pools.put(cls, new ObjectArrayList());
        }
        ((ObjectArrayList)pools.get(cls)).add(obj);
    }
    public final void allocate(Class cls, int count) throws IllegalAccessException, InstantiationException {
        for (int i = 0; i < count; i++) {
            createOne(cls);
        }
    }
    public int available(Class cls) {
        // Requires that a list already exists for cls; otherwise size() is called on null.
        return ((ObjectArrayList)pools.get(cls)).size();
    }
    public Object obtain(Class cls) {
        if (pools.get(cls) != null) {
            ObjectArrayList list = (ObjectArrayList)pools.get(cls);
            if (list.size() == 0) return null;
            Object obj = list.get(0);
            ((ObjectArrayList)pools.get(cls)).removeAt(0);
            return obj;
        } else {
            return null;
        }
    }
    public void recycle(Object obj) {
        Class cls = obj.getClass();
        // Objects whose class never went through createOne are dropped rather than pooled.
        if (pools.get(cls) != null) {
            ((ObjectArrayList)pools.get(cls)).add(obj);
        }
    }

    public void deallocate() {
        dispose();
    }
}
