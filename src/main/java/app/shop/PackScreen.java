/*
 * Shows one in-app purchase pack offer as a Spine animation, with prices, a reward grid, timers
 * and an optional remove-ads button. bindPack loads the skeletons through a static path-keyed
 * cache, finds the named bones and builds the grid. onResume then starts the show animation and
 * loads prices. updateScreen and drawOverlay run each frame, while taps and back presses only pick
 * the next animation. onAnimationComplete chains show, idle, click, close and hide, and opens
 * purchase dialogs or leaves the view. onPause releases and nulls what bindPack set, so bindPack
 * must run again before the next onResume.
 */
package app.shop;

import app.collections.CursorIterator;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.collections.StoreManager;
import app.collections2.ObjectMap;
import app.levelselect.LevelSelectScreen;
import app.objects.SkeletonHolder;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;
import app.shop2.PendingAction;
import app.shop2.ShopManager;
import app.economy.PlayerSettings;
import analytics.Analytics;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.Listener;
import food.IapPack;
import food.PackManager;
import food.Price;
import food.Subscriptions;
import game.hud.GameHud;
import com.taltavik.platform.SpineCompat;
import com.taltavik.newgameproject.Game;

/**
 * Registers itself as the pack's Listener when resumed or when a purchase dialog opens, so
 * onItemAdded can react to a completed purchase.
 */
public class PackScreen extends GameScreen implements Listener {
    /**
     * Shared by every instance and keyed only by sprite path. loadCachedSprite creates it lazily,
     * and clearSpriteCache disposes its holders and drops it.
     */
    public static PropertyMap spriteCache;
    public Bone noAdsPriceBone;
    public Bone timeBone;
    public Bone activeTimeBone;
    public ItemLayout boosterGrid;
    /**
     * price, discountPercent, discountPrice, currency and noAdsPrice are filled by applyPackPrices
     * and only read while drawing. discountPercent is in whole percent, so 20 means 20%.
     */
    public float price;
    public float discountPercent;
    public float discountPrice;
    public String currency;
    public float noAdsPrice;
    /**
     * Set by onItemAdded and read in updateScreen, which hides a non-subscription pack once the
     * idle animation is playing. onResume resets it.
     */
    public boolean awaitingPurchase;
    /**
     * Cleared in onLoad. When set, it is told about each added item.
     */
    public Callback listener;
    public Bone boosterTimePanelBone;
    /**
     * The six animation ids are copied from the layout pack in bindPack. onAnimationComplete tests
     * them in a fixed order, so if two ids are equal the earlier branch wins.
     */
    public int primaryPurchaseAnimId;
    public int showAnimId;
    public int activeAnimId;
    public int hideAnimId;
    public int closeAnimId;
    public int secondaryPurchaseAnimId;
    /**
     * pack supplies the product, prices, timers and rewards, while layoutPack supplies the
     * skeleton, scale, title and overlay alpha. They may be different objects, and the debug text
     * shows both titles when they are.
     */
    public IapPack pack;
    public IapPack layoutPack;
    public SpineAnimationPlayer mainAnim;
    public AnimatorImpl touchLayer;
    public SpineAnimationPlayer timeAnim;
    public Bone characterBone;
    public Bone nameBone;
    public Bone boosterGridLeftBone;
    public Bone boosterGridTopBone;
    public Bone boosterGridRightBone;
    public Bone boosterGridBottomBone;
    public Bone price1Bone;
    public Bone price2Bone;
    public Bone price3Bone;
    /**
     * A debug-only button, created only under forceDebugOverlay or bypassCooldown. Tapping it
     * expires the pack at once.
     */
    public SpriteNode expirePack;
    /**
     * Both flags are consumed only when the hide animation completes. The store return is checked
     * first, so when both are set the game return is left pending.
     */
    public boolean pendingStoreReturn = false;
    public boolean pendingGameReturn = false;

    public PackScreen(int id, BaseGameView parent, String name) {
        super(id, parent, name);
        // Without either debug switch, expirePack stays null, and every use of it is guarded.
        if (GameSettings.forceDebugOverlay || PackManager.bypassCooldown) {
            this.expirePack = SpriteNode.createText(1, "ExpirePack", 150, 40, 150, 50);
        }

    }

