/*
 * Runs a shop overlay drawn from one Spine skeleton whose hit boxes switch between three card
 * lists: recommended packs (screenMode 1), booster packs (2) and more packs (3). onUnload builds
 * the skeleton, hit map, booster cards and optional ad and subscription buttons. onResume fills
 * the recommended and more lists, either from the purchase-range tables read by loadPackConfig or
 * from refreshPacks, which keeps its range and bonus progress as strings in PreferencesStore;
 * onPause releases and nulls all of it. Each frame updateScreen advances skeletons and the
 * drag-fed horizontal scroll, drawOverlay paints the current mode's cards, and finished animations
 * drive mode changes and closing.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import analytics.Analytics;
import app.collections.CursorIterator;
import app.collections.EntityFilter;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.collections2.ObjectMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.entities.Lifecycle;
import app.levelselect.LevelSelectScreen;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;
import app.normetia.ViewSpecialCharacter;
import autocomplete.DebugManager;
import autocomplete.ToastNotifier;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.DdaManager;
import food.GemPackData;
import food.IapPack;
import food.PackManager;
import game.hud.GameHud;
import app.shop2.ShopManager;
import app.collections.StoreManager;
import app.shop2.PendingAction;

/**
 * Implementing EntityFilter lets the watch-ads and subscription sprites, which are created with
 * this screen as their filter, report their taps through rejects.
 */
public class ShopScreen extends GameScreen implements EntityFilter {
    /**
     * While liveMode is set, updateScreen moves this bone to -screenHeight on every frame.
     */
    public Bone headerBone;
    /**
     * Selects which card list drawOverlay paints and onPointerUp routes taps to: 1 recommended, 2
     * boosters, 3 more packs; onUnload starts it at 1.
     */
    public int screenMode;
    /**
     * startBone and endBone mark the two ends of the scrolling card strip; applyScrollVelocity
     * compares their world X with the screen and the move limits.
     */
    public Bone startBone;
    public Bone endBone;
    /**
     * Animation ids are hashes of Spine animation names; onAnimationComplete compares finished ids
     * against these fields, and the loaders and refreshPacks overwrite the recommended ones with
     * range-specific names.
     */
    public int boostersAnim = PlatformService2.hashString("boosters");
    public int boostersEnterAnim = PlatformService2.hashString("boosters_enter");
    public int closePressAnim = PlatformService2.hashString("close_press");
    public int moreButtonPressAnim = PlatformService2.hashString("moreButton_press");
    public int recommendedAnim = PlatformService2.hashString("recommended");
    public int recommendedEnterAnim = PlatformService2.hashString("recommended_enter");
    public int recommendedMoreAnim = PlatformService2.hashString("recommendedMore");
    public int recommendedMoreEnterAnim = PlatformService2.hashString("recommendedMore_enter");
    /**
     * Holds ShopCard instances; recreated empty in onResume and set to null in onPause, so it is
     * only usable between those two calls.
     */
    public ObjectArrayList recommendedPacks;
    public ObjectArrayList morePacks;
    /**
     * shouldShowRewardAd compares a random draw from randomIntRange(1, 101) against this value and
     * passes when the draw is at or below it.
     */
    public static int rewardAdChance = 1; // percentage out of 100
    /**
     * shopX and shopY place the backpack skeleton; initSkeletons sets them and updateScreen
     * reapplies them each frame while SparkEmitter.active.
     */
    public static float shopX;
    public static float shopY;
    /**
     * Maps a range string such as "0-100" or "500-max" to a PropertyMap from card key to bone
     * name; filled by loadPackConfig and scanned by loadMorePacks.
     */
    public static PropertyMap morePacksOnPurchase;
    public static PropertyMap recommendedPacksOnPurchase;
    /**
     * Number of recent purchases passed to getRecentPurchaseRatio when useRecentHighestPurchase is
     * on; loadPackConfig defaults it to 3.
     */
    public static int recentPurchaseCount;
    public static boolean useRecentHighestPurchase  = false;
    /**
     * Offsets the whole card strip horizontally; applyScrollVelocity adds the velocity to its X
     * and updateMoveBone resets or shifts it on mode changes.
     */
    public Bone moveBone;
    public Bone leftEdge;
    public Bone rightEdge;
    /**
     * onUnload sets minMoveLimit to screenWidth and maxMoveLimit to 0; a rightward fling stops
     * once startBone is past maxMoveLimit and a leftward one once endBone is before minMoveLimit.
     */
    public float minMoveLimit;
    public float maxMoveLimit;
    /**
     * -999 means no pointer is tracked; onPointerDrag claims a pointer only from that state and
     * onPointerUp returns to it.
     */
    public int touchId = -999;
    public int lastTouchX;
    /**
     * Sum of the absolute smoothed velocity over one gesture; onPointerUp treats more than 10 as a
     * drag and ignores it as a tap.
     */
    public int dragDistance;
    /**
     * Pixels per frame added to moveBone; clamped to plus or minus 50 by updateDragScroll and
     * decayed toward 0 by applyScrollVelocity.
     */
    public float scrollVelocity = 0.0f;
    public VFX purchaseVfx;
    /**
     * Set by updateAffordability and read by shouldShowRewardAd to decide whether the gems ad
     * popup may appear.
     */
    public boolean needsMoreGems;
    /**
     * When true, the booster box is not selectable, the header is pushed off screen and onResume
     * switches the recommended attachment; set only through setLiveMode.
     */
    public boolean liveMode;
    /**
     * Range strings chosen by loadRecommendedPacks and loadMorePacks; read only by the debug
     * overlay.
     */
    public String recommendedPackKey, morePackKey;
    public SkeletonSprite subscriptionButton;
    // debug variables
    public GemPackData currentRange,nextRange;
    public float favPackPrice;

    /**
     * screenState is static, so it is shared by every ShopScreen instance; onResume sets
     * STATE_IDLE and onLoad and onUnload set it back to 0.
     */
    public static int STATE_IDLE = 1, STATE_DONE = 2;
    public static int screenState; // 0->default, 1->idle, 2->done/exit
    /**
     * Drawn only while SparkEmitter.active and BoosterCard.justPurchased both hold; positioned at
     * shopX, shopY.
     */
    public SpineAnimationPlayer backpackSkeleton;
    public SpineAnimationPlayer mainSkeleton;
    /**
     * Maps screen points to named boxes of the main skeleton; onPointerUp switches on the returned
     * box name.
     */
    public AnimatorImpl hitMap;
    public Bone gemsCountBone;
    public SkeletonSprite watchAdsButton;
    public ObjectArrayList boosterPacks;
    /**
     * Static root bone of the backpack skeleton, published through getRootBone; set by
     * initSkeletons and cleared to null by onPause.
     */
    public static Bone rootBone;

    /**
     * Calling onUnload here builds the skeletons, bones, booster cards and buttons at
     * construction; the recommended and more lists are only created later by onResume.
     */
    public ShopScreen(int viewId, BaseGameView owner, String name) {
        super(viewId, owner, name);
        onUnload();
    }

    public static void setWatchAdsButton(ShopScreen instance, SkeletonSprite btn) {
        instance.watchAdsButton = btn;
    }

    public static Bone getRootBone() {
        return rootBone;
    }

