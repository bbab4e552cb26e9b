package lifecycle;

/**
 * Follows the ad side of the app session: which activity is in front, whether an ad covers the
 * game, and when the session resumes or ends.
 */
public abstract class AdSessionTracker {

    public static String activity;
    public static boolean sessionActive;
    public static boolean adVisible;

    public static void setActivity(String name) {
        activity = name;
    }

    public static void resumeSession() {
        sessionActive = true;
    }

    public static void endSession() {
        sessionActive = false;
        adVisible = false;
    }

    public static void updateAdVisibility(boolean isInvisible, String type) {
        adVisible = !isInvisible;
    }

    public static void onAdShowFinished() {
        adVisible = false;
    }

    public static void onAdClosed() {
        adVisible = false;
    }
}
