package debug;

import autocomplete.StatsWindow;

/**
 * Timed debug messages on screen, shown by the stats window.
 */
public abstract class ScreenLogger {
    public static void showMessage(String message, int durationMs) {
        StatsWindow.showMessage(message, durationMs);
    }
}
