/*
 * Spine skeleton sprite that runs a four-state animation machine. resolveAnimations hashes four
 * animation names into animIndices, and setState plays the matching key, looping for state 1 and
 * once for the others. The completion callback moves states 0 and 2 on to looping state 1 and
 * reports finished state 2 and 3 animations to the EntityFilter listener. A CollisionShape built
 * over the skeleton supplies hit testing and the left/right/top/bottom bounds, and it is refreshed
 * after each skeleton move or update. initialize must run first, because it sets the skeleton,
 * animator and animIndices that the other methods read, and dispose releases them again.
 */
package com.taltavik.gamemanager;

import app.collections.EntityFilter;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.shop.ItemLayout;
import collision.AnimatorImpl;
import collision.CollisionShape;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.platform.SpineCompat;
import food.IapPack;

public class SkeletonSprite extends SpriteNode implements SkeletonListener {

    public SpineAnimationPlayer skeleton;
    public CollisionShape animator;
    public boolean disposed = false;
    public boolean inputEnabled = true;
    /**
     * Value last passed to setState, nominally 0 to 3. containsPoint compares it with 2 to avoid
     * restarting the hit animation.
     */
    public int state;

    /**
     * Key last passed to playAnimation. At -999 (the setup pose), onUpdate stops advancing the
     * player.
     */
    public int currentAnim;
    /**
     * Milliseconds left hidden. onUpdate subtracts 16.6666 per call and draws are skipped while it
     * is positive, so 50 takes four updates, because three steps leave 0.0002.
     */
    public float hideTimer = 0;
    /**
     * The value -1 leaves the player's time scale untouched in onUpdate.
     */
    public float timeScale = 1;
    public String label;
    /**
     * Bit set of FLAG_* values choosing what onUpdate copies from rootBone to this skeleton each
     * update. FLAG_POS copies the scale, FLAG_X the rotation and FLAG_Y the color of rootBone's
     * skeleton.
     */
    public short boneFlags = 0;
    public Bone rootBone;
    public static final int FLAG_POS = 1 << 2;
    public static final int FLAG_X = 1 << 3;
    public static final int FLAG_Y = 1 << 4;

    public ItemLayout boosterGrid;
    public Bone barScaleBone;
    public Bone barCountBone;
    public Bone barLevelBone;
    public Bone restaurantIconBone;
    public Bone boosterTimePanelBone;
    public Bone levelNumberBone, levelBone, countBone, timeBone;
    public boolean started;
    public int[] animIndices;

    public SkeletonSprite(int id) {
        super(id);
    }

    public static SkeletonSprite createSkeleton(int id, SpineAnimationPlayer skeleton, float x, float y, String[] animation, EntityFilter filter) {
        SkeletonSprite obj = new SkeletonSprite(id);
        initialize(skeleton, (int) x, (int) y, animation, filter, obj);
        return obj;

    }

    /**
     * Order matters here. The skeleton is updated and the animator refreshed before setPosition
     * reads bounds, and resolveAnimations fills animIndices before setState(0) indexes it. The
     * listener is assigned after that first state, and started is set only after position and
     * update.
     */
    public static void initialize(SpineAnimationPlayer skeleton, int x, int y, String[] animation, EntityFilter filter, SkeletonSprite obj) {
        obj.skeleton = skeleton;
        obj.timeBone = skeleton.skeleton.findBone("time");
        obj.animator = new AnimatorImpl(skeleton.skeleton);
        obj.skeleton.update();
        obj.animator.refresh();
        obj.visible = true;
        skeleton.attachOwner(obj);
        obj.resolveAnimations(animation);
        obj.setState(0);
        obj.listener = filter;
        obj.setPosition(x, y);
        obj.onUpdate();
        obj.started = true;

        obj.countBone = skeleton.skeleton.findBone("count");
        obj.levelBone = skeleton.skeleton.findBone("level");
        obj.levelNumberBone = skeleton.skeleton.findBone("levelNumber");
    }


    @Override
    public void drawWithDebug(PolygonSpriteBatch batch) {
        // A hidden timer or invisibility skips both the skeleton and the animator draw.
        if (hideTimer > 0 || !(visible))
            return;
        SpineAnimationPlayer.draw(batch, skeleton.skeleton);
        animator.draw(batch, Vector32.ZERO);

        if(label != null){
            Bitmap.drawTextRed(batch, label, left, getY());
        }
    }

