/*
 * A GuiPanel screen that owns a PathRect (controls) and a ScreenOverlay (levelManager) and passes
 * lifecycle, update, drawing and input on to them. Pointer input goes only to controls and key
 * input only to levelManager, and key code 118 is turned into a synthetic pointer press or release
 * at the overlay's current touch target. The screen also shares the owner's cardSlot for pause and
 * resume. The static resumeGame shows the current canvas again unless a pending purchase is being
 * handled.
 */
package app.entities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.PathRect;
import app.gui.GuiPanel;
import app.shop2.PackManager;

public class GameScreen extends GuiPanel {

    /**
     * Set while dispose runs, so a nested dispose call returns at once instead of releasing the
     * members twice.
     */
    public boolean deallocating = false;
    public ScreenOverlay levelManager;
    public PathRect controls;

    public GameScreen(int key, String[] additionalParams, AnimationListener game) {
        super(key, additionalParams, game);
        // Assets are loaded before the PathRect is built, so the new controls find them in place.
        PathRect.loadAssets();
        controls = new PathRect();
        levelManager = new ScreenOverlay();
    }

    @Override
    public void pause() {
        super.pause();
        if (controls != null) controls.pause();
        if (levelManager != null) {
            // Pauses the owner's shared cardSlot, then restores this screen's levelManager to
            // PathRect.defaultRect.
            owner.cardSlot.pause();
            levelManager.setFocus(PathRect.defaultRect);
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (controls != null) controls.resume();
        if(owner.cardSlot != null) {
            owner.cardSlot.resume();
        }
    }

    @Override
    public void animationEvent(int eventID, float normalizedTrackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int eventID) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        super.paint(polygonSpriteBatch);
        // Controls are drawn before the overlay, so the overlay appears on top of them in the same
        // batch.
        if (controls != null) controls.paint(polygonSpriteBatch);
        if(levelManager!= null) levelManager.draw(polygonSpriteBatch);
    }

    @Override
    public void deactivate(boolean testAdShowResponse){
        // Controls are deactivated before the base panel, the reverse of the order the two were
        // set up in.
        if (controls!=null) controls.deactivate();
        super.deactivate(testAdShowResponse);
    }

    @Override
    public void pointerDragged(int x, int y, int pressType) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // Only the coordinates are forwarded, so every pointer id acts on controls in the same
        // way.
        if (controls != null) controls.pointerPressed(x, y);
    }

    @Override
    public boolean pointerReleased(int pointerId, int x, int y) {
        if (controls != null) controls.pointerReleased(x, y);
        // Always reports false, whatever controls did with the release.
        return false;
    }

    @Override
    public void keyReleased(int keyCode) {
        if (levelManager != null) {
            // Every key goes to the overlay first, and key 118 then also produces a pointer
            // release.
            levelManager.keyUp(keyCode);

            // key 118 simulates a release on the active target
            if (keyCode == 118) {
                if (levelManager.getTouchTarget() != null) {
                    pointerReleased(0, (int) levelManager.getTouchTarget().getScreenX(), (int) levelManager.getTouchTarget().getScreenY());
                }
            }
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        if (levelManager != null) {
            levelManager.keyDown(keyCode);

            // key 118 simulates a press on the active target
            if (keyCode == 118) {
                if (levelManager.getTouchTarget() != null) {
                    pointerPressed(0, (int) levelManager.getTouchTarget().getScreenX(), (int) levelManager.getTouchTarget().getScreenY());
                    // After the synthetic press the overlay's focus becomes PathRect.selectedRect,
                    // and pause sets it back to PathRect.defaultRect.
                    levelManager.setFocus(PathRect.selectedRect);
                }
            }
        }
    }

    @Override
    public void update() {
        super.update();
        // The overlay is updated before controls on each frame.
        if (levelManager != null) levelManager.update();
        if (controls != null) controls.update();
    }

    @Override
    public void dispose() {
        if(deallocating) return;
        deallocating = true;

        if (controls != null)  controls.deallocate();
        // Nulling the fields makes the null checks in the other handlers skip these members after
        // disposal.
        controls = null;
        if(levelManager != null) levelManager.dispose();
        levelManager = null;
        super.dispose(); // deallocate base class last
        deallocating = false;
    }

    public static void resumeGame(){
        // onShow is called only when checkPendingPurchase returns false and a current canvas
        // exists.
        if(!PackManager.checkPendingPurchase((AnimationListener) GameManager.currentCanvas)){
            if (GameManager.currentCanvas != null) {
                ((AnimationListener) GameManager.currentCanvas).onShow();
            }
        }
    }
}
