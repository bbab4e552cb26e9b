/*
 * Animates a reward icon on the GUI layer that flies from a start point to a bone on a HUD or menu
 * screen and then applies the reward. A numeric type chooses the animation, target bone, easing
 * scale, per-frame step and reward action. The constructor fixes the start, target and easing;
 * update advances each frame and calls applyReward on arrival; animationStateComplete chains the
 * follow-on animations. Type 16 alone flies ballistically with a velocity from ProjectileSolver
 * and is removed only when its exit animation completes, and type 1 waits for its start animation
 * before moving.
 */
package food;

import app.camera.CameraController;
import app.collections.PlatformService2;
import app.economy.Currency;
import app.levelselect.BoosterBuyScreen;
import app.levelselect.LevelSelectScreen;
import app.screens.GameplayView;
import app.shop.BoosterPauseScreen;
import app.shop.KitchenUpgradeListScreen;
import app.shop.ShopScreen;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.SaveMeScreen;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineAnimationPlayer;
import game.hud.GameHud;
import physics.ProjectileSolver;

public class TravelRewardEffect extends AnimatedGameObject {
    /**
     * Animation ids are hashes of names computed once when the class loads; the same hashes come
     * back through animation.rows and animationStateComplete.
     */
    public static int coinAnim = PlatformService2.hashString("travel_coin");
    public static int serveDishesAnim = PlatformService2.hashString("travel_serveDishes");
    public static int getLikesAnim = PlatformService2.hashString("travel_getLikes");
    public static int getLikesStartAnim = PlatformService2.hashString("travel_getLikes_start");
    public static int comboExtenderAnim = PlatformService2.hashString("travel_comboExtender");
    public static int doubleProfitAnim = PlatformService2.hashString("travel_doubleProfit");
    public static int helpingHandAnim = PlatformService2.hashString("travel_helpingHand");
    public static int instantCookAnim = PlatformService2.hashString("travel_instantCook");
    public static int puddingAnim = PlatformService2.hashString("travel_pudding");
    public static int removeAdsAnim = PlatformService2.hashString("travel_removeAds");
    public static int secondChanceAnim = PlatformService2.hashString("travel_secondChance");
    public static int superCookerAnim = PlatformService2.hashString("travel_superCooker");
    public static int extraTimeAnim = PlatformService2.hashString("travel_extraTime");
    public static int moreCustomersAnim = PlatformService2.hashString("travel_moreCustomers");
    public static int keyEnterAnim = PlatformService2.hashString("travel_keyEnter");
    public static int keyAnim = PlatformService2.hashString("travel_key");
    public static int keyExitAnim = PlatformService2.hashString("travel_keyExit");
    public static int hammerAnim = PlatformService2.hashString("travel_hammer");
    public static int starAnim = PlatformService2.hashString("travel_star");
    /**
     * Added to HUD progress for types 1 to 3 and to the currency displays for types 24 to 26; the
     * other types ignore it.
     */
    public final int amount;
    /**
     * Gates movement in update; type 1 starts false until its start animation completes.
     */
    public boolean isActive;
    /**
     * Eased fraction of the trip, clamped to 0..1; reaching exactly 1 triggers the reward.
     */
    public float progress;
    public Vector32 startPosition;
    public Vector32 targetPosition;
    public Interpolation xInterpolation;
    public Interpolation yInterpolation;
    /**
     * Progress added per update for eased types; for type 16 it is the integration step, set to
     * zero on arrival to freeze the icon in place.
     */
    public float timeStep;
    public boolean isAnimating;

    public TravelRewardEffect(float x, float y, int type, int amount) {
        this(x, y, type, amount, false);
    }

    /**
     * Maps booster names to the type ids used in the switches below, with "moreTime" mapping to
     * 15, which plays extraTimeAnim. An unknown name gives -1, which selects no animation and
     * falls into the default branches of getTargetBone, getDuration and getTimeStep.
     */
    public static int getTypeIdFromName(String name) {
        switch (name) {
            case "comboExtender":
                return 7;
            case "doubleProfit":
                return 8;
            case "helpingHand":
                return 9;
            case "instantCook":
                return 10;
            case "pudding":
                return 11;
            case "secondChance":
                return 13;
            case "superCooker":
                return 14;
            case "moreTime":
                return 15;
            case "moreCustomers":
                return 17;
            default:
                return -1;
        }
    }

