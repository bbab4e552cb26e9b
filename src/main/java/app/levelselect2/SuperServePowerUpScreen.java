/*
 * Shows the Super Serve progress panel over the game map, with a second skeleton for an info
 * overlay. Control runs through animation completions: enter leads to idle, a tap in idle plays a
 * press animation whose completion exits or opens the info overlay, and exit pops the view. The
 * bar and text read SuperServeManager's progress each frame, and a play press sets playRequested,
 * which onShow turns into one grantGems call.
 */
package app.levelselect2;

import app.collections.PlatformService2;
import app.levelselect.LevelSelectScreen;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.SpineAnimationPlayer;
import app.economy.PlayerSettings;

public class SuperServePowerUpScreen extends GameScreen {


    public SpineAnimationPlayer mainAnimator;
    public SpineAnimationPlayer infoAnimator;

    /**
     * Main skeleton animation ids, compared with mainAnimator.animationIndex in
     * onAnimationComplete and the input handlers.
     */
    public static int enterState = PlatformService2.hashString("enter");
    public static int idleState = PlatformService2.hashString("idle");
    public static int exitState = PlatformService2.hashString("exit");

    public static int closePressState = PlatformService2.hashString("closePress");
    public static int infoPressState = PlatformService2.hashString("infoPress");
    public static int playPressState = PlatformService2.hashString("playPress");

    /**
     * Info overlay animation ids, compared with infoAnimator.animationIndex.
     */
    public static int infoEnterState = PlatformService2.hashString("infoEnter");
    public static int infoIdleState = PlatformService2.hashString("infoIdle");
    public static int infoExitState = PlatformService2.hashString("infoExit");

    /**
     * playRequested is set when the play press completes and consumed by onShow; infoOpen holds
     * from openInfo until infoExit completes.
     */
    public boolean playRequested = false;
    public boolean infoOpen = false;

    public AnimatorImpl mainLabels;
    public Bone barBone;
    public Bone textBone;
    /**
     * Each text line sits this far above or below textBone, so the two lines are 30 units apart.
     */
    public float textOffset = 15;

    /**
     * When set, the info overlay opens as soon as the enter animation completes; openInfo clears
     * it.
     */
    public static boolean pendingTutorial=false;

    public static void setPendingTutorial(boolean value){
        pendingTutorial = value;
    }

