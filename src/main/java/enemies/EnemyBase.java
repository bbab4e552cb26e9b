/*
 * Serves as the abstract base for Spine-animated enemies. The constructor reads map attributes for
 * kill, ride, entry, power-up and camera options. onCreatedAllObjects caches target, HP switches,
 * impact and shake bones and human slots, and onAwake places the enemy for its spawn side. update
 * then runs a fixed per-frame order and picks one movement path from the parent's ID and
 * entryState. Damage runs through takeDamage, applyDamage and then onKilled or onHit. Those end in
 * setState, which only queues an id in pendingState; the next update applies it. The static
 * allowRespawn is shared by all instances, and the inner ViewCone does the sight and aim sector
 * tests.
 */
package enemies;

import app.camera.CameraController;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import collision.ColliderObject;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.RandomCycle;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.AbstractCoin;
import com.taltavik.newgameproject.AchievementTracker;
import com.taltavik.newgameproject.CameraFollowObject;
import com.taltavik.newgameproject.DamageArea;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.EnemyFormation;
import com.taltavik.newgameproject.ExplosionSpawner;
import com.taltavik.newgameproject.FireBlastEffect;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineAnimationPlayer;
import app.core.GameMode;
import debug.DebugConsole;
import autocomplete.DebugManager;
import autocomplete.GameLogger;
import app.economy.PlayerEntity;
import states.StateDisposer;
import app.screens.GameplayView;

/**
 * Subclasses supply updateUnattached, paintBody and onStateComplete, and must register in stateMap
 * every state id that gets queued, including the fixed ids 11, 12, 13, 37 and 132 used by the
 * damage handlers, because setState throws on an id it cannot find.
 */
public abstract class EnemyBase extends AnimatedGameObject {
    /**
     * Set in the static block to twice the screen width and used as the radius of viewCone.
     */
    public static final float HIT_STUN_DISTANCE;
    public static final Color FLASH_COLOR;
    /**
     * Static and shared by every enemy; tickRespawn reads it to choose between removing a dead
     * enemy at once and starting its removeTimer.
     */
    public static boolean allowRespawn;
    /**
     * Holds the full cone width in degrees, while the map attribute gives half of it;
     * readRangeConfig doubles the value, so an attribute of "30" gives 60 and a cone from +30 to
     * -30.
     */
    public float rangeAngle;
    public boolean isSliding;
    public float slideSpeed;
    /**
     * Stays -1 until parseNameTypes finds "small" (3), "big" (2) or "fat" (1) in the name;
     * getEffectForType turns it into a blood effect, with -1 falling back to the small one.
     */
    public int sizeClass;
    /**
     * Interpolation factor that updateAimRotation passes to lerpAngle when turning rotationBone
     * toward facingAngle.
     */
    public float rotationSmoothing;
    /**
     * Holds the HP values parsed from hpSwitchToActivate; takeDamage removes each one after firing
     * its switch, so a switch fires once.
     */
    public ObjectArrayList hpThresholds;
    public PropertyMap hpSwitchMap;
    /**
     * Each of these state fields is an animation state id; isDeadState, isShootingState and
     * animationStateComplete compare them against animation.rows, the id currently playing.
     */
    public int jumpStartState;
    public int jumpLoopState;
    public int jumpEndState;
    public int stateIdle;
    public int stateRoll;
    public int stateRun;
    public int stateShoot;
    public int stateCrouch;
    public int stateHurtAir;
    public int stateRecover;
    public int stateKnockback;
    public int stateDeath;
    public int stateDieBlast;
    public int stateDieFall;
    public int stateDieGround;
    public int stateDieWater;
    public int stateHurt;
    public int stateDieShot;
    public int stateDieExplode;
    public int stateDieRagdoll;
    public int stateDieFinal;
    public boolean deallocated;
    /**
     * -999 is the sentinel for "no state queued"; setState writes it and applyPendingState
     * consumes it.
     */
    public int pendingState;
    public float flashThreshold;
    /**
     * viewCone is built in the constructor with the fixed radius; shootCone is built later by
     * readRangeConfig from the range attributes and is the cone canShootPlayer tests.
     */
    public ViewCone viewCone;
    public ViewCone shootCone;
    /**
     * tintTimer times the red flash, tintFadeTimer the quiet period after it, and hitBlinkTimer
     * how long an impact attachment stays visible.
     */
    public FrameTimer tintTimer;
    public FrameTimer hitBlinkTimer;
    public FrameTimer tintFadeTimer;
    public Color blueTint;
    public FrameTimer soundCooldown;
    public FrameTimer spawnDelayTimer;
    public float baseScale;
    public int entryState;
    /**
     * Both flags are one-shot: positionOnSpawn clears needsSpawnSetup and onFirstUpdate clears
     * needsInit, so that setup runs once per object.
     */
    public boolean needsSpawnSetup;
    public boolean needsInit;
    public Vector32 damageTextPosition;
    public String damageText;
    public FrameTimer damageTextTimer;
    public float lastHitDamage;
    public float damageTextScale;
    /**
     * Looping aim animation; startJump sets it to stateIdle when it is still 0, and playLoopAnim
     * and onLoopEnd select or compare against it.
     */
    public int aimState;
    /**
     * When set, applyDamage calls die() on a lethal hit instead of onKilled; finishing
     * stateRecover clears it.
     */
    public boolean dieOnHit;
    public boolean isHuman;
    public boolean isInvulnerable;
    public SpineAnimationPlayer spineAnimator;
    public float hitAngle;
    public Bone hitBone;
    /**
     * True while hitBone is displaced by a hit animation; hitOffsetX and hitOffsetY hold the
     * bone's rest position for restoring it.
     */
    public boolean hitActive;
    /**
     * Bone of the separate skeleton driven by spineAnimator, looked up once in the constructor.
     */
    public final Bone shakeBone;
    /**
     * Bones whose name contains "slotImpact"; impactSlots is keyed by bone index and
     * impactAttachments by slot index, and the three are created together in faceTarget.
     */
    public ObjectArrayList impactBones;
    public ObjectArrayList shakeBones;
    public PropertyMap impactSlots;
    public PropertyMap impactAttachments;
    public boolean moveInScreen;
    public final VFXData groundBlastVfx;
    public VFXData bloodFatVfx;
    public VFXData bloodBigVfx;
    public VFXData bloodSmallVfx;
    public Vector32 spareVector;
    public EnemyFormation formation;
    public ExplosionSpawner explosionSpawner;
    public FireBlastEffect fireBlastEffect;
    public int multiState;
    public int heavyState;
    public int gunState;
    public int knifeState;
    public int knifeShieldState;
    public int bazookaState;
    public RandomCycle powerUps;
    public RandomCycle powerUpQueue;
    public FrameTimer powerUpTimer;
    public float[] powerUpRangeX;
    public float[] powerUpFlyRange;
    public float powerUpFlySpeed;
    /**
     * savedRows and savedIndex copy the animation state at onCreatedAllObjects time.
     */
    public int savedRows;
    public int savedIndex;
    public Vector32 savedVelocity;
    public int gunShieldState;
    public float hitOffsetX;
    public float hitOffsetY;
    public boolean removeWhenDone;
    public boolean shakeCamera;
    public Attachment shadowAttachment;
    public Attachment helmetAttachment;
    public Slot shadowSlot;
    public boolean brokeFromParent;
    public Attachment jetpackAttachment;
    public Attachment jetpack2Attachment;
    public Attachment jetMuzzleAttachment;
    public Attachment jetMuzzle2Attachment;
    public Slot helmetSlot;
    public Slot jetpackSlot;
    public Slot jetpack2Slot;
    public Slot jetMuzzleSlot;
    public Slot jetMuzzle2Slot;
    public int attackStart;
    public int attackLoop;
    public int attackEnd;
    public Bone rotationBone;
    public Bone secondaryBone;
    public float facingAngle;
    public float boneAngle;
    public boolean isDowned;
    public DamageArea damageArea;
    public boolean playerDanceOnDie;
    /**
     * Enemy this one is tied to: onDestroy decrements its spawnCount, and event 618 from it kills
     * this enemy.
     */
    public EnemyBase linkedEnemy;
    public FrameTimer dismountTimer;
    public boolean directPlayerRide;
    public int rideIndex;
    public Bone launcherBone;
    /**
     * Fraction of maxHP reported as hit damage by getHitDamage; it defaults to 0 from the map
     * attribute.
     */
    public float timeConversionMultiplier;
    public boolean keepRunning;
    public PropertyMap stateMap;
    public int retreatState;
    public int hitState;
    public int deathState;
    /**
     * Amount below maxHP at which isHealthLow becomes true.
     */
    public float healthLowThreshold;
    public int jumpLoopAltState;
    public Bone torsoBone;
    public Bone headBone;
    public boolean applyRotation;
    public int spawnCount;
    /**
     * Set by aimAndShoot when the player leaves the shoot cone; playRecoverAnim consumes it once
     * to pick the non-looping aim selection.
     */
    public boolean pendingLoopEnd;
    public boolean removeFromWaveOnDie;
    /**
     * -1 means a random side, 0 no forced side, 1 left of the camera and 2 right; readSpawnSide
     * sets it and positionOnSpawn uses it.
     */
    public byte spawnSide;
    public boolean isShaking;
    public PlayerEntity targetPlayer;
    public VFX effectVfx;
    /**
     * While non-null, paint draws through paintBlink, and tickLifeTimer removes the enemy once the
     * timer elapses.
     */
    public FrameTimer removeTimer;
    public Bone rootBone;
    
    private void noopHook() {
    }
    
    /**
     * Construction order matters: map flags are read first so that entryState is known when
     * resetStateByType picks the jump animation set, and isEnemy and enemy are set so that code
     * using the enemy field reaches this object.
     */
    public EnemyBase(final int typeId, final MapObjectData mapData) {
        super(typeId, mapData);
        this.rangeAngle = 90.0f;
        this.isSliding = false;
        this.slideSpeed = 0.0f;
        this.sizeClass = -1;
        this.rotationSmoothing = 0.8f;
        this.deallocated = false;
        this.pendingState = -999;
        this.flashThreshold = 2.0f;
        this.isEnemy = true;
        this.enemy = this;
        this.canPlayerRide = false;
        this.readMapFlags(mapData);
        final GameMode mode = LevelManager.currentMission;
        if (mode != null && mode.id == 1002) {}
        // A half-angle of +90 to -90 makes viewCone cover the whole half-plane in front of the
        // enemy, out to two screen widths.
        this.viewCone = new ViewCone(EnemyBase.HIT_STUN_DISTANCE, 90.0f, -90.0f, this);
        this.tintTimer = new FrameTimer(0.032f);
        this.hitBlinkTimer = new FrameTimer(FrameTimer.toSeconds(1.0f));
        this.tintFadeTimer = new FrameTimer(FrameTimer.toSeconds(2.0f));
        this.resetStateByType();
        this.blueTint = new Color(0.0f, 0.0f, 1.0f, 1.0f);
        this.soundCooldown = new FrameTimer(0.5f);
        this.spawnDelayTimer = new FrameTimer(3.0f);
        this.baseScale = 1.0f;
        this.needsSpawnSetup = true;
        this.needsInit = true;
        this.targetable = true;
        this.parseNameTypes();
        this.damageTextPosition = new Vector32();
        this.damageTextTimer = new FrameTimer(1.0f);
        // spineAnimator runs a separate shared shake skeleton for hit reactions, kept apart from
        // the enemy's own animation; applyHitFromBone sets its animation.
        this.spineAnimator = new SpineAnimationPlayer(this, GameAssets.shakeSkeleton);
        this.spineAnimator.setAnimation(GameIds.idleState, 1);
        this.shakeBone = this.spineAnimator.skeleton.findBone("shake");
        // The ground-blast and three blood effects are parsed in each instance's constructor;
        // getEffectForType chooses among the blood ones.
        this.groundBlastVfx = VFXData.parseAdditive("timelineFX/blast_ground/small_bot");
        this.bloodFatVfx = VFXData.parseAdditive("timelineFX/blood/sideBlood_fatGuy");
        this.bloodBigVfx = VFXData.parseAdditive("timelineFX/blood/sideBlood_bigGuy");
        this.bloodSmallVfx = VFXData.parseAdditive("timelineFX/blood/sideBlood_smallGuy");
    }
    