    /**
     * Disposes every cached holder and then forgets the map, so the next load builds fresh
     * skeleton data.
     */
    public static void clearSpriteCache() {
        if (spriteCache != null) {
            CursorIterator keys = spriteCache.iterator2();

            while(keys.advance()) {
                String key = (String)keys.current();
                SkeletonHolder holder = (SkeletonHolder)spriteCache.get(key);
                if (holder != null) {
                    holder.dispose();
                }
            }
        }

        spriteCache = null;
    }

    /**
     * Default loading at scale 0.5 with the flag set to true.
     */
    public static SkeletonHolder loadSprite(String path) {
        return loadCachedSprite(path, 0.5F, true);
    }

    /**
     * The cache key is the path alone, so the scale and flag of the first load stick. A later call
     * for the same path with another scale gets the original holder back.
     */
    public static SkeletonHolder loadCachedSprite(String path, float scale, boolean flag) {
        if (spriteCache == null) {
            spriteCache = new PropertyMap();
        }

        if (spriteCache.get(path) != null) {
            return (SkeletonHolder)spriteCache.get(path);
        } else {
            SkeletonHolder holder = new SkeletonHolder(path, scale, false, flag);
            spriteCache.put(path, holder);
            return holder;
        }
    }

    /**
     * Starts from the pack's configured values in USD and lets a store Price override them when
     * one is available.
     */
    private void applyPackPrices(IapPack iapPack) {
        this.discountPercent = iapPack.discount;
        this.price = iapPack.price;
        this.discountPrice = iapPack.discountedPrice;
        this.currency = "USD";
        // Loads the cached store prices before getPrice reads them.
        iapPack.loadCachedPrices();
        Price storePrice = iapPack.getPrice();
        if (storePrice != null) {
            this.currency = storePrice.currency;
            // With a discount, the store amount is taken as the discounted price. Without one, it
            // is taken as the plain price, and the configured discountPrice stays but is never
            // drawn.
            if (this.discountPercent > 0.0F) {
                this.discountPrice = storePrice.getAmount();
                // For USD the configured undiscounted price is kept. For any other currency it is
                // derived, for example 7.99 at 20% gives 7.99 / 0.8 = 9.9875, then 998.75, then
                // (int) 998, which yields 9.98.
                if (!this.currency.trim().equals("USD")) {
                    // derive the undiscounted local price from the discounted store price, rounded down to cents
                    this.price = (float)((int)(this.discountPrice / (1.0F - this.discountPercent * 0.01F) * 100.0F)) / 100.0F;
                }
            } else {
                this.price = storePrice.getAmount();
            }
        }

        // Falls back to the configured removeAdsPrice when the store has no price for the
        // remove-ads product.
        Price noAdsStorePrice = iapPack.getRemoveAdsPriceInfo();
        if (noAdsStorePrice != null) {
            this.noAdsPrice = noAdsStorePrice.getAmount();
        } else {
            this.noAdsPrice = iapPack.removeAdsPrice;
        }

    }

