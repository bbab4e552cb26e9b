// Stand-in for Firebase Cloud Messaging, which no registry serves for plain Java: only the members
// the project calls. There is no push service here, so a token request fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<String> getToken() {
        return new Task<String>(null, new IllegalStateException("Firebase messaging is not available on this machine"));
    }

    public void setAutoInitEnabled(boolean enabled) {
    }
}
