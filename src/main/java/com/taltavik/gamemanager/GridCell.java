package com.taltavik.gamemanager;

import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import collision.ColliderObject;

/**
 * One cell of the SpatialGrid. Static entities stay in the cell for the whole map; colliders,
 * game objects (painted from the cell; the map's entity list updates them, so the cell's update
 * pass must not update them again), solid obstacles, special objects (ID 309)
 * and enemies are keyed by their UID. The update pass reads the static entities, the paint pass
 * them and then the game objects.
 */
public class GridCell {
    public final int index;
    public final float left, top, right, bottom;
    /** The static entities of the cell (decorations append to it themselves). */
    public GameEntity[] objects = new GameEntity[0];
    private final PropertyMap colliders = new PropertyMap();
    private final PropertyMap gameObjects = new PropertyMap();
    private final PropertyMap updateObjects = new PropertyMap();
    private final PropertyMap obstacles = new PropertyMap();
    private final PropertyMap specialObjects = new PropertyMap();
    private final ObjectArrayList<GameEntity> enemies = new ObjectArrayList<>();
    private Object[] updateSnapshot = new Object[0];
    private Object[] paintSnapshot = new Object[0];

    public GridCell(int index, float left, float top, float right, float bottom) {
        this.index = index;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void addStaticEntity(GameEntity entity) {
        for (GameEntity e : objects) {
            if (e == entity) {
                return;
            }
        }
        objects = GameUtils.growRectArray(objects, 1);
        objects[objects.length - 1] = entity;
    }

    public void addCollider(ColliderObject collider) {
        colliders.put(collider.id, collider);
    }

    public void removeCollider(ColliderObject collider) {
        colliders.remove(collider.id);
    }

    /** Files a moving entity in the cell. */
    public void addGameObject(GameEntity entity) {
        gameObjects.put(entity.UIDInteger, entity);
        if (entity.ID == 309) {
            specialObjects.put(entity.UIDInteger, entity);
        }
        if (entity instanceof AnimatedGameObject && ((AnimatedGameObject) entity).isSolidBody) {
            obstacles.put(entity.UIDInteger, entity);
        }
    }

    public void removeGameObject(GameEntity entity) {
        gameObjects.remove(entity.UIDInteger);
        updateObjects.remove(entity.UIDInteger);
        specialObjects.remove(entity.UIDInteger);
        obstacles.remove(entity.UIDInteger);
    }

    public PropertyMap getColliders() {
        return colliders;
    }

    public PropertyMap getGameObjects() {
        return gameObjects;
    }

    public PropertyMap getUpdateObjects() {
        return updateObjects;
    }

    public PropertyMap getObstacles() {
        return obstacles;
    }

    public PropertyMap getSpecialObjects() {
        return specialObjects;
    }

    public ObjectArrayList<GameEntity> getEnemies() {
        return enemies;
    }

    public int getUpdateEntityCount() {
        return objects.length + updateObjects.size();
    }

    /** Index i of the update pass; the game objects are read once per pass, at their first index. */
    public GameEntity getUpdateEntity(int i) {
        if (i < objects.length) {
            return objects[i];
        }
        int j = i - objects.length;
        if (j == 0) {
            updateSnapshot = updateObjects.valueArray();
        }
        return j < updateSnapshot.length ? (GameEntity) updateSnapshot[j] : null;
    }

    public int getPaintEntityCount() {
        return objects.length + gameObjects.size();
    }

    public GameEntity getPaintEntity(int i) {
        if (i < objects.length) {
            return objects[i];
        }
        int j = i - objects.length;
        if (j == 0) {
            paintSnapshot = gameObjects.valueArray();
        }
        return j < paintSnapshot.length ? (GameEntity) paintSnapshot[j] : null;
    }

    /** Empties the moving contents; static entities stay. */
    public void reset() {
        colliders.clear();
        gameObjects.clear();
        updateObjects.clear();
        obstacles.clear();
        specialObjects.clear();
        enemies.clear();
    }

    public void dispose() {
        reset();
        objects = new GameEntity[0];
    }
}