    @Override
    public void drawBounds(PolygonSpriteBatch batch) {
    }

    @Override
    public void setPosition(float x, float y) {
        // Bounds come from the refreshed collision shape rather than from width and height as in
        // SpriteNode, so they follow the skeleton's posed extent.
        posX = x;
        posY = y;
        skeleton.skeleton.setPosition(x, y);
        animator.refresh();
        left = (int) animator.getLeft();
        right = (int) animator.getRight();
        top = (int) animator.getTop();
        bottom = (int) animator.getBottom();
    }

    @Override
    public void nextFrame() {

    }

    @Override
    public void onUpdate() {
        if (hideTimer > 0) {
            hideTimer -= 16.6666f;
            return;
        }

        // The copies run only when a flag is set and a source bone is attached, and they happen
        // even in the setup pose.
        if (boneFlags != 0 && rootBone != null) {
            if ((boneFlags & FLAG_POS) != 0) {
                final Bone bone = rootBone;
                skeleton.skeleton.getRootBone().setScale(bone.getScaleX(), bone.getScaleY());
            }

            if ((boneFlags & FLAG_X) != 0) {
                final Bone bone = rootBone;
                skeleton.skeleton.getRootBone().setRotation(bone.getRotation());
            }

            if ((boneFlags & FLAG_Y) != 0) {
                final Bone bone = rootBone;
                skeleton.skeleton.setColor(bone.getSkeleton().getColor());
            }
        }


        if(currentAnim == -999)return;

        if (timeScale != -1)
            skeleton.setTimeScale(timeScale);

        // The player advances first and the shape is refreshed second, so hit tests and bounds
        // match the newly posed skeleton.
        skeleton.update();
        animator.refresh();
    }

    /**
     * Raw shape test with no visibility check and no state change, unlike containsPoint.
     */
    public boolean hitTest(int x, int y) {
        return animator.containsPoint(x, y);
    }

    public void onAnimationFinished() {
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i2) {

    }

    public void drawSkeleton(PolygonSpriteBatch batch, boolean z) {
        if (hideTimer > 0 || !(visible))
            return;

        SpineAnimationPlayer.drawWithFlag(batch, skeleton.skeleton, z);
        // After the flagged skeleton draw, the standard alpha blend is set again before the
        // animator draws.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        animator.draw(batch, Vector32.ZERO);

        if(label != null){
            Bitmap.drawTextRed(batch, label, left, getY());
        }
    }

    public void drawLabel(PolygonSpriteBatch batch, String text) {
        if (text != null) {
            // Requires boosterTimePanelBone, which only setupBoosterGrid assigns, and only when
            // the pack has boosterTimeText. The text is centred on the bone and scaled by its X
            // scale.
            GameSettings.brownFont.drawCentered(batch, text, boosterTimePanelBone.getWorldX(), boosterTimePanelBone.getWorldY(), boosterTimePanelBone.getScaleX());
        }
    }

    public void resetState() {
        setState(0);
    }

    public void playAnimation(int key, boolean loop) {
        // -999 calls setBonesToSetupPose() instead of starting an animation; currentAnim records
        // the key either way.
        if (key == -999)
            skeleton.skeleton.setBonesToSetupPose();
        else {
            skeleton.setAnimationLooping(key, loop);
        }
        currentAnim = key;
    }

    /**
     * Reads exactly indices 0 to 3, so the array needs at least four entries. A null name becomes
     * -999, which playAnimation shows as the setup pose for that state.
     */
    public int[] resolveAnimations(String[] animations) {
        final String a0 = animations[0];
        int a00 = a0 != null ? PlatformService2.hashString(a0) : -999;

        final String a1 = animations[1];
        int a11 = a1 != null ? PlatformService2.hashString(a1) : -999;

        final String a2 = animations[2];
        int a22 = a2 != null ? PlatformService2.hashString(a2) : -999;

        final String a3 = animations[3];
        int a33 = a3 != null ? PlatformService2.hashString(a3) : -999;

        int[] anims = new int[]{a00, a11, a22, a33};
        this.animIndices = anims;
        return anims;
    }

