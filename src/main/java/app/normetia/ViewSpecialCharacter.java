/*
 * Runs a horizontally scrolling screen of special-customer cards whose whole layout comes from the
 * bones of one Spine skeleton. The constructor loads assets, counts the card bones, builds one
 * CustomerCard per bone from the customers shown in the shop (purchased ones last), and creates a
 * preview skeleton for the selected customer. Each frame, updateScreen forwards to the topmost
 * popup in viewStack if there is one; otherwise it updates entities, the scroll, the skeleton
 * transforms, the preview and the on-screen cards, and drawSprites then paints them in layers.
 * Drag events claim a pointer and down events for that pointer feed the scroll velocity.
 * onTouchMoved acts as the release, handling hotspot and card taps unless the gesture scrolled.
 * Popups are static fields, so the static helpers can open them through instance until
 * clearListeners releases everything.
 */
package app.normetia;

import app.collections.EntityFilter;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect.InfoPopupScreen;
import app.levelselect.LevelSelectScreen;
import app.levelselect.SubscriptionScreen;
import app.objects.SkeletonHolder;
import app.shop.PackScreen;
import app.shop.ShopScreen;
import app.task.TaskRunner;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.IapPack;
import food.PackManager;
import app.collections.PreferencesStore;

/**
 * Special customer view; the layout is driven by Spine bones.
 */
public class ViewSpecialCharacter extends BaseGameView implements SkeletonListener, EntityFilter {

    //static
    public static ViewSpecialCharacter instance;
    /**
     * Set to cards[0] by initCards and replaced when another card is tapped; refreshSelectedCard
     * and createCardSkeleton dereference it, so they need initCards to have run first.
     */
    public static CustomerCard selectedCard;
    public static NormeTiaScreen normeTiaPurchaseScreen;
    public static PackScreen iapPackScreen;
    public static SubscriptionScreen subscriptionPackScreen;
    public static ShopScreen shopScreen;
    public static InfoPopupScreen boosterInfoScreen;
    /**
     * Created by the constructor, updated and pruned each frame by updateScreen, and set to null
     * by clearListeners, which is why every loop over it also checks for null.
     */
    public static ObjectArrayList<GameEntity> entities;

    //bones - from Spine skeleton
    public Bone startBone;
    public Bone endBone;
    /**
     * updateScroll shifts this bone's local x by the velocity each frame; the card bones follow it
     * once the skeleton is updated.
     */
    public Bone moveBone;
    /**
     * The four edge bones bound both the touch area (isTouchOutsideArea) and how far the content
     * may scroll (updateScroll).
     */
    public Bone rightEdgeBone;
    public Bone leftEdgeBone;
    public Bone topEdgeBone;
    public Bone bottomEdgeBone;
    public Bone previewCustomerBone;
    public Bone bgBone;
    /**
     * Index i holds the bone named "card" + (i + 1), so slot 0 is "card1".
     */
    public Bone[] cardBones;
    public Bone coupanCountBone;
    public SpriteNode couponsButton;

    //skeletons - customer preview and main UI
    public SpineAnimationPlayer cardSkeleton;
    public SpineAnimationPlayer mainSkeleton;

    //data
    public CustomerCard[] cards;
    /**
     * Stays -1 until countCardBones runs; it then sizes both cardBones and cards, and every card
     * loop runs up to it.
     */
    public static int cardCount = -1;
    public int lastTouchX, lastTouchY;
    public GameScreen previousScreen;
    public SkeletonSprite subscriptionButton;
    public Bitmap backgroundBitmap;
    public AnimatorImpl hotspots;
    public float screenHalfWidth;
    public float screenHalfHeight;
    /**
     * Started only by the constructor for the pending tutorial; while it runs, onStart2 and
     * onTouchMoved return early, and when it ends updateScreen returns to previousScreen.
     */
    public FrameTimer tutorialTimer = new FrameTimer(1f);
    public boolean tutorialActive;

