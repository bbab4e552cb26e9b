/*
 * Runs the subscription reward popup. onEnter adds up the recurring rewards of every subscription
 * active at the current level into a top row. For each subscription whose renew gift is due, it
 * adds renewal rewards, scaled by that subscription's renewal count, into a bottom row, and builds
 * one BoosterWidget per distinct reward key. The Spine animations move from enter to a looping
 * idle. A tap on ok_box or back during idle plays okClick. When okClick completes, grantRewards
 * credits the player and stamps gift days. updateScreen then plays exit once sparks end, and exit
 * completion closes the screen. onPause releases the animators and onResume rebuilds them through
 * onUnload.
 */
package app.levelselect;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.IapPack;
import food.Subscriptions;
import food.SubscriptionGiftState;
import food.TravelRewardEffect;
import autocomplete.DebugManager;

public class SubscriptionRewardScreen extends GameScreen {
    public SpineAnimationPlayer screenAnimator;
    public AnimatorImpl buttonHitTester;
    /**
     * One widget per distinct reward key, rebuilt on each onEnter; index k of each list pairs with
     * index k of topRowX or bottomRowX.
     */
    public ObjectArrayList<BoosterWidget> topRewards;
    public ObjectArrayList<BoosterWidget> bottomRewards;
    /**
     * Column x positions from GameUtils.spreadPositions, centred on half the screen width with
     * spacing 150; each array has one entry per distinct key, so it matches its widget list in
     * length.
     */
    public float topRowX[];
    public float bottomRowX[];
    /**
     * The constructor casts its view to this type, so building this screen under any other view
     * throws ClassCastException.
     */
    public LevelSelectScreen levelSelect;

    //Skeleton bones.
    public Bone customerBone;
    public Bone topRowBone;
    public Bone bottomRowBone;
    public Bone customerCostBone;

    //Animations name int
    public static final int okClickAnim = PlatformService2.toIndex("okClick");
    public static int rewardEnterAnim = PlatformService2.toIndex("subscriptionReward_enter");
    public static int rewardIdleAnim = PlatformService2.toIndex("subscriptionReward_idle");
    public static int rewardExitAnim= PlatformService2.toIndex("subscriptionReward_exit");

    public SpineAnimationPlayer backpackAnimator;
    /**
     * Set only by grantReward for a reward that is neither coins nor gems, and it gates both
     * drawing and updating of the backpack.
     */
    public boolean rewardGranted; //Or reward shown
    /**
     * Static and recomputed by every createBackpack, so all instances share the last layout.
     */
    public static float backpackX;
    public static float backpackY;

    public int currentLevel;
    public ObjectArrayList<SubscriptionGiftState> activeSubs;
    public ObjectArrayList<SubscriptionGiftState> ownedSubs;
    /**
     * Holds countRenewals of the due subscription being processed; it is overwritten for each due
     * subscription, so each one scales only its own renewal rewards.
     */
    public int bonusMultiplier;
    /**
     * Used only when reading the level throws NumberFormatException: true switches to
     * GameSettings.debugLevel, false keeps level 0.
     */
    public static boolean useDebugReward = false;
    public FrameTimer claimController;
    /**
     * Set after okClick completes and rewards are granted; from then on updateScreen waits for
     * sparks to stop before starting exit, and taps are ignored while sparks are active.
     */
    public boolean claimed;
    /**
     * Set inside the top-row loop of grantRewards, so it stays false when the top row is empty;
     * once true, no widgets are drawn.
     */
    public boolean rewardsShown;

    /**
     * Calling onUnload here builds the assets, animators and bones, so the screen can draw before
     * its first onEnter.
     */
    public SubscriptionRewardScreen(int id, BaseGameView gameView, String screenName){
        super(id, gameView, screenName);
        levelSelect = (LevelSelectScreen) gameView;
        onUnload();
    }

    @Override
    public void onUnload(){
        GameAssets.loadNormeTiaAssets();
        createBackpack(); //Backpack

        claimController = new FrameTimer(1.0f);
        //ScreenObjects
        screenAnimator = new SpineAnimationPlayer(this, GameAssets.normeTiaPurchaseSkeleton);

        buttonHitTester = new AnimatorImpl(screenAnimator.skeleton);

        //Get all the bones from skeleton
        customerBone = screenAnimator.skeleton.findBone("customer");
        customerCostBone = screenAnimator.skeleton.findBone("customerCost");
        topRowBone = screenAnimator.skeleton.findBone("topRow");
        bottomRowBone = screenAnimator.skeleton.findBone("bottomRow");

        screenAnimator.skeleton.setX(GameManager.screenWidth / 2);
        screenAnimator.skeleton.setY(GameManager.screenHeight / 2);
        screenAnimator.update();
        screenAnimator.update();
        // The hit tester is updated after the animator so its boxes follow the posed skeleton.
        buttonHitTester.update();
    }

