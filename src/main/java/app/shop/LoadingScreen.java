/*
 * Shows a progress bar and animated Spine skeleton while the level select content loads, then pops
 * itself. The constructor picks an idle animation and a tip, and onUnload loads the background and
 * bar bitmaps and resets the shared progress values. updateScreen drives loading: its first call
 * starts the loading thread and the next runs LevelSelectScreen.loadLevelSelect. Each drawOverlay
 * advances the static progress, eases displayPercent toward it and scales the bar bone, with
 * progress held at 95 until requiredPercent reaches 100. The view is popped once displayPercent
 * reaches 100.
 */
package app.shop;

import app.collections.PlatformService2;
import app.levelselect.LevelSelectScreen;
import app.objects.SkeletonHolder;
import autocomplete.DebugManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.platform.SpineCompat;
import com.taltavik.newgameproject.Game;

public class LoadingScreen extends GameScreen {
    public boolean hasCustomImage;
    public Vector32 barPosition;
    public int barWidth;
    public Vector32 titlePosition;
    public Bitmap barFill;
    public Bitmap barFrame;
    public SpineAnimationPlayer skeleton;
    public Bitmap image;
    public Bitmap secondImage;
    /**
     * Value displayPercent eases toward, raised a fixed step on each drawOverlay; static, so
     * onUnload resets it to 0.
     */
    public static float progress;
    /**
     * Logo positions as fractions of the screen size, fixed when the class is first loaded.
     */
    public static final float leftImageX = GameManager.screenWidth*0.7f;
    public static final float leftImageY = GameManager.screenHeight*0.02f;
    public static final float rightImageX = GameManager.screenWidth*0.02f;
    public static final float rightImageY = GameManager.screenHeight*0.8f;
    public Vector32 tipPosition;
    public BitmapFont loadingTip;
    /**
     * The parent view cast in the constructor, so it must be a LevelSelectScreen.
     */
    public LevelSelectScreen levelSelectOwner;
    public boolean loadThreadStarted;
    public boolean levelLoaded;
    public float scale;

    public Bone scaleBar, loadingPercentageBone;

    /**
     * Percentage shown in the label and used for the bar scale; it eases toward progress by the
     * smoothing factor, and reaching 100 pops the view.
     */
    public float displayPercent ;
    /**
     * Static target raised only through setRequiredPercent; below 100 it holds progress at 95.
     */
    public static float requiredPercent;

    public float smoothing = 0.01F;


    public boolean failed;
    public Bitmap background;
    public static int[] loadingFrameIds;
    public boolean disposing =false;
    /**
     * Amounts progress gains per drawOverlay call before and after requiredPercent reaches 100, so
     * speed follows frame rate: from 0 it takes about 317 draws at 0.3 to reach the 95 cap.
     */
    public float slowStep = 0.3f;
    public float fastStep = 3f;


    public LoadingScreen(int id, BaseGameView view, String templateFilePath) {
        super(id, view, templateFilePath);
        GameAssets.loadLogos();
        // Height over width, divided by 1.77 only above 1.78, else 1; a 1080×2340 surface gives
        // about 2.17 and a scale of about 1.22, while 1920×1080 gives 1.
        scale = (float) Gdx.app.getGraphics().getHeight() / Gdx.app.getGraphics().getWidth();
        if (scale > 1.78F) {
            scale /= 1.77F;
        } else {
            scale = 1;
        }
        levelSelectOwner = ((LevelSelectScreen) view);

        skeleton = new SpineAnimationPlayer(this, new SkeletonHolder("Images/GUI/LoadingScreen",0.720f));

        scaleBar = skeleton.skeleton.findBone("scaleBar");
        loadingPercentageBone = skeleton.skeleton.findBone("loadingPercentage");

        // Twelve hashed names "idle_loading1" to "idle_loading12", index i holding frame i+1.
        loadingFrameIds = new int[12];
        for(int i=0;i<loadingFrameIds.length; i++){
            loadingFrameIds[i] = PlatformService2.hashString("idle_loading"+(i+1));

        }

        hasCustomImage = false;
        // Players whose last unlocked level is 10 or lower always get the first animation and the
        // game logo; others get a random index drawn with a lower bound of 1, index 10 redrawn for
        // meta users, and the game logo hidden.
        if(LevelManager.getLastUnlockedLevel() <= 10) {
            skeleton.setAnimationLooping(loadingFrameIds[0], true);
        }
        else {
            int idle = PlatformService2.randomIntRange(1, loadingFrameIds.length);
            while (GameSettings.isMetaUser && idle == 10){
                idle = PlatformService2.randomIntRange(1, loadingFrameIds.length);
            }
            skeleton.setAnimationLooping(loadingFrameIds[idle], true);
            hasCustomImage = true;
        }

        tipPosition = new Vector32();



        chooseTip();

        image = GameAssets.gameLogo;
        secondImage = GameAssets.developerLogo;

    }

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {

    }
    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawBitmapRotated(polygonSpriteBatch, background, GameManager.screenWidth/2f - (background.getWidth()/2f) , GameManager.screenHeight/2f - (background.getHeight() / 2f) , background.getWidth()/2f, background.getHeight()/2f,0,1, scale);

