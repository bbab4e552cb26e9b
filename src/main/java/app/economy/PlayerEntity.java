/*
 * Controls the player character in a serving level: it walks toward queued tap markers, carries
 * food orders in two bone-anchored lanes and drives the Spine skeleton, timers and end-of-level
 * flow. Each update ticks its timers, picks idle or run animations, steers along a grid path from
 * walkArea (or straight when path following is off), consumes the front marker on arrival, then
 * refreshes the skeleton, collision bounds and lane positions. addItemToLane and removeItem
 * re-pick the hand-state animation set held in static fields and re-match lane items against
 * waiting customers' orders to decide which food containers show hint effects. Run speeds, the
 * config, the animation set and the star timer are static, so they are shared by every instance.
 * Level end runs through finishLevel, handleDeath and the star tally in updateStarCollection.
 */
package app.economy;

import app.camera.CameraController;
import app.collections.ObjectArrayList;
import app.collections.ObjectLinkedList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.TextFileLoader;
import app.levelselect2.SuperServeManager;
import app.objects.RotatingPlatform;
import app.pathfind.PathNode;
import app.screens.GameplayView;
import autocomplete.DebugManager;
import autocomplete.DebugLog;
import collision.SkeletonColliderGroup;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.AnimationController;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.LevelObjective;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SnowEffect;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.platform.inputmapping.AG2Action;

import food.WaitingCustomer;
import food.CustomerOrderBubble;
import food.CookingStation;
import food.DdaManager;
import food.FoodContainer;
import food.FoodOrder;
import food.TutorialManager;
import food.UpgradeInfo;

import game.hud.GameHud;

import input.SwitchListener;
import app.tutorial.TutorialOverlay;

import cinematic.Cinematic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a SwitchListener it also receives named switch events carrying a string or a float value,
 * handled by the two onSwitchEvent methods below.
 */
public class PlayerEntity extends AnimatedGameObject implements SwitchListener {
    /**
     * Static, so it switches path following for every player at once: while true, updateFollowPath
     * steers along the grid path and updateCatchItems does not move the player; while false,
     * updateCatchItems moves straight toward the front marker.
     */
    public static boolean followPathEnabled = true;
    /**
     * Both values are computed once when the class loads, from the screen size at that moment.
     */
    public static final float screenHalfWidth = GameManager.screenWidth / 2f;
    public static final float bottomMargin = GameManager.screenHeight * 0.4f;
    /**
     * The idle variants are kept as hashed names so they can be compared with the value in
     * animation.rows; isIdleAnim tests exactly these five.
     */
    public static final int idleAnim1 = PlatformService2.hashString("idle");
    public static final int idleAnim2 = PlatformService2.hashString("idle2");
    public static final int idleAnim3 = PlatformService2.hashString("idle3");
    public static final int idleAnim4 = PlatformService2.hashString("idle4");
    public static final int idleAnim5 = PlatformService2.hashString("idle5");
    /**
     * Compared with animation.rows so that per-frame animation and movement logic stops during the
     * victory pose.
     */
    public static final int victoryAnim = PlatformService2.hashString("state_victory");
    public static final int twoStarAnim = PlatformService2.hashString("2Star_player");
    public static final int oneStarAnim = PlatformService2.hashString("1Star_player");
    public static final int threeStarAnim = PlatformService2.hashString("3Star_player");
    /**
     * Speeds and timeToIdle are static and shared by all players; loadConfig fills runSpeedX and
     * runSpeedY only while they are still 0, so a value set by a runSpeed switch event survives
     * later construction.
     */
    public static float runSpeedX;
    public static float runSpeedY;
    public static float timeToIdle;
    public static float speedMultiplier = 1.0f;
    /**
     * Loaded from the player CSV on the first construction and kept until _deallocateStatic clears
     * it.
     */
    public static PropertyMap playerConfig;
    /**
     * The current animation ids for running sideways, down, up and standing; each
     * apply...LaneAnims method overwrites all four together to match which hands carry food.
     */
    public static int runHorizontalAnim;
    public static int runDownAnim;
    public static int runUpAnim;
    public static int idleAnim;
    /**
     * Static and shared by every instance; while it runs, updateStarCollection pays out one
     * container per 0.12 second tick.
     */
    public static FrameTimer starCollectTimer = new FrameTimer(0.12f);
    public int saveMeCount = 0;
    public int starsCollected = 0;
    public boolean levelEnded;
    public boolean eventsBlocked;
    public boolean controlsDisabled;
    public boolean deathHandled;
    public StateMachine stateMachine;
    public boolean visible;
    /**
     * The path-finding area chosen in onCreatedAllObjects; while it is null, updateFollowPath
     * returns before moving the player.
     */
    public RotatingPlatform walkArea;
    /**
     * Index into currentPathV2 of the node being walked to; it is reset to 1 for each new path and
     * on arrival, so the node at index 0 is never targeted.
     */
    public int pathIndex;
    /**
     * Added to starsCollected per star tick; with 1, containers pay out one by one starting at
     * starsStartIndex.
     */
    public int starStep = 1;
    public float followDistance = 15f;
    public float pathTime = 0.0f;
    public float followLerpX = 0.1f;
    public float followLerpY = 0.1f;
    public Vector32 velocity2 = new Vector32();
    public FrameTimer spawnTimer = new FrameTimer(1.0f);
    public boolean deallocating = false;
    /**
     * Starts as a copy of position in initialize and is overwritten in delayedUpdate.
     */
    public Vector32 previousPosition;
    public Slot slot;
    public Vector32 starScreenPosition = new Vector32();
    public Vector32 starSourcePosition = new Vector32();
    public int starsStartIndex;
    public int controllerIndex;
    public FrameTimer waitTimer;
    public FrameTimer fallTimer;
    public FrameTimer hitTimer;
    public FrameTimer saveTimer;
    public FrameTimer runVfxTimer;
    public FrameTimer idleTimer;
    public float speedScale;
    public Bone rootBone;
    /**
     * Added to every node and marker y when steering and checking arrival; 0 compares against the
     * raw points.
     */
    public int footOffsetY = 0;
    /**
     * Target the current path was computed for; starting at (-1, -1) makes the first real target
     * count as moved.
     */
    public Vector32 lastTargetPoint = new Vector32(-1.0f, -1.0f);
    public Vector32 targetPosition = new Vector32();
    /**
     * refreshTimer and burnTimer are 2 second delays checked in update: refreshTimer leads to
     * refreshFoodContainers, burnTimer to takeItemsFromLane on both lanes.
     */
    public FrameTimer refreshTimer;
    public FrameTimer burnTimer;
    /**
     * Pending PointMarkerObject targets in tap order; only the front one is steered to, and it is
     * removed on arrival.
     */
    public ObjectLinkedList pendingQueue;
    public FrameTimer recoveryTimer;
    public FrameTimer superServeTimer;
    public FrameTimer restoreTimer;
    /**
     * One lane of bone anchors per hand, holding the carried FoodOrder items; activeItems lists
     * their combined contents.
     */
    public BoneAnchors leftLane;
    public BoneAnchors rightLane;
    public ObjectArrayList<FoodOrder> activeItems;
    public FrameTimer cooldownTimer;


    public PlayerEntity(MapObjectData entityInfo) {
        this(-1, entityInfo);
    }