    public void createBackpack(){
        //Create the backpack animation
        backpackAnimator = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);
        // Placed at 87% of width and 93% of height minus the screen offsets, truncated to int; for
        // example width 1280 and offsetX 0 give 1113.6, stored as 1113.
        backpackX = (int)((GameManager.screenWidth*0.87f) - GameManager.offsetX);
        backpackY = (int)((GameManager.screenHeight*0.93f) - GameManager.offsetY);
        backpackAnimator.skeleton.setPosition(backpackX, backpackY);
        int backpackIdle = PlatformService2.toIndex("backpack");
        // The backpack idle loops; one update poses it before its first draw.
        backpackAnimator.setAnimationLooping(backpackIdle, true);
        backpackAnimator.update();
    }

    @Override
    public void drawScreen(PolygonSpriteBatch spriteBatch) {
        if (GameMap.getInstance() != null) GameMap.getInstance().paint(spriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch spriteBatch) {
        // Draw order sets layering: level select view, screen skeleton, hit boxes, reward widgets,
        // optional debug name, the CLAIM label on the customerCost bone, and the backpack last so
        // it sits on top.
        levelSelect.paintScreen(spriteBatch);
        SpineAnimationPlayer.paint(spriteBatch, screenAnimator.skeleton);

        buttonHitTester.paint(spriteBatch, Vector32.ZERO);

        //Reward widgets are drawn until the rewards are granted.
        if(!rewardsShown) {
            for(int k = 0; k < topRewards.size(); k ++){
                topRewards.get(k).drawWithOverlay(spriteBatch);
            }
            for(int k = 0; k < bottomRewards.size(); k ++){
                bottomRewards.get(k).drawWithOverlay(spriteBatch);
            }
        }

        //Animator index name printed for debugging.
        if(DebugManager.topLevelDebug)Bitmap.drawString(spriteBatch, PlatformService2.getCachedString(screenAnimator.animationIndex), GameManager.screenWidth / 2, GameManager.screenHeight * 0.90f);

        // The CLAIM label is drawn every frame at customerCostBone, in every animation state.
        GameSettings.claimFont.drawText(spriteBatch, "CLAIM", customerCostBone);

        if(rewardGranted){
            SpineAnimationPlayer.paint(spriteBatch, backpackAnimator.skeleton);
        }

    }

    @Override
    public void onPointerDown(int pointerIndex, int x, int y) {

    }

    @Override
    public void onPointerDrag(int pointerIndex, int x, int y) {

    }

    @Override
    public void onBack() {
        // Back during idle plays okClick just as tapping ok_box does, so it also grants the
        // rewards; in any other state back does nothing.
        if(this.screenAnimator.animationIndex == rewardIdleAnim) {
            this.screenAnimator.setAnimationLooping(okClickAnim, false);

        }
    }

    @Override
    public void onPointerUp(int pointerIndex, int x, int y) {
        // Taps are dropped while the timer started in onEnter is running.
        if(claimController.isRunning()) return;
        // Once claimed, taps are dropped while any spark effect is active.
        if(claimed) {
            if(SparkEmitter.active) return;
        }
        //check tapped the box or not.
        if(this.screenAnimator.animationIndex == rewardIdleAnim) {
            String boxTapped = this.buttonHitTester.getBoxAt(x,y);
            if (boxTapped.equals("ok_box")) {
                screenAnimator.setAnimationLooping(okClickAnim, false);
            }
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId){
        // Completion drives the flow: enter leads to a looping idle, exit closes the screen, and
        // okClick grants rewards; exit itself is started later from updateScreen.
        if(animationId == rewardEnterAnim){
            screenAnimator.setAnimationLooping(rewardIdleAnim, true);
        }else if(animationId == rewardExitAnim) {
            owner.closeActiveScreen();

        }else if(animationId == okClickAnim){
            //grantreward first
            grantRewards();

            // Setting this after granting lets updateScreen hold the exit until the sparks spawned
            // by grantRewards have finished.
            claimed = true;
        }
    }

    @Override
    public void onKeyDown(int keypadButton) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onKeyEvent(int screenX, String screenY) {

    }

    @Override
    public void onCommand(int screenX, int screenY, String[] values) {

    }

    @Override
    public void updateScreen() {
        // The timer is stopped once its update reports true, which ends the early return in
        // onPointerUp.
        if(claimController.update()) claimController.stop();
        if(claimed){
            // Exit starts only while okClick is still current and no sparks are active; switching
            // to exit changes animationIndex, so this fires once.
            if(screenAnimator.animationIndex == okClickAnim && !SparkEmitter.active){
                screenAnimator.setAnimationLooping(SubscriptionRewardScreen.rewardExitAnim, false);
            }
        }

        //Screen animation coords
        this.screenAnimator.skeleton.setX(GameManager.screenWidth/2);
        this.screenAnimator.skeleton.setY(GameManager.screenHeight/2);
        this.screenAnimator.skeleton.getRootBone().setScale(1.3f);
        this.screenAnimator.update();

        this.buttonHitTester.update();

        //Update coordinates of all widgets. Keep middle item in center
        if(bottomRewards.size() > 0) {
            for(int k = 0; k < topRewards.size(); k ++){
                topRewards.get(k).placeAt(topRowX[k], topRowBone.getWorldY(), topRowBone.getScaleX());
            }
            for(int k = 0; k < bottomRewards.size(); k ++){
                bottomRewards.get(k).placeAt(bottomRowX[k], bottomRowBone.getWorldY(), bottomRowBone.getScaleX());
            }
            this.screenAnimator.skeleton.setAttachment("renewRewards", "renewRewards");
            this.screenAnimator.skeleton.setAttachment("dailyReward", "dailyReward");
        }
        else {
            for(int k = 0; k < topRewards.size(); k ++){
                topRewards.get(k).placeAt(topRowX[k], customerBone.getWorldY(), customerBone.getScaleX());
            }
            this.screenAnimator.skeleton.setAttachment("renewRewards", null);
            this.screenAnimator.skeleton.setAttachment("dailyReward", null);
        }

        // The backpack is updated only after a spark reward, matching the condition that draws it.
        if(rewardGranted){
            backpackAnimator.skeleton.setPosition(backpackX, backpackY);
            backpackAnimator.update();
        }
    }

    @Override
    public void onPause() {
        // Each animator is disposed and nulled; onResume uses the null screenAnimator as its
        // signal to rebuild.
        if(backpackAnimator != null) backpackAnimator.disposeResources();
        backpackAnimator = null;
        if(screenAnimator != null) screenAnimator.disposeResources();
        screenAnimator = null;
        if(buttonHitTester != null) buttonHitTester.dispose();
        buttonHitTester = null;
    }

    /** Pushed (task setScreen-subscriptionReward): the rewards are counted as on entry. */
    @Override
    public void onResume() {
        // Rebuilds only when onPause released the animators, then recounts the rewards.
        if(screenAnimator == null) onUnload();
        onEnter();
    }

    @Override
    public void onEnter() {
         //Calculate Daily Rewards

        activeSubs = new ObjectArrayList<>();
        topRewards = new ObjectArrayList<>();
        bottomRewards = new ObjectArrayList<>();

        // Stays 0 when the level read fails and useDebugReward is false.
        currentLevel =0;
        try {
            currentLevel = GameSettings.getCurrentLevel();
        }
        catch (NumberFormatException e) {
            if (useDebugReward) {
                currentLevel = GameSettings.debugLevel;
            }
            e.printStackTrace();
        }

        PropertyMap topItems = new PropertyMap();
        PropertyMap bottomItems = new PropertyMap();

        ownedSubs = Subscriptions.getActiveFor(currentLevel); //All subs owned

        for(int i = 0; i < ownedSubs.size(); i ++) {
            SubscriptionGiftState sub = ownedSubs.get(i);
            IapPack current = IapPack.findPackById(sub.getId());

            // Each id has the form name-amount: part 0 is the key and part 1 the amount, gems are
            // multiplied by globalGemsMultiplier, and equal keys are summed; for example gems-5
            // and gems-3 with multiplier 2 give 16. A non-numeric amount throws
            // NumberFormatException out of onEnter.
            ObjectArrayList<String>  subRewards = current.collectRecurringRewardIds();
            for(int k = 0; k < subRewards.size(); k ++){
                String item = subRewards.get(k);
                int amount = Integer.parseInt(item.split("-")[1]);
                if(item.split("-")[0].equals("gems")) amount *= GameSettings.globalGemsMultiplier;

                Integer oldAmount = (Integer) topItems.get(item.split("-")[0]);

                if(oldAmount != null) {
                    amount += oldAmount.intValue();
                }
                topItems.put(item.split("-")[0],amount);
            }

            //Renew rewards from owned purchases
            if(sub.isRenewGiftDue(currentLevel)){
                activeSubs.add(sub);

                bonusMultiplier = sub.countRenewals(currentLevel);
                ObjectArrayList<String>  renewRewards = current.collectRewardIds();
                for(int k = 0; k < renewRewards.size(); k ++){
                    String item = renewRewards.get(k);
                    int amount = Integer.parseInt(item.split("-")[1]);
                    if(item.split("-")[0].equals("gems")) amount *= GameSettings.globalGemsMultiplier;

                    Integer oldAmount = (Integer) bottomItems.get(item.split("-")[0]);

                    if(oldAmount != null) {
                        amount = oldAmount.intValue() + amount * bonusMultiplier;
                    } else  amount *= bonusMultiplier;

                    bottomItems.put(item.split("-")[0],amount);
                }
            }
        }

        // Each row gets one position per key; widgets are added in PropertyMap key order, so that
        // order decides which column each reward takes.
        topRowX = GameUtils.spreadPositions(GameManager.screenWidth / 2, topItems.size(), 150);
        bottomRowX = GameUtils.spreadPositions(GameManager.screenWidth / 2, bottomItems.size(), 150);
        // Loaded before the widgets are built because each widget uses packBoostersSkeleton.
        GameAssets.loadPackBoosters();

        CursorIterator keys = topItems.keys();
        while (keys.hasNext()){
            String key = (String) keys.next();
            Integer value = (Integer) topItems.get(key);
            BoosterWidget subspackWidget = new BoosterWidget(key, null, value, true, GameAssets.packBoostersSkeleton, 100);
            subspackWidget.setTextRenderer(GameSettings.rewardFont);
            topRewards.add(subspackWidget);
        }
        keys = bottomItems.keys();
        while (keys.hasNext()){
            String key = (String) keys.next();
            Integer value = (Integer) bottomItems.get(key);
            BoosterWidget subspackWidget = new BoosterWidget(key, null, value, true, GameAssets.packBoostersSkeleton, 100);
            subspackWidget.setTextRenderer(GameSettings.rewardFont);
            bottomRewards.add(subspackWidget);
        }

        // Starting the timer with the enter animation blocks taps during the first part of the
        // entry.
        claimController.start();
        screenAnimator.setAnimationLooping(rewardEnterAnim, false);
        screenAnimator.update();
        screenAnimator.update();  //To set all textures.
    }

    @Override
    public void onShow() {

    }

    /**
     * For each widget, the top row first, this shows a burst or spark at the widget's column x and
     * skeleton y. It then credits the count through PlayerSettings.giveReward with source
     * subscriptionReward. Finally it re-reads the level and stamps the daily gift day on every
     * owned subscription and the renew gift day on each due one.
     */
    private void grantRewards() {
        for (int i1 = 0; i1 < topRewards.size(); i1++) {
            BoosterWidget widget = topRewards.get(i1);
            grantReward(widget.boosterName, widget.count, topRowX[i1], widget.getAnimator().skeleton.getY());
            PlayerSettings.giveReward(widget.boosterName, "", "" + widget.count, "subscriptionReward");
            rewardsShown = true;
        }


        for (int i1 = 0; i1 < bottomRewards.size(); i1++) {
            BoosterWidget widget = bottomRewards.get(i1);
            grantReward(widget.boosterName, widget.count, bottomRowX[i1], widget.getAnimator().skeleton.getY());
            PlayerSettings.giveReward(widget.boosterName, "", "" + widget.count, "subscriptionReward");
        }

        //Now tell subscriptions
        //get current level

        int currentLev = 0;
        // Uses the same fallback as onEnter: level 0 unless useDebugReward picks debugLevel.
        try {
            currentLev = GameSettings.getCurrentLevel();
        }
        catch (NumberFormatException e) {
            if (useDebugReward) {
                currentLev = GameSettings.debugLevel;
            }
            e.printStackTrace();
        }

        for(int i = 0; i < ownedSubs.size(); i ++) {
            SubscriptionGiftState sub = ownedSubs.get(i);
            if(sub != null) {
                sub.setDailyGiftDay(currentLev);
            }
        }
        for(int i = 0; i < activeSubs.size(); i ++) {
            SubscriptionGiftState sub = activeSubs.get(i);
            if(sub != null) {
                sub.setRenewGiftDay(currentLev);
            }
        }
    }

    /**
     * Keys containing coin, and the exact key gems, sync the currency display and show a currency
     * burst; any other key spawns one spark of its TravelRewardEffect type and sets rewardGranted,
     * so the backpack appears. For example coins takes the coin branch, while gemsPack takes the
     * spark branch.
     */
    private void grantReward(String key, int amount, float coorX, float rowY) {
        boolean coinOrGem = false;
        if(key.contains("coin")) {
            Currency.syncRcDisplay();
            coinOrGem = true;
            LevelSelectScreen.getInstance().showBurst("coin", false, coorX, rowY);
        }
        else if(key.equals("gems")){
            Currency.syncDisplays();
            coinOrGem = true;
            LevelSelectScreen.getInstance().showBurst("gemsHud", false, coorX, rowY);
        }

        if(!coinOrGem) {
            int sparkType = TravelRewardEffect.getTypeIdFromName(key);

            LevelSelectScreen.getInstance().spawnSpark(sparkType, coorX, rowY, 1);
            rewardGranted = true;
        }
    }
}
