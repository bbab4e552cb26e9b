package app.levelselect;

import app.collections.PlatformService2;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

/**
 * Piggy bank info popup. A tap anywhere or back while idle plays the exit animation, and the
 * screen pops when it finishes. Animation ids are hashes of the skeleton's animation names.
 */
public class PiggyBankScreen extends GameScreen {

    //State Declaration
    public static final int enterState = PlatformService2.hashString("piggBank_enter");
    public static final int idleState = PlatformService2.hashString("piggBank_idle");
    public static final int exitState = PlatformService2.hashString("piggBank_exit");

    //Images
    public SpineAnimationPlayer  pageController;

    public PiggyBankScreen(int index, BaseGameView gameView, String name) {
        super(index, gameView, name);
        onUnload();
    }

    /**
     * Handles rendering to the screen
     *
     * @param polygonSpriteBatch use this batch to render to the screen.
     * @see PolygonSpriteBatch
     */
    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {

    }

    /**
     * Handles overlay rendering to the screen
     *
     * @param polygonSpriteBatch use this batch to render to the screen.
     * @see PolygonSpriteBatch
     */
    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        SpineAnimationPlayer.draw(polygonSpriteBatch,pageController.skeleton);
        if(DebugManager.topLevelDebug) Bitmap.drawString(polygonSpriteBatch, PlatformService2.getCachedString(pageController.animationIndex), GameManager.screenWidth/2, GameManager.screenHeight * 0.9F);
    }

    // --------------------------- OnPointerDown () --------------------------------------

    /**
     * Handles Pointer Down from Touch/Mouse Click.
     *
     * @param x:        x coordinate of touch
     * @param y:        y coordinate of touch
     * @param pointer - the pointer for the event.
     */
    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    // --------------------------- OnPointerDrag () --------------------------------------

    /**
     * Handles Pointer Drag from Touch/Mouse Click.
     *
     * @param x:        x coordinate of touch
     * @param y:        y coordinate of touch
     * @param pointer - the pointer for the event.
     */
    @Override
    public void onPointerDrag(int pointer, int x, int y) {

    }

    // --------------------------- OnPointerUp () --------------------------------------

    /**
     * Handles Pointer Up from Touch/Mouse Click.
     * Plays the exit animation while idle.
     *
     * @param x:        x coordinate of touch
     * @param y:        y coordinate of touch
     * @param pointer - the pointer for the event.
     */
    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // Taps count only while idle, so enter and exit play to the end.
        if(pageController.animationIndex == idleState){
            pageController.setAnimationLooping(exitState,false);
        }
    }

    /**
     * Keeps the skeleton centered and updates the animation each frame.
     */
    @Override
    public void updateScreen() {
        // Re-centered each frame, so the skeleton follows any change in screen size.
        pageController.skeleton.setX(GameManager.screenWidth / 2);
        pageController.skeleton.setY(GameManager.screenHeight / 2);
        pageController.update();
    }

    /**
     * Handles Key press Event
     *
     * @param keyCode int value that represents the order in which the key is pressed
     * @param s       a string containing the character of the pressed key
     */
    @Override
    public void onKeyEvent(int keyCode, String s) {

    }

    /**
     * Invoked on Command Button Click
     *
     * @param id   - value representing the command
     * @param arg1 - Any Integer value to be sent with command
     * @param arg2 - a string array
     */
    @Override
    public void onCommand(int id, int arg1, String[] arg2) {

    }

    /**
     * Called when an animation is completed.
     *
     * @param state- Indicates the state of animation that has completed
     */
    @Override
    public void onAnimationComplete(int state) {
        if(state == enterState){
            pageController.setAnimationLooping(idleState,true);
        }
        else if(state == exitState){
            // The screen leaves only after the exit animation has finished.
            owner.popScreen();
        }
    }


    // ---------------------------------------- OnPause() -------------------------------------------------------

    /**
     * Handles pause request
     * Releases or disposes all assets.
     */
    @Override
    public void onPause() {
        // The player is nulled here and rebuilt by onUnload before the next draw.
        if(pageController != null) pageController.disposeResources();
        pageController = null;
    }

    // -------------------------------------- OnResume() -------------------------------------------------------

    /**
     * Handles resume game request
     * Plays the enter animation.
     */
    @Override
    public void onResume() {
        if(pageController == null) onUnload();
        // Enter is not looping; onAnimationComplete moves it to looping idle.
        pageController.setAnimationLooping(enterState,false);
        pageController.update();
        pageController.update();
    }

    /**
     * Plays the exit animation.
     */
    @Override
    public void onLoad() {
        // Loading this screen again starts the exit animation, which pops it when done.
        pageController.setAnimationLooping(exitState,false);
    }

    // ---------------------------------------- onUnload() ----------------------------------------------------------

    /**
     * Creates the animation player centered on the screen.
     */
    @Override
    public void onUnload() {
        // Built centered on the screen. The constructor calls this, so the player exists before
        // the first resume.
        pageController = new SpineAnimationPlayer(this, GameAssets.piggyBankInfoSkeleton);
        pageController.skeleton.setX(GameManager.screenWidth / 2);
        pageController.skeleton.setY(GameManager.screenHeight / 2);
        pageController.update();
        pageController.update();
    }

    // ----------------------------------------- onKeydown () ---------------------------------------------

    /**
     * Handles Key press Down Event
     *
     * @param keyCode int value that represents the order in which the key is pressed Down
     */
    @Override
    public void onKeyDown(int keyCode) {
    }

    // ----------------------------------------- onKeyUp() ------------------------------------------------------

    /**
     * Handles Key press Up Event
     *
     * @param keyCode int value that represents the order in which the key is pressed Up
     */
    @Override
    public void onKeyUp(int keyCode) {
    }

    /**
     * Handles Native Back Press Event
     */
    @Override
    public void onBack() {
        // Back does the same as a tap and only from idle.
        if (pageController.animationIndex == idleState) {
            pageController.setAnimationLooping(exitState, false);
        }
    }
}
