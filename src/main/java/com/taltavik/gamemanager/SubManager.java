package com.taltavik.gamemanager;

import app.collections.ObjectArrayList;

/**
 * Game objects managed together under GameObjectRegistry; deallocate frees them all.
 */
public class SubManager {
    public final ObjectArrayList<AnimatedGameObject> objects = new ObjectArrayList<>();

    public void deallocate() {
        for (int i = 0; i < objects.size(); i++) {
            objects.get(i)._deallocateClass();
        }
        objects.clear();
    }
}
