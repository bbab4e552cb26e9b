/*
 * A falling map object of type 111 whose gravity and maximum downward speed come from its own
 * attributes, or failing that from one EnemyConfig read from a CSV and shared by every instance.
 * Each update applies gravity and snaps to the ground slope while the object has no children. Once
 * grounded it starts the landing animation, and it shifts against the camera's speed when not
 * playing the fly animation. The object marks itself for removal when the open or landing
 * animation completes. alignToGround is static and works on any AnimatedGameObject.
 */
package com.taltavik.newgameproject;

import app.collections.PropertyMap;
import collision.AnimatorImpl;
import collision.BaseCollider;
import collision.ColliderObject;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.newgameproject.GameIds.ControlModes;

public class Parachute extends AnimatedGameObject {

    /**
     * Created on first construction and shared by all parachutes. _deallocateStatic releases it
     * and _initStatic clears it, so the next instance reloads it.
     */
    public static EnemyConfig sharedConfig = null;
    public static Bitmap sharedBitmap = null;
    public boolean isDeallocating = false;

    public Parachute(MapObjectData objectData) {
        super(111, objectData);
        // Must come before loadConfigValues, which falls back to sharedConfig fields.
        ensureConfigLoaded();
        loadConfigValues(objectData.attributes);
        initAnimationAndCollision();
    }

    private void loadConfigValues(PropertyMap attributes) {
        // Attribute values are strings and must parse as floats, or construction throws
        // NumberFormatException.
        this.gravity = attributes.containsKey("gravity")
                ? Float.parseFloat((String) attributes.get("gravity"))
                : sharedConfig.gravity;

        this.maxVelocityY = attributes.containsKey("maxDownwardVelocity")
                ? Float.parseFloat((String) attributes.get("maxDownwardVelocity"))
                : sharedConfig.maxDownwardVelocity;
    }

    /**
     * Sets {@code target.isOnGround} and interpolates {@code target.rotation} to match the ground slope beneath the entity.
     */
    public static void alignToGround(AnimatedGameObject target) {
        float w = target.position.x;
        // The probe point sits on the collision box's bottom edge, since y grows downward here
        // (updateObjectBounds puts bottom at y plus half the height).
        float h = target.position.y + target.collision.getHeight() / 2.0F;
        ColliderObject groundEntity = GameMap.getInstance().pickEntity(w, h, ColliderObject.GROUND);
        if (groundEntity != null) {
            // The returned array holds pairs of surface y and angle. The loop picks the pair whose
            // y is closest to the object's current y.
            float[] triangle = groundEntity.getSurfacePoints(w);
            float verticalDistance = Math.abs(target.position.y - triangle[0]);
            int selectedVertex = 0;

            for (int i = 2; i < triangle.length; i += 2) {
                float currentDistance = Math.abs(target.position.y - triangle[i]);
                if (currentDistance < verticalDistance) {
                    verticalDistance = currentDistance;
                    selectedVertex = i;
                }
            }

            float targetAngle = triangle[selectedVertex + 1];
            // An angle of 90 counts as flat ground; any other angle is mirrored by
            // movingDirection, so the tilt follows the facing side.
            float slopeAngle = targetAngle == 90.0F ? 0.0F : -target.movingDirection * targetAngle;

            // Shifting by 360 when the gap exceeds 180 makes the lerp take the shorter way round.
            // Example: rotation 10, slope 350 becomes -10.
            if (slopeAngle - target.rotation > 180.0F) {
                slopeAngle -= 360.0F;
            } else if (target.rotation - slopeAngle > 180.0F) {
                slopeAngle += 360.0F;
            }

            // Moves 40 percent of the way on each call, so rotation 0 toward slope 10 becomes 4,
            // then 6.4.
            target.rotation = GameUtils.lerp(target.rotation, slopeAngle, 0.4F);
            // Rests the bottom edge on the chosen surface point, rounded up to a whole unit.
            target.position.y = (float)Math.ceil(triangle[selectedVertex] - target.collision.getHeight() / 2.0F);
            target.isOnGround = true;
        } else {
            target.isOnGround = false;
        }
    }

