package com.taltavik.riextensions;

import app.utils.Logger;

import java.util.HashMap;

/**
 * Times the start-up steps of the extensions (remote config fetch, notification fetch): each step
 * is started and ended by name, and its outcome and duration are logged.
 */
public abstract class InitTracker {

    public enum status {
        success, failed
    }

    public static final HashMap startTimes = new HashMap();

    public static synchronized void startTracking(String step) {
        startTimes.put(step, System.currentTimeMillis());
    }

    public static synchronized void endTracking(String step, status result) {
        Object start = startTimes.remove(step);
        long took = start == null ? -1 : System.currentTimeMillis() - (Long) start;
        Logger.log("<<InitTracker>> " + step + " " + result + (took < 0 ? " (not started)" : " in " + took + " ms"));
    }
}
