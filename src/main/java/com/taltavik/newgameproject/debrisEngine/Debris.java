/*
 * Falling debris sprite drawn centred on its position. Each update applies horizontal velocity and
 * gravity, then snaps it onto any collider under its bottom edge. Once grounded it stops, and when
 * its timer fires it flags itself for removal. Instances come from one static pool that
 * initDebrisPool fills with 100 Debris objects; onDestroy hands them back and _deallocateStatic
 * tears the pool down.
 */
package com.taltavik.newgameproject.debrisEngine;

import app.collections.ObjectArrayList;

import autocomplete.DebugManager;

import collision.ColliderObject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.InstancePool;
import com.taltavik.newgameproject.PhysicsUtils;
import com.taltavik.platform.Bitmap;

public class Debris extends AnimatedGameObject {
    private Bitmap image;
    /**
     * Ticked only in update while the debris is grounded, and stopped once it fires.
     */
    private FrameTimer removeTimer;

    public Debris() {
        super(555);
        name = getClass().getSimpleName() + getUID();
        removeTimer = new FrameTimer(2f);
    }

    public void initialize() {

    }

    @Override
    public void onDestroy() {
        // Needs pool to be set, so initDebrisPool must have run before any debris is destroyed.
        pool.recycle(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 drawOffset) {
        Bitmap.drawBitmapCenteredAt(polygonSpriteBatch, image, position.x, position.y, rotation, getScaleX(), getScaleY(), drawOffset);
    }

    public void setOnGround() {
        // Probes the bottom centre of the image, passing the previous belowCollisionPoly. Example:
        // image height 20, position.y 100 and surface y 105 at x give min(105, 110) = 105, then
        // position.y = ceil(95) = 95.
        ColliderObject collider = GameMap.getInstance().pickEntityAny(position.x, position.y + image.getHeight() / 2, belowCollisionPoly);
        if (collider != null) {
            float y = GameUtils.minOf(collider.getYAt(position.x), position.y + image.getHeight() / 2);
            position.y = (float) Math.ceil(y - image.getHeight() / 2);
            isOnGround = true;
            belowCollisionPoly = collider;
        } else {
            isOnGround = false;
        }

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        // Ground snapping runs after both moves, so this frame's fall is corrected before
        // painting.
        PhysicsUtils.applyHorizontalVelocity(this);
        PhysicsUtils.applyGravity(this);
        setOnGround();
        if (isOnGround) {
            // Zeroing keeps gravity from building up while the debris lies still.
            velocity.zero();
            if (removeTimer.tick(deltaTime)) {
                removeTimer.stopTimer();
                setRemove(true);
            }
        }
    }

    @Override
    public void animationStateComplete(int id) {

    }

    @Override
    public void animationEvent(int i, float t, String name) {

    }

    @Override
    public void resetGameObject() {

    }

    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    public static void initDebrisPool() {
        if (pool == null) {
            try {
                pool = new InstancePool();
                // If preallocate throws, pool stays assigned, so later calls will not retry.
                pool.preallocate(Debris.class, 100);
            } catch (Exception e) {
                DebugManager.logInfo("Error creating Debris Pool");
                e.printStackTrace();
            }
        }
    }

    public static void _initStatic (){
        pool = null;
    }

    public static void _deallocateStatic (){
        // Calls _deallocateClass on every non-null pooled Debris, empties each list and disposes
        // the pool. It then nulls pool in every case, so initDebrisPool can build a new one.
        if (pool != null) {
            Object [] objects = pool.pools.valueArray();

            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectArrayList all = (ObjectArrayList) objects[i];
                for (int j = 0; j < all.size(); j++) {
                    if(all.get(j) != null)
                        ((Debris) all.get(j))._deallocateClass ();
                }
                all.clear ();
            }
            pool.dispose ();
        }
        pool = null;
    }

    public static InstancePool pool;

}
