package physics;

import collision.BoundsCollision;
import com.taltavik.gamemanager.GameEntity;

/**
 * BoundsCollision under the name its callers use.
 */
public class CollisionBox extends BoundsCollision {

    public CollisionBox(GameEntity entity, float[] bounds) {
        super(entity, bounds);
    }
}