    /**
     * onUnload builds both skeletons, so calling it here makes them exist before the first draw or
     * resume.
     */
    public SuperServePowerUpScreen(int ID, BaseGameView pView, String levelID) {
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
        SpineAnimationPlayer.draw(spriteBatch, mainAnimator.skeleton);
        mainLabels.draw(spriteBatch, Vector32.ZERO);
        if (infoOpen) {
            drawBackdrop(spriteBatch);
            SpineAnimationPlayer.draw(spriteBatch, infoAnimator.skeleton);
        } else {
            // Remaining levels, e.g. goal 5 with 3 done gives 2 and "Beat 2 more levels"; 0 or
            // less shows the active message.
            int levelsToComplete = SuperServeManager.getLevelsToComplete() - SuperServeManager.getCompletedLevels();
            if (levelsToComplete > 0) {
                String text = null;

                if (levelsToComplete == 1) {
                    text = "Beat " + levelsToComplete + " more level to get ";
                } else {
                    text = "Beat " + levelsToComplete + " more levels to get ";
                }

                GameSettings.brownFont.drawString(spriteBatch, text, textBone.getWorldX(), textBone.getWorldY() - textOffset, textBone.getScaleX());
                GameSettings.brownFont.drawString(spriteBatch, "Super Food Delivery Power-Up", textBone.getWorldX(), textBone.getWorldY() + textOffset, textBone.getScaleX());
            } else {
                GameSettings.brownFont.drawString(spriteBatch, "Super Serve Power-Up ", textBone.getWorldX(), textBone.getWorldY() - textOffset, textBone.getScaleX());
                GameSettings.brownFont.drawString(spriteBatch, "is now active", textBone.getWorldX(), textBone.getWorldY() + textOffset, textBone.getScaleX());
            }
        }
        // Debug aid that prints the name of the animation currently playing.
        if (DebugManager.topLevelDebug) {
            if (infoOpen) {
                GameSettings.whiteFont.drawString(spriteBatch, PlatformService2.getCachedString(infoAnimator.animationIndex), (GameManager.screenWidth / 2), GameManager.screenHeight * 0.9f, 0.5f);
            } else {
                GameSettings.whiteFont.drawString(spriteBatch, PlatformService2.getCachedString(mainAnimator.animationIndex), (GameManager.screenWidth / 2), GameManager.screenHeight * 0.9f, 0.5f);
            }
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
        // Taps count only while the main skeleton idles. With the overlay open, a tap while it
        // idles closes it; otherwise the tapped label box picks play, info or close.
        if(mainAnimator.animationIndex!=idleState){return;}
        if(infoOpen){
            if(infoAnimator.animationIndex==infoIdleState) {
                infoAnimator.setAnimationLooping(infoExitState, false);
            }
        }else {
            String touchedItem = mainLabels.getBoxAt(x, y);
            if (touchedItem.equals("playBox")) {
                mainAnimator.setAnimationLooping(playPressState, false);
            } else if (touchedItem.equals("infoBox")) {
                mainAnimator.setAnimationLooping(infoPressState, false);
            } else if (touchedItem.equals("closeBox")) {
                mainAnimator.setAnimationLooping(closePressState, false);
            }
        }
    }

    @Override
    public void updateScreen() {
        // The glowBehindStand attachment is cleared every frame, before the skeleton updates.
        mainAnimator.skeleton.setAttachment("glowBehindStand", null);
        mainAnimator.update();
        mainLabels.update();
        if (infoOpen) {
            infoAnimator.update();
        }
        // Bar fill is completed over goal, e.g. 2 of 5 scales the bar to 0.4 along x.
        float p = (float) SuperServeManager.getCompletedLevels() / SuperServeManager.getLevelsToComplete();
        barBone.setScale(p, barBone.getScaleY());
    }

    @Override
    public void onKeyEvent(int keyCode, String keyEvent) {

    }

    @Override
    public void onCommand(int commandId, int param1, String[] param2) {

    }

    /**
     * Starts the overlay's enter animation; a pending tutorial is cleared because the info is now
     * being shown.
     */
    public final void openInfo() {
        infoOpen = true;
        infoAnimator.setAnimationLooping(infoEnterState, false);
        infoAnimator.update();
        if(pendingTutorial){
            setPendingTutorial(false);
        }
    }

    @Override
    public void onAnimationComplete(int animationIndex) {
        // Enter completion starts the idle loop, which is what unlocks input.
        if (animationIndex == enterState) {
            mainAnimator.setAnimationLooping(idleState, true);
            if (pendingTutorial) {
                openInfo();
            }
        }
        // Close and play both end in the exit animation; play also marks playRequested for onShow.
        if (animationIndex == closePressState) {
            mainAnimator.setAnimationLooping(exitState, false);
        }
        if (animationIndex == playPressState) {
            playRequested = true;
            mainAnimator.setAnimationLooping(exitState, false);
        }
        // The info press opens the overlay and returns the main skeleton to idle, so the next tap
        // is accepted.
        if (animationIndex == infoPressState) {
            openInfo();
            mainAnimator.setAnimationLooping(idleState, true);
        }
        // The screen is popped only after the exit animation has finished.
        if (animationIndex == exitState) {
            owner.popView();
        }
        if (animationIndex == infoEnterState) {
            infoAnimator.setAnimationLooping(infoIdleState, true);
            // The unlock tutorial is finished once the overlay reaches idle, if it is the pending
            // tutorial and its flag is not yet set.
            if(LevelSelectScreen.pendingTutorial!=null && LevelSelectScreen.pendingTutorial.equals("superServeUnlockTutorial")){
                if (!PlayerSettings.isFlagEnabled("superServeUnlockTutorial")) {
                    LevelSelectScreen.onTutorialFinished(LevelSelectScreen.pendingTutorial);
                }
            }
        }
        if (animationIndex == infoExitState) {
            infoOpen = false; // switch off after infoExit has finished
            mainAnimator.setAnimationLooping(idleState, true);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // Each showing restarts from the enter animation and drops any earlier play request.
        playRequested = false;
        mainAnimator.setAnimationLooping(enterState, false);
        mainAnimator.update();
        mainAnimator.update();
        onEnterComplete();
    }

    private void onEnterComplete() {
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {
        // Loads the Super Serve assets and rebuilds both players centred on screen, then finds the
        // bar and text bones that updateScreen and drawOverlay read.
        GameAssets.loadSuperServe();
        mainAnimator = new SpineAnimationPlayer(this, GameAssets.superServeSkeleton);
        mainLabels = new AnimatorImpl(mainAnimator.skeleton);
        mainAnimator.skeleton.setX(GameManager.screenWidth / 2);
        mainAnimator.skeleton.setY(GameManager.screenHeight / 2);
        mainAnimator.update();
        mainAnimator.update();
        barBone = mainAnimator.skeleton.findBone("bar");
        textBone = mainAnimator.skeleton.findBone("text");

        infoAnimator = new SpineAnimationPlayer(this, GameAssets.superServeInfoSkeleton);
        infoAnimator.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        infoAnimator.update();

    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onBack() {
        // Back works only while idle: it closes the overlay when open and idle, otherwise exits
        // the screen.
        if(mainAnimator.animationIndex!=idleState){
            return;
        }
        if(infoOpen){
            if(infoAnimator.animationIndex==infoIdleState) {
                infoAnimator.setAnimationLooping(infoExitState, false);
            }
        }else{
            mainAnimator.setAnimationLooping(exitState, false);
        }
    }

    @Override
    public void onShow() {
        // A play request leads to exactly one grantGems call, since the flag is cleared first.
        if(playRequested){
            playRequested = false;
            LevelSelectScreen.getInstance().grantGems();
        }
    }
}
