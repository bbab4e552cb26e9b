/*
 * Static wrappers over Firebase Analytics and Firebase Messaging. init must run before any method
 * that uses the analytics field, since that field is null until init sets it. The token and
 * auto-init calls use the Messaging singleton and do not depend on init.
 */
package firebase2;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

public abstract class FirebaseHelper {

    public static FirebaseAnalytics analytics;

    public static void getToken(OnCompleteListener onCompleteListener) {
        // The token arrives asynchronously; the listener gets the completed task whether it
        // succeeded or failed.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(onCompleteListener);
    }

    public static void onInstanceId(OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        // Both listeners are attached to the same task, so exactly one of them runs when the
        // instance-id lookup ends.
        analytics.getAppInstanceId().addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }

    public static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String name, Bundle params) {
        analytics.logEvent(name, params);
    }

    /**
     * Returns the value that was applied, so callers can store the resulting state.
     */
    public static boolean setAnalyticsEnabled(boolean enabled) {
        if (enabled) {
            analytics.setAnalyticsCollectionEnabled(true);
            return true;
        } else {
            analytics.setAnalyticsCollectionEnabled(false);
            return false;
        }
    }

    public static void setMessagingAutoInit(boolean enabled) {
        // Any exception from Messaging is printed and swallowed, so a failed auto-init change does
        // not reach the caller.
        try {
            FirebaseMessaging.getInstance();
            FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserProperty(String id, String value) {
        analytics.setUserProperty(id, value);
    }
}
