package com.taltavik.newgameproject;

import collision.ColliderObject;
import com.taltavik.gamemanager.GameMap;

/**
 * Point test against the terrain of the current map: the colliders that take part in physics and
 * do not belong to an entity.
 */
public abstract class TerrainCollision {

    public static boolean isBlockedAt(float x, float y) {
        GameMap map = GameMap.getInstance();
        if (map == null || map.colliders == null) {
            return false;
        }
        for (int i = 0; i < map.colliders.size(); i++) {
            ColliderObject collider = (ColliderObject) map.colliders.get(i);
            if (collider.isEntityCollider || (collider.collisionFlags & ColliderObject.FLAG_NO_PHYSICS) != 0) {
                continue;
            }
            if (collider.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
}
