package com.taltavik.gamemanager;

/**
 * GameUtils under the name its callers use (clamp, parseIntList, parseIntRange).
 */
public abstract class MathUtils2 extends GameUtils {
}
