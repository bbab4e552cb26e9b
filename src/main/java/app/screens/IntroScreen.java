/*
 * Shows the intro: a Spine skeleton centred on screen plays its enter animation once and is
 * advanced, together with its box animator, every frame. About 2000 ms after construction the game
 * is initialised once. On launches other than launch 1 the view then switches to 505, and the play
 * bone is moved to (1000, 1000) every frame. On launch 1, a drag over "play_Box" plays the play
 * animation, and the next completed animation track starts level 0 and switches to view 500.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.economy.LootCrateTimer;
import app.economy.PlayerSettings;
import app.economy.RarelootCrateTimer;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameConfig;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import popup.DialogAssets;
import app.objects.SkeletonHolder;

public class IntroScreen extends BaseGameView implements SkeletonListener {


    public Bitmap loadingImage, logoImage, titleImage, buttonImage, backgroundImage, overlayImage, footerImage;
    public float introTimer=0;

    public boolean paused;
    public float pulseAngle = 180f;
    public int alpha = 255;
    public Bitmap arrowImage;
    public SpineAnimationPlayer introPlayer;

    public boolean disposed = false;

    public BitmapFont font = DialogAssets.font;
    public String message = "Press Ok to continue".toUpperCase();

    public float speed = 2f;
    public int arrowX = 160;
    public int frameIndex;
    public int enterKey = PlatformService2.hashString("enter");

    public SpineAnimationPlayer skeletonPlayer;
    public AnimatorImpl animator;
    public int idleFrames;
    public int IDLE = PlatformService2.hashString("idle");
    public Thread loaderThread;
    public boolean musicStarted;
    public boolean introDone;
    public long startTime;
    private boolean playPressed;

    @Override
    public void onKeyPressed(int keyCode, int type) {
    }


    /**
     * Loads both crate timers, builds the skeleton layout, resets zoom to 1, creates 15 particles
     * and records the start time that updateScreen's 2000 ms check measures from.
     */
    public IntroScreen() {
        DebugManager.logInfo("hey5");

        Bitmap.setPacking(Bitmap.Packing.NONE);

        LootCrateTimer.loadRechargeEndTime();
        RarelootCrateTimer.loadState();

        musicStarted = false;

        viewId = 540;


        initLayout();

        introDone = false;

        GameManager.screenManager.applyZoom(1f);

        DebugManager.logInfo("hey7");



        particles = new ObjectArrayList();
        for (int i = 0; i < 15; i++) {
            particles.add(new Particle());
        }
        particlePool = new ObjectArrayList();

        // Sends the point at the horizontal centre and 60% of the screen height to the platform
        // service.
        PlatformService2.sendEvent(GameManager.screenWidth/2, (int)(0.6f*GameManager.screenHeight));

        startTime = PlatformService2.getTimeMillis();
    }

    @Override
    public void onStart2(){

    }

    @Override
    public void drawFrame(PolygonSpriteBatch g, float deltaTime) {
        SpineAnimationPlayer.draw(g, skeletonPlayer.skeleton);
    }

    @Override
    public void drawModels(ModelBatch g) {

    }

    @Override
    public void drawSprites(PolygonSpriteBatch g) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onTouchDown(int x, int y, int pointerId) {

    }

    /**
     * Only a drag reaches this check, not a plain touch down; the play animation is set with its
     * looping flag false.
     */
    @Override
    public void onTouchDragged(int x, int y, int pointerId) {

        if(animator.getBoxNameAt(y,pointerId).equals("play_Box")) {
            playPressed = true;
            skeletonPlayer.setAnimationByNameLooping("play", false);
        }
    }

    @Override
    public void onTouchMoved(int x, int y, int pointerId) {

    }

    @Override
    public void onKeyReleased(int keyCode, int type) {
    }


    /**
     * The event name is ignored: any event on track 10 plays music track 1 and then calls fadeOut.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float eventTime, String eventName) {
        if(trackIndex==10) {
            MusicManager.playTrack(1);
            MusicManager.fadeOut();
        }
    }


    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Fires for any completed track, whatever its index. Once play has been pressed, it starts
        // level 0 and then changes view, in that order.
        if(!playPressed)
            return;
        LevelManager.startLevelById(0);
        GameSettings.changeViewInternal(500);
    }


    @Override
    public void updateScreen() {
        // Runs on every frame before the skeleton and animator updates.
        if (GameManager.launchCount != 1) {
            skeletonPlayer.skeleton.findBone("play").setPosition(1000, 1000);
        }
        skeletonPlayer.update();
        animator.update();

        // idleFrames counts only unpaused frames; the frame that brings it to 8 skips the rest of
        // the method.
        if(!paused && ++idleFrames == 8)
            return;

        // Two seconds after start, initialize the game once and switch to view 505
        if(!paused && idleFrames%2==0 && !musicStarted && PlatformService2.getTimeMillis()-startTime>2000) {
            if(!musicStarted) {
                GameSettings.initializeGame();
                musicStarted = true;
            }
            if(!introDone && GameManager.launchCount != 1){
                GameSettings.changeViewInternal(505);
            }
        }
    }

    @Override
    public void onStringEvent(int i, String s) {

    }

    @Override
    public void onDataEvent(int id, int value, String[] args) {

    }


    @Override
    public void onKeyEvent(int key, int action) {
    }


    public static void clearStatic(){
    }

    /**
     * The disposed flag blocks a nested call during cleanup and is reset at the end, so each later
     * call, such as the one from onResume, runs the cleanup again on fields already set to null.
     * particlePool is left in place.
     */
    @Override
    public void clearListeners() {
        if(disposed)
        {
            return;
        }
        disposed = true;

        if(particles != null)particles.clear(); particles=null;
        this.loaderThread = null;

        if (loadingImage != null)
        loadingImage.dispose();
        loadingImage = null;

        if (logoImage != null)
        logoImage.dispose();
        logoImage = null;

        if (titleImage != null)
        titleImage.dispose();
        titleImage = null;

        if (buttonImage != null)
        buttonImage.dispose();
        buttonImage = null;

        if (backgroundImage != null)
        backgroundImage.dispose();
        backgroundImage = null;

        if (overlayImage != null)
        overlayImage.dispose();
        overlayImage = null;

        if (footerImage != null)
        footerImage.dispose();
        footerImage = null;

        if (arrowImage != null)
        arrowImage.dispose();
        arrowImage = null;

        if (introPlayer != null)
        introPlayer.disposeResources();
        introPlayer = null;

        disposed = false;

    }


    public void initLayout(){
        // The intro skeleton, centred: it plays its enter animation once, and its play box starts
        // the game (see onTouchDragged and animationStateCompleteOfSkeleton).
        skeletonPlayer = new SpineAnimationPlayer(this, new SkeletonHolder("Images/GUI/intro/intro_skeleton", 1.0f));
        skeletonPlayer.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        skeletonPlayer.setAnimationLooping(enterKey, false);
        skeletonPlayer.update();
        animator = new AnimatorImpl(skeletonPlayer.skeleton);
    }

    @Override
    public void onAdLoaded(String adName) {}

    @Override
    public void onAdFailed(String adName) {}

    @Override
    public void onResume() {
        // Without save data, a default music fade is requested before the cleanup.
        if(!PlayerSettings.hasSaveData)
            MusicManager.requestDefaultFade();

        clearListeners();
        clearStatic();
        GameConfig.ready = true;
    }

    @Override
    public void onPause() {
    }

    /**
     * Holds 15 particles from the constructor; clearListeners clears and drops the list.
     */
    public ObjectArrayList particles;
    public final ObjectArrayList particlePool;



    /**
     * Non-static inner class, so each particle needs an enclosing IntroScreen.
     */
    public class Particle {
        public float x, alpha = 255, speed = 2;


        public float life;
        public Vector32 position;

        /**
         * Values are random at creation: x anywhere across the screen width, y within the first
         * 60% of its height, speed from the 3 to 6 range and life from 0 to 255. Alpha is 0 when
         * life is above 100.
         */
        public Particle() {
            x = PlatformService2.randomFloatRange(0.2f,1.0f);
            position = new Vector32(PlatformService2.randomIntRange(0, GameManager.screenWidth), PlatformService2.randomFloatRange(0f, GameManager.screenHeight*0.6f));
            speed = PlatformService2.randomIntRange(3, 6);
            life = PlatformService2.randomIntRange(0, 255);
            if(life>100) alpha = 0;
        }
   }



}
