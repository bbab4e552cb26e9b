package notification;

/**
 * Stand-in for the phone's local-notification scheduler (no such service on this machine): a
 * scheduled notification is logged with the time it would fire; nothing is shown.
 */
public abstract class LocalNotificationManager {

    public static void scheduleNotification(int id, long delayMs, String title, String message, String imageUrl,
                                            String bannerUrl, String bannerExpandedUrl, String customJson,
                                            String data, String channel) {
        long fireAt = System.currentTimeMillis() + delayMs;
        System.out.println("LocalNotificationManager: scheduled " + id + " at " + fireAt + ": " + title + " - " + message);
    }

    public static void cancelNotification(int id) {
    }
}