    /**
     * Order matters: setupPlayer creates the animation that createCollision wraps, and the lanes
     * are created after it. maxHP is read from playerMaxHpByLevel under the key level index + 1, so
     * index 0 uses "1". A missing key or any parse error leaves both HP values at 10.
     */
    public PlayerEntity(int type, MapObjectData entityInfo) {
        super(100);
        DebugManager.logInfo("Player start");
        this.type = type;
        loadConfig(entityInfo);
        setupPlayer(entityInfo);
        createCollision();
        collision.setState("playerLayer");
        refreshTimer = new FrameTimer(2f);
        burnTimer = new FrameTimer(2f);
        pendingQueue = new ObjectLinkedList();
        this.currentHP = 10;
        this.maxHP = 10;
        try {
            if (GameSettings.playerMaxHpByLevel != null) {
                this.maxHP = this.currentHP = GameSettings.playerMaxHpByLevel.getInt(LevelManager.getCurrentLevel().getIndex() + 1 + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialize();
        saveMeCount = 0;
        leftLane = new BoneAnchors(this, "left1", "left2", "left3");
        rightLane = new BoneAnchors(this, "right1", "right2", "right3");
        activeItems = new ObjectArrayList<>();
        int stars = LevelManager.getCurrentStars();
        // The gauge delay comes from the level's idle time for the current star count;
        // updateAnimationState runs it while the player stands or plays an idle variant and
        // activates the cooking station when it fires.
        cooldownTimer = new FrameTimer(LevelManager.getCurrentLevel().getIdleTime(stars));
        // Full-gauge mode, or playing a level numbered below the last unlocked one, replaces that
        // delay with CookingStation.gaugeMax.
        if (LevelManager.fullGaugeMode || LevelManager.getCurrentLevel().getLevelNumber() < LevelManager.getLastUnlockedLevel()) {
            cooldownTimer = new FrameTimer(CookingStation.gaugeMax);
        }
        // At 9999 seconds it is effectively unbounded; spawnStartEffect starts it, isRecovering
        // reports it, and update stops it if it ever fires.
        recoveryTimer = new FrameTimer(9999f);
        restoreTimer = new FrameTimer(1f);
        restoreTimer.start();
        // With no positive super-serve cooldown the timer stays null, which resetHeldTimer, update
        // and getBonusTimeLeft each check for.
        if (SuperServeManager.getCooldownTimer() > 0) {
            superServeTimer = new FrameTimer(SuperServeManager.getCooldownTimer());
        }
    }


    /**
     * Sets the two-hand run and stand animations, chosen by selectLaneAnims when both lanes hold
     * food.
     */
    public static void applyBothLanesAnims() {
        runHorizontalAnim = ((GameIds.PlayerAnimationStates) null).runLR2Hand;
        runDownAnim = ((GameIds.PlayerAnimationStates) null).runDown2Hand;
        runUpAnim = ((GameIds.PlayerAnimationStates) null).runUp2Hand;
        idleAnim = ((GameIds.PlayerAnimationStates) null).stand2Hand;
    }


    /**
     * Sets the left-hand animations, chosen when only the left lane holds food.
     */
    public static void applyLeftLaneAnims() {
        runHorizontalAnim = ((GameIds.PlayerAnimationStates) null).runLRHandL;
        runDownAnim = ((GameIds.PlayerAnimationStates) null).runDownHandL;
        runUpAnim = ((GameIds.PlayerAnimationStates) null).runUpHandL;
        idleAnim = ((GameIds.PlayerAnimationStates) null).standHandL;
    }


    /**
     * Sets the empty-handed animations; setupPlayer starts with these and selectLaneAnims returns
     * to them when both lanes are empty.
     */
    public static void applyNoLaneAnims() {
        runHorizontalAnim = ((GameIds.PlayerAnimationStates) null).runLR;
        runDownAnim = ((GameIds.PlayerAnimationStates) null).runDown;
        runUpAnim = ((GameIds.PlayerAnimationStates) null).runUp;
        idleAnim = ((GameIds.PlayerAnimationStates) null).stand;
    }


    /**
     * Sets the right-hand animations, chosen when only the right lane holds food.
     */
    public static void applyRightLaneAnims() {
        runHorizontalAnim = ((GameIds.PlayerAnimationStates) null).runLRHandR;
        runDownAnim = ((GameIds.PlayerAnimationStates) null).runDownHandR;
        runUpAnim = ((GameIds.PlayerAnimationStates) null).runUpHandR;
        idleAnim = ((GameIds.PlayerAnimationStates) null).standHandR;
    }


    /**
     * Clearing the cached config makes the next loadConfig read the CSV again; the static run
     * speeds keep their values.
     */
    public static void _deallocateStatic() {
        playerConfig = null;
    }


    /**
     * Mixes every ordered pair of skeleton animations, each one with itself included, with the
     * same crossfade, except pairs where both names contain "idle". For example, 15 animations of
     * which 5 are idle give 225 pairs minus 25, so 200 mixes. Float.parseFloat accepts the
     * trailing f in "0.1f"; text it cannot parse throws NumberFormatException.
     */
    private void setMixDurations(String mixValue) {
        float val = Float.parseFloat(mixValue);
        Array<Animation> animations = animation.skeletonBridge.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Animation anim = animations.get(i);
            for (int j = 0; j < animations.size; j++) {
                Animation anim2 = animations.get(j);
                if (!anim.getName().contains("idle") || !anim2.getName().contains("idle")) {
                    animation.skeletonBridge.mixAnimation(anim, anim2, val);
                }
            }
        }
    }


    /**
     * Splits positions at the camera centre and bottom and computes t from 0 to 1 across the band
     * between them; the band's slope is 0, so t = 0.5 still gives 0.0 * 0.5 + 1.0 = 1.0, the same
     * as the other branches. The result multiplies the root bone scale in update and
     * loadFromEntityInfo.
     */
    private float getSpeedScale() {
        if (position.y < CameraController.getCenterY()) {
            return 1.0f;
        }
        if (position.y > CameraController.getCenterY() && position.y < CameraController.getBottom()) {
            float t = (position.y - CameraController.getCenterY()) / (CameraController.getBottom() - CameraController.getCenterY());
            return 0.0f * t + 1.0f;
        }
        if (position.y > CameraController.getBottom()) {
            return 1.0f;
        }
        return 1.0f;
    }


    /**
     * Returns all customer food orders that are not yet served.
     */
    @SuppressWarnings("unchecked")
    public static ObjectArrayList collectFreeItems() {
        // A new list is built on each call and handed to resolveItemOwnership, which removes the
        // orders it claims, so each caller works on its own pool; with no customers it is empty.
        ObjectArrayList<FoodOrder> result = new ObjectArrayList<>();
        ObjectArrayList<WaitingCustomer> customers = WaitingCustomer.activeCustomers;
        for (int s = 0; s < customers.size(); s++) {
            ObjectArrayList<FoodOrder> orders = customers.get(s).speechBubble.foods;
            for (int i = 0; i < orders.size(); i++) {
                FoodOrder order = orders.get(i);
                if (!order.isServed()) {
                    result.add(order);
                }
            }
        }
        return result;
    }


    /**
     * Picks one of five fast-run effects; any random value other than 1 to 5 falls back to the
     * first, so every return is one of the five ids.
     */
    private int randomRunVfx() {
        int rand = PlatformService2.randomIntRange(1, 6);
        if (rand == 1) {
            return VFX.PLAYER_FAST_RUN_1;
        }
        if (rand == 2) {
            return VFX.PLAYER_FAST_RUN_2;
        }
        if (rand == 3) {
            return VFX.PLAYER_FAST_RUN_3;
        }
        if (rand == 4) {
            return VFX.PLAYER_FAST_RUN_4;
        }
        if (rand == 5) {
            return VFX.PLAYER_FAST_RUN_5;
        }
        return VFX.PLAYER_FAST_RUN_1;
    }


    /**
     * Skeleton data is loaded before the animation controller is built from it; the state machine,
     * the root bone lookup and the mix setup all need that animation. The player starts with the
     * empty-handed set.
     */
    public void setupPlayer(MapObjectData entityInfo) {
        GameAssets.loadPlayerSkeleton();
        createAnimation();
        stateMachine = new StateMachine(this);
        findRootBone();
        applyNoLaneAnims();
        setMixDurations("0.1f");
    }


    public final void loadConfig(MapObjectData entityInfo) {
        if (playerConfig == null) {
            playerConfig = TextFileLoader.loadProperties("Configs/GameObjects/Player/PlayerConfig.csv");
        }
        // Each speed is read from the config only while it is still 0, so the first value set,
        // from the config or a runSpeed switch event, sticks for later players; a missing key
        // leaves 0 and an unparsable value throws NumberFormatException.
        runSpeedX = runSpeedX == 0 ? (playerConfig.containsKey("runSpeedX") ? Float.parseFloat((String) playerConfig.get("runSpeedX")) : 0) : runSpeedX;
        runSpeedY = runSpeedY == 0 ? (playerConfig.containsKey("runSpeedY") ? Float.parseFloat((String) playerConfig.get("runSpeedY")) : 0) : runSpeedY;
        // Unlike the speeds, timeToIdle is re-read on every construction, and is 0 when the key is
        // absent.
        timeToIdle = playerConfig.containsKey("timeToIdle") ? Float.parseFloat((String) playerConfig.get("timeToIdle")) : 0;
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other config
        // text hides the player; a missing key counts as "true".
        visible = Boolean.parseBoolean(getConfigValue("visible", "true"));
    }


    /**
     * With applyTransform false, only the name, scale, flip and root bone scale are applied and
     * the position is left as it was.
     */
    public void loadFromEntityInfo(MapObjectData entityInfo, boolean applyTransform) {
        this.entityMapInfo = entityInfo;
        this.name = entityInfo.name;
        if (applyTransform) {
            // The map x is shifted right by 40; a stored checkpoint replaces both x and y, while z
            // still comes from the map.
            float x = entityInfo.position[0] + 40;
            float y = entityInfo.position[1];
            if (GameplayView.checkpointData != null) {
                x = GameplayView.checkpointData.getX();
                y = GameplayView.checkpointData.getY();
            }
            setPosition2(x, y);
            position.z = entityInfo.position[2];
            // The sign of the map's x scale sets the facing; the scale is stored as its absolute
            // value below, and the skeleton flip carries the direction.
            facingDirection = GameUtils.signWithZero(entityInfo.scale[0]);
            setCinematicUpdateType(entityInfo);
            animation.refresh();
            collision.updateBounds();
        }
        setScale(Math.abs(entityInfo.scale[0]), entityInfo.scale[1]);
        animation.skeletonBridge.skeleton.setFlipX(facingDirection == -1);
        // Root bone scale is the entity's x scale times speedScale, the value set by the last
        // update.
        animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX() * speedScale);
        refreshCollisionAndAnim();
    }


    public void setPlayerIndex(int index) {
        controllerIndex = index;
    }


    public void onPauseChanged(boolean paused) {
    }


    public void setEventsBlocked(boolean blocked) {
        eventsBlocked = blocked;
    }


    public void onFreezeChanged(boolean frozen) {
    }


    @Override
    public void onSwitchEvent(final Switch_v2 switchObject, String eventName, String eventValue) {
        // The value is split on '-' into logic time, render time and an optional start time
        // defaulting to 0.2, so "0.3-0.5" gives startSlowMotion(0.3, 0.5, 0.2). Since '-' is the
        // separator, negative numbers cannot be passed, and fewer than two parts throws
        // ArrayIndexOutOfBoundsException.
        if (eventName.equalsIgnoreCase("deltaTime")) {
            String[] params = GameUtils.splitString(eventValue, "-");
            float logicTime = Float.parseFloat(params[0]);
            float renderTime = Float.parseFloat(params[1]);
            float startTime = 0.2f;
            if (params.length > 2) {
                startTime = Float.parseFloat(params[2]);
            }
            GameplayView.startSlowMotion(logicTime, renderTime, startTime);
        } else if (eventName.equalsIgnoreCase("startLevelTimer")) {
            LevelSession.resetTimer();
        }
    }


    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String eventName, float value) {
        // Names match in any letter case; setParachuteState, levelClear and stopTutorial are
        // accepted but change nothing here.
        if (eventName.equalsIgnoreCase("setParachuteState")) {
        } else if (eventName.equalsIgnoreCase("startLevelTimer")) {
            LevelSession.resetTimer();
        } else if (eventName.equalsIgnoreCase("lock")) {
            // Exactly 1 locks tutorial input to this player's controller; any other value unlocks
            // it.
            if (value == 1) {
                lockLane();
            } else {
                resetInput();
            }
        } else if (eventName.equalsIgnoreCase("runSpeed")) {
            // runSpeedX is static, so this changes the horizontal speed of every player and stays
            // for players created later, because loadConfig keeps a non-zero speed.
            runSpeedX = value;
        } else if (eventName.equalsIgnoreCase("facingDirection")) {
            // Values other than 1 and -1 are ignored, so 0 or a fraction cannot clear the facing.
            if (value == 1 || value == -1) {
                facingDirection = (int) value;
            }
        } else if (eventName.equalsIgnoreCase("visible")) {
            // Only exactly 1 shows the player; otherwise paint skips drawing the skeleton.
            this.visible = value == 1;
        } else if (eventName.equalsIgnoreCase("levelClear")) {
        } else if (eventName.equalsIgnoreCase("showTutorial")) {
            // The float value is passed on as the new cooking station timer.
            CookingStation.getInstance().restartTimer(value);
        } else if (eventName.equalsIgnoreCase("stopTutorial")) {
        }
    }


