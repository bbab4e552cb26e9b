/*
 * Shows an info popup that reuses the booster panel skeleton over a dimmed backdrop and the game
 * map, with a close button as its only control. The animations are named "info_" plus infoName
 * plus "_enter", "_idle" or "_exit". setInfoName only stores the name, and the ids are rehashed
 * when onResume rebuilds the skeleton through onUnload, so the name must be set before resume. The
 * flow is intro, looping idle, close click, exit, then popView.
 */
package app.levelselect;

import app.collections.PlatformService2;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

public class InfoPopupScreen extends GameScreen {

    public SpineAnimationPlayer skeleton;
    public AnimatorImpl hitTester;

    /**
     * Static ids shared by all instances; they keep their previous values while infoName is null.
     */
    public static int introAnim;
    public static int idleAnim;
    public static int exitAnim;
    /**
     * Hashes the same name as the booster screen's close event, so both play the same close
     * animation from the shared skeleton.
     */
    public static final int closeClickEvent = PlatformService2.hashString("boosterBuy_closeClick");

    public String infoName;


    public InfoPopupScreen(int id, BaseGameView owner, String name) {
        super(id, owner, name);
        onUnload();
    }



    @Override
    public void drawBackdrop(PolygonSpriteBatch gl) {
        //draw backdrop
        Bitmap.drawPixelColored(gl, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 220);
    }

    @Override
    public void drawScreen(PolygonSpriteBatch gl) {
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().paint2(gl);
        }

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch gl) {
        SpineAnimationPlayer.draw(gl, skeleton.skeleton);
        hitTester.drawDebug(gl,Vector32.ZERO);
        if (DebugManager.topLevelDebug) {
            Bitmap.drawTextRed(gl, PlatformService2.getCachedString(skeleton.animationIndex), GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f);
        }
    }



    @Override
    public void onPointerDown(int id, int x, int y) {
        if (skeleton.animationIndex == idleAnim) {
        }
    }

    @Override
    public void onPointerDrag(int id, int x, int y) {
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // Only the close box responds, and only while idle, so taps during the intro or exit
        // animations are ignored.
        if (skeleton.animationIndex == idleAnim) {
            String result = hitTester.getCollidedSlot(x,y);
            if(result.equals("closeBox")){
                skeleton.setAnimationLooping(closeClickEvent,false);
            }
        }

    }

    @Override
    public void updateScreen() {

        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        hitTester.update();

    }

    @Override
    public void onKeyEvent(int keyCode, String keyChar) {
    }

    @Override
    public void onCommand(int command, int type, String[] data) {

    }

    /**
     * The stored name takes effect only on the next onUnload, which onResume runs.
     */
    public void setInfoName(String infoName) {
        this.infoName = infoName;
    }

    /**
     * Intro leads to looping idle, close click leads to exit, and the end of exit removes the
     * popup with popView.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == introAnim) {
            skeleton.setAnimationLooping(idleAnim, true);
        } else if (animationId == exitAnim) {
            owner.popView();
        } else if (animationId == closeClickEvent) {
            skeleton.setAnimationLooping(exitAnim, false);
        }
    }


    @Override
    public void onPause() {
        // After this the skeleton and hit tester are null until onResume rebuilds them.
        if (skeleton != null) {
            skeleton.release();
        }
        skeleton = null;

        if (hitTester != null) {
            hitTester.dispose();
        }
        hitTester = null;
    }

    @Override
    public void onResume() {
        // Rebuilds the skeleton, then starts the intro and advances twice so its first pose is
        // applied before the first draw.
        onUnload();
        skeleton.setAnimationLooping(introAnim, false);
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onUnload() {

        GameAssets.loadBoosterPanels();
        skeleton = new SpineAnimationPlayer(this, GameAssets.boosterBuyPanelSkeleton);
        hitTester = new AnimatorImpl(skeleton.skeleton);
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);

        loadAnimIds();

        skeleton.update();
        skeleton.update();

        hitTester.update();
    }

    private void loadAnimIds() {
        // Example: an infoName of "gems" hashes "info_gems_enter", "info_gems_idle" and
        // "info_gems_exit".
        if(infoName == null)return;
        introAnim = PlatformService2.hashString("" + ("info_" + infoName + "_enter"));
        idleAnim = PlatformService2.hashString("" + ("info_" + infoName + "_idle"));
        exitAnim = PlatformService2.hashString("" + ("info_" + infoName + "_exit"));
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onBack() {
        if (skeleton.animationIndex == idleAnim) {
            skeleton.setAnimationLooping(closeClickEvent, false);
        }
    }
}