    @Override
    public void drawScreen(PolygonSpriteBatch batch) {
        // Paints the game map behind the offer when a map instance exists.
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().paint2(batch);
        }

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch batch) {
        // Draw order sets layering: skeleton first, then the touch layer and reward grid, then all
        // text, and the debug output last.
        SpineAnimationPlayer.drawWithFlag(batch, this.mainAnim.skeleton, true);
        // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, i.e. ordinary alpha blending
        // for everything drawn after the skeleton.
        batch.setBlendFunction(770, 771);
        this.touchLayer.drawWithOffset(batch, Vector32.ZERO);
        this.boosterGrid.drawAll(batch);
        String boosterTime = this.pack.boosterTimeText;
        if (boosterTime != null) {
            GameSettings.yellowFont.drawCentered(batch, boosterTime, this.boosterTimePanelBone.getWorldX(), this.boosterTimePanelBone.getWorldY(), this.boosterTimePanelBone.getScaleX());
        }

        if (this.timeAnim != null) {
            SpineAnimationPlayer.draw(batch, this.timeAnim.skeleton);
        }

        // In temp-remove-ads mode, the label goes on activeTimeBone. Subscription packs show
        // "ACTIVE" once subscribed, otherwise boosterLabel. Other packs show the remaining
        // remove-ads time while it runs, otherwise boosterLabel. Outside that mode, the pack's
        // countdown is drawn on timeBone.
        if (this.timeBone != null) {
            if (this.pack.showTempRemoveAdsTime) {
                if (this.pack.subscriptionPack) {
                    if (Subscriptions.isSubscribed(IapPack.noAdsPackId)) {
                        GameSettings.brownFont.drawOnBoneScaled(batch, "ACTIVE", this.activeTimeBone, this.activeTimeBone.getScaleX() * this.layoutPack.scale);
                    } else if (this.pack.boosterLabel != null) {
                        GameSettings.brownFont.drawOnBoneScaled(batch, this.pack.boosterLabel, this.activeTimeBone, this.activeTimeBone.getScaleX() * this.layoutPack.scale);
                    }
                } else if (GameSettings.isRemoveAdsActive()) {
                    String remainingText = GameSettings.getRemoveAdsRemainingText();
                    if (remainingText != null) {
                        GameSettings.brownFont.drawOnBoneScaled(batch, remainingText, this.activeTimeBone, this.activeTimeBone.getScaleX() * this.layoutPack.scale);
                    }
                } else if (this.pack.boosterLabel != null) {
                    GameSettings.brownFont.drawOnBoneScaled(batch, this.pack.boosterLabel, this.activeTimeBone, this.activeTimeBone.getScaleX() * this.layoutPack.scale);
                }
            } else if (this.pack.getRemainingTimeText() != null) {
                GameSettings.brownFont.drawOnBoneScaled(batch, this.pack.getRemainingTimeText(), this.timeBone, this.layoutPack.scale);
            }
        }

        // Three price layouts. An active subscription shows "ACTIVE". A discount shows the new
        // price on price1 and the old one on price3. Otherwise the single price goes on price2.
        if (this.pack.subscriptionPack && this.pack.boosterLabel != null && Subscriptions.isSubscribed(IapPack.noAdsPackId)) {
            GameSettings.whiteFont.drawOnBoneScaled(batch, "ACTIVE", this.price2Bone, this.layoutPack.scale);
        } else if (this.discountPercent > 0.0F) {
            GameSettings.whiteFont.drawOnBoneScaled(batch, this.currency + " " + this.discountPrice, this.price1Bone, this.layoutPack.scale);
            // The old price is drawn tinted with RGBA 9, 78, 13, 255.
            GameSettings.tintFont.drawOnBoneColoredScaled(batch, this.currency + " " + this.price, this.price3Bone, 9, 78, 13, 255, this.layoutPack.scale);
            // strike through the original price
            float strikeWidth = GameSettings.tintFont.getWidth(this.currency + " " + this.price) * this.price3Bone.getScaleX() * this.layoutPack.scale;
            // A red line of thickness 2, centred on price3's world position, so it spans exactly
            // the scaled text width.
            Bitmap.drawLine(batch, this.price3Bone.getWorldX() - strikeWidth / 2.0F, this.price3Bone.getWorldY(), this.price3Bone.getWorldX() + strikeWidth / 2.0F, this.price3Bone.getWorldY(), 2, 255, 0, 0, 255);
        } else {
            GameSettings.whiteFont.drawOnBoneScaled(batch, this.currency + " " + this.price, this.price2Bone, this.layoutPack.scale);
        }

        // Uses the pack's currency for the no-ads price too. Exceptions are printed, not thrown,
        // so the title, debug text and expire button still draw.
        if (this.pack.removeAdsGpIapId != null) {
            try {
                GameSettings.whiteFont.drawOnBoneScaled(batch, this.currency + " " + this.noAdsPrice, this.noAdsPriceBone, this.layoutPack.scale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.nameBone != null) {
            GameSettings.whiteFont.drawOnBoneScaled(batch, this.layoutPack.title, this.nameBone, this.layoutPack.scale);
        }

        // Debug text shows the configured price with a "$" sign, not the store price, which makes
        // the two easy to compare.
        if (DebugManager.topLevelDebug) {
            float shownPrice = this.pack.discount > 0.0F ? this.pack.discountedPrice : this.pack.price;
            Bitmap.drawTextRed(batch, "price: $" + shownPrice, (float) GameManager.screenWidth * 0.75F, (float)GameManager.screenHeight * 0.84F);
            Bitmap.drawTextRed(batch, this.pack.title, (float)GameManager.screenWidth * 0.75F, (float)GameManager.screenHeight * 0.9F);
            if (this.pack != this.layoutPack) {
                Bitmap.drawTextRed(batch, this.layoutPack.title, (float)GameManager.screenWidth * 0.75F, (float)GameManager.screenHeight * 0.96F);
            }

            this.drawRecentPurchases(batch, (float)GameManager.screenHeight * 0.12F);
            Bitmap.drawTextRed(batch, "getTotalAmountPurchased: " + PlayerSettings.getTotalAmountPurchased() + "/" + PackManager.payingUserThreshold + "/" + PackManager.lifetimePurchaseLimit, (float)GameManager.screenWidth * 0.05F, (float)GameManager.screenHeight * 0.15F);
            Bitmap.drawTextRed(batch, "unlockAllIAP: " + GameSettings.forceDebugOverlay, (float)GameManager.screenWidth * 0.05F, (float)GameManager.screenHeight * 0.2F);
            Bitmap.drawTextRed(batch, "anim: " + PlatformService2.getCachedString(mainAnim.animationIndex), (float)GameManager.screenWidth * 0.05F, (float)GameManager.screenHeight * 0.25F);
            Bitmap.drawTextRed(batch, "anim hash: " + mainAnim.animationIndex, (float)GameManager.screenWidth * 0.05F, (float)GameManager.screenHeight * 0.3F);
            Bitmap.drawTextRed(batch, "payingUser: " + PackManager.isPayingUser, (float)GameManager.screenWidth * 0.45F, (float)GameManager.screenHeight * 0.35F);
            Bitmap.drawTextRed(batch, this.adsStatusText(), (float)GameManager.screenWidth * 0.05F, (float)GameManager.screenHeight * 0.4F);
            Bitmap.drawTextRed(batch, "expireCount: " + PackManager.expiredPackCount + "/" + PackManager.expiredPacksThreshold, (float)GameManager.screenWidth * 0.05F, (float)GameManager.screenHeight * 0.45F);
            Bitmap.drawTextRed(batch, "REMOVE_ADS_PURCHASE_THRESHOLD: " + IapPack.spendThreshold, (float)GameManager.screenWidth * 0.05F, (float)GameManager.screenHeight * 0.5F);
        }

        if (this.expirePack != null) {
            this.expirePack.drawWithDebug(batch);
        }

    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        // A tap on an available reward widget takes priority. It is routed by the type of the
        // current canvas, logged as a store click, and returns before any button or debug check.
        BoosterWidget widget = this.boosterGrid.findAt((float)x, (float)y);
        if (widget != null && widget.isAvailable()) {
            GameSettings.showFirstPromoScreen();
            if (GameManager.currentCanvas instanceof LevelSelectScreen) {
                LevelSelectScreen.showLoadingMessage(widget.boosterName);
            } else if (GameManager.currentCanvas instanceof GameplayView) {
                GameplayView.logEvent(widget.boosterName);
            } else if (GameManager.currentCanvas instanceof UpgradeShopScreen) {
                UpgradeShopScreen.getInstance().onAction(widget.boosterName);
            }

            ShopScreen.logStoreItemClick(widget.boosterName, "ScreenIAPPack");
            return;
        }

        // Buttons respond only while the idle animation plays, so taps during show, click, close
        // or hide are ignored.
        if (this.mainAnim.animationIndex == this.activeAnimId) {
            String box = this.touchLayer.getBoxAt((float)x, (float)y);
            if (box.equals("removeAdsBox")) {
                this.mainAnim.setAnimationLooping(this.secondaryPurchaseAnimId, false);
            } else if (box.equals("priceBox") && (!this.pack.subscriptionPack || !Subscriptions.isSubscribed(IapPack.noAdsPackId)) && (!this.pack.showTempRemoveAdsTime || !this.pack.tempRemoveAds || !GameSettings.isRemoveAdsActive())) {
                this.mainAnim.setAnimationLooping(this.primaryPurchaseAnimId, false);
            }

            // Box names are distinct, so at most one of these branches starts an animation per
            // tap.
            if (box.equals("closeBox")) {
                this.mainAnim.setAnimationLooping(this.closeAnimId, false);
            }
        }

        // The debug expire button works in any animation state. It also resets the stored cooldown
        // target to "-1".
        if (this.expirePack != null && this.expirePack.containsPoint(x, y)) {
            this.pack.expire();
            PreferencesStore.putString("coolDownTargetTime", "-1");
        }

    }

    @Override
    public void updateScreen() {
        // After a purchase, a non-subscription pack plays its hide animation once idle is reached.
        // Subscription packs stay open and keep awaitingPurchase set.
        if (!this.pack.subscriptionPack && this.awaitingPurchase && this.mainAnim.animationIndex == this.activeAnimId) {
            this.awaitingPurchase = false;
            this.mainAnim.setAnimationLooping(this.hideAnimId, false);
        }

        // Recentred every frame, so a change in screen size is picked up. Root scale is
        // overallScale times scale, for example 0.8 × 1.25 = 1.0.
        this.mainAnim.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        Bone rootBone = this.mainAnim.skeleton.getRootBone();
        rootBone.setScale(this.layoutPack.overallScale * this.layoutPack.scale);
        this.mainAnim.update();
        this.touchLayer.tick();
        if (this.timeAnim != null) {
            // The character skeleton follows characterBone. It is placed after mainAnim.update()
            // in the same tick and scaled by the bone's scaleX times the layout scale.
            this.timeAnim.skeleton.setPosition(this.characterBone.getWorldX(), this.characterBone.getWorldY());
            Bone timeRootBone = this.timeAnim.skeleton.getRootBone();
            timeRootBone.setScale(this.characterBone.getScaleX() * this.layoutPack.scale);
            this.timeAnim.update();
        }

        // An expired pack hides itself, but only from the idle state.
        if (this.mainAnim.animationIndex == this.activeAnimId && this.pack.isExpired()) {
            this.mainAnim.setAnimationLooping(this.hideAnimId, false);
        }

        if (this.expirePack != null) {
            this.expirePack.onUpdate();
        }

        // The grid is laid out again each frame with the current layout scale.
        this.boosterGrid.layoutItems(this.layoutPack.scale);
    }

    @Override
    public void onKeyEvent(int code, String text) {
    }

    @Override
    public void onCommand(int code, int value, String[] args) {
    }

    /**
     * The "permanent" suffix excludes the other two, while "temp" and "sub" can both appear, as in
     * "Game.disableAds: true (temp) (sub)". When ads are not disabled, the result is just
     * "Game.disableAds: false".
     */
    public final String adsStatusText() {
        String suffix = "";
        if (GameSettings.areAdsDisabled && StoreManager.isAdsRemoved()) {
            suffix = suffix + " (permanent)";
        } else {
            if (GameSettings.areAdsDisabled && GameSettings.isRemoveAdsActive()) {
                suffix = suffix + " (temp)";
            }

            if (GameSettings.areAdsDisabled && Subscriptions.isSubscribed(IapPack.noAdsPackId)) {
                suffix = suffix + " (sub)";
            }
        }

        return "Game.disableAds: " + GameSettings.areAdsDisabled + suffix;
    }

    /**
     * Must run before onResume, because onPause nulls the pack, the animations and the bones.
     */
    public void bindPack(IapPack iapPack, IapPack layout) {
        this.pack = iapPack;
        this.layoutPack = layout;
        this.showAnimId = layout.enterAnimId;
        this.activeAnimId = layout.idleAnimId;
        this.hideAnimId = layout.exitAnimId;
        this.primaryPurchaseAnimId = layout.clickAnimId;
        this.secondaryPurchaseAnimId = layout.removeAdsClickAnimId;
        this.closeAnimId = layout.closeAnimId;
        SkeletonHolder mainSprite = loadSprite(layout.animPath);
        this.mainAnim = new SpineAnimationPlayer(this, mainSprite);
        this.touchLayer = new AnimatorImpl(this.mainAnim.skeleton);
        // With a character skeleton, its own "time" bone is used, loaded at scale 0.1 and looping
        // characterAnim. Otherwise the main skeleton's "time" bone is used.
        if (layout.characterPath != null) {
            SkeletonHolder timeSprite = loadCachedSprite(layout.characterPath, 0.1F, false);
            this.timeAnim = new SpineAnimationPlayer(this, timeSprite);
            this.timeBone = this.timeAnim.skeleton.findBone("time");
            this.timeAnim.setAnimationByNameLooping(layout.characterAnim, true);
        } else {
            this.timeAnim = null;
        }

        if (this.timeBone == null) {
            this.timeBone = this.mainAnim.skeleton.findBone("time");
        }

        this.activeTimeBone = this.mainAnim.skeleton.findBone("activeTime");
        this.characterBone = this.mainAnim.skeleton.findBone("character");
        this.price1Bone = this.mainAnim.skeleton.findBone("price1");
        this.price2Bone = this.mainAnim.skeleton.findBone("price2");
        this.price3Bone = this.mainAnim.skeleton.findBone("price3");
        this.nameBone = this.mainAnim.skeleton.findBone("name");
        this.noAdsPriceBone = this.mainAnim.skeleton.findBone("noAdPrice");
        this.boosterTimePanelBone = this.mainAnim.skeleton.findBone("boosterTimePanel");
        this.boosterGridLeftBone = this.mainAnim.skeleton.findBone("boosterGrid_left");
        this.boosterGridTopBone = this.mainAnim.skeleton.findBone("boosterGrid_top");
        this.boosterGridRightBone = this.mainAnim.skeleton.findBone("boosterGrid_right");
        this.boosterGridBottomBone = this.mainAnim.skeleton.findBone("boosterGrid_bottom");
        // Rewards come from iapPack, not the layout pack, and are bounded by the four grid bones
        // of the main skeleton.
        this.boosterGrid = new ItemLayout(iapPack.rewardRows, this.boosterGridLeftBone, this.boosterGridRightBone, this.boosterGridTopBone, this.boosterGridBottomBone, this.mainAnim);
        // The booster time panel attachment is shown only when the pack has booster time text to
        // draw on it.
        if (iapPack.boosterTimeText != null) {
            SpineCompat.setAttachmentSafe(this.mainAnim.skeleton, "boosterTimePanel", "boosterTimePanel");
        }

    }

    /**
     * Reads the stored underscore-separated purchase list and shows the first
     * recentPurchasesToCheck entries. For example "a_b_c" with a limit of 2 gives "a, b, ". An
     * empty store draws nothing.
     */
    public final void drawRecentPurchases(PolygonSpriteBatch batch, float y) {
        String list = "";
        String stored = PreferencesStore.getString("userRecentPurchaseList", "");
        if (!stored.equals("")) {
            String[] entries = stored.split("_");

            for(int index = 0; index < PackManager.recentPurchasesToCheck && index < entries.length; ++index) {
                list = list + entries[index] + ", ";
            }

            list = "userRecentPurchaseList: " + list + " " + PackManager.describeRecentPurchaseFilter(PlayerSettings.getRecentPurchaseRatio(PackManager.recentPurchasesToCheck));
            Bitmap.drawTextRed(batch, "userRecentPurchaseList: " + list, (float)GameManager.screenWidth * 0.05F, y);
        }

    }

    /**
     * Does nothing while another store purchase is in progress. It registers this screen as
     * listener first, so onItemAdded fires for the result.
     */
    public final void showPrimaryPurchaseDialog() {
        if (!StoreManager.purchaseInProgress) {
            this.pack.setListener(this);
            PendingAction action = new PendingAction(-1);
            action.configure(this.pack.productId, -1, -1, 2, ShopManager.instance, -1.0F);
            StoreManager.purchase(action, "");
        }
    }

    /**
     * Buys the remove-ads product. It does nothing if the pack has none or a purchase is already
     * running.
     */
    public final void showSecondaryPurchaseDialog() {
        if (!StoreManager.purchaseInProgress) {
            if (this.pack.removeAdsGpIapId != null) {
                this.pack.setListener(this);
                PendingAction action = new PendingAction(-1);
                action.configure(this.pack.removeAdsGpIapId, -1, -1, 2, ShopManager.instance, -1.0F);
                StoreManager.purchase(action, "");
            }

        }
    }

    @Override
    public void onItemAdded(IapPack iapPack) {
        // Flags the purchase so that updateScreen closes non-subscription packs from idle.
        this.awaitingPurchase = true;
        if (this.listener != null) {
            this.listener.onComplete(iapPack);
        }

    }

    @Override
    public void onItemRemoved(IapPack iapPack) {
    }

    @Override
    public void onAnimationComplete(int animId) {
        // Drives the offer's state machine. Show goes to idle, and both click animations return to
        // idle before their purchase dialog opens. Close plays hide, and hide leaves the view.
        super.onAnimationComplete(animId);
        if (animId == this.showAnimId) {
            this.mainAnim.setAnimationLooping(this.activeAnimId, true);
        } else if (animId == this.primaryPurchaseAnimId) {
            this.mainAnim.setAnimationLooping(this.activeAnimId, true);
            this.showPrimaryPurchaseDialog();
        } else if (animId == this.secondaryPurchaseAnimId) {
            this.mainAnim.setAnimationLooping(this.activeAnimId, true);
            this.showSecondaryPurchaseDialog();
        } else if (animId == this.closeAnimId) {
            this.mainAnim.setAnimationLooping(this.hideAnimId, false);
        } else if (animId == this.hideAnimId) {
            // The view is popped before either follow-up, so the store view or resumed gameplay
            // replaces it.
            Game.popView();
            if (this.pendingStoreReturn) {
                this.pendingStoreReturn = false;
                Game.setView(500);
                GameHud.refreshBoosters();
            } else if (this.pendingGameReturn) {
                this.pendingGameReturn = false;
                GameplayView.getInstance().resumeGameplay();
            }
        }

    }

    @Override
    public void onPause() {
        // The cached SkeletonHolders are not disposed here. They stay in spriteCache until
        // clearSpriteCache.
        this.pack = null;
        this.layoutPack = null;
        if (this.mainAnim != null) {
            this.mainAnim.release();
        }

        this.mainAnim = null;
        if (this.touchLayer != null) {
            this.touchLayer.dispose();
        }

        this.touchLayer = null;
        if (this.timeAnim != null) {
            this.timeAnim.release();
        }

        this.timeAnim = null;
        this.characterBone = null;
        this.nameBone = null;
        this.boosterGridLeftBone = null;
        this.boosterGridTopBone = null;
        this.boosterGridRightBone = null;
        this.boosterGridBottomBone = null;
        this.price1Bone = null;
        this.price3Bone = null;
        this.price2Bone = null;
        this.noAdsPriceBone = null;
        this.timeBone = null;
        this.boosterGrid = null;
    }

    @Override
    public void onResume() {
        // Clears any purchase flag left over from an earlier showing.
        this.awaitingPurchase = false;
        this.mainAnim.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        // Starts the one-shot show animation. Its completion switches to the looping idle
        // animation.
        this.mainAnim.setAnimationLooping(this.showAnimId, false);
        this.mainAnim.update();
        this.mainAnim.update();
        if (this.timeAnim != null) {
            this.timeAnim.skeleton.setPosition(this.characterBone.getWorldX(), this.characterBone.getWorldY());
            this.timeAnim.update();
            this.timeAnim.update();
        }

        // each entry is "slot-attachment"; "null" clears the slot
        for(int index = 0; index < this.pack.attachments.length; ++index) {
            // Each entry must contain a '-', and only the first two parts are used.
            String[] parts = this.pack.attachments[index].split("-");
            if (parts[1].equals("null")) {
                this.mainAnim.skeleton.setAttachment(parts[0], null);
            } else {
                this.mainAnim.skeleton.setAttachment(parts[0], parts[1]);
            }
        }

        // Prices are refreshed on every resume, so a store price that arrived while hidden is
        // shown.
        this.pack.loadCachedPrices();
        this.pack.setListener(this);
        this.applyPackPrices(this.pack);
    }

    @Override
    public void sendAnalyticsView() {
        // Any exception, for example from a null pack, is only logged, so the view still opens.
        try {
            ObjectMap params = new ObjectMap();
            params.put("ScreenName", this.screenName);
            params.put("item", this.pack.title + "");
            params.put("winCount", PlayerSettings.getWins() + "");
            params.put("loseCount", PlayerSettings.getLosses() + "");
            params.put("level", LevelInfo.buildLevelId() + "");
            // The Price object is added through string concatenation, so a missing store price is
            // sent as "null".
            params.put("price", this.pack.getPrice() + "");
            Analytics.sendEvent("game_view_screen", params, false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }

    }

    @Override
    public void onLoad() {
        // Drops any callback from an earlier showing.
        this.listener = null;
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
        // Back acts like the close button and is ignored outside the idle state.
        if (this.mainAnim.animationIndex == this.activeAnimId) {
            this.mainAnim.setAnimationLooping(this.closeAnimId, false);
        }

    }

    @Override
    public void drawBackdrop(PolygonSpriteBatch batch) {
        // Without a layout, for example after onPause, the default backdrop is drawn.
        if (this.layoutPack == null) {
            super.drawBackdrop(batch);
        } else {
            // A black rectangle 500 px beyond each screen edge, for example -500 to 2580 on a
            // 2080-wide screen, dimmed by the layout's overlayAlpha.
            Bitmap.drawPixelColored(batch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, this.layoutPack.overlayAlpha);
        }
    }
}
