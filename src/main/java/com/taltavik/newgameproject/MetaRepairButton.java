/*
 * Drives the Level Select button of one meta item: a Spine button skeleton pinned to the item's
 * star bone, a star skeleton showing the item's level, an optional tutorial-hand sparkle and,
 * under debug level controls, -1 and +1 labels. A touch plays a non-looping press animation. When
 * that press completes, animationStateCompleteOfSkeleton either opens the delivery view for an
 * item being repaired or calls handleBuildPress, which spends hammers on an overlay repair or
 * checks the next level's cost and then pays, opens the mark view or opens the upgrade screen.
 * Each frame updateButtons re-picks the animation as delivery and affordability change and moves
 * both skeletons onto their bones. updateButtonIds must run before any animation is picked, since
 * it fills the ids that pickButtonAnim returns.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import analytics.Analytics;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.collections2.ObjectMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.restaurant.UpgradeCost;
import app.restaurant.UpgradeItemInfo;
import app.screens.CrateEntry;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import food.DeliveryManager;
import maintenance.MetaRepairManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;

public class MetaRepairButton implements SkeletonListener {
    /**
     * List of animations for a meta item in the Level Select screen
     */
    public static final int deliveryButtonIdle = PlatformService2.hashString("deliveryButton_idle");
    public static final int deliveryButtonPress = PlatformService2.hashString("deliveryButton_press");
    public static final int repairDeliveryIdle = PlatformService2.hashString("repairDelivery_idle");
    public static final int repairDeliveryPress = PlatformService2.hashString("repairDelivery_press");
    /**
     * The item this button belongs to; its currentLevel, metaItemEntry and overlay state decide
     * every animation, cost and visibility choice below.
     */
    public MetaItemEntity level;
    /**
     * Hashed animation names filled by updateButtonIds from one of three variants (suffix 1, 2 or
     * none), so they change when the item's overlay, repair time or cost changes.
     */
    public int idleButtonAnim;
    public int lockButtonAnim;
    public int pressButtonAnim;
    public int wobbleButtonAnim;
    public int enterButtonAnim;
    /**
     * Set by updateHidden; while true, render draws nothing, hitTest returns false once past the
     * debug labels, and playPressAnim does nothing.
     */
    public boolean hidden;
    public boolean enabled = true;
    public int starIdleAnim;
    public int starEntryAnim;
    /**
     * Delivery time of the level being worked toward, set by refreshRepairTime, and zero for an
     * overlay item; a positive value selects the unsuffixed animation variant and makes
     * isRepairing true.
     */
    public long repairTime;
    /**
     * Set only in resetBuildButton for an overlay item, from the current repair's hammerCost
     * entry; handleBuildPress spends it and render prints it.
     */
    public int hammerCost;
    public AnimatorImpl hitArea;
    public SpineAnimationPlayer buttonSkeleton;
    public SpineAnimationPlayer starSkeleton;
    public Bone anchorBone;
    public Bone starBone;
    public final Bone speedUpCostBone;
    public Bone gemCostBone;
    public Bone hammerCostBone;
    public Bone speedUpTimeBone;
    public Bone deliveryEffectBone;
    public SpineAnimationPlayer sparkleEffect;
    /**
     * Set by showSparkle and cleared by hideSparkle; drawUpgradeCost draws the sparkle only while
     * it is true, and hideSparkle keeps the player for later reuse.
     */
    public boolean showIndicator;
    public SpriteNode minusLabel;
    public SpriteNode plusLabel;

    public MetaRepairButton(MetaItemEntity level) {
        this.level = level;
        GameAssets.loadTutorialHand();
        buttonSkeleton = new SpineAnimationPlayer(this, GameAssets.buildButtonSkeleton);
        hitArea = new AnimatorImpl(buttonSkeleton.skeleton);
        // Ids must be set before updateButtonAnim, because pickButtonAnim returns idleButtonAnim
        // or lockButtonAnim, which stay 0 until updateButtonIds fills them.
        updateButtonIds(level);
        updateButtonAnim();
        // The button follows this bone of the item's own skeleton; updateButtons copies its world
        // position and X scale every frame, and updateAnchor can swap it for level.getStarBone().
        anchorBone = level.animation.skeletonBridge.skeleton.findBone("star");
        buttonSkeleton.skeleton.setX(anchorBone.getWorldX());
        buttonSkeleton.skeleton.setY(anchorBone.getWorldY());
        buttonSkeleton.update();

        starSkeleton = new SpineAnimationPlayer(this, GameAssets.metaStarsSkeleton);
        // The button skeleton was posed by the update above, so the bones found here carry the
        // world positions that the star skeleton, labels and cost texts are placed at.
        starBone = buttonSkeleton.skeleton.findBone("star");
        speedUpCostBone = buttonSkeleton.skeleton.findBone("speedUpCost");
        gemCostBone = buttonSkeleton.skeleton.findBone("gemCost");
        hammerCostBone = buttonSkeleton.skeleton.findBone("hammerCost");
        speedUpTimeBone = buttonSkeleton.skeleton.findBone("speedUpTime");
        deliveryEffectBone = buttonSkeleton.skeleton.findBone("deliveryEffect");

        // The star ids depend on the item's currentLevel, so they are rebuilt before the idle loop
        // starts.
        updateStarIds();
        starSkeleton.setAnimationLooping(starIdleAnim, true);
        starSkeleton.skeleton.setX(starBone.getWorldX());
        starSkeleton.skeleton.setY(starBone.getWorldY());
        starSkeleton.update();

        // Both labels start at the star bone; when debug level controls are on, updateButtons
        // moves them 80 and 20 units left of it and 130 along y.
        minusLabel = SpriteNode.createText(1, "-1", (int) starBone.getWorldX(), (int) starBone.getWorldY(), 60, 60);
        minusLabel.onUpdate();

        plusLabel = SpriteNode.createText(1, "+1", (int) starBone.getWorldX(), (int) starBone.getWorldY(), 60, 60);
        plusLabel.onUpdate();


        refreshRepairTime();
    }

    /**
     * Builds the entry handed to LevelSelectScreen.switchToScreen when the next level cannot be
     * paid. The regular, premium and hammer amounts are computed once here for the level after
     * currentLevel at creation time, and getIndex, getCount and getCost return them in that order.
     */
    private CrateEntry createUpgradeAction(MetaItemEntity item) {
        UpgradeCost cost = item.metaItemEntry.getCost(item.currentLevel + 1);
        float[] levelCoords = item.getLevelCoordinates(item.currentLevel + 1);
        int regular = cost.regularAmount(levelCoords[0]);
        int premium = cost.premiumAmount(levelCoords[1]);
        int hammer = cost.getHammerAmount(levelCoords[2]);
        return new CrateEntry() {
            @Override
            public int getIndex() {
                return regular;
            }

            @Override
            public int getCount() {
                return premium;
            }

            @Override
            public int getCost() {
                return hammer;
            }

            @Override
            public String getLabel() {
                return "Meta_" + item.name;
            }

            @Override
            public void reset() {
                if (item != null && item.metaItemView.isTutorialDone()) {
                    // currentLevel is read again when reset runs, unlike the amounts captured
                    // above, so if the item's level changed in the meantime this starts the level
                    // after the new one.
                    item.metaItemView.startLevel(item.currentLevel + 1);
                    LevelSelectScreen.getInstance().checkForceBuild();
                }
            }

            @Override
            public String getKey() {
                return "upgrade";
            }
        };
    }

    private void handleBuildPress() {
        // An overlay item is repaired rather than upgraded: the repair costs hammerCost in the
        // currency reported below as currencyHammer, and if the balance is short only the mark
        // view is shown.
        if (level.hasOverlay()) {
            int cost = hammerCost;
            if (Currency.getBalance(4) >= cost) {
                Currency.spend(cost, 4);
                // The map's hammer counter drops by the repair's cost, as the upgrade panel's spends do.
                LevelSelectScreen.getInstance().onViewChanged(4, cost);
                Currency.reportCurrencySink("currencyHammer", cost, "ViewLevelSelect", LevelInfo.buildLevelId());
                long reward = MetaRepairManager.getRewardTargetTime();
                long repair = MetaRepairManager.getRepairTargetTime();
                // Rebases the reward target so that the gap left after the repair target now
                // starts from the current time. Example: reward 9000, repair 5000 and now 100000
                // give a new reward target of 104000; if reward is not after repair, the target is
                // left as it is.
                if (reward > repair)
                    MetaRepairManager.setRewardTargetTime(reward - repair + PlatformService2.getTimeMillis());
                MetaRepairManager.generateRepairInfo();
                level.requestCameraFocus();
                GameMap.getInstance().updateBuildItems();
                LevelSelectScreen.getInstance().refreshLevelNodes();
                logRepairDone();
                LevelSelectScreen.iconPanel.imageSet = level;
                GameGDX.targetScale = 0;
                // Replays the current level rather than the next one, since a repair does not
                // raise currentLevel here; the zero targetScale set before it matches startLevel.
                level.changeLevelAnimated(level.currentLevel, 0, false, false);
            } else {
                LevelSelectScreen.getInstance().showView(LevelSelectScreen.keyMarkView);
            }
            // Returning keeps an overlay press out of the affordability handling and out of the
            // trailing tutorial check below.
            return;
        }

        int nextLevel = level.currentLevel + 1;
        UpgradeCost cost = level.metaItemEntry.getCost(nextLevel);
        float[] levelCoords = level.getLevelCoordinates(nextLevel);
        // The outcome of the next level's cost check is handled by value. 3 pays and starts the
        // level, and is the same value pickButtonAnim treats as affordable. 4 goes to the mark
        // view or ends tutorial step 3. 2 opens the upgrade screen built by createUpgradeAction, 1
        // only refreshes pending builds, and any other value does nothing here.
        int result = cost.checkAffordability(levelCoords);

        if (result == 3) {
            cost.payCost(levelCoords, level.name);
            startLevel(nextLevel);
            LevelSelectScreen.getInstance().checkForceBuild();
            // Finishing the first or second meta tutorial step with a paid upgrade also turns the
            // HUD back on.
            if (LevelSelectScreen.pendingTutorial != null && LevelSelectScreen.pendingTutorial.equals("level3MetaTutorial_1")) {
                LevelSelectScreen.hudVisible = true;
                LevelSelectScreen.onTutorialFinished("level3MetaTutorial_1");
            } else if (LevelSelectScreen.pendingTutorial != null && LevelSelectScreen.pendingTutorial.equals("level3MetaTutorial_2")) {
                LevelSelectScreen.hudVisible = true;
                LevelSelectScreen.onTutorialFinished("level3MetaTutorial_2");
            }
            // Re-derives hidden and the animation ids for the level just started.
            refresh(false);
        } else if (result == 4) {
            if (LevelSelectScreen.pendingTutorial != null && LevelSelectScreen.pendingTutorial.equals("level3MetaTutorial_3")) {
                LevelSelectScreen.onTutorialFinished("level3MetaTutorial_3");
                // Step 3 is finished and the play tutorial is queued at once, so the check at the
                // end of this method no longer matches and does not finish step 3 a second time.
                LevelSelectScreen.pendingTutorial = "level2PlayTutorial";
                LevelSelectScreen.openLevelSelectPopup("clickPlay");
            } else {
                GameMap.getInstance().updatePendingBuilds();
                // The mark view opens only when no popup is open, so it never stacks over one; the
                // same rule guards the upgrade screen for result 2.
                if (LevelSelectScreen.getInstance().openPopups.size() == 0) {
                    LevelSelectScreen.getInstance().showView(LevelSelectScreen.keyMarkView);
                }
            }
        } else if (result == 2) {
            GameMap.getInstance().updatePendingBuilds();
            if (LevelSelectScreen.getInstance().openPopups.size() == 0) {
                LevelSelectScreen.switchToScreen(createUpgradeAction(level));
            }
        } else if (result == 1) {
            GameMap.getInstance().updatePendingBuilds();
        }

        // Reached after every non-overlay outcome, including 3, 2 and 1, so a press in any of them
        // while step 3 is pending finishes that step.
        if (LevelSelectScreen.pendingTutorial != null && LevelSelectScreen.pendingTutorial.equals("level3MetaTutorial_3")) {
            LevelSelectScreen.onTutorialFinished("level3MetaTutorial_3");
        }
    }

    public void showSparkle() {
        this.showIndicator = true;
        // The sparkle player is created once, at the gem cost bone's position at that moment, and
        // later calls only raise the flag; updateButtons advances it each frame but never moves
        // it.
        if (this.sparkleEffect == null) {
            sparkleEffect = new SpineAnimationPlayer(this, GameAssets.tutorialHandSkeleton);
            sparkleEffect.setAnimationLooping(SaveMeScreen.HAND_TUTORIAL_ID, true);
            sparkleEffect.skeleton.setX(gemCostBone.getWorldX());
            sparkleEffect.skeleton.setY(gemCostBone.getWorldY());
            sparkleEffect.update();
            sparkleEffect.update();
            sparkleEffect.update();
        }
    }

    public void updateButtons() {
        if (GameSettings.debugLevelControls) {
            try {
                minusLabel.setPosition(starBone.getWorldX() - 80, starBone.getWorldY() + 130);
                plusLabel.setPosition(starBone.getWorldX() - 20, starBone.getWorldY() + 130);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Swaps between the build and delivery animation sets when the item's delivery status
        // changes. A build animation switches while a delivery exists, and a delivery animation
        // switches back once the delivery is gone and not marked finished; a finished delivery
        // keeps its delivery animation.
        if (isBuildButtonAnim(buttonSkeleton.animationIndex) && DeliveryManager.containsName(level.metaItemEntry.name)) {
            updateButtonAnim();
        } else if (isRepairButtonAnim(buttonSkeleton.animationIndex) && !DeliveryManager.containsName(level.metaItemEntry.name) && !DeliveryManager.isFinishedByName(level.metaItemEntry.name)) {
            updateButtonAnim();
        }
        // Idle and lock are re-picked every frame, so the button switches between them as soon as
        // the player can or can no longer pay, while press, enter and wobble run undisturbed.
        if (buttonSkeleton.animationIndex == idleButtonAnim || buttonSkeleton.animationIndex == lockButtonAnim) {
            int pickedButtonAnim = pickButtonAnim();
            if (pickedButtonAnim != buttonSkeleton.animationIndex)
                updateButtonAnim();
        }
        // The button root takes the anchor bone's X scale for both axes, and the star skeleton is
        // drawn at four times the star bone's X scale.
        buttonSkeleton.skeleton.getRootBone().setScale(anchorBone.getScaleX());
        buttonSkeleton.skeleton.setX(anchorBone.getWorldX());
        buttonSkeleton.skeleton.setY(anchorBone.getWorldY());
        buttonSkeleton.update();
        // Hit boxes are refreshed after the skeleton is posed, so hitTest matches what is drawn.
        hitArea.update();

        starSkeleton.skeleton.getRootBone().setScale(starBone.getScaleX() * 4);
        starSkeleton.skeleton.setX(starBone.getWorldX());
        starSkeleton.skeleton.setY(starBone.getWorldY());
        starSkeleton.update();

        if (sparkleEffect != null)
            sparkleEffect.update();
    }

    /**
     * Example: with levelCount 3, currentLevel 1 gives the delivery time of level 2, while
     * currentLevel 3 gives level 3's own time, so the index never passes levelCount.
     */
    public final void refreshRepairTime() {
        if (level.hasOverlay()) {
            repairTime = 0;
        } else if (level.currentLevel < level.metaItemEntry.levelCount) {
            int nextLevel = level.currentLevel + 1;
            repairTime = level.metaItemEntry.getDeliveryTime(nextLevel);
        } else {
            repairTime = level.metaItemEntry.getDeliveryTime(level.currentLevel);
        }
    }

    public void updateHidden() {
        // Each later check runs only while the button is still shown. Reaching the last level
        // hides it unless the item has an overlay. After that it is hidden while under
        // construction with the tutorial not done, when the item is not a first upgrade and no
        // build is pending, or when the parent item is below the required level.
        hidden = level.currentLevel == level.metaItemEntry.levelCount;
        if (hidden && level.hasOverlay()) hidden = false;
        if (!hidden) hidden = level.isUnderConstruction() && !isTutorialDone();
        if (!hidden) hidden = !level.metaItemEntry.isFirstUpgrade && !GameMap.getInstance().hasPendingBuild();
        if (!hidden) hidden = level.parentItem != null && level.parentItem.currentLevel < level.metaItemEntry.requiredLevel;
    }

    public void refresh(boolean showStartEffects) {
        updateHidden();
        // With the tutorial done, the button goes straight to the idle loop; otherwise the enter
        // animation plays only when showStartEffects is set, and refresh(false) changes nothing
        // but hidden.
        if (isTutorialDone()) {
            updateButtonIds(level);
            // idleButtonAnim is set even when the cost cannot be paid; the next updateButtons call
            // replaces it with lockButtonAnim if pickButtonAnim chooses that.
            buttonSkeleton.setAnimationLooping(idleButtonAnim, true);
            buttonSkeleton.update();
            playStarIdle();
        } else if (showStartEffects) {
            resetBuildButton();
        }
    }

    public void startLevel(int newLevel) {
        level.upgradeLevel();
        level.isFinalStage = true;
        LevelSelectScreen.getInstance().boosterEnabled = false;
        GameGDX.targetScale = 0;
        level.changeLevelAnimated(newLevel, 0, false, false);
    }

    /**
     * True in two cases only: no repair time with the step-3 flag set, or a pending tutorial of
     * step 1, 2 or 3 whose own flag is set. Example: repairTime 0, the step-3 flag unset and no
     * pending tutorial give false.
     */
    public boolean isTutorialDone() {
        String pendingTutorial;

        if (repairTime <= 0 && PlayerSettings.isFlagEnabled("level3MetaTutorial_3")) {
            return true;
        }

        return ((pendingTutorial = LevelSelectScreen.pendingTutorial) != null && pendingTutorial.equals("level3MetaTutorial_1") &&
                PlayerSettings.isFlagEnabled("level3MetaTutorial_1")) ||
                ("level3MetaTutorial_2".equals(pendingTutorial) &&
                PlayerSettings.isFlagEnabled("level3MetaTutorial_2")) ||
                ("level3MetaTutorial_3".equals(pendingTutorial) &&
                PlayerSettings.isFlagEnabled("level3MetaTutorial_3"));
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animIndex) {
        // The enter animation hands over to the idle, lock or delivery loop once it ends.
        if (animIndex == enterButtonAnim) {
            updateButtonAnim();
        } else if (animIndex == pressButtonAnim || animIndex == deliveryButtonPress || animIndex == repairDeliveryPress) {
            // Any press animation ends the press: the resting loop is restored first, then the
            // press action runs.
            updateButtonAnim();
            // An item being repaired or delivered only opens the mark view for its delivery and
            // returns, so such a press never charges anything.
            if (isRepairing()) {
                if (GameMap.getInstance().activateReadyEntity())
                    GameMap.getInstance().updatePendingBuilds();
                LevelSelectScreen.markView.setDeliveryItem(level);
                LevelSelectScreen.getInstance().showView(LevelSelectScreen.markView);
                return;
            }
            // Construction advances before the build press is handled, and only once the tutorial
            // counts as done.
            if (level.isUnderConstruction() && isTutorialDone())
                level.updateConstruction();
            handleBuildPress();
        } else if (animIndex == starEntryAnim) {
            // Star entry plays once, then settles into the idle loop.
            starSkeleton.setAnimationLooping(starIdleAnim, true);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {
    }

    @Override
    public void animationEventOfSkeleton(int animationIndex, float triggerTime, String eventName) {
    }

    public final int pickButtonAnim() {
        // Example: at the last level the plain idle loop is used. With an active delivery, a
        // single-level item gets repairDeliveryIdle and a multi-level one gets deliveryButtonIdle;
        // otherwise the next level's cost decides between idle (result 3) and lock.
        if (level.currentLevel == level.metaItemEntry.levelCount) {
            return idleButtonAnim;
        }
        if (DeliveryManager.containsName(level.metaItemEntry.name)) {
            if (level.metaItemEntry.levelCount == 1)
                return repairDeliveryIdle;
            else
                return deliveryButtonIdle;
        }
        int nextLevel = level.currentLevel + 1;
        UpgradeCost cost = level.metaItemEntry.getCost(nextLevel);
        float[] levelCoord = level.getLevelCoordinates(nextLevel);
        boolean canSpend = cost.checkAffordability(levelCoord) == 3;
        return canSpend ? idleButtonAnim : lockButtonAnim;
    }

    public void hideSparkle() {
        this.showIndicator = false;
    }

    public final boolean isBuildButtonAnim(int anim) {
        return anim == idleButtonAnim || anim == lockButtonAnim || anim == pressButtonAnim || anim == wobbleButtonAnim;
    }

    public boolean isReady() {
        int anim = buttonSkeleton.animationIndex;
        // Only the resting loops count, so during press, enter or wobble hitTest fails and a
        // second tap mid-press is ignored.
        return anim == idleButtonAnim || anim == deliveryButtonIdle || anim == repairDeliveryIdle || anim == lockButtonAnim;
    }

    public boolean hitTest(float x, float y) {
        // Debug labels are tested before the hidden and ready checks, so they stay touchable on a
        // hidden or busy button.
        if (GameSettings.debugLevelControls) {
            if (minusLabel.containsPoint((int) x, (int) y))
                return true;
            if (GameSettings.debugLevelControls && plusLabel.containsPoint((int) x, (int) y))
                return true;
        }
        if (hidden || !isReady())
            return false;
        String name = hitArea.getBoxNameAt(x, y);
        // Only the skeleton's box named boundingbox counts as a hit.
        return name.equals("boundingbox");
    }

    public final boolean isRepairButtonAnim(int anim) {
        return anim == deliveryButtonIdle || anim == deliveryButtonPress || anim == repairDeliveryIdle || anim == repairDeliveryPress;
    }

    public void logRepairDone() {
        try {
            ObjectMap parameters = new ObjectMap();
            parameters.put("level", LevelInfo.buildLevelId());
            parameters.put("metaName", level.metaItemName);
            parameters.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());
            Analytics.logEvent("Maintenance_Repair_Done", parameters, false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void playPressAnim() {
        if (hidden)
            return;
        // A non-overlay item at the last level has nothing to build, while an overlay item can
        // still be pressed there for its repair.
        if (!level.hasOverlay() && level.currentLevel >= level.metaItemEntry.levelCount)
            return;
        // Each resting loop maps to its own non-looping press, whose completion triggers
        // animationStateCompleteOfSkeleton; any other current animation ignores the touch.
        if (buttonSkeleton.animationIndex == idleButtonAnim || buttonSkeleton.animationIndex == lockButtonAnim) {
            buttonSkeleton.setAnimationLooping(pressButtonAnim, false);
        } else if (buttonSkeleton.animationIndex == deliveryButtonIdle) {
            buttonSkeleton.setAnimationLooping(deliveryButtonPress, false);
        } else if (buttonSkeleton.animationIndex == repairDeliveryIdle) {
            buttonSkeleton.setAnimationLooping(repairDeliveryPress, false);
        }
    }

    public void onTouch(float x, float y) {
        // Debug labels change the level directly and skip the press animation.
        if (GameSettings.debugLevelControls && minusLabel.containsPoint((int) x, (int) y)) {
            level.decrementLevel();
            return;
        }
        if (GameSettings.debugLevelControls && plusLabel.containsPoint((int) x, (int) y)) {
            level.incrementLevel();
            return;
        }

        playPressAnim();
    }

    public void refreshState() {
        updateHidden();
    }

    public void onStarAnimStart(int anim) {
        updateStarIds();
        // The setup pose clears bone state left by the previous level's star animation before the
        // new one starts; anim 0 loops idle, and any other value plays the entry once.
        starSkeleton.skeleton.setToSetupPose();
        if (anim == 0) {
            starSkeleton.setAnimationLooping(starIdleAnim, true);
        } else {
            starSkeleton.setAnimationLooping(starEntryAnim, false);
        }
    }

    public void updateAnchor() {
        // updateButtons follows the new bone from its next call.
        anchorBone = level.getStarBone();
    }

    public void onStarAnimEnd(int anim) {
        updateStarIds();
        // Same handling as onStarAnimStart.
        starSkeleton.skeleton.setToSetupPose();
        if (anim == 0) {
            starSkeleton.setAnimationLooping(starIdleAnim, true);
        } else {
            starSkeleton.setAnimationLooping(starEntryAnim, false);
        }
    }

    public void render(PolygonSpriteBatch b, Vector32 cameraBoundPos) {
        if (hidden)
            return;
        // An overlay item shows only the button and, once the tutorial counts as done, the hammer
        // cost; the star and the upgrade cost are not drawn for it.
        if (level.hasOverlay()) {
            SpineAnimationPlayer.drawLayer(b, buttonSkeleton.skeleton, cameraBoundPos);
            hitArea.paint(b, cameraBoundPos);
            if (isTutorialDone())
                GameSettings.whiteFont.drawOnBoneWithOffset(b, hammerCost + " ^", gemCostBone, cameraBoundPos);
            return;
        }
        // At the last level without an overlay, nothing but the debug labels is drawn.
        if (level.currentLevel == level.metaItemEntry.levelCount) {
            if (GameSettings.debugLevelControls) {
                minusLabel.drawWithOffset(b, cameraBoundPos);
                plusLabel.drawWithOffset(b, cameraBoundPos);
            }
            return;
        }
        SpineAnimationPlayer.drawLayer(b, buttonSkeleton.skeleton, cameraBoundPos);
        // The star is drawn only for items with more than one level, matching the starBase
        // attachment set in updateButtonIds.
        if (level.metaItemEntry.levelCount > 1)
            SpineAnimationPlayer.drawLayer(b, starSkeleton.skeleton, cameraBoundPos);
        hitArea.paint(b, cameraBoundPos);
        if (isBuildButtonAnim(buttonSkeleton.animationIndex)) {
            int nextLevel = level.currentLevel + 1;
            UpgradeCost cost = level.metaItemEntry.getCost(nextLevel);
            float[] levelCoord = level.getLevelCoordinates(nextLevel);
            drawUpgradeCost(b, cameraBoundPos, cost, levelCoord);
        } else if (isRepairButtonAnim(buttonSkeleton.animationIndex)) {
            GameSettings.whiteFont.drawOnBoneWithOffsetScaled(b, "FINISH NOW", gemCostBone, cameraBoundPos, gemCostBone.getScaleX() * 0.85f);
            String timeText = DeliveryManager.getTimeTextByName(level.metaItemEntry.name);
            // A delivery without time text is shown as READY.
            if (timeText != null)
                GameSettings.whiteFont.drawOnBoneWithOffset(b, timeText, speedUpTimeBone, cameraBoundPos);
            else
                GameSettings.whiteFont.drawOnBoneWithOffset(b, "READY", speedUpTimeBone, cameraBoundPos);
        }
        if (DebugManager.topLevelDebug) {
            if (!GameSettings.hideDebugLabels) {
                Bitmap.drawTextAt(b, level.metaItemName, starBone.getWorldX(), starBone.getWorldY() - 25, cameraBoundPos);
            }
        }
    }

    /**
     * showIndicator is set only by showSparkle, which creates sparkleEffect first, so the player
     * exists whenever it is drawn here.
     */
    public final void drawUpgradeCost(PolygonSpriteBatch b, Vector32 cameraOffset, UpgradeCost cost, float[] levelCoord) {
        String costText = cost.toRawString(levelCoord);
        GameSettings.whiteFont.drawOnBoneWithOffset(b, costText, gemCostBone, cameraOffset);
        if (showIndicator) {
            SpineAnimationPlayer.drawLayer(b, sparkleEffect.skeleton, cameraOffset);
        }
    }

    public void drawIcons(PolygonSpriteBatch pb, Vector32 offset) {
        // Debug readout: the item's animation rows and the button and star animation indices are
        // stacked 30, 60 and 90 units from the star bone, followed by the level labels.
        Bitmap.drawTextScaled(pb, PlatformService2.getCachedString(level.animation.rows), starBone.getWorldX(), starBone.getWorldY() + 30, offset, 0.7f);
        Bitmap.drawTextScaled(pb, PlatformService2.getCachedString(buttonSkeleton.animationIndex), starBone.getWorldX(), starBone.getWorldY() + 60, offset, 0.7f);
        Bitmap.drawTextScaled(pb, PlatformService2.getCachedString(starSkeleton.animationIndex), starBone.getWorldX(), starBone.getWorldY() + 90, offset, 0.7f);
        minusLabel.drawWithOffset(pb, offset);
        plusLabel.drawWithOffset(pb, offset);
    }

    public void playStarEntry() {
        updateStarIds();
        starSkeleton.setAnimationLooping(starEntryAnim, false);
    }

    public void playStarIdle() {
        updateStarIds();
        starSkeleton.setAnimationLooping(starIdleAnim, true);
    }

    public void resetBuildButton() {
        updateButtonIds(level);
        // Enter plays once; its completion in animationStateCompleteOfSkeleton switches to the
        // loop pickButtonAnim picks.
        buttonSkeleton.setAnimationLooping(enterButtonAnim, false);
        buttonSkeleton.update();
        // The hammer cost is fetched only for overlay items, parsed from the string stored under
        // hammerCost in the current repair.
        if (level.hasOverlay())
            hammerCost = Integer.parseInt((String) MetaRepairManager.getCurrentRepair().get("hammerCost"));
    }

    public final void updateButtonIds(MetaItemEntity level) {
        UpgradeItemInfo entry = level.metaItemEntry;
        int nextLevel = this.level.currentLevel + 1;
        // The cost level is clamped to levelCount, so at the last level that level's cost decides
        // the variant; for example, levelCount 3 and currentLevel 3 read getCost(3).
        UpgradeCost cost = entry.getCost(nextLevel > entry.levelCount ? entry.levelCount : nextLevel);
        // repairTime is refreshed first because it selects the variant below.
        refreshRepairTime();

        if (level.hasOverlay()) {
            enterButtonAnim = PlatformService2.hashString("buildButton_enter1");
            idleButtonAnim = PlatformService2.hashString("buildButton_idle1");
            lockButtonAnim = PlatformService2.hashString("buildButton_lock1");
            pressButtonAnim = PlatformService2.hashString("buildButton_press1");
            wobbleButtonAnim = PlatformService2.hashString("buildButton_wobble1");
        } else if (repairTime > 0) {
            enterButtonAnim = PlatformService2.hashString("buildButton_enter");
            idleButtonAnim = PlatformService2.hashString("buildButton_idle");
            lockButtonAnim = PlatformService2.hashString("buildButton_lock");
            pressButtonAnim = PlatformService2.hashString("buildButton_press");
            wobbleButtonAnim = PlatformService2.hashString("buildButton_wobble");
        } else {
            // Variant 2 is used when either the regular or the premium cost is above -1, and
            // variant 1 when both are -1 or lower.
            boolean regularAndPremium = cost.regularCost > -1 && cost.premiumCost > -1;
            boolean regularOrPremium = cost.regularCost > -1 || cost.premiumCost > -1;
            if (regularAndPremium || regularOrPremium) {
                enterButtonAnim = PlatformService2.hashString("buildButton_enter2");
                idleButtonAnim = PlatformService2.hashString("buildButton_idle2");
                lockButtonAnim = PlatformService2.hashString("buildButton_lock2");
                pressButtonAnim = PlatformService2.hashString("buildButton_press2");
                wobbleButtonAnim = PlatformService2.hashString("buildButton_wobble2");
            } else {
                enterButtonAnim = PlatformService2.hashString("buildButton_enter1");
                idleButtonAnim = PlatformService2.hashString("buildButton_idle1");
                lockButtonAnim = PlatformService2.hashString("buildButton_lock1");
                pressButtonAnim = PlatformService2.hashString("buildButton_press1");
                wobbleButtonAnim = PlatformService2.hashString("buildButton_wobble1");
            }
        }
        // Show the star base only for multi-level items without an overlay
        String starBaseAttachment = null;
        if (!level.hasOverlay() && entry.levelCount > 1)
            starBaseAttachment = "starBase";
        // A null attachment empties the starBase slot, which hides the star base.
        buttonSkeleton.skeleton.setAttachment("starBase", starBaseAttachment);
    }

    public void updateButtonAnim() {
        int animIndex = pickButtonAnim();
        buttonSkeleton.setAnimationLooping(animIndex, true);
    }

    public final void updateStarIds() {
        // Example: currentLevel 2 hashes level2_star_idle and level2_star_entry, so the star
        // animations follow the item's level by name.
        starIdleAnim = PlatformService2.hashString("level" + level.currentLevel + "_star_idle");
        starEntryAnim = PlatformService2.hashString("level" + level.currentLevel + "_star_entry");
    }

    public boolean isRepairing() {
        // Any positive repairTime counts, so a non-overlay item whose next level has a delivery
        // time is treated as repairing even when no delivery is listed.
        return repairTime > 0 || DeliveryManager.containsName(level.metaItemEntry.name);
    }

    /** Once every item exists: hides the button by the item's parent and refreshes the hit boxes. */
    public void computeBounds() {
        updateHidden();
        hitArea.update();
    }
}
