/*
 * Static helpers shared by enemy types: a point measure against the enemy position, drawing of the
 * skeleton and its collider, and ground settling. adjustToGround probes a point offset by half the
 * enemy's height, applies damage from colliders found there, then takes the ground entity at that
 * point, applies its kind's effect, and when the surface is flat enough tilts the enemy and snaps
 * its y to the nearest surface height.
 */
package enemies;

import autocomplete.GameLogger;
import app.collections.CursorIterator;
import app.collections.PropertyMap;
import collision.ColliderObject;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.platform.SpineAnimationPlayer;

public abstract class GroundSnapper
{
    // ---------------------------------------------------------------------------------------
    public static float distanceTo(EnemyBase golem, float x, float y)     /* Returns distance from point (x,y) to the enemy */
    {
        // The value comes from GameUtils.angleBetween on the point and the enemy position,
        // narrowed to float.
        return (float) GameUtils.angleBetween(x,y, golem.position.x, golem.position.y);
    }
    public static float distanceToBone(EnemyBase golem, Bone bleh)     /* Returns distance from Bone to the enemy */
    {
        // A missing bone is logged and reported as -1, so callers must check for that before using
        // the result.
        if(bleh == null)
        {
            GameLogger.logError("Bone Not found for enemy " + golem);
            return -1;
        }
        return distanceTo(golem, bleh.getWorldX(), bleh.getWorldY());
    }



    // ---------------------------------------------------------------------------------------
    public static void paintEnemy(EnemyBase enemy, PolygonSpriteBatch g, Vector32 offset)
    {
        if(enemy.tintColor!=null)
        {
            // Tint is set on the skeleton before drawing so this frame uses it; with a null
            // tintColor the skeleton keeps whatever color it last had.
            enemy.animation.skeletonBridge.skeleton.setColor(enemy.tintColor);
        }

        SpineAnimationPlayer.drawLayer(g, enemy.animation.skeletonBridge.skeleton, offset);

        if(enemy.collision!=null)
        {
            enemy.collision.paint(g, offset);
        }
    }



