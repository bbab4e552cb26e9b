/*
 * Spine-animated visual effect tied to a caller entity, taken from a static InstancePool and
 * recycled after use. initAdditiveVFXPool must run before any createAdditiveVFX call, because
 * every overload ends in one of two full overloads that call pool.obtain. The chosen initialize
 * resets position, animation, tint and links, and the effect is then added to the GameMap entity
 * list. Each update follows the caller or a bone, and animation events and completion are passed
 * on to the caller. Completion flags the effect for removal, and onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import autocomplete.DebugManager;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.InstancePool;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.SpineAnimationPlayer;

public class AdditiveVFX extends AnimatedGameObject {
    /**
     * Hashed animation identifiers, passed as animId to the factory methods and from there to
     * animation.select.
     */
    public static final int POWER_UP_BREAK = PlatformService2.hashString("_powerUpBrk");
    public static final int RANK_UP_BAR_EFFECT = PlatformService2.hashString("rankUP_effect");
    public static final int PLAYER_LASER_MUZZLE = PlatformService2.hashString("playerLaser_muzzle");
    public static final int RESPAWN_VFX = PlatformService2.hashString("_respawn");
    public static final int BOX = PlatformService2.hashString("_boxOpen");
    public static final int VIP_BOX = PlatformService2.hashString("_boxOpenVIP");
    public static final int CARD_LEGENDARY = PlatformService2.hashString("_cardLegendary");
    public static final int CARD_COMMON = PlatformService2.hashString("_cardCom");
    public static final int CARD_EPIC = PlatformService2.hashString("_cardEpic");
    public static final int CARD_RARE = PlatformService2.hashString("_cardRare");
    public static final int COMBO_A = PlatformService2.hashString("comboA");
    public static final int COMBO_B = PlatformService2.hashString("comboB");
    public static final int COMBO_C = PlatformService2.hashString("comboC");



    /**
     * Group index used by DrawOrderProxy in paint when useAdditiveAnim is set; the shorter
     * overloads pass 1 unless they take it as a parameter.
     */
    public int VFXManagerIndex;
    private Bone bone;

    private GameEntity caller;
    private boolean flipX;
    private boolean moveWithBone;
    private boolean moveWithEntity;
    /**
     * Shared by every instance; null until initAdditiveVFXPool runs and again after
     * _deallocateStatic or _initStatic.
     */
    public static InstancePool pool;
    /**
     * Set only by initialize: false from the overload without drawOrder, true from the one with
     * drawOrder; it decides how paint draws.
     */
    public boolean useAdditiveAnim;

    public static void _deallocateStatic() {

        if (pool != null) {
            // Walks every per-class list held by the pool and fully deallocates each pooled effect
            // before disposing the pool itself.
            Object[] pooledLists = pool.pools.valueArray();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectArrayList l = (ObjectArrayList) pooledLists[i];
                for (int j = 0; j < l.size(); j++) {
                    if (l.get(j) != null) {
                        ((AdditiveVFX) l.get(j))._deallocateClass();
                    }
                }
                // Clearing the list after deallocation leaves no stale references for pool.dispose
                // to meet.
                l.clear();
            }
            pool.dispose();
        }
        pool = null;

    }

    public static void _initStatic() {
        // Only drops the reference; a pool that was not disposed first is simply abandoned.
        pool = null;
    }

    public void initialize() {
    }

    public static AdditiveVFX createAdditiveVFX(int animId, float x, float y, boolean moveWithEntity, int trackIndex, float rotation, float scaleX, boolean flipX, float tintRed, float tintGreen, float tintBlue, float opacity, int VFXManagerIndex, GameEntity caller, boolean moveWithBone, Bone bone) {

        // Returns null when the pool has no free instance, and then so does this method, so
        // callers must check the result.
        AdditiveVFX additiveVFX = (AdditiveVFX) pool.obtain(AdditiveVFX.class);
        if (additiveVFX == null) {
            DebugManager.logInfo("Additive VFX Pool Empty");
            return null;
        }
        // caller must be non-null here, because initialize reads caller.drawOrder and the next
        // line reads caller.name.
        additiveVFX.initialize(animId, x, y, moveWithEntity, trackIndex, rotation, scaleX, flipX, tintRed, tintGreen, tintBlue, opacity, VFXManagerIndex, caller, moveWithBone, bone);
        // For example, a caller named "Boss" gives the effect the name "Caller-Boss".
        additiveVFX.name = "Caller-" + caller.name;
        // Joining the map's entity list is what makes the effect get update and paint calls.
        GameMap.getInstance().entityList.add(additiveVFX);
        return additiveVFX;
    }

    public static void initAdditiveVFXPool() {
        try {
            pool = new InstancePool();
            // Eight instances are built up front; each runs the constructor below, so each gets
            // its own skeleton controller.
            pool.preallocate(AdditiveVFX.class, 8);
        } catch (Exception e) {
            DebugManager.logInfo("Error creating Additive VFX Pool");
            e.printStackTrace();
        }
    }

    public AdditiveVFX() {
        super(423);
        // framesToSkip and the time scale of 2 are set only here, so they carry over unchanged
        // through pooled reuse, since initialize never touches them.
        animation = new BoneAnimationController(this, GameAssets.vfxSkeleton);
        framesToSkip = 1;
        animation.skeletonBridge.setTimeScale(2f);
    }

    /**
     * Re-entrancy guard: _deallocateClass deallocates the caller, and if that call leads back
     * here, the nested call returns at once instead of recursing.
     */
    boolean blockDeallocation = false;
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        // Tearing down an effect also tears down the entity it was created for.
        if (caller != null) {
            caller._deallocateClass();
        }
        caller = null;

        bone = null;
        super._deallocateClass();
        // Reset so that a reused instance can be deallocated again later.
        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int eventIndex, float loopCount, String eventName) {
        if (this.caller != null) {
            caller.onAdditiveVFXEvent(this, eventIndex, loopCount, eventName);
        }
    }

    @Override
    public void animationStateComplete(int id) {
        if (this.caller != null) {
            // The caller is notified before removal, so it still sees a live effect and can act on
            // it.
            caller.onAdditiveVFXComplete(this, id);
        }
        removeAdditiveVFX();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds gameRect) {
        // Always reports being on screen, and shouldUpdateObject always returns true, so the
        // effect is updated and painted wherever it sits.
        return true;
    }

    @Override
    public void deallocate() {
        bone = null;
        caller = null;
        // Each link is null-checked before the skeleton holder is disposed, so this can run on a
        // partly built instance.
        if (animation != null && animation.skeletonBridge != null && animation.skeletonBridge.skeletonHolder != null) {
            animation.skeletonBridge.skeletonHolder.dispose();
        }
        if (animation != null) {
            animation.reset();
        }
        if (collision != null) {
            collision.dispose();
        }
    }

    @Override
    public void delayedUpdate() {
    }

    public boolean onCollision(AnimatedGameObject rhs) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Hands the instance back to the shared pool so a later obtain can reuse it; initialize
        // overwrites all per-use state.
        AdditiveVFX.pool.recycle(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector32 cameraPos) {
        // Additive effects are handed to DrawOrderProxy under their group index instead of being
        // drawn here.
        if (useAdditiveAnim) {
            DrawOrderProxy.addToGroup(VFXManagerIndex, this);
        } else {
            SpineAnimationPlayer.drawLayer(polyBatch, animation.skeletonBridge.skeleton, cameraPos);
        }
    }


    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        // Not placed in the map's spatial cells, in line with the bounds and update overrides that
        // ignore position.
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Bounds gameRect) {
        return true;
    }

    public void removeAdditiveVFX() {
        setRemove(true);
    }

    @Override
    public void update() {
        // Requires a non-null caller when moveWithEntity is set.
        if (moveWithEntity) {
            position.x = caller.position.x;
            position.y = caller.position.y;
        }
        // Applied after the caller follow, so when both flags are set the bone position wins; bone
        // must be non-null.
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        // Flip and root-bone scale are written again every frame, so later changes through
        // setScale show up on the next update.
        animation.skeletonBridge.skeleton.setFlipX(flipX);
        animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.refresh();
    }

    private void initialize(int animId, float x, float y, boolean moveWithEntity, int trackIndex, float rotation, float scaleX, boolean flipX, float tintRed, float tintGreen, float tintBlue, float opacity, int VFXManagerIndex, GameEntity caller, boolean moveWithBone, Bone bone) {
        // A bone overrides x and y: the effect starts at the bone's world position, which is why
        // the bone-based overloads pass 0, 0.
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        this.moveWithEntity = moveWithEntity;
        velocity.setXY(0, 0);
        this.rotation = rotation;
        // Resetting to setup pose clears any pose left by the instance's previous use before the
        // new animation is selected.
        animation.skeletonBridge.skeleton.setToSetupPose();
        animation.select(animId, true, trackIndex);
        animation.refresh();
        setScale(scaleX);
        this.flipX = flipX;
        tintColor.set(tintRed, tintGreen, tintBlue, opacity);
        animation.skeletonBridge.skeleton.setColor(tintColor);
        this.caller = caller;
        // Draws one step above the caller, for example drawOrder 5 for a caller at 4.
        drawOrder = caller.drawOrder + 1;
        this.VFXManagerIndex = VFXManagerIndex;
        // Clears any removal flag left from the previous use.
        setRemove(false);
        this.moveWithBone = moveWithBone;
        this.bone = bone;
        // Immediate drawing through SpineAnimationPlayer.drawLayer in paint.
        useAdditiveAnim = false;
    }

    public static AdditiveVFX createAdditiveVFX(int animId, float x, float y, boolean moveWithEntity, int trackIndex, float rotation, float scaleX, boolean flipX, float tintRed, float tintGreen, float tintBlue, float opacity, int VFXManagerIndex, GameEntity caller, boolean moveWithBone, Bone bone, int drawOrder) {

        // Same flow as the overload above, but routes to the initialize that takes an explicit
        // drawOrder and turns on proxy drawing.
        AdditiveVFX additiveVFX = (AdditiveVFX) pool.obtain(AdditiveVFX.class);
        if (additiveVFX == null) {
            DebugManager.logInfo("Additive VFX Pool Empty");
            return null;
        }
        additiveVFX.initialize(animId, x, y, moveWithEntity, trackIndex, rotation, scaleX, flipX, tintRed, tintGreen, tintBlue, opacity, VFXManagerIndex, caller, moveWithBone, bone, drawOrder);
        additiveVFX.name = "Caller-" + caller.name;
        GameMap.getInstance().entityList.add(additiveVFX);
        return additiveVFX;
    }

    public static AdditiveVFX createAdditiveVFX(int animId, float x, float y, int trackIndex, GameEntity caller) {
        // Defaults shared by the short overloads: no rotation, scale 1, no flip, opaque white
        // tint, group index 1, no bone tracking.
        return AdditiveVFX.createAdditiveVFX(animId, x, y, false, trackIndex, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, float x, float y, float scale, int trackIndex, GameEntity caller) {
        return AdditiveVFX.createAdditiveVFX(animId, x, y, false, trackIndex, 0, scale, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, Vector32 position, boolean moveWithEntity, int trackIndex, GameEntity caller) {
        return AdditiveVFX.createAdditiveVFX(animId, position.x, position.y, moveWithEntity, trackIndex, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, Vector32 position, boolean moveWithEntity, int trackIndex, float rotation, float scale, GameEntity caller) {
        return AdditiveVFX.createAdditiveVFX(animId, position.x, position.y, moveWithEntity, trackIndex, rotation, scale, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, Vector32 position, boolean moveWithEntity, int trackIndex, float rotation, float scale, boolean flipX, GameEntity caller) {
        return AdditiveVFX.createAdditiveVFX(animId, position.x, position.y, moveWithEntity, trackIndex, rotation, scale, flipX, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, float x, float y, boolean moveWithEntity, int trackIndex, GameEntity caller) {
        return AdditiveVFX.createAdditiveVFX(animId, x, y, moveWithEntity, trackIndex, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, float x, float y, boolean moveWithEntity, int trackIndex, float rotation, float scale, GameEntity caller) {
        return AdditiveVFX.createAdditiveVFX(animId, x, y, moveWithEntity, trackIndex, rotation, scale, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, boolean moveWithEntity, int trackIndex, float rotation, float scale, GameEntity caller, boolean moveWithBone, Bone bone) {
        // Position comes from the bone when it is non-null; with a null bone the effect sits at 0,
        // 0.
        return AdditiveVFX.createAdditiveVFX(animId, 0f, 0f, moveWithEntity, trackIndex, rotation, scale, false, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, int trackIndex, GameEntity caller, boolean moveWithBone, Bone bone) {
        return AdditiveVFX.createAdditiveVFX(animId, 0f, 0f, false, trackIndex, 0, 1, false, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, int trackIndex, boolean flipX, GameEntity caller, boolean moveWithBone, Bone bone) {
        return AdditiveVFX.createAdditiveVFX(animId, 0f, 0f, false, trackIndex, 0, 1, flipX, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, int trackIndex, float scale, boolean flipX, GameEntity caller, boolean moveWithBone, Bone bone) {
        return AdditiveVFX.createAdditiveVFX(animId, 0f, 0f, false, trackIndex, 0, scale, flipX, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, float x, float y, boolean moveWithEntity, int trackIndex, float rotation, float scale, Color tintColor, GameEntity caller) {
        // The Color components are copied into the float tint parameters, so later changes to the
        // passed Color do not affect the effect.
        return AdditiveVFX.createAdditiveVFX(animId, x, y, moveWithEntity, trackIndex, rotation, scale, false, tintColor.r, tintColor.g, tintColor.b, tintColor.a, 1, caller, false, null);
    }

    private void initialize(int animId, float x, float y, boolean moveWithEntity, int trackIndex, float rotation, float scaleX, boolean flipX, float tintRed, float tintGreen, float tintBlue, float opacity, int VFXManagerIndex, GameEntity caller, boolean moveWithBone, Bone bone, int drawOrder) {
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        this.moveWithEntity = moveWithEntity;
        velocity.setXY(0, 0);
        this.rotation = rotation;
        animation.skeletonBridge.skeleton.setToSetupPose();
        animation.select(animId, true, trackIndex);
        animation.refresh();
        setScale(scaleX);
        this.flipX = flipX;
        tintColor.set(tintRed, tintGreen, tintBlue, opacity);
        animation.skeletonBridge.skeleton.setColor(tintColor);
        this.caller = caller;
        // Unlike the other initialize, the base order follows the caller's baseDrawOrder plus one,
        // while drawOrder takes the explicit value.
        baseDrawOrder = caller.baseDrawOrder + 1;
        this.drawOrder = drawOrder;
        this.VFXManagerIndex = VFXManagerIndex;
        setRemove(false);
        this.moveWithBone = moveWithBone;
        this.bone = bone;
        // Makes paint defer to DrawOrderProxy under VFXManagerIndex.
        useAdditiveAnim = true;
    }

    public static AdditiveVFX createAdditiveVFX(int animId, float x, float y, int trackIndex, int VFXManagerIndex, GameEntity caller) {

        // Only these last two overloads let callers choose the group index; both still use the
        // initialize that draws directly.
        return AdditiveVFX.createAdditiveVFX(animId, x, y, false, trackIndex, 0, 1, false, 1, 1, 1, 1, VFXManagerIndex, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, Vector32 position, boolean moveWithEntity, int trackIndex, float rotation, float scale, boolean flipX,int VFXManagerIndex, GameEntity caller) {
        return AdditiveVFX.createAdditiveVFX(animId, position.x, position.y, moveWithEntity, trackIndex, rotation, scale, flipX, 1, 1, 1, 1, VFXManagerIndex, caller, false, null);
    }
}
