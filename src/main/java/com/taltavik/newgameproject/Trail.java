/*
 * Runs a pooled visual trail: an emitter entity that drops frame-animation particles into a fixed
 * ring of slots on a looping timer. Each particle starts at the emitter's current position, while
 * the emitter either follows a skeleton bone or drifts with its own velocity and gravity.
 * Parameters come from templates loaded once from JSON into the static trailJsonDataTable. The
 * create methods draw random values within a template's ranges, obtain an instance from the static
 * pool, configure it, call initialize and add it to the game map. initTrailPool must run first,
 * since every create call returns null while pool is null. Once emission stops and all slots
 * finish, update marks the entity for removal, and onDestroy hands it back to the pool.
 */
package com.taltavik.newgameproject;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import autocomplete.DebugManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

public class Trail extends AnimatedGameObject {
    public static final float DEFAULT_INTERVAL = 0.01f;
    public static final float DEFAULT_GRAVITY = 1.5f;
    public static final int DEFAULT_MAX_VELOCITY_Y = 500;
    public static final int DEFAULT_NO_OF_PARTICLES = 40;
    public static final int DEFAULT_ANIMATION_TIME = 300;
    /**
     * Spawn point of each particle slot, copied from the emitter position when the slot is
     * claimed.
     */
    private Vector32[] positions;
    private FrameTimer timer;
    private float spawnInterval;
    private FrameAnimation[] frameAnimations;
    /**
     * Next slot to claim; wraps to 0 after the last slot.
     */
    private int latestIndex;
    private int noOfParticles;
    public int animationTime;
    private int state;
    private Bone bone;
    private boolean moveWithBone;
    public static PropertyMap trailJsonDataTable;
    /**
     * One flag per slot; true means the slot is free, either never used or with its animation
     * finished.
     */
    private boolean [] isComplete;
    /**
     * Entity whose drawOrder the trail copies in initialize; may be null.
     */
    private GameEntity caller;

    /**
     * Lets every pooled instance release its resources, empties each per-class list and disposes
     * the pool. It then clears the template table, so the next Trail constructor reads the JSON
     * again.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            ObjectArrayList instances;
            Object[] pooled = pool.pools.valueArray();
            for(int i=0; i < pool.pools.size(); i++) {
                instances = (ObjectArrayList) pooled[i];
                for(int j=0; j < instances.size(); j++) {
                    if(instances.get(j) != null){
                        ((Trail) instances.get(j))._deallocateClass();
                    }
                }
                instances.clear();
            }
            pool.dispose();
        }
        pool = null;
        trailJsonDataTable = null;
    }

    public static void createMultiTrail(TrailData trailTemplate, float x, float y, boolean moveWithBone,Bone bone, GameEntity caller){
        // The number of trails is drawn once per call, and each trail then gets its own random
        // parameters in createSingleTrail.
        int trailLength = PlatformService2.randomIntRange(trailTemplate.noOfTrailsMin,trailTemplate.noOfTrailsMax+1);
        for (int i = 0; i < trailLength; i++) {
            createSingleTrail(trailTemplate,x,y,moveWithBone,bone, caller);
        }
    }

    public static Trail createSingleTrail(TrailData template, float x, float y, boolean moveWithBone,Bone bone, GameEntity caller) {
        float horizontalVel = PlatformService2.randomFloatRange(template.horizontalSpeedMin, template.horizontalSpeedMax);
        // Negated so that the template's upward speeds become a negative vertical velocity.
        float verticalVel = -PlatformService2.randomFloatRange(template.upwardVelocityMin, template.upwardVelocityMax);
        float scale = PlatformService2.randomFloatRange(template.scaleMin, template.scaleMax);
        float interval = PlatformService2.randomFloatRange(template.intervalMin, template.intervalMax);
        float gravity = PlatformService2.randomFloatRange(template.gravityMin, template.gravityMax);
        float maxVelocityY = PlatformService2.randomFloatRange(template.maxVelocityMin, template.maxVelocityMax);
        int noOfParticles =  PlatformService2.randomIntRange(template.noOfParticlesMin, template.noOfParticlesMax+1);
        int animationTime =  PlatformService2.randomIntRange(template.animationTimeMin, template.animationTimeMax+1);
        // Returns null when the pool is missing or gives no instance, so the additive flag is only
        // set on a real trail.
        Trail trail = createTrail(template.state,noOfParticles, x, y, horizontalVel,verticalVel,gravity,maxVelocityY, interval, animationTime, moveWithBone, scale,bone, caller);
        if (trail != null)
            trail.isAdditiveAnim = template.isAdditive;
        return trail;
    }

    /**
     * Uses fixed defaults for gravity, maximum vertical velocity, spawn interval and animation
     * time, with a random starting velocity, instead of a template.
     */
    public static Trail createTrail(int state, int noOfParticles, float x, float y, boolean moveWithBone, float scale, Bone bone, GameEntity caller) {
        int trailLength = noOfParticles;
        float horizontalVel = PlatformService2.randomFloatRange(3, 7);
        float verticalVel = PlatformService2.randomFloatRange(-10, -17);
        float gravity = DEFAULT_GRAVITY;
        float maxVelocityY = DEFAULT_MAX_VELOCITY_Y;
        float interval = DEFAULT_INTERVAL;
        int animationTime = DEFAULT_ANIMATION_TIME;
        return createTrail(state, trailLength, x, y, horizontalVel, verticalVel, gravity, maxVelocityY, interval, animationTime, moveWithBone, scale, bone, caller);
    }