    /**
     * Attributes are strings, and Boolean.parseBoolean gives true only for "true" in any case, so
     * a value such as "yes" reads as false; removeFromWaveOnDie defaults to true and applyRotation
     * to false.
     */
    private void readMapFlags(final MapObjectData mapData) {
        this.readKillOptions(mapData);
        this.readRideSettings(mapData);
        this.readEntryState(mapData);
        this.readPowerUps(mapData);
        this.readShakeCamera(mapData);
        this.applyRotation = Boolean.parseBoolean((String)mapData.attributes.getOrDefault("applyRotation", "false"));
        this.removeFromWaveOnDie = Boolean.parseBoolean((String)mapData.attributes.getOrDefault("removeFromWaveOnDie", "true"));
    }
    
    public static void setAllowRespawn(final boolean allow) {
        EnemyBase.allowRespawn = allow;
    }
    
    /**
     * Runs from onCreatedAllObjects so that the switches named here already exist in
     * GameMap.namedEntities. The format is "value-switchName" joined by commas; for example
     * "50-doorA,25-doorB" stores thresholds 50 and 25. takeDamage compares these values with
     * currentHP directly. An entry without "-" throws ArrayIndexOutOfBoundsException, and a
     * non-numeric value throws NumberFormatException.
     */
    public final void initHpSwitches() {
        final String switchDef = (String)this.entityMapInfo.attributes.get("hpSwitchToActivate");
        if (switchDef == null) {
            return;
        }
        this.hpThresholds = new ObjectArrayList();
        this.hpSwitchMap = new PropertyMap();
        final String[] entries = switchDef.split(",");
        for (final String entry : entries) {
            final String[] parts = entry.split("-");
            final float hpPercent = Float.parseFloat(parts[0]);
            final Switch_v2 sw = (Switch_v2)GameMap.namedEntities.get(parts[1]);
            this.hpSwitchMap.put(hpPercent, sw);
            this.hpThresholds.add(hpPercent);
        }
    }
    
    /**
     * powerUpTimer exists only when the map gave a powerUpList; each time tick reports the
     * interval has passed, the next name from the RandomCycle is spawned.
     */
    public final void updatePowerUpSpawn() {
        if (this.powerUpTimer != null && this.powerUpTimer.tick(this.deltaTime)) {
            this.spawnPowerUpObject((String)this.powerUpQueue.next());
        }
    }
    
    /**
     * Two passes. The first collects every bone whose name contains "slotImpact", creating the
     * list and both maps together the first time. The second looks up a slot with the same name as
     * each bone and records the first attachment the default skin holds for that slot, so that
     * hideAttachments can show it later. A matching slot needs at least one default-skin
     * attachment, or get(0) throws. The method runs once, from onCreatedAllObjects; a second call
     * would add the bones again.
     */
    public final void faceTarget() {
        final Array allBones = this.animation.skeletonBridge.skeleton.getBones();
        for (int i = 0; i < allBones.size; ++i) {
            final Bone bone = (Bone)allBones.get(i);
            if (bone.getData().getName().contains("slotImpact")) {
                if (this.impactBones == null) {
                    this.impactBones = new ObjectArrayList();
                    this.impactSlots = new PropertyMap();
                    this.impactAttachments = new PropertyMap();
                }
                this.impactBones.add(bone);
            }
        }
        if (this.impactBones != null) {
            final CursorIterator iterator = this.impactBones.cursor();
            while (iterator.advance()) {
                final Bone bone2 = (Bone)iterator.current();
                final Slot slot = this.animation.skeletonBridge.skeleton.findSlot(bone2.getData().getName());
                if (slot != null) {
                    this.impactSlots.put(bone2.getData().getIndex(), slot);
                    final int slotIndex = slot.getData().getIndex();
                    final Array attachments = new Array();
                    this.animation.skeletonBridge.skeleton.getData().getDefaultSkin().findAttachmentsForSlot(slotIndex, attachments);
                    final Attachment defaultAttachment = (Attachment)attachments.get(0);
                    this.impactAttachments.put(slotIndex, defaultAttachment);
                }
            }
        }
    }
    
    public final void initShakeBones() {
        Bone first = this.animation.skeletonBridge.skeleton.findBone("shakeBone");
        int index = 1;
        // Looks up "shakeBone", then "shakeBone2", "shakeBone3" and so on, stopping at the first
        // name that is not found. If none exist the list stays null, and findClosestBone falls
        // back to the skeleton's root bone.
        while (first != null) {
            if (this.shakeBones == null) {
                this.shakeBones = new ObjectArrayList();
            }
            this.shakeBones.add(first);
            first = this.animation.skeletonBridge.skeleton.findBone("shakeBone" + ++index);
        }
    }
    
    /**
     * hitBlinkTimer is started by hideAttachments. When it elapses, every impact slot is emptied
     * again and the timer is stopped, so the blink ends once per hit.
     */
    public void updateHitBlink() {
        if (this.hitBlinkTimer.tick(this.deltaTime)) {
            this.clearAttachments();
            this.hitBlinkTimer.stopTimer();
        }
    }
    
    /**
     * Attackers with ID 351 or shock damage leave no blood. The effect spawns at the attacker's
     * position, scaled to 0.8 of this enemy's x scale. It points at 180 degrees only when the
     * attacker's rotation is exactly 0, and at 0 degrees otherwise; createVFX may return null, and
     * then no angle is set.
     */
    public final void spawnHitBlood(final GameEntity attacker) {
        if (attacker.ID == 351 || attacker.doesShockDamage == true) {
            return;
        }
        final float angle = attacker.rotation;
        if (angle != 270.0f) {
            final int side = (angle > 90.0f) ? 1 : ((angle == 90.0f) ? 0 : -1);
        }
        final boolean isRight = angle == 0.0f;
        final VFXData effect = this.getEffectForType(this.sizeClass);
        final Vector32 attackerPos = attacker.position;
        final GameEntity spawned = VFXData.createVFX(effect, attackerPos.x, attackerPos.y, false, 1, 0.0f, this.getScaleX() * 0.8f, false, this, false, null);
        if (spawned != null) {
            ((ParticleFX)spawned).animation.input.setEffectAngle(isRight ? 180.0f : 0.0f);
        }
    }
    
    /**
     * Example: sizeClass 2 gives the big-guy effect, while the default of -1 and any other unknown
     * value give the small one.
     */
    public final VFXData getEffectForType(final int type) {
        switch (type) {
            case 3: {
                return this.bloodSmallVfx;
            }
            case 2: {
                return this.bloodBigVfx;
            }
            case 1: {
                return this.bloodFatVfx;
            }
            default: {
                return this.bloodSmallVfx;
            }
        }
    }
    
    /**
     * When the red flash timer elapses, the tint returns to white and tintFadeTimer starts. While
     * either timer runs, onHitWhileShielded ignores new hits, so the two timers together form the
     * flash cooldown.
     */
    public void updateTint() {
        if (this.tintTimer.tick(this.deltaTime)) {
            this.tintTimer.stopTimer();
            this.tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
            this.tintFadeTimer.start();
        }
        this.updateHitBlink();
        if (this.tintFadeTimer.tick(this.deltaTime)) {
            this.tintFadeTimer.stopTimer();
        }
    }
    
    /**
     * Empty hook that animationEvent calls for humans on event 44.
     */
    public final void onFormationEvent() {
    }
    
    public void applyPlatformMotion() {
        // Moves with the camera follow object's speed in two cases: dead enemies (except IDs
        // matched by isPurchaseEventId or isTutorialEventId) and grounded ones (except IDs
        // matched by isSpecialEventId).
        if (CameraFollowObject.getInstance() != null && this.position != null && (!GameIds.isPurchaseEventId(super.ID) && !GameIds.isTutorialEventId(super.ID) && super.currentHP <= 0.0f || !GameIds.isSpecialEventId(super.ID) && this.isOnGround)) {
            // Subtracting the camera follow object's speed, scaled by deltaTime, moves these
            // enemies back by the distance the camera followed this frame.
            this.position.x -= CameraFollowObject.getInstance().speedVector.x * this.deltaTime;
            this.position.y -= CameraFollowObject.getInstance().speedVector.y * this.deltaTime;
            // onKilled sets velocity.x to facingDirection times -8, which is ±8; this check clears
            // that exact fling speed once the enemy is dead or grounded.
            if (this.isHuman && Math.abs(this.velocity.x) == 8.0f) {
                this.velocity.x = 0.0f;
            }
        }
    }
    
    /**
     * The enemy is marked for removal first; the ground blast is spawned only when its bounds
     * intersect GameMap.paintRect.
     */
    public void die() {
        this.setRemove(true);
        if (GameUtils.rectIntersectsRect(this, GameMap.paintRect)) {
            VFXData.createVFX(this.groundBlastVfx, this.position.x, this.position.y, false, 1, 0.0f, 1.0f, false, this, false, null);
        }
    }
    
    /**
     * playerDanceOnDie forces killBulletsOnDie on, whatever the killBulletsOnDie attribute says.
     */
    public final void readKillOptions(final MapObjectData mapData) {
        this.killBulletsOnDie = Boolean.parseBoolean((String)mapData.attributes.getOrDefault("killBulletsOnDie", "false"));
        this.playerDanceOnDie = Boolean.parseBoolean((String)mapData.attributes.getOrDefault("playerDanceOnDie", "false"));
        if (this.playerDanceOnDie) {
            this.killBulletsOnDie = true;
        }
    }
    
    /**
     * Only the key's presence is checked, so even a value of "false" turns camera shake on.
     */
    public final void readShakeCamera(final MapObjectData mapData) {
        if (mapData.attributes.get("shakeCamera") != null) {
            this.shakeCamera = true;
        }
    }
    