    //state
    public float scrollVelocity = 0;
    /**
     * Sum of |scrollVelocity| over the tracked gesture; once it exceeds 10, the release counts as
     * a scroll and not as a tap.
     */
    public int dragDistance;
    public int dragLastX;
    /**
     * -999 means no pointer is tracked; onTouchDragged claims the first pointer and onTouchMoved
     * releases it.
     */
    public int touchId = -999;

    //animation ids
    public static final int ANIM_IDLE = PlatformService2.hashString("idle");
    /**
     * Hashed names that animationStateCompleteOfSkeleton compares with == against the completed
     * animation id.
     */
    public static final int ANIM_CLOSE_PRESS = PlatformService2.hashString("closePress");
    public static final int ANIM_INFO_PRESS = PlatformService2.hashString("infoPress");
    public static final int ANIM_PREVIEW_ENTRY = PlatformService2.hashString("preview_entry");
    public static final int ANIM_PREVIEW_IDLE = PlatformService2.hashString("preview_idle");

    /**
     * Null before the constructor finishes and again after clearListeners, so showBoosterInfo and
     * showSpecialPurchase need a live view.
     */
    public static ViewSpecialCharacter getInstance() {
        return instance;
    }

    public ViewSpecialCharacter() {
        super("ViewSpecialCharacter");

        // Loads the customer list that initCards and the purchase screen read from
        // SpecialCustomers below.
        SpecialCustomers.load();
        SoundManager.loadIapSounds();
        GameAssets.loadLevelSelectButtons();
        GameAssets.reloadNormeTiaPopup();
        GameAssets.loadNormeTiaReveal(false);
        GameAssets.loadVfx(false);
        VFX.initVFXPool();
        SpriteVFX.initVFXPool();

        // The screen's panel skeleton and the background drawn at its background bone.
        mainSkeleton = new SpineAnimationPlayer(this, new SkeletonHolder("Images/GUI/viewSpecialCharacter/specialCharacterScreen_skeleton", 1.0f));
        backgroundBitmap = new Bitmap("Images/GUI/viewSpecialCharacter/background.png");
        coupanCountBone = mainSkeleton.skeleton.findBone("coupanCount");
        hotspots = new AnimatorImpl(mainSkeleton.skeleton);
        viewStack = new ObjectArrayList();
        screenHalfWidth = GameManager.screenWidth / 2;
        screenHalfHeight = GameManager.screenHeight / 2;

        // The skeleton is positioned and updated before the bone setup calls, so the bones' world
        // positions are valid when cards are placed from them.
        mainSkeleton.skeleton.setPosition(screenHalfWidth, screenHalfHeight);
        mainSkeleton.update();
        adManager = new TaskRunner(this);

        // The order matters: countCardBones sets cardCount, initBones sizes cardBones with it,
        // initCards reads cardBones and sets selectedCard, and createCardSkeleton needs
        // selectedCard and previewCustomerBone.
        countCardBones();
        initBones();
        initCards();

        createCardSkeleton();

        // The first customer of the full list, before shop filtering, is handed to the purchase
        // screen as its starting customer.
        NormeTia secondCustomer = (NormeTia) SpecialCustomers.getAllCustomers().get(0);
        iapPackScreen = new PackScreen(531, this, "ScreenIAPPack");
        normeTiaPurchaseScreen = new NormeTiaScreen(537, this, "ScreenNormeTiaPurchase", secondCustomer);

        subscriptionPackScreen = new SubscriptionScreen(446, this, "ScreenSubscriptionPack");
        shopScreen = new ShopScreen(532, this, "ScreenShop");
        shopScreen.setLiveMode(true);
        boosterInfoScreen = new InfoPopupScreen(441, this, "ScreenBoosterInfo");
        // The debug coupon button exists only in debug mode; the other debug branches in this
        // class rely on the same flag being set.
        if(DebugManager.topLevelDebug) {
            couponsButton = SpriteNode.createText(1,"100 coupons",100,150,100,50);
            couponsButton.onUpdate();
        }
        // The tutorial starts only when the level select queued exactly "normeTiaTutorial" and its
        // player flag is not yet set.
        if(LevelSelectScreen.pendingTutorial != null && LevelSelectScreen.pendingTutorial.equals("normeTiaTutorial") && !PlayerSettings.isFlagEnabled("normeTiaTutorial")) {
            tutorialTimer.start();
            tutorialActive = true;
        }

        entities = new ObjectArrayList<>();
        // Assigned near the end, so static helpers only reach the view once its popups and cards
        // exist.
        instance = this;
        PlatformService2.hideSplash();

        int baseX = LevelSelectScreen.metaBaseX;
        int baseY = LevelSelectScreen.buildCount;

        // Without the unlocked feature the button stays null, and every use of it checks for that.
        if(LevelSelectScreen.isFeatureUnlocked("subscriptionButton")) {
            this.subscriptionButton = GameSettings.createSubscriptionButton(baseX, baseY, this, this);
        }
    }

