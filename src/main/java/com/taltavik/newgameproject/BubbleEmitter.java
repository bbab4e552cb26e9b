/*
 * Animates a fixed set of bubble sprites that rise from an emission point, which is either a Spine
 * bone of a target object or a map position with a depth-based parallax drift. update moves each
 * bubble up by riseSpeed times its own scale and queues bubbles that leave the paint rect into
 * pending. delayedUpdate, run at the interval given to callDelayedUpdateEvery, respawns the first
 * queued bubble at the emission point. Once the target's removal sets stopped, bubbles leaving the
 * top are popped instead of requeued, and the emitter removes itself when all have popped. update
 * and paint do nothing unless LevelManager.isLevel11() is true.
 */
package com.taltavik.newgameproject;

import app.camera.CameraController;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.EntityListener;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import enemies.EnemyBase;

public class BubbleEmitter extends AnimatedGameObject implements EntityListener {
    /**
     * Bubble positions in world coordinates; the same index addresses scales and popped.
     */
    public Vector32[] bubbles;
    /**
     * Per-bubble factor from randomScale, used both for drawing size and for rise speed, so larger
     * bubbles rise faster.
     */
    public float[] scales;
    public boolean[] hidden;
    public boolean[] popped;
    /**
     * Counts bubbles popped after stopping; when it reaches bubbleCount the emitter flags itself
     * for removal.
     */
    public int poppedCount;
    /**
     * Y of the most recently placed bubble; update measures how far each bubble has risen above it
     * before requeueing.
     */
    public float lastY;
    public boolean stopped;
    public boolean deallocating = false;
    /**
     * Parallax factor applied in paint; zero gives no offset.
     */
    public float driftSpeed = 0;

    public int bubbleCount = 10;
    /**
     * Negative because smaller y is higher on screen (see isOutOfTop); with scale 0.8 a bubble
     * moves 0.88 up per update.
     */
    public float riseSpeed = -1.1f;
    /**
     * Sizes are in tenths: randomScale divides the random integer by 10, so the defaults give
     * factors around 0.5 to 1.0.
     */
    public int minSize = 5;
    public int maxSize = 10;
    public float scale = 1.0f;
    public float width;
    public float height;
    /**
     * Queue of bubble indices waiting to respawn; delayedUpdate always takes the front entry.
     */
    public ObjectArrayList pending;
    public AnimatedGameObject target;
    public Bone bone;
    public final float randomScale() {
        return PlatformService2.randomIntRange(minSize, maxSize) / 10f;
    }
    /**
     * Needs pending to exist, which both constructors create first. Every bubble starts queued
     * with scale 0, so it does not move until delayedUpdate places it, giving one new bubble per
     * delayed update.
     */
    public final void initBubbles() {
        bubbles = new Vector32[bubbleCount];
        scales = new float[bubbleCount];
        popped = new boolean[bubbleCount];
        for (int i = 0; i < bubbles.length; i++) {
            bubbles[i] = new Vector32();
            pending.add(i);
        }
    }

    /**
     * Follows the given bone of the target and respawns on a 90 interval.
     */
    public BubbleEmitter(AnimatedGameObject target, Bone bone) {
        super(347);
        this.bone = bone;
        this.target = target;
        callDelayedUpdateEvery(90);
        width = GameAssets.bubblesBitmap.getWidth();
        height = GameAssets.bubblesBitmap.getHeight();
        // The target's destroy reaches onEntityRemoved, which stops emission.
        target.registerForlifecycleListener(this);
        pending = new ObjectArrayList();
        initBubbles();
    }

    /**
     * Map-placed emitter: scale comes from the map's x scale and the depth z sets the drift.
     */
    public BubbleEmitter(MapObjectData mapInfo) {
        super(347, mapInfo);
        scale = getScaleX();
        updateObjectBounds();
        if (mapInfo.attributes.containsKey("moveWithPlayer")) {
            // The attribute overrides the depth; a non-numeric value makes Float.parseFloat throw
            // NumberFormatException.
            mapInfo.position[2] = Float.parseFloat((String) mapInfo.attributes.get("moveWithPlayer"));
            position.z = mapInfo.position[2];
        }
        // Depths within ±20 give no drift; otherwise z of 200 gives driftSpeed -0.2.
        if (Math.abs(mapInfo.position[2]) > 20) {
            driftSpeed = -mapInfo.position[2] / 1000;
        } else {
            driftSpeed = 0;
        }

        callDelayedUpdateEvery(120);
        width = GameAssets.bubblesBitmap.getWidth();
        height = GameAssets.bubblesBitmap.getHeight();
        pending = new ObjectArrayList();
        initBubbles();
    }
    /**
     * Uses the bone's world position when attached, else the emitter position, and records that y
     * in lastY.
     */
    public final void placeBubble(int index) {
        if (bone != null) {
            bubbles[index].x = bone.getWorldX();
            bubbles[index].y = bone.getWorldY();
            lastY = bubbles[index].y;
        } else {
            bubbles[index].x = position.x;
            lastY = bubbles[index].y = position.y;
        }
    }

    public final boolean isOutOfTop(int index) {
        return bubbles[index].y < GameMap.paintRect.getTop();
    }

    /**
     * True when the bubble is past the left or right edge or below the bottom.
     */
    public final boolean isOutOfSides(int index) {
        return bubbles[index].x < GameMap.paintRect.getLeft() || bubbles[index].x > GameMap.paintRect.getRight()
                || bubbles[index].y > GameMap.paintRect.getBottom();
    }

    /**
     * Gives the bubble a new scale, moves it back to the spawn point and takes it off the queue.
     */
    public final void resetBubble(int index) {
        scales[index] = randomScale();
        placeBubble(index);
        if (pending != null && pending.contains(index)) {
            pending.removeObject(index);
        }
    }