    @Override
    public void handleAllInputActions() {
        // Forwards nine actions in a fixed order to handleInputAction, which is empty in this
        // class, so the calls do something only where a subclass overrides it.
        handleInputAction(AG2Action.RIGHT);
        handleInputAction(AG2Action.LEFT);
        handleInputAction(AG2Action.UP);
        handleInputAction(AG2Action.DOWN);
        handleInputAction(AG2Action.SHOOT);
        handleInputAction(AG2Action.JUMP);
        handleInputAction(AG2Action.THROW);
        handleInputAction(AG2Action.STOP_PLAYER);
        handleInputAction(AG2Action.CHARGE_GUN);
    }


    @Override
    public void handleInputAction(AG2Action action) {
    }


    @Override
    public void handleInputStart(AG2Action action) {
    }


    public boolean isIdleReady() {
        // Reports whether the 25 second waitTimer is running; tickTimers stops it, together with
        // the run effect timer, when it fires.
        return waitTimer.isRunning();
    }


    public void initialize() {
        // previousPosition starts as a copy of the position at this call; tickTimers stops each of
        // these timers when it fires.
        previousPosition = new Vector32(position);
        waitTimer = new FrameTimer(25f);
        fallTimer = new FrameTimer(25f);
        hitTimer = new FrameTimer(25f);
        runVfxTimer = new FrameTimer(0.04f);
        idleTimer = new FrameTimer(5f);
        saveTimer = new FrameTimer(60f);
    }


    public void createCollision() {
        collision = new SkeletonColliderGroup(animation.skeletonBridge.skeleton, this);
    }


    public void setPosition2(float x, float y) {
        position.x = x;
        position.y = y;
    }


    public void resetCooldown() {
        // Restarts the 2 second refreshTimer; update calls refreshFoodContainers when it fires, so
        // hints appear 2 seconds after the last restart.
        refreshTimer.start();
    }


    public void resetAndRefresh() {
        resetCooldown();
        rebalanceItems();
    }


    public void refreshAllItems() {
        rebalanceItems();
    }


