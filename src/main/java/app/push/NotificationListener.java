package app.push;

/**
 * Type of the listener PushNotificationManager.applyDelayRange takes; the code calls nothing on
 * it.
 */
public interface NotificationListener {
}
