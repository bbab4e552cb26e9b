/*
 * Drives a controls-settings overlay built on the pause-screen skeleton and drawn over the
 * gameplay view. onUnload builds the two hit bounds, the skeleton player and its touch helper, and
 * both the constructor and onResume call it. Entry plays controlIn or controlPauseIn, whose
 * completion loops controlIdle. Drags on named boxes start press animations, and their completions
 * in onAnimationComplete save controllerPreference or open TutorialOverlay, which then takes
 * drawing and input until spinBound is hit. fromRestaurant chooses between returning to the pause
 * view and playing controlOut.
 */
package app.shop;

import app.economy.PlayerSettings;
import app.entities.AnimationListener;
import app.objects.SkeletonHolder;
import app.screens.GameplayView;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.EventDispatcher;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import app.tutorial.TutorialOverlay;

public class RewardWheelScreen extends GameScreen {
    /**
     * Static flags shared across instances; resetStatics clears all three, and onLoad clears the
     * two flags.
     */
    public static boolean isPaused = false;
    /**
     * Pause-screen skeleton data, reloaded by onUnload and disposed in onPause and disposeAssets.
     */
    public static SkeletonHolder assetPack;
    public static boolean fromRestaurant = false;

    /**
     * Bitmap hit areas at 10% and 90% of the screen width, both at 10% height. spinBound closes
     * the tutorial or leaves the screen, and closeBound resets the tutorial layout.
     */
    public SpriteNode closeBound;
    public SpriteNode spinBound;
    public SpineAnimationPlayer gameView;
    public AnimatorImpl touchHelper;


    /**
     * World position of the button bone for the current preference, recomputed every update and
     * used to place the idle hint bitmap.
     */
    public Vector32 buttonPosition;


    /**
     * Builds the bounds and skeleton right away through onUnload, so drawing and updating find
     * them set.
     */
    public RewardWheelScreen(int id, BaseGameView parent) {
        super(id, parent);
        onUnload();
    }

    public static void disposeAssets() {
        if (assetPack != null) assetPack.dispose();
        assetPack = null;
    }

    public static void resetStatics() {
        isPaused = false;
        fromRestaurant = false;
        assetPack = null;
    }