    /**
     * Types 4, 5, 19, 20, 21 and 25 pick a travel_gems variant and type 6 picks a travel_coin
     * variant, each with a suffix from randomIntRange(1, 4). A type with no case selects no
     * animation but stays active.
     */
    private void playTravelAnimation() {
        this.isActive = true;
        switch (this.type) {
            case 1:
                // Type 1 stays inactive until getLikesStartAnim completes; animationStateComplete
                // then switches to the loop and sets isActive.
                this.animation.select(getLikesStartAnim, true, 1);
                this.isActive = false;
                break;
            case 2:
            case 22:
            case 24:
                this.animation.select(coinAnim, true, -1);
                break;
            case 3:
                this.animation.select(serveDishesAnim, true, -1);
                break;
            case 4:
            case 19:
            case 20:
            case 21:
            case 25:
                int rand = PlatformService2.randomIntRange(1, 4);
                this.animation.select(PlatformService2.hashString("travel_gems" + rand), true, -1);
                break;
            case 5:
                int rand3 = PlatformService2.randomIntRange(1, 4);
                this.animation.select(PlatformService2.hashString("travel_gems" + rand3), true, -1);
                break;
            case 6:
                int rand2 = PlatformService2.randomIntRange(1, 4);
                this.animation.select(PlatformService2.hashString("travel_coin" + rand2), true, -1);
                break;
            case 7:
                this.animation.select(comboExtenderAnim, true, -1);
                break;
            case 8:
                this.animation.select(doubleProfitAnim, true, -1);
                break;
            case 9:
                this.animation.select(helpingHandAnim, true, -1);
                break;
            case 10:
                this.animation.select(instantCookAnim, true, -1);
                break;
            case 11:
                this.animation.select(puddingAnim, true, -1);
                break;
            case 12:
                this.animation.select(removeAdsAnim, true, -1);
                break;
            case 13:
                this.animation.select(secondChanceAnim, true, -1);
                break;
            case 14:
            case 18:
                this.animation.select(superCookerAnim, true, -1);
                break;
            case 15:
                this.animation.select(extraTimeAnim, true, -1);
                break;
            case 16:
                this.animation.select(keyEnterAnim, true, 1);
                break;
            case 17:
                this.animation.select(moreCustomersAnim, true, -1);
                break;
            case 23:
            case 26:
            case 28:
                this.animation.select(hammerAnim, true, -1);
                break;
            case 27:
                this.animation.select(starAnim, true, -1);
        }

    }

    /**
     * Picks one of five impact effects with randomIntBelow(5), except type 27, which always uses
     * the first. The effect is placed at this object's position and drawn on the GUI layer; it
     * goes above screens for type 19, and for boost types while the gameplay canvas is current.
     */
    private void playImpactVFX() {
        GameEntity gameEntity = null;
        int rand = PlatformService2.randomIntBelow(5);
        if (this.type == 27) {
            rand = 0;
        }

        switch (rand) {
            case 0:
                gameEntity = VFX.createVFX(VFX.IMPACT_1, this.position.x, this.position.y, false, 1, this);
                break;
            case 1:
                gameEntity = VFX.createVFX(VFX.IMPACT_2, this.position.x, this.position.y, false, 1, this);
                break;
            case 2:
                gameEntity = VFX.createVFX(VFX.IMPACT_3, this.position.x, this.position.y, false, 1, this);
                break;
            case 3:
                gameEntity = VFX.createVFX(VFX.IMPACT_4, this.position.x, this.position.y, false, 1, this);
                break;
            case 4:
                gameEntity = VFX.createVFX(VFX.IMPACT_5, this.position.x, this.position.y, false, 1, this);
        }

        if (gameEntity != null) {
            gameEntity.drawOnGUILayer = true;
            if (this.type == 19) {
                gameEntity.drawOnGUILayerOnTopOfScreens = true;
            }

            if (GameManager.currentCanvas instanceof GameplayView && this.isBoostType()) {
                gameEntity.drawOnGUILayerOnTopOfScreens = true;
            }
        }

    }

