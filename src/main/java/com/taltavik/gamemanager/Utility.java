package com.taltavik.gamemanager;

/**
 * GameUtils under the name its callers use.
 */
public abstract class Utility extends GameUtils {
}