        // Progress creeps to 95 and waits there until requiredPercent reaches 100, then climbs 3
        // per draw, e.g. 95 to 98 to a capped 100.
        if(requiredPercent < 100){
            progress+=slowStep;
            if(progress > 95)
                progress = 95;
        }
        else {
            progress+=fastStep;
            if(progress > 100)
                progress = 100;

        }

        displayPercent = GameUtils.lerp(displayPercent, progress, smoothing);

        float val = displayPercent/100f;
        // Clamped at 1 so the bar is never drawn past full width.
        if(val > 1)
            val=1;
        scaleBar.setScaleX(val);

        // Re-centred each draw so the skeleton follows the current screen size.
        skeleton.skeleton.setX(GameManager.screenWidth/2);
        skeleton.skeleton.setY(GameManager.screenHeight/2);

        skeleton.update();
        SpineAnimationPlayer.draw(polygonSpriteBatch, skeleton.skeleton);
        GameSettings.whiteFont.drawOnBone(polygonSpriteBatch,"LOADING (" + (int)displayPercent + "%)...",loadingPercentageBone);

        if(!hasCustomImage)
            Bitmap.drawBitmapScaled(polygonSpriteBatch,image,(leftImageX-GameManager.offsetX), (leftImageY+GameManager.offsetY), 0.67f);
        Bitmap.drawBitmapScaled(polygonSpriteBatch,secondImage,(rightImageX+GameManager.offsetX), (rightImageY-GameManager.offsetY), 0.67f);

        // The level title in red is drawn only in top-level debug mode, and any exception from it
        // is printed rather than breaking the draw.
        if(DebugManager.topLevelDebug == false)
            return;
        try {
            Bitmap.drawTextRed(polygonSpriteBatch,LevelManager.getCurrentLevel().getTitle(),100,100);
        }catch (Exception e){
            e.printStackTrace();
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

    }

    @Override
    public void updateScreen() {
       // Runs as a two-step sequence over frames: the first call only starts the loading thread
       // and returns, the next loads the level select directly within this call.
       try {
            if (failed) return;
            if (!loadThreadStarted) {
                DebugManager.logInfo("loading screen startLoadingThread");
                PlatformService2.startLoadingThread();
                loadThreadStarted = true;
               return;
            } else if (!levelLoaded) {


                // Raises the target to at least 7 before the load; smoothing 0.1 is replaced by
                // 0.9 once loadLevelSelect returns.
                setRequiredPercent(7);
                smoothing =0.1f;
                levelSelectOwner.loadLevelSelect();
                levelLoaded = true;
                smoothing = 0.9f;
                PlatformService2.clearPending();
           }
        } catch (Exception e) {
            // On failure pending work is cleared and failed is set, so every later update returns
            // at once and never reaches the pop check below.
            PlatformService2.clearPending();
            failed = true;
            loadThreadStarted = false;
            if (GameSettings.forceDebugEnabled) e.printStackTrace();
            return;
        }

        // Within 5 points of the target, smoothing jumps to 1.
        if(Math.abs(displayPercent - requiredPercent) < 5)
            smoothing = 1F;

        if(displayPercent  >= 100 ) {
            Game.popView();
        }
    }

    @Override
    public void onKeyEvent(int id, String text) {

    }

    @Override
    public void onCommand(int id, int value, String[] data) {

    }

