/*
 * Static pass-throughs that send exceptions and log messages to the FirebaseCrashlytics singleton.
 */
package firebase2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class CrashReporter {
    public static void recordException(Throwable th) {
        FirebaseCrashlytics.getInstance().recordException(th);
    }

    public static void log(String msg) {
        FirebaseCrashlytics.getInstance().log(msg);
    }
}