    /**
     * True for types 7 to 15, 17 and 18; type 16 shares the default branch and is false.
     */
    public final boolean isBoostType() {
        switch (this.type) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
                return true;
            case 16:
            default:
                return false;
        }
    }

    /**
     * Boost types aim at the level-select tutorial bone when that screen exists, otherwise at the
     * gameplay anchor bone, and otherwise at the shop root. Type 19 follows whichever gem-cost
     * screen is active, checking save-me first, then booster buy, then booster pause. Unlisted
     * types use the HUD primary bone.
     */
    public final Bone getTargetBone() {
        switch (this.type) {
            case 4:
                return LevelSelectScreen.getGemsBone();
            case 5:
                return LevelSelectScreen.getEnergyBone();
            case 6:
                return LevelSelectScreen.getCoinsBone();
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
                if (LevelSelectScreen.getInstance() != null) {
                    return LevelSelectScreen.getTutorialBone();
                } else {
                    return GameplayView.getInstance() != null ? GameplayView.getInstance().getAnchorBone() : ShopScreen.getRootBone();
                }
            case 16:
                return LevelSelectScreen.getButtonBone();
            case 18:
                return LevelSelectScreen.getHighlightBone();
            case 19:
                if (GameplayView.isType418Active()) {
                    return SaveMeScreen.getGemCostBone();
                }

                if (GameplayView.isType430Active()) {
                    return BoosterBuyScreen.getGemCostBone();
                }

                return BoosterPauseScreen.getGemCostBone();
            case 20:
                return KitchenUpgradeListScreen.getGemCostBone();
            case 21:
                return GameHud.getGemBone();
            case 22:
                return GameHud.getCoinBone();
            case 23:
            case 28:
                return LevelSelectScreen.getBoosterBone();
            case 24:
                return GameHud.getCoinBone();
            case 25:
                return GameHud.getGemBone();
            case 26:
                return GameHud.getCoinBone();
            case 27:
                return LevelSelectScreen.getCurrentBone();
            default:
                return GameHud.getPrimaryBone();
        }
    }

    /**
     * The result is used as the scale of libGDX Swing or SwingIn, which sets overshoot rather than
     * time. Each call draws a fresh random value, so the two calls in the constructor can return
     * different values.
     */
    public final float getDuration() {
        switch (this.type) {
            case 1:
                return PlatformService2.randomFloatRange(0.1F, 1.0F);
            case 2:
                return PlatformService2.randomFloatRange(0.1F, 0.5F);
            case 3:
                return PlatformService2.randomFloatRange(0.1F, 1.0F);
            case 4:
                return PlatformService2.randomFloatRange(1.0F, 3.0F);
            case 5:
                return PlatformService2.randomFloatRange(1.0F, 3.0F);
            case 6:
                return PlatformService2.randomFloatRange(1.0F, 3.0F);
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
                return PlatformService2.randomFloatRange(0.1F, 5.5F);
            case 16:
                return PlatformService2.randomFloatRange(1.0F, 3.0F);
            case 19:
            case 20:
            case 21:
            case 22:
                return PlatformService2.randomFloatRange(0.1F, 0.5F);
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
                return PlatformService2.randomFloatRange(0.1F, 1.0F);
            case 27:
                return PlatformService2.randomFloatRange(0.1F, 0.2F);
            default:
                return PlatformService2.randomFloatRange(0.1F, 1.0F);
        }
    }

    /**
     * With 0.02, progress reaches 1 after 50 updates; with 0.015 it takes about 67, the last step
     * clamped. Type 16 uses 2.0 as an integration step instead.
     */
    public final float getTimeStep() {
        float step = 0.02F;
        switch (this.type) {
            case 4:
            case 5:
            case 6:
            case 19:
            case 20:
            case 21:
            case 22:
            case 28:
                break;
            case 16:
                step = 2.0F;
                break;
            case 23:
                step = 0.01F;
                break;
            default:
                step = 0.015F;
                break;
        }

        return step;
    }

    public final void applyReward() {
        // For type 16, once keyExitAnim is selected the method does nothing, so the repeated calls
        // made while the key sits at its target apply the reward only once.
        if (this.type != 16 || this.animation.rows != keyExitAnim) {
            this.playImpactVFX();
            switch (this.type) {
                case 1:
                    GameHud.type2Progress += this.amount;
                    break;
                case 2:
                    GameHud.type1Progress += this.amount;
                    break;
                case 3:
                    GameHud.type3Progress += this.amount;
                    break;
                case 4:
                    // Types 4 and 6 add the totals stored on LevelSelectScreen rather than amount,
                    // and types 19 and 20 add exactly 1.
                    Currency.addPcDisplay(LevelSelectScreen.gemsEarned);
                    SoundManager.setSoundLooping(240, false);
                    break;
                case 5:
                    SoundManager.setSoundLooping(240, false);
                    break;
                case 6:
                    Currency.addRcDisplay(LevelSelectScreen.coinsEarned);
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 13:
                case 14:
                case 15:
                case 17:
                    SoundManager.setSoundLooping(238, false);
                    break;
                case 16:
                    // Type 16 is not removed here; removal follows when keyExitAnim completes.
                    this.animation.select(keyExitAnim, false, 1);
                    LevelSelectScreen.boosterPopup.playKeyImpact();
                    break;
                case 19:
                case 20:
                    Currency.addPcDisplay(1);
                    SoundManager.setSoundLooping(240, false);
                    break;
                case 21:
                    SoundManager.setSoundLooping(240, false);
                    break;
                case 22:
                    SoundManager.setSoundLooping(240, false);
                    break;
                case 23:
                case 28:
                    Currency.addHcDisplay(LevelSelectScreen.buttonCount);
                    SoundManager.setSoundLooping(240, false);
                    break;
                case 24:
                    Currency.addRcDisplay(this.amount);
                    break;
                case 25:
                    Currency.addPcDisplay(this.amount);
                    SoundManager.setSoundLooping(240, false);
                    break;
                case 26:
                    Currency.addHcDisplay(this.amount);
                    SoundManager.setSoundLooping(240, false);
                    break;
                case 27:
                    // Type 27 does nothing unless the level-select screen exists.
                    if (LevelSelectScreen.getInstance() != null) {
                        LevelSelectScreen.getInstance().boosterEnabled = false;
                        if (LevelSelectScreen.allLevelsCompleted()) {
                            LevelSelectScreen.getInstance().primaryButton.active = false;
                        }

                        SoundManager.setSoundLooping(240, false);
                    }
            }

        }
    }

    public void setTarget(Vector32 targetPosition) {
        // Copies into a new vector, so later changes to the argument do not move the target.
        this.targetPosition = new Vector32();
        this.targetPosition.copyFrom(targetPosition);
    }

    @Override
    public void update() {
        if (this.isActive) {
            float timeScaledDelta;
            // Position moves by velocity times the step, then velocity.y grows by a tenth of the
            // step, capped at 10; with a step of 2.0 that is 0.2 per update. Within 20 units of
            // the target it applies the reward and stops moving.
            if (this.type == 16) {
                timeScaledDelta = this.timeStep;
                this.position.x += this.velocity.x * timeScaledDelta;
                this.position.y += this.velocity.y * timeScaledDelta;
                this.velocity.y += timeScaledDelta * 0.1F;
                if (this.velocity.y > 10.0F) {
                    this.velocity.y = 10.0F;
                }

                float dist = GameUtils.pointDistance(this.position, this.targetPosition);
                if (dist < 20.0F) {
                    this.applyReward();
                    this.velocity.setXY(0.0F, 0.0F);
                    this.timeStep = 0.0F;
                }
            } else {
                // x and y use separate interpolations over the same progress, which bends the
                // path.
                this.progress += this.timeStep;
                // Clamping lets the final step land exactly on 1.0, which the equality test below
                // needs.
                this.progress = GameUtils.clamp(0.0F, 1.0F, this.progress);
                this.position.x = this.xInterpolation.apply(this.startPosition.x, this.targetPosition.x, this.progress);
                this.position.y = this.yInterpolation.apply(this.startPosition.y, this.targetPosition.y, this.progress);
                if (this.progress == 1.0F) {
                    this.applyReward();
                    if (this.type != 16) {
                        this.setRemove(true);
                    }
                }
            }
        }

        // Refreshed even while inactive, so a waiting type 1 still plays its start animation.
        this.animation.refresh();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        SpineAnimationPlayer.drawLayer(polygonSpriteBatch, this.animation.skeletonBridge.skeleton, point);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean shouldUpdateObject(Bounds bounds) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds bounds) {
        return true;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int i, float v, String s) {
    }

    /**
     * Chains animations: likes start leads into the likes loop and starts movement, key enter
     * leads into the key loop, and key exit plays an impact and removes the object.
     */
    @Override
    public void animationStateComplete(int i) {
        if (i == getLikesStartAnim) {
            this.animation.select(getLikesAnim, true, -1);
            this.isActive = true;
        }

        if (i == keyEnterAnim) {
            this.animation.select(keyAnim, true, -1);
        }

        if (i == keyExitAnim) {
            this.playImpactVFX();
            this.setRemove(true);
        }

    }

    /**
     * type must be assigned before playTravelAnimation and getTargetBone, which both switch on it.
     * The start point is converted to screen coordinates unless startPosDirectly is set or
     * CameraController.camRect is null.
     */
    public TravelRewardEffect(float x, float y, int type, int amount, boolean startPosDirectly) {
        super(-1);
        this.type = type;
        this.amount = amount;
        SpineAnimationPlayer skeletonRenderer = new SpineAnimationPlayer(this, GameAssets.levelStartBoostersSkeleton);
        this.animation = new BoneAnimationController(this, skeletonRenderer);
        this.playTravelAnimation();
        this.startPosition = new Vector32(x, y);
        if (!startPosDirectly && CameraController.camRect != null) {
            this.startPosition.x = GameUtils.toScreenX(x);
            this.startPosition.y = GameUtils.toScreenY(y);
        }

        Bone targetBone = this.getTargetBone();
        if (targetBone != null) {
            this.targetPosition = new Vector32(targetBone.getWorldX(), targetBone.getWorldY());
        }

        // Type 16 also converts the target bone to screen coordinates and needs timeStep before
        // solving for velocity. The x sign is then forced toward the target so the key heads
        // horizontally at it.
        if (type == 16) {
            this.targetPosition.x = GameUtils.toScreenX(targetBone.getWorldX());
            this.targetPosition.y = GameUtils.toScreenY(targetBone.getWorldY());
            this.timeStep = this.getTimeStep();
            this.velocity = ProjectileSolver.solveVelocity(this.targetPosition.x, this.targetPosition.y, this.startPosition.x, this.startPosition.y, this.timeStep, 0.1F);
            if (this.targetPosition.x >= this.startPosition.x) {
                this.velocity.x = Math.abs(this.velocity.x);
            } else {
                this.velocity.x = -Math.abs(this.velocity.x);
            }
        }

        this.position.copyFrom(this.startPosition);

        this.animation.refresh();
        this.progress = 0.0F;
        this.drawOrder = 100.0F;
        this.baseDrawOrder = 100.0F;
        // Default easing is Swing on x and pow2In on y.
        this.xInterpolation = new Interpolation.Swing(this.getDuration());
        this.yInterpolation = Interpolation.pow2In;
        // Outside gameplay, or for boost types, the axis with the longer travel gets pow2In and
        // the other gets SwingIn. From (100, 500) to (700, 600), diffX of 600 beats diffY of 100,
        // so x uses pow2In and y uses SwingIn.
        if (GameplayView.getInstance() == null || this.isBoostType()) {
            if (this.startPosition != null && this.targetPosition != null) {
                float diffX = Math.abs(this.startPosition.x - this.targetPosition.x);
                float diffY = Math.abs(this.startPosition.y - this.targetPosition.y);
                Interpolation swingIn = new Interpolation.SwingIn(this.getDuration());
                if (diffX > diffY) {
                    this.xInterpolation = Interpolation.pow2In;
                    this.yInterpolation = swingIn;
                } else {
                    this.xInterpolation = swingIn;
                    this.yInterpolation = Interpolation.pow2In;
                }
            }
        }

        this.drawOnGUILayer = true;
        // Set again for every type; the earlier assignment only served the velocity solve for type
        // 16.
        this.timeStep = this.getTimeStep();
    }
}
