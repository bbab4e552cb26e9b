package lifecycle;

import app.utils.Logger;

/**
 * Follows the ad side of the app session: which activity is in front, whether an ad covers the
 * game and of what type, and when the session resumes or ends.
 */
public abstract class AdSessionTracker {

    public static String activity;
    public static boolean sessionActive;
    public static boolean adVisible;
    public static String adType;
    public static int adsShown;

    public static void setActivity(String name) {
        activity = name;
    }

    public static void resumeSession() {
        sessionActive = true;
        Logger.log("<<AdSession>> resumed in " + activity + (adVisible ? " behind " + adType + " ad" : ""));
    }

    public static void endSession() {
        sessionActive = false;
        adVisible = false;
        Logger.log("<<AdSession>> ended after " + adsShown + " ads");
    }

    public static void updateAdVisibility(boolean isInvisible, String type) {
        adVisible = !isInvisible;
        adType = type;
    }

    public static void onAdShowFinished() {
        adsShown++;
        adVisible = false;
    }

    public static void onAdClosed() {
        adVisible = false;
    }
}
