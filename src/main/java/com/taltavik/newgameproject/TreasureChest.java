/*
 * Runs a level-select treasure chest that the player opens with keys. It is shown with two Spine
 * players: one for the chest and its count, and one for a reward marker effect drawn over it. The
 * constructor picks a big or small chest from RestaurantManager, reads the rewards, and derives
 * every chest animation id from that prefix. onCountReached claims the chest once the player holds
 * requiredCount keys. Clicking a highlighted chest plays its exit animation, and
 * animationStateComplete then unlocks the chest and takes the keys. Chest and marker transitions
 * are driven by animations finishing in animationStateComplete.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.levelselect.LevelSelectScreen;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.economy.PlayerSettings;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.SpineAnimationPlayer;

public class TreasureChest extends GameEntity {
    //String
    public String chestPrefix = "small_Chest_";

    //BOOLEAN
    public boolean isActive = true;
    /**
     * Set by onCountReached; cleared once the exit animation completes and the keys are taken.
     */
    public boolean isClaimed;
    public boolean isShowingReward;
    public boolean showReducedCount;  // when set, the shown count is one less than the player's keys


    //MISC
    public FrameTimer timer = new FrameTimer(2.0F);
    public AnimatorImpl menu;
    public int chestIndex;
    public Bone countBone;
    public int requiredCount;

    public Bone mainBone;
    /**
     * These belong to each chest. Each constructor assigns them from its own prefix.
     */
    public int enterAnimId, idleAnimId, highlightAnimId, exitAnimId, keyImpactAnimId, clickAnimId, savedAnimId;
    /**
     * The marker ids are the same for every chest, because they name animations played by
     * effectAnimator on the narrative tutorial skeleton.
     */
    public static final int markTreasureIdleAnimId = PlatformService2.hashString("markTreasure_idle");
    public static final int markTreasureEnterAnimId = PlatformService2.hashString("markTreasure_enter");
    public static final int markTreasureExitAnimId = PlatformService2.hashString("markTreasure_exit");

    public int displayedCount;
    public int coinsReward;
    /**
     * Static, so every chest shares it, and the most recently constructed chest decides its value.
     */
    public static String rewardName;
    /**
     * The gem amount after multiplying by GameSettings.globalGemsMultiplier.
     */
    public int gemsReward;

    //OBJECT

    public ObjectArrayList effectIds;
    public ObjectArrayList rewardStrings;
    public SpineAnimationPlayer animator;
    public SpineAnimationPlayer effectAnimator;
    public float smallChestScale = 1f;
    public float bigChestScale = 1.5f;


    public TreasureChest(Vector32 pos, int index) {
        super();
        this.position = pos;
        this.chestIndex = index;
        // The prefix must be chosen before rewardName and the animation ids below are derived from
        // it.
        chooseChestPrefix();
        parseRewards();
        PlayerSettings.loadKeys();

        animator = new SpineAnimationPlayer(this, GameAssets.viewLevelSelectSkeleton);
        menu = new AnimatorImpl(animator.skeleton);
        animator.skeleton.setPosition(position.x, position.y);
        effectAnimator = new SpineAnimationPlayer(this, GameAssets.narrativeTutorialSkeleton);
        rewardName = "small_Reward";
        if (chestPrefix.equals("big_Chest_")) {
            rewardName = "big_Reward";
        }

        isClaimed = false;
        isClickable = true;
        // requiredCount must be set before playIdleOrHighlight, which compares it with the key
        // count.
        requiredCount = RestaurantManager.getUnlockGap();
        idleAnimId = PlatformService2.hashString(chestPrefix + "idle");
        highlightAnimId = PlatformService2.hashString(chestPrefix + "highlight");
        enterAnimId = PlatformService2.hashString(chestPrefix + "enter");
        exitAnimId = PlatformService2.hashString(chestPrefix + "exit");
        keyImpactAnimId = PlatformService2.hashString(chestPrefix + "keyImpact");
        clickAnimId = PlatformService2.hashString(chestPrefix + "click");
        playIdleOrHighlight();
        animator.update();
        countBone = animator.skeleton.findBone("count");
        isShowingReward = false;
        mainBone = animator.skeleton.findBone("main");
    }

    @Override
    public void resetEntity() {

    }

    /**
     * The highlight appears only with DebugManager.topLevelDebug on and enough keys; otherwise the
     * chest idles.
     */
    private void playIdleOrHighlight() {
        if (DebugManager.topLevelDebug) {
            if (PlayerSettings.getKeys() >= requiredCount) {
                animator.setAnimationLooping(highlightAnimId, true);
            } else {
                animator.setAnimationLooping(idleAnimId, true);
            }
        } else {
            animator.setAnimationLooping(idleAnimId, true);
        }
    }

    /**
     * Claims once: isClaimed blocks repeats, and nothing happens while the key impact animation
     * plays. When RestaurantManager.loadLastUnlockedChest() returns 0, the first-chest tutorial is
     * tracked instead of showing the reward effect.
     */
    public void onCountReached() {
        if (PlayerSettings.getKeys() >= requiredCount && !isClaimed) {

            if (animator.animationIndex != keyImpactAnimId) {
                animator.setAnimationLooping(highlightAnimId, true);
                isClaimed = true;
                if (RestaurantManager.loadLastUnlockedChest() == 0) {
                    LevelSelectScreen.getInstance().trackTutorial("showTutorial-firstChestTutorial");
                    return;
                }
                showRewardEffect();


            }
        }


    }

    /**
     * Changes the player's keys so that requiredCount minus keys equals GameMap.entityCounter.
     * With requiredCount 10, 4 keys and a counter of 3, diff is 6, minus 3 gives 3, so 3 keys are
     * added and 10 - 7 = 3.
     */
    public void adjustGemsToCount() {
        displayedCount = PlayerSettings.getKeys();
        int diff = (requiredCount - displayedCount);
        if (diff != GameMap.entityCounter) {
            diff = diff - GameMap.entityCounter;
            if (diff > 0) {
                PlayerSettings.addKeysOnly(diff);
            } else if (diff < 0) {
                PlayerSettings.removeKeys(Math.abs(diff));
            }
        }
    }

    public boolean isTouchingChest(float x, float y) {
        // Touches count only while the chest idles or is highlighted; during click, exit or impact
        // animations it returns false.
        if (animator.animationIndex != idleAnimId && animator.animationIndex != highlightAnimId) {
            return false;
        }
        // Any non-empty name returned by pickAt counts as touching the chest.
        String picked = menu.pickAt(x, y);

        if (!picked.equals("")) {
            return true;
        }

        return false;
    }

    public boolean canOpen() {
        // True only when the last unlocked chest index is 0 and the keys reach requiredCount.
        if (RestaurantManager.loadLastUnlockedChest() == 0 && PlayerSettings.getKeys() >= requiredCount) {
            return true;
        }

        return false;
    }

    public final void paintCount(PolygonSpriteBatch spriteBatch, Vector32 cameraPos) {
        displayedCount = PlayerSettings.getKeys();
        // With 5 keys and requiredCount 8, this draws "5 / 8", or "4 / 8" when showReducedCount is
        // set.
        if (showReducedCount) {
            displayedCount = PlayerSettings.getKeys() - 1;
        }
        GameSettings.whiteFont.drawCentered(spriteBatch, displayedCount + " / " + requiredCount, countBone.getWorldX() - cameraPos.x, countBone.getWorldY() - cameraPos.y, countBone.getScaleX());
    }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {

    }

    public final void stopRewardEffect() {
        timer.stopTimer();
        effectAnimator.setAnimationLooping(markTreasureExitAnimId, false);
    }

    @Override
    public void animationStateComplete(int trackId) {

        // When the exit animation ends, the chest stops drawing. A claimed chest is then recorded
        // as unlocked and its keys are taken here, after the animation, not when it was claimed.
        if (trackId == exitAnimId) {
            isActive = false;
            if (isClaimed) {
                RestaurantManager.setChestUnlocked(chestIndex, true);
                PlayerSettings.removeKeys(requiredCount);
                isClaimed = false;
            }
            if(LevelSelectScreen.pendingTutorial!=null && LevelSelectScreen.pendingTutorial == "firstChestTutorial" && !PlayerSettings.isFlagEnabled("firstChestTutorial")){
                LevelSelectScreen.onTutorialFinished(LevelSelectScreen.pendingTutorial);
            }

        } else if (trackId == clickAnimId) {
            // A finished click animation returns the chest to idle.
            animator.setAnimationLooping(idleAnimId, true);
        }
        // Restores the animation that was playing before playKeyImpact.
        if (trackId == keyImpactAnimId) {
            animator.setAnimationLooping(savedAnimId, true);
        }

        // The marker's enter animation plays once and then its idle loops; when its exit ends, the
        // effect is hidden and no longer updated.
        if (trackId == markTreasureEnterAnimId) {
            effectAnimator.setAnimationLooping(markTreasureIdleAnimId, true);
        } else if (trackId == markTreasureExitAnimId) {
            isShowingReward = false;
        }
    }

    /**
     * A click first dismisses any showing reward marker. An idle chest plays the one-shot click
     * animation; a highlighted one plays exit, which leads to unlocking. During any other
     * animation the click changes nothing on the chest.
     */
    public void onClick(float x, float y) {
        if (isShowingReward) {
            stopRewardEffect();
        }
        if (animator.animationIndex == idleAnimId) {
            animator.setAnimationLooping(clickAnimId, false);

        } else if (animator.animationIndex == highlightAnimId) {
            animator.setAnimationLooping(exitAnimId, false);
        }
    }

    public final void chooseChestPrefix() {
        if (RestaurantManager.isRestaurantStart(chestIndex)) {
            chestPrefix = "big_Chest_";
        } else {
            chestPrefix = "small_Chest_";
        }
    }

    public void showRewardEffect() {
        // No reward marker is shown while a tutorial is active.
        if(LevelSelectScreen.tutorialActive) return;
        isShowingReward = true;
        effectAnimator.setAnimationLooping(markTreasureEnterAnimId, false);
        // The marker sits on the main bone and is scaled 1.5 for a big chest and 1 for a small
        // one.
        effectAnimator.skeleton.setPosition(mainBone.getWorldX(), mainBone.getWorldY());
        if (chestPrefix.equals("big_Chest_")) {
            effectAnimator.skeleton.getRootBone().setScale(bigChestScale);
        } else {
            effectAnimator.skeleton.getRootBone().setScale(smallChestScale);
        }
    }

    public void showFirstChestTutorial() {
        // pendingTutorial is set even when the tutorial was already seen; only its display is
        // skipped.
        LevelSelectScreen.pendingTutorial = "firstChestTutorial";
        if(PlayerSettings.isFlagEnabled("firstChestTutorial")) return;
        LevelSelectScreen.tutorialActive = true;
        // The main bone's world position is converted to screen coordinates to anchor the tutorial
        // mark.
        float anchorX = GameUtils.toScreenX(mainBone.getWorldX());
        float anchorY = GameUtils.toScreenY(mainBone.getWorldY());

        LevelSelectScreen.showMarkTutorial(new Vector32(anchorX, anchorY), "treasureChest", "1stChest", 0);
    }


    public void playKeyImpact() {
        int tempIndex = animator.animationIndex;
        // savedAnimId holds the animation playing before the impact. It is saved only when that
        // animation is not the impact itself, so repeated impacts still return to the animation
        // from before the first one.
        if (animator.animationIndex != keyImpactAnimId) {
            savedAnimId = tempIndex;
        }

        animator.setAnimationLooping(keyImpactAnimId, false);
    }

    /**
     * The reward text is a comma list of id-value pairs. For example, "pudding-2,gems-10,coins-50"
     * adds two "pudding" entries to effectIds, sets gems to 10 times the global multiplier, and
     * sets coins to 50. Unknown ids are kept only in rewardStrings, and a repeated gems or coins
     * entry overwrites the earlier one.
     */
    public final void parseRewards() {
        RestaurantConfig data = RestaurantManager.findRestaurantForLevel(chestIndex);
        String rewardText = (String) data.bigChestRewardMap.get(chestIndex);
        String[] rewards = rewardText.split(",");
        rewardStrings = new ObjectArrayList();
        effectIds = new ObjectArrayList();
        for (int i = 0; i < rewards.length; i++) {
            rewardStrings.add(rewards[i]);
            String[] s = rewards[i].split("-");
            String id = s[0];
            int val = Integer.parseInt(s[1]);

            switch (id) {
                case "instantCook":
                case "secondChance":
                case "pudding":
                case "moreTime":
                case "doubleProfit":
                case "helpingHand":
                case "comboExtender":
                case "superCooker":
                case "moreCustomers":
                    for (int j = 0; j < val; j++) {
                        effectIds.add(id);
                    }
                    break;
                case "gems":
                    gemsReward = (int) (val * GameSettings.globalGemsMultiplier);
                    break;
                case "coins":
                    coinsReward = val;
                    break;
                default:
                    break;

            }
        }

    }

    public void setShowReducedCount(boolean showReducedCount) {
        this.showReducedCount = showReducedCount;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector32 cameraPos) {
        // An inactive chest, after its exit animation, draws nothing, including its count.
        if (!isActive) return;
        SpineAnimationPlayer.drawLayer(spriteBatch, animator.skeleton, cameraPos);
        menu.draw(spriteBatch, Vector32.ZERO);
        paintCount(spriteBatch, cameraPos);


        if (isShowingReward) {
            SpineAnimationPlayer.drawLayer(spriteBatch, effectAnimator.skeleton, cameraPos);
        }
    }

    @Override
    public void update() {
        animator.skeleton.setPosition(position.x, position.y);
        menu.update();
        animator.update();

        // Each time the timer ticks, the reward marker is told to play its exit animation.
        if (timer.tickOnce()) {
            stopRewardEffect();
        }
        // The effect skeleton advances only while the marker is shown.
        if (isShowingReward) effectAnimator.update();
    }

    @Override
    public void delayedUpdate() {

    }

}
