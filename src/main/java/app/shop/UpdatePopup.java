/*
 * Shows a prompt asking the player to update the app, optionally with a close button. At each
 * onResume, loadAnimations picks the normal or the no-close animation set from the static
 * withoutClose flag. Taps during idle start an update or close press animation, and
 * onAnimationComplete then opens the update page or moves to exit. When exit completes, closing is
 * set and the next updateScreen stops music, clears the current overlay and releases the panel.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.collections.PlatformService2;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;

public class UpdatePopup extends GameScreen {

    public SpineAnimationPlayer panel;
    public AnimatorImpl touchHandler;
    public int  enterAnimation, idleAnimation, exitAnimation, updatePressAnimation;
    public boolean shown, closing;
    /**
     * shouldShow is true when the installed version code is below this limit, so with the default
     * of 1 only codes of 0 or lower qualify.
     */
    public static int showLimit = 1;
    /**
     * When true the popup cannot be closed: animations use the _withoutClose suffix, close_box and
     * back are ignored, and the update press returns to idle.
     */
    public static boolean withoutClose;

    public UpdatePopup(int controllerId, BaseGameView container, String viewName) {
        super(controllerId, container, viewName);
       onUnload();
    }


    public static boolean shouldShow() {
        // Desktop never shows the prompt.
        if(PlatformService2.isDesktop()) return false;
        return GameGDX.instance.getVersionCode() < showLimit;
    }


    private void loadAnimations() {
        String postfix = withoutClose ? "_withoutClose" : "";
        enterAnimation = PlatformService2.hashString("enter" + postfix);
        idleAnimation = PlatformService2.hashString("idle" + postfix);
        exitAnimation = PlatformService2.hashString("exit" + postfix);
        updatePressAnimation = PlatformService2.hashString("updatePress" + postfix);
    }

    /**
     * Close press has no suffix variant, because it plays only when withoutClose is false.
     */
    public int  closePressAnimation = PlatformService2.hashString("closePress");

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        if (GameMap.getInstance() != null) GameMap.getInstance().paint2(polygonSpriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // shown turns true on the first updateScreen, so the panel is not drawn before then; once
        // closing, nothing is drawn.
        if (closing || !shown) return;
        drawBackdrop(polygonSpriteBatch);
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
        // Taps count only during idle, so taps during the enter, press or exit animations are
        // dropped.
        if (panel.animationIndex != idleAnimation) return;
        String clickedItem = touchHandler.hitTest(x, y);

        if (clickedItem.equals("update_box")) {
            panel.setAnimationLooping(updatePressAnimation, false);
        } else if (!withoutClose && clickedItem.equals("close_box")) {
            panel.setAnimationLooping(closePressAnimation, false);
        }
    }

    @Override
    public void updateScreen() {
        // closing stays true, so later frames return here before touching the null panel, and
        // onPause copes with fields that are already null.
        if (closing) {
            MusicManager.stopMusic();
            GameManager.currentOverlay = null;
            onPause();
            return;
        }

        panel.update();
        touchHandler.update();
        if(!shown)shown  = true;
    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onBack() {
        // Back acts only in a closable popup at idle and goes straight to exit, skipping the close
        // press animation.
        if (!withoutClose && panel.animationIndex == idleAnimation) {
            SoundManager.setSoundLooping(156, false);
            panel.setAnimationLooping(exitAnimation, false);
        }
    }

    @Override
    public void onKeyEvent(int keyCode, String characters) {

    }

    @Override
    public void onCommand(int id, int sender, String[] params) {

    }

    public void onTouchMove(int x, int y) {

    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        if (trackIndex == enterAnimation) {
            panel.setAnimationLooping(idleAnimation, true);

        } else if (trackIndex == updatePressAnimation) {
            // In the no-close variant the popup goes back to idle after opening the update page,
            // so it stays on screen.
            if (withoutClose) {
                panel.setAnimationLooping(idleAnimation, true);
            } else {
                panel.setAnimationLooping(exitAnimation, false);
            }

            GameGDX.instance.platformHandler.openUpdatePage();

        } else if (trackIndex == closePressAnimation) {
            panel.setAnimationLooping(exitAnimation, false);

        } else if (trackIndex == exitAnimation) {
            // The release happens on the next updateScreen rather than here.
            closing = true;
        }
    }

    @Override
    public void onPause() {
        if(this.panel!=null)panel.disposeResources();
      panel = null;
        if(touchHandler!=null)touchHandler.dispose();
        touchHandler = null;

    }

    @Override
    public void onResume() {
        shown = false;
        closing = false;
        loadAnimations();
        panel.setAnimationLooping(enterAnimation,false);
        panel.update();
        panel.update();
        // Music is paused while the popup shows and stopped when it closes.
        MusicManager.pauseMusic();
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {
        GameAssets.loadUpdateVersionPopup();
        panel = new SpineAnimationPlayer(this, GameAssets.updateVersionSkeleton);
        touchHandler = new AnimatorImpl(panel.skeleton);
        panel.skeleton.setX(GameManager.screenWidth / 2);
        panel.skeleton.setY(GameManager.screenHeight / 2);
       panel.update();
       panel.update();
    }
}
