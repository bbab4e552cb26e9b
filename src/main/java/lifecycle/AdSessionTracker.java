package lifecycle;

/**
 * The ad side of the app session, as ActivityLifecycleTracker and AdManager report it: which
 * activity is in front, whether an ad covers the game, and when the session resumes or ends.
 * Nothing in the game reads these reports, so nothing is kept.
 */
public abstract class AdSessionTracker {

    public static void setActivity(String name) {
    }

    public static void resumeSession() {
    }

    public static void endSession() {
    }

    public static void updateAdVisibility(boolean isInvisible, String type) {
    }

    public static void onAdShowFinished() {
    }

    public static void onAdClosed() {
    }
}
