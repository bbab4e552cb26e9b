package com.taltavik.gamemanager;

/**
 * Whether the debug console is open (debug labels pause while it is).
 */
public class Console {
    public static boolean open;
}