    private void applyPlatformMotion() {
        if (CameraFollowObject.getInstance() != null) {
            // Offsets the camera's own movement for this frame, scaled by deltaTime.
            this.position.x -= CameraFollowObject.getInstance().speedVector.x * deltaTime;
            this.position.y -= CameraFollowObject.getInstance().speedVector.y * deltaTime;
        }
    }

    public static void _deallocateStatic() {
        if (sharedConfig != null) {
            sharedConfig.release();
        }
        sharedConfig = null;
    }

    public static void _initStatic() {
        sharedConfig = null;
    }

    public void ensureConfigLoaded() {
        if (sharedConfig != null) return;
        sharedConfig = new EnemyConfig("Configs/GameObjects/parachute.csv");
    }

    public void playOpenAnimation() {
        animation.setAnimation(((ControlModes) null).manual, false, 1);
    }

    public void initAnimationAndCollision() {
        animation.setAnimation(((ControlModes) null).fly, false, -1);
        if (GameSettings.isInterstitialSuppressed) {
            this.collision = new BaseCollider(this);
        } else {
            this.collision = new AnimatorImpl(this.animation.skeletonBridge.skeleton);
        }

        this.animation.update();
        this.animation.update();
    }

    public final void playLandAnimation() {
        this.animation.setAnimation(((ControlModes) null).auto, false, 1);
    }

    public void _deallocateClass() {
        if (!this.isDeallocating) {
            this.isDeallocating = true;
            super._deallocateClass();
            this.isDeallocating = false;
        }
    }

    public void animationStateComplete(int stateId) {
        if (stateId == ((ControlModes) null).manual || stateId == ((ControlModes) null).auto) {
            this.setRemove(true);
        }
    }

    /**
     * Disposes the static bitmap, so the effect is shared by all instances.
     */
    public void deallocate() {
        if (sharedBitmap != null) {
            sharedBitmap.dispose();
        }
        sharedBitmap = null;
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        SpineAnimationPlayer.drawLayer(polygonSpriteBatch, this.animation.skeletonBridge.skeleton, point);
        // The tint is set after drawing, so it shows on the next paint call.
        Color tintColor = this.tintColor;
        if (tintColor != null) {
            this.animation.skeletonBridge.skeleton.setColor(tintColor);
        }

        if (this.collision != null) {
            this.collision.paint(polygonSpriteBatch, point);
        }
    }

    public void update() {
        PhysicsUtils.applyGravity(this);
        // Ground snapping and collision updates are skipped while children are attached, and
        // isOnGround then keeps its last value.
        if (this.childrenList == null || this.childrenList.size() == 0) {
            alignToGround(this);
        }

        if (this.childrenList != null && this.isOnGround) {
            playLandAnimation();
        }

        // Camera compensation applies only once the animation has left the fly state.
        if (this.animation.rows != ((ControlModes) null).fly) {
            applyPlatformMotion();
        }

        this.animation.update();
        if (this.childrenList == null || this.childrenList.size() == 0) {
            this.collision.update();
        }
    }

    public void updateObjectBounds() {
        this.left = this.position.x - this.animation.getWidth() * this.getScaleX() / 2.0F;
        this.right = this.position.x + this.animation.getWidth() * this.getScaleX() / 2.0F;
        this.bottom = this.position.y + this.animation.getHeight() * this.getScaleY() / 2.0F;
        // The box extends half the height below the position and four heights above it.
        this.top = this.position.y - this.animation.getHeight() * this.getScaleY() * 4.0F;
    }

    public void animationEvent(int trackIndex, float time, String eventString) {
    }

    public void delayedUpdate() {
    }

    public void resetGameObject() {
    }
}
