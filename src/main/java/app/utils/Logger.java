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
        if (Gdx.app != null) {
            Gdx.app.log(TAG, message);
        } else {
            System.out.println(TAG + ": " + message);
        }
    }

    public static void error(String message, Throwable error) {
        if (!enabled) return;
        if (Gdx.app != null) {
            Gdx.app.error(TAG, message, error);
        } else {
            System.err.println(TAG + ": " + message);
            if (error != null) error.printStackTrace();
        }
    }
}
