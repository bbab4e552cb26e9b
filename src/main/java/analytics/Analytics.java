package analytics;

import android.content.Context;
import android.os.Bundle;

import app.collections2.ObjectMap;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.ExtensionsConfig;

import firebase2.FirebaseHelper;

import java.util.HashMap;

/**
 * Sink for the game's analytics events: an event is a name and a map of parameters. Each event is
 * written to the application log; on the phone (where ExtensionsConfig holds the app's context) it
 * also goes to Firebase Analytics, and a forwarded one to AppsFlyer as well.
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
        if (ExtensionsConfig.context != null) sendToPhone(name, params, forward);
    }

    /** Only called on the phone, so the desktop never loads the phone's classes. */
    private static void sendToPhone(String name, ObjectMap params, boolean forward) {
        Bundle bundle = new Bundle();
        HashMap values = new HashMap();
        Object[] keys = params == null ? new Object[0] : params.keys();
        for (int i = 0; i < keys.length; i++) {
            bundle.putString("" + keys[i], "" + params.get(keys[i]));
            values.put("" + keys[i], params.get(keys[i]));
        }
        FirebaseHelper.logEvent(name, bundle);
        if (forward) AppsFlyerHelper.trackEvent((Context) ExtensionsConfig.context, name, values);
    }

    public static void logView(String name, ObjectMap params, boolean forward) {
        logEvent(name, params, forward);
    }

    public static void sendEvent(String name, ObjectMap params, boolean forward) {
        logEvent(name, params, forward);
    }
}
