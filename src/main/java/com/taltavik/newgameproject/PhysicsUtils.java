/*
 * Moves AnimatedGameObjects along x and y and keeps them resting on ground polygons. updatePhysics
 * applies gravity first and then calls snapToGround. That method looks for a ground-layer collider
 * at the object's foot point; when one is found it snaps the object onto it and marks it grounded,
 * and otherwise it clears the grounded flag. The polygon last hit is stored on the object as
 * belowCollisionPoly and passed back to the map lookup as a cache hint.
 */
package com.taltavik.newgameproject;

import collision.ColliderObject;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;

public abstract class PhysicsUtils {
    public static void applyGravity(AnimatedGameObject object) { // handles vertical position

        // Grounded objects gain no fall speed. snapToGround clears the flag again once no ground
        // lies below.
        if (object.isOnGround) return;
        if (object.parent != null && object.parent.ID == 111)
            return;

        object.velocity.y += object.gravity * object.deltaTime;

        // Only the positive speed is capped. Positive y points toward the feet, since the foot
        // point is the centre plus half the height.
        if (object.velocity.y > object.maxVelocityY)
            object.velocity.y = object.maxVelocityY;

        object.position.y += object.velocity.y * object.deltaTime;
    }

    public static void updatePhysics(AnimatedGameObject object) {
        applyGravity(object); // Use for vertical position
        snapToGround(object);
    }

    public static ColliderObject snapToGround(AnimatedGameObject object){

        float objectX = object.position.x;
        float objectFootY = object.position.y + object.collision.getHeight()/2f;
        ColliderObject poly = GameMap.getInstance().pickEntityCached(objectX,objectFootY,ColliderObject.groundLayer, object.belowCollisionPoly);

        if (poly != null ) {
            float newInstance = poly.getYAt(objectX);
            float snapTo = GameUtils.snapToward(newInstance, objectFootY);

            // Converts the surface Y back to a centre position and rounds up. For example, a
            // surface at 200.4 with height 40 gives ceil(180.4) = 181.
            object.position.y = (float) Math.ceil(snapTo - object.collision.getHeight()/2);
            object.isOnGround = true;
            object.belowCollisionPoly = poly;
            return poly;
        }
        object.isOnGround = false;
        return null;
    }

    public static ColliderObject snapToSideCollision(AnimatedGameObject object, int layer){
        float objectX = object.position.x;
        // Without a collider, the height comes from the object's top and bottom bounds scaled by
        // its Y scale.
        float height = (object.collision == null) ? (object.bottom - object.top) * object.getScaleY() : object.collision.getHeight();
        float centerY = object.position.y + height/2;
        ColliderObject poly = GameMap.getInstance().pickEntityCached(objectX,centerY,layer, object.belowCollisionPoly);

        if (poly != null) {
            object.sideCollisionPoly = poly;
            int index = 0;

            // Only the even-indexed entries are compared. The first one closest to position.y is
            // kept, and ties keep the earlier entry.
            float[] vectorsAt = poly.getYValuesAt(objectX);
            float min = Math.abs(object.position.y - vectorsAt[0]);
            for (int i = 2; i < vectorsAt.length; i = i + 2) {
                float newInstance = vectorsAt[i];
                if (Math.abs(object.position.y - newInstance) < min) {
                    min = Math.abs(object.position.y - newInstance);
                    index = i;
                }
            }

            object.position.y = (float) Math.ceil(vectorsAt[index] - height/2);
            object.isOnGround = true;
            return poly;
        }
        object.isOnGround = false;
        return null;
    }

    public static void applyHorizontalVelocity(AnimatedGameObject object) { // handles horizontal position
        // movingDirection supplies the sign, so velocity.x acts as a speed.
        object.position.x += object.movingDirection * object.velocity.x * object.deltaTime;
    }
}
