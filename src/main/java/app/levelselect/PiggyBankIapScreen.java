package app.levelselect;

import autocomplete.DebugManager;
import app.collections.PlatformService2;
import app.collections.StoreManager;
import app.economy.PlayerSettings;
import app.piggybank.PiggyBankManager;
import app.shop2.DurationFormat;
import app.shop2.PendingAction;
import app.shop2.ShopManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.IapPack;
import food.Listener;
import food.Price;

/**
 * Piggy bank purchase popup. Animation ids below are hashes of the skeleton's animation names.
 * They are compared with pageController.animationIndex, and taps act only after a click animation
 * completes.
 */
public class PiggyBankIapScreen extends GameScreen implements Listener {
    
    //State Declaration
    public static final int enterState = PlatformService2.hashString("enter");
    public static final int enterGrayState = PlatformService2.hashString("enterGray");
    public static final int idleState = PlatformService2.hashString("idle");
    public static final int exitState = PlatformService2.hashString("exit");
    public static final int findClickState = PlatformService2.hashString("findClick");
    public static final int closeClickState = PlatformService2.hashString("closeClick");
    public static final int infoClickState = PlatformService2.hashString("infoClick");

    //Spine Input
    public AnimatorImpl skeletonInput;

    //Images
    public SpineAnimationPlayer pageController;

    //Variables For Skeleton
    public Bone priceBone, diamondCountBone, price1Bone, price2Bone, price3Bone;
    public Bone[] milestoneBones;
    public Bone progressBarBone, timerBone;

    //Class member vars
    public long remainingTime;
    public int gemCount;
    public float originalPrice;
    public float discountedPrice;
    public String currency;

    public FrameTimer tutorial = new FrameTimer(1f);
    public boolean quickPlayPending;

    public IapPack product;

    /**
     * Static defaults until loadMinMaxGems overwrites them from the current piggy bank on every
     * resume. getMaxGems exposes maxGems statically.
     */
    public static int minGems = 299, maxGems = 400;

    public static int getMaxGems() {
        return maxGems;
    }

    public int[] milestones;
    /**
     * Shared by all instances and written only by updateDiscount. It stays 0 or a multiple of 5 up
     * to 100, and the drawing code treats only values above 5 as a discount.
     */
    public static int discountPercent = 0;
    public int tagOutlineWidth;
    public int tagY;
    public int tagColorG;
    public int tagColorB;


    public PiggyBankIapScreen(int index, BaseGameView gameView, String name) {
        super(index, gameView, name);
        PlayerSettings.loadGems();
        // onUnload builds the player, input and bones here, so the screen can be drawn before its
        // first onResume.
        onUnload();
    }

    public static int getDiscountPercent() {
        return discountPercent;
    }

    private void initBones(){
        priceBone = pageController.skeleton.findBone("price");
        diamondCountBone = pageController.skeleton.findBone("diamondCount");
        price1Bone = pageController.skeleton.findBone("price1");
        price2Bone = pageController.skeleton.findBone("price2");
        price3Bone = pageController.skeleton.findBone("price3");
        milestoneBones = new Bone[3];
        for(int i = 0 ; i < 3; i++){
            milestoneBones[i] = pageController.skeleton.findBone("mileStone"+(i+1)+"Count");
        }
        progressBarBone = pageController.skeleton.findBone("barFil");
        timerBone = pageController.skeleton.findBone("timer");
    }

    private void applyProductInfo(IapPack pack) {
        originalPrice = pack.price;
        // Default currency, kept when the pack returns no price.
        currency = "USD";

        // Must run before the store price replaces originalPrice: the discount is computed from
        // the pack's default price and gemCount.
        updateDiscount();

        pack.loadCachedPrices();
        Price price = pack.getPrice();
        if (price != null) {
            currency = price.currency;

            if(discountPercent > 0) {
                originalPrice = price.getAmount();
                // Scales the store price up by the discount and truncates to two decimals,
                // e.g. 4.99 at 20 gives 4.99 / 0.8 = 6.2375, so 6.23.
                discountedPrice = (int) (originalPrice / (1 - discountPercent * 0.01f) * 100) / 100f;
            }
            else {
                discountedPrice = price.getAmount();
            }
        }

    }

