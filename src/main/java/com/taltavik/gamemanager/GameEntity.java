/*
 * Turns a map object record (MapObjectData) into a live entity: position, scale, tint, draw order,
 * parent name, health bar, path mode, volume and cinematic mode. It then runs the entity's
 * lifecycle. The final entry points create, createdAllObjects, updateEntity and destroy each call
 * the overridable hooks in a fixed order. Entities form a parent/child tree, and a parent's
 * movement and rotation in a frame are pushed to its children through updateChildren and
 * updateFromParent. Skeleton events arriving in animationEventOfSkeleton become spawned effects,
 * switch activations, trails and animation changes. While a cinematic plays, a TimeLineManager
 * looked up by the cinematic's UID drives the update instead of the normal update.
 */
package com.taltavik.gamemanager;

import app.camera.CameraController;
import cinematic.Cinematic;
import timeline.TimeLineManager;
import collision.ColliderObject;
import collision.CollisionShape;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.SoundTimeLine;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.permanence.PermanenceManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BelongsToObject;
import com.taltavik.newgameproject.EnemyHealthBar;
import com.taltavik.newgameproject.Cutscene;
import com.taltavik.newgameproject.FireBlastEffect;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.MetaItemEntity;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.SoundPlayListener;
import com.taltavik.newgameproject.SpawnWave;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TrailData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.GameIds.SizeStates;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineEventData;
import com.taltavik.platform.GameSkeletonRenderer;
import autocomplete.DebugManager;
import autocomplete.GameLogger;
import enemies.EnemyBase;
import app.levelselect.LevelNode;
import app.levelselect.LevelSelectScreen;
import effects.EffectLoader;
import particles.ParticleEffectListener;
import app.screens.GameplayView;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SkeletonListener;
import app.collections.SoundEffect;

/**
 * Subclasses supply update, delayedUpdate, paint, resetEntity, animationEvent and
 * animationStateComplete; every other hook here has an empty or fixed default. The class also
 * implements the skeleton, particle and sound listener interfaces, so each instance receives the
 * callbacks from its own animation.
 */
public abstract class GameEntity implements SkeletonListener, ParticleEffectListener, SoundPlayListener {

    /**
     * Set once any effect has been spawned from a Spine event. From then on,
     * spawnVFXFromSpineEvent skips spawn events whose repeat count is negative. Nothing in this
     * class clears it.
     */
    private boolean AfterDieVFXTriggered;
    public boolean FollowPlayerX;
    public float FollowPlayerXLerp;
    public int ID;
    public boolean SpawnAtPlayerX;
    public boolean SpawnAtPlayerY;
    public ColliderObject aboveCollisionPoly;
    public AnimationController animation;
    /**
     * Set from drawOrder by createdAllObjects. setDrawOrderAccToBottom adds a depth term to it
     * each frame, so the per-frame offset never builds on the previous frame's value.
     */
    public float baseDrawOrder;
    public MetaItemEntity belongsToMetaItem;
    public ColliderObject belowCollisionPoly;
    public float bottom;
    public int[] cellID;

    /**
     * Kept in step with childrenName: addChild appends to both and removeChild removes from both.
     * Both stay null until the first child is added, and removeChildrenOnSelfRemove sets them back
     * to null.
     */
    public ObjectArrayList childrenList;
    public ObjectArrayList childrenName;

    public TimeLineManager currentEntityTimeLineManager;
    public ObjectArrayList currentPathV2;
    public float currentHP;
    public float damage;
    public boolean doesEnvironmentalDamage;
    public boolean doesShockDamage;
    public boolean drawOnGUILayer;
    public boolean drawOnGUILayerOnTopOfScreens;
    /**
     * The fractional part carries the UID (see initDrawOrder and setDrawOrder). updateEntity
     * overwrites the value every frame through setDrawOrderAccToBottom.
     */
    public float drawOrder;
    public EnemyBase enemy;
    public boolean enemyNotNormalSpawn;
    public Bone feetBone;
    public boolean forceHideByMetaItem;
    public AnimatedGameObject gameObject;
    public boolean hiddenByMetaItem;
    public boolean hide;
    public boolean hideUpdateAndPaint;
    public boolean ignoreGUIListFlagAfterAdding;
    public boolean initialBoundsUpdated;
    public boolean isAcidBody;
    public boolean isAdditiveAnim;
    public boolean isBullet;
    public boolean isCinematicPlaying;
    public boolean isClickable;
    public boolean isDisabled;
    public boolean isDrone;

    public boolean isEnemy;
    public boolean isGlobalEntity;
    public boolean isInDecoList;
    public boolean isInsideSoundRect;
    public boolean isOnGround;
    public boolean isPlatform;
    public boolean isSelected;
    public boolean keepAlive;
    public boolean killBulletsOnDie;
    public boolean lastFrameUpdated;
    public float left;
    public LevelNode levelSelectButton;
    public float maxHP;
    /**
     * Filled from the metaItemLevel attribute by parseCellIds when the entity belongs to a
     * MetaItemEntity.
     */
    public int[] metaItemLevelToShow;
    public boolean moveWithPlayer;
    public float movementSpeed;
    public BelongsToObject objectBottomForDrawOrder;
    public float oldRotation;
    public float oldX;
    public float oldY;
    public int order_in_wave;
    /**
     * Holds InvalidEntity from construction on, and again after removeChild. isAncestor, addChild
     * and reattachToParent treat a parent with ID -1 as no real parent.
     */
    public GameEntity parent;
    public Bone parentBone;
    public String parentNameFromMap;
    public SpawnWave parentWave;
    public PathWay pathWay;

    public float right;
    public boolean shouldSnapOnEdgeVertex;
    public boolean showTimelineVFX;
    public boolean showWarningLine;
    public ColliderObject sideCollisionPoly;

    /**
     * Set by addSlotChild and cleared by disconnectFromSlotParent. While it is set, paintEntity
     * does not paint this entity itself.
     */
    public Slot slotParent;

    public String[] spawnPointsFromWave;
    public Bone targetBoneChaserBullet;
    public boolean targetable;
    public float top;
    public GameEntity[] tutsEntitiesToDraw;
    public int type;
    /**
     * Counts updateEntity calls since the last delayedUpdate; it is reset to 0 when it reaches
     * delayedUpdateFactor.
     */
    public int updateCounter;
    public float rotation = 0.0f;
    /**
     * 0 loops, 1 ping-pongs and 2 runs once, matching the strings read by loadPathType and the
     * changePathType switch event.
     */
    public int pathType = 0;
    public float metaItemAlphaMultiplier = 1.0f;
    /**
     * Read through shouldRemove. It is set by the removeForSteam attribute, by parent removal and
     * by effect cleanup, and cleared by resetEntityVariables.
     */
    private boolean remove;
    /**
     * Each entry is cast to EntityListener when notified; the list receives onEntityAdded,
     * onEntityEvent and onEntityRemoved.
     */
    public ObjectArrayList listenerList = new ObjectArrayList();
    /**
     * Maps the eventID given to addCinematicData (the cinematic's UID) to the TimeLineManager that
     * animates this entity during that cinematic. onCinematicStarted looks it up here.
     */
    public PropertyMap entityTimeLineManagerCollection = new PropertyMap();
    public float volume = 1.0f;
    public float maxVolume = 1.0f;
    public PropertyMap soundIDInstanceTable = new PropertyMap();
    public PropertyMap ALLsoundIDInstanceTable = new PropertyMap();
    public float prevKeyFrameVolume = 1.0f;
    public float xpMultiplier = 1;
    public int randomlyPickedSoundIndex = -1;
    public float deltaTime;
    /**
     * Re-entry guard for _deallocateClass.
     */
    boolean blockDeallocation = false;
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleZ = 1;
    /**
     * Number of updateEntity calls between delayedUpdate calls; 1 means every frame.
     */
    private int delayedUpdateFactor = 1;
    public int framesToSkip = 0;
    public boolean hideDuringMetaEvolution = true;
    /**
     * Taken from the static nextUID counter, so it differs for every instance made during a run.
     * It also feeds the fractional part of drawOrder.
     */
    public final int UID;
    public Integer UIDInteger;
    public Vector32 position;
    public Vector32 velocity;
    public Vector32 setUpScale;
    public Vector32 setUpRotation;
    public Color tintColor;
    public MapObjectData entityMapInfo;
    /**
     * The same record that entityMapInfo points to at construction. resetEntityVariables copies it
     * back and rereads every setting from it.
     */
    public MapObjectData storedEntityMapInfo;
    public String name;
    public EnemyHealthBar healthBar;
    public boolean isGUIEntity;
    public boolean canGivePowerUp;
    private float metaItemAlphaLerpSpeed;
    public float damageTakenMultiplier = 1.0f;
    private ObjectArrayList waitressTargetPositionArrayList;
    /**
     * Keyed by the effect path and the bone name joined with a slash, for example "smoke" and
     * "hand" give "smoke/hand". A new spawn on the same key replaces the previous effect, and
     * destroy walks the table to wind every spawned effect down.
     */
    private PropertyMap vfxFromSpineEventsTable;
    /**
     * Filled by loadSwitchesToActivate with one switch per key. An animation event
     * "switchEvent,key" activates the switch stored under that key.
     */
    public PropertyMap switchesToActivateOnAnimEvent;
    /**
     * Static, so UIDs keep rising across all subclasses for the whole run.
     */
    private static int nextUID = 0;
    /**
     * At the default of -1, cinematicUpdateEntity only advances the timelines. The two constants
     * below add an animation and collision refresh, or a full update.
     */
    private int cinematicUpdateType;
    public static final int CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION = 0;
    public static final int CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC = 1;

