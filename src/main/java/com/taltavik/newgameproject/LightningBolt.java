/*
 * Draws a beam from one animated object to another by stretching and rotating the current frame of
 * a laser animation, keeping an impact VFX at each end. A caller arms the bolt with
 * setLightiningboltEndPoint. update then ends the bolt when its lifetime timer runs out, or when
 * an endpoint is missing or both endpoints are dead; otherwise it moves the impact VFX and
 * advances the animation. onDestroy removes leftover impacts and damages the endpoints. The VFX
 * completion callbacks drop finished impacts so that playImpactVFX creates new ones.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.AnimationController;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import app.economy.PlayerEntity;
import enemies.CustomAnimEnemy;
import collision.BaseCollider;

public class LightningBolt extends AnimatedGameObject {

    /**
     * Per bolt, so setting it hides only this bolt in paint and paintDebug.
     */
    public boolean hide = false;
    public AnimatedGameObject sourceEntity;
    public AnimatedGameObject destinationEntity;
    /**
     * Fixed at construction from the timer's total cast to int; a total of 30 gives 8.5 per
     * update.
     */
    private final float alphaDecrementRate; // Precomputed decrement rate
    private int currentAlpha = 0;
    /**
     * Set while _deallocateClass runs, so a nested call back into it returns at once instead of
     * deallocating twice.
     */
    boolean blockDeallocation = false;
    FrameTimer timeToLive = new FrameTimer(0.5f);
    private VFXData impactVFXData;
    public LightningBolt() {
        super(863);

        ID = 863;
        targetable = false;
        Bitmap.setPacking(Bitmap.Packing.NONE);
        // Loads the laser assets so that laserAnimations can supply the default thunder2 animation
        // below.
        GameAssets.loadLaserAssets();
        if (damage != 0)
            damage = damage;
        else
            damage = 1;
        this.animation = (AnimationController) GameAssets.laserAnimations.get("thunder2");
        impactVFXData = VFXData.parseAdditive("impact_blue1");
        collision = new BaseCollider(this);
        // The collider ignores collisions and onCollision returns false, so the bolt affects other
        // objects only through the damage dealt in onDestroy.
        collision.setCollisionType("ignoreCollisions");
        hide = false;
        timeToLive.start();
        int totalFrames = (int) timeToLive.getTotal();
        alphaDecrementRate = 255.0f / totalFrames; // Precompute decrement rate
        currentAlpha = 255;
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        super._deallocateClass();

        blockDeallocation = false;
    }

    public void initialize() {

    }
    public static void _deallocateStatic() {
    }
    public static void _initStatic() {
    }
    /**
     * The bounce count comes from setLightiningboltEndPoint. CustomAnimEnemy endpoints take 6
     * minus it as damage, so bounce 2 deals 4.
     */
    private int currrentBounce;

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onAdditiveVFXComplete(final AdditiveVFX vfx, final int animID) {
        super.onAdditiveVFXComplete(vfx, animID);
        // Marks the finished impact for removal and clears the reference, so playImpactVFX builds
        // a fresh one on the next update while the bolt lives.
        if (vfx.equals(sourceImpact)) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        } else if (vfx.equals(destinationImpact)) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }
    }
    @Override
    public void onDestroy() {
        if (sourceImpact != null) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        }
        if (destinationImpact != null) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }

        // The source is spared when it is a PlayerEntity, while the destination has no such check.
        // Endpoints that are not CustomAnimEnemy take 999.
        if (sourceEntity != null && !(sourceEntity instanceof PlayerEntity)) {
            if (sourceEntity instanceof CustomAnimEnemy) {
                sourceEntity.takeDamage(this, 6 - currrentBounce);
            } else {
                sourceEntity.takeDamage(this, 999);
            }
        }
        if (destinationEntity != null) {
            if (destinationEntity instanceof CustomAnimEnemy) {
                destinationEntity.takeDamage(this, 6 - currrentBounce);
            } else {
                destinationEntity.takeDamage(this, 999);
            }
        }
    }

    @Override
    public void onVFXComplete(final VFX vfx, final int animID) {
        super.onVFXComplete(vfx, animID);
        if (vfx.equals(sourceImpact)) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        } else if (vfx.equals(destinationImpact)) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }
    }

    public boolean onCollision(AnimatedGameObject obj) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector32 vc) {
        // The blend functions are saved before drawing and restored at the end, so any change made
        // by the draw call does not carry over to later sprites.
        int PolygonSpriteBatchSrcFunc = spriteBatch.getBlendSrcFunc();
        int PolygonSpriteBatchDstFunc = spriteBatch.getBlendDstFunc();


        if (hide)
            return;
        Vector32 sourcePos = sourceEntity.position;
        Vector32 destPos = destinationEntity.position;
        Bitmap currentBitmap = animation.cells[animation.rows][animation.columns].image;
        float distance = GameUtils.pointDistance(sourcePos, destPos);
        double angle = GameUtils.angleBetweenPoints(sourcePos, destPos);

        float drawX = sourcePos.x;
        float drawY = sourcePos.y - currentBitmap.getHeight() / 2.0f;

        // Calculate source rectangle for drawing the bitmap from left to right
        int srcX = 0;
        int srcY = -1;
        // The source width is the distance divided by scaleX, so after scaling the beam spans
        // exactly the gap. At distance 200 and scaleX 0.5 it reads 400 texture pixels and draws
        // them as 200.
        int srcWidth = (int) ((1f / getScaleX()) * distance); // Draw based on calculated distance
        int srcHeight = currentBitmap.getHeight(); // Full height of the bitmap

        // With the origin at the left edge and vertically centered, the beam pivots on the source
        // point and sits centered on the line to the destination.
        float originX = 0;
        float originY = currentBitmap.getHeight() / 2;
        float rotation = (float) angle; // Rotation based on the direction of the line
        float scaleX = getScaleX();
        float scaleY = getScaleY();

        Bitmap.drawBitmapOffsetTinted(
                spriteBatch,
                currentBitmap,
                drawX,
                drawY,
                srcX,
                srcY,
                srcWidth,
                srcHeight,
                0,
                originX,
                originY,
                rotation,
                scaleX,
                scaleY,
                vc,
                255,
                255,
                255,
                255);

        spriteBatch.setBlendFunction(PolygonSpriteBatchSrcFunc, PolygonSpriteBatchDstFunc);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector32 vc) {
        if (hide)
            return;
        drawBounds(spriteBatch, vc);
    }

    GameEntity sourceImpact;
    GameEntity destinationImpact;

    /**
     * Needs both endpoints. It creates each impact on the first call and afterwards only moves it,
     * so the impacts follow moving endpoints every update.
     */
    public void playImpactVFX() {
        if (sourceEntity == null || destinationEntity == null)
            return;
        if (sourceImpact == null) {
            sourceImpact = VFXData.createVFX(impactVFXData, sourceEntity.position.x, sourceEntity.position.y, false, -1, 0, getScaleY(), false, this, false, null);
        } else {
            sourceImpact.position.x = sourceEntity.position.x;
            sourceImpact.position.y = sourceEntity.position.y;
        }
        if (destinationImpact == null) {
            destinationImpact = VFXData.createVFX(impactVFXData, destinationEntity.position.x, destinationEntity.position.y, false, -1, 0, getScaleY(), false, this, false, null);
        } else {
            destinationImpact.position.x = destinationEntity.position.x;
            destinationImpact.position.y = destinationEntity.position.y;
        }
    }
    @Override
    public boolean areObjectBoundsInsideRect(Bounds r) {
        // Returns true for any rect, regardless of where the beam lies.
        return true;
    }

    public void setDrawOrder(float slotRank) {
        this.drawOrder = slotRank;
    }

    /**
     * Rearms this bolt for a new pair of endpoints. It also clears this bolt's hide flag and
     * cancels any pending removal.
     */
    public void setLightiningboltEndPoint(AnimatedGameObject sourceEntity, AnimatedGameObject destinationEntity, String strAnim, VFXData impactVFXData, float timeToLive, int currrentBounce) {
        currentAlpha = 255;
        hide = false;
        setRemove(false);
        animation = (AnimationController) GameAssets.laserAnimations.get(strAnim);
        this.impactVFXData = impactVFXData;
        // Restarting with the new duration gives a reused bolt its full lifetime again.
        this.timeToLive.restartWithDuration(timeToLive);
        this.timeToLive.start();
        this.sourceEntity = sourceEntity;
        this.destinationEntity = destinationEntity;
        this.currrentBounce = currrentBounce;
    }

    @Override
    public void update() {
        // Expiry marks the bolt for removal but does not return, so this update still moves the
        // impacts and refreshes the animation.
        if (timeToLive.tickOnce()) {
            timeToLive.stopTimer();
            setRemove(true);
        }

        // A bolt with one living endpoint stays; it ends early only when an endpoint is null or
        // both are at 0 HP or below.
        if (sourceEntity == null || destinationEntity == null) {
            hide = true;
            setRemove(true);
        } else if (sourceEntity.currentHP <= 0 && destinationEntity.currentHP <= 0) {
            hide = true;
            setRemove(true);
        }

        if (hide) {
            return;
        }
        playImpactVFX();
        animation.refresh();

        // Update alpha using precomputed decrement rate
        currentAlpha -= alphaDecrementRate;
        // Because currentAlpha is an int, each subtraction of the rate truncates; for example, 255
        // - 8.5 leaves 246.
        if (currentAlpha < 0) {
            currentAlpha = 0; // Ensure alpha doesn't go below 0
        }
    }

}