    /**
     * With particleEffectBlasts exactly "true" (case-sensitive), the spawner gets the blast names
     * as strings and an empty id array. Otherwise each name is hashed to an int id and the big
     * blast falls back to VFX.SMALL_BLAST. Both paths default the list to
     * "smallBlast,inAirExplosionBIG" and a dieBlastTime of 0 to 0.2. With a null config no spawner
     * is built. Non-humans also get a FireBlastEffect, and the formation is created in every case.
     */
    public final void initBlasts(final EnemyConfig config) {
        final Array<Bone> bones = this.animation.skeletonBridge.skeleton.getBones();
        if (config != null) {
            final String isParticle_effect_blasts = (String)config.properties.getOrDefault("particleEffectBlasts", "false");
            if (isParticle_effect_blasts == null || !isParticle_effect_blasts.equals("true")) {
                final String randomBlastsStr = config.randomBlasts;
                final String[] blases = (randomBlastsStr != null) ? randomBlastsStr.split(",") : new String[] { "smallBlast", "inAirExplosionBIG" };
                final int[] types = new int[blases.length];
                for (int i = 0; i < types.length; ++i) {
                    types[i] = PlatformService2.hashString(blases[i]);
                }
                final int bigVFX = (config.bigBlast != null) ? PlatformService2.hashString(config.bigBlast) : VFX.SMALL_BLAST;
                final float blastTime = (config.dieBlastTime != 0.0f) ? config.dieBlastTime : 0.2f;
                this.explosionSpawner = new ExplosionSpawner(this, types, bigVFX, blastTime, bones);
            }
            else {
                final String randomBlastsStr2 = config.randomBlasts;
                final String[] blases = (randomBlastsStr2 != null) ? randomBlastsStr2.split(",") : new String[] { "smallBlast", "inAirExplosionBIG" };
                final String bigBlastStr = config.bigBlast;
                final float blastTime2 = (config.dieBlastTime != 0.0f) ? config.dieBlastTime : 0.2f;
                final int[] types = new int[0];
                this.explosionSpawner = new ExplosionSpawner(this, types, 0, blastTime2, bones, blases, (bigBlastStr == null) ? "" : bigBlastStr);
            }
        }
        if (!this.isHuman) {
            this.fireBlastEffect = new FireBlastEffect(this, bones);
        }
        this.formation = this.createFormation();
    }
    
    /**
     * Called from animationStateComplete only for enemies that have no parent with ID 111 and are
     * not in the air, after the jump and hit cases have been ruled out.
     */
    public abstract void onStateComplete(final int p0);
    
    /**
     * "jump" gives 1 and "roll" gives 2, both airborne for isInAir. A missing attribute reads
     * "---" and leaves entryState at its field default. Any other text gives 3, the same value set
     * when a jump lands.
     */
    public void readEntryState(final MapObjectData mapData) {
        final String state = (String)mapData.attributes.getOrDefault("entryState", "---");
        switch (state) {
            case "jump": {
                this.entryState = 1;
                break;
            }
            case "roll": {
                this.entryState = 2;
                break;
            }
            case "---": {
                break;
            }
            default: {
                this.entryState = 3;
                break;
            }
        }
    }
    
    /**
     * Both attributes give a ride index. When both are present, directPlayerRide's index wins
     * because it is read second. A non-numeric value throws NumberFormatException.
     */
    public void readRideSettings(final MapObjectData mapData) {
        if (mapData.attributes.get("playerRide") != null) {
            this.canPlayerRide = true;
            this.rideIndex = Integer.parseInt(((String)mapData.attributes.get("playerRide")).toLowerCase());
        }
        if (mapData.attributes.get("directPlayerRide") != null) {
            this.directPlayerRide = true;
            this.rideIndex = Integer.parseInt(((String)mapData.attributes.get("directPlayerRide")).toLowerCase());
        }
    }
    
    /**
     * Target of applyPendingState, so every queued state is selected here on the main animation.
     */
    public final void onStateSet(final int state) {
        this.animation.select(state, false, 1);
    }
    
    /**
     * The spawnWithParachute check and the isRandomSpawn default from config decide between fixed
     * and random placement. Example: isRandomSpawn true and no parachute gives -1 (random).
     * Otherwise spawnLeft gives 1, spawnRight gives 2 (spawnLeft wins if both are set), and
     * neither gives 0.
     */
    public final void readSpawnSide(final EnemyConfig config) {
        final PropertyMap attributes = this.entityMapInfo.attributes;
        final boolean isRandom = Boolean.parseBoolean((String)attributes.getOrDefault("isRandomSpawn", "" + config.isRandomSpawn));
        if (Boolean.parseBoolean((String)attributes.getOrDefault("spawnWithParachute", "false")) || !isRandom) {
            if (Boolean.parseBoolean((String)attributes.getOrDefault("spawnLeft", "false"))) {
                this.spawnSide = 1;
            }
            else if (Boolean.parseBoolean((String)attributes.getOrDefault("spawnRight", "false"))) {
                this.spawnSide = 2;
            }
            else {
                this.spawnSide = 0;
            }
        }
        else {
            this.spawnSide = -1;
        }
    }
    
    /**
     * ViewCone.isInView returns false while this is false, so an enemy sees and shoots the player
     * only when a subclass overrides it.
     */
    public boolean canShoot() {
        return false;
    }
    
    /**
     * The power-up timer starts at construction with a default interval of 15. "powerUpRangeX"
     * such as "0.25-0.75" picks drop positions as fractions of the camera width. Without it,
     * power-ups fly in at 0.2 to 0.3 of the camera height below the top, at powerUpFlySpeed
     * (default 5), whose sign picks the entry edge.
     */
    public void readPowerUps(final MapObjectData mapData) {
        if (mapData.attributes.containsKey("powerUpList")) {
            this.powerUpQueue = new RandomCycle(GameUtils.splitString((String)mapData.attributes.get("powerUpList"), ","));
            final float scale = Float.parseFloat((String)mapData.attributes.getOrDefault("powerUpInterval", "15"));
            (this.powerUpTimer = new FrameTimer(scale)).start();
            if (mapData.attributes.containsKey("powerUpRangeX")) {
                final String[] rangeStr = ((String)mapData.attributes.get("powerUpRangeX")).split("-");
                this.powerUpRangeX = new float[] { Float.parseFloat(rangeStr[0]), Float.parseFloat(rangeStr[1]) };
            }
            else {
                this.powerUpFlyRange = new float[] { 0.2f, 0.3f };
                this.powerUpFlySpeed = Float.parseFloat((String)mapData.attributes.getOrDefault("powerUpFlySpeed", "5"));
            }
            this.moveInScreen = Boolean.parseBoolean((String)mapData.attributes.getOrDefault("moveInScreen", "false"));
        }
    }
    
    /**
     * Each call turns rotation 15% of the way toward the heading of velocity through lerpAngle, so
     * the turn eases in over several frames rather than snapping.
     */
    public void alignRotationToVelocity() {
        final float targetAngle = -GameUtils.atan2Degrees(this.velocity.x, this.velocity.y) - 90.0f;
        this.rotation = GameUtils.normalizeDegrees(GameUtils.lerpAngle(this.rotation, targetAngle, 0.15f));
    }
    
    /**
     * The parent is treated as a Parachute: its owner is marked grounded, it plays its open
     * animation and drops its children after this enemy breaks away. The enemy then queues
     * retreatState, which stateMap must contain.
     */
    public void dismountFromParent() {
        final GameEntity p = this.parent;
        if (p != null) {
            final GameEntity owner = p.gameObject;
            if (owner != null) {
                owner.isOnGround = true;
            }
        }
        ((Parachute)this.parent).playOpenAnimation();
        this.breakFromParent();
        this.parent.removeAllChildren();
        this.setState(this.retreatState);
    }
    
    /**
     * Runs every update after applyPlatformMotion. It damps velocity.x toward zero by slideSpeed,
     * and the sliding flag clears only when velocity.x reaches exactly 0.
     */
    public final void stopSliding() {
        if (this.isSliding) {
            this.velocity.x = GameUtils.dampenSmall(this.velocity.x, this.slideSpeed);
        }
        if (this.velocity.x == 0.0f) {
            this.isSliding = false;
        }
    }
    
    public void tickLifeTimer() {
        if (this.removeTimer != null && this.removeTimer.tick(this.deltaTime)) {
            this.setRemove(true);
        }
    }
    
    /**
     * Ignored while immune. Attacker ID 109 plays test2State on the shake skeleton; every other
     * attacker, including null, goes through onUnknownHit and plays idleState.
     */
    public void onHit(final GameEntity attacker) {
        if (super.isImmune) {
            return;
        }
        if (attacker != null && (attacker.ID == 109 || this.isEnemyBullet(attacker))) {
            this.applyHitFromBone(attacker, GameIds.test2State);
        }
        else {
            this.onUnknownHit(attacker);
        }
    }
    
    /**
     * boneAngle is the bone's world rotation with its sign flipped and normalized, the same frame
     * facingAngle is kept in. lerpAngle gives a point partway toward facingAngle, and the
     * difference from boneAngle becomes the step added to the bone's local rotation. A flipped
     * skeleton mirrors local rotation, so the step is negated to turn the same way on screen.
     */
    public void updateAimRotation() {
        this.boneAngle = GameUtils.normalizeDegrees(-this.rotationBone.getWorldRotationX());
        final float reducedAngle = GameUtils.normalizeDegrees(GameUtils.lerpAngle(this.boneAngle, this.facingAngle, this.rotationSmoothing) - this.boneAngle);
        final float driftAmount = reducedAngle * (this.animation.skeletonBridge.skeleton.getFlipX() ? -1 : 1);
        this.rotationBone.setRotation(this.rotationBone.getRotation() + driftAmount);
    }
    
    /**
     * update calls this first, so a state queued during one frame is selected at the start of the
     * next; if setState runs twice in a frame, the later id wins.
     */
    public void applyPendingState() {
        if (this.pendingState != -999) {
            this.onStateSet(this.pendingState);
            this.pendingState = -999;
        }
    }
    
    /**
     * Facing right gives 0 degrees and facing left gives 180; aimAndShoot falls back to this when
     * the player is out of the shoot cone.
     */
    public void updateFacingAngle() {
        this.facingAngle = ((this.facingDirection == 1) ? 0.0f : 180.0f);
    }
    
    /**
     * The match ignores case, and the first match wins in the order small, big, fat, so
     * "smallBigGuy" gives 3. A null name leaves sizeClass at -1.
     */
    public final void parseNameTypes() {
        if (super.name != null) {
            if (super.name.toLowerCase().contains("small")) {
                this.sizeClass = 3;
            }
            else if (super.name.toLowerCase().contains("big")) {
                this.sizeClass = 2;
            }
            else if (super.name.toLowerCase().contains("fat")) {
                this.sizeClass = 1;
            }
        }
    }
    
    /**
     * The order of the tests matters. "bazooka" is checked before "knife", and a knife name with
     * "shield" picks knifeShieldState, while "shield" alone picks gunShieldState. A name matching
     * none selects jumpStartState. startJump calls this and then selects jumpStartState itself.
     */
    public final void playAnimationByName() {
        if (super.name.toLowerCase().contains("bazooka")) {
            this.animation.select(this.bazookaState, false, 1);
        }
        else if (super.name.toLowerCase().contains("chaser")) {
            this.animation.select(this.heavyState, false, 1);
        }
        else if (super.name.toLowerCase().contains("heavy")) {
            this.animation.select(this.multiState, false, 1);
        }
        else if (super.name.toLowerCase().contains("knife")) {
            if (super.name.toLowerCase().contains("shield")) {
                this.animation.select(this.knifeShieldState, false, 1);
            }
            else {
                this.animation.select(this.knifeState, false, 1);
            }
        }
        else if (super.name.toLowerCase().contains("shield")) {
            this.animation.select(this.gunShieldState, false, 1);
        }
        else if (super.name.toLowerCase().contains("pistol")) {
            this.animation.select(this.gunState, false, 1);
        }
        else {
            this.animation.select(this.jumpStartState, false, 1);
        }
    }
    
    /**
     * Needs targetPlayer to be non-null. facingDirection other than 1 counts as facing left, which
     * makes the cone test use its mirrored edges.
     */
    public boolean canShootPlayer() {
        return this.shootCone.isInView(enemy.targetPlayer.position.x, enemy.targetPlayer.position.y, this.facingDirection != 1);
    }
    
