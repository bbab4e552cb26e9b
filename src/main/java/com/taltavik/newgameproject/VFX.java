/*
 * Runs pooled visual effects, each an instance whose Spine skeleton plays an animation picked by a
 * hashed id. Every createVFX overload fills in defaults and calls the sixteen-argument createVFX.
 * That method keeps single-slot rules for two kinds of effect, takes an instance from the shared
 * pool and initializes it. It then adds the instance to the list of whichever screen is active.
 * Each frame, update moves the effect by its velocity, by the bone it follows and against the
 * camera, and paint draws the skeleton and any text. Animation events and completion go to the
 * caller, and onDestroy hands the instance back to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.InstancePool;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.SpineAnimationPlayer;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;
import app.normetia.ViewSpecialCharacter;
import autocomplete.DebugManager;

public class VFX extends AnimatedGameObject {
    public boolean isImpVFX = false;

    /**
     * Each constant is the hash of an animation name; the id given to createVFX is stored as type
     * and passed to animation.select, so it decides which animation plays.
     */
    public static final int FIRST_ORDER_TAKEN = PlatformService2.hashString("_firstOrderTaken");



    public static final int WAVE = PlatformService2.hashString("wave");
    public static final int SIDE_BLAST_OVERLAY = PlatformService2.hashString("sideBlastOverlay");
    public static final int PLAYER_FAST_RUN_1 = PlatformService2.hashString("_fastServeTrail1");
    public static final int PLAYER_FAST_RUN_2 = PlatformService2.hashString("_fastServeTrail2");
    public static final int PLAYER_FAST_RUN_3 = PlatformService2.hashString("_fastServeTrail3");
    public static final int PLAYER_FAST_RUN_4 = PlatformService2.hashString("_fastServeTrail4");
    public static final int PLAYER_FAST_RUN_5 = PlatformService2.hashString("_fastServeTrail5");
    public static final int FOOD_BURN = PlatformService2.hashString("foodBurn");
    public static final int UNLOCK_AT = PlatformService2.hashString("unlockAt");
    public static final int PURCHASED = PlatformService2.hashString("purchased");
    public static final int COIN_VFX = PlatformService2.hashString("coinVfx");
    public static final int BONUS_COINS = PlatformService2.hashString("bonusCoins");
    public static final int REDUCE_COUNT_VFX = PlatformService2.hashString("hammerMinus");
    public static final int PUDDING_ACTIVE = PlatformService2.hashString("active_pudding");
    public static final int UNLOCKED = PlatformService2.hashString("unlocked");
    public static final int LIKES_BLAST = PlatformService2.hashString("likeBlast");
    public static final int NOT_ENOUGH_MONEY = PlatformService2.hashString("noMoney");
    public static final int FOOD_SERVED = PlatformService2.hashString("_foodServed");
    public static final int SMALL_BLAST = PlatformService2.hashString("smallBlast");
    public static final int PLAYER_IN = PlatformService2.hashString("in");
    public static final int PLAYER_OUT = PlatformService2.hashString("out");
    public static final int GO = PlatformService2.hashString("go");
    public static final int GLOW = PlatformService2.hashString("glowVfx");
    public static final int GLOW_BIG = PlatformService2.hashString("glowBigVfx");
    public static final int HINT = PlatformService2.hashString("hint");
    public static final int HUD_STAR = PlatformService2.hashString("star_hud");
    public static final int INFO_UPGRADE_FOOD = PlatformService2.hashString("info_upgradeFood");
    public static final int IMPACT_1 = PlatformService2.hashString("impact1");
    public static final int IMPACT_2 = PlatformService2.hashString("impact2");
    public static final int IMPACT_3 = PlatformService2.hashString("impact3");
    public static final int IMPACT_4 = PlatformService2.hashString("impact4");
    public static final int IMPACT_5 = PlatformService2.hashString("impact5");
    public static final int SHOP_UNLOCKED = PlatformService2.hashString("upgradeShopUnlocked");
    public static final int FOOD_UPGRADE = PlatformService2.hashString("foodUpgrade");
    public static final int INFO_WRONG_ORDER= PlatformService2.hashString("info_wrongOrder");
    public static final int INFO_WRONG_ORDER_FLIPPED= PlatformService2.hashString("info_wrongOrder2");
    public static final int FOOD_BURN_REMOVE = PlatformService2.hashString("foodBrunRemove");

    /**
     * Unlike the constants above, these two ids are not final, so any code can reassign them.
     */
    public static int SPAWN_EFFECT_X = PlatformService2.hashString("ray_vertical");
    public static int SPAWN_EFFECT_Y = PlatformService2.hashString("ray_horizontal");

    /**
     * Holds the live not-enough-money effect; while it is set, createVFX returns null for that id,
     * and onDestroy clears it.
     */
    private static VFX notEnoughMoneyVFX = null;
    /**
     * One slot shared by the UNLOCK_AT and PURCHASED effects; creating either one flags the effect
     * already here for removal and replaces it.
     */
    public static VFX unlockAtVFX = null;

    /**
     * Built once by initialize() and reused each time the instance comes back from the pool; reset
     * and dropped on deallocation.
     */
    private BoneAnimationController vfxAnimation;
    private Bone bone;
    /**
     * The "coin" bone of the effect skeleton; displayText is drawn at this bone.
     */
    private Bone textBone;
    private float offset;
    private boolean moveWithBone;
    /**
     * Receives animation events and completion callbacks, and sets this effect's draw orders to
     * one above its own.
     */
    private GameEntity caller;
    private String displayText;
    public static InstancePool pool;
    private boolean flipX;
    private boolean removeOnAnimComplete;
    private boolean isTextVFX;
    /**
     * Guards _deallocateClass against being re-entered, so a nested call made while deallocation
     * runs returns at once.
     */
    boolean blockDeallocation = false;
    /**
     * When true, paint passes the effect to the map's GUI list rather than drawing it in the
     * normal pass.
     */
    private boolean shouldAddToAboveGUIDrawList = false;

    /**
     * Walks every per-class list in the pool and deallocates each pooled VFX before clearing the
     * list and disposing the pool. initVFXPool must run again before the next createVFX, because
     * getPool returns null afterwards.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] pList = pool.pools.valueArray();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectArrayList l = (ObjectArrayList) pList[i];
                for (int j = 0; j < l.size(); j++) {
                    if (l.get(j) != null) {
                        ((VFX) l.get(j))._deallocateClass();
                    }
                }
                l.clear();
            }
            pool.dispose();
        }
        pool = null;
        notEnoughMoneyVFX = null;
        unlockAtVFX = null;
    }

    /**
     * Returns null in two cases, so callers must check the result: a not-enough-money effect is
     * already live, or the pool has no instance to give.
     */
    public static VFX createVFX(int id, float x, float y, boolean moveWithBone, int animType, float rotation, float scale, boolean flipX, float r, float g, float b, float a, Bone bone, GameEntity caller, boolean removeOnAnimComplete, boolean shouldAddToAboveGUIDrawList) {
        if (id == NOT_ENOUGH_MONEY && notEnoughMoneyVFX != null) {
            return null;
        }
        // The old effect is only flagged here; it leaves later through the normal removal path,
        // which ends in onDestroy.
        if (id == PURCHASED || id == UNLOCK_AT) {
            if (unlockAtVFX != null) {
                unlockAtVFX.setRemove(true);
                unlockAtVFX = null;
            }
        }
        VFX v = (VFX) getPool().obtain(VFX.class);
        if (v == null) {
            DebugManager.logInfo("VFX Pool Empty");
            return null;
        }
        v.initialize(id, x, y, moveWithBone, animType, rotation, scale, flipX, r, g, b, a, bone, caller, removeOnAnimComplete, shouldAddToAboveGUIDrawList);
        // Pooled instances can carry a gameObject from earlier use, so it is cleared on every
        // reuse.
        v.gameObject = null;
        // Add to the list of the screen that is currently active, falling back to the game map
        if (UpgradeShopScreen.getInstance()!=null&&UpgradeShopScreen.getInstance().effectList != null){
            UpgradeShopScreen.getInstance().effectList.add(v);
        }else if(ViewSpecialCharacter.entities != null){
            ViewSpecialCharacter.entities.add(v);
        }
        else if (GameplayView.isBossActive()) {
            GameplayView.instance.entityList.add(v);
        }
        else if (ViewSpecialCharacter.entities != null) {
            ViewSpecialCharacter.entities.add(v);
        }
        else {
            GameMap.getInstance().addEntity(v);
        }
        // The slots are filled only after the effect has been added to a list, so an early return
        // never leaves a slot pointing at an unused instance.
        if (id == NOT_ENOUGH_MONEY) {
            notEnoughMoneyVFX = v;
        }
        if (id == UNLOCK_AT || id == PURCHASED) {
            unlockAtVFX = v;
        }
        return v;
    }

    /**
     * Passes no bone, removes the effect when its animation completes, and keeps it off the
     * above-GUI list.
     */
    public static VFX createVFX(int id, float x, float y, boolean moveWithBone, int animType, float rotation, float scale, boolean flipX, float r, float g, float b, float a, GameEntity caller) {
        return createVFX(id, x, y, moveWithBone, animType, rotation, scale, flipX, r, g, b, a, null, caller, true, false);
    }

    /**
     * Default effect: no rotation, scale 1, no flip and an opaque white tint, which leaves the
     * skeleton's colours unchanged.
     */
    public static VFX createVFX(int id, float x, float y, int animType, GameEntity caller) {
        return createVFX(id, x, y, false, animType, 0, 1f, false, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int id, float x, float y, int animType, float scale,GameEntity caller) {
        return createVFX(id, x, y, false, animType, 0, scale, false, 1, 1, 1, 1, caller);
    }
    public static VFX createVFX(int id, Vector32 vector2, boolean moveWithBone, int animType, GameEntity caller) {
        return createVFX(id, vector2.x, vector2.y, moveWithBone, animType, 0, 1f, false, 1f, 1f, 1f, 1f, caller);
    }

    public static VFX createVFX(int id, Vector32 vector2, boolean moveWithBone, int animType, float rotation, float scale, GameEntity caller) {
        return createVFX(id, vector2.x, vector2.y, moveWithBone, animType, rotation, scale, false, 1f, 1f, 1f, 1f, caller);
    }

    public static VFX createVFX(int id, Vector32 vector2, boolean moveWithBone, int animType, float rotation, float scale, boolean flipX, GameEntity caller) {
        return createVFX(id, vector2.x, vector2.y, moveWithBone, animType, rotation, scale, flipX, 1f, 1f, 1f, 1f, caller);
    }

    public static VFX createVFX(int id, float x, float y, boolean moveWithBone, int animType, float rotation, float scale, boolean flipX, GameEntity caller) {
        return createVFX(id, x, y, moveWithBone, animType, rotation, scale, flipX, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int id, float x, float y, boolean moveWithBone, int animType, GameEntity caller) {
        return createVFX(id, x, y , moveWithBone, animType, 0, 1f, false, 1f, 1f, 1f, 1f, caller);
    }
    public static VFX createVFX(int id, float x, float y, boolean moveWithBone, int animType, float rotation, float scale, GameEntity caller) {
        return createVFX(id, x, y , moveWithBone, animType, rotation, scale, false,  1f, 1f, 1f, 1f, caller);
    }

    /**
     * Turns 0–255 channels into 0–1 floats; for example, red 128 gives 128 / 255 ≈ 0.502.
     */
    public static VFX createVFX(int id, float x, float y, boolean moveWithBone, int animType, float rotation, float scale, int red, int green, int blue, int alpha, GameEntity caller) {
        return createVFX(id, x, y, moveWithBone, animType, rotation, scale, false, red / 255f, green / 255f, blue / 255f, alpha / 255f, caller);
    }

    public static VFX createVFX(int id, float x, float y, boolean moveWithBone, int animType, float rotation, float scale, Color color, GameEntity caller) {
        return createVFX(id, x, y, moveWithBone, animType, rotation, scale, false, color.r, color.g, color.b, color.a, caller);
    }

    /**
     * The x and y of 0 are placeholders, because initialize takes the position from the bone
     * whenever the bone is not null.
     */
    public static VFX createVFX(int id, Bone bone, boolean moveWithBone, int animType, GameEntity caller) {
        return  createVFX(id, 0, 0, moveWithBone, animType, 0, 1f, false,1F, 1f, 1f, 1f, bone, caller,  true, false);
    }
    public static VFX createVFX(int id, Bone bone, boolean moveWithBone, int animType, GameEntity caller, boolean shouldAddToAboveGUIDrawList) {
        return  createVFX(id, 0, 0, moveWithBone, animType, 0, 1f, false,1F, 1f, 1f, 1f, bone, caller,  true, shouldAddToAboveGUIDrawList);
    }

    public static VFX createVFX(int id, Bone bone, boolean moveWithBone, int animType, boolean flipX, GameEntity caller) {
        return createVFX(id, 0, 0, moveWithBone, animType, 0, 1f, flipX,1F, 1f, 1f, 1f, bone, caller, true, false);
    }
    public static VFX createVFX(int id, Bone bone, boolean moveWithBone, int animType, float scale, GameEntity caller) {
        return  createVFX(id, 0, 0, moveWithBone, animType, 0, scale, false,1, 1f, 1f, 1f, bone, caller,  true, false);
    }

    public static InstancePool getPool() {
        return pool;
    }

    /**
     * Clears both single-instance slots and creates a pool with 20 preallocated effects. Any
     * exception is only logged, so callers get no sign that setup failed.
     */
    public static void initVFXPool() {
        try {
            notEnoughMoneyVFX = null;
            unlockAtVFX = null;
            pool = new InstancePool();
            pool.preallocate(VFX.class, 20);

        } catch (Exception e) {
            DebugManager.logInfo("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * Builds the animation controller through initialize(); the constructor that takes an objectId
     * does not, so it leaves vfxAnimation null.
     */
    public VFX() {
        super(422);
        initialize();
    }

    public VFX(int objectId) {
        super(objectId);
    }

    /**
     * Readies a pooled instance for a new effect and resets every field that earlier use could
     * have left set. The bone's world position overrides x and y. moveWithBone is kept only when a
     * bone is present, so update never reads a null bone.
     */
    private void initialize(int id, float x, float y, boolean moveWithBone, int animType, float rotation, float scale, boolean flipX, float r, float g, float b, float a, Bone bone, GameEntity caller, boolean removeOnAnimComplete, boolean shouldAddToAboveGUIDrawList) {
        if (bone != null) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }
        this.removeOnAnimComplete = removeOnAnimComplete;
        this.velocity.setXY(0f, 0f);
        this.drawOnGUILayer = false;
        this.drawOnGUILayerOnTopOfScreens = false;
        this.moveWithBone = moveWithBone && bone != null;
        this.bone = bone;
        this.type = id;
        this.displayText = null;
        setScale(scale);
        this.rotation = rotation;
        this.flipX = flipX;
        this.caller = caller;
        // Draw orders sit one above the caller's; for example, a caller with drawOrder 7 gives
        // this effect 8.
        if (caller != null) {
            baseDrawOrder = caller.baseDrawOrder + 1;
        }
        if (caller != null) {
            drawOrder = caller.drawOrder + 1;
        }
        // The same controller is reused, so the skeleton goes back to its setup pose first;
        // otherwise bones, slots and attachments from the previous effect would carry over into
        // the new animation.
        animation = vfxAnimation;
        animation.skeletonBridge.skeleton.setToSetupPose();
        animation.select(id, true, animType);
        // The tint is set on the whole skeleton, so r, g, b and a multiply every attachment's
        // colour.
        tintColor.set(r, g, b, a);
        animation.skeletonBridge.skeleton.setColor(tintColor);
        isTextVFX = false;
        updateObjectBounds();
        setVolume();
        animation.refresh();
        animation.refresh();
        setRemove(false);
        isGUIEntity = !(GameManager.currentCanvas.viewId == 500 || GameManager.currentCanvas.viewId == 524);
        // A caller whose ID is 377 forces the effect onto the above-GUI list even when the
        // argument is false.
        this.shouldAddToAboveGUIDrawList = shouldAddToAboveGUIDrawList || (caller != null && caller.ID == 377);
    }

    private void removeVFX() {
        setRemove(true);
    }

    /**
     * Order matters: the guard is set first, then the caller is deallocated, references are
     * dropped, the animation is reset and the superclass runs. The guard is cleared last.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;


        blockDeallocation = true;
        if (caller != null) {
            caller._deallocateClass();
        }
        caller = null;
        bone = null;
        if (vfxAnimation != null) {
            vfxAnimation.reset();
        }
        vfxAnimation = null;
        super._deallocateClass();

        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
        if (caller != null)
            caller.onVFXEvent(this, trackIndex, time, event);
    }

    @Override
    public  void animationStateComplete(int trackIndex) {
        // The caller is notified before the effect is flagged for removal, so during the callback
        // it still sees a live effect.
        if (caller != null)
            caller.onVFXComplete(this, trackIndex);
        if (removeOnAnimComplete)
            removeVFX();
    }

    public boolean onCollision(AnimatedGameObject e) {
        return false;
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Only drops the caller reference; pooling and the static slots are handled in onDestroy.
     */
    @Override
    public void deallocate() {
        caller = null;
    }

    /**
     * Returns the instance to the pool and empties any static slot that points at it, so a new
     * not-enough-money or unlock effect can be created.
     */
    @Override
    public void onDestroy() {
        pool.recycle(this);
        if (this == notEnoughMoneyVFX) {
            notEnoughMoneyVFX = null;
        }
        if (this == unlockAtVFX) {
            unlockAtVFX = null;
        }

    }

    @Override
    public void update() {
        // moveWithBone is only set with a bone (the position overloads pass none); the position
        // follows the bone every frame, replacing any earlier movement.
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        // Velocity is in units per second; for example, velocity.x of 100 with deltaTime 0.016
        // moves the effect 1.6 units in one frame.
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        // Flip and scale go on the root bone each frame, before refresh, so the refreshed pose
        // includes them.
        animation.skeletonBridge.skeleton.setFlipX(flipX);
        animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.refresh();
        // Move against the camera so the effect stays in place on screen
        if (CameraFollowObject.getInstance() != null) {
            // For example, a camera moving 50 units per second over a 0.016 s frame shifts the
            // effect back by 0.8 units.
            position.x -= CameraFollowObject.getInstance().speedVector.x * deltaTime;
            position.y -= CameraFollowObject.getInstance().speedVector.y * deltaTime;
        }
    }

    /**
     * For an above-GUI effect, the first paint call only queues it on the map's GUI list and sets
     * ignoreGUIListFlagAfterAdding. The next call takes the else branch, draws the skeleton and
     * clears the flag, so queueing and drawing alternate. Text is drawn on both calls.
     */
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector32 cameraPosition) {
        if (hide) {
            return;
        }
        if (shouldAddToAboveGUIDrawList && !ignoreGUIListFlagAfterAdding) {
            GameMap.getInstance().addToGuiList(this);
            ignoreGUIListFlagAfterAdding = true;
        }
        else {
            ignoreGUIListFlagAfterAdding = false;
            SpineAnimationPlayer.drawLayer(polyBatch, animation.skeletonBridge.skeleton, cameraPosition);
        }

        // Text is placed at the "coin" bone; REDUCE_COUNT_VFX uses the white font and every other
        // id uses the brown one.
        if (displayText != null) {
            if (type == REDUCE_COUNT_VFX) {
                GameSettings.whiteFont.drawTextOnBone(polyBatch, displayText, textBone, cameraPosition);
            } else {
                GameSettings.brownFont.drawTextOnBone(polyBatch, displayText, textBone, cameraPosition);
            }
        }
    }

    /**
     * A fixed 20×20 box centred on the position; for example, position (100, 50) gives left 90,
     * right 110, top 40 and bottom 60.
     */
    @Override
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public boolean shouldUpdateObject(Bounds rect) {
        return true;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Bounds rect) {
        return rect.contains(position);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds rect) {
        return true;
    }

    @Override
    public void resetGameObject() {
        velocity.setXY(0f, 0f);
    }

    /**
     * initialize sets displayText to null, so text must be set after createVFX returns; null turns
     * the text off.
     */
    public void setDisplayText(String text) {
        displayText = text;
    }

    public void setVelocity(float velocityX, float velocityY) {
        velocity.x = velocityX;
        velocity.y = velocityY;
    }

    /**
     * The change is made on the shared skeleton, and the setup pose applied in the next initialize
     * replaces it.
     */
    public void setAttachment(String slotName, String attachmentName) {

        animation.skeletonBridge.skeleton.setAttachment(slotName, attachmentName);

    }

    /**
     * Creates the controller on the shared effect skeleton asset and looks up the "coin" bone that
     * paint uses for text.
     */
    public void initialize() {
        vfxAnimation = new BoneAnimationController(this, GameAssets.vfxSkeleton);
        textBone = vfxAnimation.skeletonBridge.skeleton.findBone("coin");
    }

}
