package debug;

import autocomplete.AnimationListener;
import autocomplete.DebugManager;

/**
 * Warnings of the game code: logged as warnings and shown on screen for durationMs.
 */
public abstract class DebugConsole {
    public static void logWarning(String message, int durationMs) {
        DebugManager.logMessage(message, (short) 2);
        AnimationListener.showMessage(message, durationMs);
    }
}
