package app.shop;

import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.GameGDX;

/**
 * Local notifications the game schedules itself (energy refill, ...): whether the player allows
 * them, and their texts from remote config ("notificationMessage_" + key).
 */
public abstract class LocalNotifications {

    public static boolean isEnabled() {
        return GameGDX.instance != null && GameGDX.instance.platformHandler.isNotificationEnabled();
    }

    /** The text for the notification key, or null when remote config names none. */
    public static String getMessage(String key) {
        String message = GameSettings.fetchRemoteConfig("notificationMessage_" + key);
        return message == null || message.isEmpty() ? null : message;
    }
}
