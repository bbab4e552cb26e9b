/*
 * A level-clear progress bar drawn from its own skeleton, holding ResourceBadge slots built from a
 * restaurant's meta reward for a level. populateRewards creates the slots, so it must run before
 * update, draw or playReward; it picks the glowing slot, assigns level numbers, chooses the
 * starting bar animation and binds slots to bones. playReward claims a glowing first or last slot
 * directly, otherwise advances the bar animation. When that animation completes,
 * animationStateCompleteOfSkeleton loops its idle variant, claims the next slot and reports it to
 * the stored LevelClearScreen through spawnReward; update keeps the skeleton on the attach bone.
 */
package app.levelselect;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SkeletonListener;
import app.economy.PlayerSettings;
import maintenance.MetaRepairManager;
import app.objects.SkeletonHolder;
import app.restaurant.LevelRangeInfo;
import app.restaurant.RestaurantConfig;
import app.restaurant.UpgradeItemInfo;
import app.shop.LevelClearScreen;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineAnimationPlayer;

/**
 * Displays a reward progress bar with up to three reward slots.
 */
public class RewardBar implements SkeletonListener {

    /**
     * Ids are string hashes compared with skeletonView.animationIndex and with the id passed to
     * the completion callback.
     */
    public static final int blankAnimId = PlatformService2.hashString("blank");
    public static final int barA1AnimId = PlatformService2.hashString("barA1");
    public static final int barA2AnimId = PlatformService2.hashString("barA2");
    public static final int barA2IdleAnimId = PlatformService2.hashString("barA2_idle");
    public static final int barB1AnimId = PlatformService2.hashString("barB1");
    public static final int barB2AnimId = PlatformService2.hashString("barB2");
    public static final int barB2IdleAnimId = PlatformService2.hashString("barB2_idle");
    public static final int barB3AnimId = PlatformService2.hashString("barB3");
    public static final int barB3IdleAnimId = PlatformService2.hashString("barB3_idle");
    public final Bone rootBone;
    public SpineAnimationPlayer skeletonView;
    public AnimatorImpl collisionShape;
    public ResourceBadge[] slots;
    /**
     * When non-null and it fires, update calls playReward once with the stored listener and stops
     * it.
     */
    public FrameTimer timer;
    /**
     * scaleX scales the skeleton root every update; scaleY and scaleZ reach the slots only through
     * setRewardImages.
     */
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float scaleZ = 1.0f;
    public LevelClearScreen listener;

    public RewardBar(Bone attachPoint, SkeletonHolder skelMeta) {
        this.skeletonView = new SpineAnimationPlayer(this, skelMeta);
        this.collisionShape = new AnimatorImpl(skeletonView.skeleton);
        this.rootBone = attachPoint;
    }

    public void playReward(LevelClearScreen callback) {
        // Stored so the completion callback can report slots claimed after the bar animation ends.
        this.listener = callback;

        // A glowing first slot is claimed at once (count state 2) and the glow moves to the second
        // slot, without animating the bar.
        if (slots[0].isGlowing()) {
            slots[0].updateCount(2);
            if (slots.length > 1) {
                slots[1].playGlow();
            }
            if (callback != null) {
                callback.spawnReward(this, slots[0]);
            }
            return;
        }

        // Otherwise a glowing last slot is claimed at once; only when neither end glows does the
        // bar advance.
        if (slots[slots.length - 1].isGlowing()) {
            slots[slots.length - 1].updateCount(2);
            if (callback != null) {
                callback.spawnReward(this, slots[slots.length - 1]);
            }
            return;
        }

        int nextAnim = nextBarAnim(skeletonView.animationIndex);
        if (nextAnim == 123) {
            nextBarAnim(skeletonView.animationIndex);
        }
        skeletonView.setAnimation(nextAnim, 1);
    }

    public void reset() {
    }