    public static void refreshSelectedCard() {
        selectedCard.refreshAnim();
    }

    /**
     * Counts every bone whose name contains "card" anywhere, so the skeleton's card bones must be
     * exactly "card1" to "cardN"; any other matching name would make initBones look up a card bone
     * that does not exist.
     */
    public final void countCardBones() {
        cardCount = 0;
        for(Bone bone: mainSkeleton.skeleton.getBones()) {
            if (bone.getData().getName().contains("card")) {
                cardCount++;
            }
        }
        DebugManager.logInfo("" + cardCount);
    }

    private void initBones() {

        moveBone = mainSkeleton.skeleton.findBone("move");
        startBone = mainSkeleton.skeleton.findBone("start");
        endBone = mainSkeleton.skeleton.findBone("end");
        rightEdgeBone = mainSkeleton.skeleton.findBone("rightEdge");
        leftEdgeBone = mainSkeleton.skeleton.findBone("leftEdge");
        topEdgeBone = mainSkeleton.skeleton.findBone("topEdge");
        bottomEdgeBone = mainSkeleton.skeleton.findBone("bottomEdge");
        previewCustomerBone = mainSkeleton.skeleton.findBone("previewCustomer");
        bgBone = mainSkeleton.skeleton.findBone("bg");

        //card background bones
        cardBones = new Bone[cardCount];

        // The bone names are 1-based while the array is 0-based, so for cardCount 3 the names are
        // card1, card2 and card3.
        for (int i = 0; i < cardCount; i++) {
            cardBones[i] = mainSkeleton.skeleton.findBone("card" + (i+1));
        }
    }

    public final void initCards() {
        mainSkeleton.update();

        mainSkeleton.update();

        cards = new CustomerCard[cardCount];
        ObjectArrayList<NormeTia> src = SpecialCustomers.getAllCustomers();
        // Works on a new list built from the source, which is then filtered and reordered.
        ObjectArrayList<NormeTia> customers = new ObjectArrayList<>(src);
        //only customers with showInShop = true
        for (int i = 0; i < customers.size(); i++) {
            if(!customers.get(i).showInShop) {
                customers.removeAt(i);
                // Stepping i back makes the element that moved into slot i get checked too;
                // without it, two hidden customers in a row would leave the second one in the
                // list.
                i--;
            }
        }

        //collect all purchased customers
        ObjectArrayList<NormeTia> purchasedCustomers = new ObjectArrayList<>();
        // Keeps the order inside each group: [A purchased, B, C purchased, D] becomes [B, D] with
        // [A, C] collected, and after the append below it is [B, D, A, C].
        for(int i = 0; i < customers.size(); i++) {
            NormeTia normeTia = customers.get(i);
            if(normeTia.purchased) {
                customers.removeAt(i);
                i--;
                purchasedCustomers.add(normeTia);
            }
        }

        //put all purchased customers in the end
        for(int i = 0; i < purchasedCustomers.size(); i++) {
            customers.add(purchasedCustomers.get(i));
        }

        // Needs at least cardCount customers left after filtering; customers beyond cardCount get
        // no card.
        for (int i = 0; i < cardCount; i++) {
            cards[i] = new CustomerCard(i, cardBones[i], customers.get(i));
            cards[i].updateCard();
        }
        // After the reorder, the first card holds the first unpurchased customer, unless every
        // shown customer is purchased.
        selectedCard = cards[0];
        selectedCard.setSelected(true);
        selectedCard.refreshAnim();
    }

