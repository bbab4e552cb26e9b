// Stand-in for Firebase Analytics, which no registry serves for plain Java: only the members the
// project calls. Events and user properties are written to the log; there is no app instance id.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public Task<String> getAppInstanceId() {
        return new Task<String>(null, new IllegalStateException("Firebase is not available on this machine"));
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) System.out.println("FirebaseAnalytics: " + name + " " + params);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserProperty(String name, String value) {
        if (collectionEnabled) System.out.println("FirebaseAnalytics: user property " + name + "=" + value);
    }
}
