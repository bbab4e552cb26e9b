/*
 * Loading screen whose constructor loads its bitmaps and a Spine skeleton and starts the enter
 * animation once. The SkeletonListener callback then switches it to the looping idle animation.
 * Each drawSprites call draws the centred background, updates and draws the skeleton at screen
 * centre, places the download label at the scaleBar bone's height, and adds a notice when
 * isSlowInternet is set. progressValue, currentRestaurant and isSlowInternet are static, so other
 * code can set them without a reference to the view. onResume tears the view down, including
 * shared static and bitmap state.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.objects.SkeletonHolder;
import app.restaurant.RestaurantConfig;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;

/**
 * Full-screen loading view shown while downloading.
 *
 * Displays an animated Spine skeleton and the label of the restaurant
 * being downloaded.
 */
public class DownloadLoadingView extends BaseGameView implements SkeletonListener{
    /**
     * Whole-number progress: setProgress truncates before storing.
     */
    public static float progressValue = 0;
    public static RestaurantConfig currentRestaurant;

    public String statusText;

    public Bitmap backgroundBitmap;
    public Bitmap barFillBitmap;
    public Bitmap planeBitmap;
    public Bitmap cornerFillBitmap;
    public Bitmap barFrameBitmap;
    public static boolean isSlowInternet = false;

    // Spine:
    public SpineAnimationPlayer skeleton;
    public Vector32 centerPosition;
    public Vector32 barPosition;
    public Bone scaleBar;

    public int barWidth;
    /**
     * Starts at 0.05 percent of the bar width (0.2 for a 400-pixel bar) and grows tenfold in each
     * updateScreen call.
     */
    public float fillStep;

    public float minFill = 0.01f;
    public boolean disposing = false;


    public static final int ENTER_LOADING = PlatformService2.hashString("enter_loading");
    public static final int IDLE_LOADING = PlatformService2.hashString("idle_loading");


    public boolean ready;


    public DownloadLoadingView() {

        super("ViewDownloader");

        // 999 acts as a marker: checkInternetConnection shows its dialog only while the current
        // canvas has this viewId.
        viewId = 999;

        try {
            ready = false;
            backgroundBitmap = new Bitmap("Images/GUI/LoadingScreen/bg.png");
            barFillBitmap = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            planeBitmap = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            cornerFillBitmap = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
            barFrameBitmap = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");


            // The skeleton is loaded at 0.72 scale.
            SkeletonHolder skeletonHolderP = new SkeletonHolder("Images/GUI/LoadingScreen", 0.72f);

            skeleton = new SpineAnimationPlayer(this, skeletonHolderP);
            scaleBar = skeleton.skeleton.findBone("scaleBar");

            // Plays once; animationStateCompleteOfSkeleton switches to the idle loop when it ends.
            skeleton.setAnimationLooping(ENTER_LOADING, false);
        } catch (Exception e) {
            e.printStackTrace();
        }


        centerPosition = new Vector32(GameManager.screenWidth * 0.5f,GameManager.screenHeight * 0.9f);
        // These lines run outside the try block, so they need the bitmaps loaded above.
        barPosition = new Vector32(centerPosition.x - barFrameBitmap.getWidth()/2f + barFillBitmap.getWidth()*6,GameManager.screenHeight * 0.8f);
        barWidth = barFrameBitmap.getWidth();
        progressValue = 0;
        fillStep = barWidth * 0.0005f;
        // Resets the static flag so a new view starts without the slow-network notice.
        isSlowInternet = false;
    }

    /**
     * Returns false when the platform reports no network. The dialog appears only while the
     * loading view (viewId 999) is current.
     */
    public static boolean checkInternetConnection() {
        if (!GameGDX.instance.platformHandler.isNetworkAvailable()) {
            if (GameManager.currentCanvas != null && GameManager.currentCanvas.viewId == 999)
                PlatformService2.showOkDialog("No Internet Connection", "Please check your internet connection and try again later. ");
            return false;
        }
        return true;
    }



