package com.taltavik.gamemanager;

import app.collections.PropertyMap;

/**
 * Resources shared between the objects of a level; emptied when gameplay is torn down.
 */
public class ResourcePool {
    public static final PropertyMap resources = new PropertyMap();

    public static void clear() {
        resources.clear();
    }
}
