package debug;

import autocomplete.StatsWindow;
import autocomplete.DebugManager;

/**
 * Warnings of the game code: logged as warnings and shown on screen for durationMs.
 */
public abstract class DebugConsole {
    public static void logWarning(String message, int durationMs) {
        DebugManager.logMessage(message, (short) 2);
        StatsWindow.showMessage(message, durationMs);
    }
}
