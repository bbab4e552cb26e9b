/*
 * Takes notification and dialog payloads from the server response and keeps the latest
 * notification in preferences. While that notification is unexpired and has launches left, it runs
 * its actions: show a dialog, open a URL, finish the activity, or hand off a promo animation. A
 * background thread waits for ExtensionsConfig.serverResponse. handleNotification then validates
 * the notification, and onReceivedNotification compares its signature with the stored copy before
 * processNotification checks expiry and launch count. Firebase token registration is a separate
 * path.
 */
package app.push;

import android.app.Activity;
import android.content.Context;

import callback.ResultCallback;
import app.collections2.ObjectMap;
import com.taltavik.riextensions.ExtensionsConfig;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import dialog.DialogManager;
import remoteconfig.base.AdSettings;
import device.DeviceUtils;
import app.utils.Logger;
import util.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushNotificationManager {

    /**
     * Last fetch thread started; startNotificationThread interrupts it if it is still alive before
     * replacing it.
     */
    public static Thread notificationThread;

    /**
     * Runs fetchNotificationFromServer on a new background thread, so the wait of up to 30 seconds
     * never blocks the caller. Any exception is printed and the thread ends.
     */
    public static void startNotificationThread() {
        try {
            if (notificationThread != null && notificationThread.isAlive()) {
                notificationThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notificationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchNotificationFromServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        notificationThread.start();
    }

    /**
     * Returns true only when the response holds a "notification" object that passes
     * isValidNotification and has been handed on. A missing key, a non-object value or any
     * exception gives false.
     */
    public static boolean handleNotification(JSONObject jsonObject) {
        try {
            boolean notification = false;
            JSONObject notificationJson = null;
            if (jsonObject.has("notification")) {
                try {
                    notificationJson = jsonObject.getJSONObject("notification");
                    notification = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // notificationJson stays null when the key is absent or not an object, and
            // isValidNotification rejects null.
            if (PushNotificationManager.isValidNotification(notificationJson)) {
                PushNotificationManager.log("Received notification via SERVER");
                // notification is true whenever notificationJson was read, so this path always
                // passes allowPromo as true.
                PushNotificationManager.onReceivedNotification(notificationJson, notification);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the signature from json, or from the stored notification when json is null. It returns
     * the string "null" when nothing is stored, the text does not parse or the key is missing.
     */
    public static String getSignature(String json) {
        try {
            JSONObject notification = null;
            if (json == null) {
                String stored = getStoredNotification();
                if (stored == null)
                    return "null";
                notification = new JSONObject(stored);
            } else
                notification = new JSONObject(json);
            return notification.getString("signature");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "null";
    }

    /**
     * Waits for ExtensionsConfig.serverResponse to be filled elsewhere, then hands it to
     * handleNotification and passes any valid "dialog" object to DialogManager.
     */
    public static void fetchNotificationFromServer() {
        // The counter drops by 1000 per one-second sleep, so the loop can wait up to 30 seconds
        // for serverResponse.
        long maxTimeOut = 30 * 1000;
        while (ExtensionsConfig.serverResponse == null && maxTimeOut>0) {
            maxTimeOut -= 1000;
            DeviceUtils.sleep(1000);
        }
        InitTracker.startTracking("getNotifFromServer");
        if (ExtensionsConfig.serverResponse == null) {
            log("Failed to get ad orders from server");
        }
        // After a timeout this is null, which skips notification and dialog handling, but the
        // promo callback and tracking below still run.
        JSONObject jsonObject = ExtensionsConfig.serverResponse;
        if (jsonObject != null) {
            PushNotificationManager.handleNotification(jsonObject);

            try {
                JSONObject dialog = null;
                // The dialog must carry the same keys as a notification before
                // DialogManager.onNewDialog receives it.
                if (ExtensionsConfig.serverResponse.has("dialog"))
                    dialog = ExtensionsConfig.serverResponse.getJSONObject("dialog");
                if (PushNotificationManager.isValidNotification(dialog)) {
                    log("Has Dialog to process");
                    DialogManager.onNewDialog(dialog);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // An exception here records the tracked step as failed instead of success.
            PromoAnimationManager.onNotificationFetched();
            InitTracker.endTracking("getNotifFromServer", InitTracker.status.success);
        } catch (Exception e) {
            InitTracker.endTracking("getNotifFromServer", InitTracker.status.failed);
            e.printStackTrace();
        }
    }

    /**
     * Catching NoClassDefFoundError lets a build without the Firebase classes carry on. Other
     * exceptions reach the caller, which setFirebaseEnabled catches.
     */
    public static void connectFirebase() {
        try {
            Logger.log("Connecting to FCM");
            registerFirebaseToken();
        } catch (NoClassDefFoundError e) {
            Logger.log("Firebase is not implemented for this project");
            e.printStackTrace();
        }
    }

    public static void log(String message) {
        Logger.log("PushMessageManager >>> " + message);
    }

    /**
     * Dispatches one action by its "type". dialogbox shows a dialog, url opens a link and exit
     * finishes the activity. promo_anim reaches PromoAnimationManager only when isServerNoti is
     * true, and any other type is only logged.
     */
    public static void doAction(JSONObject actions, boolean isServerNoti) {
        log("doAction(" + actions + ")");
        // Stays "Unknown" when the type key is missing, which falls through to the final logging
        // branch.
        String type = "Unknown";
        try {
            type = actions.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean isUIThread = false;
        try {
            // Only the url branch honours this flag. dialogbox runs on the caller's thread, and
            // exit is always posted to the UI thread.
            if (actions.has("thread"))
                isUIThread = actions.getString("thread").equals("ui");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (type.equals("dialogbox")) {

            try {
                DialogManager.showDialogFromJson(actions.getJSONObject("dialogbox"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("url")) {
            final JSONObject json = actions;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        openUrl(json.getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            if (isUIThread) {

                DeviceUtils.runOnUiThread(runnable);

            } else
                runnable.run();
        } else if (type.equals("exit")) {
            log("inside exit");
            DeviceUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        log("ExitListener NULL");
                        ((Activity) ExtensionsConfig.activity).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else if (type.equals("promo_anim")) {
            if (isServerNoti) {
                try {
                    PromoAnimationManager.onPromoAction(actions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            log("Unknown action type : " + type);
        }
    }


    /**
     * Runs each element in array order. A malformed element is printed and skipped without
     * stopping the rest, and allowPromo reaches doAction as isServerNoti.
     */
    public static void doActions(JSONArray actions, boolean allowPromo) {
        log("doActions(" + actions + ")");

        for (int i = 0; i < actions.length(); i++) {

            try {
                doAction(actions.getJSONObject(i), allowPromo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getStoredNotification() {
        return DeviceUtils.getPreference("notification", null);
    }

    public static void clearStoredNotification(String key) {
        try {
            DeviceUtils.removePreference(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the first token is set in ExtensionsConfig at once. A new thread then saves it
     * under "last_fetched_firebase_token" and sends it to the notification server when
     * AdSettings.sendTokenToServer is true. Failure is ignored.
     */
    public static void registerFirebaseToken() {
        ExtensionsConfig.firebaseManager.fetchToken(new ResultCallback() {
            @Override
            public void onSuccess(final String... o) {
                final String token = o[0];
                ExtensionsConfig.setFirebaseToken(token);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Prefs.putString("last_fetched_firebase_token", token);

                        Logger.log("Token Obtained : " + token);
                        try {
                            if (AdSettings.getInstance().sendTokenToServer) {
                                ExtensionsConfig.notificationServer.registerToken((Context) ExtensionsConfig.activity, token);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

            @Override
            public void onFailure(String... o) {
            }
        });

    }

    /**
     * Returns whether maximum_launch_count, as read, is zero or below. When increase is true, it
     * also writes the count minus one into json and saves json under key. Example: a count of 1
     * returns false and saves 0, and the next call returns true and saves -1. A missing or
     * non-numeric count counts as reached.
     */
    public static boolean isLaunchLimitReached(JSONObject json, String key, boolean increase) {
        try {
            String counter = json.getString("maximum_launch_count");
            int launchCount = Integer.parseInt(counter);
            if (increase) {
                json.put("maximum_launch_count", launchCount - 1);
                DeviceUtils.savePreference(key, json.toString());
            }

            return launchCount <= 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * expire_on_time is compared with System.currentTimeMillis, so it is epoch milliseconds. A
     * missing or unparsable value also counts as expired and removes the entry even when clearNoti
     * is false.
     */
    public static boolean isExpired(JSONObject json, String key, boolean clearNoti) {
        try {
            String expire_on_time = json.getString("expire_on_time");
            long expires = Long.parseLong(expire_on_time);
            boolean expired = System.currentTimeMillis() > expires;
            if (expired && clearNoti)
                clearStoredNotification(key);
            return expired;
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearStoredNotification(key);
        return true;
    }


    public static void setListener(ObjectMap keyValueMap) {
    }

    public static void processNotification(JSONObject json, boolean allowPromo) {
        // The launch limit is checked only for an unexpired entry, so a cleared entry is not
        // written back.
        boolean expired = isExpired(json, "notification", true);
        // Example: from a count of 3, three calls run the actions and the fourth finds 0 and
        // stops, provided each call gets the copy saved by the previous one.
        boolean limitReached = !expired && isLaunchLimitReached(json, "notification", true);

        if (expired || limitReached)
            return;
        try {
            JSONArray actions = json.getJSONArray("actions");
            doActions(actions, allowPromo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one notification in preferences, matched by signature. A new signature replaces the
     * stored copy, while a repeat keeps it so the saved launch count and expiry carry over.
     * processNotification then runs on whichever copy was kept.
     */
    public static void onReceivedNotification(JSONObject json, boolean allowPromo) {
        log("receivedNewNotification(" + json + ")");

        try {
            log("isAppInForeground : " + ExtensionsConfig.isAppInForeground);
            JSONObject storedNotification = null;
            try {
                if (Prefs.getString("notification", null) != null) {
                    storedNotification = new JSONObject(Prefs.getString("notification", null));
                    // Signatures are compared ignoring case. A mismatch drops the stored copy and
                    // sets notificationChanged to true, and a match sets it false.
                    if (!storedNotification.getString("signature").equalsIgnoreCase(json.getString("signature"))) {
                        storedNotification = null;
                        PromoAnimationManager.notificationChanged = true; //notification changed
                        clearStoredNotification("notification");

                    } else {  //same notification is received again
                        PromoAnimationManager.notificationChanged = false;
                    }
                }

                // The incoming json is written only when nothing matched, so a repeat never resets
                // the saved launch count.
                if (storedNotification == null) {
                    Prefs.putString("notification", json.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            PushNotificationManager.processNotification(storedNotification != null ? storedNotification : json, allowPromo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the flag to the Firebase manager. Enabling reconnects and fetches a token, while
     * disabling sets the token to "NA". Exceptions are printed and dropped.
     */
    public static void setFirebaseEnabled(boolean enabled) {
        try {
            ExtensionsConfig.firebaseManager.setEnabled(enabled);
            if (enabled)
                connectFirebase();
            else {
                ExtensionsConfig.setFirebaseToken("NA");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void applyDelayRange(NotificationListener listener) {
    }

    public static void applyDurationRange(AnimationPlayer animationPlayer) {
    }

    /**
     * Opens the URL in a browser when DeviceUtils reports that one can be opened, and otherwise
     * sends a POST request to it.
     */
    public static void openUrl(String url) {
        log("startURL(" + url + ")");
        if (DeviceUtils.canOpenBrowser()) {
            DeviceUtils.openBrowser(url);
        } else {
            DeviceUtils.sendHttpRequest(url, null, "POST");
        }
    }


    /**
     * Checks only that keys are present, not their types or values: signature, notification_type,
     * and both maximum_launch_count and expire_on_time. All missing keys are logged in one
     * message, and null or any missing key gives false.
     */
    public static boolean isValidNotification(JSONObject n) {
        if (n == null)
            return false;

        String problems = "";
        try {
            if (!n.has("signature"))
                problems += "signature key is missing.\n";
            if (!(n.has("maximum_launch_count") && n.has("expire_on_time")))
                problems += "maximum_launch_count and/or expire_on_time keys is missing. Provide both.\n";
            if (!n.has("notification_type"))
                problems += "notification_type key is missing.\n";
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (problems.length() > 0)
            log("******************************Notification has following problems******************************************* : \n" + problems);

        return problems.equals("");
    }
}
