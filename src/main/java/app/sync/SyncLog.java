package app.sync;

import app.utils.Logger;

/**
 * Log lines of the prefs sync, tagged with the class that writes them.
 */
public abstract class SyncLog {
    public static void log(String message, Class source) {
        Logger.log("[" + source.getSimpleName() + "] " + message);
    }
}