    public void updateAllPlayers() {
        // Clears the hint effect on every food container; update calls it each frame while the
        // cooking station is visible, so hints shown by refreshFoodContainers do not stay during
        // that time.
        ObjectArrayList<FoodContainer> list = FoodContainer.containers;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).clearHintVfx();
        }
    }


    public void spawnStartEffect() {
        // Starting recoveryTimer makes isRecovering true; power-ups are reset before the effect is
        // created.
        DdaManager.onBoosterUse();
        recoveryTimer.start();
        GameplayView.getInstance().resetPowerUps();
        // The effect sits at the world point under the screen centre, and its draw order of 100
        // puts it above entities with lower draw orders.
        float x = GameUtils.toWorldX(GameManager.screenWidth / 2);
        float y = GameUtils.toWorldY(GameManager.screenHeight / 2);
        GameEntity vfx = VFX.createVFX(VFX.PUDDING_ACTIVE, x, y, false, 1, null);
        if (vfx != null) {
            vfx.baseDrawOrder = 100.0f;
            vfx.drawOrder = 100.0f;
        }
    }


    public void addItemToLane(FoodOrder item) {
        // Ties go to the left lane: counts 0/0 send the item left, 1/0 right, then 1/1 left again,
        // so when all items come through here the lanes stay within one item of each other.
        if (leftLane.count() <= rightLane.count()) {
            leftLane.attach(item);
        } else {
            rightLane.attach(item);
        }
        resetCooldown();
        SoundManager.applySoundLooping(226, false);
        activeItems.add(item);
        // The animation set is re-picked for the new hand state; if an idle variant is playing it
        // is replaced by the new standing pose, otherwise the current animation is kept.
        selectLaneAnims();
        if (isIdleAnim(animation.rows)) {
            animation.select(idleAnim, false, -1);
        }
        TutorialManager.getInstance().onFoodMakingTapped();
        // Runs after the item is in its lane and in activeItems, so the container hints account
        // for it.
        rebalanceItems();
    }


    public boolean hasItemsInLanes() {
        // True when either lane reports capacity.
        return leftLane.hasCapacity() || rightLane.hasCapacity();
    }


    public boolean isAnyLaneBusy() {
        return leftLane.isAnyActive() || rightLane.isAnyActive();
    }


    public void resetHeldTimer() {
        // Restarts the super-serve wait; does nothing when no cooldown was configured.
        if (superServeTimer != null) {
            superServeTimer.start();
        }
    }


    /**
     * Picks the first ready item; failing that, the first item for which
     * CustomerOrderBubble.findServableFood returns null; failing that, the first item. The list
     * must not be empty, since the last step reads index 0.
     */
    public final FoodOrder findItemToDrop(ObjectArrayList<FoodOrder> items) {
        int i;
        for (i = 0; i < items.size(); i++) {
            FoodOrder item = items.get(i);
            if (item.isReady()) {
                return item;
            }
        }
        for (i = 0; i < items.size(); i++) {
            FoodOrder item = items.get(i);
            if (CustomerOrderBubble.findServableFood(item) == null) {
                return item;
            }
        }
        return items.get(0);
    }


    public void discardTopItems() {
        // Drops one item, then a second only if that one is ready. For lanes holding ready A and
        // unready B, A goes first; the next pick is B, which is not ready, so it stays.
        if (activeItems.size() == 0) {
            return;
        }
        FoodOrder orderFood = findItemToDrop(activeItems);
        // dropItem detaches without marking for removal, so the item is marked and taken out of
        // FoodOrder.activeFoods here; each drop calls LevelSession.activateSkillSeven once.
        dropItem(orderFood);
        orderFood.setRemove(true);
        FoodOrder.activeFoods.removeObject(orderFood);
        LevelSession.activateSkillSeven();
        if (activeItems.size() == 0) {
            return;
        }
        FoodOrder orderFood2 = findItemToDrop(activeItems);
        if (orderFood2.isReady()) {
            dropItem(orderFood2);
            orderFood2.setRemove(true);
            FoodOrder.activeFoods.removeObject(orderFood2);
            LevelSession.activateSkillSeven();
        }
    }


    public void dropItem(FoodOrder item) {
        // Detaches the item from its lane and activeItems without marking it for removal.
        removeItem(item, false);
    }


    public void catchItemAt(float x, float y, GameEntity linkedObject, boolean playSound, float keyFrameValue, float markerSize) {
        // -999 marks markerX and markerY as unset.
        queueItemCatch(x, y, linkedObject, playSound, keyFrameValue, markerSize, -999.0f, -999.0f);
    }


    public void queueItemCatch(float x, float y, GameEntity linkedObject, boolean playSound, float markerScale, float markerSize, float markerX, float markerY) {
        // While events are blocked a tap adds no marker and plays no sound.
        if (eventsBlocked) {
            return;
        }
        PointMarkerObject marker = new PointMarkerObject();
        marker.position.x = x;
        marker.position.y = y;
        marker.markerX = markerX;
        marker.markerY = markerY;
        marker.markerScale = markerScale;
        marker.markerSize = markerSize;
        marker.linkedObject = linkedObject;
        // The marker joins both the queue and the map; updateCatchItems removes it from both on
        // arrival, in tap order.
        pendingQueue.add(marker);
        GameMap.getInstance().addEntity(marker);
        if (playSound) {
            SoundManager.applySoundLooping(225, false);
        }
    }


    public final void updateFacingAndAnim() {
        // Chooses the animation from the step since oldX and oldY. A step that is mostly
        // horizontal sets the facing and runs sideways; otherwise negative dy runs up and positive
        // runs down. Equal non-zero steps count as vertical: dx = 3, dy = -3 plays runUpAnim.
        float dx = position.x - oldX;
        float dy = position.y - oldY;
        // With no step, the standing pose is selected unless one of the five idle variants is
        // playing, so a random idle is not cut short.
        if (dx == 0 && dy == 0) {
            if (!isIdleAnim(animation.rows)) {
                animation.select(idleAnim, false, -1);
            }
        } else if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0) {
                facingDirection = 1;
            } else {
                facingDirection = -1;
            }
            animation.select(runHorizontalAnim, false, -1);
        } else if (dy < 0) {
            animation.select(runUpAnim, false, -1);
        } else {
            animation.select(runDownAnim, false, -1);
        }
    }


    public final boolean isIdleAnim(int anim) {
        return anim == idleAnim1 || anim == idleAnim2 || anim == idleAnim3 || anim == idleAnim4 || anim == idleAnim5;
    }


    public final void updateShadowVisuals() {
        // Shows the shadow matching the level's light: one slot gets the "shadow" attachment and
        // the other is cleared.
        if (LevelManager.getCurrentLevel().hasLightShadow()) {
            animation.skeletonBridge.skeleton.setAttachment("shadow_light", "shadow");
            animation.skeletonBridge.skeleton.setAttachment("shadow_dark", null);
        } else {
            animation.skeletonBridge.skeleton.setAttachment("shadow_dark", "shadow");
            animation.skeletonBridge.skeleton.setAttachment("shadow_light", null);
        }
    }


    public final boolean isFastRunState() {
        // True while the current animation is one of the four standing poses, one per hand state;
        // tickTimers spawns run effects only while this is false, and updateAnimationState reads
        // it to run its timers.
        int anim = animation.rows;
        return anim == ((GameIds.PlayerAnimationStates) null).stand
                || anim == ((GameIds.PlayerAnimationStates) null).standHandL
                || anim == ((GameIds.PlayerAnimationStates) null).standHandR
                || anim == ((GameIds.PlayerAnimationStates) null).stand2Hand;
    }


    public final void spawnRunVfx() {
        // The effect follows the root bone and is given this entity.
        VFX.createVFX(randomRunVfx(), rootBone, false, 1, 1.0f, this);
    }


    public void removeItem(FoodOrder item, boolean destroy) {
        // Both lanes are checked, and the item is detached from whichever holds it and taken out
        // of activeItems; with destroy false it is only detached.
        if (leftLane.containsChild(item)) {
            activeItems.removeObject(item);
            leftLane.detach(item);
            if (destroy) {
                item.setRemove(true);
            }
        }
        if (rightLane.containsChild(item)) {
            activeItems.removeObject(item);
            rightLane.detach(item);
            if (destroy) {
                item.setRemove(true);
            }
        }
        // Afterwards the animation set is re-picked, its standing pose selected, and the container
        // hints rebalanced.
        selectLaneAnims();
        animation.select(idleAnim, true, -1);
        rebalanceItems();
    }


    public final void rebalanceItems() {
        int i;
        // Shares one pool of open customer orders between both lanes, so an order claimed by a
        // left-lane item is not claimed again by a right-lane item. Containers not named by any
        // claim lose their hint; this method shows no hints, unlike refreshFoodContainers.
        ObjectArrayList<String> occupiedNames = new ObjectArrayList();
        ObjectArrayList<FoodOrder> freeItems = collectFreeItems();
        ObjectArrayList<FoodOrder> leftChildren = leftLane.getChildren();
        resolveItemOwnership(leftChildren, occupiedNames, freeItems);
        ObjectArrayList<FoodOrder> rightChildren = rightLane.getChildren();
        resolveItemOwnership(rightChildren, occupiedNames, freeItems);
        ObjectArrayList<FoodContainer> containers = FoodContainer.containers;
        for (i = 0; i < containers.size(); i++) {
            FoodContainer container = containers.get(i);
            if (!occupiedNames.contains(container.containerName)) {
                container.clearHintVfx();
            }
        }
    }


    public final void refreshFoodContainers() {
        // Same matching as rebalanceItems, but each container named by a claim also gets its hint
        // shown, while the rest are cleared.
        ObjectArrayList<String> occupiedNames = new ObjectArrayList();
        ObjectArrayList<FoodOrder> freeItems = collectFreeItems();
        resolveItemOwnership(leftLane.getChildren(), occupiedNames, freeItems);
        resolveItemOwnership(rightLane.getChildren(), occupiedNames, freeItems);
        ObjectArrayList<FoodContainer> containers = FoodContainer.containers;
        for (int i = 0; i < containers.size(); i++) {
            FoodContainer container = containers.get(i);
            if (occupiedNames.contains(container.containerName)) {
                container.showHintVfx();
            } else {
                container.clearHintVfx();
            }
        }
    }


    /**
     * For each lane item that is not ready, walks the open orders. An order with exactly the
     * item's stages is removed from the pool without naming anything; otherwise mergeStagesWith
     * may return a name, and a name not yet owned is recorded and its order removed, while an
     * already owned name leaves the order in the pool. Ready items claim nothing.
     */
    public final void resolveItemOwnership(ObjectArrayList<FoodOrder> items, ObjectArrayList<String> ownedFoods,
                                           ObjectArrayList<FoodOrder> orderFoods) {
        int i;
        for (i = 0; i < items.size(); i++) {
            FoodOrder laneFood = items.get(i);
            if (!laneFood.isReady()) {
                for (int j = 0; j < orderFoods.size(); j++) {
                    FoodOrder orderFood = orderFoods.get(j);
                    if (orderFood.sameStagesAs(laneFood)) {
                        orderFoods.removeObject(orderFood);
                        // j steps back after each removal so the scan resumes at the same index.
                        j--;
                    } else {
                        String foodName = orderFood.mergeStagesWith(laneFood);
                        if (foodName != null && !ownedFoods.contains(foodName)) {
                            ownedFoods.add(foodName);
                            orderFoods.removeObject(orderFood);
                            j--;
                        }
                    }
                }
            }
        }
    }


    /**
     * Removes the lane items that are ready or no longer wanted by any customer.
     * Returns the last removed item, or null if none was removed.
     */
    public final FoodOrder takeItemsFromLane(BoneAnchors lane) {
        // Items are collected first and removed afterwards, so the lane's children do not change
        // while they are scanned.
        ObjectArrayList<FoodOrder> removable = new ObjectArrayList<>();
        int i = 0;
        for (int j = 0; j < lane.getChildren().size(); j++) {
            FoodOrder item = lane.getChildren().get(j);
            if (item.isReady()) {
                removable.add(item);
            } else if (!item.hasMultiStage()) {
                ObjectArrayList<WaitingCustomer> customers = WaitingCustomer.activeCustomers;
                int c = 0;
                while (true) {
                    if (c >= customers.size()) {
                        removable.add(item);
                        break;
                    }
                    WaitingCustomer customer = customers.get(c);
                    if (customer.speechBubble.findMatchingFood(item) != null
                            || customer.speechBubble.findPartialMatches(item).size() > 0) {
                        break;
                    }
                    c++;
                }
            }
        }
        int count = removable.size();
        FoodOrder removed = null;
        if (count > 0) {
            // Each collected item leaves activeItems and the lane and is marked for removal; the
            // return value is the last of them, which update uses to place one burn effect per
            // lane.
            for (; i < removable.size(); i++) {
                removed = removable.get(i);
                activeItems.removeObject(removed);
                lane.detach(removed);
                removed.setRemove(true);
            }
            // The animation set is re-picked only when something was removed.
            selectLaneAnims();
        }
        return removed;
    }


    public final void selectLaneAnims() {
        // Both lanes holding food gives the two-hand set, only one lane gives that hand's set,
        // none gives the empty-handed set. The choice is written to static fields, so it applies
        // to every player instance.
        if (leftLane.count() <= 0 || rightLane.count() <= 0) {
            if (rightLane.count() > 0) {
                applyRightLaneAnims();
            } else if (leftLane.count() > 0) {
                applyLeftLaneAnims();
            } else {
                applyNoLaneAnims();
            }
        } else {
            applyBothLanesAnims();
        }
    }


    public void lockLane() {
        // Restricts tutorial input to this player's controller index.
        TutorialOverlay.lock(controllerIndex);
    }


    public void resetInput() {
        TutorialOverlay.unlock();
    }


    public final void updateAnimationState() {
        // Does nothing during the victory pose.
        int anim = animation.rows;
        if (anim == victoryAnim) {
            return;
        }
        // idleTimer runs only while standing with both lanes empty, so an idle variant can start
        // after 5 seconds of empty-handed rest; moving or carrying food stops it.
        if (!isFastRunState() || leftLane.count() != 0 || rightLane.count() != 0) {
            idleTimer.stopTimer();
        } else if (!idleTimer.isRunning()) {
            idleTimer.start();
        }
        // cooldownTimer keeps running while standing or playing an idle variant and stops on any
        // other animation; its delay is set in the constructor.
        if (!isFastRunState() && !isIdleAnim(anim)) {
            cooldownTimer.stopTimer();
        } else if (!cooldownTimer.isRunning()) {
            cooldownTimer.start();
        }
        // When the idle timer fires, one of the five variants is picked at random;
        // animationStateComplete restarts the timer and returns to standing when it ends.
        if (idleTimer.tickOnce()) {
            switch (PlatformService2.randomIntBelow(5)) {
                case 0:
                    animation.select(idleAnim1, false, 1);
                    break;
                case 1:
                    animation.select(idleAnim2, false, 1);
                    break;
                case 2:
                    animation.select(idleAnim3, false, 1);
                    break;
                case 3:
                    animation.select(idleAnim4, false, 1);
                    break;
                case 4:
                    animation.select(idleAnim5, false, 1);
                    break;
            }
        }
        // Stopped before activating, so the cooking station is activated once per completed wait;
        // the timer starts a new wait on the next frame that qualifies.
        if (cooldownTimer.tickOnce()) {
            cooldownTimer.stopTimer();
            CookingStation.getInstance().activate();
        }
    }


    public void finishLevel() {
        // levelEnded is set and the HUD disabled before the victory pose; removeAllItems empties
        // both lanes, then handleEndOfRound shows the fail screen and locks controls unless the
        // level-end delay is running.
        levelEnded = true;
        GameHud.hudEnabled = false;
        animation.select(victoryAnim, false, 1);
        removeAllItems();
        handleEndOfRound();
    }


    public final void restoreSavedPlayers() {
        // Found containers play their upgrade effect and are removed from the pending list; a name
        // with no container stays pending.
        ObjectArrayList<String> upgrades = UpgradeInfo.getPendingUpgrades();
        for (int i = 0; i < upgrades.size(); i++) {
            String name = upgrades.get(i);
            FoodContainer container = FoodContainer.findContainerByName(name);
            if (container != null) {
                container.playUpgradeVfx();
                UpgradeInfo.removePendingUpgrade(name);
            }
        }
    }


    public final void removeAllItems() {
        int i;
        // Every lane item is detached, taken out of activeItems and marked for removal; unlike
        // removeItem, no animation set change or hint rebalance follows.
        ObjectArrayList<FoodOrder> leftChildren = leftLane.getChildren();
        for (i = 0; i < leftChildren.size(); i++) {
            FoodOrder item = leftChildren.get(i);
            activeItems.removeObject(item);
            leftLane.detach(item);
            item.setRemove(true);
        }
        ObjectArrayList<FoodOrder> rightChildren = rightLane.getChildren();
        for (i = 0; i < rightChildren.size(); i++) {
            FoodOrder item = rightChildren.get(i);
            activeItems.removeObject(item);
            rightLane.detach(item);
            item.setRemove(true);
        }
    }


    /**
     * Does nothing while the level-end delay runs, so the fail screen and control lock wait until
     * it stops.
     */
    public void handleEndOfRound() {
        if (GameplayView.levelEndDelay.isRunning()) {
            return;
        }
        showFailScreen();
        lockPlayerControls();
    }


    public void showFailScreen() {
        // Only activates the snow effect singleton.
        SnowEffect.getInstance().setActive(true);
    }


    public boolean hasEnoughCoins() {
        // Bonus levels never count as having enough; otherwise the primary goal for the current
        // star count sets the target.
        if (LevelManager.isBonusLevel()) {
            return false;
        }
        int stars = LevelManager.getCurrentStars();
        LevelObjective objective = LevelManager.getCurrentLevel().findPrimaryGoal(stars);
        int amount = objective.amount;
        int objectiveType = objective.type;
        int score = 0;
        // Type 1 compares the score. A percent goal is a share of attempts, e.g. 40 attempts at 50
        // percent gives (int) 20.0 = 20; otherwise the amount is scaled by the global multiplier.
        // Either way it is then scaled by the time scale and truncated.
        if (objectiveType == 1) {
            if (objective.isPercent) {
                amount = (int) ((LevelSession.getAttempts() * amount) / 100.0f);
            } else {
                amount = (int) (amount * GameSettings.getGlobalObjectivesMultiplier());
            }
            amount = (int) (amount * LevelSession.getTimeScale());
            score = LevelSession.getScore();
        } else if (objectiveType == 3) {
            amount = (int) (amount * GameSettings.getGlobalObjectivesMultiplier());
            score = LevelSession.getRoundCount();
        } else if (objectiveType == 2) {
            amount = (int) (amount * GameSettings.getGlobalObjectivesMultiplier());
            score = LevelSession.getBonusScore();
        }
        // Any other type keeps score 0 and the raw amount, so it passes only when the amount is 0
        // or less.
        return score >= amount;
    }


    public void lockPlayerControls() {
        // Returns early while the level-end delay runs, while any view is stacked, or once
        // controls are disabled, so the body runs at most once per player.
        if (GameplayView.levelEndDelay.isRunning()) {
            return;
        }
        if (GameplayView.getInstance().viewStack.size() > 0) {
            return;
        }
        if (controlsDisabled) {
            return;
        }
        MusicManager.stopCurrent();
        velocity.y = 0.0f;
        TutorialOverlay.lock(controllerIndex);
        GameplayView.entityManager.getActive().collision.setState("ignoreCollisions");
        GameplayView.entityManager.getActive();
        GameplayView.getInstance().resumeTimer();
        GameplayView.removeFinishedEntities();
        controlsDisabled = true;
    }


    public void tickTimers() {
        // When spawnTimer fires it is stopped and the level fails through the secondary objective.
        if (spawnTimer.tick(deltaTime)) {
            spawnTimer.stopTimer();
            GameplayView.getInstance();
            GameplayView.failBySecondaryObjective();
        }
        if (saveTimer.tick(deltaTime)) {
            saveTimer.stopTimer();
        }
        if (hitTimer.tick(deltaTime)) {
            hitTimer.stopTimer();
        }
        if (fallTimer.tick(deltaTime)) {
            fallTimer.stopTimer();
        }
        // When the 25 second waitTimer ends, the run effect timer is stopped with it.
        if (waitTimer.tick(deltaTime)) {
            runVfxTimer.stopTimer();
            waitTimer.stopTimer();
        }
        // When the 0.04 second runVfxTimer fires outside a standing pose, a random run effect
        // spawns.
        if (runVfxTimer.tickOnce() && !isFastRunState()) {
            spawnRunVfx();
        }
    }


    public final void updateFollowPath() {
        // Targets the front marker; without one, or without walkArea, this method moves nothing.
        if (!followPathEnabled) return;

        PointMarkerObject nextMarker = null;
        if (pendingQueue.size() > 0) {
            nextMarker = (PointMarkerObject) pendingQueue.get(0);
            // targetPosition is re-copied from the marker each frame, so the (-1, -1) reset on
            // arrival lasts only until the next frame.
            targetPosition.copyFrom(nextMarker.position);
        }

        if (walkArea == null || nextMarker == null) return;
        int startNode = walkArea.getTileIndex(position.x, position.y);
        int targetNode = walkArea.getTileIndex(targetPosition.x, targetPosition.y);

        // A path is found only when the target differs from lastTargetPoint. For a first marker at
        // (200, 300), lastTargetPoint is (-1, -1), so a path is found; on later frames both points
        // are (200, 300) and the path is kept.
        if (hasTargetMoved() && hasTarget()) {
            lastTargetPoint.x = targetPosition.x;
            lastTargetPoint.y = targetPosition.y;
            pathIndex = 1;
            currentPathV2 = walkArea.pathfindingGrid.findPath(currentPathV2, walkArea.pathfindingGrid.nodes[startNode], walkArea.pathfindingGrid.nodes[targetNode]);
        }

        // When the player's tile is the target tile, the path is bypassed and the player walks
        // straight to the marker.
        boolean isAtTarget = (startNode == targetNode);
        Vector32 pathTarget = new Vector32();

        if (currentPathV2 != null && currentPathV2.size() > 0 && !isAtTarget) {
            // Before the last node, the player heads for the current node and, once within 1 unit
            // of it, advances to the next one in the same frame.
            if (pathIndex < currentPathV2.size() - 1) {
                PathNode node = (PathNode) currentPathV2.get(pathIndex);
                // Node column and row serve directly as x and y, shifted by footOffsetY.
                pathTarget.setXY(node.column, node.row + footOffsetY);
                if (isNearTarget(pathTarget.x, pathTarget.y)) {
                    pathIndex++;
                    PathNode nextNode = (PathNode) currentPathV2.get(pathIndex);
                    pathTarget.setXY(nextNode.column, nextNode.row + footOffsetY);
                }
            } else if (pathIndex == currentPathV2.size() - 1) {
                PathNode node = (PathNode) currentPathV2.get(pathIndex);
                pathTarget.setXY(node.column, node.row + footOffsetY);
                if (isNearTarget(pathTarget.x, pathTarget.y)) {
                    pathTarget.setXY(nextMarker.position.x, nextMarker.position.y + footOffsetY);
                    targetPosition.x = -1.0f;
                    targetPosition.y = -1.0f;
                    pathIndex = 1;
                    currentPathV2.clear();
                    pathTime = 0.0f;
                }
            }
        } else {
            pathTarget.setXY(nextMarker.position.x, nextMarker.position.y + footOffsetY);
        }

        float speedX = getMoveSpeedX();
        // X and y move independently, each by its own speed, so a diagonal step covers both speeds
        // at once.
        position.x = GameUtils.moveToward(position.x, pathTarget.x, speedX);
        float speedY = getMoveSpeedY();
        position.y = GameUtils.moveToward(position.y, pathTarget.y, speedY);
    }


    public final void updateCatchItems() {
        PointMarkerObject marker;
        // Skipped during the victory pose; otherwise facing and animation update from this frame's
        // step before any arrival check.
        int anim = animation.rows;
        if (anim == victoryAnim) {
            return;
        }
        updateFacingAndAnim();
        if (pendingQueue.size() > 0) {
            marker = (PointMarkerObject) pendingQueue.get(0);
            // With path following off, the player moves straight to the marker here instead of in
            // updateFollowPath.
            if (!followPathEnabled) {
                float speedX = getMoveSpeedX();
                position.x = GameUtils.moveToward(position.x, marker.position.x, speedX);
                float speedY = getMoveSpeedY();
                position.y = GameUtils.moveToward(position.y, marker.position.y, speedY);
            }
            // Arrival uses the 1 unit box of isNearTarget around the marker plus footOffsetY; at
            // most one marker is consumed per frame.
            if (isNearTarget(marker.position.x, marker.position.y + footOffsetY)) {
                // markerScale holds the x the player turns to face on arrival
                if (marker.markerScale != -999.0f) {
                    if (position.x < marker.markerScale) {
                        facingDirection = 1;
                    } else {
                        facingDirection = -1;
                    }
                }
                GameEntity linkedObject = marker.linkedObject;
                if (linkedObject != null) {
                    // The linked object receives event 622 with this marker before the marker is
                    // removed.
                    linkedObject.onExternalEvent(622, marker);
                }
                marker.setRemove(true);
                pendingQueue.removeAt(0);
            }
        }
    }


    public final float getMoveSpeedX() {
        // Double-speed levels ignore the DDA multiplier: runSpeedX 4 with multiplier 0.8 gives
        // 3.2, but 8 on a double-speed level.
        float speed = runSpeedX * DdaManager.playerSpeedMultiplier;
        return GameplayView.getLevel().isDoubleSpeed() ? runSpeedX * 2f : speed;
    }


    public final float getMoveSpeedY() {
        float speed = runSpeedY * DdaManager.playerSpeedMultiplier;
        return GameplayView.getLevel().isDoubleSpeed() ? runSpeedY * 2f : speed;
    }


    public boolean isNearTarget(float x, float y) {
        // A square tolerance: both axes must be within 1 unit, inclusive, so a point 1 away on
        // each axis still counts as near.
        float dx = Math.abs(position.x - x);
        float dy = Math.abs(position.y - y);
        if (dx <= 1 && dy <= 1) {
            return true;
        }
        return false;
    }


    public boolean isStunned() {
        // False before the state machine exists.
        return stateMachine != null && stateMachine.isDying();
    }


    public boolean isRecovering() {
        return recoveryTimer.isRunning();
    }


    public float getBonusTimeLeft() {
        // -1 means no super-serve timer or one that is not running; otherwise it is the remaining
        // seconds.
        return (superServeTimer == null || !superServeTimer.isRunning()) ? -1.0f : superServeTimer.getRemainingSecondsFloat();
    }


    public final void updateStarCollection() {
        // Each time the shared 0.12 second timer fires, the container at starsStartIndex +
        // starsCollected pays 3 points, shows "+3" at its screen position and sends a star toward
        // the HUD flag bone. With 4 containers, starsStartIndex 0 and starStep 1, four payouts
        // give 12 points; then the timer stops, the fail screen shows and controls lock. While the
        // timer is stopped nothing runs, the finish check included.
        int containerCount = FoodContainer.containerRegistry.size();
        if (!starCollectTimer.isRunning()) return;
        if (starCollectTimer.tickOnce()) {
            FoodContainer container = (FoodContainer) FoodContainer.containerRegistry.get(starsStartIndex + starsCollected);
            // starSourcePosition now refers to the container's own position vector.
            starSourcePosition = container.position;
            starScreenPosition.x = GameUtils.toScreenX(starSourcePosition.x);
            starScreenPosition.y = GameUtils.toScreenY(starSourcePosition.y);
            GameMap.getInstance().addParticle("+3", 2000, starScreenPosition, new Vector32(0.0f, -1.5f), 255, 255, 255, 0.8f, true, 67.0f, GameSettings.yellowFont);
            LevelSession.addScore(3);
            StarEffect effect = StarEffect.create(1, starSourcePosition, 45.0f,
                    GameUtils.toWorldX(GameHud.flagBone.getWorldX()),
                    GameUtils.toWorldY(GameHud.flagBone.getWorldY()),
                    false, 150.0f, 0.001f);
            if (effect != null) effect.setEffectName("scoreStars");
            starsCollected += starStep;
        }
        if (starsCollected >= containerCount) {
            starCollectTimer.stopTimer();
            showFailScreen();
            lockPlayerControls();
        }
    }


    public final void createAnimation() {
        animation = new BoneAnimationController(this, GameAssets.playerSkeleton);
    }


    public final void findRootBone() {
        rootBone = animation.skeletonBridge.skeleton.findBone("root");
    }


    public final String getConfigValue(String key, String defaultValue) {
        return (String) playerConfig.getOrDefault(key, defaultValue);
    }


    @Override
    public void onExternalEvent(int eventType, GameEntity sender) {
        super.onExternalEvent(eventType, sender);
        // After the base handling, event 617 advances the state machine when one exists; 612 and
        // all other events add nothing here.
        switch (eventType) {
            case 612:
                break;
            case 617:
                if (stateMachine != null) {
                    stateMachine.changeState();
                    return;
                }
                return;
            default:
                return;
        }
    }


    @Override
    public void searchForFootBone() {
        AnimationController animation = this.animation;
        if (animation != null) {
            SpineAnimationPlayer skeletonBridge = animation.skeletonBridge;
            if (skeletonBridge != null) {
                // The root bone is used as the foot bone.
                feetBone = skeletonBridge.skeleton.findBone("root");
            }
        }
    }


    @Override
    public void setDrawOrderAccToBottom() {
        super.setDrawOrderAccToBottom();
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraPos) {
        // Debug drawing, only with topLevelDebug and a non-empty path: a pin at targetPosition at
        // 0.2 scale, a line between each pair of consecutive path nodes, and the current
        // animation's name at the player's position.
        if (currentPathV2 != null && currentPathV2.size() > 0 && DebugManager.topLevelDebug) {
            Bitmap pin = GameAssets.pinBitmap;
            Bitmap.drawBitmapRotated(polygonSpriteBatch, pin,
                    (targetPosition.x - cameraPos.x) - pin.getWidth() / 2.0f,
                    (targetPosition.y - cameraPos.y) - pin.getHeight() / 2.0f,
                    pin.getWidth() / 2, pin.getHeight() / 2,
                    rotation, 0.2f, 0.2f);
            for (int i = 0; i < currentPathV2.size() - 1; i++) {
                Bitmap.drawLineWithOffset(polygonSpriteBatch,
                        ((PathNode) currentPathV2.get(i)).column - cameraPos.x,
                        ((PathNode) currentPathV2.get(i)).row - cameraPos.y,
                        ((PathNode) currentPathV2.get(i + 1)).column - cameraPos.x,
                        ((PathNode) currentPathV2.get(i + 1)).row - cameraPos.y,
                        4, 255, 255, 255, 255, Vector32.ZERO);
            }
            Bitmap.drawString(polygonSpriteBatch, PlatformService2.getCachedString(animation.rows), position.x - cameraPos.x, position.y - cameraPos.y);
        }
        if (DebugManager.showEntityProperties) {
            entityProperiesDebug.add("deltTime: " + deltaTime);
            entityProperiesDebug.add("deltaTimeWorld: " + GameplayView.getTimeScale());
            entityProperiesDebug.add("lives: " + PlayerSettings.getLives());
            entityProperiesDebug.add("pos: " + position);
        }
        // The skeleton is drawn only when not hidden and visible; the tint is applied after
        // drawing, so it shows from the next drawn frame.
        if (!hide && visible) {
            SpineAnimationPlayer.drawLayer(polygonSpriteBatch, animation.skeletonBridge.skeleton, cameraPos);
            if (tintColor != null) {
                animation.skeletonBridge.skeleton.setColor(tintColor);
            }
        }
        // Collision and both lanes are drawn even while the player is hidden.
        collision.draw(polygonSpriteBatch, cameraPos);
        leftLane.render(polygonSpriteBatch, cameraPos);
        rightLane.render(polygonSpriteBatch, cameraPos);
    }


    @Override
    public void paintDebug(PolygonSpriteBatch batch, Vector32 cameraPos) {
        drawPosition(batch, cameraPos);
        DebugLog.watch("pos: ", position);
    }


    public void refreshCollisionAndAnim() {
        animation.refresh();
        animation.refresh();
        collision.updateBounds();
    }


    @Override
    public void update() {
        // Timers come first, each stopped when it fires: recovery ends, pending upgrades play
        // after 1 second, hints refresh after the refresh delay, and the burn timer clears stale
        // lane items.
        if (recoveryTimer.tickOnce()) {
            recoveryTimer.stopTimer();
        }
        if (CookingStation.getInstance().isVisible()) {
            updateAllPlayers();
        }
        if (restoreTimer.tickOnce()) {
            restoreSavedPlayers();
            restoreTimer.stopTimer();
        }
        if (refreshTimer.tickOnce()) {
            refreshFoodContainers();
            refreshTimer.stopTimer();
        }
        if (burnTimer.tickOnce()) {
            FoodOrder orderFood3 = takeItemsFromLane(leftLane);
            FoodOrder orderFood4 = takeItemsFromLane(rightLane);
            if (orderFood3 != null) {
                GameEntity vfx = VFX.createVFX(VFX.FOOD_BURN_REMOVE, orderFood3.position.x, orderFood3.position.y, false, 1, null);
                if (vfx != null) {
                    // Each lane gives at most one burn effect, at its last removed item, drawn
                    // just above the player.
                    vfx.baseDrawOrder = baseDrawOrder + 1.0f;
                }
            }
            if (orderFood4 != null) {
                GameEntity vfx2 = VFX.createVFX(VFX.FOOD_BURN_REMOVE, orderFood4.position.x, orderFood4.position.y, false, 1, null);
                if (vfx2 != null) {
                    vfx2.baseDrawOrder = baseDrawOrder + 1.0f;
                }
            }
            burnTimer.stopTimer();
        }
        // When the super-serve wait ends, the HUD starts its own wait.
        if (superServeTimer != null && superServeTimer.tickOnce()) {
            GameHud.startSuperServeWait();
            superServeTimer.stopTimer();
        }
        // Animation state is chosen before movement, and path steering runs before the marker
        // arrival check, so arrival sees this frame's position.
        updateAnimationState();
        updateFollowPath();
        updateCatchItems();
        // Scale, flip and skeleton refresh follow movement, and the lanes are positioned after the
        // skeleton refresh for this frame.
        speedScale = getSpeedScale();
        animation.skeletonBridge.skeleton.setFlipX(facingDirection == -1);
        animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX() * speedScale);
        animation.refresh();
        collision.updateBounds();
        leftLane.updatePositions();
        rightLane.updatePositions();
        tickTimers();
        onPreUpdate();
        onPostUpdate();
        updateStarCollection();
    }


    public void onPreUpdate() {
    }


    public void onPostUpdate() {
    }


    @Override
    public void delayedUpdate() {
        // Copies the coordinates into the existing vector instead of replacing it.
        previousPosition.x = position.x;
        previousPosition.y = position.y;
    }


    @Override
    public boolean shouldUpdateObject(Bounds cameraRect) {
        // The player is updated and counted as inside any rectangle, whatever the camera bounds.
        return true;
    }


    @Override
    public boolean areObjectBoundsInsideRect(Bounds r) {
        return true;
    }


    public final boolean hasTargetMoved() {
        // Exact float comparison: any change of the target, however small, makes updateFollowPath
        // find a new path.
        return lastTargetPoint.x != targetPosition.x || lastTargetPoint.y != targetPosition.y;
    }


    public final boolean hasTarget() {
        // (-1, -1) means no target, so a real target at exactly (-1, -1) counts as none.
        return targetPosition.x != -1.0f || targetPosition.y != -1.0f;
    }


    @Override
    public void takeDamage(GameEntity attacker, float impactVelocity) {
    }


    @Override
    public void animationEvent(int trackIndex, float animationTime, String eventName) {
        // Names match by substring, so any event name containing "playerExit" triggers the
        // additive effect on the body bone.
        if (eventName.contains("playerExit")) {
            int id_vfx_cat_speed = PlatformService2.hashString("playerExit");
            AdditiveVFX.createAdditiveVFX(id_vfx_cat_speed, position.x, position.y, true, 1, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, this, true, animation.skeletonBridge.skeleton.findBone("body"));
        } else if (eventName.contains("saveMe")) {
            // A "saveMe" event is allowed while saveMeCount is below the length of this level's
            // array in saveMeLimitsByLevel, and each allowed event adds one to the count. Once the
            // count reaches the length, the fail screen opens and the count stays where it is. For
            // example, with an array of length 2, the first two events pass and the third shows
            // the fail screen. A JSON error before shouldFail is set counts as allowed; an error
            // after it counts as a failure. With no config loaded, every event is allowed.
            checkSaveMe:
            {
                if (GameSettings.saveMeLimitsByLevel != null) {
                    boolean shouldFail = false;
                    try {
                        JSONArray saves = GameSettings.saveMeLimitsByLevel.getJSONArray((LevelManager.getCurrentLevel().getIndex() + 1) + "");
                        if (saves.length() > saveMeCount) {
                            saves.getInt(saveMeCount);
                            break checkSaveMe;
                        }
                        shouldFail = true;
                        saves.getInt(saves.length() - 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (!shouldFail) {
                            break checkSaveMe;
                        }
                    }
                    GameplayView.getInstance().setPendingView(GameplayView.failView);
                    return;
                }
            }
            saveMeCount++;
        }
    }


    @Override
    public void animationStateComplete(int trackIndex) {
        // The argument is compared with animation ids: finishing an idle variant restarts the idle
        // timer and returns to standing, and finishing the victory pose also returns to standing.
        if (isIdleAnim(trackIndex)) {
            idleTimer.start();
            animation.select(idleAnim, false, -1);
        }
        if (trackIndex == victoryAnim) {
            animation.select(idleAnim, false, -1);
        }
    }


    public void handleDeath() {
        // Runs once per player; deathHandled blocks later calls.
        if (deathHandled) {
            return;
        }
        deathHandled = true;
        GameHud.hudEnabled = false;
        // The level fails through the secondary objective only on a hard level with ddaState 11
        // when hasEnoughCoins is false; every other case goes to GameHud.onFlagEnterEnd.
        if (!LevelManager.isHardLevel() || DdaManager.ddaState != 11 || hasEnoughCoins()) {
            GameHud.onFlagEnterEnd();
        } else {
            GameplayView.failBySecondaryObjective();
        }
    }


    @Override
    public void _deallocateClass() {
        // The deallocating flag blocks re-entry while teardown is under way and is cleared at the
        // end.
        if (!deallocating) {
            deallocating = true;
            if (stateMachine != null) {
                stateMachine.exit();
            }
            stateMachine = null;
            if (previousPosition != null) {
                previousPosition.dispose();
            }
            previousPosition = null;
            if (spawnTimer != null) {
                spawnTimer.release();
            }
            this.spawnTimer = null;
            slot = null;
            // References are released before the superclass teardown runs.
            super._deallocateClass();
            deallocating = false;
        }
    }


    @Override
    public void deallocateGameObject() {
        // The animation is reset and the collision dropped before the superclass deallocation.
        if (this.animation != null) {
            this.animation.reset();
        }
        this.collision = null;
        super.deallocateGameObject();
    }


    @Override
    public void resetGameObject() {
    }


    public void onTick() {
    }


    @Override
    public void onDestroy() {
        GameplayView.entityManager.remove(this);
    }


    @Override
    public void onCinematicEvent(String key, String[] params, Cinematic cinematicListener) {
        super.onCinematicEvent(key, params, cinematicListener);
        if (key.equals("deltaTime")) {
            float logicTime = 1.0f;
            float renderTime = 1.0f;
            // Only params[1] is read, in the same "logic-render[-start]" form as the deltaTime
            // switch event; the 1.0 defaults are always overwritten, and a missing part throws.
            String[] p = GameUtils.splitString(params[1], "-");
            logicTime = Float.parseFloat(p[0]);
            renderTime = Float.parseFloat(p[1]);
            float startTime = 0.2f;
            if (p.length > 2) {
                startTime = Float.parseFloat(p[2]);
            }
            GameplayView.startSlowMotion(logicTime, renderTime, startTime);
        } else if (key.equals("autoMoveInAir")) {
        }
    }


    /**
     * The first path-finding area containing the player becomes walkArea; with none, path
     * following stays off. A failure setting the shadow is logged and does not stop creation.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // The cooking station is created before the path-finding areas are scanned.
        CookingStation.create3();
        for (int i = 0; i < GameMap.getInstance().pathFindingObjects.count(); i++) {
            RotatingPlatform trans = (RotatingPlatform) GameMap.getInstance().pathFindingObjects.get(i);
            // Each area's rectangle is built from its left and top edges with absolute width and
            // height.
            if (this.isPositionInsideRect(new Bounds(trans.left, trans.top, Math.abs(trans.left - trans.right), Math.abs(trans.top - trans.bottom)))) {
                this.walkArea = trans;
                break;
            }
        }
        try {
            updateShadowVisuals();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set while an objective failure is being handled, so later failures wait for it.
     */
    public boolean failPending;

    /**
     * A paused level stops the food timers (FoodOrder reads it).
     */
    public boolean paused;

    /**
     * Set when the level's pudding has been given to the player (save-me reward).
     */
    public boolean pudding;

    public void setPaused(boolean value) {
        paused = value;
    }

    public boolean hasPudding() {
        return pudding;
    }

    public void addPudding() {
        pudding = true;
    }

    /**
     * Bonus levels run the player at double speed.
     */
    public boolean isDoubleSpeed() {
        return LevelManager.isBonusLevel();
    }

    /**
     * A customer left: the HUD re-checks the level objective.
     */
    public void notifyCustomerExit() {
        GameHud.checkObjectiveReached();
    }
}