    public final void loadAnimIds() {
        this.bazookaState = GameIds.WeaponStates.bazooka;
        this.heavyState = GameIds.WeaponStates.heavy;
        this.multiState = GameIds.WeaponStates.multi;
        this.gunState = GameIds.WeaponStates.gun;
        this.gunShieldState = GameIds.WeaponStates.gunShield;
        this.knifeState = GameIds.WeaponStates.knife;
        this.knifeShieldState = GameIds.WeaponStates.knifeShield;
    }
    
    /**
     * Example: maxHP 100 and healthLowThreshold 30 make health low at 70 HP or less. With the
     * threshold left at 0 the test already holds at full health, so canFlee is false and
     * isRetreating is true.
     */
    public boolean isHealthLow() {
        return enemy.currentHP <= enemy.maxHP - enemy.healthLowThreshold;
    }
    
    public final boolean canFlee() {
        return !this.isHealthLow();
    }
    
    /**
     * Sends 607 to the wave and then clears parentWave, so onDestroy finds it null and does not
     * send a second 607.
     */
    public final void notifyWaveDeath() {
        if (this.parentWave != null) {
            this.parentWave.onExternalEvent(607, this.parentWave);
            this.parentWave = null;
        }
    }
    
    /**
     * The enemy is removed at once when removeWhenDone is set or respawn is off. Otherwise
     * removeTimer is started if present, paint switches to paintBlink, and tickLifeTimer removes
     * the enemy when the timer ends. With respawn on and no removeTimer, nothing happens here.
     */
    public void tickRespawn() {
        if (this.removeWhenDone) {
            this.setRemove(true);
        }
        else if (EnemyBase.allowRespawn) {
            if (this.removeTimer != null && !this.removeTimer.isRunning()) {
                this.removeTimer.start();
            }
        }
        else {
            this.setRemove(true);
        }
    }
    
    /**
     * Runs only while damageTextTimer runs. Each call eases damageTextScale toward 1.8 for damage
     * above 2, or 1.5 otherwise, by a factor of 0.4, and raises the text position by 0.2.
     */
    public final void renderExtra(final PolygonSpriteBatch batch, final Vector32 screenPos) {
        if (!this.damageTextTimer.isRunning()) {
            return;
        }
        final float targetScale = (this.lastHitDamage > 2.0f) ? 1.8f : 1.5f;
        this.damageTextScale = GameUtils.lerp(this.damageTextScale, targetScale, 0.4f);
        this.damageTextPosition.y -= 0.2f;
    }
    
    /**
     * Picks the reaction state from the attacker. A null attacker gives 11 and a hop; shock damage
     * gives 13; IDs 123, 425, 120 and 112 give 12; ID 109 gives 37, with a blood splatter drawn
     * just behind a grounded human. Any other attacker gives 11 and a knockback away from it.
     * setState throws if stateMap lacks the chosen id.
     */
    public final void onDamagedByType(final GameEntity attacker, final float damage) {
        if (attacker == null) {
            this.setState(11);
            this.stopKnockback();
            return;
        }
        if (attacker.doesShockDamage) {
            this.setState(13);
            return;
        }
        final int id = attacker.ID;
        if (id == 123 || id == 425 || id == 120 || id == 112) {
            this.setState(12);
            return;
        }
        if (id == 109) {
            if (this.isHuman && this.isOnGround) {
                BloodSplatter.generate(this.position.x, this.position.y, this.drawOrder - 2.0f);
            }
            this.setState(37);
            return;
        }
        this.setState(11);
        this.knockBack(attacker);
    }
    
    /**
     * Reached when jumpStartState completes; the airborne loop plays until a jumpEnd completion
     * moves the enemy to idle.
     */
    public final void playDeathAnim() {
        this.animation.select(this.jumpLoopState, false, -1);
    }
    
    /**
     * Called only for enemies whose parent has ID 111. A dead enemy goes to tickRespawn, while a
     * living one walks the attack chain: start, then loop (repeated attackloop times), then end,
     * then recover. The aimState and shooting checks below run either way.
     */
    public final void onLoopEnd(final int state) {
        if (super.currentHP <= 0.0f) {
            this.tickRespawn();
        }
        else if (state == this.attackStart) {
            this.animation.select(this.attackLoop, false, this.attackloop);
        }
        else if (state == this.attackLoop) {
            this.animation.select(this.attackEnd, false, 1);
        }
        else if (state == this.attackEnd) {
            this.playRecoverAnim();
        }
        if (state == this.aimState) {
            this.playIdleOrShoot();
        }
        else if (this.isShootingState()) {
            this.playRecoverAnim();
        }
    }
    
    /**
     * True for entry states 1 (jump) and 2 (roll); a landed jump sets 3, which ends the airborne
     * handling.
     */
    public final boolean isInAir() {
        return this.entryState == 1 || this.entryState == 2;
    }
    
    public final boolean isInAirOther(final EnemyBase other) {
        return other.entryState == 1 || other.entryState == 2;
    }
    
    /**
     * Returns early when a death state is already playing, so a second lethal hit does not restart
     * the death. A human whose parent has ID 111 is torn from the parachute and flung with a
     * horizontal speed of ±8 and a vertical speed of -10. A downed human (unless its ID is 94)
     * gets state 6, 132 or shock state 13. Other humans go through onDamagedByType, and non-humans
     * play deathState. The human branches read this.parent, so it must not be null.
     */
    public void onKilled(final GameEntity attacker, final float damage) {
        if (this.isDeadState()) {
            return;
        }
        if (this.isHuman) {
            final GameEntity p = this.parent;
            if (p.ID == 111) {
                ((Parachute)p).playOpenAnimation();
                this.breakFromParent();
                this.brokeFromParent = true;
                if (attacker != null && attacker.doesShockDamage) {
                    this.setState(13);
                }
                else if (attacker != null && (attacker.ID == 123 || attacker.ID == 425)) {
                    this.setState(12);
                }
                else if (this.stateMap.get(this.deathState) == null) {
                    // When deathState has no entry in stateMap, state 11 is used instead, so
                    // setState does not throw.
                    this.setState(11);
                }
                else {
                    this.setState(this.deathState);
                }
                this.velocity.x = this.facingDirection * -8;
                this.velocity.y = -10.0f;
                super.currentHP = 0.0f;
                return;
            }
            if (this.isDowned && super.ID != 94) {
                if (this.deathState == 6) {
                    if (attacker != null && attacker.doesShockDamage) {
                        this.setState(13);
                    }
                    else {
                        this.setState(6);
                    }
                }
                else if (attacker != null && attacker.doesShockDamage) {
                    this.setState(13);
                }
                else {
                    this.setState(132);
                }
            }
            else {
                this.onDamagedByType(attacker, damage);
            }
        }
        else {
            this.setState(this.deathState);
        }
    }
    
    public void onAnimEvent(final int eventId, final float time, final String label) {
    }
    
    /**
     * Reloads the jump animation ids for the current entryState before startJump; positionOnSpawn
     * and updateInFormation use it when an enemy enters play.
     */
    public final void resetState() {
        this.resetStateByType();
        this.startJump();
    }
    
    public final void handleEvent10(final int eventId) {
        if (eventId == 10) {
            this.onSpecialEvent();
        }
    }
    
    public void onSpecialEvent() {
    }
    
    /**
     * An enemy whose parent has ID 111 only loops its aim animation, which defaults to stateIdle.
     * Otherwise only entry states 1 and 2 jump: speed comes from jumpSpeedX and the negated
     * jumpSpeedY. Humans whose skeleton has no "rollJumpStart" fall back to the plain jump set,
     * and jumpStartState is selected last.
     */
    public void startJump() {
        if (this.parent.ID == 111) {
            if (this.aimState == 0) {
                this.aimState = this.stateIdle;
            }
            this.animation.select(this.aimState, false, -1);
            return;
        }
        if (this.isInAir()) {
            this.isOnGround = false;
            this.velocity.x = this.jumpSpeedX;
            this.velocity.y = -this.jumpSpeedY;
            if (this.isHuman && this.animation.skeletonBridge.skeleton.getData().findAnimation("rollJumpStart") == null) {
                this.loadRollAnimations();
            }
            this.playAnimationByName();
            this.animation.refresh();
            this.animation.select(this.jumpStartState, false, 1);
        }
    }
    
    @Override
    public void _deallocateClass() {
        // The flag stops re-entry while this call is running, for example when linkedEnemy refers
        // back to this enemy.
        if (this.deallocated) {
            return;
        }
        this.deallocated = true;
        if (this.spareVector != null) {
            this.spareVector.dispose();
        }
        this.spareVector = null;
        if (this.removeTimer != null) {
            this.removeTimer.release();
        }
        this.removeTimer = null;
        this.rotationBone = null;
        this.secondaryBone = null;
        if (this.effectVfx != null) {
            this.effectVfx._deallocateClass();
        }
        this.effectVfx = null;
        if (this.linkedEnemy != null) {
            this.linkedEnemy._deallocateClass();
        }
        this.linkedEnemy = null;
        this.shootCone = null;
        this.viewCone = null;
        if (this.tintTimer != null) {
            this.tintTimer.release();
        }
        this.tintTimer = null;
        this.blueTint = null;
        if (this.stateMap != null) {
            // Each non-null state object in stateMap is passed to StateDisposer before the map is
            // cleared.
            final CursorIterator iterator = this.stateMap.iterator2();
            while (iterator.advance()) {
                if (this.stateMap.get((Integer)iterator.current()) != null) {
                    StateDisposer.dispose(this.stateMap.get((Integer)iterator.current()));
                }
            }
            this.stateMap.clear();
        }
        this.stateMap = null;
        this.powerUps = null;
        if (this.soundCooldown != null) {
            this.soundCooldown.release();
        }
        this.soundCooldown = null;
        this.torsoBone = null;
        this.headBone = null;
        if (this.spawnDelayTimer != null) {
            this.spawnDelayTimer.release();
        }
        this.spawnDelayTimer = null;
        this.rootBone = null;
        if (this.fireBlastEffect != null) {
            this.fireBlastEffect._deallocateClass();
        }
        this.fireBlastEffect = null;
        if (this.explosionSpawner != null) {
            this.explosionSpawner.deallocateSpawner();
        }
        this.explosionSpawner = null;
        if (this.damageArea != null) {
            this.damageArea._deallocateClass();
        }
        this.damageArea = null;
        if (this.savedVelocity != null) {
            this.savedVelocity.dispose();
        }
        this.savedVelocity = null;
        if (this.dismountTimer != null) {
            this.dismountTimer.release();
        }
        this.dismountTimer = null;
        this.launcherBone = null;
        this.deallocated = false;
    }
    
    /**
     * Used for entry state 2 (roll) and selects the rollJump animations.
     */
    public final void loadAltAnimations() {
        this.jumpStartState = GameIds.WeaponStates.rollJumpStart;
        this.jumpLoopState = GameIds.WeaponStates.rollJumpLoop;
        this.jumpEndState = GameIds.WeaponStates.rollJumpEnd;
    }
    
    /**
     * Used for entry state 1 (jump), and as a fallback for humans whose skeleton has no
     * rollJumpStart animation.
     */
    public final void loadRollAnimations() {
        this.jumpStartState = GameIds.WeaponStates.jumpStart;
        this.jumpLoopState = GameIds.WeaponStates.jumpLoop;
        this.jumpEndState = GameIds.WeaponStates.jumpEnd;
    }
    