    /**
     * Compares a screen x with the edge bones' world x; a touch exactly on an edge still counts as
     * inside.
     */
    public boolean isOutsideScrollRange(int x) {
        return x > rightEdgeBone.getWorldX() ||  x < leftEdgeBone.getWorldX();
    }

    public boolean isTouchOutsideArea(int x , int y) {
        // Inside means leftEdge ≤ x ≤ rightEdge and topEdge ≤ y ≤ bottomEdge in world coordinates,
        // so the top bone's y must be the smaller one.
        if (isOutsideScrollRange(x) || y < topEdgeBone.getWorldY() || y > bottomEdgeBone.getWorldY()) {
            return true;
        }
        return false;
    }

    private boolean anyCardTouched() {
        for(int i = 0; i < cards.length; i++) {
            // A card still playing its press animation blocks all other tap handling in
            // onTouchMoved.
            if(cards[i].isPressAnim()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart2() {
        // Back input is ignored during the tutorial; otherwise it closes the topmost popup, or
        // leaves for view 505 when none is open.
        if (tutorialTimer.isRunning()) {
            return;
        }
        if(viewStack.size() > 0) {
            ((GameScreen) viewStack.lastOrNull()).onBack();
        } else {
            GameSettings.changeViewInternal(505);
        }
    }

    @Override
    public void onKeyReleased(int keyCode, int type) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // Open popups take every touch first, so the cards cannot scroll behind a popup.
        if(viewStack.size() > 0) {
            ((GameScreen) viewStack.lastOrNull()).onPointerDown(pointer, x, y);
            return;
        }
        if(isTouchOutsideArea(x,y)) return;
        // Only the pointer claimed in onTouchDragged drives the scroll velocity.
        if(touchId == pointer)
            handleDrag(x);
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        if(viewStack.size() > 0) {
            ((GameScreen) viewStack.lastOrNull()).onPointerDrag(pointer, x, y);
            return;
        }
        if(isTouchOutsideArea(x,y)) return;
        lastTouchX = x;
        lastTouchY = y;
        // The first drag inside the area claims the pointer and resets the drag baseline and the
        // distance.
        if(touchId == -999) {
            touchId = pointer;
            dragLastX = x;
            dragDistance = 0;
        }
    }

    @Override
    public void onTouchMoved(int pointer, int x, int y) {
        if (tutorialTimer.isRunning()) {
            return;
        }
        // Releasing the tracked pointer frees it; if the gesture moved more than 10, it was a
        // scroll and the release does nothing else, leaving the velocity to coast.
        if(touchId == pointer) {
            touchId = -999;
            if(dragDistance > 10)
                return;
        }
        // A tap stops any coasting scroll before it is handled.
        scrollVelocity = 0;

        if(viewStack.size() > 0) {
            ((GameScreen) viewStack.lastOrNull()).onPointerUp(pointer, x, y);
            return;
        }
        if(subscriptionButton != null && subscriptionButton.containsPoint(x,y)) {
            return;
        }
        if(anyCardTouched()) {
            return;
        }

        // Close and info only start one-shot press animations; the screen change happens in
        // animationStateCompleteOfSkeleton when the animation completes.
        String id = hotspots.getHotspotName(x,y);
        if(id.equals("close_box")) {
            mainSkeleton.setAnimationLooping(ANIM_CLOSE_PRESS, false);
        } else if(id.equals("info_box")) {
            mainSkeleton.setAnimationLooping(ANIM_INFO_PRESS, false);
        } else if(id.equals("coupanCount_box")) {
            GameSettings.showFirstPromoScreen();
            setPendingView(shopScreen);
        }

        // couponsButton exists only in debug mode, the same flag checked here.
        if (DebugManager.topLevelDebug&&couponsButton.containsPoint(x,y)){
            Currency.addAmount(100,3);
        }

        //card preview touch
        for (int i = 0; i < cardCount; i++) {
            // Taps past the scroll edges are ignored, so partly visible cards outside the viewport
            // cannot be picked.
            if (cards[i].isTouchOnCard(x, y) && !isOutsideScrollRange(x)) {
                // Changing the selection resets the old card's animation and rebuilds the preview
                // skeleton for the new customer; handleTouch runs even when the touched card was
                // already selected.
                if (selectedCard != cards[i]) {
                    selectedCard.setSelected(false);
                    selectedCard.refreshAnim();
                    selectedCard = cards[i];
                    selectedCard.setSelected(true);
                    createCardSkeleton();
                }
                cards[i].handleTouch(x, y);
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        clearListeners();
    }

    @Override
    public void onKeyPressed(int keyCode, int type) {

    }

    @Override
    public void setAdListener(IapPack pack) {
        super.setAdListener(pack);
        // Each pack that is unpurchased, unexpired and priced gets its own placement named by its
        // index; a remove-ads pack counts only while ads are still enabled.
        if (PackManager.packSetAll != null && GameSettings.showComboPackIfGemsInsufficient) {
            for (int i = 0; i < PackManager.packSetAll.size(); i++) {
                IapPack iapPack = IapPack.findPackById(((IapPack) ((SkeletonSprite) PackManager.packSetAll.get(i)).firstData).id);
                if (!iapPack.isPurchased() && !iapPack.isExpired() && (!iapPack.isRemoveAdsPack() || !GameSettings.areAdsDisabled) && iapPack.getPrice() != null) {
                    setAdPlacement("setScreen-iapPack" + i);
                }
            }
        }
        setAdPlacement("setScreen-shop");
    }

    public void openIapPack(SpriteNode pack){
        // Both data slots of the node must hold IapPack objects; their ids are resolved to the
        // registered packs before binding.
        IapPack linearPack = IapPack.findPackById(((IapPack) pack.firstData).id);
        IapPack comboPack = IapPack.findPackById(((IapPack) pack.secondData).id);
        iapPackScreen.bindPack(linearPack, comboPack);
        setPendingView(iapPackScreen);
    }

    @Override
    public void updateScreen() {
        //move any pending balance of type 3 into type 0
        int amount = (int)Currency.getBalance(3);
        if(amount > 0) {
            Currency.setBalance(0, 3);
            Currency.addAmount(amount, 0);
        }

        // When the tutorial timer ends, the view returns to previousScreen and reports the
        // tutorial as finished, once.
        if (tutorialTimer.tickOnce()) {
            setPendingView(previousScreen);
            LevelSelectScreen.onTutorialFinished(LevelSelectScreen.pendingTutorial);
            tutorialTimer.stopTimer();
            tutorialActive = false;
        }
        if (!tutorialActive) {
            adManager.updateTasks();
        }

        // While a popup is open, only the topmost popup updates; the cards, scroll and skeletons
        // stay frozen.
        if(viewStack.size() > 0) {
            ((GameScreen) viewStack.lastOrNull()).updateScreen();
            return;
        }

        // Stepping i back after a removal keeps the next entity from being skipped; onDestroy runs
        // after the entity has left the list.
        for (int i = 0; entities != null && i < entities.size(); i++) {
            GameEntity gameEntity = entities.get(i);
            gameEntity.updateEntity();
            if(gameEntity.shouldRemove()){
                entities.removeAt(i);
                i--;
                gameEntity.onDestroy();
            }
        }
        if(DebugManager.topLevelDebug) {
            couponsButton.onUpdate();
        }
        if(subscriptionButton != null) {
            subscriptionButton.onUpdate();
        }

        // The scroll runs before the skeleton update so that this frame's bone positions already
        // include the moved moveBone.
        updateScroll();

        //update main skeleton's world transforms (centered on screen)
        mainSkeleton.skeleton.setPosition(screenHalfWidth, screenHalfHeight);
        mainSkeleton.update();

        hotspots.updateHotspots();

        // Update preview character skeleton position and scale
        cardSkeleton.skeleton.setPosition(previewCustomerBone.getWorldX(), previewCustomerBone.getWorldY());
        // The negated x scale mirrors the preview horizontally, while both axes take their size
        // from the bone's x scale.
        cardSkeleton.skeleton.getRootBone().setScaleX(-previewCustomerBone.getScaleX());
        cardSkeleton.skeleton.getRootBone().setScaleY(previewCustomerBone.getScaleX());
        cardSkeleton.update();

        // Update cards only while their bone is on screen
        for (int i = 0; i < cardCount; i++) {
            // Cards whose bone x lies outside [0, screenWidth] are neither updated nor marked
            // visible.
            if (cardBones[i].getWorldX() >= 0 && cardBones[i].getWorldX() <= GameManager.screenWidth) {
                cards[i].updateCard();
                cards[i].visible = true;
            } else {
                cards[i].visible = false;
            }
        }
    }

    /**
     * Positive velocity moves the content right and stops once startBone has passed leftEdge;
     * negative velocity stops once endBone is left of rightEdge. A blocked frame leaves the
     * velocity untouched. Otherwise each frame keeps 90%: 20 becomes 18, then 16.2.
     */
    public final void updateScroll() {
        //stop scrolling at edges
        if (scrollVelocity > 0 && startBone.getWorldX() > leftEdgeBone.getWorldX())
            return;

        if (scrollVelocity < 0 && endBone.getWorldX() < rightEdgeBone.getWorldX())
            return;

        //apply velocity
        moveBone.setX(moveBone.getX() + scrollVelocity);
        // Decay velocity (friction)
        scrollVelocity = GameUtils.lerp(scrollVelocity, 0, 0.1f);
    }

    @Override
    public void drawFrame(PolygonSpriteBatch polygonSpriteBatch, float thetaY) {

    }

    @Override
    public void drawModels(ModelBatch environmentModelBatch) {

    }

    @Override
    public void drawSprites(PolygonSpriteBatch ex) {

        // Screen background, centered on the bg bone
        Bitmap.drawBitmap(
                ex,
                backgroundBitmap,
                bgBone.getWorldX() - backgroundBitmap.getWidth() / 2,
                bgBone.getWorldY() - backgroundBitmap.getHeight() / 2);

        // Customer cards (positioned by card bones's positions)
        for (int i = 0; i < cardCount; i++) {
            // The cards are drawn first, so the skeleton's frame art covers them, and the preview
            // skeleton is drawn over the skeleton.
            cards[i].renderCard(ex);
        }

        //main skeleton UI background + text
        SpineAnimationPlayer.draw(ex, mainSkeleton.skeleton);

        // Shows the balance of currency type 0, the same type that updateScreen folds type 3 into.
        int coupanCount = (int)Currency.getBalance(0);
        GameSettings.whiteFont.drawTextAtBone(ex, "" + GameUtils.formatCount(coupanCount), coupanCountBone);

        hotspots.drawHotspots(ex, Vector32.ZERO);

        // Character card skeleton (on top of background sprite)
        SpineAnimationPlayer.draw(ex, cardSkeleton.skeleton);

        //dev ui - show selected card folder name and anim name
        if(DebugManager.topLevelDebug) {
            GameSettings.whiteFont.drawScaled(ex, "folder = " + selectedCard.customer.folderName, previewCustomerBone.getWorldX(), 50 + previewCustomerBone.getWorldY(), previewCustomerBone.getScaleX() * 0.7f);
            GameSettings.whiteFont.drawScaled(ex, PlatformService2.getCachedString(cardSkeleton.animationIndex), previewCustomerBone.getWorldX(), previewCustomerBone.getWorldY(), previewCustomerBone.getScaleX() * 0.7f);
        }

        // Popups are drawn over the screen art, then entities and the subscription button, and the
        // popup backdrops and overlays are drawn last.
        for (int i = 0; i < viewStack.size(); i++) {
            ((GameScreen) viewStack.get(i)).drawScreen(ex);
        }
        for (int i = 0; entities != null && i < entities.size(); i++) {
            GameEntity gameEntity = entities.get(i);
            if(gameEntity != null)gameEntity.paintEntity(ex, Vector32.ZERO);
        }
        if(subscriptionButton != null) {
            subscriptionButton.drawWithDebug(ex);
        }

        for (int i = 0; i < viewStack.size(); i++) {
            GameScreen view = (GameScreen) viewStack.get(i);
            // Only the topmost popup whose canLeave returns true draws a backdrop; every popup
            // draws its overlay.
            if(i == viewStack.size() - 1 && view.canLeave())
                view.drawBackdrop(ex);
            view.drawOverlay(ex);
        }
        if(DebugManager.topLevelDebug) {
            Bitmap.drawTextRed(ex, "clicked outside =" + isTouchOutsideArea(lastTouchX, lastTouchY), GameManager.screenWidth / 2, GameManager.screenHeight * 0.2f);
            couponsButton.drawWithDebug(ex);
        }

    }

    @Override
    public void onKeyEvent(int x, int y) {

    }

    @Override
    public boolean accepts(SpriteNode entity) {
        return false;
    }

    @Override
    public boolean rejects(SpriteNode entity) {
        // Tapping the subscription button opens the subscription view; the method always returns
        // false.
        if(subscriptionButton != null && entity == subscriptionButton) {
            showSubscriptionView(viewName, subscriptionPackScreen, false);
        }
        return false;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {

        // Finishing a press animation restores the idle loop before leaving, either to view 505
        // (close) or to previousScreen (info).
        if (id == ANIM_CLOSE_PRESS) {

            mainSkeleton.setAnimationLooping(ANIM_IDLE, true);
            GameSettings.changeViewInternal(505);
        } else if (id == ANIM_INFO_PRESS) {
            mainSkeleton.setAnimationLooping(ANIM_IDLE, true);
            setPendingView(previousScreen);
        }

        // The preview plays its entry once, then loops its idle animation.
        if (id == ANIM_PREVIEW_ENTRY) {
            cardSkeleton.setAnimationLooping(ANIM_PREVIEW_IDLE, true);
        }

    }

    @Override
    public void onDataEvent(int sender, int msgId, String[] msg) {

    }

    @Override
    public void onStringEvent(int eventId, String data) {

    }

    public void handleDrag(int X) {
        // Moves the velocity halfway toward this event's x delta: from 0 with a 30 px move it
        // becomes 15, and with another 30 it becomes 22.5. It is then clamped to ±50, and its
        // truncated size adds to dragDistance.
        scrollVelocity = GameUtils.lerp(scrollVelocity, X - dragLastX, 0.5f);
        dragLastX = X;
        // Clamp velocity
        if (scrollVelocity > 50) scrollVelocity = 50;
        else if (scrollVelocity < -50) scrollVelocity = -50;
        dragDistance += (int) Math.abs(scrollVelocity);
    }

    public final void createCardSkeleton() {
        // The previous preview is disposed before it is replaced, so each selection change leaves
        // only one preview skeleton.
        if (cardSkeleton != null) {
            cardSkeleton.disposeResources();
        }
        SkeletonHolder sh = GameAssets.createCustomerSkeleton(selectedCard.customer.folderName);
        cardSkeleton = new SpineAnimationPlayer(this, sh);
        cardSkeleton.setAnimationLooping(ANIM_PREVIEW_ENTRY, false);
        // Position preview at the previewCustomer bone and scale it
        cardSkeleton.skeleton.setPosition(previewCustomerBone.getWorldX(), previewCustomerBone.getWorldY());
        // Scales both axes by the bone's x scale without mirroring; updateScreen applies the
        // horizontal flip from the next frame on.
        cardSkeleton.skeleton.getRootBone().setScale(previewCustomerBone.getScaleX());
        cardSkeleton.update();
    }

    /**
     * Show the booster info screen for the given name.
     */
    public static void showBoosterInfo(String name) {
        // Needs boosterInfoScreen and instance to be non-null, which holds only between
        // construction and clearListeners.
        boosterInfoScreen.setInfoName(name);
        getInstance().setPendingView(boosterInfoScreen);
    }

    /**
     * Show special customer purchase screen with the given customer.
     */
    public static void showSpecialPurchase(NormeTia sc) {
        normeTiaPurchaseScreen.showPreview(sc);
        getInstance().setPendingView(normeTiaPurchaseScreen);
    }
    @Override
    public GameScreen getDefaultView() {
        return shopScreen;
    }
    @Override
    public GameScreen getActiveView() {
        return subscriptionPackScreen;
    }
    @Override
    public int getId2() {
        // Returns 2 with no popup open, 10 when the topmost popup's screenId is 534, and -1
        // otherwise.
        if(viewStack.size() == 0)
            return 2;
        if(((GameScreen) viewStack.lastOrNull()).screenId != 534)
            return -1;
        return 10;
    }
    @Override
    public void clearListeners() {
        // Releases each owned resource and popup, then nulls the reference. Once it has run, the
        // frame, draw and touch methods must not be called, since they read the fields nulled
        // here.
        Bitmap.disposePacker();
        Bitmap. noOpRender();
        ResourceReleaser.releaseAll();

        PackScreen.clearSpriteCache();

        if(subscriptionPackScreen != null) subscriptionPackScreen.onPause();
        subscriptionPackScreen = null;

        if(couponsButton != null) couponsButton.disposeSafely();
        couponsButton = null;

        if(subscriptionButton != null) subscriptionButton.disposeSafely();
        subscriptionButton = null;

        if(backgroundBitmap != null) backgroundBitmap.dispose();
        backgroundBitmap = null;
        backgroundBitmap = null;

        if(previousScreen != null) previousScreen.onPause();
        previousScreen = null;

        if(normeTiaPurchaseScreen != null) normeTiaPurchaseScreen.onPause();
        normeTiaPurchaseScreen = null;

        if(mainSkeleton != null) mainSkeleton.release();
        mainSkeleton = null;

        if(hotspots != null) hotspots.dispose();
        hotspots = null;

        if(boosterInfoScreen != null) boosterInfoScreen.onPause();
        boosterInfoScreen = null;

        if(cardSkeleton != null) cardSkeleton.release();
        cardSkeleton = null;

        if(selectedCard != null) selectedCard.onShow();
        selectedCard = null;

        if(shopScreen != null) shopScreen.onPause();
        shopScreen = null;

        if(iapPackScreen != null) iapPackScreen.onPause();
        iapPackScreen = null;

        // The cards array itself is kept; each card only gets onShow called on it.
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] != null)
                cards[i].onShow();
        }

        // Entities are deallocated in list order before the list reference is dropped.
        for (int i = 0; entities != null && i < entities.size(); i++) {
            GameEntity gameEntity = entities.get(i);
            if(gameEntity != null)gameEntity.deallocate();
        }
        entities = null;

        instance = null;
        startBone = null;
        endBone = null;
        rightEdgeBone = null;
        leftEdgeBone = null;
        topEdgeBone = null;
        bottomEdgeBone = null;
        previewCustomerBone = null;
        moveBone = null;
        cardBones = null;
        bgBone = null;
        coupanCountBone = null;
    }

    /**
     * Not enough currency for a purchase: the shop opens so the player can buy more.
     */
    public void showInsufficientCoins(String source) {
        setPendingView(shopScreen);
    }

    /**
     * The app goes to the background: the stored progress is written out.
     */
    @Override
    public void onBackPressed() {
        // Writes out every stored preference.
        PreferencesStore.flushAll();
    }
}
