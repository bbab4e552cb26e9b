/*
 * Shows the subscription offer. The constructor builds cards for the weekly, monthly and yearly
 * packs, anchored to the panel1 to panel3 bones. isRevoked selects the mode: normal mode shows
 * those three cards, while revoked mode shows a card for each pending subscription, with the noAds
 * pack first, under a cancelText heading and an animation set chosen by count. In idle, close_box
 * starts exit, an available slot starts a purchase, and a price box plays that card's out
 * animation. Exit completion clears the active screen, and onShow clears pending subscriptions and
 * resets isRevoked.
 */
package app.levelselect;

import analytics.Analytics;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.economy.PlayerSettings;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;
import app.shop.SubscriptionCard;
import app.shop.ShopScreen;
import app.normetia.ViewSpecialCharacter;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import app.collections2.ObjectMap;
import food.DdaManager;
import food.IapPack;
import food.Subscriptions;
import food.SubscriptionGiftState;

public class SubscriptionScreen extends GameScreen {
    public SpineAnimationPlayer animator;
    public AnimatorImpl buttonHitTester;
    public ObjectArrayList<SubscriptionCard> panels;
    /**
     * Rebuilt on each revoked entry from the same card objects held in panels, plus an optional
     * noAds card.
     */
    public ObjectArrayList<SubscriptionCard> revokedPanels; //follows static panels
    /**
     * Chooses which card list is drawn, updated and hit-tested; onShow clears it, and it must be
     * true before onEnter for the revoked layout.
     */
    public boolean isRevoked;
    public static String lastScreenName;
    /**
     * When true, onEnter ends with GameSettings.updateAdsState.
     */
    public static boolean refreshOnEnter = false;

    /**
     * Static, so every instance shares the last set chosen by setDefaultAnimations or
     * setAnimationsForCount.
     */
    public static int enterAnim;
    public static int exitAnim;
    public static int idleAnim;

    public SubscriptionScreen(int id, BaseGameView gameView, String screenName){
        super(id, gameView, screenName);
        this.screenName = screenName;
        GameAssets.loadSubscriptionPacks();
        animator = new SpineAnimationPlayer(this, GameAssets.subscriptionPackPlacementSkeleton);
        buttonHitTester = new AnimatorImpl(animator.skeleton);

        // Set up the subscription panels
        panels = new ObjectArrayList<>();
        // Each pack is looked up by its id and paired with its own placement bone.
        IapPack pack1 = IapPack.findPackById(IapPack.weeklyPackId);
        SubscriptionCard card1 = new SubscriptionCard(pack1, animator.skeleton.findBone("panel1"), GameAssets.subscriptionPackSkeleton, this);
        IapPack pack2 = IapPack.findPackById(IapPack.monthlyPackId);
        SubscriptionCard card2 = new SubscriptionCard(pack2, animator.skeleton.findBone("panel2"), GameAssets.subscriptionPackSkeleton, this);
        IapPack pack3 = IapPack.findPackById(IapPack.yearlyPackId);
        SubscriptionCard card3 = new SubscriptionCard(pack3, animator.skeleton.findBone("panel3"), GameAssets.subscriptionPackSkeleton, this);
        panels.add(card1);
        panels.add(card2);
        panels.add(card3);

        for (int i1 = 0; i1 < panels.size(); i1++) {
            SubscriptionCard panel = panels.get(i1);
            // Cached prices are loaded before refreshPrice so each card can show a price straight
            // away.
            panel.packInfo.loadCachedPrices();
            panel.refreshPrice();
        }

        // The animation indices must be set before enterAnim is played below.
        setDefaultAnimations();

        animator.setAnimationLooping(enterAnim, false);
        animator.skeleton.setX(GameManager.screenWidth/2);
        animator.skeleton.setY(GameManager.screenHeight/2);
        animator.update(); animator.update();
    }

    @Override
    public void onUnload() {

    }

    @Override
    public void drawScreen(PolygonSpriteBatch spriteBatch) {
        if (GameMap.getInstance() != null) GameMap.getInstance().paint(spriteBatch);
    }