    private void paintFrames(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraPos) {
        // Slots marked complete are skipped, so only particles whose animation is still running
        // are drawn.
        for (int i=0;i<frameAnimations.length;i++) {
            if(isComplete[i]){
                continue;
            }

            FrameAnimation frameAnimation = frameAnimations[i];
            // Each particle is drawn centred on its stored position. It is offset by half the
            // cell's column and row counts, which also serve as the origin, and uses the trail's
            // current scale.
            Bitmap.drawAttachmentAt(polygonSpriteBatch, frameAnimation.cells[frameAnimation.rows][frameAnimation.columns], positions[i].x - frameAnimation.getColumns() / 2,
                    positions[i].y - frameAnimation.getRows() / 2, frameAnimation.getColumns() / 2,
                    frameAnimation.getRows() / 2, 0, getScaleX(), getScaleY(),cameraPos);
        }
        if (DebugManager.topLevelDebug) {
            Bitmap.drawPointAt(polygonSpriteBatch, position.x, position.y, cameraPos);
        }
    }

    public boolean onCollision(AnimatedGameObject gameObject) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds bounds) {
        // Returns true for any bounds.
        return true;
    }

    private void setUpArrays() {
        // Arrays are rebuilt on every initialize because noOfParticles can differ each time an
        // instance is reused from the pool.
        frameAnimations = new FrameAnimation[noOfParticles];
        for (int i = 0; i < frameAnimations.length; i++) {
            final int frameSlot = i;
            // Each particle gets its own listener object whose only job is to free its slot when
            // the animation state completes. frameSlot is captured so the callback marks the right
            // slot.
            frameAnimations[i] = new FrameAnimation(new AnimatedGameObject(-1) {
                int slot;

                @Override
                public void animationStateComplete(int slot) {
                    Trail.this.isComplete[frameSlot] = true;
                }

                {
                    slot = frameSlot;
                }
                @Override
                public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraPos) {}
                @Override
                public void resetGameObject() {}
                @Override
                public void delayedUpdate() {}
                @Override
                public void update() {}
                @Override
                public void animationEvent(int songId, float time, String event) {}
                @Override
                public void animationStateCompleteOfSkeleton(int slot) {}
                @Override
                public void animationEventOfSkeleton(int songId, float time, String event) {}

            });
            frameAnimations[i].setCells(GameAssets.trailArms, animationTime);
            frameAnimations[i].setCells(GameAssets.trailFrames, animationTime);
        }
        positions = new Vector32[noOfParticles];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = new Vector32();
        }
        // All slots start free, so the first timer tick can claim slot 0.
        isComplete = new boolean[noOfParticles];
        for (int i = 0; i < isComplete.length; i++) {
            isComplete[i] = true;
        }
    }

    public void setSpawnInterval(float spawnInterval) {
        // Restarts the looping spawn timer with the new interval. The spawnInterval field is not
        // updated, so a later initialize uses the old value.
        timer.restartWithDuration(spawnInterval);
        timer.startTimer(true);
    }

    public void stopEmission() {
        // With the timer stopped, update stops claiming slots and marks the trail for removal once
        // every running particle has finished.
        timer.stopTimer();
    }
    public Trail() {
        super(360);
        // Loads the shared template table on the first construction only; later calls return at
        // once while the table is set.
        loadTrailJsonTable("jsonFiles/trailTemplates.json");
        timer = new FrameTimer(DEFAULT_INTERVAL);
    }

    public void initialize() {
        setUpArrays();
        // Must follow setUpArrays and the field assignments in createTrail, since it uses
        // spawnInterval and the fresh slot arrays.
        timer.restartWithDuration(spawnInterval);
        timer.startTimer(true);
        latestIndex = 0;
        if(caller != null){
            this.drawOrder = caller.drawOrder;
        }
    }

    @Override
    public void update() {
        // Removal is checked only after emission stops; while the timer runs, the trail stays
        // alive even if all slots are free.
        if (!timer.isRunning()) {
            boolean remove = true;
            for (int i = 0; i < isComplete.length; i++) {
                if (!isComplete[i]) {
                    remove = false;
                }
            }
            if (remove) {
                setRemove(true);
                return;
            }
        }
        // Emission ends once the emitter is outside the paint rectangle and its vertical velocity
        // is positive.
        if (!isPositionInsideRect(GameMap.paintRect)) {
            if (velocity.y > 0) {
                stopEmission();
            }
        }
        if (moveWithBone) {
            // Bone-following trails take the bone's world position each frame and skip their own
            // velocity and gravity.
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            // movingDirection is 1 or -1, picked at creation. Horizontal speed falls by 0.01 per
            // update and clamps at 0, so a speed of 5 reaches 0 after 500 updates.
            position.x += velocity.x * movingDirection;
            velocity.x -= 1.0f * .01f;
            if (velocity.x <= 0) {
                velocity.x = 0;
            }
            PhysicsUtils.applyGravity(this);
        }

        // On each timer tick, the slot at latestIndex is claimed only if it is free. If its
        // particle is still running, the tick passes and latestIndex does not advance, so no slot
        // is overwritten mid-animation.
        if (timer.tickOnce()) {
            if (isComplete[latestIndex]) {
                isComplete[latestIndex] = false;
                positions[latestIndex].set(position);
                frameAnimations[latestIndex].select(state, true, 1);
                latestIndex++;
                if (latestIndex == frameAnimations.length) {
                    latestIndex = 0;
                }
            }
        }
        for (int k = 0; k < frameAnimations.length; k++) {
            if(!isComplete[k]){
                frameAnimations[k].refresh();
            }
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraPos) {

        // Additive trails are not drawn here; they join draw group 1 and are drawn later through
        // paintAdditiveDirect.
        if (isAdditiveAnim) {
            DrawOrderProxy.addToGroup(1, this);
        } else {
            paintFrames(polygonSpriteBatch, cameraPos);
        }
    }

    public void paintAdditiveDirect(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraPos) {
        // additive blending: keep the source factor, destination factor GL_ONE
        polygonSpriteBatch.setBlendFunction(polygonSpriteBatch.getBlendSrcFunc(), 1);
        paintFrames(polygonSpriteBatch, cameraPos);
    }
    @Override
    public void onDestroy() {
        // Returns this instance to the pool for reuse by createTrail.
        pool.recycle(this);
    }
    @Override
    public void animationEvent(int songId, float time, String event) {

    }
    @Override
    public void delayedUpdate() {

    }
    @Override
    public void animationStateComplete(int slot) {

    }

    /**
     * Maps a template's file name to an animation state: "trail" gives 1, and any other name gives
     * 0.
     */
    public static int getState(String stateName) {
        switch (stateName) {
            case "trail":
                return 1;
            default:
                return 0;
        }
    }

    public static com.taltavik.gamemanager.InstancePool pool;

    public static void deallocateVFXPool() {
        // Drops the pool reference without disposing it, so every createTrail call returns null
        // until initTrailPool runs again.
        pool = null;
    }

    public static void initTrailPool() {
        try {
            pool = new com.taltavik.gamemanager.InstancePool();
            // Twenty-five instances are created ahead of use. If this throws, pool is already
            // assigned and the error is only logged.
            pool.preallocate(Trail.class, 25);
        }catch(Exception e){
            DebugManager.logInfo("Error creating Trail Pool");
            e.printStackTrace();
        }
    }

    public static Trail createTrail(int state, int noOfParticles, float x, float y, float minVelocity, float maxVelocity, float gravity, float maxVIncrement, float spawnInterval, int animationTime, boolean moveWithBone, float scale, Bone bone, GameEntity caller) {
        // Returns null without a pool or when obtain yields nothing, so callers must handle null.
        if (pool == null) {
            return null;
        }
        Trail trail = (Trail) pool.obtain(Trail.class);
        if (trail == null) {
            DebugManager.logInfo("Trail Pool Empty");
            return null;
        }
        // All fields are set before initialize, which sizes the slot arrays from noOfParticles and
        // starts the timer with spawnInterval.
        trail.animationTime = animationTime;
        trail.noOfParticles = noOfParticles;
        trail.state = state;
        trail.caller = caller;
        trail.moveWithBone = moveWithBone;
        trail.bone = bone;
        trail.position.setXY(x, y);
        trail.movingDirection = PlatformService2.randomBoolean() ? 1 : -1;
        trail.spawnInterval = spawnInterval;
        trail.gravity = gravity;
        // maxVIncrement becomes the cap on vertical velocity, and the two velocity arguments
        // become x and y. createSingleTrail passes horizontal and vertical speed here.
        trail.maxVelocityY = maxVIncrement;
        trail.velocity.setXY(minVelocity, maxVelocity);
        trail.setScale(scale);
        trail.initialize();
        trail.gameObject = null;
        // A recycled instance may still carry a removal flag from its last use, so the flag is
        // cleared before the trail is added to the map.
        trail.setRemove(false);
        GameMap.getInstance().addEntity(trail);
        return trail;
    }
    public static void loadTrailJsonTable(String path) {
        // Loads once; while the table is set, any later path is ignored.
        if (trailJsonDataTable != null) {
            return;
        }
        // A leading slash is removed so the path is relative to the internal files root.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        FileHandle file = Gdx.files.internal(path);
        // If the file is missing, the table stays null, so the next Trail constructor tries again.
        if (file.exists()) {
            trailJsonDataTable = new PropertyMap();
            JsonReader reader = new JsonReader();
            JsonValue jsonValue = reader.parse(file);
            // Each top-level entry becomes one TrailData keyed by the hash of its name. Every
            // range is read as text and parsed, so a missing key or non-numeric value throws and
            // leaves only the entries read so far in the table.
            for (int i = 0; i < jsonValue.size; i++) {
                TrailData vfxJsonData = new TrailData();
                JsonValue jsonVfxValue = jsonValue.get(i);
                String name = jsonVfxValue.name;
                String fileName = jsonVfxValue.get("file").asString();
                boolean isAdditive = Boolean.parseBoolean(jsonVfxValue.get("additive").asString());
                JsonValue interval = jsonVfxValue.get("interval");
                float actualIntervalMin = Float.parseFloat(interval.get("min").asString());
                float actualIntervalMax = Float.parseFloat(interval.get("max").asString());
                JsonValue gravity = jsonVfxValue.get("gravity");
                float actualGravityMin = Float.parseFloat(gravity.get("min").asString());
                float actualGravityMax = Float.parseFloat(gravity.get("max").asString());
                JsonValue maxVelocity = jsonVfxValue.get("maxVelocity");
                float actualMaxVelocityMin = Float.parseFloat(maxVelocity.get("min").asString());
                float actualMaxVelocityMax = Float.parseFloat(maxVelocity.get("max").asString());
                JsonValue noOfTrails = jsonVfxValue.get("noOfTrails");
                int actualNoOfTrailsMin = Integer.parseInt(noOfTrails.get("min").asString());
                int actualNoOfTrailsMax = Integer.parseInt(noOfTrails.get("max").asString());
                JsonValue horizontalSpeed = jsonVfxValue.get("horizontalSpeed");
                float actualHorizontalSpeedMin = Float.parseFloat(horizontalSpeed.get("min").asString());
                float actualHorizontalSpeedMax = Float.parseFloat(horizontalSpeed.get("max").asString());
                JsonValue upwardVelocity = jsonVfxValue.get("upwardVelocity");
                float actualUpwardVelocityMin = Float.parseFloat(upwardVelocity.get("min").asString());
                float actualUpwardVelocityMax = Float.parseFloat(upwardVelocity.get("max").asString());
                JsonValue scale = jsonVfxValue.get("scale");
                float actualScaleMin = Float.parseFloat(scale.get("min").asString());
                float actualScaleMax = Float.parseFloat(scale.get("max").asString());
                JsonValue noOfParticles = jsonVfxValue.get("noOfParticles");
                int actualNoOfParticlesMin = Integer.parseInt(noOfParticles.get("min").asString());
                int actualNoOfParticlesMax = Integer.parseInt(noOfParticles.get("max").asString());
                JsonValue animationTime = jsonVfxValue.get("animationTime");
                int actualAnimationTimeMin = Integer.parseInt(animationTime.get("min").asString());
                int actualAnimationTimeMax = Integer.parseInt(animationTime.get("max").asString());

                // The "file" value picks the animation state through getState.
                vfxJsonData.state = getState(fileName);
                vfxJsonData.intervalMin = actualIntervalMin;
                vfxJsonData.intervalMax = actualIntervalMax;
                vfxJsonData.gravityMin = actualGravityMin;
                vfxJsonData.gravityMax = actualGravityMax;
                vfxJsonData.maxVelocityMin = actualMaxVelocityMin;
                vfxJsonData.maxVelocityMax = actualMaxVelocityMax;
                vfxJsonData.noOfTrailsMin = actualNoOfTrailsMin;
                vfxJsonData.noOfTrailsMax = actualNoOfTrailsMax;
                vfxJsonData.horizontalSpeedMin = actualHorizontalSpeedMin;
                vfxJsonData.horizontalSpeedMax = actualHorizontalSpeedMax;
                vfxJsonData.upwardVelocityMin = actualUpwardVelocityMin;
                vfxJsonData.upwardVelocityMax = actualUpwardVelocityMax;
                vfxJsonData.scaleMin = actualScaleMin;
                vfxJsonData.scaleMax = actualScaleMax;
                vfxJsonData.isAdditive = isAdditive;
                vfxJsonData.noOfParticlesMin = actualNoOfParticlesMin;
                vfxJsonData.noOfParticlesMax = actualNoOfParticlesMax;
                vfxJsonData.animationTimeMin = actualAnimationTimeMin;
                vfxJsonData.animationTimeMax = actualAnimationTimeMax;
                trailJsonDataTable.put(PlatformService2.hashString(name), vfxJsonData);
            }
        }
    }

}
