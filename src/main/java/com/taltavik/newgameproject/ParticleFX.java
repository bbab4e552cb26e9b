/*
 * Plays one particle effect as an animated game object, optionally tied to a caller entity and a
 * Spine bone. createVFX builds a new instance and runs the private initialize, which places it at
 * the bone or the given point, loads the effect paused from
 * Images/GameObjects/particleEffects/<name>/, and attaches a BaseCollider as the effect callback
 * that later supplies its bounds. Each update follows the bone, applies velocity, pushes the
 * position into the effect, and then offsets for camera motion. particleEffectComplete removes the
 * object when requested and passes the event on to the caller's game object. onDestroy hands
 * instances back to the static pool, which initVFXPool fills and _deallocateStatic tears down.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.AnimationController;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.InstancePool;
import com.taltavik.gamemanager.ParticleEffectObject;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import app.collections.ObjectArrayList;
import autocomplete.DebugManager;
import collision.BaseCollider;

public class ParticleFX extends AnimatedGameObject {
    public String animName;
    public float boundsMultiplier = 1;
    /**
     * Static pool shared by all instances; null until initVFXPool runs and again after
     * _deallocateStatic.
     */
    public static InstancePool pool;
    public boolean isImpVFX = false;

    private boolean moveWithBone;
    /**
     * Set through setRemoveOnEmissionComplete; checked in particleEffectComplete.
     */
    private boolean removeOnEmissionComplete;
    private Bone bone;
    private GameEntity caller;
    /**
     * Fed by the effect as its callback; once it has data, updateObjectBounds uses its box instead
     * of the fixed square.
     */
    private BaseCollider particleEffectCollisionAABB;

    /**
     * Re-entry guard for _deallocateClass, since that method also tears down the caller.
     */
    boolean blockDeallocation = false;

    public ParticleFX() {
        super(354);
        initialize();
    }

    /**
     * For every pooled class, deallocates each non-null instance and empties its list before the
     * pool is disposed and the static reference cleared; initVFXPool must run again before
     * onDestroy can recycle.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] arrObjs = ParticleFX.pool.pools.valueArray();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectArrayList instances = (ObjectArrayList) arrObjs[i];
                for (int j = 0; j < instances.size(); j++) {
                    if (instances.get(j) != null)
                        ((ParticleFX) instances.get(j))._deallocateClass();
                }
                instances.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Bounds bounds) {
        // Sound culling tests only the effect's position point, not its full bounds.
        return bounds.contains(position);
    }

    @Override
    public void deallocate() {
        // Only the caller link is dropped; bone and effect stay until _deallocateClass.
        caller = null;
    }

    @Override
    public void delayedUpdate() {

    }

    /*
    Creates a particle VFX and optionally adds it to the map
     */
    public static ParticleFX createVFX(String filePath, float vfxX, float vfxY,
                                       boolean moveWithBone, int drawOrder, float rotation, float scale,
                                       boolean isSingleTimeVFX,
                                       float tintR, float tintG, float tintB, float tintA,
                                       Bone bone, GameEntity caller,
                                       boolean isImpVFX, boolean usePool, boolean addInUpdateObjects) {

        ParticleFX vfx = new ParticleFX();
        // The effect inherits its caller's volume, or full volume (1) when there is no caller.
        vfx.volume =  caller == null ? 1 : caller.volume;
        vfx.initialize(filePath, vfxX, vfxY,
                moveWithBone, drawOrder, rotation, scale,
                isSingleTimeVFX,
                tintR, tintG, tintB, tintA,
                bone, caller, isImpVFX, usePool);

        vfx.gameObject = null;
        // When addInUpdateObjects is false the caller must add the effect to the map itself or it
        // will not be updated.
        if (addInUpdateObjects)
            GameMap.getInstance().addEntity(vfx);
        return vfx;
    }

    /**
     * Preallocates 75 instances; on failure the error is logged and the pool object already
     * assigned is kept.
     */
    public static void initVFXPool() {
        try {
            pool = new InstancePool();
            pool.preallocate(ParticleFX.class, 75);
        } catch (Exception e) {
            DebugManager.logInfo("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    public void initialize() {

    }

    private void initialize(String filePath, float vfxX, float vfxY, boolean moveWithBone, int drawOrder, float rotation, float scale,
                            boolean isSingleTimeVFX,
                            float tintR, float tintG, float tintB, float tintA,
                            Bone bone, GameEntity caller,
                            boolean isImpVFX, boolean usePool) {
        // A bone overrides vfxX and vfxY; update keeps following it only when moveWithBone is
        // true.
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = vfxX;
            position.y = vfxY;
        }
        velocity.setXY(0, 0);

        this.moveWithBone = moveWithBone;
        this.bone = bone;
        setScale(scale);
        this.rotation = rotation;
        this.caller = caller;
        // The effect draws one layer above its caller; with no caller the given drawOrder is used.
        this.drawOrder = caller == null ? drawOrder : caller.drawOrder + 1;
        this.animName = filePath;

        String folderPath = "Images/GameObjects/particleEffects/" + filePath + "/";
        try {
            // The effect starts paused, so nothing is emitted until it is resumed elsewhere.
            animation = new ParticleEffectObject(folderPath, filePath, this);
            animation.input.pauseEffect();
            particleEffectCollisionAABB = new BaseCollider(null);
            animation.input.setEffectCallback(particleEffectCollisionAABB);
        } catch (RuntimeException e) {
            try {
                DebugManager.logMessage("ParticleFX Effect Missing: " + filePath + " From  " + caller, (short) 4);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.tintColor.set(tintR, tintG, tintB, tintA);

        // Bounds are computed now, while the collider is still empty, so they start as the fixed
        // square around the start position.
        updateObjectBounds();
        setVolume();
        setRemove(false);
        // Marked as a GUI entity unless the current canvas's viewId is 500 or 524.
        isGUIEntity = GameManager.currentCanvas.viewId != 500 && GameManager.currentCanvas.viewId != 524;
    }

    private void removeVFX() {
        setRemove(true);
    }

    @Override
    public void _deallocateClass() {
        // A call made while teardown is already in progress returns at once; the flag is cleared
        // at the end so a later deallocation can run.
        if (blockDeallocation)
            return;
        blockDeallocation = true;
        if (caller != null)
            caller._deallocateClass();

        caller = null;
        bone = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void onDestroy() {

        // Returns this instance to the static pool; pool must be non-null at this point.
        pool.recycle(this);
    }

    public boolean onCollision(AnimatedGameObject gameObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector32 cameraPos) {
        // A caller with showTimelineVFX off hides the effect without stopping it.
        if (caller != null && !caller.showTimelineVFX)
            return;

        if (animation != null && animation.input != null) {
            animation.input.paintEffect(polyBatch, cameraPos);
        }

        // The collider is painted after the effect, on top of it.
        if (particleEffectCollisionAABB != null) {
            particleEffectCollisionAABB.paint(polyBatch, cameraPos);
        }
    }

    @Override
    public void particleEffectComplete(ParticleEffect particleEffect) {
        super.particleEffectComplete(particleEffect);
        // removeVFX only flags the object through setRemove(true).
        if (removeOnEmissionComplete) {
            removeVFX();
        }
        // The caller's game object, if any, is told that the emission is complete.
        if (caller != null && caller.gameObject != null) {
            caller.gameObject.particleEffectComplete(particleEffect);
        }
    }

    @Override
    public void resetGameObject() {
        velocity.setXY(0, 0);
    }

    public void setBone(Bone bone) {

        this.bone = bone;
    }

    public void setEmitterAngle(float angle) {
        if (animation != null && animation.input != null) {
            animation.input.setEffectAngle(angle);
        }
    }

    public void setParticleRotation(float rotation) {
        if (animation != null && animation.input != null) {
            animation.input.setEffectAngle(rotation);
        }
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
    }

    //calls removeVFX() when emission is complete
    public void setRemoveOnEmissionComplete() {
        this.removeOnEmissionComplete = true;
    }

    public void setVelocity(float x, float y) {
        velocity.x = x;
        velocity.y = y;
    }

    public void stopEmission() {
        if (animation != null && animation.input != null) {
            animation.input.stopEffect();
        }
    }

    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " :: " + name + ": " + animName + "]";
    }

    @Override
    public void update() {
        // moveWithBone relies on a non-null bone, since the bone's world position is read each
        // frame.
        if (this.moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        // Velocity moves the effect on both axes.
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;

        // The effect gets the position before the camera offset below, so that offset reaches the
        // effect on the next update.
        if (animation != null) {
            animation.input.setEffectPosition(position.x, position.y);
            animation.refresh();
        } else {
            setRemove(true);
        }

        // Subtracting the camera's speed keeps the effect in place relative to the world while the
        // camera moves.
        if (CameraFollowObject.getInstance() != null) {
            position.x -= CameraFollowObject.getInstance().speedVector.x * deltaTime;
            position.y -= CameraFollowObject.getInstance().speedVector.y * deltaTime;
        }
    }

    @Override
    public void updateObjectBounds() {
        // Without collider data the bounds are a square of half-size 10 * boundsMultiplier, e.g.
        // multiplier 2 gives position ± 20.
        if (particleEffectCollisionAABB == null || particleEffectCollisionAABB.isEmpty()) {
            left = position.x - 10 * boundsMultiplier;
            right = position.x + 10 * boundsMultiplier;
            top = position.y - 10 * boundsMultiplier;
            bottom = position.y + 10 * boundsMultiplier;
        } else {
            left = particleEffectCollisionAABB.getLeft();
            right = particleEffectCollisionAABB.getRight();
            top = particleEffectCollisionAABB.getTop();
            bottom = particleEffectCollisionAABB.getBottom();
            // A collider box wider or taller than 800 is replaced on that axis by an 800-unit span
            // centred on the position, e.g. a 1200-wide box becomes position.x ± 400.
            if (right - left > 800) {
                left = position.x - 400;
                right = position.x + 400;
            }
            if (bottom - top > 800) {
                top = position.y - 400;
                bottom = position.y + 400;
            }
        }
    }
}
