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
 * also goes to Firebase Analytics and to AppsFlyer.
 */
public abstract class Analytics {

    public static final String TAG = "Analytics";

    /**
     * flag is false at every call of the game, and neither FirebaseHelper nor AppsFlyerHelper takes
     * such a flag: it changes nothing here.
     */
    public static void logEvent(String name, ObjectMap params, boolean flag) {
        StringBuilder line = new StringBuilder(name);
        if (params != null) {
            Object[] keys = params.keys();
            for (int i = 0; i < keys.length; i++) {
                line.append(i == 0 ? " {" : ", ").append(keys[i]).append('=').append(params.get(keys[i]));
                if (i == keys.length - 1) line.append('}');
            }
        }
        Gdx.app.log(TAG, line.toString());
        if (ExtensionsConfig.context != null) sendToPhone(name, params);
    }

    /** Only called on the phone, so the desktop never loads the phone's classes. */
    private static void sendToPhone(String name, ObjectMap params) {
        Bundle bundle = new Bundle();
        HashMap values = new HashMap();
        Object[] keys = params == null ? new Object[0] : params.keys();
        for (int i = 0; i < keys.length; i++) {
            bundle.putString("" + keys[i], "" + params.get(keys[i]));
            values.put("" + keys[i], params.get(keys[i]));
        }
        FirebaseHelper.logEvent(name, bundle);
        AppsFlyerHelper.trackEvent((Context) ExtensionsConfig.context, name, values);
    }

    public static void logView(String name, ObjectMap params, boolean flag) {
        logEvent(name, params, flag);
    }

    public static void sendEvent(String name, ObjectMap params, boolean flag) {
        logEvent(name, params, flag);
    }
}
