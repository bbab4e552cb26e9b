/*
 * Base for game objects that pair a skeletal animation controller with an optional additive
 * animation and a collision shape, on top of GameEntity. Map-data construction turns the sign of
 * the X scale into the facing direction and keeps only scale magnitudes. The object decides
 * whether it runs each frame from its parent, path, timeline entity and its own bounds against the
 * viewport, and those bounds come from the animation size or, failing that, the collision size.
 * Teardown disposes animations and collision before handing on to GameEntity, and external event
 * 10 is routed into the overridable damage hook.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.newgameproject.BubbleEmitter;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;
import collision.CollisionShape;
import debris.DebrisManager;

public abstract class AnimatedGameObject extends GameEntity {

   public CollisionShape collision;
    protected boolean canPlayerRide;
    public int clickPriority, movingDirection = 1, facingDirection = 1;
    public  int attackloop,standloop;
    public float jumpSpeedY, jumpSpeedX, movementAngle;
    public boolean isImmune = false;
    public boolean isSolidBody, canPlayerIgnore, platform_canBeSkipped, platform_ignorePlayer;
    public boolean collidedWithAirstrike;
    public float maxVelocityY, gravity;
    public boolean canMoveForward;
    public float range, rangeY;
    boolean blockDeallocation = false;

    public AnimationController additiveAnimation;

    public AnimatedGameObject(int ID) {
        gameObject = this;
        facingDirection = 1;
        this.ID = ID;
    }

    public AnimatedGameObject(int ID, MapObjectData mapObjectData) {
        super(mapObjectData);
        // The facing direction comes from the sign of the map X scale and the scale itself from
        // its magnitude, so scale[0] = -1.5 yields a facing direction of -1 and an X scale of 1.5.
        facingDirection = GameUtils.signWithZero(mapObjectData.scale[0]);
        setScale(Math.abs(mapObjectData.scale[0]), Math.abs(mapObjectData.scale[1]));
        gameObject = this;
        this.ID = ID;
    }

    public static void _deallocateStatic() {
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: if super._deallocateClass() calls back in, the nested call returns at
        // once; the flag is cleared at the end so a later teardown runs again.
        if (blockDeallocation) return;
        blockDeallocation = true;

        if (animation != null) animation.dispose();
        animation = null;
        if (additiveAnimation != null) additiveAnimation.dispose();
        additiveAnimation = null;
        if (collision != null) collision.dispose();
        collision = null;
        super._deallocateClass();
        blockDeallocation = false;
    }


    @Override
    public boolean areObjectBoundsInsideRect(Bounds viewPort) {
        // Strict overlap test with top smaller than bottom; bounds that only touch an edge of the
        // viewport do not count as inside.
        return left < viewPort.right && right > viewPort.left && top < viewPort.bottom && bottom > viewPort.top;
    }

    @Override
    public void clearCollisions() {
        if(collision != null && collision.colliderGroup != null){
            collision.colliderGroup.allHits.clear();
        }
    }

    public void clickGameObject(float x, float y) {
        onClick(x, y);
    }

    @Override
    public void createBubblesObj() {
        // Bubbles are only emitted for non-GUI entities in level 11 whose skeleton has a bone
        // named "bubbles".
        if (!isGUIEntity && LevelManager.isLevel11() && getBoneForBubbles() != null) {
            BubbleEmitter emitter = new BubbleEmitter(this, getBoneForBubbles());
            GameMap.getInstance().entityList.add(emitter);
        }
    }

    @Override
    public void deallocateGameObject() {
        if (animation != null) {
            animation.reset();
        }
        if (collision != null) {
            collision.deallocate();
        }
        if (additiveAnimation != null) {
            additiveAnimation.reset();
        }
        if (collision != null) {
            collision.deallocate();
        }
    }

    public void drawString(PolygonSpriteBatch ge, String data, int y, Vector32 color) {
        Bitmap.drawTextAt(ge, data, position.x, position.y + y, color);
    }

    private DebrisManager debrisManager;

    /**
     * Walks every event defined in the skeleton data, not only events that fired, and passes each
     * matching event's string value as the chunk name; animation and its skeletonBridge must be
     * non-null.
     */
    public void generateDebris() {
        // The debris manager is created lazily on the first event whose name contains "debris".
        for (EventData event : animation.skeletonBridge.skeleton.getData().getEvents()) {
            if (event.getName().contains("debris")) {
                if (debrisManager == null) debrisManager = new DebrisManager();
                debrisManager.spawnDebris(event.getString(), animation);
            }
        }

    }

    public Bone getBoneForBubbles() {
        return findBone("bubbles");
    }

    /**
     * Returns null when there is no animation or skeleton bridge, so callers such as
     * createBubblesObj can test the result instead of the animation state.
     */
    public final Bone findBone(String name){
        if(animation == null || animation.skeletonBridge == null) return null;
        return  animation.skeletonBridge.skeleton.findBone(name);
    }

    @Override
    public boolean isCollisionWith(CollisionShape shape) {
        return collision != null && collision.collidesWith(shape);
    }

    public boolean isCollisionWithPoint(float x, float y) {
        if(collision == null) return  false;
        return collision.containsPoint(x, y);
    }

    /**
     * pathWay must be non-null; shouldUpdateObject checks this before calling.
     */
    public boolean isPathInMap(Bounds viewPort) {
        PathWay pw = pathWay;
        return pw.boundsLeft < viewPort.right && pw.boundsRight > viewPort.left && pw.boundsTop < viewPort.bottom && pw.boundsBottom > viewPort.top;
    }

    public void onClick(float screenX, float screenY) {

    }

    public void onClick(float x, float y, boolean repeat) {

    }

    @Override
    public void onExternalEvent(int event, GameEntity from) {
        // The base handling runs first, then event id 10 applies damage using the sender's own
        // damage value.
        super.onExternalEvent(event, from);
        switch (event) {
            case 10:
                takeDamage(from);
                break;
        }
    }

    @Override
    public void printSkeletonSounds() {
        if (animation != null && animation.skeletonBridge != null) animation.skeletonBridge.logLoopedSounds();
    }

    @Override
    public void resetAnimations() {
        if (animation != null) {
            animation.rows = 0;
        }
    }

    @Override
    public void resetEntity() {
        resetGameObject();
    }

    public abstract void resetGameObject();

    /**
     * Objects spawned by a wave always update; otherwise the parent is consulted, and parent must
     * be non-null, since its ID is read directly.
     */
    @Override
    public boolean shouldUpdateObject(Bounds viewPort) {
        if (this.parentWave != null) {
            return true;
        }
        boolean parentUpdates = this.parent.ID != -1 && this.parent.shouldUpdateObject(viewPort);
        // The path test runs only when the parent did not already decide the object should update.
        boolean pathInMap = !parentUpdates && pathWay != null && isPathInMap(viewPort);
        // the timeline entity is always asked, even when an earlier check already passed
        boolean timeLineUpdates = currentEntityTimeLineManager != null && this.currentEntityTimeLineManager.entity.shouldUpdateObject(viewPort);
        return parentUpdates || pathInMap || timeLineUpdates || areObjectBoundsInsideRect(viewPort);

    }

    /**
     * Does nothing until generateDebris has created the debris manager.
     */
    public void spawnDebris(String chunkName) {
        if(debrisManager == null) return;
        debrisManager.spawnDebris(chunkName, animation);
    }

    /**
     * Forwards the attacker's damage field; the two-argument overload is empty here and subclasses
     * supply the effect.
     */
    public final void takeDamage(GameEntity attacker) {
        takeDamage(attacker, attacker.damage);
    }

    public void takeDamage(GameEntity attacker, float damage) {
    }

    public boolean allowTakeDamageFromKnife() {
        return true;
    }

    /**
     * Both animation and collision must be non-null here; there is no guard.
     */
    public void updateAnimAndCollOnReset() {
        animation.refresh();
        collision.update();
    }

    @Override
    public void updateFromParent(float dx, float dy, float dz, float scx, float scy) {
        // Returns early when translation and rotation deltas are all zero, even if the scale
        // factors changed, so collision is not refreshed for a scale-only change.
        if (dz == 0 && dy == 0 && dx == 0) return;
        super.updateFromParent(dx, dy, dz, scx, scy);
        // The collision shape is refreshed after the parent move so it follows the new position.
        if (collision != null) {
            collision.update();
        }
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are centred on position with half-extents of size times scale over two; for
        // example 100 columns, scale 2 and x = 50 give left -50 and right 150. Animation size wins
        // over collision size, and with neither the previous bounds stay.
        if (animation != null) {
            left = position.x - (animation.getColumns() * getScaleX() / 2f);
            right = position.x + (animation.getColumns() * getScaleX() / 2f);
            top = position.y - (animation.getRows() * getScaleY() / 2f);
            bottom = position.y + (animation.getRows() * getScaleY() / 2f);

        } else if (collision != null) {
            left = position.x - (collision.getWidth() * getScaleX() / 2f);
            right = position.x + (collision.getWidth() * getScaleX() / 2f);
            top = position.y - (collision.getHeight() * getScaleY() / 2f);
            bottom = position.y + (collision.getHeight() * getScaleY() / 2f);
        }

    }
}
