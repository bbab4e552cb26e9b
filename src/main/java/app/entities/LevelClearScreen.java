/*
 * A GuiPanel level-clear screen that hands drawing, update, animation callbacks, pointer input and
 * pause or resume to one RewardWheelScreen helper. The constructor loads an overlay bitmap into a
 * shared static slot, builds the helper with the panel's owner and turns the tutorial overlay off.
 * Most handlers use helper with no null check, so they expect dispose not to have run yet.
 */
package app.entities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import app.gui.GuiPanel;
import app.shop.RewardWheelScreen;
import app.tutorial.TutorialOverlay;

public class LevelClearScreen extends GuiPanel{
    public RewardWheelScreen helper;
    public boolean deallocating = false;

    public LevelClearScreen(int key, String[] additionalParams, AnimationListener game) {
        super(key, additionalParams, game);

        // GameAssets.spareBitmapR1 is static, so this replaces whatever bitmap another screen kept
        // in that slot.
        GameAssets.spareBitmapR1 = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");


        helper = new RewardWheelScreen(key, this.owner);
        TutorialOverlay.setActive(false);
    }

    @Override
    public void animationEvent(int eventID, float normalizedTrackTime, String eventName) {
        helper.onAnimationEvent(eventID,normalizedTrackTime,eventName);
    }

    @Override
    public void animationStateComplete(int eventID) {
        helper.onAnimationComplete(eventID);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        super.paint(polygonSpriteBatch);
        helper.drawOverlay(polygonSpriteBatch);
    }

    @Override
    public void pointerDragged(int x, int y, int pressType) {
        // The helper takes pressType first, so the arguments are reordered here.
        helper.onPointerDrag(pressType, x, y);
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        helper.onPointerDown(pointerId, x, y);
    }
    @Override
    public boolean pointerReleased(int pointerId, int x, int y) {
        helper.onPointerUp(pointerId, x, y);

        return false;
    }

    @Override
    public void update() {
        super.update();
        helper.updateScreen();
    }


    @Override
    public void dispose() {
        if(deallocating) return;
        deallocating = true;

        // The helper is released before the base panel, and the flag stops a nested call from
        // releasing it twice.
        if(helper != null) helper.dispose();
        helper = null;
        super.dispose(); // deallocate base class last
        deallocating = false;
    }

    @Override
    public void resume() {
        helper.onResume();
    }

    @Override
    public void pause() {
        super.pause();
        // The static pause flag is set before the helper is told, so it is already true while
        // onPause runs.
        RewardWheelScreen.isPaused = true;
        helper.onPause();
    }

}
