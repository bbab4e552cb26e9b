package app.shop;

import analytics.Analytics;
import app.collections.PlatformService2;
import app.collections2.ObjectMap;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.levelselect.ResourceBadge;
import app.levelselect.RewardBar;
import app.levelselect2.SuperServeManager;
import app.restaurant.RestaurantManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.newgameproject.PositionOffset;
import app.screens.GameplayView;
import vallebex.ValleBexConfig;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;

/**
 * The level-clear screen (404): the result screen of GameOverScreen shown once a level is
 * cleared, with the clear-time state that the gameplay view and the other screens read: the meta
 * reward bar of the level, the level chosen to play next, whether an interstitial came before the
 * screen, and whether the double-reward offer is on (rewardMode, rolled against adRollThreshold,
 * a percentage from remote config).
 */
public class LevelClearScreen extends GameOverScreen {
    public static RewardBar metaRewardPopup;
    public static int pendingLevel = -1;
    public static int pendingStage = -1;
    public static boolean rewardMode;
    public static boolean shownAfterAd;
    /** Scale of the clear panel's skeleton; panels shown in its place copy it. */
    public static float SCREEN_X = 1f;
    public static int adRollThreshold;

    /** True while the meta reward bar is still collecting, when taps show no effect. */
    public boolean suppressTapEffect;

    /** Opens the merge mini-game (ValleBexScreen) over the clear screen. */
    public SpriteNode mergeButton;

    public LevelClearScreen(int viewId, BaseGameView owner, String screenName) {
        super(viewId, owner, screenName);
        SCREEN_X = mainAnim.skeleton.getRootBone().getScaleX();
    }

    /** Where the cleared level's rewards gather. */
    public Bone getRewardBone() {
        return rewardsBone;
    }

    /** Drops what the previous clear left: the offer roll and the interstitial mark. */
    public static void resetState() {
        rewardMode = false;
        shownAfterAd = false;
    }

    /** Static teardown when the game's resources are released. */
    public static void clearStartHook() {
        metaRewardPopup = null;
        pendingLevel = -1;
        pendingStage = -1;
        resetState();
    }

    /** Logs the tutorial step that explains prices on the level-clear screen. */
    public static void sendTutorialAnalytics() {
        ObjectMap params = new ObjectMap();
        params.put("step", "levelClearPriceHint");
        params.put("level", "" + (LevelManager.getCurrentLevel().getIndex() + 1));
        Analytics.logEvent("Tutorial_Step", params, false);
    }

    /** A slot of the meta reward bar was collected: its reward joins the level's rewards. */
    public void spawnReward(RewardBar bar, ResourceBadge badge) {
        if (rewardList != null) {
            rewardList.add(badge.type + "-" + badge.amount);
        }
        suppressTapEffect = !bar.isBarFinished();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A clear shows neither the fail screen's sad waitress nor its "levelFail" event widget.
        sadCharacter.skeleton.getColor().a = 0;
        levelFailEvent = null;
        // A cleared level adds to the super serve streak, where it is unlocked, and clears the
        // in-progress mark that the level launch set.
        if (SuperServeManager.isUnlocked()) SuperServeManager.onLevelCompleted();
        rewardMode = PlatformService2.randomIntRange(1, 101) <= adRollThreshold;
        if (metaRewardPopup != null) {
            suppressTapEffect = true;
            metaRewardPopup.playReward(this);
        }
        // The merge mini-game's button, where ValleBexConfig allows it and this level built its screen, while that
        // screen's restaurant has customers left (one finished in this level has none to spawn).
        PositionOffset mergePos = ValleBexConfig.mergeBtnPos;
        mergeButton = GameplayView.valleBexScreen != null && ValleBexConfig.shouldShowMergeBtn()
                && GameplayView.valleBexScreen.restaurantData.hasCustomersRemaining()
                ? SpriteNode.createText(0, "MERGE", (int) mergePos.getX(), (int) mergePos.getY(), 160, 60) : null;
    }

    @Override
    public void onPointerUp(int pointerId, int screenX, int screenY) {
        if (mergeButton != null && mergeButton.contains(screenX, screenY)) owner.setPendingView(GameplayView.valleBexScreen);
        else super.onPointerUp(pointerId, screenX, screenY);
    }

    @Override
    public void onAnimationComplete(int anim) {
        // next starts the level the player plays next, as the map's play button picks it
        if (anim == nextClickAnim) {
            if (GameSettings.isMetaUser) {
                String[] key = LevelSelectScreen.getLevelName(RestaurantManager.getRestaurant(PlayerSettings.getCurrentMetaRestaurant() - 1), true).split("-");
                LevelManager.startLevelWithStars(Integer.parseInt(key[0]) - 1, Integer.parseInt(key[1]));
            } else {
                LevelManager.startLevelById(LevelManager.getLastUnlockedLevel() - 1);
            }
        }
        super.onAnimationComplete(anim);
    }

    @Override
    public void updateScreen() {
        super.updateScreen();
        if (metaRewardPopup != null) {
            metaRewardPopup.update();
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch batch) {
        super.drawOverlay(batch);
        if (metaRewardPopup != null) {
            metaRewardPopup.draw(batch);
        }
        if (mergeButton != null) mergeButton.draw(batch);
    }
}
