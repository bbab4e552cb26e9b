package analytics;

import app.collections2.ObjectMap;

import com.badlogic.gdx.Gdx;

/**
 * Sink for the game's analytics events: an event is a name and a map of parameters. This build
 * has no analytics service, so each event is written to the application log.
 */
public abstract class Analytics {

    public static final String TAG = "Analytics";

    /**
     * forward marks an event that the caller also wants passed on to the attribution tracker; it
     * is written into the log line with the event.
     */
    public static void logEvent(String name, ObjectMap params, boolean forward) {
        StringBuilder line = new StringBuilder(name);
        if (params != null) {
            Object[] keys = params.keys();
            for (int i = 0; i < keys.length; i++) {
                line.append(i == 0 ? " {" : ", ").append(keys[i]).append('=').append(params.get(keys[i]));
                if (i == keys.length - 1) line.append('}');
            }
        }
        if (forward) line.append(" [forward]");
        if (Gdx.app != null) {
            Gdx.app.log(TAG, line.toString());
        } else {
            System.out.println(TAG + ": " + line);
        }
    }

    public static void logView(String name, ObjectMap params, boolean forward) {
        logEvent(name, params, forward);
    }

    public static void sendEvent(String name, ObjectMap params, boolean forward) {
        logEvent(name, params, forward);
    }
}