    @Override
    public void drawBackdrop(PolygonSpriteBatch spriteBatch) {
        // The dark fill reaches 500 units past every edge, so it covers gaps left by screen
        // offsets.
        Bitmap.fillRect(spriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0,0,0,220);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch spriteBatch) {
        //Draw the pack select screen.
        SpineAnimationPlayer.paint(spriteBatch, animator.skeleton);

        // Each card renders and then draws its card layer, from the list of the current mode.
        if (isRevoked) {
            for(int k = 0; k < revokedPanels.size(); k ++){
                SubscriptionCard panel = revokedPanels.get(k);
                panel.render(spriteBatch);
                panel.drawCard(spriteBatch);
            }
        }
        else {
            for(int k = 0; k < panels.size(); k ++){
                SubscriptionCard panel = panels.get(k);
                panel.render(spriteBatch);
                panel.drawCard(spriteBatch);
            }
        }
    }

    @Override
    public void onBack() {
        // Back is honoured only in idle, so enter or exit cannot be cut short.
        if(animator.animationIndex == idleAnim){
            animator.setAnimationLooping(exitAnim, false);
        }
    }

    public void prepare() {

    }

    /**
     * Only revoked mode exits on its own, and only once every shown card is marked purchased; an
     * empty list also counts as all purchased.
     */
    public void exitIfAllPurchased() {
        if(isRevoked) {
            if(areAllPurchased(revokedPanels)) {
                //on the last buy
                animator.setAnimationLooping(exitAnim, false);
            }
        }
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Exit completion logs the dismissal and clears the active screen; enter completion starts
        // the idle loop.
        if(animationId == exitAnim) {
            //Screen is closed.
            GameSettings.sendLevelAnalytics("subscription_buttonDismiss");

            owner.setActiveScreen(null);
        }
        else if(animationId == enterAnim){
            animator.setAnimationLooping(idleAnim, true);
        }
    }

    public final void setDefaultAnimations() {
        // The three-card animation set used in normal mode.
        enterAnim = PlatformService2.toIndex("subscription3_enter");
        exitAnim = PlatformService2.toIndex("subscription3_exit");
        idleAnim = PlatformService2.toIndex("subscription3_idle");
    }

    /**
     * More than one subscription picks a numbered set, so 2 gives subscription2_enter; 1 or 0
     * picks the plain subscription_enter set.
     */
    public final void setAnimationsForCount(int subscriptionsSize) {
        //Choose anim based on the number of subscriptions
        if(subscriptionsSize > 1) {
            enterAnim = PlatformService2.toIndex("subscription" + subscriptionsSize + "_enter");
            exitAnim = PlatformService2.toIndex("subscription" + subscriptionsSize + "_exit");
            idleAnim = PlatformService2.toIndex("subscription" + subscriptionsSize + "_idle");
        }
        else {
            enterAnim = PlatformService2.toIndex("subscription_enter");
            exitAnim = PlatformService2.toIndex("subscription_exit");
            idleAnim = PlatformService2.toIndex("subscription_idle");
        }
    }

    /**
     * Card k is anchored to bone panel k+1, so list order decides the slot; a noAds card added
     * first takes panel1.
     */
    public final void layoutPanels(ObjectArrayList<SubscriptionCard> cards) {
        for(int k = 0; k < cards.size(); k ++){
            SubscriptionCard card = cards.get(k);
            card.setAnchorBone(animator.skeleton.findBone("panel" + (k + 1)));
            card.update();
        }
    }