    /**
     * Handles rendering to the screen
     *
     * @param polygonSpriteBatch use this batch to render to the screen.
     * @see PolygonSpriteBatch
     */
    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        if(GameMap.getInstance()!=null){
            GameMap.getInstance().paint2(polygonSpriteBatch);
        }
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
        skeletonInput.draw(polygonSpriteBatch, Vector32.ZERO);
        drawPrice(polygonSpriteBatch, pageController.skeleton.getRootBone().getScaleX());
        GameSettings.yellowFont.drawCentered(polygonSpriteBatch,gemCount + "", diamondCountBone.getWorldX(), diamondCountBone.getWorldY(), diamondCountBone.getScaleX());
        for(int i = 0 ; i < 3; i++){
            // Milestone labels are 0, minGems and maxGems, as set in onResume.
            GameSettings.tintFont.drawCenteredColored(polygonSpriteBatch,milestones[i] + "", milestoneBones[i].getWorldX(), milestoneBones[i].getWorldY(), milestoneBones[i].getScaleX(), 202, 29, 13, 255);
        }
        if(DebugManager.topLevelDebug) Bitmap.drawString(polygonSpriteBatch, PlatformService2.getCachedString(pageController.animationIndex), GameManager.screenWidth/2, GameManager.screenHeight * 0.9f);
        // Fraction of maxGems, capped at a full bar, e.g. 350 of 400 gives 0.875.
        float percentage =  gemCount / (float)(getMaxGems());
        if (percentage > 1) percentage = 1;
        progressBarBone.setScaleX(percentage);