    /**
     * The no-argument constructor runs first, so UID and the default vectors exist before any map
     * value is read. If initDrawOrder throws, the error is printed, drawOrder stays 0 and
     * construction continues.
     */
    public GameEntity(MapObjectData entityMapInfo) {
        this();
        this.entityMapInfo = entityMapInfo;
        try {
            initDrawOrder();
        }catch (Exception e){
            e.printStackTrace();
        }

        storedEntityMapInfo = entityMapInfo;
        name = entityMapInfo.name;
        // Replaces the Vector32 made by the no-argument constructor; getHealthBar below receives
        // this new vector.
        setPosition(entityMapInfo.position);
        this.rotation = entityMapInfo.rotation[2];
        // Only X and Y come from the map, so scaleZ keeps its initial 1. A steamScaleY attribute
        // then overrides Y alone: scale 2,2 with steamScaleY "0.5" gives X 2 and Y 0.5.
        setScale(entityMapInfo.scale[0], entityMapInfo.scale[1]);
        if (entityMapInfo.attributes.containsKey("steamScaleY")) {
            setScale(getScaleX(), Float.parseFloat((String) entityMapInfo.attributes.get("steamScaleY")));
        }
        velocity = new Vector32(0, 0);
        damageTakenMultiplier = 1.0f;
        this.setTintFromMapInfo(entityMapInfo);
        setParentName(entityMapInfo.attributes);
        healthBar = getHealthBar(entityMapInfo);
        this.loadPathType(entityMapInfo);
        this.setVolumeAttribute(entityMapInfo);
        this.setCinematicUpdateType(entityMapInfo);
        setSpawnPosition(entityMapInfo);
        setFollowPlayerX(entityMapInfo);
        // The properties map may be null here, as in resetEntityVariables.
        isGUIEntity = entityMapInfo.properties != null && ((String) entityMapInfo.properties.getOrDefault("isGUIEntity", "false")).equalsIgnoreCase("true");
        // Only the presence of removeForSteam is tested, whatever its value, and it only marks the
        // entity through setRemove.
        if (entityMapInfo.attributes.containsKey("removeForSteam")) {
            this.setRemove(true);
        }
        if (entityMapInfo.attributes.containsKey("givePowerUp")) {
            canGivePowerUp = true;
        }
        // Float.parseFloat accepts the trailing f, so the default string gives 0.1.
        this.metaItemAlphaLerpSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("metaItemAlphaLerpSpeed", "0.1f"));
        waitressTargetPositionArrayList = new ObjectArrayList();
    }

    public GameEntity() {
        UID = nextUID++;
        UIDInteger = Integer.valueOf(UID);
        cinematicUpdateType = -1;
        position = new Vector32();
        velocity = new Vector32();
        // The parent starts as InvalidEntity rather than null, so isAncestor, breakFromParent and
        // reattachToParent can dereference it before any real parent is set.
        setParentInvalid();
        setUpScale = new Vector32(1, 1, 1);
        setUpRotation = new Vector32();
        tintColor = new Color(1, 1, 1, 1);
        vfxFromSpineEventsTable = new PropertyMap();
        switchesToActivateOnAnimEvent = new PropertyMap();
        // 1 is normal speed; setDeltaTime later passes the value to the skeleton as its speed
        // scale.
        deltaTime = 1f;
        entityProperiesDebug = new ObjectArrayList();
        useVolumeScaling = true;
        createVFXFromSpine = true;
        showTimelineVFX(true);
        currentPathV2 = new ObjectArrayList();
    }

    public static void _deallocateStatic() {
    }


    /**
     * Receives every skeleton event not sent to animationChangeEvent, after
     * animationEventOfSkeleton has handled effects, switches, bullet spawners and trails.
     */
    public abstract void animationEvent(int trackIndex, float time, String event);

    public boolean areObjectBoundsInsideRect(Bounds b) {
        return true;
    }

    public void cachePaint(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public void checkForPowerUp() {
    }

    public void clearCollisions() {
    }

    public boolean countAsWaveObject() {
        return true;
    }

    public void createBubblesObj() {
    }

    public void deallocate() {
    }

    public void deallocateGameObject() {
    }

    public abstract void delayedUpdate();

    public void drawBoundsWithParallax(PolygonSpriteBatch polyBatch, Vector32 cameraPos) {
    }

    public PolygonMesh[] getFaces() {
        return null;
    }

    public float getHeightForTutorial() {
        return getTutorialHeightOffset();
    }

    public float getTutorialHeightOffset() {
        return 0.0f;
    }

    public float getTutorialWidthOffset() {
        return 0.0f;
    }

    public float getWidthForTutorial() {
        return 0;
    }

    public void givePowerUp() {
    }

    public void onAdditiveVFXComplete(AdditiveVFX vfx, int eventID) {
    }

    public void onAdditiveVFXEvent(AdditiveVFX vfx, int trackIndex, float time, String event) {
    }

    public void onAwake() {
    }

    public void onEntityMapInfoUpdate() {
    }

    public void onExternalEvent(int eventID, GameEntity entity) {
    }

    public void onFireVFXComplete(FireBlastEffect vfx, int eventID) {
    }

    public void onFireVFXEvent(FireBlastEffect vfx, int trackIndex, float time, String event) {
    }

    public void onGUIExternalEvent(int eventId) {
    }

    public void onPressedEventForTutorial(int x, int y, int pointerID) {
    }

    public void onReleasedEventForTutorial(int x, int y, int pointerID) {
    }

    public void onSpriteVFXComplete(SpriteVFX vfx, int eventID) {
    }

    public void onVFXComplete(VFX vfx, int eventID) {
    }

    public void onVFXEvent(VFX vfx, int trackIndex, float time, String event) {
    }

    public abstract void paint(PolygonSpriteBatch polySpriteBatch, Vector32 cameraPos);

    public void paintDebug(PolygonSpriteBatch polySpriteBatch, Vector32 cameraPos) {
    }

    public void paintFromCache(PolygonSpriteBatch polySpriteBatch, Vector32 cameraPos) {
    }

    public void paintOnGUI(PolygonSpriteBatch polySpriteBatch) {
    }

    public void paintTrail(PolygonSpriteBatch polySpriteBatch, Vector32 cameraPos) {
    }

    public void particleEffectEmissionComplete(ParticleEffect particleEffect) {
    }

    public void printDecoPolySounds() {
    }

    public void printSkeletonSounds() {
    }

    public boolean removeWithParent() {
        return true;
    }

    public void resetAnimations() {
    }

    public abstract void resetEntity();

    public void setFacing(int dir) {
    }

    public boolean shouldUpdateGridCell() {
        return true;
    }

    public boolean shouldUpdateObject(Bounds screenBound) {
        return true;
    }

    public abstract void update();

    public void updateAfterCinematicTimeLineUpdate() {
    }

    public void updateBeforeCinematicTimeLineUpdate() {
    }

    public void updateFromParentEmpty() {
    }

    public void updateObjectBounds() {
    }

    public void vfxCreated(ParticleFX vfx) {
    }

    public void _deallocateClass() {
        // The flag stops re-entry. Children, waves and other owned entities are deallocated from
        // here and may call back, so a nested call into this entity returns at once instead of
        // looping. The flag is cleared at the end, so a later call runs again on the nulled fields.
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (entityMapInfo != null) {
            entityMapInfo.dispose();
        }
        entityMapInfo = null;
        if (storedEntityMapInfo != null) {
            storedEntityMapInfo.dispose();
        }
        storedEntityMapInfo = null;
        // Each switch mapped for animation events is deallocated before the table is cleared and
        // dropped.
        if (switchesToActivateOnAnimEvent != null) {
            CursorIterator iterator = switchesToActivateOnAnimEvent.iterator2();
            while (iterator.advance()) {
                if (switchesToActivateOnAnimEvent.get((String) iterator.current()) != null) {
                    ((Switch_v2) switchesToActivateOnAnimEvent.get((String) iterator.current()))._deallocateClass();
                }
            }
            switchesToActivateOnAnimEvent.clear();
        }
        switchesToActivateOnAnimEvent = null;
        if (gameObject != null) {
            gameObject._deallocateClass();
        }
        gameObject = null;
        if (position != null) {
            position.deallocate();
        }
        position = null;
        if (velocity != null) {
            velocity.deallocate();
        }
        velocity = null;
        if (enemy != null) {
            enemy._deallocateClass();
        }
        enemy = null;
        tintColor = null;
        if (pathWay != null) {
            pathWay.deallocate();
        }
        pathWay = null;
        // The parent is only dropped: it is a named map entity or the shared InvalidEntity, which
        // the map or the other children still use.
        parent = null;
        // Children are deallocated recursively, and each clears its own fields, so the whole
        // subtree below this entity is torn down with it.
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                if (childrenList.get(i) != null) {
                    ((GameEntity) childrenList.get(i))._deallocateClass();
                }
            }
            childrenList.clear();
        }
        childrenList = null;
        if (childrenName != null) {
            childrenName.clear();
        }
        childrenName = null;
        cellID = null;
        if (listenerList != null) {
            listenerList.clear();
        }
        listenerList = null;
        if (currentEntityTimeLineManager != null) {
            currentEntityTimeLineManager.deallocate();
        }
        currentEntityTimeLineManager = null;
        if (setUpRotation != null) {
            setUpRotation.deallocate();
        }
        setUpRotation = null;
        if (setUpScale != null) {
            setUpScale.deallocate();
        }
        setUpScale = null;
        spawnPointsFromWave = null;
        // The owning spawn wave is deallocated here too, not only dropped.
        if (parentWave != null) {
            parentWave._deallocateClass();
        }
        parentWave = null;
        targetBoneChaserBullet = null;
        if (healthBar != null) {
            healthBar.dispose();
        }
        healthBar = null;
        blockDeallocation = false;
    }

    /**
     * The link is refused when child is already this entity's parent or a higher ancestor, which
     * keeps the tree free of cycles. A child with a real parent (ID not -1) is detached first.
     * Adding a child that already sits under this entity therefore moves it to the end of the list
     * instead of listing it twice.
     */
    public void addChild(GameEntity child) {
        if (!isAncestor(child)) {
            if (childrenList == null) {
                childrenList = new ObjectArrayList();
                childrenName = new ObjectArrayList();
            }
            if (child.parent != null && child.parent.ID != -1) {
                child.breakFromParent();
            }
            childrenList.add(child);
            childrenName.add(child.name);
            child.parent = this;
        }
    }

    public void addChildren(ObjectArrayList entities) {
        for (int i = 0; i < entities.size(); i++) {
            addChild((GameEntity) entities.get(i));
        }
    }

    /**
     * Binds the manager to this entity and stores it under eventID; a second call with the same ID
     * replaces the first.
     */
    public void addCinematicData(int eventID, TimeLineManager timelines) {
        timelines.setEntity(this);
        entityTimeLineManagerCollection.put(eventID, timelines);
    }

    public void addObjectBottom(BelongsToObject object) {
        this.objectBottomForDrawOrder = object;
    }

    /**
     * GameSkeletonRenderer keeps the entity against the slot. slotParent records the slot so
     * paintEntity skips the normal paint and disconnectFromSlotParent can undo the link.
     */
    public void addSlotChild(Slot slot, GameEntity entity) {
        GameSkeletonRenderer.addSlotChild(slot, entity);
        entity.slotParent = slot;
    }

    public void addWaitressTargetPosition(Vector32 targetPosition) {
        waitressTargetPositionArrayList.add(new Vector32(targetPosition));
    }

    public void animationChangeEvent(String event) {
        parseAnimToSet(event);
    }

    /**
     * Each skeleton event passes through these steps in order: spine-event effects, the permanence
     * notification, switch activation, bullet spawner events, and on track 75 a trail looked up by
     * the hash of the event text. Only then is the event routed: track 6969 goes to
     * animationChangeEvent, and every other track goes to the abstract animationEvent.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {
        spawnVFXFromSpineEvent(trackIndex, time, event);
        notifyPermanenceEvent(time, event);
        // A substring test, so the event text only needs to contain "switchEvent". activateSwitch
        // reads the key after the first comma: "switchEvent,door" activates the switch stored
        // under "door".
        if (event.contains("switchEvent")) {
            activateSwitch(event);
        }
        if (event.contains("bulletSpawnerEvent")) {
            onBulletSpawnerEvent(event);
        }
        if (trackIndex == 75 && Trail.trailJsonDataTable != null) {
            int hash = PlatformService2.hashString(event);
            TrailData trailJsonData = (TrailData) Trail.trailJsonDataTable.get(hash);
            if (trailJsonData != null) {
                Trail.createMultiTrail(trailJsonData, position.x, position.y, false, null, this);
            }
        }
        if (trackIndex == 6969) {
            animationChangeEvent(event);
        } else {
            animationEvent(trackIndex, time, event);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int event) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        animationStateComplete(trackIndex);
    }

    public abstract void animationStateComplete(int trackIndex);

    /**
     * Stores the bounds test in isInsideSoundRect, so later reads need not repeat it.
     */
    public boolean areObjectBoundsInsideRect_forSound(Bounds b) {
        this.isInsideSoundRect = areObjectBoundsInsideRect(b);
        return this.isInsideSoundRect;
    }

    /**
     * Strict overlap test between this entity's box and the target's box. top is compared as the
     * smaller value against bottom, so y grows downward. Boxes that only touch on an edge do not
     * count.
     */
    public boolean areaBoundsInside(AnimatedGameObject target) {
        return top < target.bottom && bottom > target.top && left < target.right && right > target.left;
    }

    /**
     * Needs a parent, at least InvalidEntity. Clearing parentBone lets updateScroll look the bone
     * up again after a later reattachment.
     */
    public void breakFromParent() {
        parentBone = null;
        parent.removeChild(this);
    }

    /**
     * Values below 1 never equal updateCounter after its increment in updateEntity, so
     * delayedUpdate then stops being called.
     */
    public void callDelayedUpdateEvery(int framesToWait) {
        delayedUpdateFactor = framesToWait;
    }

    /**
     * Leaving type 2 (run once) makes pathWay recompute its velocity, so pathWay must be set in
     * that case.
     */
    public void changePathType(int type) {
        int oldPathType = pathType;
        pathType = type;
        if (oldPathType == 2) {
            pathWay.updateVelocity();
        }
    }
    public void cinematicReversed(Cinematic event) {
    }

    /**
     * updateEntity calls this only while a cinematic plays. updateBeforeCinematicTimeLineUpdate
     * runs even without a manager, and everything else needs one. Type 0 refreshes animation and
     * collision without calling update. Type 1 runs the normal update after the timelines. The
     * default of -1 only advances the timelines.
     */
    public final void cinematicUpdateEntity() {
        updateBeforeCinematicTimeLineUpdate();
        if (currentEntityTimeLineManager != null) {
            currentEntityTimeLineManager.update();
            if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION) {
                if (animation != null) {
                    animation.refresh();
                }
                if (gameObject != null && gameObject.collision != null) {
                    gameObject.collision.update();
                }
            }
            else if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC) {
                update();
            }
            updateAfterCinematicTimeLineUpdate();
        }
    }

    /**
     * The entity's own setup runs before listeners hear onEntityAdded, so they always see a
     * created entity.
     */
    public final void create() {
        onCreate();
        notifyListenersOnCreate();
    }

    /**
     * Wraps this entity in a new Parachute built from a copy of its map data. The parachute is
     * named "parachute." plus randomIntRange(111, 555), and this entity's parent attribute is
     * pointed at that name. The copy drops its own parent attribute and records this entity under
     * activeWithChild. Gravity and maximum downward velocity are passed on only when nonzero. The
     * parachute then adopts this entity and is registered through Cutscene under this entity's
     * name.
     */
    public void createParachuteObject() {
        float parachuteGravity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("parachuteGravity", "0"));
        float parachuteMaxDownwardVelocity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("parachuteMaxDownwardVelocity", "0"));
        MapObjectData parachuteMapInfo = new MapObjectData(entityMapInfo);
        String parachuteName = parachuteMapInfo.name = "parachute." + PlatformService2.randomIntRange(111, 555);
        entityMapInfo.attributes.put("parent", parachuteName);
        parachuteMapInfo.attributes.put("activeWithChild", entityMapInfo.name);
        parachuteMapInfo.attributes.remove("parent");
        if (parachuteGravity != 0) {
            parachuteMapInfo.attributes.put("gravity", "" + parachuteGravity);
        }
        if (parachuteMaxDownwardVelocity != 0) {
            parachuteMapInfo.attributes.put("maxDownwardVelocity", "" + parachuteMaxDownwardVelocity);
        }
        // The parachute is placed just behind this entity.
        parachuteMapInfo.position = new float[]{position.x, position.y, drawOrder - 1.0f};
        GameEntity parachute = new Parachute(parachuteMapInfo);
        // addChild detaches this entity from any real parent before linking it under the
        // parachute.
        parachute.addChild(this);
        parachute.gameObject = null;
        Cutscene.registerEntity(GameMap.getInstance(), parachute, entityMapInfo.name, entityMapInfo.attributes);
    }

    /**
     * Runs once all named entities exist, in this order. baseDrawOrder takes the value from
     * initDrawOrder so later per-frame offsets add to a fixed base. Map names are resolved,
     * switches and bullet spawners are read, and the parent bone is found. Bounds are then
     * refreshed, and the feet bone is cached for draw ordering.
     */
    public final void createdAllObjects() {
        baseDrawOrder = drawOrder;
        DebugManager.logInfo("onCreatedAllObjects call for: " + this);
        onCreatedAllObjects();
        loadSwitchesToActivate();
        activateBulletSpawners();
        updateScroll();
        updateObjectBounds();
        searchForFootBone();
    }

    public final void notifyListenersOnCreate() {
        for (int i = 0; i < listenerList.size(); i++) {
            ((EntityListener) listenerList.get(i)).onEntityAdded(this);
        }
    }

    /**
     * The list is cleared after notifying, so listeners get no further events from this entity
     * unless they register again.
     */
    public final void notifyListenersOnDestroy() {
        for (int i = 0; i < listenerList.size(); i++) {
            ((EntityListener) listenerList.get(i)).onEntityRemoved(this);
        }
        listenerList.clear();
    }

    public final void activateBulletSpawners() {
        if (entityMapInfo != null && entityMapInfo.attributes != null) {
            String bulletSpawnerId = (String) entityMapInfo.attributes.getOrDefault("bulletSpawnerToActivate", "---");
            switch (bulletSpawnerId) {
                case "---":
                    break;
                default:
                    String[] spawnersId = bulletSpawnerId.split(",");
                    for (String i : spawnersId) {
                        i.split("-");
                    }
                    break;
            }
        }

    }

    /**
     * Accepts two forms. "+n" lists n up to 3: "+1" gives [1, 2, 3], "+0" gives [0, 1, 2, 3] and
     * "+4" gives an empty array; n must be 0 to 4 for the size 4 - n to be valid. Any other string
     * is a comma list parsed in order, so "2,0" gives [2, 0]. Text that is not a number throws
     * NumberFormatException.
     */
    public final int[] parseCellIds(String cell) {
        if (cell.contains("+")) {
            String idTemp = cell.replace("+", "");
            int incremental = Integer.parseInt(idTemp);
            int[] tempIds = new int[4 - incremental];
            int temp = 0;
            for (int i = incremental; i <= 3; i++) {
                tempIds[temp] = i;
                temp++;
            }
            return tempIds;
        }
        String[] ids = cell.split(",");
        int[] temp = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            temp[i] = Integer.parseInt(ids[i]);
        }
        return temp;
    }

    /**
     * The attribute is a comma list of key and entity name joined by a hyphen. "a-Lever1,b-Lever2"
     * stores the named entity Lever1 under "a" and Lever2 under "b". The default "---" means no
     * attribute and leaves the table empty. Each part needs a hyphen, and the names must already
     * be in GameMap.namedEntities, which createdAllObjects ensures by calling this late.
     */
    public final void loadSwitchesToActivate() {
        if (entityMapInfo != null && entityMapInfo.attributes != null) {
            String switchId = (String) entityMapInfo.attributes.getOrDefault("switchToActivate", "---");
            switch (switchId) {
                case "---":
                    break;
                default:
                    String[] parts = switchId.split(",");
                    for (String i : parts) {
                        String[] t = i.split("-");
                        switchesToActivateOnAnimEvent.put(t[0], (Switch_v2) GameMap.namedEntities.get(t[1]));
                    }
                    break;
            }
        }
    }

    /**
     * Only SoundTimeLine entries print their looping sounds; other timeline kinds are skipped.
     */
    public final void notifyTimeLinesLooping() {
        if (currentEntityTimeLineManager != null) {
            for (CursorIterator it = currentEntityTimeLineManager.timeLines.cursor(); it.advance(); ) {
                CinematicTimeLine timeLine = (CinematicTimeLine) it.current();
                if (timeLine instanceof SoundTimeLine) {
                    SoundTimeLine lt = (SoundTimeLine) timeLine;
                    lt.printLoopingSounds(this);
                }
            }
        }
    }

    /**
     * Leaves the current real parent, then resolves the map parent name again. parent must be
     * non-null here.
     */
    public final void reattachToParent() {
        if (parent.ID != -1) {
            parent.removeChild(this);
        }
        attachToParentByName();
    }

    /**
     * A name missing from GameMap.namedEntities falls back to InvalidEntity, and addChild is still
     * called on whichever entity is returned.
     */
    public final void attachToParentByName() {
        parent = (GameEntity) GameMap.namedEntities.getOrDefault(parentNameFromMap, InvalidEntity.getInstance());
        parent.addChild(this);
    }

    /**
     * Only "pingPong" (1) and "once" (2) change pathType, in any case. "loop", a missing attribute
     * or any other text leaves the current value, which starts at 0. snapToEdge is tested for
     * presence only.
     */
    public final void loadPathType(MapObjectData mapInfo) {
        shouldSnapOnEdgeVertex = mapInfo.attributes.containsKey("snapToEdge");
        String pathType = mapInfo.attributes.containsKey("pathType") ? (String) mapInfo.attributes.get("pathType") : "loop";
        if (pathType.equalsIgnoreCase("pingPong")) {
            this.pathType = 1;
        } else if (pathType.equalsIgnoreCase("once")) {
            this.pathType = 2;
        }
    }

    /**
     * Asks each timeline of the current manager to stop the sounds it started for this entity;
     * with no cinematic running nothing happens.
     */
    public final void stopCinematicTimeLines() {
        if (currentEntityTimeLineManager != null) {
            for (CursorIterator it = currentEntityTimeLineManager.timeLines.cursor(); it.advance(); ) {
                CinematicTimeLine timeline = (CinematicTimeLine) it.current();
                timeline.stopSounds(this);
            }
        }
    }

    /**
     * The event must contain a comma, and parts[1] is the key. A key with no switch stored does
     * nothing.
     */
    public final void activateSwitch(String event) {
        String[] parts = event.split(",");
        Switch_v2 s = (Switch_v2) switchesToActivateOnAnimEvent.get(parts[1]);
        if (s != null) {
            s.activate();
        }
    }

    public final void updateHealthBar() {
        if (healthBar != null) {
            healthBar.updateHealth();
        }
        updateX();
    }

    public final void applyInputFlags() {
    }

    /**
     * Subclass deallocation runs before game object deallocation, and the entity is passed to
     * EventDispatcher last.
     */
    public final void deallocateEntity() {
        deallocate();
        deallocateGameObject();
        EventDispatcher.dispatch(this, null, false);
    }

    /**
     * The order matters. The slot link is dropped first and spine-spawned effects are wound down.
     * Sounds then stop and the subclass hook runs. Listeners hear onEntityRemoved and are cleared.
     * Last, this entity leaves every cinematic that still lists it.
     */
    public final void destroy() {
        disconnectFromSlotParent();
        applyInputFlags();
        // Particle effects finish their emission, looping sprite effects and everything else are removed.
        CursorIterator iterator = vfxFromSpineEventsTable.iterator2();
        while (iterator.advance()) {
            String s = (String) iterator.current();
            GameEntity vfx = (GameEntity) vfxFromSpineEventsTable.get(s);
            // An ID of 354 is cast to ParticleFX and allowed to finish its current particles. An
            // ID of 433 is cast to SpriteVFX and removed only when loopCount is -1, so sprites
            // with a finite loop count play out. Any other entry is removed at once.
            if (vfx.ID == 354) {
                ParticleFX particleFX = (ParticleFX) vfx;
                particleFX.stopEmission();
                particleFX.setRemoveOnEmissionComplete();
            } else if (vfx.ID == 433) {
                SpriteVFX spriteVFX = (SpriteVFX) vfx;
                if (spriteVFX.loopCount == -1) {
                    spriteVFX.setRemove(true);
                }
            } else {
                vfx.setRemove(true);
            }
        }
        stopSpineSounds();
        onDestroy();
        updateX();
        notifyListenersOnDestroy();
        removeFromCinematicTimeLines();
    }

    public void disconnectFromSlotParent() {
        if (slotParent != null) {
            GameSkeletonRenderer.removeSlotChild(slotParent, this);
            slotParent = null;
        }
    }

    /**
     * Draws only when the debug grid is on. The left edge is yellow, the right orange, the top
     * turquoise and the bottom blue; each line is 3 wide and shifted by the camera.
     */
    public void drawBounds(PolygonSpriteBatch polyBatch, Vector32 cameraPos) {
        if (DebugManager.showGrid) {
            Bitmap.drawLine(polyBatch, left - cameraPos.x, top - cameraPos.y, left - cameraPos.x, bottom - cameraPos.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(polyBatch, right - cameraPos.x, top - cameraPos.y, right - cameraPos.x, bottom - cameraPos.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(polyBatch, right - cameraPos.x, top - cameraPos.y, left - cameraPos.x, top - cameraPos.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(polyBatch, right - cameraPos.x, bottom - cameraPos.y, left - cameraPos.x, bottom - cameraPos.y, 3, 0, 0, 255, 255);
        }
    }

    /**
     * The same four edge lines as drawBounds, drawn without the grid check.
     */
    public void drawBoundsDirectly(PolygonSpriteBatch polyBatch, Vector32 cameraPos) {
        Bitmap.drawLine(polyBatch, left - cameraPos.x, top - cameraPos.y, left - cameraPos.x, bottom - cameraPos.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polyBatch, right - cameraPos.x, top - cameraPos.y, right - cameraPos.x, bottom - cameraPos.y, 3, 255, 150, 0, 255);
        Bitmap.drawLine(polyBatch, right - cameraPos.x, top - cameraPos.y, left - cameraPos.x, top - cameraPos.y, 3, 64, 224, 208, 255);
        Bitmap.drawLine(polyBatch, right - cameraPos.x, bottom - cameraPos.y, left - cameraPos.x, bottom - cameraPos.y, 3, 0, 0, 255, 255);
    }

    public void drawPosition(PolygonSpriteBatch polyBatch, Vector32 cameraPos) {
        if (DebugManager.topLevelDebug) {
            Bitmap.drawPointRelative(polyBatch, position, cameraPos);
        }
    }

    /**
     * After the subclass debug paint, a selected entity gets a translucent green box over its
     * bounds. With top-level debug on, red lines go to each waitress target and a yellow line to
     * the object used for draw ordering.
     */
    public final void entityPaintDebug(PolygonSpriteBatch polyBatch, Vector32 cameraPos) {
        paintDebug(polyBatch, cameraPos);
        if (isSelected) {
            Bitmap.drawPixel(polyBatch, left - cameraPos.x, top - cameraPos.y, Math.abs(left - right), Math.abs(top - bottom), 0, 255, 0, 150);
        }
        for (int i = 0; DebugManager.topLevelDebug && waitressTargetPositionArrayList != null && i < waitressTargetPositionArrayList.size(); i++) {
            Vector32 waitressTargetPosition = (Vector32) waitressTargetPositionArrayList.get(i);
            Bitmap.drawLineWithOffset(polyBatch, position.x, position.y, waitressTargetPosition.x, waitressTargetPosition.y, 2, 255, 0, 0, 255, cameraPos);
        }
        if (DebugManager.topLevelDebug && objectBottomForDrawOrder != null) {
            Bitmap.drawLineWithOffset(polyBatch, position.x, position.y, objectBottomForDrawOrder.position.x, objectBottomForDrawOrder.position.y, 2, 255, 255, 0, 255, cameraPos);
        }
    }

    /**
     * positionY stores the negated value, so a switch value of 120 sets y to -120. A reset value
     * of -999 skips both the reset and onSwitchEvent. Every other attribute, handled or not, still
     * goes on to onSwitchEvent, whose default only logs.
     */
    public final void entitySwitchEvent(Switch_v2 s, String attribute, float value) {
        if (attribute.equalsIgnoreCase("positionX")) {
            position.x = value;
        } else if (attribute.equalsIgnoreCase("positionY")) {
            position.y = -value;
        } else if (attribute.equalsIgnoreCase("reset")) {
            if (value == -999.0f) {
                return;
            }
            reset();
        } else if (attribute.equalsIgnoreCase("HP")) {
            setHPFromSwitch(value);
        }
        onSwitchEvent(s, attribute, value);
    }

    /**
     * Unlike the float overload, handled attributes here do not reach onSwitchEvent; only
     * unmatched ones do. setParent and setChild expect the value to name an entity in
     * GameMap.namedEntities.
     */
    public final void entitySwitchEvent(Switch_v2 s, String attribute, String value) {
        switch (attribute) {
            case "changePath":
                PathWay.changePath(this, value, -1);
                break;
            case "changeDirection":
                pathWay.changeDirection(value);
                break;
            case "setParent":
                ((GameEntity) GameMap.namedEntities.get(value)).addChild(this);
                break;
            case "breakFromParent":
                breakFromParent();
                break;
            // Only the exact string "true" acts, and only for a bar whose type is not small.
            case "hpBarVisible": {
                if (!value.equals("true")) {
                    break;
                }
                if (healthBar != null && healthBar.barType != SizeStates.small) {
                    easeToTarget();
                }
                break;
            }
            // "loop" maps to 0 and "once" to 2. Any other value, including "pingPong", maps to 1.
            case "changePathType": {
                switch (value) {
                    case "loop":
                        changePathType(0);
                        break;
                    case "once":
                        changePathType(2);
                        break;
                    default:
                        changePathType(1);
                        break;
                }
                break;
            }
            case "setChild":
                addChild((GameEntity) GameMap.namedEntities.get(value));
                break;
            default:
                onSwitchEvent(s, attribute, value);
                break;
        }
    }

    public float getBottomWithParallax() {
        return bottom;
    }

    /**
     * A linear scan for the stored point nearest the level position. The first of equally near
     * points wins, and an empty list returns null.
     */
    public Vector32 getClosestToPlayerWaitressDestPoint() {
        Vector32 playerPos = GameplayView.getLevel().position;
        float dist = 2147483647;
        Vector32 closestWaitressPoint = null;
        for (int i = 0; i < waitressTargetPositionArrayList.size(); i++) {
            Vector32 currentWaitressPoint = (Vector32) waitressTargetPositionArrayList.get(i);
            float tempDist = GameUtils.pointDistance(currentWaitressPoint, playerPos);
            if (tempDist < dist) {
                dist = tempDist;
                closestWaitressPoint = currentWaitressPoint;
            }
        }
        return closestWaitressPoint;
    }

    public float getDelayedUpdateFactor() {
        return delayedUpdateFactor;
    }

    /**
     * A bar is built only when showHPBar is present, and its value is passed as the bar size.
     * bossBar must be exactly "true" to make the bar visible at once. fadeOutBar defaults to
     * "true" and then turns on autoUpdate. The method returns null otherwise, and the health bar
     * methods check for that.
     */
    public EnemyHealthBar getHealthBar(MapObjectData mapInfo) {
        EnemyHealthBar enemyHealthBar;
        if (mapInfo.attributes.containsKey("showHPBar")) {
            enemyHealthBar = new EnemyHealthBar(this, (String) mapInfo.attributes.get("showHPBar"), position);
            if (((String) mapInfo.attributes.getOrDefault("bossBar", "false")).equals("true")) {
                enemyHealthBar.visible = true;
            }
            if (((String) mapInfo.attributes.getOrDefault("fadeOutBar", "true")).equals("true")) {
                enemyHealthBar.autoUpdate = true;
            }
            return enemyHealthBar;
        }
        return null;
    }

    public float getLeftWithParallax() {
        return left;
    }

    public float getRightWithParallax() {
        return right;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public float getTopWithParallax() {
        return top;
    }

    public int getUID() {
        return UID;
    }

    public void giveHealthBar(String barSize, Bone bar) {
        healthBar = new EnemyHealthBar(this, barSize, position, bar);
    }

    /**
     * The number is built as text: the integer part of the map z, then ".0", then the UID. For z
     * 5.7 and UID 12 the string is "5.012", giving 5.012. The leading 0 keeps the UID part below
     * 0.1.
     */
    public void initDrawOrder() {
        drawOrder = Float.parseFloat((int) entityMapInfo.position[2] + ".0" + UID);
    }

    /**
     * Walks up from this entity's parent until it meets a parent with ID -1. It returns true, and
     * logs, when child appears anywhere on that chain, so an ancestor cannot be added as a
     * descendant.
     */
    public boolean isAncestor(GameEntity child) {
        if (parent.ID == -1) {
            return false;
        } else if (parent.equals(child)) {
            DebugManager.logMessage("CAN NOT ADD CHILD : CHILD IS PARENT  ", (short) 2);
            return true;
        } else {
            return parent.isAncestor(child);
        }
    }

    public boolean isCollisionWith(CollisionShape cs) {
        return false;
    }

    /**
     * A strict test, so a point exactly on an edge counts as outside.
     */
    public boolean isPositionInsideRect(Bounds b) {
        return position.x > b.getLeft() && (position.x < b.getRight()) && (position.y > b.getTop()) && (position.y < b.getBottom());
    }

    /**
     * Eases the alpha toward 1 at metaItemAlphaLerpSpeed on each paint. Once it is within 0.01 it
     * snaps to exactly 1, so the ease ends instead of creeping on.
     */
    public void lerpMetaItemAlpha() {
        this.metaItemAlphaMultiplier = GameUtils.lerp(this.metaItemAlphaMultiplier, 1.0f, this.metaItemAlphaLerpSpeed);
        if (Math.abs(this.metaItemAlphaMultiplier - 1.0f) < 0.01f) {
            this.metaItemAlphaMultiplier = 1;
        }
    }

    public void notifyEvent(int eventID, Object[] args) {
        for (int i = 0; i < listenerList.size(); i++) {
            ((EntityListener) listenerList.get(i)).onEntityEvent(eventID, this, args);
        }
    }

    /**
     * Needs a current manager; the action is passed on together with that manager's cinematic.
     */
    public final void onCinematicAction(String action, String[] args) {
        DebugManager.logInfo("Cinematic Event in " + name + " action " + action);
        onCinematicEvent(action, args, currentEntityTimeLineManager.cinematic);
    }

    /**
     * When the cinematic names a redirect entity, the whole event is handed to that entity.
     * Otherwise the known actions are applied here and any other action is ignored. setParent and
     * setChild take the entity name from args[1].
     */
    public void onCinematicEvent(String action, String[] args, Cinematic event) {
        if (event.redirectEntityName == null) {
            switch (action) {
                case "unHide":
                    hide = false;
                    break;
                case "hide":
                    hide = true;
                    break;
                case "breakFromParent":
                    breakFromParent();
                    break;
                case "setParent":
                    ((GameEntity) GameMap.namedEntities.get((args[1]))).addChild(this);
                    break;
                case "setChild":
                    addChild((GameEntity) GameMap.namedEntities.get((args[1])));
                    break;
            }
        } else {
            ((GameEntity) GameMap.namedEntities.get(event.redirectEntityName)).onCinematicEvent(action, args, event);
        }
    }

    public void onCinematicFinishEvent(Cinematic event) {
        if (event.redirectEntityName != null) {
            ((GameEntity) GameMap.namedEntities.get(event.redirectEntityName)).onCinematicFinishEvent(event);
        }
    }

    /**
     * Only the cinematic current on this entity clears the state. Finishing one that another
     * cinematic already replaced leaves the newer one running.
     */
    public final void onCinematicFinished(Cinematic event) {
        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.cinematic.UID == event.getUID()) {
            currentEntityTimeLineManager = null;
            isCinematicPlaying = false;
            onCinematicFinishEvent(event);
        }
    }

    /**
     * The manager is reversed only while a cinematic plays, but the cinematicReversed hook runs
     * either way.
     */
    public final void onCinematicReversed(Cinematic event) {
        if (isCinematicPlaying) {
            currentEntityTimeLineManager.reverse();
        }
        cinematicReversed(event);
    }

    public void onCinematicStartEvent(Cinematic event) {
    }

    /**
     * A different cinematic already running here is deactivated first, so an entity follows one
     * cinematic at a time. addCinematicData must already have stored a manager under the new
     * cinematic's UID, since start is called on it at once.
     */
    public final void onCinematicStarted(Cinematic event) {
        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.cinematic.UID != event.getUID()) {
            DebugManager.logInfo("Deactivating Cinematic: " + currentEntityTimeLineManager.cinematic + " in  " + this + " because of: " + event.name);
            currentEntityTimeLineManager.cinematic.deactivate();
        }
        currentEntityTimeLineManager = (TimeLineManager) entityTimeLineManagerCollection.get(event.getUID());
        isCinematicPlaying = true;
        currentEntityTimeLineManager.start();
        onCinematicStartEvent(event);
    }

    public void onCinematicTimeLineApplied(CinematicTimeLine timeLine, float dt, Cinematic cinematicEvent) {
    }

    public void onCreate() {
        createBubblesObj();
    }

    /**
     * Needs every named entity to exist. entitiesToDrawForTuts is split on "|", which is escaped
     * because the split takes a regular expression. In belongsTo only MetaItemEntity names count;
     * each registers this object and sets metaItemLevelToShow from metaItemLevel. Any exception is
     * printed and stops the remaining attributes from being read.
     */
    public void onCreatedAllObjects() {
        if (entityMapInfo != null && entityMapInfo.attributes != null) {
            try {
                String entitiesToDrawForTuts = (String) entityMapInfo.attributes.get("entitiesToDrawForTuts");
                if (entitiesToDrawForTuts != null) {
                    String[] ids = GameUtils.splitString(entitiesToDrawForTuts, "\\|");
                    tutsEntitiesToDraw = new GameEntity[ids.length];
                    for (int i = 0; i < ids.length; i++) {
                        tutsEntitiesToDraw[i] = (GameEntity) GameMap.namedEntities.get(ids[i]);
                    }
                }

                String belongsTo = (String) entityMapInfo.attributes.get("belongsTo");

                if (belongsTo != null) {
                    String[] belongsToArray = belongsTo.split(",");
                    for (String s : belongsToArray) {
                        GameEntity entity = (GameEntity) GameMap.namedEntities.get(s);
                        if (entity instanceof MetaItemEntity) {
                            belongsToMetaItem = (MetaItemEntity) entity;
                            belongsToMetaItem.addAttachedObject(this);
                            metaItemLevelToShow = parseCellIds((String) entityMapInfo.attributes.get("metaItemLevel"));
                        }
                    }
                }

                if (entityMapInfo.attributes.containsKey("hideDuringMetaEvolution")) {
                    hideDuringMetaEvolution = Boolean.parseBoolean((String) entityMapInfo.attributes.get("hideDuringMetaEvolution"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onDestroy() {
        resetAnimations();
    }

    /**
     * Only with snapToEdge set does the position jump exactly to the next vertex given by the
     * path.
     */
    public void onEdgeComplete(float nextX, float nextY) {
        if (shouldSnapOnEdgeVertex) {
            position.x = nextX;
            position.y = nextY;
        }
    }

    public void onPathCreate(PathWay path) {
        DebugManager.logInfo("Created Path with name " + path.name);
    }

    /**
     * Propagates through the whole subtree, so descendants also see the end of this entity's path.
     */
    public void onPathEndReached() {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                ((GameEntity) childrenList.get(i)).onPathEndReached();
            }
        }
    }

    public void onSleep() {
        stopSoundsOnSleep();
    }

    @Override
    public void onSoundPlayEvent(SoundEffect source, long instanceID, int eventFlags) {
    }

    public void onSwitchEvent(Switch_v2 s, String attribute, float value) {
        DebugManager.logMessage("===", (short) 2);
        DebugManager.logMessage("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        DebugManager.logMessage("Switch: " + s + ", Attribute: " + attribute + ", value: " + value, (short) 2);
        DebugManager.logMessage("===", (short) 2);
    }

    /**
     * Hidden entities skip everything, including the alpha ease. The debug list is rebuilt on
     * every call: HP and damage when the entity has a game object and the value is nonzero, plus
     * the current animation name. Entities attached to a slot are not painted here.
     */
    public void paintEntity(PolygonSpriteBatch ps, Vector32 cameraPos) {
        if(hiddenByMetaItem || forceHideByMetaItem) return;
        lerpMetaItemAlpha();
        entityProperiesDebug.clear();
        if (slotParent == null) {
            paintFromSlot(ps, cameraPos);
        }
        if (DebugManager.showEntityProperties) {

            if (gameObject != null) {
                if (maxHP != 0) {
                    entityProperiesDebug.add("HP: " + currentHP + " / " + maxHP);
                }
                if (damage != 0) {
                    entityProperiesDebug.add("dmg: " + damage);
                }
            }
            if (animation != null && animation.skeletonBridge != null) {
                String animName = PlatformService2.getCachedString(animation.rows);
                if (animName != null) {
                    entityProperiesDebug.add("anim: " + animName);
                }
            }

        }

    }

    /**
     * Both tutorial paint methods draw the same list. Every listed name must have resolved, since
     * a null entry would throw.
     */
    public void paintForTutorialGUI(PolygonSpriteBatch ss, Vector32 cameraPos) {
        if (tutsEntitiesToDraw != null) {
            for (int i = 0; i < tutsEntitiesToDraw.length; i++) {
                tutsEntitiesToDraw[i].paint(ss, cameraPos);
            }
        }
    }

    public void paintForTutorialGUIOnPaint(PolygonSpriteBatch ss, Vector32 cameraPos) {
        if (tutsEntitiesToDraw != null) {
            for (int i = 0; i < tutsEntitiesToDraw.length; i++) {
                tutsEntitiesToDraw[i].paint(ss, cameraPos);
            }
        }
    }

    /**
     * ID 9997 uses GL_DST_COLOR with GL_ONE: the source is multiplied by what is already drawn,
     * and the destination is added back. Every other entity sets standard alpha blending, so one
     * entity's blend mode does not carry over to the next. With hideGameObjects on, entities with
     * a game object and the three effect types are not drawn.
     */
    public void paintFromSlot(PolygonSpriteBatch ps, Vector32 cameraPos) {
        if (ID == 9997) {
            ps.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
        } else {
            ps.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        if (DebugManager.hideGameObjects) {
            if (gameObject != null) {
                return;
            }
            if (this instanceof VFX || this instanceof AdditiveVFX || this instanceof ParticleFX) {
                return;
            }
        }
        paint(ps, cameraPos);
    }

    public void paintHealthBar(PolygonSpriteBatch ps, Vector32 cameraPos) {
        if (healthBar != null) {
            healthBar.paintHealthBar(ps, cameraPos);
        }
    }

    /**
     * "name*n" selects the animation hashed from the name and passes n as the last argument, so
     * "jump*2" gives the hash of "jump" and 2. Without a star the whole event text is hashed and
     * -1 is passed.
     */
    public void parseAnimToSet(String event) {
        if (event.contains("*")) {
            String[] splitString = event.split("\\*");
            this.animation.select(PlatformService2.hashString(splitString[0]), true, Integer.parseInt(splitString[1]));
        } else {
            this.animation.select(PlatformService2.hashString(event), true, -1);
        }
    }

    /**
     * The effect is reset before it goes back to EffectLoader.
     */
    public void particleEffectComplete(ParticleEffect particleEffect) {
        particleEffect.reset();
        EffectLoader.free(particleEffect);
    }

    /**
     * Effects are placed at the "vfx" bone when the skeleton has one, using its world position and
     * X scale. Otherwise they use the entity position and a scale of 1. Up to two effects are
     * made, a regular one and an additive one, each with disableVfx set. Both drawOrder and
     * baseDrawOrder are set to 99, so updateEntity's per-frame rebuild keeps them near 99.
     */
    public void playMetaItemVFX() {
        float x = position.x;
        float y = position.y;
        float scale = 1.0f;

        Bone boneToAttach = findBone("vfx");
        if (boneToAttach != null) {
            x = boneToAttach.getWorldX();
            y = boneToAttach.getWorldY();
            scale = boneToAttach.getScaleX();
        }

        String vfxName = (String) entityMapInfo.attributes.get("metaItemVfxToPlay");
        if (vfxName != null) {
            VFXData vfxData = VFXData.fromString(vfxName, 1);
            vfxData.disableVfx = true;
            GameEntity vfx = VFXData.createVFX(vfxData, x, y, false, 1, 0f, scale, false, this, false, null);
            if (vfx != null) {
                vfx.drawOrder = 99;
                vfx.baseDrawOrder = 99;
            }
        }

        String additiveName = (String) entityMapInfo.attributes.get("metaItemAdditiveVfxToPlay");
        if (additiveName != null) {
            VFXData vfxData = VFXData.fromString(additiveName, 2);
            vfxData.disableVfx = true;
            GameEntity vfx = VFXData.createVFX(vfxData, x, y, false, 1, 0f, scale, false, this, false, null);
            if (vfx != null) {
                vfx.drawOrder = 99;
                vfx.baseDrawOrder = 99;
            }
        }
    }

    public void printCurrentlyLoopingSounds() {
        notifyTimeLinesLooping();
        printSkeletonSounds();
        printDecoPolySounds();
    }

    public void registerForlifecycleListener(EntityListener listener) {
        listenerList.add(listener);
    }

    /**
     * Walks backward because breakFromParent calls removeChild on this entity, which shrinks the
     * list. Going from the end keeps the remaining indices valid.
     */
    public void removeAllChildren() {
        if (childrenList != null) {
            for (int i = childrenList.size() - 1; i >= 0; i--) {
                ((GameEntity) childrenList.get(i)).breakFromParent();
            }
            childrenList.clear();
        }
    }

    /**
     * Sets the child's parent to InvalidEntity even when the child was not in the list.
     */
    public void removeChild(GameEntity child) {
        if (childrenList != null) {
            childrenList.removeObject(child);
            childrenName.removeObject(child.name);
        }
        child.setParentInvalid();
    }

    /**
     * Children for which removeWithParent returns true (the default) are marked for removal; the
     * rest are detached and kept. The lists are then dropped, and this entity leaves its own
     * parent.
     */
    public void removeChildrenOnSelfRemove() {
        if (childrenList != null) {
            for (int i = childrenList.size() - 1; i >= 0; i--) {
                GameEntity gameEntity = (GameEntity) childrenList.get(i);
                if (gameEntity.removeWithParent()) {
                    gameEntity.setRemove(true);
                } else {
                    gameEntity.breakFromParent();
                }
            }
            childrenList.clear();
            childrenName.clear();

            childrenList = null;
            childrenName = null;
        }
        breakFromParent();
    }

    /**
     * Each cinematic is told to drop this entity, and its entry is removed through the cursor so
     * iteration continues. A playing cinematic is then abandoned.
     */
    public void removeFromCinematicTimeLines() {
        for (CursorIterator it = entityTimeLineManagerCollection.iterator2(); it.advance(); ) {
            TimeLineManager manager = (TimeLineManager) entityTimeLineManagerCollection.get((Integer) it.current());
            manager.cinematic.removeEntity(this);
            it.remove();
        }
        if (currentEntityTimeLineManager != null) {
            isCinematicPlaying = false;
            currentEntityTimeLineManager = null;
        }
    }

    public void reset() {
        resetEntity();
    }

    /**
     * Zeroes the runtime state first. When stored map data exists, it is copied back into
     * entityMapInfo, and every setting the map constructor read is applied again: draw order,
     * name, transform, tint, parent name, health bar, path, volume, cinematic mode and speed. The
     * entity is then reattached to the parent named in the map.
     */
    public void resetEntityVariables() {
        position.zero();
        velocity.zero();
        damageTakenMultiplier = 1.0f;
        setUpScale.setXYZ(1, 1, 1);
        setUpRotation.zero();
        tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
        setRemove(false);

        if (storedEntityMapInfo != null) {
            entityMapInfo.copyFrom(storedEntityMapInfo);
            initDrawOrder();
            name = storedEntityMapInfo.name;
            this.setPosition(storedEntityMapInfo.position);
            rotation = storedEntityMapInfo.rotation[2];
            this.setScale(storedEntityMapInfo.scale[0], storedEntityMapInfo.scale[1]);
            tintColor.set(storedEntityMapInfo.tintColor[0], storedEntityMapInfo.tintColor[1], storedEntityMapInfo.tintColor[2], storedEntityMapInfo.tintColor[3]);
            setParentName(storedEntityMapInfo.attributes);
            healthBar = getHealthBar(storedEntityMapInfo);
            this.loadPathType(storedEntityMapInfo);
            this.setVolumeAttribute(storedEntityMapInfo);
            this.setCinematicUpdateType(storedEntityMapInfo);
            isGUIEntity = storedEntityMapInfo.properties != null && Boolean.parseBoolean((String) storedEntityMapInfo.properties.getOrDefault("isGUIEntity", "false"));
            movementSpeed = Float.parseFloat((String) storedEntityMapInfo.attributes.getOrDefault("speed", "0"));
        }
        reattachToParent();
    }

    public void resetHP(float hp) {
        this.currentHP = hp;
        this.maxHP = hp;
    }

    public final void onBulletSpawnerEvent(String event) {
    }


    /**
     * A snapshot taken at the start of updateEntity and updateFromParent; updateChildren compares
     * against it to find what moved this frame.
     */
    public void saveOldParameters() {
        oldX = position.x;
        oldY = position.y;
        oldRotation = this.rotation;
    }

    /**
     * Cached by createdAllObjects. setDrawOrderAccToBottom prefers the feet bone's world Y over
     * the bottom field.
     */
    public void searchForFootBone() {
        if (animation != null && animation.skeletonBridge != null) {
            feetBone = animation.skeletonBridge.skeleton.findBone("feet");
        }
    }

    /**
     * A missing attribute sets -1. An unrecognised value leaves the current type unchanged.
     */
    public void setCinematicUpdateType(MapObjectData mapInfo) {
        String value = (String) mapInfo.attributes.getOrDefault("cinematicUpdateType", null);
        if (value == null) {
            setCinematicUpdateType(-1);
        } else if (value.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION);
        } else if (value.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC);
        }
    }

    public void setCinematicUpdateType(int type) {
        cinematicUpdateType = type;
    }

    public void setDeltaTime(float dt) {
        this.deltaTime = dt;
        if (animation != null && animation.skeletonBridge != null) {
            animation.skeletonBridge.setSpeedScale(dt);
        }
    }

    /**
     * Unlike initDrawOrder there is no leading zero: order 3 with UID 42 gives "3.42", so 3.42.
     */
    public void setDrawOrder(int order) {
        drawOrder = Float.parseFloat(order + "." + UID);
    }

    /**
     * Takes the bottom from the draw-order object if one is set, else from the feet bone, else
     * from the bottom field, and adds a thousandth of it to baseDrawOrder. With base 5.012 and
     * bottom 300 the draw order is 5.312, so entities further down get a larger draw order.
     */
    public void setDrawOrderAccToBottom() {
        float bottom = this.bottom;
        if (objectBottomForDrawOrder != null) {
            bottom = objectBottomForDrawOrder.position.y;
        } else if (feetBone != null) {
            bottom = feetBone.getWorldY();
        }
        drawOrder = baseDrawOrder + (bottom / 1000);
    }

    /**
     * Only "true" turns following on, using followPlayerXLerp, or 0.5 when that is missing or not
     * a number. A value other than true or false leaves the field as it was.
     */
    public void setFollowPlayerX(MapObjectData mapInfo) {
        String attributeValue = (String) mapInfo.attributes.getOrDefault("followPlayerX", null);
        if (attributeValue == null) {
            this.FollowPlayerX = false;
        } else if (attributeValue.equalsIgnoreCase("true")) {
            this.FollowPlayerX = true;
            String lerpVal = (String) mapInfo.attributes.getOrDefault("followPlayerXLerp", null);
            if (lerpVal != null) {
                try {
                    this.FollowPlayerXLerp = Float.parseFloat(lerpVal);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    this.FollowPlayerXLerp = 0.5f;
                }
            } else {
                this.FollowPlayerXLerp = 0.5f;
            }
        } else if (attributeValue.equalsIgnoreCase("false")) {
            this.FollowPlayerX = false;
        }
    }

    public void setHPFromSwitch(float newHp) {
        this.maxHP = newHp;
        this.currentHP = newHp;
    }

    /**
     * keepAlive defaults to false; only when true is the entity added by name to the map.
     */
    public void setKeepAlive() {
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "false"));
        if (keepAlive) {
            GameMap.getInstance().addEntityName(this);
        }
    }

    public void setParentInvalid() {
        parent = InvalidEntity.getInstance();
    }

    public void setParentName(PropertyMap attributes) {
        if (attributes.containsKey("parent")) {
            parentNameFromMap = (String) attributes.get("parent");
        }
    }

    /**
     * Replaces the position object instead of writing into it, so references to the previous
     * Vector32 do not follow the change.
     */
    public void setPosition(float[] pos) {
        position = new Vector32(pos);
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    /**
     * The uniform form sets all three axes; the two-argument form below leaves scaleZ alone.
     */
    public void setScale(float uniformScale) {
        scaleX = uniformScale;
        scaleY = uniformScale;
        scaleZ = uniformScale;
    }

    /**
     * Each axis is changed only by "true" or "false" in any case. A missing attribute clears it,
     * and other text leaves it as it was.
     */
    public void setSpawnPosition(MapObjectData mapInfo) {
        String xVal = (String) mapInfo.attributes.getOrDefault("spawnAtPlayerX", null);
        if (xVal == null) {
            this.SpawnAtPlayerX = false;
        } else if (xVal.equalsIgnoreCase("true")) {
            this.SpawnAtPlayerX = true;
        } else if (xVal.equalsIgnoreCase("false")) {
            this.SpawnAtPlayerX = false;
        }

        String yVal = (String) mapInfo.attributes.getOrDefault("spawnAtPlayerY", null);
        if (yVal == null) {
            this.SpawnAtPlayerY = false;
        } else if (yVal.equalsIgnoreCase("true")) {
            this.SpawnAtPlayerY = true;
        } else if (yVal.equalsIgnoreCase("false")) {
            this.SpawnAtPlayerY = false;
        }
    }

    public void setTintFromMapInfo(MapObjectData mapInfo) {
        this.tintColor = new Color(mapInfo.tintColor[0], mapInfo.tintColor[1], mapInfo.tintColor[2], mapInfo.tintColor[3]);
    }

    /**
     * Only while the camera is active is volume reset to maxVolume each frame.
     */
    public void setVolume() {
        if (CameraController.isActive()) {
            setVolumeRelativeToCamera();
        }
    }

    /**
     * maxVolume keeps its current value when the attribute is absent; useVolumeScaling defaults to
     * true.
     */
    public void setVolumeAttribute(MapObjectData mapInfo) {
        maxVolume = mapInfo.attributes.containsKey("maxVolume") ? Float.parseFloat((String) mapInfo.attributes.get("maxVolume")) : maxVolume;
        useVolumeScaling = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("useVolumeScaling", "true"));
    }

    public void setVolumeRelativeToCamera() {
        volume = maxVolume;
    }

    /**
     * True only when the entity has a game object and that object has collision.
     */
    public boolean shouldAddGameObjectToCell() {
        return gameObject != null && gameObject.collision != null;
    }

    public boolean shouldRemove() {
        return remove;
    }

    /**
     * Each link is drawn as two halves that meet at the midpoint, green from the parent and orange
     * into the child, so the direction of the link can be read.
     */
    public void showRelations(PolygonSpriteBatch ps, Vector32 cameraPos) {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                GameEntity gameEntity = (GameEntity) childrenList.get(i);
                float midX = ((position.x + gameEntity.position.x) / 2) - cameraPos.x;
                float midY = ((position.y + gameEntity.position.y) / 2) - cameraPos.y;
                Bitmap.drawLine(ps, position.x - cameraPos.x, position.y - cameraPos.y, midX, midY, 3, 0, 255, 0, 255);
                Bitmap.drawLine(ps, midX, midY, gameEntity.position.x - cameraPos.x, gameEntity.position.y - cameraPos.y, 3, 255, 165, 0, 255);
            }
        }

    }

    public void showTimelineVFX(boolean flag) {
        showTimelineVFX = flag;
    }

    /**
     * sleep clears lastFrameUpdated, which wasUpdatedLastFrame reports, before the onSleep hook
     * runs.
     */
    public final void sleep() {
        lastFrameUpdated = false;
        onSleep();
    }

    public void stopSoundsOnSleep() {
        stopSpineSounds();
        stopCinematicTimeLines();
    }

    public void stopSpineSounds() {
        if (animation != null && animation.skeletonBridge != null) {
            animation.skeletonBridge.stopAllSounds();
        }
    }

    /**
     * Selected or hidden entities are skipped for the whole frame. The old transform is saved
     * first so updateChildren can measure this frame's movement. Then the cinematic update or the
     * normal update runs, and delayedUpdate fires every delayedUpdateFactor frames. After that the
     * children move, the health bar refreshes, the draw order is rebuilt from the bottom, and the
     * power-up check runs last.
     */
    public final void updateEntity() {
        if (isSelected) {
            return;
        }
        if(hiddenByMetaItem || forceHideByMetaItem) return;

        saveOldParameters();
        setVolume();

        if (isCinematicPlaying) {
            cinematicUpdateEntity();
        } else {
            update();
        }

        updateCounter++;
        // With a factor of 3, delayedUpdate runs on the 3rd, 6th and 9th calls.
        if (updateCounter == delayedUpdateFactor) {
            updateCounter = 0;
            delayedUpdate();
        }
        updateChildren();
        updateHealthBar();
        setDrawOrderAccToBottom();
        checkForPowerUp();
    }

    /**
     * Resolves the parentBone attribute against the parent's skeleton once, while parentBone is
     * still null. A parent with an animation must have a skeletonBridge. A bone name the skeleton
     * lacks throws, naming the bone and the parent.
     */
    public final void updateScroll() {
        if (parentBone == null && parent.animation != null && entityMapInfo != null && entityMapInfo.attributes != null && entityMapInfo.attributes.containsKey("parentBone")) {
            String parentBoneName = String.valueOf(entityMapInfo.attributes.get("parentBone"));
            parentBone = parent.animation.skeletonBridge.skeleton.findBone(parentBoneName);
            if (parentBone == null) {
                throw new RuntimeException("Parent Bone not found: " + parentBoneName + " in parent: " + parent);
            }
        }
    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + name + "]";
    }

    public void turnOffSpineVFXCreation() {
        createVFXFromSpine = false;
    }

    public void turnOnSpineVFXCreation() {
        createVFXFromSpine = true;
    }

    /**
     * Only events at time 26 reach PermanenceManager, and they need an animation.
     */
    public final void notifyPermanenceEvent(float time, String event) {
        if (time == 26) {
            PermanenceManager.onSpineEvent(this, animation.skeletonBridge, event);
        }
    }

    public void unregisterForlifecycleListener(EntityListener listener) {
        listenerList.removeObject(listener);
    }

    /**
     * The sine and cosine of the rotation change are computed once and shared by every child.
     * Nothing is pushed when neither position nor rotation changed since saveOldParameters.
     */
    public void updateChildren() {
        if (childrenList == null) {
            return;
        }
        float diffx = position.x - oldX;
        float diffy = position.y - oldY;
        float diffA = rotation - oldRotation;
        if (diffx != 0 || diffA != 0 || diffy != 0) {
            float sin = GameUtils.sinDegrees(diffA);
            float cos = GameUtils.cosDegrees(diffA);
            for (int i = 0; i < childrenList.size(); i++) {
                GameEntity child = (GameEntity) childrenList.get(i);
                child.updateFromParent(diffx, diffy, diffA, sin, cos);
            }
        }
    }

    /**
     * The child first saves its own old transform, so updateChildren at the end hands its children
     * the same change and the movement cascades down the tree. After the shift and rotation, the
     * map grid entry is updated when the entity has a game object.
     */
    public void updateFromParent(float diffx, float diffy, float diffA, float sinA, float cosA) {
        saveOldParameters();
        position.x += diffx;
        position.y += diffy;
        // Rotate this entity around the parent's position by the parent's rotation change.
        float x = GameUtils.blendX(parent.position.x, parent.position.y, position.x, position.y, sinA, cosA);
        float y = GameUtils.blendY(parent.position.x, parent.position.y, position.x, position.y, sinA, cosA);
        position.x += (x - position.x);
        position.y += (y - position.y);

        if (GameMap.getInstance() != null && gameObject != null) {
            GameMap.getInstance().grid.updateEntity(this);
        }
        updateChildren();
    }

    public final void updateX() {
    }

    private boolean useVolumeScaling;
    private boolean createVFXFromSpine;

    public static void downScaleTexture(Bitmap bit) {
    }

    /**
     * Runs once per bitmap, since pendingFlag blocks later calls. The sprite is resized by scale,
     * so 300 by 100 at scale 2 becomes 600 by 200. bit.scale is 0 when two thirds of the original
     * width is a whole number and 0.4 otherwise: a width of 300 gives 200 and 0, and a width of
     * 100 gives about 66.67 and 0.4.
     */
    public static void downScaleTexture(Bitmap bit, float scale) {
        if (!bit.pendingFlag) {
            float spriteWidth = bit.getWidth();
            float height = bit.getHeight();
            float newWidth = spriteWidth * scale;
            float newHeight = height * scale;
            float textureWidth = (2 * spriteWidth) / 3;

            bit.scale = (textureWidth % ((int) textureWidth)) == 0 ? 0 : 0.4F;
            bit.sprite.setSize(newWidth, newHeight);
            bit.pendingFlag = true;
        }
    }

    /**
     * Falls linearly from 1 at start to 0 at end. With start 100, end 300 and value 200 the raw
     * factor is 1 - 100 / 200 = 0.5. The result is passed to GameUtils.clamp with bounds 0 and 1.
     */
    public static float getVolumeFactor(float start, float end, float value) {
        return GameUtils.clamp(0, 1, 1 - (value - start) / (end - start));
    }

    /**
     * Only for map type 101. The sprite size is doubled through downScaleTexture, which also sets
     * pendingFlag so this happens once.
     */
    public static void upScaleTexture(Bitmap bit) {
        if (GameMap.getInstance().mapType != 101) {
            return;
        }
        downScaleTexture(bit, 2);
    }

    public void setScale(float x, float y) {
        this.scaleX = x;
        this.scaleY = y;
    }

    public void onSwitchEvent(Switch_v2 s, String attribute, String value) {
        DebugManager.logMessage("===", (short) 2);
        DebugManager.logMessage("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        DebugManager.logMessage("Switch: " + s + ", Attribute: " + attribute + ", value: " + value, (short) 2);
        DebugManager.logMessage("===", (short) 2);
    }

    private Bone findBone(String name) {
        if (animation == null || animation.skeletonBridge == null)
            return null;

        return animation.skeletonBridge.skeleton.findBone(name);
    }

    public final void easeToTarget() {
    }

    /**
     * The SpineEventData is looked up by the event time in the skeleton's event map, not by the
     * event text. Nothing happens without an animation or once LevelSelectScreen has its camera
     * initialized.
     */
    public final void spawnVFXFromSpineEvent(int trackIndex, float time, String event) {
        if (animation == null) {
            return;
        }

        if (LevelSelectScreen.cameraInitialized) {
            return;
        }

        SpineEventData spineEvent = (SpineEventData) animation.skeletonBridge.eventMap.get(time);

        if (createVFXFromSpine && spineEvent != null && spineEvent.command == SpineEventData.Command.SPAWN_VFX) {
            if (animation == null || animation.skeletonBridge == null)
                return;

            String bone = spineEvent.boneName;
            int drawOrderAdjustment = spineEvent.drawOrder;
            int loopCount = spineEvent.repeat;
            VFXData vfxInfo = spineEvent.vfxObject;
            String vfxName = spineEvent.vfxPath;

            GameEntity vfx = null;

            // For a MetaItemEntity owner, the effect data is marked disabled before the effect is
            // created.
            if (this instanceof MetaItemEntity) {
                vfxInfo.disableVfx = true;
            }
            // After this entity has spawned any effect, spawn events with a negative repeat count
            // are skipped.
            if (AfterDieVFXTriggered) {
                if (loopCount < 0) return;
            }

            String drawOrderSlotName = spineEvent.drawOrderSlot;
            Slot slotToAddChild = null;
            if (drawOrderSlotName != null) {
                slotToAddChild = animation.skeletonBridge.skeleton.findSlot(drawOrderSlotName);
            }

            Bone boneToAttach = animation.skeletonBridge.skeleton.findBone(bone);
            if (boneToAttach == null) {
                String skeletonPath = animation.skeletonBridge.skeletonPath;
                String animName = PlatformService2.getCachedString(animation.rows);
                GameLogger.logAtLevel("Bone missing: " + bone + " from: " + skeletonPath + " in: " + this + " | anim: " + animName, 1);
                return;
            }

            // Without boneRotation, the event's fixed rotationOffset is used.
            float currentBoneRotation = spineEvent.rotationOffset;

            if (spineEvent.boneRotation) {
                currentBoneRotation = boneToAttach.getWorldRotationX();
                // skeleton.getFlipX() is tested here. When flipBoneRotation is set and that call returns
                // false, 180 degrees is added to the bone rotation.
                if (spineEvent.flipBoneRotation && !animation.skeletonBridge.skeleton.getFlipX()) {
                    currentBoneRotation += 180f;
                }
            }

            // Each spawned effect is drawn slightly above this entity, with a small random offset.
            if (vfxInfo.trailId != -999) {
                vfx = VFXData.createVFXAtWithTrail(vfxInfo, position, false, -1, currentBoneRotation, boneToAttach.getScaleX(), false, this, true, boneToAttach, spineEvent.extraId);
                if (vfx != null) {
                    Trail trail = (Trail) vfx;
                    trail.drawOrder = drawOrder + drawOrderAdjustment;
                    trail.drawOrder += PlatformService2.randomIntRange(10, 99) / 100.0f;
                }
            } else if (vfxInfo.particleName != null) {
                // With boneRotation, particles get 90 degrees more than the bone rotation. The
                // emitter angle is set only when boneRotationEnabled.
                float angle;
                if (spineEvent.boneRotation) {
                    angle = currentBoneRotation + 90f;
                } else {
                    angle = currentBoneRotation;
                }
                vfx = VFXData.createVFXAt(vfxInfo, position, false, -1, angle, boneToAttach.getScaleX(), false, this, true, boneToAttach);
                if (vfx != null) {
                    ParticleFX particleFX = (ParticleFX) vfx;
                    if (spineEvent.boneRotationEnabled) {
                        particleFX.setEmitterAngle(angle);
                    }
                    particleFX.setRemoveOnEmissionComplete();
                    particleFX.drawOrder = drawOrder + drawOrderAdjustment;
                    particleFX.drawOrder += PlatformService2.randomIntRange(10, 99) / 100.0f;

                    vfxCreated(particleFX);
                }
            } else if (vfxInfo.additiveId != 0) {
                vfx = VFXData.createVFXAt(vfxInfo, position, false, loopCount, currentBoneRotation, boneToAttach.getScaleX(), false, this, true, boneToAttach);
                if (vfx != null) {
                    vfx.drawOrder = drawOrder + drawOrderAdjustment;
                    vfx.drawOrder += PlatformService2.randomIntRange(10, 99) / 100.0f;
                }
            } else if (vfxInfo.vfxId != 0) {
                vfx = VFXData.createVFXAt(vfxInfo, position, false, loopCount, currentBoneRotation, boneToAttach.getScaleX(), false, this, true, boneToAttach);
                if (vfx != null) {
                    vfx.drawOrder = drawOrder + drawOrderAdjustment;
                    vfx.drawOrder += PlatformService2.randomIntRange(10, 99) / 100.0f;
                }
            } else if (vfxInfo.spriteName != null) {
                vfx = VFXData.createVFXAt(vfxInfo, position, false, loopCount, currentBoneRotation, boneToAttach.getScaleX(), false, this, false, boneToAttach);

                if (vfx != null) {
                    vfx.drawOrder = drawOrder + drawOrderAdjustment;
                    vfx.drawOrder += PlatformService2.randomIntRange(10, 99) / 100.0f;

                    // Sprites copy this entity's GUI layer flags, so they draw on the same layer
                    // as their owner.
                    vfx.drawOnGUILayerOnTopOfScreens = this.drawOnGUILayerOnTopOfScreens;
                    vfx.drawOnGUILayer = this.drawOnGUILayer;
                }

            }

            // An effect already stored under the same path and bone key is wound down before the
            // new one takes the key. A particle (ID 354) stops emitting and goes when done, a
            // trail (ID 360) stops emitting, and anything else is removed.
            if (vfx != null) {
                GameEntity vfxAlreadyPresent = (GameEntity) vfxFromSpineEventsTable.get(vfxName + "/" + bone);
                if (vfxAlreadyPresent != null) {
                    if (vfxAlreadyPresent.ID == 354) {
                        ParticleFX particleFX = (ParticleFX) vfxAlreadyPresent;
                        particleFX.stopEmission();
                        particleFX.setRemoveOnEmissionComplete();
                    } else if (vfxAlreadyPresent.ID == 360) {
                        Trail trail = (Trail) vfxAlreadyPresent;
                        trail.stopEmission();
                    } else vfxAlreadyPresent.setRemove(true);
                }
                vfxFromSpineEventsTable.put(vfxName + "/" + bone, vfx);

                // When the event names a draw-order slot, the effect is also handed to the
                // skeleton renderer under that slot.
                if (slotToAddChild != null) {
                    addSlotChild(slotToAddChild, vfx);
                }
                AfterDieVFXTriggered = true;
            }
        } else if (spineEvent != null && spineEvent.command == SpineEventData.Command.STOP_VFX) {
            if (animation == null || animation.skeletonBridge == null) {
                return;
            }
            DebugManager.logInfo("Received Particle Stop Event: " + this + ": " + event);
            String vfxName = spineEvent.vfxPath;
            String bone = spineEvent.boneName;
            GameEntity vfxAlreadyPresent = (GameEntity) vfxFromSpineEventsTable.get(vfxName + "/" + bone);
            if (vfxAlreadyPresent != null) {
                if (vfxAlreadyPresent.ID == 354 && GameSettings.softStopParticles) {
                    ParticleFX particleFX = (ParticleFX) vfxAlreadyPresent;
                    particleFX.stopEmission();
                } else {
                    vfxAlreadyPresent.setRemove(true);
                }
            }
        }
    }

    /**
     * Sets lastFrameUpdated before the onAwake hook runs.
     */
    public final void wakeUp() {
        lastFrameUpdated = true;
        onAwake();
        if (healthBar != null && healthBar.barType == SizeStates.small) {
            easeToTarget();
        }
    }

    public boolean wasUpdatedLastFrame() {
        return lastFrameUpdated;
    }

    public ObjectArrayList entityProperiesDebug;

    public Vector32 getPosition() {
        return position;
    }

    /** The depth (draw order) part of the position. */
    public float getZ() {
        return position.z;
    }
}