    @Override
    public void onPointerUp(int pointerIndex, int x, int y) {
        if(animator.animationIndex == idleAnim) {
            // Only the close box is read from the hit tester; purchases are found by each card's
            // own slot test.
            String hit = buttonHitTester.getBoxAt(x, y);

            if(hit.equals("close_box")) animator.setAnimationLooping(exitAnim, false);
            else {
                ObjectArrayList<SubscriptionCard> tempPanels = panels;
                if(isRevoked) {
                    tempPanels = revokedPanels;
                }

                // Cards are searched in order and the loop stops at the first available slot or
                // price box hit.
                for(int k = 0; k < tempPanels.size(); k ++){
                    SubscriptionCard panel = tempPanels.get(k);

                    BoosterWidget btn = panel.findSlotAt(x, y);
                    if(btn != null && btn.isAvailable()) {
                        //buy
                        GameSettings.onPurchaseClick();
                        // Before buying, the current view gets a type-specific call with the
                        // booster name; other view types get none.
                        BaseGameView currentView = GameManager.currentCanvas;
                        if(currentView instanceof LevelSelectScreen){
                            LevelSelectScreen.showLoadingMessage(btn.boosterName);
                        }
                        else if(currentView instanceof GameplayView){
                            GameplayView.logEvent(btn.boosterName);
                        }
                        else if(currentView instanceof UpgradeShopScreen){
                            UpgradeShopScreen.getInstance().onAction(btn.boosterName);
                        }
                        else if(currentView instanceof ViewSpecialCharacter) {
                            ViewSpecialCharacter.showBoosterInfo(btn.boosterName);
                        }
                        ShopScreen.purchase(btn.boosterName, "ScreenSubscriptionPack");

                        break;
                    }
                    else if(panel.isPriceBoxAt(x, y)) {
                        panel.playOutAnimation();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onEnter() {
        // Revoked mode builds the shown list from pending subscriptions, and the animation set is
        // sized by the pending count.
        if(isRevoked) {
            revokedPanels = new ObjectArrayList<>();
            ObjectArrayList<SubscriptionGiftState> allSavedSubs = Subscriptions.getPending();
            setAnimationsForCount(allSavedSubs.size());
            if(hasRevokedPack(allSavedSubs)) {
                //add that to revoked stuff first.
                IapPack revokedPack = IapPack.findPackById(IapPack.noAdsPackId);
                // The noAds card is created here, not taken from panels, and is marked renewing
                // like the others.
                SubscriptionCard revokedPanel = new SubscriptionCard(revokedPack, animator.skeleton.findBone("panel1"), GameAssets.subscriptionPackSkeleton, this);
                revokedPanels.add(revokedPanel);
                revokedPanel.setRenewing(true);
            }
            //Then add subs that are active
            for(int i = 0; i < panels.size(); i ++) {
                SubscriptionCard p = panels.get(i);
                String id = p.packInfo.id;
                // A standard card is added once for each pending entry with its id, so duplicate
                // pending ids add it twice.
                for(int k = 0; k < allSavedSubs.size(); k ++) {
                    if(id.equals(allSavedSubs.get(k).getId())){
                        revokedPanels.add(p);
                        p.setRenewing(true);
                    }
                }
            }


            // Re-anchoring follows the new list order, so panels can move to other bones.
            layoutPanels(revokedPanels);
            animator.skeleton.setAttachment("heading", "cancelText");
        }
        else {
            // Normal mode restores the default set and re-anchors all three cards to panel1 to
            // panel3, which undoes any revoked layout.
            setDefaultAnimations();
            for(int k = 0; k < panels.size(); k ++){
                SubscriptionCard panel = panels.get(k);
                panel.setRenewing(false);
                panel.setAnchorBone(animator.skeleton.findBone("panel" + (k + 1)));
                panel.update();
            }
            animator.skeleton.setAttachment("heading", "subscriptionHeading");
        }

        animator.setAnimationLooping(enterAnim, false);
        animator.update(); //To set all textures.
        // Active state is refreshed only in normal mode, after the enter animation is set.
        if(!isRevoked) for(int i = 0; i < panels.size(); i ++) panels.get(i).refreshActive();

        if(refreshOnEnter) {
            GameSettings.updateAdsState();
        }
    }

    @Override
    public void sendAnalyticsView() {
        // Revoked mode logs its own view event, with the screen name suffixed Revoked, the DDA
        // label, win and loss counts and the level. The objective is added only during gameplay or
        // while LevelStartScreen is active. Any exception drops the event and logs a message.
        if(isRevoked) {
            try {
                ObjectMap params = new ObjectMap();
                params.put("ScreenName", screenName + "Revoked");
                params.put("currentDDA", "" + DdaManager.buildDdaLabel(DdaManager.ddaState));
                params.put("winCount", "" + PlayerSettings.getWins());
                params.put("loseCount", "" + PlayerSettings.getLosses());
                params.put("level", "" + LevelManager.getCurrentLevel().getLevelNumber());
                // The level objective is added only during gameplay or while `LevelStartScreen` is
                // active.
                if(GameManager.currentCanvas instanceof GameplayView || LevelStartScreen.isScreenActive) {
                    params.put("levelObjective", LevelManager.getCurrentLevel().getGoalsCsv(LevelManager.getCurrentStars()));
                }
                Analytics.logEvent("game_view_screen", params, false);
            }
            catch (Exception e) {
                DebugManager.log("Error While Creating Analytics View gamePlay Event");
            }
        }
        else {
            super.sendAnalyticsView();
        }
    }

    public final boolean hasRevokedPack(ObjectArrayList<SubscriptionGiftState> allSavedSubs) {
        // A null noAds id means no revoked card; otherwise any pending entry with that id counts.
        if(IapPack.noAdsPackId == null) return false;

        for(int i = 0; i < allSavedSubs.size(); i ++ ) {
            if(allSavedSubs.get(i).getId().equals(IapPack.noAdsPackId)) return true;
        }
        return false;
    }

    public final boolean areAllPurchased(ObjectArrayList<SubscriptionCard> pan) {
        // Returns false at the first card not purchased, and true for an empty list.
        for(int i = 0; i < pan.size(); i ++ ) {
            if(!pan.get(i).purchased) return false;
        }
        return true;
    }

    @Override
    public void onShow() {
        if(isRevoked) {
            // Leaving revoked mode clears the pending list; if the ad manager's current task
            // mentions checkForRevokedSubs, that task is marked pending and the canvas refreshed.
            Subscriptions.clearPending();
            if (owner.adManager != null && owner.adManager.getCurrentTask() != null && owner.adManager.getCurrentTask().task.contains("checkForRevokedSubs")) {
                owner.adManager.setCustomTaskPending(true);
                GameManager.refreshCanvas();
            }
        }
        // Reset on every call, so the next entry uses normal mode unless isRevoked is set again.
        isRevoked = false;
    }

    @Override
    public void onPointerDown(int pointerIndex, int x, int y) {

    }

    @Override
    public void onPointerDrag(int pointerIndex, int x, int y) {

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
        //Set screen positions.
        animator.skeleton.setX(GameManager.screenWidth / 2.0f);
        animator.skeleton.setY(GameManager.screenHeight / 2.0f);
        animator.update();
        buttonHitTester.update();
        if(isRevoked) {
            for(int k = 0; k < revokedPanels.size(); k ++){
                revokedPanels.get(k).update();
            }
        }
        else {
            for(int k = 0; k < panels.size(); k ++){
                panels.get(k).update();
            }
        }
    }

    @Override
    public void onPause() {
        // The loop conditions guard against null lists; both lists are disposed, cleared and
        // nulled.
        for (int i1 = 0; panels != null && i1 < panels.size(); i1++) {
            SubscriptionCard panel = panels.get(i1);
            if (panel != null) panel.dispose();
        }

        if (panels != null) panels.clear();
        panels = null;

        for (int i1 = 0; revokedPanels != null && i1 < revokedPanels.size(); i1++) {
            SubscriptionCard panel = revokedPanels.get(i1);
            if (panel != null) panel.dispose();
        }

        if (revokedPanels != null) revokedPanels.clear();
        revokedPanels = null;
    }

    /** A card's purchase went through: every card shows its price and whether it is held again. */
    public void refreshCards() {
        // Only the standard cards in panels are refreshed, not a separate noAds card.
        for (int i = 0; i < panels.size(); i++) {
            panels.get(i).refreshPrice();
            panels.get(i).refreshActive();
        }
    }

    /** The purchase flow of a card ended: the screen leaves with its exit animation. */
    public void onPurchaseFinished() {
        // Completion of this exit is handled in onAnimationComplete, which closes the screen.
        animator.setAnimationLooping(exitAnim, false);
    }
}
