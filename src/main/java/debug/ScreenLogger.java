package debug;

import autocomplete.AnimationListener;

/**
 * Timed debug messages on screen, shown by the stats window.
 */
public abstract class ScreenLogger {
    public static void showMessage(String message, int durationMs) {
        AnimationListener.showMessage(message, durationMs);
    }
}
