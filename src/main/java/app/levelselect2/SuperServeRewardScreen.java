/*
 * Plays a Super Serve reward animation over the game map and closes on tap or back. Resuming
 * clears the persisted showReward flag and starts the enter animation; enter completion loops
 * idle, input during idle starts exit, and exit completion pops the view.
 */
package app.levelselect2;

import app.collections.PlatformService2;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.SpineAnimationPlayer;

public class SuperServeRewardScreen extends GameScreen {


    public SpineAnimationPlayer animator;

    /**
     * Animation ids compared with animator.animationIndex to gate input and chain the states.
     */
    public static int enterState = PlatformService2.hashString("rewardEnter");
    public static int idleState = PlatformService2.hashString("rewardIdle");
    public static int exitState = PlatformService2.hashString("rewardExit");

    /**
     * onUnload builds the animator, so calling it here makes it ready before the first draw or
     * resume.
     */
    public SuperServeRewardScreen(int ID, BaseGameView pView, String levelID) {
        super(ID, pView, levelID);
        onUnload();
    }

    @Override
    public void drawScreen(PolygonSpriteBatch spriteBatch) {
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().paint2(spriteBatch);
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch spriteBatch) {
        SpineAnimationPlayer.draw(spriteBatch, animator.skeleton);
        if (DebugManager.topLevelDebug) {
            GameSettings.whiteFont.drawString(spriteBatch, PlatformService2.getCachedString(animator.animationIndex), (GameManager.screenWidth / 2), GameManager.screenHeight * 0.9f, 0.5f);
        }
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {

    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // Taps count only while idle; a tap starts exit and asks GameSettings to show the first
        // promo screen, which back does not do.
        if(animator.animationIndex==idleState) {
            animator.setAnimationLooping(exitState, false);
            GameSettings.showFirstPromoScreen();
        }
    }

    @Override
    public void updateScreen() {
        animator.update();
    }

    @Override
    public void onKeyEvent(int keyCode, String keyEvent) {

    }

    @Override
    public void onCommand(int commandId, int param1, String[] param2) {

    }

    @Override
    public void onAnimationComplete(int animationIndex) {
        if (animationIndex == enterState) {
            animator.setAnimationLooping(idleState, true);
        }
        if (animationIndex == exitState) {
            owner.popView();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // Clearing the flag here means the reward shows once for each time onLevelCompleted sets
        // it.
        SuperServeManager.setShowReward(false);
        animator.setAnimationLooping(enterState,false);
        animator.update();
        animator.update();
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {
        // Loads the Super Serve assets and rebuilds the animator centred on screen.
        GameAssets.loadSuperServe();
        animator = new SpineAnimationPlayer(this, GameAssets.superServeRewardSkeleton);
        animator.skeleton.setX(GameManager.screenWidth / 2);
        animator.skeleton.setY(GameManager.screenHeight / 2);
        animator.update();
        animator.update();
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onBack() {
        // Back in idle starts the exit animation; at any other moment it is ignored.
        if(animator.animationIndex==idleState) {
            animator.setAnimationLooping(exitState, false);
        }
    }

}
