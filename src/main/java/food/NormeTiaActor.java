/*
 * Shows an animated gift that rides on a skeleton bone and hands the player a reward when it is
 * used. activate counts the customer and calls chooseReward, which picks either a single booster
 * (a special reward, offered only on the first activation) or a coin or gem amount from the
 * restaurant's ranges, then starts the matching animation. When onCompleted calls applyReward, a
 * special reward tweens to the screen centre in update and is granted once progress reaches 1. A
 * coin or gem reward instead starts a SparkEmitter; the currency is credited in onEmitterFinished.
 * The static customerCount and gemChance are shared by every instance.
 */
package food;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.newgameproject.SparkEmitterListener;
import com.taltavik.platform.SpineAnimationPlayer;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.economy.Currency;
import app.economy.PlayerSettings;
import game.hud.GameHud;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;

public class NormeTiaActor extends AnimatedGameObject implements SparkEmitterListener {
    /**
     * Animation ids are hashes of clip names, so animationStateComplete can compare a finished
     * track id straight against these fields.
     */
    public static int
            coinEnterAnim = PlatformService2.hashString("coin_enter"), coinIdleAnim = PlatformService2.hashString("coin_idle"),
            coinExitAnim = PlatformService2.hashString("coin_exit");
    public static int
            gemEnterAnim = PlatformService2.hashString("gem_enter"), gemIdleAnim = PlatformService2.hashString("gem_idle"),
            gemExitAnim = PlatformService2.hashString("gem_exit");

    /**
     * Percentage threshold that pickRewardType compares its 1..100 roll against; the roll picks
     * gems only when it is at or below this value.
     */
    public static float gemChance = 0;
    /**
     * Shared by all instances and raised by each activate call; chooseReward offers a booster only
     * when it equals 1.
     */
    public static int customerCount = 0;
    /**
     * With a step of 0.015, progress reaches the clamp at 1 after 67 updates (66 steps give 0.99),
     * and the reward is granted on that update.
     */
    public float progress, progressStep = 0.015f;
    public final Bone anchorBone;
    public Vector32 startPos, endPos;
    public Interpolation positionInterp, xInterp;
    public boolean isTweening, paused;
    public String rewardType;
    public int rewardAmount;
    public SpineAnimationPlayer spineView;
    public boolean isSpecial;
    public float skeletonScale = 1.5f;

    /**
     * Starts hidden until activate, takes its position from spineRef, and runs the bone controller
     * once so the first frame is already placed. anchorBone is held back until update sees the
     * object past half the screen width.
     */
    public NormeTiaActor(final Bone spineRef, Bone anchorBone, CustomerOrderBubble origin) {
        super(-1);

        animation = new BoneAnimationController(this, GameAssets.emojiSkeleton);
        spineView = new SpineAnimationPlayer(this, GameAssets.levelStartBoostersSkeleton);
        isTweening = false;
        hide = true;
        this.anchorBone = anchorBone;
        parentBone = spineRef;
        position.setFromBone(parentBone);
        animation.update();
        positionInterp = Interpolation.pow2;
        xInterp = Interpolation.pow3;
    }

    /**
     * Rolls 1..100 against the restaurant's gift probability for the current level. The nsmp
     * probability applies when instaBooster is set, the normal one otherwise. A roll at or below
     * the chosen percentage allows a booster gift.
     */
    public final boolean rollSpawn(boolean instaBooster) {
        int level = LevelManager.getCurrentLevel().getLevelNumber();
        RestaurantConfig config = RestaurantManager.findRestaurantForLevel(level);
        int chance = PlatformService2.randomIntRange(1, 101);
        if (instaBooster) {
            if (chance <= config.nsmpProbabilityToGiftBooster) return true;
        } else {
            if (chance <= config.probabilityToGiftBooster) return true;
        }
        return false;
    }

    /**
     * A special reward has no exit clip, so it is only hidden. A coin or gem reward plays its exit
     * clip once, and animationStateComplete removes the object when that clip ends.
     */
    public void playExit() {
        if (isSpecial) hide = true;
        else if (rewardType.equals("coins")) {
            animation.setAnimation(coinExitAnim, false, 1);
        } else if (rewardType.equals("gems")) {
            animation.setAnimation(gemExitAnim, false, 1);
        }
    }

