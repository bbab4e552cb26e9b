// Stand-in for Firebase Crashlytics, which no registry serves for plain Java: only the members the
// project calls. Reports go to the error log.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void recordException(Throwable throwable) {
        System.err.println("Crashlytics: recorded " + throwable);
        if (throwable != null) throwable.printStackTrace();
    }

    public void log(String message) {
        System.err.println("Crashlytics: " + message);
    }
}
