package collision;

import com.taltavik.gamemanager.GameEntity;

/**
 * BoundsCollision under the name its callers use.
 */
public class CollisionComponent extends BoundsCollision {

    public CollisionComponent(GameEntity entity, float[] bounds) {
        super(entity, bounds);
    }
}
