package com.taltavik.riextensions;

/**
 * The start-up steps of the extensions (remote config fetch, notification fetch), started and
 * ended by name: only the members their callers name.
 */
public abstract class InitTracker {

    public enum status {
        success, failed
    }

    public static void startTracking(String step) {
    }

    public static void endTracking(String step, status result) {
    }
}
