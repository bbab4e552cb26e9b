/*
 * Builds a reward bubble fixed to a bone outside it: one reward-bubble skeleton plus one
 * BoosterWidget per reward string, each placed on the skeleton's "rewardIconN" bone. The bubble
 * stays hidden on the blank animation until showBubble plays "bubbleN" once, and the completion
 * callback sets it back to blank. The caller must call update each frame to follow the anchor
 * bone's position and scale, and render to draw it; dispose releases the player and widgets and
 * nulls them, so the object cannot be used afterwards.
 */
package app.liveevent;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.economy.PlayerSettings;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LabeledBitmapObject;
import com.taltavik.platform.SpineAnimationPlayer;

public class RewardBubble implements SkeletonListener {

    public int bubbleAnim;
    public int blankAnim;
    public SpineAnimationPlayer animator;
    public ObjectArrayList rewards;
    /**
     * Added to the scale of customer-thumbnail widgets only; for example, a bone scale of 1.0
     * times a scale of 0.5, plus 0.7, gives 1.2.
     */
    public float yOffset;
    public Bone anchorBone;

    public RewardBubble(Bone anchorBone, String[] rewardStrings) {
        this.blankAnim = PlatformService2.hashString("blank");
        this.yOffset = 0.7F;
        this.anchorBone = anchorBone;
        GameAssets.loadRewardBubble();
        GameAssets.loadPackBoosters();
        this.animator = new SpineAnimationPlayer(this, GameAssets.rewardBubbleSkeleton);
        this.animator.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
        this.animator.setAnimationLooping(this.blankAnim, true);
        this.animator.update();
        this.animator.update();
        // The bubble animation is picked by reward count; for example, three reward strings select
        // "bubble3".
        this.bubbleAnim = PlatformService2.hashString("bubble" + rewardStrings.length);
        this.rewards = new ObjectArrayList();
        int i = 0;
        while (i < rewardStrings.length) {
            // Each entry is "key-count", optionally followed by "-label".
            String[] parts = rewardStrings[i].split("-");
            String rewardKey = parts[0];
            // Integer.parseInt throws if the count is not a number, and an entry with no "-" fails
            // on parts[1].
            int rewardCount = Integer.parseInt(parts[1]);
            Skeleton skeleton = this.animator.skeleton;
            // Icon bones are numbered from 1, and i is advanced here because the while loop has no
            // other increment.
            int bone = i + 1;
            i = bone;
            Bone iconBone = skeleton.findBone("rewardIcon" + bone);
            // A key that cannot be resolved is replaced by 1000 coins.
            String resolvedKey = PlayerSettings.resolveCustomerReward(rewardKey);
            if (resolvedKey == null) {
                resolvedKey = "coins";
                rewardCount = 1000;
            }
            BoosterWidget widget;
            // A reward whose key contains "customer" in any case, but not "more", shows a customer
            // thumbnail instead of a booster icon.
            if (resolvedKey.toLowerCase().contains("customer")
                    && !resolvedKey.contains("more")) {
                widget = new LabeledBitmapObject(resolvedKey, iconBone, rewardCount,
                        GameAssets.loadCustomerThumbnail(resolvedKey), 0.12F);
            } else if (rewardCount >= 999 && parts.length > 2 && PlayerSettings.hasBooster(resolvedKey)) {
                String label = parts[2];
                widget = new BoosterWidget(resolvedKey, iconBone, 999, true,
                        GameAssets.packBoostersSkeleton, 100);
                widget.setTextRenderer(GameSettings.yellowFont);
                widget.setLongText(label);
            } else {
                widget = new BoosterWidget(resolvedKey, iconBone, rewardCount, true,
                        GameAssets.packBoostersSkeleton, 100);
                widget.setTextRenderer(GameSettings.yellowFont);
            }
            this.rewards.add(widget);
        }
    }

    public void dispose() {
        // After this the object cannot be used: update and render would dereference the nulled
        // player and list.
        if (this.animator != null) {
            this.animator.disposeResources();
        }
        this.animator = null;
        for (int i = 0; i < this.rewards.size(); i++) {
            ((BoosterWidget) this.rewards.get(i)).dispose();
        }
        this.rewards = null;
        this.anchorBone = null;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationIndex) {
        if (animationIndex == this.bubbleAnim) {
            this.animator.setAnimationLooping(this.blankAnim, true);
        }
    }

    public void render(PolygonSpriteBatch batch) {
        if (this.animator.animationIndex == this.blankAnim) {
            return;
        }
        SpineAnimationPlayer.draw(batch, this.animator.skeleton);
        for (int i = 0; i < this.rewards.size(); i++) {
            ((BoosterWidget) this.rewards.get(i)).drawWithOverlay(batch);
        }
    }

    public void showBubble() {
        // The bubble only starts from the hidden state, so repeated calls while it is playing do
        // not restart it.
        if (this.animator.animationIndex == this.blankAnim) {
            this.animator.setAnimationLooping(this.bubbleAnim, false);
            this.animator.update();
            this.animator.update();
        }
    }

    public void update(float scale) {
        // The bubble's scale follows the anchor bone's X scale times the caller's scale, and each
        // widget is scaled and placed from its own icon bone's world position.
        this.animator.skeleton.getRootBone().setScale(this.anchorBone.getScaleX() * scale);
        this.animator.skeleton.setPosition(this.anchorBone.getWorldX(), this.anchorBone.getWorldY());
        this.animator.update();
        for (int i = 0; i < this.rewards.size(); i++) {
            BoosterWidget widget = (BoosterWidget) this.rewards.get(i);
            if (widget instanceof LabeledBitmapObject) {
                widget.setBaseScale((widget.anchorBone.getScaleX() * scale) + this.yOffset);
            } else {
                widget.setBaseScale(widget.anchorBone.getScaleX() * scale);
            }
            widget.placeAt(widget.anchorBone.getWorldX(), widget.anchorBone.getWorldY(), widget.baseScale);
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int eventIndex) {
    }
}