    /**
     * Event 404 updates the coin and returns before anything else runs. Events 40, 50, 60, 70, 191
     * and 222 act only after HP reaches 0, while 44, 55 and 81 run at any HP. Event 10 reaches
     * onSpecialEvent only for enemies whose parent has ID 111, and the subclass hook onAnimEvent
     * runs last.
     */
    @Override
    public void animationEvent(final int eventIndex, final float n, final String eventName) {
        if (eventIndex == 404) {
            AbstractCoin.updateCoin(this.position);
            return;
        }
        if (super.currentHP <= 0.0f) {
            switch (eventIndex) {
                case 40: {
                    // Every visible obstacle receives event 12; an EnemyBase among them answers by
                    // taking 9999 damage, so this event can kill other visible enemies.
                    final ObjectArrayList visibleEntities = GameMap.getInstance().getVisibleObstacles();
                    for (int i = 0; i < visibleEntities.size(); ++i) {
                        ((AnimatedGameObject)visibleEntities.get(i)).onExternalEvent(12, this);
                    }
                    break;
                }
                case 50: {
                    // Event 618 kills only those visible enemies whose linkedEnemy is this one;
                    // others ignore it.
                    final ObjectArrayList visibleEntities = GameMap.getInstance().getVisibleObstacles();
                    for (int i = 0; i < visibleEntities.size(); ++i) {
                        ((AnimatedGameObject)visibleEntities.get(i)).onExternalEvent(618, this);
                    }
                    break;
                }
                case 60: {
                    this.explosionSpawner.onStart();
                    break;
                }
                case 70: {
                    // The explosion finishes and spawns particles on bones only when the enemy's
                    // bounds still meet the paint area.
                    if (GameUtils.rectIntersectsRect(this, GameMap.paintRect)) {
                        this.explosionSpawner.onCompleted();
                        this.explosionSpawner.spawnParticlesOnBones();
                        break;
                    }
                    break;
                }
                case 191: {
                    final VFXData blood = VFXData.fromInt(PlatformService2.hashString("fatGuyBlood"), 1);
                    // The splatter goes at the enemy's x and at the camera's vertical center plus
                    // a random offset below 100, drawn at order 200 so it sits over most of the
                    // scene.
                    final GameEntity splatter = VFXData.createVFX(blood, this.position.x, CameraController.getCenterY() + PlatformService2.randomIntBelow(100), false, 1, 0.0f, 4.0f, false, this, false, null);
                    if (splatter != null) {
                        splatter.drawOrder = 200.0f;
                        break;
                    }
                    break;
                }
                case 222: {
                    this.spawnDebris(eventName);
                    break;
                }
            }
        }
        switch (eventIndex) {
            case 44: {
                if (this.isHuman) {
                    this.onFormationEvent();
                    break;
                }
                break;
            }
            case 55: {
                if (this.playerDanceOnDie) {
                    // The dance event is sent to the player once; clearing the flag stops
                    // onDestroy and onSleep from sending it again.
                    enemy.targetPlayer.onExternalEvent(612, this);
                    this.playerDanceOnDie = false;
                    break;
                }
                break;
            }
            case 81: {
                if (this.formation != null) {
                    this.formation.handleAnimEvent(eventName);
                    break;
                }
                break;
            }
        }
        if (this.parent.ID == 111) {
            this.handleEvent10(eventIndex);
        }
        this.onAnimEvent(eventIndex, n, eventName);
    }
    
    /**
     * Dispatch order matters. An enemy whose parent has ID 111 goes to onLoopEnd; idle or test2
     * completion puts the hit bone back at its rest offsets; jumpStart leads into the jump loop;
     * jumpEnd lands the enemy in idle with entryState 3. Other grounded completions go to the
     * subclass. The recover and death checks below run after any of these.
     */
    @Override
    public void animationStateComplete(final int completedState) {
        if (this.parent.ID == 111) {
            this.onLoopEnd(completedState);
        }
        else if (completedState == GameIds.idleState || completedState == GameIds.test2State) {
            this.hitActive = false;
            if (this.hitBone != null) {
                this.hitBone.setX(this.hitOffsetX);
                this.hitBone.setY(this.hitOffsetY);
            }
        }
        else if (completedState == this.jumpStartState) {
            this.playDeathAnim();
        }
        else if (completedState == this.jumpEndState) {
            this.animation.select(this.stateIdle, false, -1);
            this.velocity.x = 0.0f;
            this.entryState = 3;
            enemy.updateFacingAngle();
        }
        else if (!this.isInAir()) {
            this.onStateComplete(completedState);
        }
        if (completedState == this.stateRecover && this.dieOnHit) {
            this.dieOnHit = false;
        }
        if (completedState == this.stateDeath) {
            this.setState(this.retreatState);
        }
    }
    
    @Override
    public boolean areObjectBoundsInsideRect(final Bounds box) {
        // While the enemy rides a parent with ID 111, visibility uses the parent's bounds.
        if (this.parent.ID == 111) {
            return this.parent.areObjectBoundsInsideRect(box);
        }
        return super.areObjectBoundsInsideRect(box);
    }
    
    /**
     * When the player stands at the same x as the enemy, it faces left. Nothing changes when there
     * is no target or the target's death has been handled.
     */
    public void faceTargetDir() {
        if (enemy.targetPlayer != null && !enemy.targetPlayer.deathHandled) {
            if (enemy.targetPlayer.position.x > this.position.x) {
                this.movingDirection = 1;
                this.facingDirection = 1;
            }
            else {
                this.movingDirection = -1;
                this.facingDirection = -1;
            }
        }
    }
    
    public void faceTargetDirAlt() {
        if (enemy.targetPlayer != null && !enemy.targetPlayer.deathHandled) {
            if (enemy.targetPlayer.position.x > this.position.x) {
                this.movingDirection = 1;
                this.facingDirection = 1;
            }
            else {
                this.movingDirection = -1;
                this.facingDirection = -1;
            }
        }
    }
    
