/*
 * Builds a ColliderObject from flat x, y pairs, starting at the entity's position. The zero extent
 * passed to super is replaced by updateBounds, and update copies the entity's x and y into
 * position each time.
 */
package collision;

import com.taltavik.gamemanager.GameEntity;

/**
 * A polygon collider that follows its entity: points are x, y pairs relative to the entity's
 * position.
 */
public class PolygonCollider extends ColliderObject {
    public GameEntity entity;

    public PolygonCollider(GameEntity entity, float[] points) {
        super(entity.name, new float[]{entity.position.x, entity.position.y, entity.position.z}, toVertices(points), 0, 0, 0, 0, null);
        this.entity = entity;
        updateBounds();
    }

    private static float[][] toVertices(float[] points) {
        // With an odd count the last value is dropped, so 5 values give 2 vertices.
        float[][] vertices = new float[points.length / 2][2];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i][0] = points[i * 2];
            vertices[i][1] = points[i * 2 + 1];
        }
        return vertices;
    }

    @Override
    public void update() {
        if (entity != null) {
            // Only x and y are followed; depth keeps the z from construction.
            position[0] = entity.position.x;
            position[1] = entity.position.y;
        }
        updateBounds();
    }
}
