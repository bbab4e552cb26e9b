package com.taltavik.gamemanager;

import java.util.IdentityHashMap;

/**
 * Links live objects to the object they report to. dispatch(source, target, true) links them;
 * with false (or no target) the source's link is dropped, as a deallocated object does.
 */
public class GameObjectId {
    private static final IdentityHashMap<Object, Object> links = new IdentityHashMap<>();

    public static void dispatch(Object source, Object target, boolean link) {
        if (link && target != null) {
            links.put(source, target);
        } else {
            links.remove(source);
        }
    }
}
