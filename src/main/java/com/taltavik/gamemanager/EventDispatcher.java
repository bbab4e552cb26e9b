/*
 * Static helpers for listener dispatch; dispatch's body is empty and unregister forwards its
 * arguments straight to it.
 */
package com.taltavik.gamemanager;

import app.collections.ObjectArrayList;

public abstract class EventDispatcher {
    public static void dispatch(Object obj, ObjectArrayList listeners, boolean isMessage) {
    }

    public static void unregister(Object obj, ObjectArrayList listeners, boolean isMessage) {
        dispatch(obj, listeners, isMessage);
    }
}
