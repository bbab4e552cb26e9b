// Stand-in for the cloud-save sign-in service (Google, Facebook and Amazon accounts, cloud sync id):
// no sign-in provider is reachable here, so nobody is ever signed in and every sign-in fails.
package app.platform;

import app.sync.LoginCallback;
import app.sync.SignOutCallback;

public abstract class CloudSync {
    /** Last answer of the service, shown by the save-progress debug overlay. */
    public static String serverResponse;

    /** Cloud sync is off, so settings stay in the device preferences. */
    public static boolean isEnabled() {
        return false;
    }

    public static String getGoogleAccount() {
        return null;
    }

    public static String getFacebookAccount() {
        return null;
    }

    public static String getAmazonAccount() {
        return null;
    }

    /** Comma-separated providers signed in: none. */
    public static String getProvidersCsv() {
        return null;
    }

    /** 0 means no cloud sync id has been loaded. */
    public static int getSyncId() {
        return 0;
    }

    public static void signInGoogle(LoginCallback callback) {
        signIn("google", callback);
    }

    public static void signInFacebook(LoginCallback callback) {
        signIn("facebook", callback);
    }

    private static void signIn(String provider, LoginCallback callback) {
        serverResponse = "no " + provider + " sign-in service";
        callback.onResult(false, false);
    }

    /** Nobody is signed in, so signing out has nothing to undo and succeeds. */
    public static void signOutGoogle(SignOutCallback callback) {
        callback.onResult(true);
    }

    public static void signOutFacebook(SignOutCallback callback) {
        callback.onResult(true);
    }

    /** Drops the request that timed out, with its answer: every answer here is given at once. */
    public static void clearPendingRequest() {
        serverResponse = null;
    }

    /** Keeps the error text the screen forwards (shown as the last service answer). */
    public static void reportError(String error) {
        serverResponse = error;
    }
}
