/*
 * Shows a resource badge as a Spine skeleton that follows a parent bone and is labelled with a
 * level. Its name picks the animation set and the amount. updateCount either finishes at once or
 * starts a per-frame countdown, which update runs down before switching to the looping done
 * animation. setBone must be called before update, because update reads the bone's world position.
 */
package app.levelselect;

import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.objects.SkeletonHolder;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.SpineAnimationPlayer;

public class ResourceBadge implements SkeletonListener {
    public SpineAnimationPlayer animator;
    public AnimatorImpl hitBox;
    public int doneAnimation;
    public int glowAnimation;
    public int idleAnimation;
    public int level;
    public int pendingCount;
    public Bone bone;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public final String type;
    public Bone levelBone;
    public int amount;

    public ResourceBadge(String name, SkeletonHolder skeletonHolder) {
        this.animator = new SpineAnimationPlayer(this, skeletonHolder);
        this.hitBox = new AnimatorImpl(this.animator.skeleton);
        // A name of "coins-5" gives type "coins", amount 5, and animation ids from "coin_done",
        // "coin_glow" and "coin_idle"; without a dash the amount stays 1.
        String[] parts = name.split("-");
        String prefix = parts[0];
        this.type = prefix;
        this.amount = 1;
        if (parts.length > 1) {
            this.amount = Integer.parseInt(parts[1]);
        }
        if (this.type.equals("coins")) {
            prefix = "coin";
        } else if (this.type.equals("gems")) {
            prefix = "gem";
        }
        this.doneAnimation = PlatformService2.hashString(prefix + "_done");
        this.glowAnimation = PlatformService2.hashString(prefix + "_glow");
        this.idleAnimation = PlatformService2.hashString(prefix + "_idle");
        this.levelBone = this.animator.skeleton.findBone("level");
        // A value of -1 means no countdown is pending.
        this.pendingCount = -1;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int index) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int index, int killedByAnimation) {

    }

    @Override
    public void animationEventOfSkeleton(int i, float f, String name) {

    }

    public boolean isGlowing() {
        return this.animator.animationIndex == this.glowAnimation;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        SpineAnimationPlayer.draw(polygonSpriteBatch, this.animator.skeleton);
        this.hitBox.paint(polygonSpriteBatch, Vector32.ZERO);
        GameSettings.brownFont.drawAtBoneScaled(polygonSpriteBatch, "Lvl " + this.level, this.levelBone, this.scaleY);
    }

    public void playGlow() {
        this.animator.setAnimationLooping(this.glowAnimation, true);
    }

    public void updateCount(int count) {
        // Zero plays the done animation at once; any other count starts the countdown in update.
        if (count == 0) {
            this.animator.setAnimationLooping(this.doneAnimation, true);
        } else {
            this.pendingCount = count;
        }
    }

    public void playIdle() {
        this.animator.setAnimationLooping(this.idleAnimation, true);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBone(Bone bone) {
        this.bone = bone;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void update() {
        // With a count of 3, the third update brings it to 0 and plays done. The next update sets
        // it to -1, which stops the countdown.
        if (this.pendingCount > -1) {
            int remaining = this.pendingCount - 1;
            this.pendingCount = remaining;
            if (remaining == 0) {
                this.animator.setAnimationLooping(this.doneAnimation, true);
            }
        }
        this.animator.skeleton.setX(this.bone.getWorldX());
        this.animator.skeleton.setY(this.bone.getWorldY());
        // The root bone takes scaleX, while the level label in draw uses scaleY.
        this.animator.skeleton.getRootBone().setScale(this.scaleX);
        this.animator.update();
        this.hitBox.update();
    }
}
