package collision;

import com.taltavik.gamemanager.GameEntity;

/**
 * BoundsCollision under the name its callers use.
 */
public class Collision extends BoundsCollision {

    public Collision(GameEntity entity, float[] bounds) {
        super(entity, bounds);
    }
}
