/*
 * Shows a popup that plays an enter animation, loops idle until any tap, then plays exit and pops
 * itself from the owner view. The constructor calls onUnload to build and centre the panel, and
 * onResume resets the delivered flag, takes the last bitmap of imageSet and starts enter. An
 * animation event on track 4 sets delivered, after which drawOverlay draws that bitmap on the root
 * bone.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.collections.PlatformService2;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MetaItemEntity;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

public class RepairDeliveredPopup extends GameScreen {

    /**
     * Hashed names shared by all instances, compared with the panel's animation index and with the
     * id passed to onAnimationComplete.
     */
    public static int enterAnimation = PlatformService2.hashString("repair_delivered_enter");
    public static int idleAnimation = PlatformService2.hashString("repair_delivered_idle");
    public static int exitAnimation = PlatformService2.hashString("repair_delivered_exit");


    public SpineAnimationPlayer panel;
    public AnimatorImpl touchHandler;
    public Bitmap deliveredImage;
    public boolean delivered;
    public Bone rootBone;
    /**
     * Must be set before onResume, which reads its last level bitmap; drawing also skips the image
     * while it is null.
     */
    public MetaItemEntity imageSet;


    public RepairDeliveredPopup(int controllerId, BaseGameView container, String viewName) {
        super(controllerId, container, viewName);
        onUnload();
    }

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        if (GameMap.getInstance() != null) GameMap.getInstance().paint2(polygonSpriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        SpineAnimationPlayer.drawSkeleton(polygonSpriteBatch, panel.skeleton);
        touchHandler.draw(polygonSpriteBatch, Vector32.ZERO);

        // With top-level debug on, the name of the current animation is printed near the top of
        // the screen.
        if (DebugManager.topLevelDebug) {
            GameSettings.whiteFont.drawCentered(polygonSpriteBatch, PlatformService2.getCachedString(panel.animationIndex), GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f, 0.5f);
        }

        if (delivered && imageSet != null) {
            if (deliveredImage != null)
                Bitmap.drawBoneBitmap(polygonSpriteBatch, deliveredImage, rootBone);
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
        // Any tap during idle starts exit, with no hit test; taps during enter or exit are
        // ignored.
        if (panel.animationIndex == idleAnimation)
            panel.setAnimationLooping(exitAnimation, false);
    }

    @Override
    public void updateScreen() {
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

    }

    @Override
    public void onKeyEvent(int keyCode, String characters) {

    }

    @Override
    public void onCommand(int id, int sender, String[] params) {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float loopCount, String Event) {
        // Track 4 marks when the delivered image appears, and it stays drawn until the next
        // onResume clears the flag.
        if (trackIndex == 4) delivered = true;
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        // Enter leads to the looping idle, and the end of exit removes the popup from the owner.
        if (trackIndex == enterAnimation) panel.setAnimationLooping(idleAnimation, true);
         else if (trackIndex == exitAnimation) owner.popView();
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
       delivered = false;
        Bitmap[] bitmaps = imageSet.levelBitmaps;
       // The last bitmap is used, so the array must not be empty.
       deliveredImage = bitmaps[bitmaps.length - 1];
       panel.setAnimationLooping(enterAnimation,false);
        panel.update();
        panel.update();
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {
        GameAssets.loadUpgradeDelivered();
        panel = new SpineAnimationPlayer(this, GameAssets.upgradeDeliveredSkeleton);
        touchHandler = new AnimatorImpl(panel.skeleton);
        rootBone = panel.skeleton.findBone("root");
        panel.skeleton.setX(GameManager.screenWidth / 2);
        panel.skeleton.setY(GameManager.screenHeight / 2);
      panel.update();
      panel.update();
    }

}
