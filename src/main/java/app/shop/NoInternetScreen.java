/*
 * Shows a modal no-internet popup over the running gameplay: a dimmed layer plus a centered Spine
 * skeleton. Pointer drags over the skeleton's collision boxes start one-shot click animations.
 * onAnimationComplete turns each finished animation into the next step. Entry leads to a looping
 * idle, a try-again with network closes the view, a try-again without network returns to idle, and
 * the no-ad click starts the remove-ads purchase. updateScreen advances the skeleton before
 * refreshing the hit boxes, and switches to the exit animation once ads are reported disabled.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.collections.PlatformService2;
import app.collections.StoreManager;
import app.collections2.ObjectMap;
import app.objects.SkeletonHolder;
import app.screens.GameplayView;
import collision.AnimatorImpl;
import analytics.Analytics;
import device.DeviceUtils;
import purchase.PurchaseManager;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MessageListener;
import com.taltavik.newgameproject.OfflineLevelsConfig;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.riextensions.admanager.AdManager;

public class NoInternetScreen extends GameScreen {
    /**
     * Animation ids are string hashes, compared against skeleton.animationIndex and against the
     * ids passed to onAnimationComplete.
     */
    public static final int entryAnimId = PlatformService2.hashString("entry");
    public static final int exitAnimId = PlatformService2.hashString("exit");
    public static final int idleAnimId = PlatformService2.hashString("idle");
    public static final int tryAgainClick1AnimId = PlatformService2.hashString("tryAgainClick1");
    public static final int tryAgainClick2AnimId = PlatformService2.hashString("tryAgainClick2");
    public static final int noAdClickAnimId = PlatformService2.hashString("noAdClick");

    public SpineAnimationPlayer skeleton;
    public Bone tryAgainBone;
    public Bone noAdBone;

    public NoInternetScreen(int id, BaseGameView view) {
        super(id, view);
        screenName = "ScreenNoInternet";
        // The scale is read from config as a string and parsed, with "0.7" as the default passed
        // to the lookup.
        SkeletonHolder skeletonHolder = new SkeletonHolder("Images/GUI/internetDisconnect_skeleton", Float.parseFloat((String) GameAssets.configStrings.get("quitScreenScale", "0.7")));
        skeleton = new SpineAnimationPlayer(this, skeletonHolder);
        // The collision boxes are read from the same skeleton instance, so they follow its pose
        // once updateCollisionBoxes runs.
        hitTester = new AnimatorImpl(skeleton.skeleton);
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        skeleton.setAnimationLooping(entryAnimId, false);
        // timer gets its value from its field initializer, which Java runs before this constructor
        // body, so it is non-null here.
        timer.start();


        SoundManager.loadIapSounds();

        tryAgainBone = skeleton.skeleton.findBone("tryAgain");
        noAdBone = skeleton.skeleton.findBone("noAd");
    }

    public AnimatorImpl hitTester;

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        // Gameplay keeps drawing underneath, so the popup sits over the live scene rather than
        // replacing it.
        GameplayView.getInstance().drawGameplay(polygonSpriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // The rectangle spans from -0.2 to 1.2 of each screen dimension, so its edges stay off
        // screen.
        Bitmap.drawPixel(polygonSpriteBatch, -0.2f * GameManager.screenWidth, -0.2f * GameManager.screenHeight, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        SpineAnimationPlayer.draw(polygonSpriteBatch, skeleton.skeleton);
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    /**
     * Taps are recognized on drag events, while pointer down and up do nothing.
     */
    @Override
    public void onPointerDrag(int pointer, int x, int y) {
        String hit = hitTester.getCollidingBoxName(x, y);
        if(hit.equals("tryAgain_box")) {
            // Network state is checked at touch time. With a connection the first click animation
            // plays, and its completion closes the popup. Without one the second plays, and its
            // completion returns to idle.
            if (GameGDX.instance.platformHandler.isNetworkAvailable()) {
                // Drag events repeat while the pointer moves, so each branch starts its animation
                // only when it is not already current. Otherwise it would restart on every event.
                if (skeleton.animationIndex != tryAgainClick1AnimId) {
                    skeleton.setAnimationLooping(tryAgainClick1AnimId, false);
                }
            } else {
                if (skeleton.animationIndex != tryAgainClick2AnimId) {
                    // The sound starts only on the first matching drag, for the same reason.
                    SoundManager.setSoundLooping(152, false);
                    skeleton.setAnimationLooping(tryAgainClick2AnimId, false);
                }
            }
        } else if(hit.equals("noAd_box")) {
            if (skeleton.animationIndex != noAdClickAnimId) {
                skeleton.setAnimationLooping(noAdClickAnimId, false);
            }
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {

    }

    @Override
    public void updateScreen() {
        // Once either ad flag reports ads off, the popup plays its exit, whose completion pops the
        // view. The guard keeps the exit from restarting every frame.
        if (AdManager.isInterstitialDisabled() || GameSettings.areAdsDisabled) {
            if (skeleton.animationIndex != exitAnimId) {
                skeleton.setAnimationLooping(exitAnimId, false);
            }
        }
        skeleton.update();
        // Boxes are refreshed after the skeleton update, so hit tests use this frame's pose.
        hitTester.updateCollisionBoxes();

        // Without a remove-ads product, the no-ad button is moved out of view
        String iap_price = OfflineLevelsConfig.removeAdsSku;
        if (iap_price == null || iap_price.equalsIgnoreCase("NA") || OfflineLevelsConfig.removeAdsSku.equals("")) {
            // This runs every frame after skeleton.update, so the bone positions are reapplied
            // after the animation has posed the bones.
            noAdBone.setPosition(-99999.0f, 9.999999E06f);
            tryAgainBone.setX(0);
        }

    }

    @Override
    public void onKeyEvent(int id, String text) {

    }

    @Override
    public void onCommand(int id, int value, String[] data) {

    }

    public FrameTimer timer = new FrameTimer(2.0f);


    /**
     * Logs the level number, the device connection state and the last unlocked level as a string.
     * Any exception is swallowed, so an analytics failure cannot break onResume.
     */
    public final void logInternetPopUpImpression(){
        try {
            ObjectMap params = new ObjectMap();
            params.put("level", LevelManager.getCurrentLevel().getLevelNumber());
            params.put("isInternetConnected", DeviceUtils.isInternetConnected());
            params.put("unlockedLevel", LevelManager.getLastUnlockedLevel()+"");

            Analytics.logEvent("forcedInternetPopUp_impression", params, false);
        } catch (Exception ignored){}
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == entryAnimId) {
            skeleton.setAnimationLooping(idleAnimId, true);
        } else if (animId == tryAgainClick1AnimId) {
            SoundManager.pauseAllSounds();
            // The view is popped as soon as the first click animation ends. Exit is then set on
            // this screen's skeleton after the pop.
            this.owner.popView();
            skeleton.setAnimationLooping(exitAnimId, false);
        } else if (animId == tryAgainClick2AnimId) {
            skeleton.setAnimationLooping(idleAnimId, true);
        } else if (animId == noAdClickAnimId) {
            // The skeleton returns to idle before the connection check, so the popup stays usable
            // whether the error dialog or the store flow follows.
            skeleton.setAnimationLooping(idleAnimId, true);
            if (!DeviceUtils.isInternetConnected()) {
                // Without a connection, only the error dialog is shown and no purchase starts.
                PurchaseManager.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
                return;
            }
            StoreManager.startPurchase(OfflineLevelsConfig.removeAdsSku, new MessageListener() {
                @Override
                public void onMessage(String msg) {
                    // The listener calls removeAdsForever without reading msg, so any message it
                    // receives removes ads.
                    GameSettings.removeAdsForever();
                }
            }, false);

        } else if (animId == exitAnimId) {
            // Same teardown as the connected try-again path: sounds pause before the view is
            // popped.
            SoundManager.pauseAllSounds();
            this.owner.popView();
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Each resume logs one impression and restarts the entry animation, so showing the screen
        // again replays it from the start.
        logInternetPopUpImpression();
        SoundManager.stopAllSounds();
        skeleton.setAnimationLooping(entryAnimId, false);
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {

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
