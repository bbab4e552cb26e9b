package app.notifications;

import app.collections.PlatformInterface;
import com.taltavik.platform.GameGDX;

/**
 * Asks the player to allow notifications: unless they are already allowed, the platform opens
 * its notification settings for the game.
 */
public class NotificationPermissionRequester {
    public static void request() {
        PlatformInterface platform = GameGDX.instance.platformHandler;
        if (platform == null || platform.isPermissionGranted()) return;
        platform.openNotificationSettings();
    }
}
