package collision;

import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;

/**
 * A box collider from an entity's map bounds (minX, minY, maxX, maxY relative to the entity's
 * position) that follows the entity.
 */
public class BoundsCollision extends BaseCollider {
    private final float[] bounds;

    public BoundsCollision(GameEntity entity, float[] bounds) {
        super(entity);
        this.bounds = bounds;
        this.shape = new Bounds(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
        updateBounds();
    }

    @Override
    public void updateBounds() {
        if (context == null) {
            return;
        }
        minX = (int) (context.position.x + offsetX + bounds[0] * scaleX);
        maxX = (int) (context.position.x + offsetX + bounds[2] * scaleX);
        minY = (int) (context.position.y + offsetY + bounds[1] * scaleY);
        maxY = (int) (context.position.y + offsetY + bounds[3] * scaleY);
    }
}
