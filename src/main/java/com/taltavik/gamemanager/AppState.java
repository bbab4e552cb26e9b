package com.taltavik.gamemanager;

/**
 * Set once the splash screen has disposed its resources.
 */
public class AppState {
    public static boolean disposed;
}
