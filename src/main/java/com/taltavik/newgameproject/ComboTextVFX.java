/*
 * Plays pooled Spine text effects, such as the random praise words shown for combos, and keeps
 * each one as a map entity until its animation finishes. Each instance comes from a shared
 * InstancePool. The private initialize resets its position, animation, tint and draw order, and
 * createVFX then adds it to exactly one entity list. Every createVFX overload funnels into the
 * sixteen-argument one, filling omitted values with no rotation, no flip and opaque white. Each
 * frame, update can follow a bone, then applies velocity and root-bone scale and offsets for
 * camera movement; paint draws the skeleton plus optional text at the text bone. When an animation
 * track completes the instance marks itself for removal and onDestroy returns it to the pool, so
 * initVFXPool must run before any createVFX call.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.screens.UpgradeShopScreen;
import app.normetia.ViewSpecialCharacter;
import autocomplete.DebugManager;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.InstancePool;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.SpineAnimationPlayer;
import game.hud.GameHud;

public class ComboTextVFX extends AnimatedGameObject {

    public boolean isImpVFX;
    /**
     * Set while _deallocateClass runs, so a nested call on the same instance returns at once
     * instead of deallocating twice or looping through the caller.
     */
    boolean blockDeallocation;
    private static final float COMBO_VFX_SCALE = 2.8f;
    public static InstancePool pool;
    /**
     * Animation ids are hashes of the animation names; these are the values passed as type to
     * createVFX and on to animation.select.
     */
    private static final int GOOD = PlatformService2.hashString("text_good");
    private static final int AMAZING = PlatformService2.hashString("text_amazing");
    private static final int AWESOME = PlatformService2.hashString("text_awesome");
    private static final int GREAT = PlatformService2.hashString("text_great");
    private static final int MIRACULOUS = PlatformService2.hashString("text_miraculous");
    private static final int MARVELLEOUS = PlatformService2.hashString("text_marvellous");
    private static final int NICE = PlatformService2.hashString("text_nice");
    private static final int SUPERB = PlatformService2.hashString("text_superb");
    private static final int SWEET = PlatformService2.hashString("text_sweet");
    private static final int WONDERFUL = PlatformService2.hashString("text_wonderful");
    private static final int BEAUTIFUL = PlatformService2.hashString("text_beautiful");

    /**
     * Variants picked in place of the ids above whenever GameHud.isNewUIEnabled is true.
     */
    private static final int GOOD_2 = PlatformService2.hashString("text_good2");
    private static final int AMAZING_2 = PlatformService2.hashString("text_amazing2");
    private static final int AWESOME_2 = PlatformService2.hashString("text_awesome2");
    private static final int GREAT_2 = PlatformService2.hashString("text_great2");
    private static final int MIRACULOUS_2 = PlatformService2.hashString("text_miraculous2");
    private static final int MARVELLEOUS_2 = PlatformService2.hashString("text_marvellous2");
    private static final int NICE_2 = PlatformService2.hashString("text_nice2");
    private static final int SUPERB_2 = PlatformService2.hashString("text_superb2");
    private static final int SWEET_2 = PlatformService2.hashString("text_sweet2");
    private static final int WONDERFUL_2 = PlatformService2.hashString("text_wonderful2");
    private static final int BEAUTIFUL_2 = PlatformService2.hashString("text_beautiful2");

    /**
     * The 2x and 3x tables hold the same five ids and the 4x and 5x tables the same six, so combos
     * 2 and 3 draw from one set and combos 4 and 5 from another.
     */
    private static final int[] combo2VFX = {SWEET, NICE, GOOD, WONDERFUL, GREAT};
    private static final int[] combo3VFX = {SWEET, NICE, GOOD, WONDERFUL, GREAT};
    private static final int[] combo4VFX = {AMAZING, SUPERB, AWESOME, MIRACULOUS, MARVELLEOUS, BEAUTIFUL};
    private static final int[] combo5VFX = {AMAZING, SUPERB, AWESOME, MIRACULOUS, MARVELLEOUS, BEAUTIFUL};

    private static final int[] combo2VFX_2 = {SWEET_2, NICE_2, GOOD_2, WONDERFUL_2, GREAT_2};
    private static final int[] combo3VFX_2 = {SWEET_2, NICE_2, GOOD_2, WONDERFUL_2, GREAT_2};
    private static final int[] combo4VFX_2 = {AMAZING_2, SUPERB_2, AWESOME_2, MIRACULOUS_2, MARVELLEOUS_2, BEAUTIFUL_2};
    private static final int[] combo5VFX_2 = {AMAZING_2, SUPERB_2, AWESOME_2, MIRACULOUS_2, MARVELLEOUS_2, BEAUTIFUL_2};

    /**
     * Built once per instance in initialize() and reused each time the pool hands the instance out
     * again; it is reset and nulled in _deallocateClass.
     */
    private BoneAnimationController vfxAnimation;
    private Bone bone;
    /**
     * Bone named "coin" in the vfx2 skeleton, used by paint as the anchor for displayText.
     */
    private Bone textBone;
    private boolean flipX;
    /**
     * Entity this effect is drawn just above; cleared by deallocate and _deallocateClass so the
     * pooled instance does not hold it.
     */
    private GameEntity caller;
    private boolean moveWithBone;
    private boolean removeOnAnimComplete;

    public ComboTextVFX() {
        super(380);
        // Builds the skeleton controller up front, so each reuse only has to reset the pose and
        // select an animation.
        initialize();
    }

    public static ComboTextVFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scale, boolean flipX, float r, float g, float b, float a, GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, track, rotation, scale, flipX, r, g, b, a, null, caller, true, false);
    }
    /**
     * Takes an instance from the pool, initializes it, registers it for updating and drawing, and
     * returns it, or returns null when the pool yields nothing.
     */
    public static ComboTextVFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scale, boolean flipX, float r, float g, float b, float a, Bone bone, GameEntity caller, boolean shouldScaleX, boolean shouldScaleY) {
        ComboTextVFX vfx = (ComboTextVFX) pool.obtain(ComboTextVFX.class);
        // A null from obtain is treated as an exhausted pool: the call is logged and no effect is
        // shown, so callers must check for null.
        if ( vfx == null ) {
            DebugManager.logInfo("VFX Pool Empty");
            return null;
        }
        vfx.initialize(type, x, y, moveWithBone, track, rotation, scale, flipX, r, g, b, a, bone, caller, shouldScaleX, shouldScaleY);
        vfx.gameObject = null;
        // The effect goes into exactly one list: the upgrade shop's effectList if that screen and
        // its list exist, otherwise ViewSpecialCharacter.entities if set, otherwise the GameMap.
        if ( UpgradeShopScreen.getInstance() != null && UpgradeShopScreen.getInstance().effectList != null) {
            UpgradeShopScreen.getInstance().effectList.add(vfx);
        } else {
            ObjectArrayList ob = ViewSpecialCharacter.entities;
            if(ob!=null){
                ob.add(vfx);
            }else{
                GameMap.getInstance().addEntity(vfx);
            }
        }
        return vfx;
    }
    public static ComboTextVFX createVFX(int type, float x, float y, int track, GameEntity caller) {
        return createVFX(type, x, y, false, track, 0.0f, 1.0f, false,1f,1f,1f,1f,caller);
    }
    public static ComboTextVFX createVFX(int type, float x, float y, int track, float scale, GameEntity caller) {
        return createVFX(type, x, y, false, track, 0.0f, scale, false,1f,1f,1f,1f,caller);
    }
    public static ComboTextVFX createVFX(int type, Vector32 position, boolean moveWithBone, int track, GameEntity caller) {
        return createVFX(type, position.x, position.y, moveWithBone, track, 0.0f, 1.0f,false,1f,1f,1f,1f, caller);
    }
    public static ComboTextVFX createVFX(int type, Vector32 position, boolean moveWithBone, int track, float rotation, float scale, GameEntity caller) {
        return createVFX(type, position.x, position.y, moveWithBone, track, rotation, scale, false,1f,1f,1f,1f, caller);
    }
    public static ComboTextVFX createVFX(int type, Vector32 position, boolean moveWithBone, int track, float rotation, float scale, boolean flipX, GameEntity caller) {
        return createVFX(type, position.x, position.y, moveWithBone, track, rotation, scale, flipX,1f,1f,1f,1f, caller);
    }
    public static ComboTextVFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scale, boolean flipX, GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, track, rotation, scale, flipX,1f,1f,1f,1f, caller);
    }
    public static ComboTextVFX createVFX(int type, float x, float y, boolean moveWithBone, int track, GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, track, 0.0f, 1.0f, false,1f,1f,1f,1f, caller);
    }
    public static ComboTextVFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scale, GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, track, rotation, scale, false,1f,1f,1f,1f, caller);
    }
    public static ComboTextVFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scale, int r, int g, int b, int a, GameEntity caller) {
        // Converts 0–255 channels to the 0–1 floats used by the tint; for example r = 128 gives
        // 128 / 255 ≈ 0.502.
        return createVFX(type, x, y, moveWithBone, track, rotation, scale, false,r/255.0f,g/255.0f,b/255.0f,a/255.0f, caller);
    }
    public static ComboTextVFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scale, Color color, GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, track, rotation, scale, false,color.r,color.g,color.b,color.a, caller);
    }
    public static ComboTextVFX createVFX(int type, Bone bone, boolean moveWithBone, int track, GameEntity caller) {
        // The x and y of 0 are placeholders, because initialize takes the start position from the
        // bone whenever one is given.
        return createVFX(type, 0f, 0f, moveWithBone, track, 0.0f, 1.0f, false,1f,1f,1f,1f,bone, caller, true, false);
    }
    public static ComboTextVFX createVFX(int type, Bone bone, boolean moveWithBone, int track, boolean flipX, GameEntity caller) {
        return createVFX(type, 0f, 0f, moveWithBone, track, 0.0f, 1.0f, flipX,1f,1f,1f,1f,bone, caller, true, false);
    }
    public static ComboTextVFX createVFX(int type, Bone bone, boolean moveWithBone, int track, float scale, GameEntity caller) {
        return createVFX(type, 0f, 0f, moveWithBone, track, 0.0f, scale, false,1f,1f,1f,1f,bone, caller, true, false);
    }
    public static ComboTextVFX createVFX(int type, Bone bone, boolean moveWithBone, int track, GameEntity caller, boolean shouldScaleY) {
        return createVFX(type, 0f, 0f, moveWithBone, track, 0.0f, 1.0f, false,1f,1f,1f,1f,bone, caller, true, shouldScaleY);
    }
    private float offset;

    public void initialize() {
        vfxAnimation = new BoneAnimationController(this, GameAssets.vfx2Skeleton);
        textBone = vfxAnimation.skeletonBridge.skeleton.findBone("coin");
    }

    private void initialize(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scale, boolean flipX, float r, float g, float b, float a, Bone bone, GameEntity caller, boolean shouldscalex, boolean shouldscaley) {

        // A bone takes priority over x and y, so the effect starts at the bone's current world
        // position.
        if(bone !=null){
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }else{
            position.x = x;
            position.y = y;
        }

        // Every effect starts out removing itself when its animation completes.
        removeOnAnimComplete = true;
        velocity.setXY(0,0);
        drawOnGUILayer = false;
        drawOnGUILayerOnTopOfScreens = false;

        // moveWithBone is forced false without a bone, so update never reads a null bone.
        this.moveWithBone = moveWithBone && bone != null;
        this.bone = bone;

        this.type = type;
        // Cleared so text set on an earlier use of this pooled instance is not drawn again.
        displayText = null;
        setScale(scale);
        this.rotation = rotation;
        this.flipX = flipX;
        this.caller = caller;

        // Places the effect one step above its caller; for example, a caller with drawOrder 10
        // gives this effect 11.
        if(caller!=null) {
            baseDrawOrder = caller.baseDrawOrder + 1;
        }

        if(caller!=null) {
            drawOrder = caller.drawOrder + 1;
        }

        animation = vfxAnimation;
        // Resets bones and slots left by the previous animation on this reused skeleton before the
        // new one is selected.
        animation.skeletonBridge.skeleton.setToSetupPose();
        animation.select(type, true, track);

        tintColor.set(r, g, b, a);

        // The tint is applied to the whole skeleton, so a = 0.5 draws the effect at half opacity.
        animation.skeletonBridge.skeleton.setColor(tintColor);

        updateObjectBounds();
        setVolume();
        animation.refresh();
        animation.refresh();
        // A pooled instance was marked for removal at the end of its last use, so the flag is
        // cleared here.
        setRemove(false);

        int currentCanvasID = GameManager.currentCanvas.viewId;
        // The effect counts as a GUI entity unless the current canvas view id is one of these two
        // values.
        isGUIEntity = (currentCanvasID != 500 && currentCanvasID != 524);

        // Only callers with this ID route the effect through the above-GUI draw list in paint.
        shouldAddToAboveGUIDrawList = caller != null && caller.ID == 377;
    }

    private String displayText;
    public void setDisplayText(String displayText){
        this.displayText = displayText;
    }

    /**
     * Combos above 5 are clamped to 5 and combos below 2 play nothing; for example, combo 7
     * becomes 5 and picks from the 4x/5x word set.
     */
    public static void playComboVFX(int combo){
        DebugManager.logInfo("combo: " + combo);

        if(combo>5) combo = 5;
        switch(combo){
            case 2:
                playTextVFX(getRandom2XComboVFX(), null);
                break;
            case 3:
                playTextVFX(getRandom3XComboVFX(), null);
                break;
            case 4:
                playTextVFX(getRandom4XComboVFX(), null);
                break;
            case 5:
                playTextVFX(getRandom5XComboVFX(), null);
                break;
        }
    }

    /**
     * The index comes from randomIntBelow with the table length as its bound, taken from the
     * new-UI table or the original one.
     */
    public static int getRandom2XComboVFX(){
        if (GameHud.isNewUIEnabled) {
            return combo2VFX_2[PlatformService2.randomIntBelow(combo2VFX_2.length)];
        }
        return combo2VFX[PlatformService2.randomIntBelow(combo2VFX.length)];
    }

    public static int getRandom3XComboVFX(){
        if (GameHud.isNewUIEnabled) {
            return combo3VFX_2[PlatformService2.randomIntBelow(combo3VFX_2.length)];
        }
        return combo3VFX[PlatformService2.randomIntBelow(combo3VFX.length)];
    }

    public static int getRandom4XComboVFX(){
        if (GameHud.isNewUIEnabled) {
            return combo4VFX_2[PlatformService2.randomIntBelow(combo4VFX_2.length)];
        }
        return combo4VFX[PlatformService2.randomIntBelow(combo4VFX.length)];
    }

    public static int getRandom5XComboVFX(){
        if (GameHud.isNewUIEnabled) {
            return combo5VFX_2[PlatformService2.randomIntBelow(combo5VFX_2.length)];
        }
        return combo5VFX[PlatformService2.randomIntBelow(combo5VFX.length)];
    }

    public static void playTextVFX(int type, String text){
        // Centred on screen at scale 2.8 on track 1, with no caller, so draw order is not tied to
        // another entity.
        ComboTextVFX vfx = ComboTextVFX.createVFX(type, GameManager.screenWidth / 2, GameManager.screenHeight / 2, false, 1,0, COMBO_VFX_SCALE, null);
        if (vfx != null) {
            // Overrides the false set in initialize, so the combo text is drawn on the GUI layer.
            vfx.drawOnGUILayer = true;
            vfx.setDisplayText(text);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean shouldUpdateObject(Bounds bounds) {
        return true;
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box centred on position, since the effect takes part in no collisions.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    public boolean onCollision(AnimatedGameObject obj) {
        return false;
    }

    @Override
    public void resetGameObject() {
        velocity.setXY(0,0);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds bounds) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Bounds bounds) {
        // Unlike the always-true visibility check above, sound only counts when the effect's
        // position lies inside the given bounds.
        return bounds.containsPoint(position);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    private boolean shouldAddToAboveGUIDrawList = false;

    @Override
    public void update() {

        // moveWithBone is only set with a bone (the position overloads pass none), which is read
        // every frame.
        if(moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        // Velocity is added after the bone snap, so while following a bone it only shifts the
        // effect within a single frame.
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        
        // Flip and root scale are applied before refresh so the pose computed this frame uses
        // them.
        animation.skeletonBridge.skeleton.setFlipX(flipX);

        animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        animation.refresh();

        // Moves the effect against the camera's speed times deltaTime; for example, a camera speed
        // of 100 at deltaTime 0.016 shifts it by 1.6 units.
        if(CameraFollowObject.getInstance() != null) {
            position.x -= (deltaTime) * CameraFollowObject.getInstance().speedVector.x;
            position.y -= (deltaTime) * CameraFollowObject.getInstance().speedVector.y;
        }
    }

    public void setVelocity(float x, float y) {
        velocity.x = x;
        velocity.y = y;
    }

    private void removeVFX() {
        setRemove(true);
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public void animationStateComplete(int track) {
        // Any track finishing ends the effect, because track is not checked.
        if(removeOnAnimComplete) {
            removeVFX();
        }
    }

    @Override
    public void animationEvent (int animId, float trackTime, String eventName) {
    }

    @Override
    public void _deallocateClass() {
        // The flag is set before the caller is deallocated, so a call that comes back to this
        // instance stops at the guard above.
        if(blockDeallocation) return;
        blockDeallocation = true;
        if(caller != null) {
            caller._deallocateClass();
        }
        caller = null;
        bone = null;
        if(vfxAnimation != null) {
            // The controller is reset before the reference is dropped, and super._deallocateClass
            // runs last, after this class's fields are cleared.
            vfxAnimation.reset();
        }
        vfxAnimation = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void deallocate() {
        // Only the caller link is dropped here; the animation controller is kept so the instance
        // can be reused from the pool.
        caller = null;
    }

    @Override
    public void onDestroy() {
        // Hands the instance back to the pool, where createVFX can obtain and re-initialize it.
        pool.recycle(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector32 cameraOffset) {
        if (hide) {
            return;
        }

        // The first paint adds the effect to the GUI list and sets the flag; the next paint takes
        // the else branch, draws the skeleton and clears the flag, so each frame is queued once
        // and drawn once.
        if(shouldAddToAboveGUIDrawList && !ignoreGUIListFlagAfterAdding) {
            GameMap.getInstance().addToGuiList(this);
            ignoreGUIListFlagAfterAdding = true;
        } else {
            ignoreGUIListFlagAfterAdding = false;
            SpineAnimationPlayer.drawLayer(polyBatch, animation.skeletonBridge.skeleton, cameraOffset);
        }
        if(displayText!=null){
            // Text is drawn over the skeleton at the text bone whenever displayText is set, even
            // on a paint that only queues the effect.
            GameSettings.brownFont.drawText(polyBatch, displayText, textBone, cameraOffset);
        }
    }

    public void setAttachment(String boneName, String attachment){
        animation.skeletonBridge.skeleton.setAttachment(boneName, attachment);
    }

    public static void initVFXPool() {
        try {
            pool = new InstancePool();
            // Creates the pool with 20 preallocated instances; a failure is logged rather than
            // thrown.
            pool.preallocate(ComboTextVFX.class, 20);
        } catch (Exception e) {
            DebugManager.logInfo("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    public static void _deallocateStatic() {
        if(pool != null) {
            // Goes through every allocation list in the pool, deallocating each non-null entry as
            // a ComboTextVFX, then clears the list.
            Object[] objectArr = pool.pools.valueArray();
            for (int index = 0; index < pool.pools.size(); index++) {
                ObjectArrayList allocationList = (ObjectArrayList) objectArr[index];
                for (int index2 = 0; index2 < allocationList.size(); index2++) {
                    if (allocationList.get(index2) != null) {
                        ((ComboTextVFX) allocationList.get(index2))._deallocateClass();
                    }
                }
                allocationList.clear();
            }
            // The pool is disposed and the static reference nulled, so initVFXPool must run again
            // before effects can be created.
            pool.dispose();
        }
        pool = null;
    }
}
