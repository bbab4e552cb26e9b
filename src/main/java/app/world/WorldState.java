package app.world;

/**
 * Resets the world statics a level leaves behind: the boss and the player speed factor.
 */
public class WorldState {
    public static void reset() {
        Boss.current = null;
        Player.speedScale = 1.0F;
    }
}
