/*
 * Offers a rewarded ad for coins, or for gems when premium, in a Spine panel whose animation set
 * is chosen by the premium flag. Tapping the price box plays a click animation and then shows the
 * rewarded ad with this popup as its Lifecycle listener. onTick marks the reward pending and hides
 * the panel, and the next updateScreen grants the currency, reports it and pops the view. Close
 * and back lead to the exit animation, whose completion also pops the view.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.collections.PlatformService2;
import app.economy.Currency;
import app.entities.Lifecycle;
import app.levelselect.PiggyBankBaseScreen;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.SpineAnimationPlayer;

public class WatchAdPopup extends GameScreen implements Lifecycle {

    public SpineAnimationPlayer panel;
    public AnimatorImpl touchHandler;
    public int enterAnimation, idleAnimation, exitAnimation, priceClickAnimation, closeClickAnimation;
    public boolean premium;
    /**
     * Both are set by onTick; pendingReward is consumed by updateScreen, and hidden stops drawing
     * until the next onResume.
     */
    public boolean pendingReward, hidden;
    /**
     * Prefixes are joined with the animation names, giving ids such as coin_enter or diamond_idle.
     */
    public static String diamondPrefix = "diamond_";
    public static String coinPrefix = "coin_";


    /**
     * The panel and touch handler are built only here; onUnload builds nothing, and onPause drops
     * them.
     */
    public WatchAdPopup(int controllerId, BaseGameView container, String viewName, boolean premium) {
        super(controllerId, container, viewName);
        GameAssets.loadRewardAd();
       panel = new SpineAnimationPlayer(this, GameAssets.rewardAdSkeleton);

        touchHandler = new AnimatorImpl(panel.skeleton);
        this.premium = premium;
        this.owner = container;
        loadAnimations();
        panel.update();
        touchHandler.update();
    }

    /**
     * Premium grants the configured gem amount times the global gem multiplier, truncated (5 at
     * 1.5 gives 7), into currency 0; otherwise the plain coin amount goes into currency 1. Each
     * grant is reported with the current level id and sets the piggy bank screen's active flag,
     * off for gems and on for coins.
     */
    private void grantReward() {
        Currency.syncDisplays();
        owner.isPaused = true;
        int globalRewardAmount =(int) ( GameSettings.rewardAdGemsAmount * GameSettings.globalGemsMultiplier);
        if (premium) {
            Currency.addAmount(globalRewardAmount,0);
            Currency.reportCurrencySource("currencyPremium", globalRewardAmount, "watchAdButton", LevelInfo.buildLevelId());
            PiggyBankBaseScreen.setActive(false);
        } else {
            int amount = GameSettings.rewardAdCoinsAmount;
            Currency.addAmount(amount, 1);
            Currency.reportCurrencySource("currencyRegular", amount, "watchAdButton", LevelInfo.buildLevelId());
            PiggyBankBaseScreen.setActive(true);
        }
        owner.popView();
        owner.adManager.log("setScreen-recievedAdReward");
    }

    private void loadAnimations() {
        // The prefix switches every id at once, so setPremium and onResume reload them before the
        // next enter.
        String prefix = premium ? diamondPrefix : coinPrefix;
        enterAnimation = PlatformService2.hashString(prefix + "enter");
        idleAnimation = PlatformService2.hashString(prefix + "idle");
        exitAnimation = PlatformService2.hashString(prefix + "exit");
        closeClickAnimation = PlatformService2.hashString(prefix + "closeClick");
        priceClickAnimation = PlatformService2.hashString(prefix + "priceClick");
    }
    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().paint2(polygonSpriteBatch);
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        if(hidden) return;
        SpineAnimationPlayer.drawSkeleton(polygonSpriteBatch, panel.skeleton);
        touchHandler.draw(polygonSpriteBatch,Vector32.ZERO);
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {

    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        if (panel.animationIndex == idleAnimation) {
            String anchor = touchHandler.hitTest(x, y);
            if (anchor.equals("closeBox")) {
                    panel.setAnimationLooping(closeClickAnimation, false);
            } else if (anchor.equals("priceBox")) {
                    panel.setAnimationLooping(priceClickAnimation, false);
            }
        }
    }

    @Override
    public void updateScreen() {
        // The reward is granted on the update pass rather than inside onTick, and the flag is
        // cleared afterwards, so each tick grants once.
        if(pendingReward){
            grantReward();
            pendingReward = false;
        }
        // The panel is recentred every frame, so it follows changes in screen size.
        panel.skeleton.setX(GameManager.screenWidth / 2);
        panel.skeleton.setY(GameManager.screenHeight / 2);
        panel.update();
        touchHandler.update();
    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onBack() {
        // Back works only from idle and skips the close click animation, going straight to exit.
        if (panel.animationIndex == idleAnimation)
            panel.setAnimationLooping(exitAnimation, false);
    }

    @Override
    public void onKeyEvent(int keyCode, String characters) {

    }

    @Override
    public void onCommand(int id, int sender, String[] params) {

    }


    /**
     * Reloads the ids so the next animation played uses the new prefix.
     */
    public void setPremium(boolean premium) {
        this.premium = premium;
         loadAnimations();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onTick() {
        // Called as the ad listener; the panel hides at once and the reward waits for
        // updateScreen.
        pendingReward = true;
        hidden = true;
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        if (trackIndex == enterAnimation) {
            panel.setAnimationLooping(idleAnimation, true);

        } else if (trackIndex == priceClickAnimation) {
            // The panel goes back to idle right after the ad is requested.
            GameSettings.showRewardedAdWithListener("WatchAdCoins", this, "LevelSelect-WatchAdBtn");
            panel.setAnimationLooping(idleAnimation, true);

        } else if (trackIndex == closeClickAnimation) {
            panel.setAnimationLooping(exitAnimation, false);
        } else if (trackIndex == exitAnimation) {
            //Hiding Modal Screen
            owner.popView();
        }
    }

    @Override
    public void onPause() {
      if(panel!=null)panel.disposeResources();
        panel = null;
        if(touchHandler!=null) touchHandler.dispose();
        touchHandler = null;
    }

    @Override
    public void onResume() {
        if (hidden) {
            hidden = false;
        }
        loadAnimations();
        panel.setAnimationLooping(enterAnimation,false);
        panel.update();
        panel.update();
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {
    }
}