    @Override
    public void update() {
        if (!LevelManager.isLevel11()) {
            return;
        }
        // Keeps position on the bone so paint's parallax and the debug line start at the bone.
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        if(target instanceof EnemyBase) {
            EnemyBase enemyBase = (EnemyBase) target;
            DebugManager.logInfo("bubbleGene: " +  enemyBase + " : " + enemyBase.UID);
        }
        for (int i = 0; i < bubbles.length; i++) {
            bubbles[i].y += (riseSpeed * scales[i]);
            if (isOutOfTop(i)) {
                // After stopping, each bubble that leaves the top is counted once; popped bubbles
                // are skipped by paint.
                if (stopped) {
                    if (!popped[i]) {
                        popped[i] = true;
                        poppedCount++;
                        if (poppedCount == bubbleCount) {
                            setRemove(true);
                        }
                    }
                } else if (!popped[i]) {
                    // Requeue only once the bubble is at least 100 above the last spawn, e.g.
                    // lastY 500 and y 390 gives 110.
                    float currentYrelative = lastY - bubbles[i].y;
                    if (currentYrelative >= 100 && !pending.contains(i)) {
                        pending.add(i);
                    }
                }
            } else if (isOutOfSides(i)) {
                // Bubbles pushed off the sides or below are requeued whether or not the emitter is
                // stopped.
                if (!pending.contains(i)) {
                    pending.add(i);
                }
            }
        }
    }

    @Override
    public void animationStateComplete(int track) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventString) {

    }

    @Override
    public void delayedUpdate() {
        // Only one bubble per call, so the delayed update interval sets the emission rate.
        if (pending.size() > 0) {
            int i = (Integer)pending.get(0);
            resetBubble(i);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector32) {
        if (!LevelManager.isLevel11()) {
            return;
        }
        // parallax offset relative to the camera centre
        float xOffset = (CameraController.getCenterX() - position.x) * driftSpeed;
        float yOffset = (CameraController.getCenterY() - position.y) * driftSpeed;
        for (int i = 0; i < bubbles.length; i++) {
            if (popped[i]) {
                continue;
            }
            // Subtracting half the scaled size centres the sprite on the bubble before the camera
            // offset is removed.
            Bitmap.drawBitmapRotated(polygonSpriteBatch, GameAssets.bubblesBitmap,
                    (int) (bubbles[i].x - width * scales[i] * scale / 2 - vector32.x + xOffset),
                    (int) (bubbles[i].y - height * scales[i] * scale / 2 - vector32.y + yOffset), 0,
                    0, 0, scales[i] * scale, scales[i] * scale);
            drawBounds(polygonSpriteBatch, vector32);
        }
        if (entityMapInfo != null) {
            Bitmap.drawDebugPoint(polygonSpriteBatch, position.x - vector32.x + xOffset, position.y - vector32.y + yOffset);
        }

        if (target != null) {
            // -99 marks an unset offset; a random label offset is chosen once on the first paint.
            if (labelOffset == -99) {
                labelOffset = PlatformService2.randomIntRange(30, 200);
            }
            drawString(polygonSpriteBatch, "bg: " + target.name + ": " + target.UID, labelOffset, vector32);
            Bitmap.drawLineWithOffset(polygonSpriteBatch, position.x, position.y, target.position.x,
                    target.position.y, 1, 255, 0, 0, 255, vector32);
        }
    }
    public int labelOffset = -99;

    @Override
    public void _deallocateClass() {
        // The flag stops a nested call during teardown from running it twice; it is cleared
        // afterwards so a later call runs again.
        if (deallocating) {
            return;
        }
        deallocating = true;
        bubbles = null;
        scales = null;
        hidden = null;
        popped = null;

        // The target is only dropped: the map that holds it deallocates it.
        target = null;
        bone = null;
        if (pending != null) {
            pending.clear();
        }
        pending = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {
        bubbles = null;
        scales = null;
    }

    /**
     * Map-placed emitters size bounds from the bubble bitmap and map scale; others use the
     * inherited bounds.
     */
    @Override
    public void updateObjectBounds() {
        if (entityMapInfo != null) {
            left = position.x - width / 2 * Math.abs(getScaleX());
            right = position.x + width / 2 * Math.abs(getScaleX());
            top = position.y - height / 2 * Math.abs(getScaleY());
            bottom = position.y + height / 2 * Math.abs(getScaleY());
            // widen the bounds according to depth so parallax emitters stay active
            if (Math.abs(entityMapInfo.position[2]) <= 1000) {
                left -= ((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * (GameManager.screenWidth * 2.2f + width) / 2);
                right += ((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * (GameManager.screenWidth * 2.2f + width) / 2);
                top -= ((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * (GameManager.screenHeight * 2.2f + height) / 2);
                bottom += ((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * (GameManager.screenHeight * 2.2f + height) / 2);
            }
        } else {
            super.updateObjectBounds();
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds rect) {
        // A stopped emitter always counts as visible so its remaining bubbles can pop; otherwise
        // it follows the target's visibility.
        if (stopped) {
            return true;
        } else if (target != null) {
            return target.areObjectBoundsInsideRect(rect);
        } else {
            return super.areObjectBoundsInsideRect(rect);
        }
    }

    @Override
    public void onEntityAdded(GameEntity entity) {
    }

    @Override
    public void onEntityRemoved(GameEntity entity) {
        // Any removal notification stops emission; the entity argument is not checked.
        stopped = true;
    }

    @Override
    public void onEntityEvent(int eventID, GameEntity sender, Object... params) {

    }

    @Override
    public void resetGameObject() {

    }
}
