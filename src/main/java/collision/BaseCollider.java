package collision;

import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;

/**
 * An axis-aligned box collider. Made with a size it stays centred on its entity's position (the
 * size scaled by shape's scale); otherwise its extent is set from outside (minX..maxY), and it
 * starts empty (minimum above maximum) so that include() can grow it.
 */
public class BaseCollider extends CollisionShape {
    public GameEntity context;
    /** The box's size and scale while it follows its entity; null for a box set from outside. */
    public Bounds shape;
    public int minX = Integer.MAX_VALUE;
    public int maxX = Integer.MIN_VALUE;
    public int minY = Integer.MAX_VALUE;
    public int maxY = Integer.MIN_VALUE;

    public BaseCollider(GameEntity context) {
        super();
        this.context = context;
    }

    public BaseCollider(GameEntity context, int width, int height) {
        this(context);
        this.shape = new Bounds(0, 0, width, height);
        updateBounds();
    }

    @Override
    public float getMinX() {
        return minX;
    }

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    /** Whether nothing has been included yet. */
    public boolean isEmpty() {
        return minX > maxX || minY > maxY;
    }

    /** Grows the box to take in the point. */
    public void include(float x, float y) {
        minX = Math.min(minX, (int) x);
        maxX = Math.max(maxX, (int) x);
        minY = Math.min(minY, (int) y);
        maxY = Math.max(maxY, (int) y);
    }

    /** Empties the box. */
    public void reset() {
        minX = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        minY = Integer.MAX_VALUE;
        maxY = Integer.MIN_VALUE;
    }

    @Override
    public void updateBounds() {
        if (shape == null || context == null) {
            return;
        }
        float halfWidth = shape.getWidth() * shape.getScaleX() / 2f;
        float halfHeight = shape.getHeight() * shape.getScaleY() / 2f;
        minX = (int) (context.position.x + offsetX - halfWidth);
        maxX = (int) (context.position.x + offsetX + halfWidth);
        minY = (int) (context.position.y + offsetY - halfHeight);
        maxY = (int) (context.position.y + offsetY + halfHeight);
    }

    @Override
    public void clearReferences() {
        super.clearReferences();
        context = null;
    }
}
