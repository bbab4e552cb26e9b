package com.taltavik.gamemanager;

/**
 * Set once the intro has released its resources and the game may go on.
 */
public class GameConfig {
    public static boolean ready;
}
