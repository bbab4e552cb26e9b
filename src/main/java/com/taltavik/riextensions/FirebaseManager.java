package com.taltavik.riextensions;

import callback.ResultCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import firebase2.FirebaseHelper;

/**
 * Push-token side of Firebase, over FirebaseHelper.
 */
public class FirebaseManager {

    /**
     * The token goes to callback.onSuccess as the first value; a failed request gives onFailure
     * with the reason.
     */
    public void fetchToken(final ResultCallback callback) {
        FirebaseHelper.getToken(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    callback.onSuccess((String) task.getResult());
                } else {
                    callback.onFailure(task.getException() == null ? "no token" : task.getException().getMessage());
                }
            }
        });
    }

    public void setEnabled(boolean enabled) {
        FirebaseHelper.setMessagingAutoInit(enabled);
    }
}
