/*
 * Shows a single welcome-back reward popup: a fixed coin amount, or a larger bundle when bigReward
 * is set. The static methods store the time the game was last paused in preferences and compare
 * the hours since then against minHoursAway and maxHoursAway. The instance plays its Spine
 * animation in three stages: enter runs once, then idle loops, then exit runs once. Taps are
 * accepted only while idle. Claiming the reward starts the exit, and when exit completes the
 * screen is popped.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.riextensions.ExtensionsConfig;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import collision.AnimatorImpl;

public class WelcomeBackCoinScreen extends GameScreen
{
    /**
     * Chooses which skeleton is prepared, which grant branch runs in grantCoinReward, and whether
     * the coin amount text is drawn (only when false).
     */
    public final boolean bigReward;
    /**
     * Set by the first coinBox tap so a second tap cannot grant again, and turns on the stats
     * panel drawing; onResume clears it.
     */
    public boolean claimed;

    public LevelSelectScreen levelSelectScreen;
    /**
     * Static, so it is shared by every instance; used only in the small-reward branch and its
     * text.
     */
    public static int coinReward = 2000;
    public AnimatorImpl hud;
    public Bone coinCountBone;
    public SpineAnimationPlayer animator;
    /**
     * Compared against elapsed milliseconds divided by 3600000. For example, 13 hours away is
     * 46,800,000 ms, which gives 13.0: that is at least 12, so a reward is due, but below 48, so
     * it is not a long absence.
     */
    public static float minHoursAway = 12f, maxHoursAway = 48f;
    /**
     * Animation ids are hashed from state names so they can be compared with
     * animator.animationIndex and with the state passed to onAnimationComplete.
     */
    public static int enterState = PlatformService2.hashString("enter"), exitState = PlatformService2.hashString("exit"), idleState = PlatformService2.hashString("idle");

    public WelcomeBackCoinScreen(int i, BaseGameView baseGameView, boolean bigReward)
    {
        super(i, baseGameView, "ScreenWelcomeBackReward");
        animator = new SpineAnimationPlayer(this, GameAssets.prepareWelcomeBackScreen(bigReward));
        this.bigReward = bigReward;
        animator.setAnimation(enterState, 1);
        animator.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        hud = new AnimatorImpl(animator.skeleton);
        animator.update();
        animator.update();
        // The cast requires the owning view to be a LevelSelectScreen; any other view throws
        // ClassCastException here.
        levelSelectScreen = (LevelSelectScreen)baseGameView;
        coinCountBone = animator.skeleton.findBone("coinCount");
    }

    /**
     * Stores the current time as a decimal string. Exceptions are printed and swallowed, so a
     * failed write leaves the previous value in place.
     */
    public static void saveLastPausedTime()
    {
        try
        {
            PreferencesStore.putString("wbReward_lastTimeGamePaused", "" + PlatformService2.getTimeMillis());
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    public static boolean isRewardDue()
    {
        // A missing key reads as "-1", so a first run records the current time and reports no
        // reward. A non-numeric stored value would throw NumberFormatException, which is not
        // caught here.
        long lastPausedTime = Long.parseLong(PreferencesStore.getString("wbReward_lastTimeGamePaused", "-1"));
        if (lastPausedTime == -1) {
            saveLastPausedTime();
            return false;
        }

        // No reward is offered in the first session, even if the stored time is old.
        if (ExtensionsConfig.sessionCount <= 1) return false;

        long elapsed = PlatformService2.getTimeMillis() - lastPausedTime;
        if ((float)elapsed / 3600000 < minHoursAway) return false;

        return true;
    }

    public static boolean isLongAbsence()
    {
        // Uses the same hours conversion as isRewardDue, but against maxHoursAway and without the
        // first-run and session checks.
        long lastPausedTime = Long.parseLong(PreferencesStore.getString("wbReward_lastTimeGamePaused", "-1"));
        long elapsed = PlatformService2.getTimeMillis() - lastPausedTime;
        if ((float)elapsed / 3600000 < maxHoursAway) return false;
        return true;
    }

    public void playExitAnimation()
    {
        // The guard keeps repeated calls from restarting the exit animation partway through.
        if (animator.animationIndex != exitState)
        {
            animator.setAnimation(exitState, 1);
        }
    }

    @Override
    public void onAnimationComplete(int state)
    {
        super.onAnimationComplete(state);
        // When enter finishes, idle is looped (-1), which opens the screen to taps. When exit
        // finishes, the screen is removed from its owner.
        if (state == enterState)
        {
            animator.setAnimation(idleState, -1);
        }
        else if (state == exitState)
        {
            owner.popScreen();
        }
    }

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        GameMap.getInstance().paint2(polygonSpriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // Draw order puts the skeleton first, then the hud boxes, the stats panel once claimed,
        // and finally the coin amount at the coinCount bone.
        SpineAnimationPlayer.draw(polygonSpriteBatch, animator.skeleton);
        hud.draw(polygonSpriteBatch, Vector32.ZERO);
        if (claimed)
        {
            levelSelectScreen.drawStatsPanel(polygonSpriteBatch);
        }

        if (!bigReward)
        {
            GameSettings.whiteFont.drawAtBone(polygonSpriteBatch, "~" + coinReward, coinCountBone);
        }
    }

    @Override
    public void onPointerDown(int pointer, int screenX, int screenY) {

    }

    @Override
    public void onPointerDrag(int pointer, int screenX, int screenY) {

    }

    @Override
    public void onPointerUp(int pointer, int screenX, int screenY) {
        // Taps during the enter or exit animation are ignored.
        if (animator.animationIndex != idleState) return;
        String boxName = hud.boxNameAt(screenX, screenY);
        if (!claimed && boxName.equals("coinBox"))
        {
            GameSettings.showFirstPromoScreen();
            claimed = true;
            grantCoinReward();
        }
    }

    @Override
    public void updateScreen() {
        animator.update();
        hud.update();
    }

    @Override
    public void onKeyEvent(int id, String text) {

    }

    @Override
    public void onCommand(int id, int value, String[] data) {

    }

    private void grantCoinReward()
    {
        // The exit starts before the grant; the screen pops only after the exit animation
        // completes.
        playExitAnimation();
        if (bigReward)
        {
            Currency.syncDisplays();
            // The big reward ignores coinReward. It adds a fixed 5000, gives two boosters with the
            // duration text "00H 15M 00S", and reports 5000 along with the last unlocked level as
            // text.
            Currency.addAmount(5000.0f, 1);
            PlayerSettings.activateInfiniteBooster("instantCook", "00H 15M 00S");
            PlayerSettings.activateInfiniteBooster("superCooker", "00H 15M 00S");
            Currency.reportCurrencySource("currencyRegular", 5000, "WelcomeBackReward", LevelManager.getLastUnlockedLevel() + "");
            LevelSelectScreen.getInstance().showMessage("coin", false);
        }
        else
        {
            Currency.syncDisplays();
            Currency.addAmount(coinReward, 1);
            Currency.reportCurrencySource("currencyRegular", coinReward, "WelcomeBackReward", LevelManager.getLastUnlockedLevel() + "");
            LevelSelectScreen.getInstance().showMessage("coin", false);
        }
    }

    @Override
    public void onPause() { }

    @Override
    public void onResume()
    {
        // Resuming clears the claim, restarts the absence clock from now, and replays enter, so
        // taps are blocked until idle is reached again.
        claimed = false;
        saveLastPausedTime();
        animator.setAnimation(enterState, 1);
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {

    }

    @Override
    public void onKeyDown(int keyCode) { }

    @Override
    public void onKeyUp(int keyCode) { }

    @Override
    public void onBack() { }
}