    /**
     * Humans without a rollJump animation fall back to the plain jump set before the 0.2 blend
     * times are registered, so the mixes use ids that exist.
     */
    public final void setupTransitions() {
        if (this.isHuman && this.animation.skeletonBridge.skeleton.getData().findAnimation("rollJumpStart") == null) {
            this.loadRollAnimations();
        }
        this.mixAnimation(this.jumpEndState, this.stateIdle, 0.2f);
        this.mixAnimation(this.jumpEndState, this.stateRoll, 0.2f);
        this.mixAnimation(this.stateIdle, this.stateRoll, 0.2f);
        this.mixAnimation(this.stateRoll, this.stateIdle, 0.2f);
        this.mixAnimation(this.jumpLoopAltState, this.stateRoll, 0.2f);
        this.mixAnimation(this.stateRoll, this.jumpLoopAltState, 0.2f);
    }
    
    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
        this.startJump();
    }
    
    public void onUnknownHit(final GameEntity attacker) {
        this.applyHitFromBone(attacker, GameIds.idleState);
    }
    
    /**
     * Without an attacker or a list, the skeleton's root bone is returned. An empty list returns
     * null. The starting distance of about 2^31 is larger than any real distance.
     */
    public final Bone findClosestBone(final GameEntity attacker, final ObjectArrayList boneList) {
        if (attacker == null || boneList == null) {
            return this.animation.skeletonBridge.skeleton.getRootBone();
        }
        final float bx = attacker.position.x;
        final float by = attacker.position.y;
        final CursorIterator iterator = boneList.cursor();
        Bone closest = null;
        float minDist = 2.14748365E9f;
        while (iterator.advance()) {
            final Bone bone = (Bone)iterator.current();
            final float tx = bone.getWorldX();
            final float ty = bone.getWorldY();
            final float dist = GameUtils.distance(bx, by, tx, ty);
            // The comparison is strict, so of two bones at equal distance the one met first in the
            // list is kept.
            if (dist < minDist) {
                closest = bone;
                minDist = dist;
            }
        }
        return closest;
    }
    
    /**
     * Non-humans skip mixing. A state id of 0, meaning unset, logs a warning instead of passing an
     * invalid id to the skeleton.
     */
    public void mixAnimation(final int currentState, final int targetState, final float duration) {
        if (!this.isHuman) {
            return;
        }
        if (currentState == 0 || targetState == 0) {
            DebugConsole.logWarning("Animation state not found for enemy mixing " + super.name, 2000);
            return;
        }
        this.animation.skeletonBridge.mixAnimationById(currentState, targetState, duration);
    }
    
    @Override
    public void delayedUpdate() {
    }
    
    /**
     * Runs once from onAwake. Side -1 moves only normally spawned enemies that have no parent with
     * ID 111: they face the player, and when randomIntRange(0, 2) returns 1 they jump to the
     * screen edge opposite their current half. For example, an enemy right of the camera center
     * goes one animation width beyond the left edge. Side 0 keeps the map position, and sides 1
     * and 2 force the left or right edge.
     */
    public final void positionOnSpawn() {
        if (this.needsSpawnSetup) {
            switch (this.spawnSide) {
                case -1: {
                    if (!this.enemyNotNormalSpawn && this.parent.ID != 111) {
                        this.faceTargetDir();
                        if (PlatformService2.randomIntRange(0, 2) == 1) {
                            if (this.position.x > CameraController.getCenterX()) {
                                this.position.x = CameraController.getLeft() - this.animation.getColumns();
                            }
                            else {
                                this.position.x = CameraController.getRight() + this.animation.getColumns();
                            }
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 1: {
                    this.position.x = CameraController.getLeft() - this.animation.getColumns();
                    break;
                }
                case 2: {
                    this.position.x = CameraController.getRight() + this.animation.getColumns();
                    break;
                }
            }
            this.resetState();
            this.needsSpawnSetup = false;
        }
    }
    
    /**
     * The four jetpack slots and the Helmet slot must exist in the skeleton, because each slot's
     * index is read right after findSlot. Both jetpack slots take the attachment named "jetpack",
     * and both muzzle slots the one named "jetMuzzle".
     */
    public final void loadHelmetBones() {
        this.jetpackSlot = this.animation.skeletonBridge.skeleton.findSlot("jetpack");
        this.jetpack2Slot = this.animation.skeletonBridge.skeleton.findSlot("jetpack2");
        this.jetMuzzleSlot = this.animation.skeletonBridge.skeleton.findSlot("jetMuzzle");
        this.jetMuzzle2Slot = this.animation.skeletonBridge.skeleton.findSlot("jetMuzzle2");
        this.jetpackAttachment = this.animation.skeletonBridge.skeleton.getAttachment(this.jetpackSlot.getData().getIndex(), "jetpack");
        this.jetpack2Attachment = this.animation.skeletonBridge.skeleton.getAttachment(this.jetpack2Slot.getData().getIndex(), "jetpack");
        this.jetMuzzleAttachment = this.animation.skeletonBridge.skeleton.getAttachment(this.jetMuzzleSlot.getData().getIndex(), "jetMuzzle");
        this.jetMuzzle2Attachment = this.animation.skeletonBridge.skeleton.getAttachment(this.jetMuzzle2Slot.getData().getIndex(), "jetMuzzle");
        this.helmetSlot = this.animation.skeletonBridge.skeleton.findSlot("Helmet");
        this.helmetAttachment = this.animation.skeletonBridge.skeleton.getAttachment(this.helmetSlot.getData().getIndex(), "Helmet");
    }
    
    /**
     * Runs once, on the first update. A wave member starts its 3-unit spawn delay; a parachute
     * spawn creates its parachute. An enemy whose parent already has ID 111 pulls that parent to
     * its own position, one unit lower in z and one draw step behind.
     */
    public void onFirstUpdate() {
        if (this.needsInit) {
            if (this.entityMapInfo.attributes.containsKey("parentWave")) {
                this.spawnDelayTimer.start();
            }
            else if (Boolean.parseBoolean((String)this.entityMapInfo.attributes.getOrDefault("spawnWithParachute", "false"))) {
                this.createParachuteObject();
            }
            else {
                final GameEntity p = this.parent;
                if (p.ID == 111) {
                    final Vector32 position = p.position;
                    final Vector32 position2 = this.position;
                    position.setXYZ(position2.x, position2.y, position2.z - 1.0f);
                    this.parent.drawOrder = this.drawOrder - 1.0f;
                }
            }
            // Children of projectile-ID or ID 34 carriers must be EnemyBase. Each is placed at
            // this enemy's top edge and spread sideways by 0.1 animation widths times
            // randomIntRange(-4, 4); for example, a width of 200 and a roll of 3 gives +60.
            if ((GameIds.isProjectileId(super.ID) || super.ID == 34) && this.childrenList != null) {
                for (int i = 0; i < this.childrenList.size(); ++i) {
                    final EnemyBase b = (EnemyBase)this.childrenList.get(i);
                    b.position.y = super.top - b.collision.getHeight() / 2.0f;
                    b.position.x = this.position.x + this.animation.getColumns() * 0.1f * PlatformService2.randomIntRange(-4, 4);
                    if (this.isInAirOther(b)) {
                        b.animation.select(b.stateIdle, false, -1);
                        // Airborne riders switch to idle, and each gets a random dismount
                        // delay of 1 to 5 that updateInFormation ticks.
                        b.dismountTimer = new FrameTimer(PlatformService2.randomFloatRange(1.0f, 5.0f));
                    }
                }
            }
            this.faceTargetDir();
            this.needsInit = false;
        }
    }
    
    /**
     * Caches the skeleton's root bone, which update and updateBeforeCinematicTimeLineUpdate scale
     * to match this object's scale.
     */
    public void cacheShadowBone() {
        if (this.animation != null && this.animation.skeletonBridge != null) {
            this.rootBone = this.animation.skeletonBridge.skeleton.getRootBone();
        }
    }
    
    /**
     * pathWay returns a direction, which is scaled by movementSpeed and deltaTime here; with
     * applyRotation the sprite then eases toward its heading.
     */
    public void moveAlongPath() {
        this.velocity = this.pathWay.nextVelocity(this.position, this.velocity, this.movementSpeed, this.pathType);
        this.position.x += this.velocity.x * this.movementSpeed * this.deltaTime;
        this.position.y += this.velocity.y * this.movementSpeed * this.deltaTime;
        if (this.applyRotation) {
            this.alignRotationToVelocity();
        }
    }
    
    /**
     * Starts the attack sequence only when attackStart is set (not 0) and none of the three attack
     * states is already playing.
     */
    public final void playIdleOrShoot() {
        if (!this.isShootingStateA() && this.attackStart != 0) {
            this.animation.select(this.attackStart, false, 1);
        }
    }
    
    /**
     * Returns null when the skeleton has no "formation" bone, and later code checks formation for
     * null before using it.
     */
    public final EnemyFormation createFormation() {
        final Bone bone = this.animation.skeletonBridge.skeleton.findBone("formation");
        if (bone == null) {
            return null;
        }
        return new EnemyFormation(bone, GameAssets.formationSkeleton, this);
    }
    
    /**
     * The blink timer starts before the bone search. With a null attacker findClosestBone returns
     * the root bone, which has no parent, so nothing is shown. Otherwise the nearest impact bone's
     * slot shows its default attachment until updateHitBlink clears it.
     */
    public final void hideAttachments(final GameEntity attacker) {
        if (this.impactBones == null) {
            return;
        }
        this.hitBlinkTimer.start();
        final Bone bone = this.findClosestBone(attacker, this.impactBones);
        if (bone.getParent() == null) {
            return;
        }
        final Slot slot = (Slot)this.impactSlots.get(bone.getData().getIndex());
        if (slot != null) {
            slot.setAttachment((Attachment)this.impactAttachments.get(slot.getData().getIndex()));
        }
    }
    
    public float getAimAngle() {
        return GroundSnapper.distanceToBone(this.enemy, this.enemy.rotationBone);
    }
    
    /**
     * Empties every recorded impact slot; onHitWhileShielded calls it before showing a single new
     * one.
     */
    public final void clearAttachments() {
        if (this.impactSlots != null) {
            final CursorIterator iterator = this.impactSlots.iterator2();
            while (iterator.advance()) {
                final Integer id = (Integer)iterator.current();
                final Slot slot = (Slot)this.impactSlots.get(id);
                if (slot != null) {
                    slot.setAttachment(null);
                }
            }
        }
    }
    
    /**
     * Consumes pendingLoopEnd once: after the player left the cone the aim animation is selected
     * without looping, otherwise it loops standloop times.
     */
    public final void playRecoverAnim() {
        if (this.pendingLoopEnd) {
            this.pendingLoopEnd = false;
            this.playLoopAnim(true);
        }
        else {
            this.playLoopAnim(false);
        }
    }
    
    /**
     * The result is maxHP times timeConversionMultiplier. Only attacker IDs 337, 115 and 312 get a
     * floor: 5 when this enemy's ID is a purchase or character-action id, else 0.5 for humans and
     * 1 for others. Example: maxHP 20 and a multiplier of 0.02 give 0.4, raised to 0.5 for a human
     * hit by ID 115 and left at 0.4 for other attackers.
     */
    public final float getHitDamage(final GameEntity attacker) {
        final float hitDamage = this.maxHP * this.timeConversionMultiplier;
        if (attacker == null) {
            return hitDamage;
        }
        final int id = attacker.ID;
        if (id != 337 && id != 115 && id != 312) {
            return hitDamage;
        }
        if (!GameIds.isPurchaseEventId(super.ID) && !GameIds.isCharacterActionId(super.ID)) {
            if (this.isHuman) {
                if (hitDamage < 0.5f) {
                    return 0.5f;
                }
                return hitDamage;
            }
            if (hitDamage < 1.0f) {
                return 1.0f;
            }
            return hitDamage;
        }
        else {
            if (hitDamage < 5.0f) {
                return 5.0f;
            }
            return hitDamage;
        }
    }
    
    public final void playLoopAnim(final boolean isAlt) {
        if (isAlt) {
            this.animation.select(this.aimState, false, -1);
        }
        else {
            this.animation.select(this.aimState, true, this.standloop);
        }
    }
    
    /**
     * position holds x, y and a depth 20 above the player's draw order. Example: rangeX of 0.25 to
     * 0.75 with the camera's left at 0 and a width of 1000 gives x from 250 to 750 at the paint
     * area's top. Flying power-ups enter from the left edge when the fly speed is positive and
     * from the right otherwise.
     */
    public final void spawnPowerUpObject(final String powerUpName) {
        final MapObjectData data = new MapObjectData();
        data.reset();
        data.name = powerUpName;
        data.attributes.put("removeOnTimer", "true");
        data.attributes.put("moveInScreen", "" + this.moveInScreen);
        if (this.powerUpRangeX != null) {
            data.position = new float[] { PlatformService2.randomFloatRange(CameraController.getLeft() + this.powerUpRangeX[0] * CameraController.getWidth(), CameraController.getLeft() + this.powerUpRangeX[1] * CameraController.getWidth()), GameMap.paintRect.getTop(), enemy.targetPlayer.drawOrder + 20.0f };
        }
        else {
            data.attributes.put("isFlying", "true");
            data.attributes.put("flySpeed", "" + this.powerUpFlySpeed);
            data.position = new float[] { (this.powerUpFlySpeed > 0.0f) ? GameMap.paintRect.getLeft() : GameMap.paintRect.getRight(), PlatformService2.randomFloatRange(CameraController.getTop() + this.powerUpFlyRange[0] * CameraController.getHeight(), CameraController.getTop() + this.powerUpFlyRange[1] * CameraController.getHeight()), enemy.targetPlayer.drawOrder + 20.0f };
        }
    }
    
    // Queues a state change; it is applied on the next update.
    public void setState(final int state) {
        // A state id missing from stateMap throws here instead of failing later, when the state is
        // applied.
        if (this.stateMap.get(state) == null) {
            throw new RuntimeException("STATE NOT FOUND FOR: " + this + ", " + state);
        }
        this.pendingState = state;
    }
    
    /**
     * Only humans reload the weapon and jump animation ids; for other enemies this does nothing.
     */
    public final void resetStateByType() {
        if (this.isHuman) {
            this.loadAnimIds();
            if (this.entryState == 2) {
                this.loadAltAnimations();
            }
            else if (this.entryState == 1) {
                this.loadRollAnimations();
            }
        }
    }
    
    /**
     * Runs at onCreatedAllObjects and at the start of every update, so targetPlayer follows
     * whatever GameplayView.getLevel returns.
     */
    public final void findSupportingNode() {
        this.targetPlayer = GameplayView.getLevel();
    }
    
    /**
     * Ignored while the flash or its fade is running. Enemies with impact bones blink the impact
     * slot nearest the attacker; the others flash FLASH_COLOR until updateTint restores white.
     */
    public void onHitWhileShielded(final GameEntity attacker) {
        if (this.tintTimer.isRunning() || this.tintFadeTimer.isRunning()) {
            return;
        }
        if (this.impactBones != null) {
            this.clearAttachments();
            this.hideAttachments(attacker);
            return;
        }
        if (this.tintColor != null) {
            this.tintColor.set(EnemyBase.FLASH_COLOR);
        }
        this.tintTimer.start();
    }
    
    /**
     * The angles are resolved map attribute first, then config property, then the current value.
     * Example: with no attributes, 90 becomes the string "45.0" and then 90 again, and the shoot
     * angle defaults to "90.0", so both sectors span +45 to -45. An attribute rangeAngle of "60"
     * widens the outer sector to ±60.
     */
    public void readRangeConfig(final EnemyConfig config) {
        this.readSpawnSide(config);
        final String defaultAngle = "" + this.rangeAngle / 2.0f;
        this.rangeAngle = Float.parseFloat((String)this.entityMapInfo.attributes.getOrDefault("rangeAngle", defaultAngle)) * 2.0f;
        final String offsetStr = (String)this.entityMapInfo.attributes.getOrDefault("rangeCenterOffset", "" + config.rangeCenterOffset);
        final float offset = Float.parseFloat(offsetStr);
        final String shootAngleStr = (String)config.properties.getOrDefault("rangeShootAngle", String.valueOf(this.rangeAngle));
        final String shootAngleStr2 = (String)this.entityMapInfo.attributes.getOrDefault("rangeShootAngle", shootAngleStr);
        final float shootAngle = Float.parseFloat(shootAngleStr2);
        // The outer sector takes half of rangeAngle on each side, and the inner aim limits take
        // half of the shoot angle; clampAngle uses the inner limits.
        this.shootCone = new ViewCone(this.range, this.rangeAngle / 2.0f, -this.rangeAngle / 2.0f, this, offset, shootAngle / 2.0f, -shootAngle / 2.0f);
        this.cacheShadowBone();
        this.initBlasts(config);
        if (this.isHuman) {
            this.jumpLoopAltState = GameIds.WeaponStates.jumpLoopAlt;
        }
        // Names containing "swimming" skip the animation mixes.
        if (!enemy.name.toLowerCase().contains("swimming")) {
            this.setupTransitions();
        }
        if (this.canPlayerRide) {
            this.launcherBone = this.animation.skeletonBridge.skeleton.findBone("launcherExplosion");
        }
        this.timeConversionMultiplier = Float.parseFloat((String)this.entityMapInfo.attributes.getOrDefault("timeConversionMultiplier", "0"));
        this.keepRunning = Boolean.parseBoolean((String)this.entityMapInfo.attributes.getOrDefault("keepRunning", "false"));
        this.generateDebris();
    }
    
    /**
     * Humans hop in their moving direction with a horizontal speed of 5 and a vertical speed of
     * -8, and leave the ground.
     */
    public final void stopKnockback() {
        if (this.isHuman) {
            this.velocity.x = this.movingDirection * 5;
            this.velocity.y = -8.0f;
            enemy.isOnGround = false;
        }
    }
    
    @Override
    public void onAwake() {
        this.positionOnSpawn();
    }
    
    /**
     * Runs after every map object exists, so switch names and the player can be resolved.
     * savedVelocity refers to the same Vector32 object as velocity at this moment, not a copy.
     */
    @Override
    public void onCreatedAllObjects() {
        this.findSupportingNode();
        this.initHpSwitches();
        if (this.animation != null) {
            this.savedRows = this.animation.rows;
            this.savedIndex = this.animation.currentIndex;
            this.savedVelocity = this.velocity;
            if (this.animation.skeletonBridge != null) {
                this.initShakeBones();
                this.faceTarget();
            }
        }
        if (this.isHuman && this.animation != null && this.animation.skeletonBridge != null) {
            this.shadowSlot = this.animation.skeletonBridge.skeleton.findSlot("shadow");
            this.shadowAttachment = this.animation.skeletonBridge.skeleton.getAttachment("shadow", "shadow");
            this.loadHelmetBones();
        }
    }
    
    /**
     * Sending 607 through this enemy's own onExternalEvent forwards it to the wave, unless
     * notifyWaveDeath already did and cleared parentWave. The player dance event is sent only if
     * the death animation or onSleep has not sent it yet.
     */
    @Override
    public void onDestroy() {
        if (this.parentWave != null) {
            this.onExternalEvent(607, this);
            this.parentWave = null;
        }
        GameMap.getInstance().entityList.removeObject(this);
        this.onDespawn();
        if (this.effectVfx != null) {
            this.effectVfx.setRemove(true);
        }
        if (this.linkedEnemy != null) {
            --this.linkedEnemy.spawnCount;
        }
        if (this.playerDanceOnDie) {
            enemy.targetPlayer.onExternalEvent(612, this);
            this.playerDanceOnDie = false;
        }
    }
    
    /**
     * Event 12 and event 618 from the linked enemy apply 9999 damage with no attacker. 613
     * triggers the shielded hit reaction, and 606 and 607 go on to parentWave, which must be set
     * when they arrive.
     */
    @Override
    public void onExternalEvent(final int eventId, final GameEntity sender) {
        super.onExternalEvent(eventId, sender);
        switch (eventId) {
            case 12: {
                this.takeDamage(null, 9999.0f);
                break;
            }
            case 613: {
                this.onHitWhileShielded(sender);
                break;
            }
            case 618: {
                if (this.linkedEnemy != null && sender.UID == this.linkedEnemy.UID) {
                    this.takeDamage(null, 9999.0f);
                    break;
                }
                break;
            }
            case 606: {
                this.parentWave.onExternalEvent(606, this.parentWave);
                break;
            }
            case 607: {
                this.parentWave.onExternalEvent(607, this.parentWave);
                break;
            }
        }
    }
    
    /**
     * A dead enemy that sleeps before its dance event fired still sends it, once.
     */
    @Override
    public void onSleep() {
        super.onSleep();
        if (this.playerDanceOnDie && super.currentHP <= 0.0f) {
            enemy.targetPlayer.onExternalEvent(612, this);
            this.playerDanceOnDie = false;
        }
    }
    
    /**
     * Compares the current animation id against every death and hurt state, including
     * stateRecover. A state field left at 0 also matches when the current id is 0.
     */
    public boolean isDeadState() {
        final int r = this.animation.rows;
        return r == this.stateKnockback || r == this.stateHurtAir || r == this.stateDieBlast || r == this.stateDieFall || r == this.stateDieGround || r == this.stateDieWater || r == this.stateHurt || r == this.stateDieShot || r == this.stateRecover || r == this.stateDieExplode || r == this.stateDieRagdoll || r == this.stateDieFinal;
    }
    
    /**
     * Humans are pushed in the direction of the source's horizontal velocity; a velocity of 0 or
     * less counts as leftward.
     */
    public final void knockBack(final GameEntity source) {
        if (this.isHuman) {
            final float dir = (source.velocity.x > 0.0f) ? 1.0f : -1.0f;
            this.velocity.x = dir * 5.0f;
            this.velocity.y = -8.0f;
            enemy.isOnGround = false;
        }
    }
    
    /**
     * While removeTimer exists the body is drawn through paintBlink; the damage text update runs
     * only after a hit recorded nonzero damage.
     */
    @Override
    public void paint(final PolygonSpriteBatch batch, final Vector32 cameraOffset) {
        if (this.removeTimer != null) {
            this.paintBlink(batch, cameraOffset);
        }
        else {
            this.paintBody(batch, cameraOffset);
        }
        if (this.lastHitDamage != 0.0f) {
            this.renderExtra(batch, cameraOffset);
        }
        if (this.shootCone != null) {
            final String[] debugMenuItems = DebugManager.debugMenuItems;
        }
        this.drawBounds(batch, cameraOffset);
    }
    
    @Override
    public void paintDebug(final PolygonSpriteBatch batch, final Vector32 cameraOffset) {
    }
    
    /**
     * Running, shooting and crouching all count here; onLoopEnd sends any of them to the recover
     * animation.
     */
    public boolean isShootingState() {
        final int r = this.animation.rows;
        return r == this.stateRun || r == this.stateShoot || r == this.stateCrouch;
    }
    
    public final boolean isEnemyBullet(final GameEntity attacker) {
        return false;
    }
    
    @Override
    public void resetGameObject() {
    }
    
    /**
     * Bullets set hitAngle opposite to their own rotation, and other attackers set 0. A bone still
     * displaced by the last hit goes back to its rest offsets before the nearest shake bone (or
     * the root bone when there are none) becomes the new hitBone.
     */
    public void applyHitFromBone(final GameEntity attacker, final int animState) {
        this.hitAngle = (attacker != null && attacker.isBullet) ? (attacker.rotation + 180.0f) : 0.0f;
        final Bone bone = this.findClosestBone(attacker, this.shakeBones);
        if (this.hitActive && this.hitBone != null) {
            this.hitBone.setX(this.hitOffsetX);
            this.hitBone.setY(this.hitOffsetY);
        }
        this.hitBone = bone;
        this.hitOffsetX = bone.getX();
        this.hitOffsetY = bone.getY();
        this.spineAnimator.setAnimation(animState, 1);
        this.hitActive = true;
    }
    
    /**
     * keepAlive defaults to true, and such enemies are registered by name in the game map.
     */
    @Override
    public void setKeepAlive() {
        this.keepAlive = Boolean.parseBoolean((String)this.entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (this.keepAlive) {
            GameMap.getInstance().addEntityName(this);
        }
    }
    
    /**
     * A human hit by ID 123, 109, 120 or 112 takes 999, which is lethal at ordinary HP. Example:
     * 10 HP, damage 4 and a multiplier of 1.5 leave 4 HP, so a human not retreating bleeds and a
     * non-human flashes. At 0 HP or less, dieOnHit skips onKilled and removes the enemy directly.
     */
    public void applyDamage(final GameEntity attacker, final float damage) {
        float adjustedDamage = damage;
        if (this.isHuman && attacker != null && (attacker.ID == 123 || attacker.ID == 109 || attacker.ID == 120 || attacker.ID == 112 || this.isEnemyBullet(attacker))) {
            adjustedDamage = 999.0f;
        }
        super.currentHP -= adjustedDamage * super.damageTakenMultiplier;
        if (super.currentHP > 0.0f) {
            if (this.isHuman) {
                if (attacker != null && !this.isRetreating()) {
                    this.spawnHitBlood(attacker);
                }
            }
            else {
                this.onHitWhileShielded(attacker);
            }
        }
        else if (super.currentHP <= 0.0f) {
            if (this.dieOnHit) {
                this.die();
            }
            else {
                if (this.isHuman && attacker != null) {
                    this.spawnHitBlood(attacker);
                }
                this.onKilled(attacker, adjustedDamage * super.damageTakenMultiplier);
            }
        }
    }
    
    /**
     * Hits on an enemy already at 0 HP or less are ignored, so the death steps below happen once.
     */
    @Override
    public final void takeDamage(final GameEntity attacker, final float damage) {
        if (super.currentHP <= 0.0f) {
            return;
        }
        this.applyDamage(attacker, damage);
        if (super.currentHP <= 0.0f) {
            this.stopSpineSounds();
            if (this.removeFromWaveOnDie) {
                this.notifyWaveDeath();
            }
            // Non-human enemies that cannot be ridden stop colliding once dead.
            if (!this.canPlayerRide && !this.isHuman) {
                this.collision.setType("ignoreCollisions");
            }
            if (attacker != null && (attacker.isBullet || attacker.ID == 100)) {
                if (attacker.ID == 100) {
                    AchievementTracker.onEnemyKilled();
                }
                LevelSession.onGameEvent(this, attacker);
            }
            final GameMode mode = LevelManager.currentMission;
            // Mission 1009 advances the session timer by getHitDamage and shows the amount with
            // one decimal, for example "0.5", above the enemy's top.
            if (mode != null && mode.id == 1009) {
                final float hitDamage = this.getHitDamage(attacker);
                LevelSession.advanceTimer(hitDamage);
                if (hitDamage != 0.0f) {
                    this.lastHitDamage = hitDamage;
                    this.damageText = String.format("%.1f", hitDamage);
                    this.damageTextPosition.x = this.position.x;
                    this.damageTextPosition.y = this.top - 0.0f;
                    this.damageTextScale = 0.0f;
                    this.damageTextTimer.start();
                }
            }
            if (this.powerUpTimer != null) {
                this.powerUpTimer.stopTimer();
            }
        }
        else if (!this.isHuman) {
            this.onHit(attacker);
        }
        // Thresholds are checked in list order. The first one the HP has not reached ends the
        // scan, and each one passed fires its switch and is removed so it fires once.
        if (this.hpThresholds != null) {
            final CursorIterator iterator = this.hpThresholds.cursor();
            while (iterator.advance()) {
                final Float threshold = (Float)iterator.current();
                if (!(super.currentHP <= threshold)) {
                    return;
                }
                ((Switch_v2)this.hpSwitchMap.get(threshold)).activate();
                iterator.remove();
            }
        }
    }
    
    /**
     * Also true whenever canFlee is false, which isHealthLow decides from healthLowThreshold.
     */
    public final boolean isRetreating() {
        return this.hitState == 18 || this.retreatState == 19 || this.retreatState == 21 || !this.canFlee();
    }
    
    /**
     * Logs a message for non-human enemies but applies the damage anyway, with no attacker.
     */
    public final void takeDamageFromCollider(final ColliderObject collider, final float damage) {
        if (!this.isHuman) {
            GameLogger.log("takeDamageFromCollider should only be called for human Enemies !!!");
        }
        this.takeDamage(null, damage);
    }
    
    /**
     * The order is fixed: target refresh, queued state, formation, first-update setup, aim, one
     * movement path, shadow, platform motion, sliding, root scale, explosions and timers. A state
     * queued anywhere in this pass is applied at the start of the next.
     */
    @Override
    public final void update() {
        this.findSupportingNode();
        this.applyPendingState();
        if (this.formation != null) {
            this.formation.update();
        }
        this.onFirstUpdate();
        // Aim rotation runs for non-humans at all times, and for humans only after they land.
        if (this.rotationBone != null && (!this.isHuman || !this.isInAir())) {
            this.updateAimRotation();
        }
        // Exactly one movement path runs per frame: airborne humans carried by a projectile-ID
        // parent, enemies whose parent has ID 111, other airborne enemies, and grounded ones.
        if (this.isHuman && this.isInAir() && GameIds.isProjectileId(this.parent.ID)) {
            this.drawOrder = this.parent.drawOrder - 1.0f;
            this.updateInFormation();
        }
        else if (this.parent.ID == 111) {
            this.updateStandalone();
        }
        else if (this.isInAir()) {
            this.updateFallback();
        }
        else {
            this.updateUnattached();
        }
        // The shadow attachment shows only while the enemy is on the ground.
        if (this.shadowSlot != null) {
            if (!this.isOnGround) {
                this.shadowSlot.setAttachment(null);
            }
            else {
                this.shadowSlot.setAttachment(this.shadowAttachment);
            }
        }
        this.applyPlatformMotion();
        this.stopSliding();
        if (this.rootBone != null) {
            this.rootBone.setScaleX(this.getScaleX());
            this.rootBone.setScaleY(this.getScaleY());
        }
        if (this.explosionSpawner != null) {
            this.explosionSpawner.update();
        }
        this.tickLifeTimer();
        this.updatePowerUpSpawn();
        this.updateTint();
        if (this.damageTextTimer.tick(this.deltaTime)) {
            this.damageTextTimer.stopTimer();
        }
        if (!this.isCinematicPlaying) {
            this.noopHook();
        }
    }
    
    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        this.noopHook();
    }
    
    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        super.updateBeforeCinematicTimeLineUpdate();
        if (this.rootBone != null) {
            this.rootBone.setScaleX(this.getScaleX());
            this.rootBone.setScaleY(this.getScaleY());
        }
    }
    
    public final boolean isShootingStateA() {
        final int r = this.animation.rows;
        return r == this.attackStart || r == this.attackLoop || r == this.attackEnd;
    }
    
    /**
     * Airborne enemies without a carrier are kept on the ground line, with the skeleton mirrored
     * to face left when facingDirection is -1.
     */
    public final void updateFallback() {
        GroundSnapper.snapToGround(this.enemy);
        this.animation.skeletonBridge.skeleton.setFlipX(this.facingDirection == -1);
        this.animation.refresh();
        this.collision.update();
    }
    
    public void onDespawn() {
    }
    
    /**
     * A living enemy tracks the player, follows its path and, if human, aims. It dismounts as soon
     * as it or the parachute's owner touches the ground, then snaps to the ground.
     */
    public final void updateStandalone() {
        if (super.currentHP > 0.0f) {
            this.faceTargetDir();
            if (this.pathWay != null) {
                this.moveAlongPath();
            }
            if (this.isHuman) {
                this.aimAndShoot();
            }
        }
        if (!this.isOnGround) {
            final GameEntity owner = this.parent.gameObject;
            if (owner != null && owner.isOnGround) {
                this.dismountFromParent();
            }
        }
        else {
            this.dismountFromParent();
        }
        GroundSnapper.snapToGround(this.enemy);
        this.animation.skeletonBridge.skeleton.setFlipX(this.facingDirection == -1);
        this.animation.refresh();
        this.collision.update();
    }
    
    /**
     * A dead enemy is drawn only on frames where getRemaining() % 4 is 0, which makes it blink
     * before removal; a living one is drawn every frame.
     */
    public final void paintBlink(final PolygonSpriteBatch batch, final Vector32 pos) {
        if (super.currentHP <= 0.0f && this.removeTimer.getRemaining() % 4 == 0) {
            this.paintBody(batch, pos);
        }
        else if (super.currentHP > 0.0f) {
            this.paintBody(batch, pos);
        }
    }
    
    /**
     * The random dismount delay set in onFirstUpdate only frees the rider when
     * LevelManager.isLevel33() holds; otherwise it keeps facing the player.
     */
    public final void updateInFormation() {
        if (this.dismountTimer.tick(this.deltaTime) && LevelManager.isLevel33()) {
            this.breakFromParent();
            this.resetState();
        }
        this.faceTargetDir();
        this.animation.skeletonBridge.skeleton.setFlipX(this.facingDirection == -1);
        this.animation.refresh();
    }
    
    /**
     * In view, the attack sequence starts and the aim is clamped to shootCone's inner limits. Out
     * of view, the enemy faces straight ahead and marks pendingLoopEnd for the next recover.
     */
    public final void aimAndShoot() {
        if (this.canShootPlayer()) {
            this.playIdleOrShoot();
            final EnemyBase enemy = this.enemy;
            if (enemy.rotationBone != null) {
                final float targetAngle = enemy.getAimAngle();
                enemy.facingAngle = enemy.shootCone.clampAngle(targetAngle);
            }
        }
        else {
            this.enemy.updateFacingAngle();
            this.pendingLoopEnd = true;
        }
    }
    
    public abstract void updateUnattached();
    
    public abstract void paintBody(final PolygonSpriteBatch p0, final Vector32 p1);
    
    static {
        HIT_STUN_DISTANCE = GameManager.screenWidth * 2;
        FLASH_COLOR = new Color(0.7f, 0.0f, 0.0f, 1.0f);
        EnemyBase.allowRespawn = true;
    }
    
    // Sector around the owner used for sight and aim checks; mirrored when facing left.
    public class ViewCone
    {
        public float radius;
        public float startAngle;
        public float endAngle;
        public Vector32 startEdge;
        public Vector32 endEdge;
        public Vector32 backStartEdge;
        public Vector32 backEndEdge;
        public EnemyBase owner;
        public float offset;
        public float innerStartAngle;
        public float innerEndAngle;
        public Vector32 innerStartEdge;
        public Vector32 innerEndEdge;
        public Vector32 innerStartBackEdge;
        public Vector32 innerEndBackEdge;
        
        /**
         * Edge vectors are precomputed once. Back edges mirror an angle across the vertical axis
         * as 180 minus it; for example, start 45 gives a back edge at 135 degrees.
         */
        public ViewCone(final float radius, final float startAngleDeg, final float endAngleDeg, final EnemyBase owner) {
            this.radius = radius;
            this.startAngle = startAngleDeg;
            this.endAngle = endAngleDeg;
            this.startEdge = new Vector32(GameUtils.cosDegrees(startAngleDeg) * radius, GameUtils.sinDegrees(startAngleDeg) * radius);
            this.endEdge = new Vector32(GameUtils.cosDegrees(endAngleDeg) * radius, GameUtils.sinDegrees(endAngleDeg) * radius);
            final float mirroredStartAngle = 180.0f - startAngleDeg;
            this.backStartEdge = new Vector32(GameUtils.cosDegrees(mirroredStartAngle) * radius, GameUtils.sinDegrees(mirroredStartAngle) * radius);
            final float mirroredEndAngle = 180.0f - endAngleDeg;
            this.backEndEdge = new Vector32(GameUtils.cosDegrees(mirroredEndAngle) * radius, radius * GameUtils.sinDegrees(mirroredEndAngle));
            this.owner = owner;
        }
        
        /**
         * Adds an apex offset and inner aim limits; clampAngle uses only the inner ones, while
         * isInView uses the outer edges.
         */
        public ViewCone(final float radius, final float startAngleDeg, final float endAngleDeg, final EnemyBase owner, final float offset, final float innerStartAngleDeg, final float innerEndAngleDeg) {
            this(radius, startAngleDeg, endAngleDeg, owner);
            this.offset = offset;
            this.innerStartAngle = innerStartAngleDeg;
            this.innerEndAngle = innerEndAngleDeg;
            this.innerStartEdge = new Vector32(GameUtils.cosDegrees(innerStartAngleDeg) * radius, GameUtils.sinDegrees(innerStartAngleDeg) * radius);
            this.innerEndEdge = new Vector32(GameUtils.cosDegrees(innerEndAngleDeg) * radius, GameUtils.sinDegrees(innerEndAngleDeg) * radius);
            final float mirroredInnerStartAngle = 180.0f - innerStartAngleDeg;
            this.innerStartBackEdge = new Vector32(GameUtils.cosDegrees(mirroredInnerStartAngle) * radius, GameUtils.sinDegrees(mirroredInnerStartAngle) * radius);
            final float mirroredInnerEndAngle = 180.0f - innerEndAngleDeg;
            this.innerEndBackEdge = new Vector32(GameUtils.cosDegrees(mirroredInnerEndAngle) * radius, radius * GameUtils.sinDegrees(mirroredInnerEndAngle));
        }
        
        /**
         * Gives the sign of the 2D cross product between the edge and the point, true on one side
         * or on the edge. Example: for edge (1, 0), point (0, -1) gives 1 and is true, while (0,
         * 1) gives -1 and is false.
         */
        public final boolean isOnSide(final float edgeX, final float edgeY, final float px, final float py) {
            return -edgeX * py + edgeY * px >= 0.0f;
        }
        
        /**
         * Keeps an aim angle inside the inner limits, mirroring them for the back half. For angles
         * in 0–360 with start 45 and end -45 (315): 60 becomes 45, 300 becomes 315, 10 stays 10,
         * and 120 (back 60) becomes 135.
         */
        public float clampAngle(final float angle) {
            final float theta = GameUtils.normalizeDegrees(angle);
            final float start = this.innerStartAngle;
            final float end = GameUtils.normalizeDegrees(this.innerEndAngle);
            if (!(theta <= 90.0f) && !(theta >= 270.0f)) {
                final float back = GameUtils.normalizeDegrees(180.0f - theta);
                if (back < 90.0f && back > start) {
                    return GameUtils.normalizeDegrees(180.0f - start);
                }
                if (back > 270.0f && back < end) {
                    return GameUtils.normalizeDegrees(180.0f - end);
                }
            }
            else {
                if (theta <= 90.0f && theta > start) {
                    return start;
                }
                if (theta >= 270.0f && theta < end) {
                    return end;
                }
            }
            return GameUtils.normalizeDegrees(angle);
        }
        
        /**
         * Squared lengths are compared, so no square root is needed; a point exactly at the radius
         * counts as inside.
         */
        public final boolean isInRadius(final float dx, final float dy) {
            return dx * dx + dy * dy <= this.radius * this.radius;
        }
        
        /**
         * Facing right, the apex sits offset units behind the owner. A point is inside when it is
         * within the radius, on the inner side of startEdge and not past endEdge. Example with
         * ±45: straight ahead passes both tests, while straight up fails the start test. Facing
         * left uses the mirrored back edges.
         */
        public boolean isInView(final float px, final float py, final boolean facingLeft) {
            if (!EnemyBase.this.canShoot()) {
                return false;
            }
            final Vector32 center = this.owner.position;
            if (!facingLeft) {
                final float x = px - (center.x - this.offset);
                final float y = py - center.y;
                return this.isInRadius(x, y) && this.isOnSide(this.startEdge.x, this.startEdge.y, x, y) && !this.isOnSide(this.endEdge.x, this.endEdge.y, x, y);
            }
            final float x = px - (center.x + this.offset);
            final float y = py - center.y;
            return this.isInRadius(x, y) && !this.isOnSide(this.backStartEdge.x, this.backStartEdge.y, x, y) && this.isOnSide(this.backEndEdge.x, this.backEndEdge.y, x, y);
        }
    }
}