    // ---------------------------------------------------------------------------------------
    public static void snapToGround(EnemyBase enemy)
    {
        // Uses the collider's height and always enables rotation, so enemy.collision must be
        // non-null here.
        adjustToGround(enemy, enemy.collision.getHeight(), true);
    }
    public static void adjustToGround(EnemyBase enemy, float enemyHeight, boolean isGroundCollisionEnabled)
    {
        Vector32 enemyPosition = enemy.position;

        float enemyX = enemyPosition.x;
        float enemyY = enemyPosition.y;
        float enemyHeightOffset = enemyHeight / 2;
        // Probe point: y 100 and height 40 give checkY 120.
        float checkY = enemyY + enemyHeightOffset;

//        Riding an enemy or projectile that has collision
        boolean passengerOfAnotherGameObject = GameIds.isEnemyId(enemy.parent.ID) || GameIds.isProjectileId(enemy.parent.ID);
        boolean onAnotherGameObject = passengerOfAnotherGameObject && ((AnimatedGameObject)enemy.parent).collision != null;
        // Grounded while riding, with no damage checks and no y snap.
        if (onAnotherGameObject) {
            enemy.isOnGround = true;
            return;
        }


//        Take damage from colliders at the current location
        PropertyMap collidersAtCurrentLocation = GameMap.getInstance().getCellAt(enemyX, checkY);

        // Cells listing a single collider are skipped; only when more than one is listed are the
        // blocking or damaging ones that contain the probe point applied.
        if (collidersAtCurrentLocation != null && collidersAtCurrentLocation.size() > 1)
        {
            CursorIterator iter = collidersAtCurrentLocation.iterator2();
            while (iter.advance()) {
                ColliderObject CollisionObject = (ColliderObject) collidersAtCurrentLocation.get((Integer) iter.current());
                if ((CollisionObject.isBlocking || CollisionObject.isDamaging) && CollisionObject.containsPoint(enemyX, checkY)) {
                    // Humans take damage with the collider passed along; other enemies get a null
                    // source.
                    if (enemy.isHuman) {
                        enemy.takeDamageFromCollider(CollisionObject, CollisionObject.damage);
                    } else {
                        enemy.takeDamage(null, CollisionObject.damage);
                    }
                }
            }
        }

        // The previous ground polygon is passed as the cached hint and replaced by the new result.
        ColliderObject entity = GameMap.getInstance().pickEntityCached(enemyX, checkY, ColliderObject.GROUND_LAYER, enemy.belowCollisionPoly);
        if (entity != null) {
            enemy.belowCollisionPoly = entity;

//            HAZARD
            if (entity.isKillZone) {
                // Kill zone: the enemy moves toward points[0] and faces away; points[0] 500 with x
                // 300 gives moving 1, facing -1. The 9999 damage is dealt and the method returns
                // without snapping.
                enemy.movingDirection = entity.points[0] > enemy.position.x ? 1 : -1;
                enemy.facingDirection = enemy.movingDirection * -1;
                enemy.takeDamage(null, 9999);
                return;
            } else if (entity.isHazard) {
                // Hazards deal damage, then still fall through to ground snapping.
                if (enemy.isHuman) {
                    enemy.takeDamageFromCollider(entity, entity.damage);
                } else {
                    enemy.takeDamage(null, entity.damage);
                }
            } else if (entity.isDamaging || entity.isBlocking) {
                if (enemy.isHuman) {
                    enemy.takeDamageFromCollider(entity, entity.damage);
                } else {
                    enemy.takeDamage(null, entity.damage);
                }

                // Blocking surfaces deal damage, then leave the enemy airborne without snapping.
                if (entity.isBlocking) {
                    enemy.isOnGround = false;
                    return;
                }
            } else if (entity.isAttachable && entity.attachOnLand) {
                // An enemy whose parent ID is 111 is dismounted before being added as a child of
                // the attach target.
                if(enemy.parent!=null && enemy.parent.ID == 111)
                {
                    enemy.dismountFromParent();
                }
                entity.attachTarget.addChild(enemy);
            }

//            Get ground height
            float[] heights = entity.getSurfaceHeights(enemyX);
            // heights holds pairs of surface y and angle; the loop scans even slots for the y
            // nearest the current one. With [100, 90, 200, 30] and y 180 the diffs are 80 and 20,
            // so index 2 wins with angle 30.
            int nearestIdx = 0;
            float diff = Math.abs(enemy.position.y - heights[0]);
            for (int i = 2; i < heights.length; i += 2) {
                float cDiff = Math.abs(enemy.position.y - heights[i]);
                if (cDiff < diff) {
                    nearestIdx = i;
                    diff = cDiff;
                }
            }

            float angle;
            float collisionAngle = heights[nearestIdx + 1];
            // An angle of 90 gives no tilt; any other is mirrored by moving direction and scaled
            // by rotationSmoothing.
            if (collisionAngle == 90)
            {
                angle = 0;
            }
            else
            {
                collisionAngle = -enemy.movingDirection * collisionAngle;
                // Example: angle 30, moving direction 1 and rotationSmoothing 0.5 give -15.
                angle = enemy.rotationSmoothing * collisionAngle;
            }

            // Keeps the target within 180 of the current rotation: rotation 0 and angle 200 become
            // -160.
            if (Math.abs(enemy.rotation - angle) > 180)
            {
                angle -= 360;
            }
            // Slopes steeper than 70 after wrapping end here with no rotation, no snap and no
            // change to isOnGround; a dead human bounces by reversing its horizontal speed.
            if (Math.abs(angle) > 70)
            {
                if (enemy.isHuman && enemy.isDeadState())
                {
                    enemy.velocity.x = -enemy.velocity.x;
                }
                return;
            }

            if(isGroundCollisionEnabled)
            {
                enemy.rotation = GameUtils.lerp(enemy.rotation, angle, 0.4f);
            }

            // The enemy's centre sits half its height from the surface, rounded up: surface 200
            // and half-height 20.5 give ceil(179.5) = 180.
            enemy.position.y = (float) Math.ceil(heights[nearestIdx] - enemyHeightOffset);

            enemy.isOnGround = true;
        } else {
            enemy.isOnGround = false;
        }
    }
}
