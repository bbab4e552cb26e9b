package app.push;

/**
 * Type of the player PushNotificationManager.applyDurationRange takes; the code calls nothing on
 * it.
 */
public interface AnimationPlayer {
}
