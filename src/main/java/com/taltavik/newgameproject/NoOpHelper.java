/*
 * Provides a static method that does nothing when called.
 */
package com.taltavik.newgameproject;

public abstract class NoOpHelper {
    public static void noOp() { /* do nothing */ }
}