    @Override
    public void drawFrame(PolygonSpriteBatch polyBatch, float alpha) {

    }

    @Override
    public void drawModels(ModelBatch modelBatch) {

    }

    @Override
    public void onStart2() {

    }

    @Override
    public void drawSprites(PolygonSpriteBatch polyBatch) {
        //background
        Bitmap.drawBitmapScaled(polyBatch, backgroundBitmap,
               GameManager.screenWidth/2f - backgroundBitmap.getWidth()/2f,
                GameManager.screenHeight/2f - backgroundBitmap.getHeight()/2f,
                1);



        // Scale X is forced to 0 every frame before the skeleton update.
        scaleBar.setScaleX(0);
        skeleton.skeleton.setX(GameManager.screenWidth/2);
        skeleton.skeleton.setY(GameManager.screenHeight/2);
        skeleton.update();
        SpineAnimationPlayer.draw(polyBatch, skeleton.skeleton);

        // Label example: restaurant index 3 gives "DOWNLOADING RESTAURANT 3"; with no restaurant
        // set it reads "DOWNLOADING..".
        GameSettings.whiteFont.drawText(polyBatch,"DOWNLOADING"+getRestaurantLabel().toUpperCase(),GameManager.screenWidth / 2,scaleBar.getWorldY(),0.4f);

        if(isSlowInternet){
            GameSettings.whiteFont.drawText(polyBatch,"SLOW INTERNET DETECTED. PLEASE WAIT.",GameManager.screenWidth / 2,GameManager.screenHeight * 0.96f, 0.4f);
        }

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {

    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void onTouchMoved(int x, int y, int pointer) {

    }

    @Override
    public void onKeyReleased(int keyCode, int type) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onKeyPressed(int keyCode, int type) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int entityId) {
        // Only the end of the enter animation triggers the switch, so the idle loop starts once.
        if(entityId==ENTER_LOADING) {
            skeleton.setAnimationLooping(IDLE_LOADING, true);
        }
    }

    @Override
    public void animationEventOfSkeleton(int entityId, float time, String eventString) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int entityId, int trackIndex) {

    }

    @Override
    public void updateScreen() {
        // Grows fillStep by 10 percent per call: 0.2 becomes 0.22, then 0.242.
        fillStep*=1.1f;
    }

    @Override
    public void onStringEvent(int id, String value) {

    }

    @Override
    public void onDataEvent(int id, int data3, String[] dataString_0) {

    }

    @Override
    public void clearListeners() {
        // Guard against re-entry while super.clearListeners runs; reset at the end so a later call
        // works again.
        if(disposing)return;
        disposing = true;

        if(barPosition!=null)barPosition.dispose();
        barPosition = null;
        if(centerPosition!=null)centerPosition.dispose();
        centerPosition = null;
        if(barFillBitmap!=null) barFillBitmap.dispose();
        barFillBitmap = null;

        statusText = null;

        super.clearListeners();
        disposing = false;
    }

    public static void setProgress(float newProgress) {
        // For example, 45.7 is stored as 45.0.
        progressValue = (int) newProgress;
    }

    /**
     * The leading space joins the label to "DOWNLOADING" when it is concatenated in drawSprites.
     */
    public final String getRestaurantLabel() {
        if (currentRestaurant != null)
            return " Restaurant " + currentRestaurant.getRestaurantIndex();
        return "..";
    }

    @Override
    public void onAdLoaded(String type) {

    }

    @Override
    public void onAdFailed(String error) {

    }

    @Override
    public void onResume() {
        // Disposes the skeleton, then the view's own resources, then shared static view state and
        // all bitmap packages.
        if(skeleton!=null) skeleton.disposeResources();
        skeleton = null;

        this.clearListeners();
        BaseGameView.clearStatic();
        Bitmap.disposeAllPackages();
    }

    @Override
    public void onKeyEvent(int keyCode, int state) {

    }
}
