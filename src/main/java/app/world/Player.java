package app.world;

/**
 * World-wide movement speed factor of the player, changed by GameplayView's slow motion
 * (setTimeScale) and eased back from the value saved when it starts. 1 is normal speed.
 */
public class Player {
    public static float speedScale = 1.0F;
}
