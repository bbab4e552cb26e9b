package notification;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's local-notification scheduler (no such service on this machine): it
 * keeps the notifications scheduled by id, with the time they would fire, and forgets them when
 * cancelled. Nothing is shown.
 */
public abstract class LocalNotificationManager {
    public static final Map<Integer, String> scheduled = new HashMap<>();

    public static void scheduleNotification(int id, long delayMs, String title, String message, String imageUrl,
                                            String bannerUrl, String bannerExpandedUrl, String customJson,
                                            String data, String channel) {
        long fireAt = System.currentTimeMillis() + delayMs;
        scheduled.put(id, fireAt + "|" + title + "|" + message);
        System.out.println("LocalNotificationManager: scheduled " + id + " at " + fireAt + ": " + title + " - " + message);
    }

    public static void cancelNotification(int id) {
        scheduled.remove(id);
    }
}
