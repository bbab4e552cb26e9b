package collision;

/**
 * Collision state shared by all shapes.
 */
public class CollisionManager {

    /** Restarts the shape ids. */
    public static void clearAll() {
        CollisionShape.resetIds();
    }
}