    public void setRequiredPercent(int _p)
    {
        // Only raises the target, so a lower request is ignored: at 40, setRequiredPercent(7)
        // leaves 40.
        if(_p > requiredPercent)
        {
            requiredPercent =(float) _p;
        }
    }

    public final void chooseTip() {
        // Counts attachments across the skeleton data's skins whose names contain "tip", then
        // shows a random "tipN" in the "tip" slot, redrawing 6 and 12 for meta users.
        int count = 0;
        Array localAttachment = SpineCompat.skinAttachments(skeleton.skeleton.getData());

        for (int i=0;i<localAttachment.size;i++){
            if(((Attachment) localAttachment.get(i)).getName().contains("tip")){
                count++;
            }
        }

        int tipVal = PlatformService2.randomIntRange(1, count+1);
        while (GameSettings.isMetaUser && (tipVal == 6 || tipVal == 12)){
            tipVal = PlatformService2.randomIntRange(1, count+1);
        }
        try {

            skeleton.skeleton.setAttachment("tip","tip"+tipVal);

        }catch (Exception e){
            // A missing slot or attachment is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void dispose() {
        // disposing blocks re-entry while fields are being released. It is cleared at the end, so
        // a later call runs again over the nulled fields.
        if (disposing) {
            return;
        }
        disposing = true;
        // Each resource is null-checked because onPause may already have released and nulled
        // several of them.
        if (this.barPosition != null) {
            this.barPosition.dispose();
        }
        this.barPosition = null;
        if (this.titlePosition != null) {
            this.titlePosition.dispose();
        }
        this.titlePosition = null;
        if (this.barFill != null) {
            this.barFill.dispose();
        }
        this.barFill = null;
        if (this.barFrame != null) {
            this.barFrame.dispose();
        }
        this.barFrame = null;
        if (this.skeleton != null) {
            this.skeleton.disposeResources();
        }
        this.skeleton = null;

        if (this.loadingTip != null) {
            this.loadingTip.dispose();
        }
        this.loadingTip = null;
        // overlay is not declared in this class, so it comes from GameScreen, and is released with
        // the rest.
        if (this.overlay != null) {
            this.overlay.dispose();
        }
        this.overlay = null;
        if (this.image != null) {
            this.image.dispose();
        }
        this.image = null;
        if (this.secondImage != null) {
            this.secondImage.dispose();
        }
        this.secondImage = null;
        if (this.background != null) {
            this.background.dispose();
        }
        this.background = null;

        disposing = false;
    }

    @Override
    public void onAnimationComplete(int animationId) {

    }

    @Override
    public void onPause() {
        // Releases the bitmaps and skeleton and drops the bone and loadingTip references, keeping
        // the positions and the failed and loaded flags.
        if (this.barFill != null) {
            this.barFill.dispose();
        }
        this.barFill = null;
        if (this.barFrame != null) {
            this.barFrame.dispose();
        }
        this.barFrame = null;

        this.scaleBar = null;

        this.loadingTip = null;

        this.loadingPercentageBone = null;

        if (this.background != null) {
            this.background.dispose();
        }
        this.background = null;
        if (this.skeleton != null) {
            this.skeleton.disposeResources();
        }
        this.skeleton = null;
        if (this.image != null) {
            this.image.dispose();
        }
        this.image = null;
        if (this.secondImage != null) {
            this.secondImage.dispose();
        }
        this.secondImage = null;

    }

    @Override
    public void onResume() {
        skeleton.update();
        skeleton.update();

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {
        // load graphics
        try {

            // Loading errors are only printed; the bar position below reads barFrame and barFill
            // widths, so both must have loaded.
            background = new Bitmap("Images/GUI/LoadingScreen/bg.png");
            barFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            barFrame = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // init positions
        titlePosition=new Vector32(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f);
        // The bar starts half the frame width left of the title centre, shifted right by six fill
        // widths, at 80% of screen height.
        barPosition = new Vector32(titlePosition.x - barFrame.getWidth() / 2.0f + barFill.getWidth() * 6, GameManager.screenHeight * 0.8f);
        barWidth = barFrame.getWidth();
        // Both values are static, so they are reset here or a previous loading screen's finished
        // state would carry over.
        requiredPercent = 0;
        progress = 0;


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
