package app.engine;

/**
 * Debug drawing switches of the views.
 */
public abstract class Debug {
    /** Draws the touch boxes of skeleton views. */
    public static boolean hitBoxes;
}