    /**
     * Both amounts are drawn from inclusive ranges (the upper bound is passed as max + 1), but
     * only the one for the chosen type is kept. For example, a gems range of [5, 10] draws a value
     * from 5 to 10.
     */
    public final void pickRewardType() {
        int level = LevelManager.getCurrentLevel().getIndex() + 1;
        RestaurantConfig config = RestaurantManager.findRestaurantForLevel(level);
        int minMaxGems[] = config.getGiftBoxGemsRange(level);
        int minMaxCoins[] = config.getGiftBoxCoinsRange(level);
        int rewardGems = PlatformService2.randomIntRange(minMaxGems[0], minMaxGems[1] + 1),
                rewardCoins = PlatformService2.randomIntRange(minMaxCoins[0], minMaxCoins[1] + 1);
        int chance = PlatformService2.randomIntRange(1, 101);
        if (chance <= gemChance) {
            rewardType = "gems";
            rewardAmount = rewardGems;
        } else {
            rewardType = "coins";
            rewardAmount = rewardCoins;
        }
    }

    /**
     * The booster branch needs both a successful rollSpawn and customerCount == 1. Every other
     * case falls back to pickRewardType.
     */
    public void chooseReward(int customerCount) {
        boolean give = rollSpawn(DdaManager.noSaveMePeriodOn || DdaManager.freshDayActive);
        if (give && customerCount == 1) {
            ObjectArrayList potentialRewards = new ObjectArrayList();
            // A booster named by the level for the current star count comes first, if it is an
            // infinity booster that has not been used yet.
            String type = LevelManager.getCurrentLevel().getSubLevelDescription(LevelManager.getCurrentStars());
            if (type != null && PlayerSettings.isInfinityBooster(type) && !PlayerSettings.isBoosterUsed(type)) {
                rewardType = type;
                rewardAmount = 1;
                isSpecial = true;
            } else {
                potentialRewards.add("instantCook");
                potentialRewards.add("superCooker");
                potentialRewards.add("comboExtender");
                potentialRewards.add("doubleProfit");
                potentialRewards.add("helpingHand");
                // Used boosters are removed in place. i is stepped back so the element that shifts
                // into the freed slot is checked too. For example, if superCooker is removed,
                // comboExtender moves to index 1 and is examined on the next pass.
                for (int i = 0; i < potentialRewards.size(); i++) {
                    String reward = (String) potentialRewards.get(i);
                    if (PlayerSettings.isBoosterUsed(reward)) {
                        potentialRewards.removeObject(reward);
                        i--;
                    }
                }
                // When every candidate has been used, the gift becomes coins or gems instead.
                if (potentialRewards.size() > 0) {
                    type = (String) potentialRewards.get(PlatformService2.randomIntBelow(potentialRewards.size()));
                    rewardType = type;
                    rewardAmount = 1;
                    isSpecial = true;
                } else {
                    pickRewardType();
                }
            }
        } else {
            pickRewardType();
        }
    }

    /**
     * A special reward only arms the tween here; update moves it and later grants it. The draw
     * order of 999 makes it draw above other objects while it flies to the screen centre,
     * converted to world coordinates.
     */
    public final void applyReward() {
        if (isSpecial) {
            isTweening = true;
            paused = false;
            baseDrawOrder = 999.0f;
            drawOrder = baseDrawOrder;
            startPos = new Vector32(position);
            endPos = new Vector32();
            endPos.x = GameUtils.toWorldX(GameManager.screenWidth / 2);
            endPos.y = GameUtils.toWorldY(GameManager.screenHeight / 2);
        } else {
            if (rewardType.equals("gems")) {
                float x = position.x, y = position.y;
                GameHud.playGemEnter();
                // Type 21 marks a gem emitter and 22 a coin emitter. onEmitterFinished uses the
                // same codes to choose which currency to credit. This object registers itself as
                // the listener.
                SparkEmitter.create(x, y, rewardAmount, 21).setListener(this);
                animation.setAnimation(gemExitAnim, false, 1);
            } else if (rewardType.equals("coins")) {
                float x = position.x, y = position.y;
                GameHud.playCoinExit();
                SparkEmitter.create(x, y, rewardAmount, 22).setListener(this);
                animation.setAnimation(coinExitAnim, false, 1);
            }
        }
    }