    /**
     * Builds the listener handed to the rewarded ad; only onTick does work, granting gems to
     * currency index 0, which is the same balance drawOverlay shows.
     */
    private Lifecycle createWatchAdCallback() {
        return new Lifecycle() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onTick() {
                Currency.syncDisplays();
                // The reward is truncated to int: for example 25 gems with a 1.5 multiplier gives
                // 37.5, stored as 37.
                int tried_amount = (int) (GameSettings.rewardAdGemsAmount * GameSettings.globalGemsMultiplier);
                Currency.addAmount(tried_amount, 0);
                Currency.reportCurrencySource("currencyPremium", tried_amount, "watchAdButton", LevelInfo.buildLevelId());
                PlatformService2.showOkDialog("Congrats","Received " + tried_amount + " gems");
                // Nulling the button stops updateScreen, drawOverlay and onPointerUp from using it
                // for the rest of this screen's life.
                if (GameSettings.clearWatchAdsOnReward) ShopScreen.setWatchAdsButton(ShopScreen.this, null);
            }
        };
    }

    /**
     * Returns false for every sprite.
     */
    @Override
    public boolean accepts(SpriteNode sprite) {
        return false;
    }

    /**
     * Called with the sprite that was tapped; the watch-ads sprite starts a rewarded ad whose
     * listener grants gems, and the subscription sprite opens the subscription view. Every path
     * returns false.
     */
    @Override
    public boolean rejects(SpriteNode sprite) {
        if (sprite == watchAdsButton) {
            GameSettings.showRewardedAdWithListener("WatchAdCoins", createWatchAdCallback(), "Shop-WatchAdBtn");
        }
        if (subscriptionButton != null && sprite == subscriptionButton) {
            owner.showCurrentSubscription(screenName, false);
            return false;
        }
        return false;
    }

    /**
     * Range strings are "min-max" or "min-max" with the literal "max" as the upper end, both ends
     * inclusive. The purchase value is rounded first: 149.6 becomes 150, which matches both
     * "100-150" and "150-max". A string without "-" makes parts[1] throw, and non-numeric bounds
     * throw NumberFormatException.
     */
    private boolean isInRange(String rangeStr) {
        float value = Math.round(PlayerSettings.getTotalAmountPurchased());
        // With the config switch on, the recent-purchase ratio replaces the lifetime total as the
        // value compared against the range.
        if(useRecentHighestPurchase) {
            value = Math.round(PlayerSettings.getRecentPurchaseRatio(recentPurchaseCount));
        }
        String[] parts = rangeStr.split("-");
        int min = Integer.parseInt(parts[0]);
        if (parts[1].equals("max")) {
            if (value >= min) return true;
        } else {
            int max = Integer.parseInt(parts[1]);
            if (value >= min && value <= max) return true;
        }
        return false;
    }

    /**
     * Only moves STATE_IDLE to STATE_DONE; state 0 stays as it is.
     */
    public static void resetScreenState() {
        if(screenState == STATE_IDLE) {
            screenState = STATE_DONE;
        }
    }

    /**
     * Sets both level-select flags, requests the two ad placements in this order and then disables
     * the level select ad manager.
     */
    public final void showSuperCookerTutorial() {
        LevelSelectScreen.tutorialActive = true;
        LevelSelectScreen.markAnimActive = true;
        LevelSelectScreen.getInstance().setAdPlacement("setScreen-levelSelectPopup");
        LevelSelectScreen.getInstance().setAdPlacement("showTutorial-superCookerTutorial");
        LevelSelectScreen.getInstance().adManager.setEnabled(false);
    }

    /**
     * Moves the strip by the current velocity and decays it; the three early returns leave the
     * velocity unchanged, so a stopped fling resumes only when a new drag or tap resets it.
     */
    private void applyScrollVelocity() {
        // Both ends already on screen means the strip fits entirely and there is nothing to
        // scroll.
        if (startBone.getWorldX() > 0 && endBone.getWorldX() < GameManager.screenWidth) {
            return;
        }
        if (scrollVelocity > 0 && startBone.getWorldX() > maxMoveLimit) {
            return;
        }
        if (scrollVelocity < 0 && endBone.getWorldX() < minMoveLimit) {
            return;
        }
        moveBone.setX(moveBone.getX() + scrollVelocity);
        // Lerping 10% toward 0 per frame: 20 becomes 18, then 16.2, then 14.58.
        scrollVelocity = GameUtils.lerp(scrollVelocity, 0,0.1f);
    }

    /**
     * Replaces both static tables on every call. Each child of the two config objects is named by
     * a range string and holds card key to bone name pairs; a missing object makes JsonValue.get
     * return null and the size read throw.
     */
    public static void loadPackConfig(JsonValue rootConfig) {
        morePacksOnPurchase = new PropertyMap();
        JsonValue morePacksOnPurchaseJson = rootConfig.get("morePacks_onPlayerPurchase");
        for (int i = 0; i < morePacksOnPurchaseJson.size; i++) {
            JsonValue node = morePacksOnPurchaseJson.get(i);
            String range = node.name;
            PropertyMap mapPacks = new PropertyMap();
            for(int j=0;j<node.size;j++) {
                JsonValue node2 = node.get(j);
                mapPacks.put(node2.name,node2.asString());
            }
            morePacksOnPurchase.put(range,mapPacks);
        }

        recommendedPacksOnPurchase = new PropertyMap();
        morePacksOnPurchaseJson = rootConfig.get("recommendedPacks_onPlayerPurchase");
        for (int i = 0; i < morePacksOnPurchaseJson.size; i++) {
            JsonValue node = morePacksOnPurchaseJson.get(i);
            String range = node.name;
            PropertyMap mapPacks = new PropertyMap();
            for(int j=0;j<node.size;j++) {
                JsonValue node2 = node.get(j);
                mapPacks.put(node2.name,node2.asString());
            }
            recommendedPacksOnPurchase.put(range,mapPacks);
        }

        // Both values fall back to the defaults shown when the keys are absent.
        useRecentHighestPurchase = rootConfig.getBoolean("useRecentHighestPurchase", false);
        recentPurchaseCount = rootConfig.getInt("noOfRecentPurchasesToCheck", 3);
    }

    /**
     * Spine findBone returns null for a name the skeleton lacks, so a renamed bone shows up later
     * as a NullPointerException in the code that uses it.
     */
    private void findBones() {
        gemsCountBone = mainSkeleton.skeleton.findBone("gemsCount");
        moveBone = mainSkeleton.skeleton.findBone("move");
        startBone = mainSkeleton.skeleton.findBone("start");
        endBone = mainSkeleton.skeleton.findBone("end");
        leftEdge = mainSkeleton.skeleton.findBone("leftEdge");
        rightEdge = mainSkeleton.skeleton.findBone("rightEdge");
        headerBone = mainSkeleton.skeleton.findBone("header");
    }

    /**
     * Finds the cheapest booster that is not coming soon: prices 50 and 120 plus a coming-soon 10
     * give 50, and a balance of 40 sets needsMoreGems. With no eligible card minPrice stays at
     * MAX_VALUE and the flag stays false.
     */
    private void updateAffordability() {
        needsMoreGems = false;
        int minPrice = Integer.MAX_VALUE;
        for (int i = 0; i < boosterPacks.size(); i++) {
            BoosterCard card = (BoosterCard) boosterPacks.get(i);
            if (!card.comingSoon && card.price < minPrice) {
                minPrice = card.price;
            }
        }
        if (minPrice != Integer.MAX_VALUE && Currency.getBalance(0) < minPrice) {
            needsMoreGems = true;
        }
    }

    /**
     * Moves the velocity halfway toward this event's X delta: from 0 with a delta of 30 it becomes
     * 15, then 22.5 on the next 30. After clamping, its absolute value is added to dragDistance.
     */
    private void updateDragScroll(int touchX) {
        scrollVelocity = GameUtils.lerp(scrollVelocity, (float) (touchX - lastTouchX), 0.5f);
        lastTouchX = touchX;
        if (scrollVelocity > 50) {
            scrollVelocity = 50;
        } else if (scrollVelocity < -50) {
            scrollVelocity = -50;
        }
        dragDistance += (int) Math.abs(scrollVelocity);
    }

    /* Analytics */
    public static void logStoreItemClick(String item,String place) {
        // Every parameter is sent as a string; any Exception while building or sending the event
        // is caught and logged, so a failing lookup does not interrupt the tap that called this.
        try{
            ObjectMap eventParams = new ObjectMap();
            eventParams.put("currentDDA",""+ DdaManager.buildDdaLabel(DdaManager.ddaState));
            eventParams.put("winCount",""+ PlayerSettings.getWins());
            eventParams.put("loseCount",""+PlayerSettings.getLosses());
            eventParams.put("usertype",""+DdaManager.buildDdaLabel(DdaManager.lowestDda));
            eventParams.put("item",item);
            eventParams.put("place",place);
            eventParams.put("level",""+LevelInfo.buildLevelId());
            Analytics.logEvent("StoreItemClick",eventParams,false);
        }
        catch(Exception e){
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void drawScreen(PolygonSpriteBatch pbBatch) {
        // Without a map instance nothing is painted behind the overlay.
        if(GameMap.getInstance() == null)return;
        GameMap.getInstance().paint2(pbBatch);
    }

    /**
     * Paints the main skeleton, hit map and gem balance, then the cards of the current mode, then
     * buttons, the backpack and the debug text.
     */
    @Override
    public void drawOverlay(PolygonSpriteBatch pbBatch) {
        SpineAnimationPlayer.draw(pbBatch, mainSkeleton.skeleton);
        hitMap.draw(pbBatch, Vector32.ZERO);

        // The balance text comes from currency index 0, the same currency the watch-ad reward adds
        // to.
        String displayableAmountPurchased = GameUtils.formatCount((int) Currency.getBalance(0));
        GameSettings.whiteFont.drawAtBone(pbBatch, "" + displayableAmountPurchased, gemsCountBone);
        // Cards are drawn in three passes so every card's skeleton lies under every card's booster
        // grid, and those under all labels; modes other than 1, 2 and 3 draw no cards.
        switch (screenMode) {
            case 1:
                for (int i = 0; i < recommendedPacks.size(); i++) {
                    ((ShopCard) recommendedPacks.get(i)).renderSkeleton(pbBatch);
                }

                for (int i = 0; i < recommendedPacks.size(); i++) {
                    ((ShopCard) recommendedPacks.get(i)).renderBoosterGrid(pbBatch);
                }

                for (int i = 0; i < recommendedPacks.size(); i++) {
                    ((ShopCard) recommendedPacks.get(i)).renderLabels(pbBatch);
                }
                break;
            case 2:
                for (int i = 0; i < boosterPacks.size(); i++) {
                    ((BoosterCard) boosterPacks.get(i)).renderCard(pbBatch);
                }
                break;
            case 3:
                for (int i = 0; i < morePacks.size(); i++) {
                    ((ShopCard) morePacks.get(i)).renderSkeleton(pbBatch);
                }

                for (int i = 0; i < morePacks.size(); i++) {
                    ((ShopCard) morePacks.get(i)).renderBoosterGrid(pbBatch);
                }

                for (int i = 0; i < morePacks.size(); i++) {
                    ((ShopCard) morePacks.get(i)).renderLabels(pbBatch);
                }
                break;
        }

        if (watchAdsButton != null) {
            watchAdsButton.drawWithDebug(pbBatch);
        }

        if(subscriptionButton != null) {
            subscriptionButton.drawWithDebug(pbBatch);
        }
        if (SparkEmitter.active && BoosterCard.justPurchased) {
            SpineAnimationPlayer.draw(pbBatch, backpackSkeleton.skeleton);
        }
        // Debug text differs between the dynamic range system and the static range tables.
        if (DebugManager.topLevelDebug) {
            if(DynamicPacks.useDynamicShopCards){
                drawDynamicRecentPurchases(pbBatch);
                Bitmap.drawTextRed(pbBatch, "getTotalAmountPurchased: " + PlayerSettings.getTotalAmountPurchased(), GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.15f);
                Bitmap.drawTextRed(pbBatch, "debug_favPackPrice: " + favPackPrice, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.18f);
                Bitmap.drawTextRed(pbBatch, "currentRange: " + currentRange, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.21f);
                Bitmap.drawTextRed(pbBatch, "nextRange: " + nextRange, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.24f);
            }else{
                Bitmap.drawTextScaled(pbBatch, "reco_packs:: " + recommendedPackKey + ", more_packs: " + morePackKey, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.08f, 0.9f);
                Bitmap.drawTextRed(pbBatch, PlatformService2.getCachedString(mainSkeleton.animationIndex), GameManager.screenWidth * 0.2f, GameManager.screenHeight * 0.9f);
                drawRecentPurchases(pbBatch);
                Bitmap.drawTextRed(pbBatch, "getTotalAmountPurchased: " + PlayerSettings.getTotalAmountPurchased(), GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.15f);
                Bitmap.drawTextRed(pbBatch, "Game.disableAds: " + GameSettings.areAdsDisabled, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.21f);
            }
        }
    }

    /**
     * Feeds drag velocity only for the pointer that onPointerDrag has already claimed.
     */
    @Override
    public void onPointerDown(int pointer, int x, int y) {
        if (touchId == pointer) {
            updateDragScroll(x);
        }
    }

    /**
     * The first drag event after release claims the pointer and resets the start X and distance;
     * later drag events change nothing here.
     */
    @Override
    public void onPointerDrag(int pointer, int x, int y) {
        if (touchId == -999) {
            touchId = pointer;
            lastTouchX = x;
            dragDistance = 0;
        }
    }

    /**
     * Handles taps: releasing the tracked pointer after more than 10 pixels of drag returns early.
     * Otherwise the scroll stops, taps on the subscription or watch-ads button return because
     * rejects handles those, the current mode's cards get the tap, and then the hit map zones are
     * checked in the same call.
     */
    @Override
    public void onPointerUp(int pointer, int x, int y) {
        if (touchId == pointer) {
            touchId = -999;
            if (dragDistance > 10) {
                return;
            }
        }
        scrollVelocity = 0;
        if(subscriptionButton != null && subscriptionButton.containsPoint(x, y)) {
            return;
        }
        if (watchAdsButton != null) {
            if (watchAdsButton.containsPoint(x, y)) return;
        }

        // booster packs
        if (screenMode == 2) {
            // Card taps are routed by mode; the hit-map checks below still run afterwards for the
            // same point.
            handleBoosterTap(x, y);
        // recommended packs
        } else if (screenMode == 1) {
            handlePackTap(recommendedPacks, x, y);
        // more packs
        } else if (screenMode == 3) {
            handlePackTap(morePacks, x, y);
        }

        // handle hitMap button presses
        String zone = hitMap.getBoxNameAt(x, y);
        // The booster box is ignored in live mode; entering mode 2 resets the strip and plays the
        // enter animation, whose completion starts the looping boostersAnim.
        if (zone.equals("booster_box") && !liveMode) {
            if (screenMode != 2) {
                GameSettings.showFirstPromoScreen();
                screenMode = 2;
                updateMoveBone();
                mainSkeleton.setAnimationLooping(boostersEnterAnim, false);
            }
        } else if (zone.equals("recommended_box")) {
            // showRecommendedPacks sets mode 1, resets the strip and plays the recommended enter
            // animation.
            if (screenMode != 1) {
                GameSettings.showFirstPromoScreen();
                showRecommendedPacks();
            }
        } else if (zone.equals("moreButton_skeleton")) {
            // Only the press animation plays here; the switch to mode 3 happens in
            // onAnimationComplete when it finishes.
            mainSkeleton.setAnimationLooping(moreButtonPressAnim, false);
        } else if (zone.equals("close_box")) {
            // The view is popped only when the close animation completes.
            playCloseAnimation();
        }
    }

    /**
     * The first card reporting a named zone under the tap handles it and ends the loop. During the
     * tutorial any zone completes it: a sound and a "Booster Purchased" effect play, the card's
     * free flag is cleared and the tutorial flag is reset. Otherwise info_box opens the info of
     * the current canvas and priceButton_box is passed to the card.
     */
    public final void handleBoosterTap(int tappedX, int tappedY) {
        for (int i = 0; i < boosterPacks.size(); i++) {
            BoosterCard card = (BoosterCard) boosterPacks.get(i);
            String cardZone = card.getTappedName(tappedX, tappedY);
            if (cardZone == null) {
                continue;
            }
            if (LevelSelectScreen.tutorialActive) {
                SoundManager.setSoundLooping(153, false);
                purchaseVfx = VFX.createVFX(VFX.PURCHASED, GameManager.screenWidth / 2, GameManager.screenHeight * 0.5f, false, 1, null);
                if (purchaseVfx != null) {
                    purchaseVfx.setDisplayText("Booster Purchased");
                    purchaseVfx.drawOnGUILayerOnTopOfScreens = true;
                }
                card.free = false;
                LevelSelectScreen.tutorialActive = false;
                return;
            }
            if (cardZone.equals("info_box")) {
                // Exceptions from the canvas-specific info calls are caught and reported in a
                // dialog instead of propagating to input handling.
                try {
                    if(GameManager.currentCanvas instanceof LevelSelectScreen) {
                        LevelSelectScreen.showLoadingMessage(card.packId);
                    } else if(GameManager.currentCanvas instanceof GameplayView) {
                        GameplayView.logEvent(card.packId);
                    } else if(GameManager.currentCanvas instanceof UpgradeShopScreen) {
                        UpgradeShopScreen.getInstance().onAction(card.packId);
                    }
                    logStoreItemClick(card.packId, "ScreenShopBooster");
                    GameSettings.showFirstPromoScreen();
                } catch (Exception e) {
                    PlatformService2.showOkDialog("Info Panel Not Found", "info panel no found");
                    e.printStackTrace();
                }
            } else if (cardZone.equals("priceButton_box")) {
                card.onTap(tappedX, tappedY);
            }
            return;
        }
    }

    /**
     * Hidden cards are skipped; the first available booster widget under the tap opens its info
     * for the current canvas type and logs the click, and a price button plays the card's click
     * animation. Either case ends the loop.
     */
    public final void handlePackTap(ObjectArrayList packs, int tappedX, int tappedY) {
        for (int i = 0; i < packs.size(); i++) {
            ShopCard card = (ShopCard) packs.get(i);
            if (card.hidden) {
                continue;
            }
            BoosterWidget hit = card.getCardAt(tappedX, tappedY);
            if (hit != null && hit.isAvailable()) {
                GameSettings.showFirstPromoScreen();
                if(GameManager.currentCanvas instanceof LevelSelectScreen) {
                    LevelSelectScreen.showLoadingMessage(hit.boosterName);
                } else if(GameManager.currentCanvas instanceof GameplayView) {
                    GameplayView.logEvent(hit.boosterName);
                } else if(GameManager.currentCanvas instanceof UpgradeShopScreen) {
                    UpgradeShopScreen.getInstance().onAction(hit.boosterName);
                } else if(GameManager.currentCanvas instanceof ViewSpecialCharacter) {
                    ViewSpecialCharacter.showBoosterInfo(hit.boosterName);
                }
                logStoreItemClick(hit.boosterName, "ScreenShop");
                GameManager.setInputEnabledWithGui(true);
                return;
            }
            if (card.isPriceButtonAt(tappedX, tappedY)) {
                card.playClickAnimation();
                return;
            }
        }
    }

    /**
     * Closing is two steps: this plays the press animation and onAnimationComplete pops the view.
     */
    public void playCloseAnimation() {
        mainSkeleton.setAnimationLooping(closePressAnim, false);
    }

    /**
     * Per-frame update; the main skeleton is re-centred and updated before the cards, so cards
     * read bone positions that already include this frame's scroll.
     */
    @Override
    public void updateScreen() {
        // A finished purchase effect is dropped so it is not tested again.
        if (purchaseVfx != null && purchaseVfx.shouldRemove()) {
            purchaseVfx = null;
        }
        if(liveMode) {
            headerBone.setY(-GameManager.screenHeight);
        }
        applyScrollVelocity();
        mainSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        mainSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        mainSkeleton.update();
        hitMap.update();
        // All three card lists update every frame regardless of mode, so hidden lists keep their
        // state.
        for (int i = 0; i < recommendedPacks.size(); i++) {
            ((ShopCard) recommendedPacks.get(i)).update();
        }

        for (int i = 0; i < morePacks.size(); i++) {
            ((ShopCard) morePacks.get(i)).update();
        }

        for (int i = 0; i < boosterPacks.size(); i++) {
            ((BoosterCard) boosterPacks.get(i)).syncSkeleton();
        }
        if (watchAdsButton != null) {
            watchAdsButton.onUpdate();
        }
        if(subscriptionButton != null) {
            subscriptionButton.onUpdate();
        }
        // The backpack follows shopX and shopY only while the spark emitter is active.
        if (SparkEmitter.active) {
            backpackSkeleton.skeleton.setPosition(shopX, shopY);
            backpackSkeleton.update();
        }
    }

    @Override
    public void onKeyEvent(int keycode, String action) {
    }

    @Override
    public void onCommand(int type, int key, String[] params) {
    }

    /**
     * Adds one ShopCard to recommendedPacks per placement entry, keyed to the named bone.
     * "livePack" uses the first entry of PackManager.packSetAll and only when send is true;
     * "dynamicPackN" indexes dynCardTypes; any other key is a product id. Unknown ids from fromId
     * are skipped.
     */
    public final void createPacksForRange(boolean send, ObjectArrayList dynCardTypes, GemPackData data) {
        PropertyMap cardPlacements = data.cardPlacement;
        CursorIterator iter = cardPlacements.iterator2();
        while (iter.hasNext()) {
            String cardKey = (String) iter.next();
            String boneName = (String) cardPlacements.get(cardKey);

            if (cardKey.equals("livePack")) {
                if (send) {
                    // A looping live pack takes its title from the stored "name" preference,
                    // falling back to "Limited Pack".
                    IapPack pack = IapPack.fromId(((IapPack)((SkeletonSprite)PackManager.packSetAll.get(0)).firstData).productId);
                    if (PackManager.isLoopingPack(pack)) {
                        String name = PreferencesStore.getString("name", "Limited Pack");
                        pack.title = name;
                    }
                    ShopCard card = new ShopCard(pack, mainSkeleton.skeleton.findBone(boneName), GameAssets.shopCardSkeleton, this);
                    card.selectable = true;
                    recommendedPacks.add(card);
                    card.refreshPrices();
                }
            } else if (cardKey.contains("dynamicPack")) {
                // The digits in the key select a 1-based slot: "dynamicPack3" reads dynCardTypes
                // index 2.
                int var = GameUtils.parseDigits(cardKey).intValue() - 1;
                String itemKey = (String)dynCardTypes.get(var);
                IapPack pack = IapPack.fromId(itemKey);
                if (pack != null) {
                    ShopCard card = new ShopCard(pack, mainSkeleton.skeleton.findBone(boneName), GameAssets.shopCardSkeleton, this);
                    recommendedPacks.add(card);
                }
            } else {
                IapPack pack = IapPack.fromId(cardKey);
                if (pack != null) {
                    ShopCard card = new ShopCard(pack, mainSkeleton.skeleton.findBone(boneName), GameAssets.shopCardSkeleton, this);
                    recommendedPacks.add(card);
                }
            }
        }

    }

    /**
     * Bonus gems equal the pack's first gem amount times the range's extra percentage: 1000 gems
     * at 20 percent gives 200.0.
     */
    public final float getDiscountAmount(GemPackData data, IapPack pack) {
        return pack.getFirstGemAmount() * data.extraGemsPercent / 100f;
    }

    /**
     * Places the backpack at the level select backpack for meta users with a level select
     * instance, otherwise at 87% width and 93% height minus offsets, truncated: width 1280 with
     * offset 0 gives 1113. One update poses it before rootBone is published.
     */
    public void initSkeletons() {
        backpackSkeleton = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);
        if (GameSettings.isMetaUser && LevelSelectScreen.getInstance() != null) {
            shopX = LevelSelectScreen.backpackX;
            shopY = LevelSelectScreen.backpackY;
        } else {
            shopX = (int) ((((float) GameManager.screenWidth) * 0.87f) - GameManager.offsetX);
            shopY = (int) ((((float) GameManager.screenHeight) * 0.93f) - GameManager.offsetY);
        }
        backpackSkeleton.skeleton.setPosition(shopX, shopY);
        backpackSkeleton.setAnimationLooping(PlatformService2.hashString("backpack"), true);
        backpackSkeleton.update();
        rootBone = backpackSkeleton.skeleton.getRootBone();
    }

    /**
     * Enter animations hand over to their looping versions. Finishing the more-button press
     * switches to mode 3, shifts the strip and starts the more-packs enter animation, updating at
     * once; finishing the close press pops this view.
     */
    @Override
    public void onAnimationComplete(int animId) {
        super.onAnimationComplete(animId);
        if (animId == recommendedEnterAnim) {
            mainSkeleton.setAnimationLooping(recommendedAnim, true);
        } else if (animId == boostersEnterAnim) {
            mainSkeleton.setAnimationLooping(boostersAnim, true);
        } else if (animId == recommendedMoreEnterAnim) {
            mainSkeleton.setAnimationLooping(recommendedMoreAnim, true);
        } else if (animId == moreButtonPressAnim) {
            screenMode = 3;
            updateMoveBone();
            mainSkeleton.setAnimationLooping(recommendedMoreEnterAnim, false);
            mainSkeleton.update();
        } else if (animId == closePressAnim) {
            owner.popView();
        }
    }

    /**
     * Releases skeletons, buttons and all three card lists and nulls every bone. Only onUnload
     * rebuilds mainSkeleton, hitMap and boosterPacks, so it has to run again before onResume or
     * any drawing.
     */
    @Override
    public void onPause() {
        rootBone = null;

        if (subscriptionButton != null) {
            subscriptionButton.disposeSafely();
        }
        subscriptionButton = null;

        if (watchAdsButton != null) {
            watchAdsButton.disposeSafely();
        }
        watchAdsButton = null;

        if (mainSkeleton != null) {
            mainSkeleton.release();
        }
        mainSkeleton = null;
        if (hitMap != null) {
            hitMap.dispose();
        }
        hitMap = null;
        if (backpackSkeleton != null) {
            backpackSkeleton.release();
        }
        backpackSkeleton = null;
        gemsCountBone = null;
        rootBone = null;
        // The null check in each loop condition lets this run safely when a list was never created
        // or was already cleared.
        for (int i = 0; recommendedPacks != null && i < recommendedPacks.size(); i++) {
            ShopCard card = (ShopCard) recommendedPacks.get(i);
            if (card != null) {
                card.dispose();
            }
        }
        recommendedPacks = null;

        for (int i = 0; morePacks != null && i < morePacks.size(); i++) {
            ShopCard card = (ShopCard) morePacks.get(i);
            if (card != null) {
                card.dispose();
            }
        }
        morePacks = null;

        for (int i = 0; boosterPacks != null && i < boosterPacks.size(); i++) {
            BoosterCard card = (BoosterCard) boosterPacks.get(i);
            if (card != null) {
                card.dispose();
            }
        }
        boosterPacks = null;

        startBone = null;
        endBone = null;
        moveBone = null;
        leftEdge = null;
        rightEdge = null;
        headerBone = null;
    }

    /**
     * needsUpdates is true when the first entry of packSetAll is neither showing nor expired; it
     * is passed down as the live flag that adds live-pack cards, picks "_livePack" animations and
     * applies card animations. It does not change the liveMode field.
     */
    @Override
    public void onResume() {
        boolean needsUpdates = false;
        try {
            paused = false;

            if (PackManager.packSetAll != null && PackManager.packSetAll.size() > 0) {
                IapPack pack = IapPack.fromId(((IapPack)((SkeletonSprite)PackManager.packSetAll.get(0)).firstData).productId);
                if (!pack.isShowing() && !pack.isExpired()) {
                    needsUpdates = true;
                }
            }

            // Fresh lists are needed because onPause left them null and the loaders only append.
            recommendedPacks = new ObjectArrayList();
            morePacks = new ObjectArrayList();

            if (subscriptionButton != null) {
                subscriptionButton.resetState();
            }

            // More packs load first; recommended packs come from refreshPacks when dynamic shop
            // cards are on and from the range tables otherwise.
            loadMorePacks(needsUpdates);
            if(DynamicPacks.useDynamicShopCards) {
                refreshPacks(needsUpdates);
            } else {
                loadRecommendedPacks(needsUpdates);
            }

            // Each card's skeleton is posed and its prices refreshed before the first frame draws
            // it.
            for (int i = 0; i < recommendedPacks.size(); i++) {
                ShopCard card = (ShopCard) recommendedPacks.get(i);
                card.skeleton.update();
                card.refreshPrices();
                if (needsUpdates)  {
                    card.applyAnimation();
                }
            }

            for (int i = 0; i < morePacks.size(); i++) {
                ShopCard card = (ShopCard) morePacks.get(i);
                card.skeleton.update();
                card.refreshPrices();
                if (needsUpdates) {
                    card.applyAnimation();
                }
            }

            // A running tutorial opens straight on the booster list; otherwise the recommended
            // enter animation chosen by the loaders plays.
            if (LevelSelectScreen.tutorialActive) {
                screenMode = 2;
                mainSkeleton.setAnimationLooping(boostersEnterAnim, false);
            } else {
                showRecommendedPacks();
            }

            updateAffordability();
            mainSkeleton.skeleton.setX(GameManager.screenWidth / 2);
            mainSkeleton.skeleton.setY(GameManager.screenHeight / 2);
            mainSkeleton.update();
            mainSkeleton.update();
            // Marks the shop as open; onLoad reads this to decide about the reward ad and
            // resetScreenState moves it to STATE_DONE.
            ShopScreen.screenState = STATE_IDLE;
            if (liveMode) {
                mainSkeleton.skeleton.setAttachment("Recommended_single","Recommended_single");
            }
        } catch (Exception e) {
            // Any failure while resuming leaves the screen marked paused and is reported as
            // "ScreenShopException".
            paused = true;
            PlatformService2.logException("ScreenShopException", e);
            if (GameSettings.forceDebugEnabled) e.printStackTrace();
        }
    }

    /**
     * The liveMode parameter shadows the field and carries the flag computed in onResume. Progress
     * is kept in PreferencesStore as strings: the current range, the favourite pack amount and
     * both bonus gem counters. On first use it stores defaults; later, reaching a higher range
     * either promotes the favourite pack when its bonus rule is met or adds this range's discount
     * to the higher-pack bonus once.
     */
    public final void refreshPacks(boolean liveMode) {
        // oldRangeStr: 0-100, or "---" if never set
        String oldRangeStr = PreferencesStore.getString(DynamicPacks.keyCurrentRange, "---");
        // A stored amount that is not a float string makes parseFloat throw.
        float oldFavPackAmount = Float.parseFloat(PreferencesStore.getString(DynamicPacks.keyFavPackAmount, "0"));
        float totalPurchases = Math.round(PlayerSettings.getTotalAmountPurchased());

        GemPackData newDataRanges;
        ObjectArrayList selectedPacks;
        float favPackAmount;
        // if no range saved yet, show default packs
        if (oldRangeStr.equals("---")) {
            String recentPurchases = PlayerSettings.getRecentPurchasesString();
            PreferencesStore.putString(DynamicPacks.keyRecentPurchases, recentPurchases);

            newDataRanges = DynamicPacks.findOrCreateRange(totalPurchases);
            selectedPacks = DynamicPacks.pickShopCards(0);
            // The favourite amount starts as the price of the pack at index 2 of the picked cards.
            favPackAmount = IapPack.fromId((String) selectedPacks.get(2)).price;

            // initialise all things important
            String newRangeStr = newDataRanges.minPurchased + "-" + newDataRanges.maxPurchased;
            PreferencesStore.putString(DynamicPacks.keyCurrentRange, newRangeStr);
            PreferencesStore.putString(DynamicPacks.keyBigPack, (String) selectedPacks.peek());
            PreferencesStore.putString(DynamicPacks.keyFavPackBonusGems, "0");
            PreferencesStore.putString(DynamicPacks.keyHigherPackBonusGems, "0");
            PreferencesStore.putString(DynamicPacks.keyFavPackAmount, "" + favPackAmount);
            PreferencesStore.putString(DynamicPacks.keyTotalPurAtRangeChange, "" + totalPurchases);
        }
        // old range exists, time to see if range changed or its the same range, also if we have enough pur to do bonus
        else {
            String oldRanges = DynamicPacks.getBonusRange(oldRangeStr);
            GemPackData prevDataRanges = DynamicPacks.findRange(oldRanges);

            GemPackData reachedRange = DynamicPacks.findOrCreateRange(totalPurchases);
            // Until a change is accepted the stored range stays in use and cards are picked from
            // the stored favourite amount.
            newDataRanges = prevDataRanges;
            selectedPacks = DynamicPacks.pickShopCards(oldFavPackAmount);
            favPackAmount = oldFavPackAmount;

            // Ranges are compared by reference, which relies on findRange and findOrCreateRange
            // returning the same instance for the same range.
            if (prevDataRanges == reachedRange) {
                // range is the same, user hasn't entered nxt range yet, nothing to do here
            } else {
                if (reachedRange.index > prevDataRanges.index) {
                    // from lesser pack range to higher pack range
                    nextRange = reachedRange;
                    int applyBonusToOldFav = 1;
                    IapPack existingPack = IapPack.fromId((String) selectedPacks.peek());
                    float oldAmount = existingPack.price;
                    // Only the first bonus option is used, taken from the first entries of
                    // keyArray and valueArray.
                    PropertyMap bonusOptions = DynamicPacks.favPackBonusRanges(oldAmount);
                    float bonusVal = -1;
                    int requiredNoOfPur = -1;
                    if (bonusOptions.size() > 0) {
                        bonusVal = (float) bonusOptions.keyArray()[0];
                        requiredNoOfPur = (int) bonusOptions.valueArray()[0];
                        // bonus exists, check if user is eligible to get the reward
                        if (bonusVal >= oldAmount && requiredNoOfPur >= prevDataRanges.minBigPackPurchases) {
                            IapPack calcPack = IapPack.fromId((String) selectedPacks.peek());
                            float discountAmount = calcPack != null ? getDiscountAmount(prevDataRanges, calcPack) : 0;

                            // Promotion: the bonus value becomes the new favourite amount, cards
                            // are picked again and the reached range is stored as current.
                            favPackAmount = bonusVal;
                            PreferencesStore.putString(DynamicPacks.keyFavPackAmount, "" + favPackAmount);
                            selectedPacks = DynamicPacks.pickShopCards(favPackAmount);
                            String rangeStr = reachedRange.minPurchased + "-" + reachedRange.maxPurchased;
                            PreferencesStore.putString(DynamicPacks.keyCurrentRange, rangeStr);
                            // initialise all things important
                            PreferencesStore.putString(DynamicPacks.keyBigPack, (String) selectedPacks.peek());
                            PreferencesStore.putString(DynamicPacks.keyFavPackAmount, "" + favPackAmount);
                            // the previous higher pack bonus becomes the fav pack bonus
                            int oldBonusGems = Integer.parseInt(PreferencesStore.getString(DynamicPacks.keyHigherPackBonusGems, "0"));
                            PreferencesStore.putString(DynamicPacks.keyFavPackBonusGems, "" + oldBonusGems);

                            // replace the old fav pack discount with the higher pack discount of the new range
                            float discountForHighePack = 0;
                            if (discountAmount > 0) {
                                // Compound assignment of a float into an int truncates: 300 minus
                                // 99.5 stores 200. With a previous discount of 100 and a new one
                                // of 150, 300 becomes 350; when the previous discount is 0 the new
                                // bonus equals the old one.
                                oldBonusGems -= discountAmount;
                                IapPack pmHigherPack = IapPack.fromId((String) selectedPacks.peek());
                                if (pmHigherPack != null) {
                                    discountForHighePack = getDiscountAmount(reachedRange, pmHigherPack);
                                }
                            }
                            int newBonusGems = (int) (oldBonusGems + discountForHighePack);
                            PreferencesStore.putString(DynamicPacks.keyHigherPackBonusGems, "" + newBonusGems);
                            PreferencesStore.putString(DynamicPacks.keyTotalPurAtRangeChange, "" + totalPurchases);

                            // reset bonus gems given for new pack set
                            PreferencesStore.putString(DynamicPacks.keyBonusGemsGiven, "false");
                            DynamicPacks.clearRecentPurchases();

                            newDataRanges = reachedRange;
                            applyBonusToOldFav = 0;
                            nextRange = null;
                        }
                    }
                    // Reached a higher range without meeting the promotion rule: cards are
                    // repicked from the current favourite amount.
                    if (applyBonusToOldFav == 1) {
                        selectedPacks = DynamicPacks.pickShopCards(favPackAmount);
                        // the bonus is given only once per range; the flag is reset when the next range is reached
                        boolean bonusAlreadyGiven = Boolean.parseBoolean(PreferencesStore.getString(DynamicPacks.keyBonusGemsGiven, "false"));
                        if (bonusAlreadyGiven == false) {
                            IapPack currentFavDataPack = IapPack.fromId((String) selectedPacks.peek());
                            // add the fav pack discount of the reached range to the higher pack bonus
                            addDiscountToSpent(reachedRange, currentFavDataPack);
                            PreferencesStore.putString(DynamicPacks.keyBonusGemsGiven, "true");
                        }
                        // save the total purchases at this check
                        saveCurrentGems();
                    }
                } else {
                    selectedPacks = DynamicPacks.pickShopCards(favPackAmount);
                }
            }
        }

        /*  ****************************** GEMS REWARD DETAILS COMPUTATION ENDS ****************************** */
        if (liveMode) {
            // Animation names derive from the range's base name, with "_livePack" variants for the
            // live flag.
            recommendedAnim = PlatformService2.hashString(newDataRanges.recommendedAnim + "_livePack");
            recommendedEnterAnim = PlatformService2.hashString(newDataRanges.recommendedAnim + "_enter_livePack");
        } else {
            recommendedAnim = PlatformService2.hashString(newDataRanges.recommendedAnim);
            recommendedEnterAnim = PlatformService2.hashString(newDataRanges.recommendedAnim + "_enter");
        }
        // selectedPacks needs at least four entries: index 2 gets the stored favourite-pack bonus
        // and index 3 the higher-pack bonus.
        IapPack favPackHigherPack = IapPack.fromId((String) selectedPacks.get(2));
        favPackHigherPack.setBonusGems(Integer.parseInt(PreferencesStore.getString(DynamicPacks.keyFavPackBonusGems, "0")));
        IapPack currentFavPack = IapPack.fromId((String) selectedPacks.get(3));
        currentFavPack.setBonusGems(Integer.parseInt(PreferencesStore.getString(DynamicPacks.keyHigherPackBonusGems, "0")));

        // Kept for the debug overlay only.
        currentRange = newDataRanges;
        favPackPrice = favPackAmount;
        createPacksForRange(liveMode, selectedPacks, newDataRanges);
    }

    /**
     * Stores the unrounded total, unlike the rounded totals refreshPacks compares ranges with.
     */
    public final void saveCurrentGems() {
        float currentPurchases = PlayerSettings.getTotalAmountPurchased();
        PreferencesStore.putString(DynamicPacks.keyTotalPurchasesAtBonusGemsCheck, "" + currentPurchases);
    }

    /**
     * Debug overlay: shows the first recentPurchasesToCheck entries of the underscore-separated
     * list, each followed by ", ", plus the filter description; an empty list draws nothing.
     */
    public final void drawRecentPurchases(PolygonSpriteBatch beBatch) {
        String recentOutput = "";
        String recentPurchases = PreferencesStore.getString("userRecentPurchaseList", "");
        if (!recentPurchases.equals("")) {
            String[] tempArr = recentPurchases.split("_");
            for (int i = 0; i < PackManager.recentPurchasesToCheck && i < tempArr.length; i++) {
                recentOutput = recentOutput + tempArr[i] + ", ";
            }
            Bitmap.drawTextRed(beBatch, "userRecentPurchaseList: " + recentOutput + " " +
                    PackManager.describeRecentPurchaseFilter(PlayerSettings.getRecentPurchaseRatio(PackManager.recentPurchasesToCheck)),
                    GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.12f);
        }
    }

    /**
     * Same as drawRecentPurchases for the dynamic list, capped at 10 entries.
     */
    public final void drawDynamicRecentPurchases(PolygonSpriteBatch beBatch) {
        String recentOutput = "";
        String recentPurchases = DynamicPacks.getRecentPurchases();
        if (!recentPurchases.equals("")) {
            String[] tempArr = recentPurchases.split("_");
            for (int i = 0; i < 10 && i < tempArr.length; i++) {
                recentOutput = recentOutput + tempArr[i] + ", ";
            }
            Bitmap.drawTextRed(beBatch, "dyn_recent_purchases: " + recentOutput,
                    GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.12f);
        }
    }

    /**
     * Uses the first range, in map iteration order, that isInRange accepts and returns after it,
     * so at most one range contributes cards. If none matches, morePacks stays empty and
     * morePackKey keeps its old value.
     */
    public final void loadMorePacks(boolean sendWhenActive) {
        CursorIterator iter = morePacksOnPurchase.iterator2();
        while (iter.hasNext()) {
            String range = (String) iter.next();

            if (!isInRange(range)) {
                continue;
            }
            morePackKey = range;
            PropertyMap cardPlacements = (PropertyMap) morePacksOnPurchase.get(range);
            CursorIterator iter2 = cardPlacements.iterator2();
            while (iter2.hasNext()) {
                String cardKey = (String) iter2.next();
                String boneName = (String) cardPlacements.get(cardKey);

                // For this key the value is an animation base name, not a bone name; it sets the
                // more-packs animations played after the more button.
                if (cardKey.equals("recommendedMoreAnim")) {
                    if (sendWhenActive) {
                        recommendedMoreAnim = PlatformService2.hashString(boneName + "_livePack");
                        recommendedMoreEnterAnim = PlatformService2.hashString(boneName + "_enter_livePack");
                    } else {
                        recommendedMoreAnim = PlatformService2.hashString(boneName);
                        recommendedMoreEnterAnim = PlatformService2.hashString(boneName + "_enter");
                    }
                } else if (cardKey.equals("livePack")) {
                    if (sendWhenActive) {
                        IapPack pack = IapPack.fromId(((IapPack)((SkeletonSprite)PackManager.packSetAll.get(0)).firstData).productId);
                        if (PackManager.isLoopingPack(pack)) {
                            String name = PreferencesStore.getString("name", "Limited Pack");
                            pack.title = name;
                        }
                        ShopCard card = new ShopCard(pack, mainSkeleton.skeleton.findBone(boneName), GameAssets.shopCardSkeleton, this);
                        card.selectable = true;
                        morePacks.add(card);
                        card.refreshPrices();
                    }
                } else {
                    IapPack pack = IapPack.fromId(cardKey);
                    if (pack != null) {
                        ShopCard card = new ShopCard(pack, mainSkeleton.skeleton.findBone(boneName), GameAssets.shopCardSkeleton, this);
                        morePacks.add(card);
                    }
                }
            }
            return;
        }
    }

    // picks the recommended packs and animations for the player's purchase range
    public final void loadRecommendedPacks(boolean sendWhenActive) {
        // Same range selection as loadMorePacks, applied to the recommended table; the
        // "recommendedAnim" entry sets the animations that showRecommendedPacks then plays.
        CursorIterator iter = recommendedPacksOnPurchase.iterator2();
        while (iter.hasNext()) {
            String range = (String) iter.next();

            if (!isInRange(range)) {
                continue;
            }
            recommendedPackKey = range;
            PropertyMap cardPlacements = (PropertyMap) recommendedPacksOnPurchase.get(range);
            CursorIterator iter2 = cardPlacements.iterator2();
            while (iter2.hasNext()) {
                String cardKey = (String) iter2.next();
                String boneName = (String) cardPlacements.get(cardKey);

                if (cardKey.equals("recommendedAnim")) {
                    if (sendWhenActive) {
                        recommendedAnim = PlatformService2.hashString(boneName + "_livePack");
                        recommendedEnterAnim = PlatformService2.hashString(boneName + "_enter_livePack");
                    } else {
                        recommendedAnim = PlatformService2.hashString(boneName);
                        recommendedEnterAnim = PlatformService2.hashString(boneName + "_enter");
                    }
                } else if (cardKey.equals("livePack")) {
                    if (sendWhenActive) {
                        IapPack pack = IapPack.fromId(((IapPack)((SkeletonSprite)PackManager.packSetAll.get(0)).firstData).productId);
                        if (PackManager.isLoopingPack(pack)) {
                            String name = PreferencesStore.getString("name", "Limited Pack");
                            pack.title = name;
                        }
                        ShopCard card = new ShopCard(pack, mainSkeleton.skeleton.findBone(boneName), GameAssets.shopCardSkeleton, this);
                        card.selectable = true;
                        recommendedPacks.add(card);
                        card.refreshPrices();
                    }
                } else {
                    IapPack pack = IapPack.fromId(cardKey);
                    if (pack != null) {
                        ShopCard card = new ShopCard(pack, mainSkeleton.skeleton.findBone(boneName), GameAssets.shopCardSkeleton, this);
                        recommendedPacks.add(card);
                    }
                }
            }
            return;
        }
    }

    /**
     * Adds this range's discount for the pack to the stored higher-pack bonus, truncating the sum:
     * 200 stored plus 37.5 gives 237. A null pack throws a NullPointerException inside
     * getDiscountAmount.
     */
    public final void addDiscountToSpent(GemPackData dataPacks, IapPack pack) {
        float amosgToAdd = getDiscountAmount(dataPacks, pack);

        int oldBonusGems = Integer.parseInt(PreferencesStore.getString(DynamicPacks.keyHigherPackBonusGems, "0"));
        int newTotalFavBonusGems = (int) (oldBonusGems + amosgToAdd);

        PreferencesStore.putString(DynamicPacks.keyHigherPackBonusGems, "" + newTotalFavBonusGems);
    }

    @Override
    public void onKeyDown(int keycode) {
    }

    @Override
    public void onKeyUp(int keycode) {
    }

    /**
     * Back closes only while one of the three looping animations plays, so it is ignored during
     * enter and press animations.
     */
    @Override
    public void onBack() {
        if (mainSkeleton.animationIndex == boostersAnim || mainSkeleton.animationIndex == recommendedAnim || mainSkeleton.animationIndex == recommendedMoreAnim) {
            playCloseAnimation();
        }
    }

    @Override
    public void drawBackdrop(PolygonSpriteBatch beBatch) {
        // The fill extends 500 pixels beyond every screen edge.
        Bitmap.drawPixelColored(beBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 220);
    }

    /**
     * Builds the screen: shop assets, main skeleton, hit map and bones, one BoosterCard per
     * "booster_packs" entry on its named bone, then mode 1, scroll limits, the backpack and
     * optional buttons. Pack JSON is loaded on first need. Card lists for modes 1 and 3 are left
     * to onResume.
     */
    @Override
    public void onUnload() {
        GameAssets.prepareShopAssets();
        screenState = 0;
        mainSkeleton = new SpineAnimationPlayer(this, GameAssets.shopSkeleton);
        hitMap = new AnimatorImpl(mainSkeleton.skeleton);
        findBones();
        // booster pack config
        boosterPacks = new ObjectArrayList();
        if (IapPack.packsJson == null) {
            IapPack.loadAllPacks();
        }
        JsonValue bundlePacks = IapPack.packsJson.get("booster_packs");
        for (int i = 0; i < bundlePacks.size; i++) {
            JsonValue pack = bundlePacks.get(i);
            Bone cardBone = mainSkeleton.skeleton.findBone(pack.getString("bone"));
            BoosterCard card = new BoosterCard(pack, cardBone, GameAssets.shopCardSkeleton, this);
            boosterPacks.add(card);
        }

        screenMode = 1;
        // For a 1280-wide screen minMoveLimit is 1280 and maxMoveLimit is 0.
        minMoveLimit = (float) GameManager.screenWidth * 1.0f;
        maxMoveLimit = (float) GameManager.screenWidth * 0.0f;
        initSkeletons();

        int subBtnX = LevelSelectScreen.boosterBaseX;
        int subBtnY = LevelSelectScreen.boosterBaseY;
        // The subscription button exists only when the feature is unlocked; otherwise it stays
        // null and every use checks for that.
        if(LevelSelectScreen.isFeatureUnlocked("subscriptionButton")) {
            subscriptionButton = GameSettings.createSubscriptionButton(subBtnX, subBtnY, this, this);
        }

        int watchAdsX = (int) ((((float) GameManager.screenWidth) * 0.85f) + GameManager.offsetX);
        int watchAdsY = (int) ((((float) GameManager.screenHeight) * 0.1f) - GameManager.offsetY);
        // The watch-ads button is created only on shop gem ad levels for players with zero
        // purchases, near the lower right corner.
        if (GameSettings.isShopGemAdLevel(LevelManager.getCurrentLevel().getLevelNumber()) && PlayerSettings.getNoOfPurchases() == 0) {
            String[] animNames = new String[]{"watchAds", "watchAds", "watchAdsPreassed", "watchAdsPreassed"};
            this.watchAdsButton = SkeletonSprite.createSkeleton(1, new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton), watchAdsX, watchAdsY, animNames, (EntityFilter) this);
        }
    }

    /**
     * Plays recommendedEnterAnim, so it has to run after refreshPacks or loadRecommendedPacks has
     * set that id, as onResume does.
     */
    public void showRecommendedPacks() {
        screenMode = 1;
        updateMoveBone();
        mainSkeleton.setAnimationLooping(recommendedEnterAnim, false);
    }

    @Override
    public void onLoad() {
        // A pending super cooker tutorial takes priority; otherwise, unless the current canvas is
        // ViewSpecialCharacter, a reward ad placement may be requested. shouldShowRewardAd only
        // runs while screenState is STATE_IDLE because of the short-circuit.
        if (LevelSelectScreen.getInstance() != null && LevelSelectScreen.pendingTutorial == "superCookerTutorial") {
            showSuperCookerTutorial();
        } else if (!(GameManager.currentCanvas instanceof ViewSpecialCharacter)) {
            if (screenState == STATE_IDLE && shouldShowRewardAd()) {
                if (owner instanceof LevelSelectScreen) {
                    // Under level select the ad needs no running tutorial and a purchase total of
                    // exactly 0; other owners only need ads to be enabled.
                    if (!LevelSelectScreen.tutorialActive && PlayerSettings.getTotalAmountPurchased() == 0) {
                        owner.setAdPlacement("setScreen-rewardAd");
                    }
                } else {
                    if (!GameSettings.areAdsDisabled) {
                        owner.setAdPlacement("setScreen-rewardAd");
                    }
                }
            }
        }
        // Purchase effects from this screen and from each booster card are flagged for removal so
        // they do not outlive it.
        if(purchaseVfx != null){
            purchaseVfx.setRemove(true);
            purchaseVfx = null;
        }
        for(int i =0;boosterPacks != null && i< boosterPacks.size();i++) {
            GameEntity vfx = ((BoosterCard) boosterPacks.get(i)).purchaseVfx;
            if (vfx != null) {
                vfx.setRemove(true);
            }
        }
        if(owner instanceof GameplayView) {
            try {
                GameHud.refreshBoosters();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns the shared state to 0 after the ad decision.
        screenState = 0;
    }

    /**
     * Requires the unlocked popup feature and needsMoreGems, then passes the random draw against
     * rewardAdChance; each refusal shows a toast naming its reason.
     */
    public final boolean shouldShowRewardAd() {
        if (!LevelSelectScreen.isFeatureUnlocked("rewardAdPopup")) {
            return false;
        }
        if (needsMoreGems) {
            if (PlatformService2.randomIntRange(1, 101) <= rewardAdChance) {
                return true;
            } else {
                ToastNotifier.showMessage("GEMS AD POPUP NOT SHOWN: probability check failed", 3000);
            }
        } else {
            ToastNotifier.showMessage("GEMS AD POPUP NOT SHOWN: more gems in wallet", 3000);
        }
        return false;
    }

    /**
     * Sets the field that updateScreen, onPointerUp and onResume read; refreshPacks and the
     * loaders use their own live flag instead.
     */
    public void setLiveMode(boolean mode) {
        liveMode = mode;
    }

    /**
     * Mode 3 shifts moveBone by startBone X minus leftEdge X relative to its current X, so
     * repeated calls add up: from 0 with start at 40 and left edge at 100 it moves to -60. Every
     * other mode resets it to 0.
     */
    public final void updateMoveBone() {
        if (screenMode == 3) {
            moveBone.setX(moveBone.getX() + startBone.getX() - leftEdge.getX());
        } else {
            moveBone.setX(0);
        }
    }

    /**
     * Starts the store purchase of a product; source names the placement, which the granted pack
     * reports as the purchase source. Nothing starts while another purchase runs.
     */
    public static void purchase(String productId, String source) {
        // A second request while one runs is dropped, not queued.
        if (StoreManager.purchaseInProgress) {
            return;
        }
        PendingAction action = new PendingAction(-1, source);
        action.configure(productId, -1, -1, 2, ShopManager.instance, -1f);
        StoreManager.purchase(action, "");
    }
}