    @Override
    public void drawScreen(PolygonSpriteBatch PolygonSpriteBatch) {
        GameplayView.getInstance().drawGameplay(PolygonSpriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch PolygonSpriteBatch) {
        // This is the same viewId test used when controlOut ends. At 500 the backdrop is
        // skipped, and closing clears the gameplay overlay instead of closing the EntityScreen
        // controls.
        if (GameManager.currentCanvas.viewId != 500) {
            Bitmap.drawBitmapRotated(PolygonSpriteBatch, GameAssets.spareBitmapR1, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
        }
        // While the tutorial is active, its overlay replaces the controls skeleton and closeBound
        // is drawn for resetting the layout.
        if (!tutorialActive) {
            SpineAnimationPlayer.draw(PolygonSpriteBatch, gameView.skeleton);

            // The hint bitmap is offset from the chosen button bone by (-130, -280) and appears
            // only during the idle loop.
            if (gameView.animationIndex == GameIds.ControlsAnim.controlIdle) {
                Bitmap.drawBitmapRotated(PolygonSpriteBatch, GameAssets.spareBitmapB1, (int) buttonPosition.x - 130, (int) buttonPosition.y - 280, 0f, 0f, 0f, 1f, 1f);
            }
        } else {
            TutorialOverlay.draw(PolygonSpriteBatch);
            closeBound.drawWithDebug(PolygonSpriteBatch);
        }

        spinBound.drawWithDebug(PolygonSpriteBatch);
    }

    /**
     * Set by the change-position press; it routes pointer events to TutorialOverlay.
     */
    public boolean tutorialActive = false;

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
        if (tutorialActive) TutorialOverlay.onPointerDown(pointerId, x, y);
    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {

        if (spinBound.containsPoint(x, y)) {
            SoundManager.setSoundLooping(156, false);
            if (tutorialActive) {
                tutorialActive = false;
                spinBound.visible = false;
                TutorialOverlay.close();
            } else {
                if (fromRestaurant) {
                    GameplayView.getInstance().setPendingView(GameplayView.pauseView);
                } else {
                    gameView.setAnimation(GameIds.ControlsAnim.controlOut, 1);
                }
            }
        }

        // Returning here keeps tutorial drags from triggering the controls buttons.
        if (tutorialActive) {
            TutorialOverlay.onPointerDrag(pointerId, x, y);
            if (closeBound.containsPoint(x, y)) {
                TutorialOverlay.resetLayout();
                SoundManager.setSoundLooping(157, false);
            }
            return;
        }

        // Names are matched with contains, so any box whose name includes button1Bound counts as
        // button 1.
        String name = touchHelper.getTouchedBoxName(x, y);

        if (name.contains("button1Bound")) {
            gameView.setAnimation(GameIds.ControlsAnim.controlButton1Press, 1);
        } else if (name.contains("button2Bound")) {
            gameView.setAnimation(GameIds.ControlsAnim.controlButton2Press, 1);
        } else if (name.contains("customBound")) {
            gameView.setAnimation(GameIds.ControlsAnim.controlChangePositionPress, 1);
        }
    }


    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        if (tutorialActive) TutorialOverlay.onPointerUp(pointerId, x, y);
    }

    @Override
    public void onKeyEvent(int keyCode, String state) {

    }

    @Override
    public void onCommand(int command, int param, String[] values) {

    }

    @Override
    public void updateScreen() {
        gameView.skeleton.setX(GameManager.screenWidth / 2);
        gameView.skeleton.setY(GameManager.screenHeight / 2);

        gameView.update();
        touchHelper.update();
        if (PlayerSettings.controllerPreference == 3) {
            buttonPosition = new Vector32(gameView.skeleton.findBone("rcINRButton1").getWorldX(), gameView.skeleton.findBone("rcINRButton1").getWorldY());
        } else {
            buttonPosition = new Vector32(gameView.skeleton.findBone("rcINRButton2").getWorldX(), gameView.skeleton.findBone("rcINRButton2").getWorldY());
        }
    }

    public final SpriteNode createTopRightBound() {
        return SpriteNode.createFromBitmap(1, (int) (GameManager.screenWidth * .9f), (int) (GameManager.screenHeight * .1f), GameAssets.spareBitmapZ1);
    }

    public final SpriteNode createBottomLeftBound() {
        return SpriteNode.createFromBitmap(1, (int) (GameManager.screenWidth * .1f), (int) (GameManager.screenHeight * .1f), GameAssets.spareBitmapA1);
    }

    public boolean disposed = false;

    @Override
    public void dispose() {
        // The flag blocks reentry while members are released and nulled and super.dispose() runs.
        if (disposed) return;
        disposed = true;
        if (closeBound != null) closeBound.dispose();
        closeBound = null;
        if (spinBound != null) spinBound.dispose();
        spinBound = null;
        if (gameView != null) gameView.disposeResources();
        gameView = null;
        if (touchHelper != null) touchHelper.dispose();
        touchHelper = null;

        if (buttonPosition != null) buttonPosition.dispose();
        buttonPosition = null;
        super.dispose();
        disposed = false;
    }

    @Override
    public void onAnimationEvent(int skeletonIndex, float trackIndex, String event) {

    }

    @Override
    public void onAnimationComplete(int skeletonIndex) {
        // Either entry animation settles into the looping idle, which also turns on the hint
        // bitmap in drawOverlay.
        if (skeletonIndex == GameIds.ControlsAnim.controlIn || skeletonIndex == GameIds.ControlsAnim.controlPauseIn) {
            gameView.setAnimation(GameIds.ControlsAnim.controlIdle, -1);
        }
        if (skeletonIndex == GameIds.ControlsAnim.controlOut) {
            if (GameManager.currentCanvas.viewId != 500) {
                ((AnimationListener) GameManager.currentCanvas).closeControlsScreen();
            } else {
                GameplayView.getInstance().setPendingView(null);
            }
        } else if (skeletonIndex == GameIds.ControlsAnim.controlButton1Press) {
            // Button 1 stores preference 3, which updateScreen maps to the rcINRButton1 bone.
            PlayerSettings.controllerPreference = 3;
            PlayerSettings.saveControllerPreference();

            if (!fromRestaurant)
                gameView.setAnimation(GameIds.ControlsAnim.controlOut, 1);
            else
                GameplayView.getInstance().setPendingView(GameplayView.pauseView);

        } else if (skeletonIndex == GameIds.ControlsAnim.controlButton2Press) {
            // Button 2 stores preference 2, which updateScreen maps to the rcINRButton2 bone.
            PlayerSettings.controllerPreference = 2;
            PlayerSettings.saveControllerPreference();
            BaseGameView canvas = GameManager.currentCanvas;
            if (canvas != null) {
                boolean isEntityScreen = canvas instanceof AnimationListener;
            }
            if (!fromRestaurant)
                gameView.setAnimation(GameIds.ControlsAnim.controlOut, 1);
            else
                GameplayView.getInstance().setPendingView(GameplayView.pauseView);

        } else if (skeletonIndex == GameIds.ControlsAnim.controlChangePositionPress) {
            // Change position opens the tutorial and shows spinBound as its exit.
            tutorialActive = true;
            spinBound.visible = true;
            TutorialOverlay.init();
            TutorialOverlay.loadLayout();
            TutorialOverlay.open();
        }

    }

    @Override
    public void onPause() {
        assetPack.dispose();

        closeBound.disposeSafely();
        spinBound.disposeSafely();
        EventDispatcher.dispatch(this, null, false);
    }

    @Override
    public void onResume() {
        // Rebuilds everything, then picks the entry animation by fromRestaurant and hides
        // spinBound until the tutorial opens.
        onUnload();
        if (fromRestaurant)
            gameView.setAnimation(GameIds.ControlsAnim.controlPauseIn, 1);
        else
            gameView.setAnimation(GameIds.ControlsAnim.controlIn, 1);

        spinBound.visible = false;
        // Advances the new skeleton four steps before its first draw.
        gameView.update();
        gameView.update();
        gameView.update();
        gameView.update();

    }

    @Override
    public void onLoad() {
        // Clears both static flags when the screen loads.
        fromRestaurant = false;
        isPaused = false;
    }

    @Override
    public void onUnload() {
        // Creates fresh bounds, loads the pause-screen skeleton into assetPack, and builds a new
        // player and touch helper, replacing any earlier ones.
        closeBound = createBottomLeftBound();
        spinBound = createTopRightBound();
        GameAssets.loadPauseScreen();
        assetPack = GameAssets.pauseScreenSkeleton;

        gameView = new SpineAnimationPlayer(this, assetPack);
        touchHelper = new AnimatorImpl(gameView.skeleton);


    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onBack() {

    }
}