    public void setupBoosterGrid(IapPack prizeItem) {
        Bone left = skeleton.skeleton.findBone("boosterGrid_left");
        Bone top = skeleton.skeleton.findBone("boosterGrid_top");
        Bone right = skeleton.skeleton.findBone("boosterGrid_right");
        Bone bottom = skeleton.skeleton.findBone("boosterGrid_bottom");
        // The grid is laid out between four named bones of this skeleton and filled from the
        // pack's icon rows.
        boosterGrid = new ItemLayout(prizeItem.iconRewardRows, left, right, top, bottom, skeleton);

        if (prizeItem.boosterTimeText != null) {
            SpineCompat.setAttachmentSafe(skeleton.skeleton, "boosterTimePanel", "boosterTimePanel");
            boosterTimePanelBone = skeleton.skeleton.findBone("boosterTimePanel");
        }
    }

    public void bindBones() {
        barScaleBone = skeleton.skeleton.findBone("barScale");
        barCountBone = skeleton.skeleton.findBone("barCount");
        barLevelBone = skeleton.skeleton.findBone("level");

        restaurantIconBone = skeleton.skeleton.findBone("restaurantIcon");
    }

    /**
     * Unlike setPosition, the animator is not refreshed before the bounds are read, so they come
     * from its last refresh. Only the X scale of the bone is applied, uniformly to the root.
     */
    public void syncToBone(Bone bone) {
        posX = bone.getWorldX();
        posY = bone.getWorldY();

        skeleton.skeleton.setPosition(posX, posY);
        Bone bone1 = skeleton.skeleton.getRootBone();
        bone1.setScale(bone.getScaleX());
        left = (int) animator.getLeft();
        right = (int) animator.getRight();
        top = (int) animator.getTop();
        bottom = (int) animator.getBottom();
    }

    public void setState(int val) {
        state = val;
        // A value outside 0 to 3 is stored in state but plays nothing.
        switch (val) {
            case 0:
                playAnimation(animIndices[0], false);
                break;
            case 1:
                playAnimation(animIndices[1], true);
                break;
            case 2:
                playAnimation(animIndices[2], false);
                break;
            case 3:
                playAnimation(animIndices[3], false);
                break;
        }
    }

    @Override
    public int getId() {
        return spriteId;
    }

    @Override
    public float getX() {
        return posX;
    }

    @Override
    public float getY() {
        return posY;
    }

    @Override
    public void dispose() {
        // Re-entry guard. The flag is cleared at the end, so a second dispose call runs again
        // against the already nulled fields.
        if (disposed)
            return;
        disposed = true;
        if(skeleton != null)
            skeleton.disposeResources();
        skeleton = null;
        if (animator != null)
            animator.dispose();
        animator = null;
        rootBone = null;
        animIndices = null;
        super.dispose();
        disposed = false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {
        int[] anims = this.animIndices;
        // The first matching key wins, so if two states share an animation name the lower state's
        // branch runs. Completion of the looping state-1 key is ignored, and an unknown id does
        // nothing.
        if (id == anims[0]) {
            setState(1);
        } else if (id == anims[1]) {
        } else if (id == anims[2]) {
            if (listener != null)
                listener.rejects(this);
            setState(1);
            onAnimationFinished();
        } else if (id == anims[3]) {
            if (listener != null)
                listener.accepts(this);

        }
    }

    @Override
    public boolean containsPoint(int x, int y) {
        if (!visible) return false;

        final boolean res = animator.containsPoint(x, y);
        // A hit enters state 2 unless the sprite is already there, so repeated hits during the hit
        // animation do not restart it. When that animation finishes, the completion handler
        // returns the sprite to state 1.
        if (res && state != 2) {
            setState(2);

            if (started)
                GameSettings.showFirstPromoScreen();

        }
        return res;
    }

    @Override
    public void disposeSafely() {
        // Only drops references: skeleton and animator resources are not released, and the
        // SpriteNode frames are left in place.
        animator = null;
        skeleton = null;
        listener = null;
    }

    public boolean isPointInside(int x, int y) {
        return containsPoint(x, y);
    }

    @Override
    public boolean handleClick(int x, int y) {
        return hitTest(x, y);
    }

    public boolean handlePointerUp(int x, int y) {
        return hitTest(x, y);
    }

    public void reset() {
        resetState();
    }

    public void attachToBone(Bone bone) {
        syncToBone(bone);
    }

    /** The animations of the states, in state order (see resolveAnimations). */
    public void setStates(String[] states) {
        animIndices = resolveAnimations(states);
    }

    public void setStateIndex(int index) {
        setState(index);
    }
}