    /**
     * Gives the player the booster through the player settings, adds it as a gameplay objective,
     * and refreshes the booster's HUD button and the booster bar.
     */
    public final void grantReward() {
        PlayerSettings.consumeBooster(rewardType, true, "normeTia");
        GameplayView.getInstance().addObjective(rewardType);
        GameHud.findBoosterButton(rewardType).refreshCountDisplay();
        GameHud.refreshBoosters();
    }

    public void onCompleted() {
        applyReward();
    }

    /**
     * A special reward uses the booster skeleton; coins and gems use the emoji skeleton owned by
     * the bone controller.
     */
    public void drawSpine(PolygonSpriteBatch spriteBatch, Vector32 cameraOffset) {
        if (isSpecial) {
            SpineAnimationPlayer.drawLayer(spriteBatch, spineView.skeleton, cameraOffset);
        } else SpineAnimationPlayer.drawLayer(spriteBatch, animation.skeletonBridge.skeleton, cameraOffset);
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    /**
     * When an enter clip finishes, the matching idle clip starts (-1 is passed here where the
     * enter and exit clips pass 1). When an exit clip finishes, the object is marked for removal.
     */
    @Override
    public void animationStateComplete(int trackId) {
        if (trackId == coinEnterAnim) {
            animation.setAnimation(coinIdleAnim, false, -1);
        } else if (trackId == gemEnterAnim) {
            animation.setAnimation(gemIdleAnim, false, -1);
        }
        if (trackId == coinExitAnim) {
            setRemove(true);
        } else if (trackId == gemExitAnim) {
            setRemove(true);
        }
    }

    /**
     * chooseReward must run first, because rewardType and isSpecial decide which clip plays. A
     * special reward loops a clip whose name is built from the booster name, for example
     * inGame_instantCook_idle.
     */
    public void activate() {
        customerCount++;
        chooseReward(customerCount);
        if (isSpecial) {
            String clipName = "inGame_" + rewardType + "_idle";
            int animId = PlatformService2.hashString(clipName);
            spineView.setAnimationLooping(animId, true);
        } else if (rewardType.equals("coins")) {
            animation.setAnimation(coinEnterAnim, false, 1);
        } else if (rewardType.equals("gems")) {
            animation.setAnimation(gemEnterAnim, false, 1);
        }
        hide = false;
    }

    @Override
    public void onEmitterFinished(SparkEmitter emitter) {
        // Gems (21) credit currency index 0 and report it as premium. Coins (22) credit index 1
        // and report it as regular. Both use the emitter's total spark count as the amount.
        switch (emitter.type) {
            case 21: {
                GameHud.playGemExit();
                Currency.addAmount(emitter.totalSparks, 0);
                Currency.reportCurrencySource("currencyPremium", emitter.totalSparks, "normeTia", LevelInfo.buildLevelId());
                break;
            }
            case 22: {
                GameHud.playCoinExit();
                Currency.addAmount(emitter.totalSparks, 1);
                Currency.reportCurrencySource("currencyRegular", emitter.totalSparks, "normeTia", LevelInfo.buildLevelId());
                break;
            }
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector32 cameraOffset) {
        // Neither hidden nor paused objects are drawn. applyReward clears paused when a tween
        // starts.
        if (hide) return;
        if (paused) return;
        drawSpine(spriteBatch, cameraOffset);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Different interpolations for x (pow3) and y (pow2) make the flight to the centre curve
        // instead of moving in a straight line.
        if (isTweening) {
            progress += progressStep;
            progress = GameUtils.clamp(0, 1, progress);
            position.x = xInterp.apply(startPos.x, endPos.x, progress);
            position.y = positionInterp.apply(startPos.y, endPos.y, progress);
            if (progress >= 1f) {
                grantReward();
                setRemove(true);
            }
        } else {
            // Once the object is past half the screen width it switches to following anchorBone.
            // Because parentBone is overwritten, the switch never reverts.
            if (position.x > GameManager.screenWidth / 2) {
                parentBone = anchorBone;
            }
            position.setFromBone(parentBone);
        }
        // The booster skeleton follows the actor every frame, even when the emoji skeleton is the
        // one being drawn. The root scale is set again after each update.
        spineView.skeleton.setPosition(position.x, position.y);
        spineView.update();
        spineView.skeleton.getRootBone().setScale(skeletonScale);
        animation.update();
    }
}