        long time = remainingTime;
        // An expired timer shows zero, not a negative duration.
        if (time <= 0) {
            time = 0;
        }
        GameSettings.brownFont.drawCentered(polygonSpriteBatch, DurationFormat.formatWithTenths(time) + "", timerBone.getWorldX(), timerBone.getWorldY(), timerBone.getScaleX());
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
     * Plays the click animation of the touched box while idle.
     *
     * @param x:        x coordinate of touch
     * @param y:        y coordinate of touch
     * @param pointer - the pointer for the event.
     */
    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // Taps count only while idle, so a running click or exit animation cannot be restarted.
        // The action itself runs in onAnimationComplete.
        if(pageController.animationIndex == idleState){
            String hit = skeletonInput.hitTestName(x,y);
            if(hit.equals("closeBox")){
                pageController.setAnimationLooping(closeClickState,false);
            }
            else if(hit.equals("infoBox")){
                pageController.setAnimationLooping(infoClickState,false);
            }
            else if(hit.equals("priceBox")){
                pageController.setAnimationLooping(findClickState,false);
            }
        }
    }

    /**
     * Updates the animation, input and remaining time each frame.
     * Leaves the screen once the time has run out and no tutorial is pending.
     */
    @Override
    public void updateScreen() {
        pageController.update();
        skeletonInput.reset();
        // Fires after tutorial.start() in onResume; returnToGame stops the timer.
        if (tutorial.tickOnce()) {
            returnToGame();
        }
        remainingTime = PiggyBankPanel.getUnlockTime()-System.currentTimeMillis();
        // Leaves when the unlock time has passed, unless a tutorial is pending. The check below
        // avoids restarting the exit animation every frame.
        if (LevelSelectScreen.pendingTutorial==null && remainingTime <= 0) {
            if(pageController.animationIndex!=exitState) {
                pageController.setAnimationLooping(exitState, false);
            }
        }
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

    public final void tryPurchase(){
        // Ignores the request while another store purchase is running.
        if (StoreManager.purchaseInProgress) {
            return;
        }
        if (PlayerSettings.getGemsInPiggyBank() >= minGems) {
            // Registers this screen so onItemAdded is called when the purchase succeeds.
            product.setListener(this);
            PendingAction pa = new PendingAction(-1);
            pa.configure(product.productId, -1, -1, 2, ShopManager.instance, -1f);
            StoreManager.purchase(pa, "");
        }
        else{
            PlatformService2.showOkDialog("Not Enough Gems", "You need to collect atleast " + BitmapFont.SEPARATOR + " " + minGems + " gems to purchase this pack");
            // Returns to looping idle so the price box accepts taps again.
            pageController.setAnimationLooping(idleState,true);
        }
    }

    /**
     * Discount of the pack price against the piggy bank's gem value, e.g. 400 gems at 100 per
     * dollar is 4.00; a price of 2.99 gives 1 - 2.99/4 = 0.2525, so 25. Values of 5 or less,
     * including zero gems, leave the stored discount unchanged.
     */
    public final void updateDiscount() {
        float gemBalance = PiggyBankManager.getGemsPerDollar();
        if (gemBalance <= 0) {
            // A zero rate would divide by zero below.
            return; // Safety check
        }
        float piggyBalanceUSD = gemCount / gemBalance;
        float discountPercent = 1f - originalPrice / piggyBalanceUSD;
        discountPercent = discountPercent / 1f;
        discountPercent = Math.round(discountPercent * 100);
        if (discountPercent <= 5) {
            return;
        }
        int maxDiscount = 100;
        if(discountPercent > maxDiscount)discountPercent = maxDiscount;
        // Rounds to a multiple of 5, e.g. 23 gives 4.6, so 5 times 5 = 25.
        discountPercent /= 5;
        // rounded to the nearest multiple of 5
        discountPercent = Math.round(discountPercent) * 5;
        PiggyBankIapScreen.discountPercent = (int)discountPercent;
    }

    public void loadProduct() {
        product = IapPack.findPackById("piggyBankIAP");
        product.clearListeners();
        applyProductInfo(product);
    }

    public final void drawPrice(PolygonSpriteBatch polygonSpriteBatch, float scale){
        // With a discount, originalPrice goes on price1 and discountedPrice on price3 with a line
        // through it. Otherwise discountedPrice alone goes on price2.
        if(getDiscountPercent() > 5){
            GameSettings.whiteFont.drawOnBoneScaled(polygonSpriteBatch, currency+" "+originalPrice,price1Bone,scale);
            GameSettings.tintFont.drawOnBoneColoredScaled(polygonSpriteBatch,currency+" "+discountedPrice,price3Bone,tagOutlineWidth,tagY,tagColorG,tagColorB,scale);
            // Text width at the bone's and skeleton's scale, so the line is centered on price3 and
            // spans the text.
            float width = GameSettings.tintFont.getWidth(currency+" "+discountedPrice)* price3Bone.getScaleX() * scale;
            // strike through line over the price
            Bitmap.drawLine(polygonSpriteBatch,price3Bone.getWorldX()-width/2,price3Bone.getWorldY(),price3Bone.getWorldX()+width/2,price3Bone.getWorldY(),2,255,0,0,255);
        }
        else{
            GameSettings.whiteFont.drawOnBoneScaled(polygonSpriteBatch,currency + " "+discountedPrice,price2Bone,scale);
        }
    }


    public final void loadMinMaxGems(){
        minGems = PiggyBankManager.getCurrentPiggyBank().minGems;
        maxGems = PiggyBankManager.getCurrentPiggyBank().maxGems;
    }

    public final void applyProductStrings(IapPack pack){
        for (int i = 0; i < pack.attachments.length; i++) {
            // Each entry is "slot-attachment". An entry without "-" throws here, and an attachment
            // name containing "-" is cut at its first one.
            String[] splits = pack.attachments[i].split("-");
            // The literal text "null" clears the slot's attachment.
            if(splits[1].equals("null")){
                pageController.skeleton.setAttachment(splits[0],null);
            }else pageController.skeleton.setAttachment(splits[0],splits[1]);
        }
        try {
            // Attachment named from the percent, e.g. 25 gives "25tag". A failure is only printed,
            // so the rest of onResume still runs.
            if(getDiscountPercent() > 5){
                pageController.skeleton.setAttachment("discount",getDiscountPercent()+"tag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onItemAdded(IapPack iapPack) {
        // Acts only while this screen is on top of the view stack.
        if(owner.getStackTop()==this) {
            PiggyBankManager.saveLastUnlocked(PiggyBankManager.getTargetIndex());
            PiggyBankPanel.resetTimerPref();
            if (LevelSelectScreen.backdrop != null) {
                LevelSelectScreen.backdrop.deactivate();
            }
            // Exit starts only from idle so a running click animation is not cut off.
            if (pageController.animationIndex == idleState) {
                pageController.setAnimationLooping(exitState, false);
            }
        }
    }

    public final void updateTagStyle() {
        // Tag style for drawPrice, chosen by whether the piggy bank has reached minGems.
        if (gemCount >= minGems) {
            tagOutlineWidth = 9;
            tagY = 78;
            tagColorG = 13;
            tagColorB = 255;
        } else {
            tagOutlineWidth = 0;
            tagY = 0;
            tagColorG = 0;
            tagColorB = 255;
        }
    }
    @Override
    public void onItemRemoved(IapPack iapPack) {

    }

    /**
     * Called when an animation is completed.
     *
     * @param state- Indicates the state of animation that has completed
     */
    @Override
    public void onAnimationComplete(int state) {
        if(state == enterState || state == enterGrayState){
            pageController.setAnimationLooping(idleState,true);
        }
        else if(state == findClickState){
            pageController.setAnimationLooping(idleState,true);
            tryPurchase();
        }
        else if(state == closeClickState){
            pageController.setAnimationLooping(exitState,false);
        }
        else if(state == infoClickState){
            // Non-looping idle while the booster screen is pushed on top.
            pageController.setAnimationLooping(idleState,false);
            owner.pushScreen(LevelSelectScreen.boosterTopSpine);
        }
        else if(state == exitState){
            // The screen leaves only after its exit animation has finished.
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
        // Everything released here is rebuilt by onUnload before the screen is drawn again.
        if (pageController != null) {
            pageController.disposeResources();
        }
        pageController = null;
        if (skeletonInput != null) {
            skeletonInput.dispose();
        }
        skeletonInput = null;
        if (product != null) {
            product.clearListeners();
        }
        product = null;
        priceBone = null;
        milestoneBones = null;
        diamondCountBone = null;
        progressBarBone = null;
        tutorial = null;
    }

    // -------------------------------------- OnResume() -------------------------------------------------------

    /**
     * Handles resume game request
     * Refreshes the gem counts and product info and plays the enter animation.
     */
    @Override
    public void onResume() {
        // Read fresh on every resume. loadMinMaxGems must run before the milestones and the enter
        // choice below, which both use minGems.
        gemCount = PlayerSettings.getGemsInPiggyBank();
        loadMinMaxGems();
        milestones = new int[] {0, minGems, getMaxGems()};
        // The gray enter animation is used while the pack cannot yet be bought.
        if(gemCount >= minGems){
            pageController.setAnimationLooping(enterState,false);
        }
        else{
            pageController.setAnimationLooping(enterGrayState,false);
        }
        pageController.update();
        pageController.update();
        // Starts the tutorial only for a pending piggy bank tutorial whose flag is not yet set.
        if(LevelSelectScreen.pendingTutorial!=null && LevelSelectScreen.pendingTutorial.equals("piggyBankTutorial") && !PlayerSettings.isFlagEnabled("piggyBankTutorial")){
            tutorial.start();
        }
        // loadProduct sets discountPercent through updateDiscount, which applyProductStrings reads
        // for the discount tag.
        loadProduct();
        applyProductStrings(product);
        updateTagStyle();


    }

    /**
     * Runs the quick play task once the tutorial has returned to the game.
     */
    @Override
    public void onLoad() {
        // Set by returnToGame once the tutorial has handed back to the game.
        if(quickPlayPending){
            quickPlayPending = false;
            owner.runTask("customTask-quickPlayPress");
        }
    }

    // ---------------------------------------- onUnload() ----------------------------------------------------------

    /**
     * Creates the animation player, its input and the bones used for drawing.
     */
    @Override
    public void onUnload() {
        pageController = new SpineAnimationPlayer(this, GameAssets.piggyBankSkeleton);
        pageController.skeleton.setX(GameManager.screenWidth / 2);
        pageController.skeleton.setY(GameManager.screenHeight / 2);
        skeletonInput = new AnimatorImpl(pageController.skeleton);
        // Starts idle so the first bone positions come from a posed skeleton.
        pageController.setAnimationLooping(idleState, true);
        pageController.update();
        pageController.update();
        skeletonInput.reset();
        gemCount = PlayerSettings.getGemsInPiggyBank();
        initBones();
        milestones = new int[] {0, minGems, getMaxGems()};
        if (tutorial == null) {
            tutorial = new FrameTimer(1f);
        }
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
        // Back works like the close box and only from idle.
        if (pageController.animationIndex == idleState) {
            pageController.setAnimationLooping(closeClickState, false);
        }
    }

    /**
     * Ends the tutorial: shows the booster screen, re-enables ads and stops the timer so it fires
     * only once.
     */
    public final void returnToGame() {
        owner.pushScreen(LevelSelectScreen.boosterTopSpine);
        LevelSelectScreen.onTutorialFinished(LevelSelectScreen.pendingTutorial);
        LevelSelectScreen.getInstance().adManager.setEnabled(true);
        tutorial.stopTimer();
        quickPlayPending = true;
    }
}
