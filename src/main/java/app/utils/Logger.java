package app.utils;

import com.badlogic.gdx.Gdx;

/**
 * Log output of the extension code (ads, push, remote config). Logging is off until
 * setEnabled(true); the remote config value forceDebug turns it on at run time.
 */
public abstract class Logger {

    public static final String TAG = "RIExtensions";

    public static boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void log(String message) {
        if (!enabled) return;
        Gdx.app.log(TAG, message);
    }

    public static void error(String message, Throwable error) {
        if (!enabled) return;
        Gdx.app.error(TAG, message, error);
    }
}