    /**
     * Returns the first glowing slot in slot order, or null when none glows.
     */
    public ResourceBadge findAvailableSlot() {
        for (int i = 0; i < slots.length; i++) {
            ResourceBadge candidate = slots[i];
            if (candidate.isGlowing()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Filling chain: A1 to A2, B1 to B2, B2 idle to B3, B3 to B2; the fill animations A2, B2 and
     * B3 each end in animationStateCompleteOfSkeleton.
     */
    public final int nextBarAnim(int current) {
        if (current == barA1AnimId) return barA2AnimId;
        if (current == barB1AnimId) return barB2AnimId;
        if (current == barB2IdleAnimId) return barB3AnimId;
        if (current == barB3AnimId) return barB2AnimId;
        return 123;
    }

    public boolean isBarFinished() {
        // True while a fill animation, not an idle one, is current.
        return skeletonView.animationIndex == barA2AnimId || skeletonView.animationIndex == barB2AnimId || skeletonView.animationIndex == barB3AnimId;
    }

    public void update() {
        if (timer != null && timer.tickOnce()) {
            playReward(listener);
            timer.stopTimer();
        }
        // Slots update before the skeleton is moved to the attach bone's world position and
        // scaled.
        for (int i = 0; i < slots.length; i++) {
            slots[i].update();
        }
        skeletonView.skeleton.setX(rootBone.getWorldX());
        skeletonView.skeleton.setY(rootBone.getWorldY());
        skeletonView.skeleton.getRootBone().setScale(scaleX);
        skeletonView.update();
        collisionShape.update();
    }

    public void draw(PolygonSpriteBatch g) {
        // Drawn with a zero camera offset, so bone world positions are used as screen positions;
        // slots draw afterwards, on top of the bar.
        SpineAnimationPlayer.drawLayer(g, skeletonView.skeleton, Vector32.ZERO);
        for (int i = 0; i < slots.length; i++) {
            slots[i].draw(g);
        }
    }

    /**
     * Filters out any hammer rewards and, if none remain, adds a fallback reward
     * so the bar always has something to display.
     */
    public final String[] ensureRewards(String[] source, int seed) {
        // For example ["hammer-1", "coin-50"] becomes ["coin-50"]; ["hammer-1"] becomes
        // ["coin-100"] for an even seed and ["gem-1"] for an odd one.
        ObjectArrayList usableRewards = new ObjectArrayList();
        for (int i = 0; i < source.length; i++) {
            if (!source[i].contains("hammer")) {
                usableRewards.add(source[i]);
            }
        }
        String[] result = (String[]) usableRewards.toObjectArray();
        if (result.length == 0) {
            if (seed % 2 == 0) {
                usableRewards.add("coin-100");
            } else {
                usableRewards.add("gem-1");
            }
        }
        // The array is rebuilt here so a fallback added above is included.
        return (String[]) usableRewards.toObjectArray();
    }

    /**
     * Fills the bar with reward slots, marks the glowing slot and assigns a level to each slot.
     */
    public boolean populateRewards(int newLevelNumber, int highestLevelReached, RestaurantConfig data) {
        // The reward depends on the level and the rounded total purchased; null returns false and
        // leaves the slots unchanged.
        LevelRangeInfo newLevelReward = data.findMetaRewardFor(newLevelNumber, Math.round(PlayerSettings.getTotalAmountPurchased()));
        if (newLevelReward == null) {
            return false;
        }
        String[] rewards = newLevelReward.getValues();
        // Hammer rewards are filtered only while no repair window is open and canAffordRemaining
        // holds.
        if (!isRewardWindowOpen(data) && UpgradeItemInfo.canAffordRemaining(data)) {
            rewards = ensureRewards(rewards, highestLevelReached);
        }
        this.slots = new ResourceBadge[rewards.length];

        // create appropriate UI for each reward
        for (int ui = 0; ui < rewards.length; ui++) {
            String rewardString = rewards[ui];
            this.slots[ui] = new ResourceBadge(rewardString, GameAssets.metaRewardSkeleton);
        }
        if (this.slots.length != 1) {
            int selectedIndex = 0;

            //check which slot need to be glow and other cards levels
            for (int ui = 0; ui < this.slots.length; ui++) {
                //find mid slot index
                int midTarget = (newLevelNumber - (newLevelReward.minLevel + ui)) % this.slots.length;
                if (midTarget == 0) {
                    selectedIndex = ui;
                    break;
                }
            }
            this.slots[selectedIndex].playGlow();
            this.slots[selectedIndex].setLevel(highestLevelReached);

            // calculate levels for each card
            int priorOffset = selectedIndex - 1;
            for (int ui = 0; ui <= priorOffset; ui++) {
                this.slots[ui].updateCount(0);
                this.slots[ui].setLevel(highestLevelReached - (priorOffset - ui + 1));
            }
            int futureOffset = 1;
            // Starts right after the selected slot; later slots idle with levels highest + 1,
            // highest + 2.
            for (int ui = priorOffset + futureOffset + 1; ui < this.slots.length; ui++) {
                this.slots[ui].playIdle();
                this.slots[ui].setLevel(highestLevelReached + futureOffset);
                futureOffset += 1;
            }
        } else {
            this.slots[0].playGlow();
            this.slots[0].setLevel(highestLevelReached);
        }
        // Both read the slot array just built, and updateBarAnim reads the glow state set above.
        updateBarAnim();
        setRewardImages();
        return true;
    }

    /**
     * Assigns each slot its anchor bone from the skeleton and its scale.
     */
    public final void setRewardImages() {
        // Slots bind to "metaReward1" to "metaReward3" by position; only counts 1 to 3 get bones,
        // every slot gets scaled.
        if (this.slots.length == 1) {
            this.slots[0].setBone(this.skeletonView.skeleton.findBone("metaReward1"));
        } else if (this.slots.length == 2) {
            this.slots[0].setBone(this.skeletonView.skeleton.findBone("metaReward1"));
            this.slots[1].setBone(this.skeletonView.skeleton.findBone("metaReward2"));
        } else if (this.slots.length == 3) {
            this.slots[0].setBone(this.skeletonView.skeleton.findBone("metaReward1"));
            this.slots[1].setBone(this.skeletonView.skeleton.findBone("metaReward2"));
            this.slots[2].setBone(this.skeletonView.skeleton.findBone("metaReward3"));
        }
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i].setScale(this.scaleY, this.scaleZ);
        }
    }

    /**
     * One slot: blank; two: A1 if the first glows, else A2 idle; three: B1 if the first or second
     * glows, B2 idle if the third does, otherwise the animation is left as is.
     */
    public final void updateBarAnim() {
        if (this.slots.length == 1) {
            skeletonView.setAnimationLooping(blankAnimId, true);
        } else if (this.slots.length == 2) {
            if (this.slots[0].isGlowing()) {
                skeletonView.setAnimationLooping(barA1AnimId, true);
            } else {
                skeletonView.setAnimationLooping(barA2IdleAnimId, true);
            }
        } else if (this.slots.length == 3) {
            if (this.slots[0].isGlowing()) {
                skeletonView.setAnimationLooping(barB1AnimId, true);
            } else {
                if (this.slots[1].isGlowing()) {
                    skeletonView.setAnimationLooping(barB1AnimId, true);
                } else {
                    if (this.slots[2].isGlowing()) {
                        skeletonView.setAnimationLooping(barB2IdleAnimId, true);
                    }
                }
            }
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float eventTime, String eventLabel) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int trackIndexPre) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // The completed animation's id arrives as trackIndex; finishing A2 claims slot 1 and
        // reports it.
        if (trackIndex == barA2AnimId) {
            skeletonView.setAnimationLooping(barA2IdleAnimId, true);
            this.slots[1].updateCount(2);
            if (listener != null) {
                listener.spawnReward(this, this.slots[1]);
            }
        } else if (trackIndex == barB2AnimId) {
            // Finishing B2 claims slot 1 and moves the glow to slot 2, so the next playReward
            // claims it directly.
            skeletonView.setAnimationLooping(barB2IdleAnimId, true);
            this.slots[1].updateCount(2);
            this.slots[2].playGlow();
            if (listener != null) {
                listener.spawnReward(this, this.slots[1]);
            }
        } else if (trackIndex == barB3AnimId) {
            // Finishing B3 claims the last slot.
            skeletonView.setAnimationLooping(barB3IdleAnimId, true);
            this.slots[2].updateCount(2);
            if (listener != null) {
                listener.spawnReward(this, this.slots[2]);
            }
        }
    }

    /**
     * Checks the saved repair state.
     *
     * @param data restaurant config
     * @return true if a saved repair for this restaurant has passed its target time
     */
    public boolean isRewardWindowOpen(RestaurantConfig data) {
        PropertyMap repairSave = MetaRepairManager.getCurrentRepair();
        if (repairSave == null) {
            return false;
        }
        // Both values are stored as strings and parsed here; a non-numeric value throws
        // NumberFormatException.
        long targetMillis = Long.parseLong((String) repairSave.get("targetTime"));
        int storedRestaurant = Integer.parseInt((String) repairSave.get("restaurantNumber"));
        long currentMillis = PlatformService2.getTimeMillis();
        // Open only strictly after the target time and only for the same restaurant index.
        return currentMillis > targetMillis && data.getRestaurantIndex() == storedRestaurant;
    }

    /**
     * scaleX applies on the next update, scaleY and scaleZ on the next setRewardImages.
     */
    public void setNormalScale() {
        this.scaleX = 1.0f;
        this.scaleY = 0.9f;
        this.scaleZ = 1.0f;
    }

    public void setPressedScale() {
        this.scaleX = 1.2f;
        this.scaleY = 0.9f;
        this.scaleZ = 0.85f;
    }
}
