/*
 * An invisible emitter that spawns TravelRewardEffect sparks at its position in timed batches,
 * splitting its total spark count over a random number of batches. create and spawnVFX both route
 * new objects into whichever entity list is live: the upgrade shop, the special-character view,
 * the boss gameplay view, or else the map. update fires one batch per timer tick and keeps the
 * spawned effects in a list. After the last batch has fired and every effect has asked for
 * removal, the emitter notifies its listener, clears the shared active flag and removes itself.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Vector32;
import app.collections2.ObjectList;
import app.collections.PlatformService2;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;
import app.normetia.ViewSpecialCharacter;
import food.TravelRewardEffect;

public class SparkEmitter extends AnimatedGameObject {
    public Vector32 attachPoint;
    public final int totalSparks;
    public int batchesLeft;
    public int remainingSparks;
    public int sparksPerBatch;
    public FrameTimer spawnTimer;
    /**
     * A single flag shared by all emitters. create and spawnVFX set it, and it is cleared when any
     * emitter finishes.
     */
    public static boolean active = false;
    public SparkEmitterListener listener;
    public ObjectList sparks;
    public boolean additive;
    public SparkEmitter(float x, float y, int sparksToSpawn, int sparkSetID) {
        super(359);
        this.position.setXY(x, y);
        this.type = sparkSetID;
        this.remainingSparks = sparksToSpawn;
        totalSparks = sparksToSpawn;
        spawnTimer = new FrameTimer(getSpawnInterval(this.type));

        batchesLeft = getBatchCount(this.type);

        // Caps the batch count at the spark count so that each batch gets at least one spark. With
        // zero or negative sparks, the random count stays.
        if (batchesLeft > sparksToSpawn && sparksToSpawn > 0) {
            batchesLeft = sparksToSpawn;
        }
        // Integer split plus one extra batch for any remainder. For example, 10 sparks over 3
        // batches gives 3 per batch and 4 batches, and the last batch takes the leftover 1.
        sparksPerBatch = sparksToSpawn / batchesLeft;
        if (sparksToSpawn % batchesLeft > 0)
            batchesLeft++;

        spawnTimer.start();
        sparks = new ObjectList();
    }

    public static void _initStatic() {
        active = false;
    }

    // Factory for instances of this object type, add this object to the list of
    // instances in the level
    public static SparkEmitter create(float x, float y, int sparksToSpawn, int sparkSetID) {
        SparkEmitter e = new SparkEmitter(x, y, sparksToSpawn, sparkSetID);
        // Routing priority: the upgrade shop's effect list, then special-character entities, then
        // the gameplay view during a boss, else the map.
        if (UpgradeShopScreen.getInstance() != null && UpgradeShopScreen.getInstance().effectList != null) {
            UpgradeShopScreen.getInstance().effectList.add(e);
        } else if (ViewSpecialCharacter.entities != null) {
            ViewSpecialCharacter.entities.add(e);
        } else if (GameplayView.isBossActive()) {
            GameplayView.instance.entityList.add(e);
        } else {
            GameMap.getInstance().entityList.add(e);
        }
        active = true;
        return e;
    }

    public final float getSpawnInterval(int sparkSetID) {
        // Set 4 spaces its batches further apart: 0.15 instead of 0.08.
        return sparkSetID == 4 ? 0.15f : 0.08f;
    }

    public final int getBatchCount(int sparkSetID) {
        // Set 6 draws from randomIntRange(5, 10); every other set draws from randomIntRange(3, 6).
        return sparkSetID == 6 ? PlatformService2.randomIntRange(5, 10) : PlatformService2.randomIntRange(3, 6);
    }

    /**
     * Uses the same routing as create. It also copies the GUI-layer flags and the attach point
     * onto the new effect.
     */
    public final TravelRewardEffect spawnVFX(float x, float y, int sparksToSpawn, int sparkSetID, boolean additive) {
        TravelRewardEffect e = new TravelRewardEffect(x, y, sparkSetID, sparksToSpawn, additive);
        if (UpgradeShopScreen.getInstance() != null && UpgradeShopScreen.getInstance().effectList != null) {
            UpgradeShopScreen.getInstance().effectList.add(e);
        } else if (ViewSpecialCharacter.entities != null) {
            ViewSpecialCharacter.entities.add(e);
        } else if (GameplayView.isBossActive()) {
            GameplayView.instance.entityList.add(e);
        } else {
            // In the map case, effects go in through Cutscene.addEntityNamed with an empty name
            // rather than through a plain add.
            Cutscene.addEntityNamed(GameMap.getInstance(), e, "");
        }
        if (drawOnGUILayerOnTopOfScreens) {
            e.drawOnGUILayerOnTopOfScreens = true;
        }
        if (attachPoint != null) {
            e.setTarget(attachPoint);
        }
        if (drawOnGUILayer) {
            e.drawOnGUILayer = true;
        }
        active = true;
        return e;
    }

    /** Moves the emitter from the list create put it in to the given view's entity list. */
    public void setParent(GameplayView view) {
        if (GameMap.getInstance() != null && GameMap.getInstance().entityList != null)
            GameMap.getInstance().entityList.removeObject(this);
        if (view != null && view.entityList != null && view.entityList.indexOf(this) < 0)
            view.entityList.add(this);
    }

    public void setAttachPoint(Vector32 target) {
        attachPoint = target;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // A negative count is reset to zero and the timer is stopped, so no further batches fire.
        if (batchesLeft < 0) {
            batchesLeft = 0;
            spawnTimer.stopTimer();
        }
        if (spawnTimer.tickOnce()) {
            batchesLeft--;
            // Batches before the last spawn the fixed share. The last spawns whatever remains and
            // is marked as animating.
            if (batchesLeft != 0) {
                TravelRewardEffect e = spawnVFX(position.x, position.y, sparksPerBatch, type, additive);
                sparks.add(e);
            } else {
                TravelRewardEffect e = spawnVFX(position.x, position.y, remainingSparks, type, additive);
                sparks.add(e);
                e.isAnimating = true;
            }

            // Counts down by the fixed share after every batch, including the last, and clamps at
            // zero.
            remainingSparks -= sparksPerBatch;
            if (remainingSparks < 0) {
                remainingSparks = 0;
            }
            if (batchesLeft == 0) {
                spawnTimer.stopTimer();
            }
        }
        if (batchesLeft == 0) {
            for (int i = 0; i < sparks.size(); i++) {
                TravelRewardEffect s = (TravelRewardEffect) sparks.get(i);
                if (s.shouldRemove()) {
                    sparks.remove(s);
                    // Stepping the index back after a removal keeps the next effect from being
                    // skipped.
                    i--;
                }
            }

            // The emitter finishes only after every spawned effect has asked for removal.
            if (sparks.size() == 0) {
                if (listener != null) {
                    listener.onEmitterFinished(this);
                }
                active = false;
                setRemove(true);
            }
        }
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Returns true for any bounds, so the emitter's position never excludes it from updating.
     */
    @Override
    public boolean shouldUpdateObject(Bounds bounds) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds r) {
        return true;
    }

    /**
     * The emitter draws nothing itself.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector32 vc) {

    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    public void setListener(SparkEmitterListener listener) {
        this.listener = listener;
    }
}
