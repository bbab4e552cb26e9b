/*
 * Shows one in-app pack as a Spine-driven shop card. It draws the card's reward panels, price or
 * status text, labels, title and remaining time, and starts a store purchase when the card's click
 * animation finishes. The constructor picks the default or the shop-card variant of the pack's
 * animations, reward rows and attachments, then resolves the bones that later positioning and
 * drawing read. refreshPrice must run before drawCard so that the price and currency fields hold
 * values. update must run each frame before render and drawCard, because the skeleton and panels
 * follow anchorBone. playOutAnimation plays the click animation once, and its completion calls
 * onPurchaseClicked. That registers this card with the pack, so onItemAdded and onItemRemoved
 * receive the store result.
 */
package app.shop;

import app.collections.SkeletonListener;
import app.collections.StoreManager;
import app.levelselect.SubscriptionScreen;
import app.objects.SkeletonHolder;
import app.shop2.PendingAction;
import app.shop2.ShopManager;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.Config;
import food.IapPack;
import food.Listener;
import food.Price;
import food.Subscriptions;
import app.economy.PlayerSettings;
import com.taltavik.platform.SpineCompat;

public class SubscriptionCard implements SkeletonListener, Listener {
    public SpineAnimationPlayer renderer;

    //Anim IDS
    public int completeAnimId, activeAnimId;

    //Panels
    public ItemLayout boosterPanel, pricePanel, extraPanel;

    //Animators
    public AnimatorImpl buttonPanel;

    //Bones
    public Bone priceBone1, priceBone2, priceBone3, packNameBone, anchorBone, timeBone;
    /**
     * Both are resolved once in the constructor. drawCard places the booster time text at
     * boosterTimePanel and the remaining time at timePanel.
     */
    public final Bone boosterTimePanel, timePanel;

    //Grid Bones
    public Bone gridLeft, gridTop, gridRight, gridBottom;

    //Booster Pack
    public IapPack packInfo;

    /**
     * animating blocks a second playOutAnimation until the click animation completes. active hides
     * the price box and shows "ACTIVE". purchased makes both render and drawCard draw nothing.
     */
    public boolean animating, active, renewing, purchased;
    /**
     * refreshPrice fills these. discount is a percentage, priceValue is the amount after discount,
     * and price is the undiscounted amount.
     */
    public float price, discount, priceValue;
    public String currency;

    public final SubscriptionScreen listener;

    /**
     * Set by refreshPrice from getRemoveAdsPriceInfo. It keeps its previous value when that call
     * returns null.
     */
    public float renewPrice;
    public String titleText;
    public BoneLabel[] slots;

    /**
     * The skeleton is created here, so every bone lookup below depends on the renderer built on
     * the previous line.
     */
    public SubscriptionCard(IapPack pack, Bone anchor, SkeletonHolder skeletonHolder, SubscriptionScreen sl) {
        packInfo = pack;
        listener = sl;
        anchorBone = anchor;
        renderer = new SpineAnimationPlayer(this, skeletonHolder);

        int startAnimID = packInfo.idleAnimId;

        Config[] mainBoosters = packInfo.rewardRows;
        Config[] defaultBoosters = packInfo.rewardRowsRecurring;
        Config[] extraBoosters = packInfo.rewardRowsSubscriptionUnlocks;
        String[] slotNSAndAttachments = packInfo.attachments;
        titleText = packInfo.title;
        completeAnimId = packInfo.clickAnimId;

        // A non-null shopCardRewardRows switches every row set, the attachments, the idle
        // animation and the click animation to their shop-card variants. titleText stays
        // packInfo.title in both cases.
        if (packInfo.shopCardRewardRows != null) {
            startAnimID = packInfo.shopCardIdleAnimId;
            defaultBoosters = packInfo.shopCardRewardRowsRecurring;
            extraBoosters = packInfo.shopCardRewardRowsSubscriptionUnlocks;
            slotNSAndAttachments = packInfo.shopCardAttachments;
            completeAnimId = packInfo.shopCardClickAnimId;

            mainBoosters = packInfo.shopCardRewardRows;
        }

        // An idle animation id of 0 means there is none. activeAnimId then stays 0, and
        // onPurchaseClicked skips re-looping.
        if (startAnimID != 0) {
            activeAnimId = startAnimID;
            renderer.setAnimationLooping(startAnimID, true);
        }
        buttonPanel = new AnimatorImpl(renderer.skeleton);

        // bones
        gridLeft = renderer.skeleton.findBone("boosterGrid_left");
        gridTop = renderer.skeleton.findBone("boosterGrid_top");
        gridRight = renderer.skeleton.findBone("boosterGrid_right");
        gridBottom = renderer.skeleton.findBone("boosterGrid_bottom");

        priceBone1 = renderer.skeleton.findBone("price1");
        priceBone2 = renderer.skeleton.findBone("price2");
        priceBone3 = renderer.skeleton.findBone("price3");
        packNameBone = renderer.skeleton.findBone("packName");
        timeBone = renderer.skeleton.findBone("time");
        boosterTimePanel = renderer.skeleton.findBone("boosterTimePanel");
        timePanel = renderer.skeleton.findBone("timePanel");

        // All panels receive the same four grid bones and the same renderer. update later gives
        // them one shared scale through layoutItems.
        boosterPanel = new ItemLayout(mainBoosters, gridLeft, gridRight, gridTop, gridBottom, renderer);

        // The booster time panel attachment is switched on only when there is booster time text
        // for drawCard to print on it.
        if (packInfo.boosterTimeText != null) {
            SpineCompat.setAttachmentSafe(renderer.skeleton, "boosterTimePanel", "boosterTimePanel");
        }

        pricePanel = new ItemLayout(defaultBoosters, gridLeft, gridRight, gridTop, gridBottom, renderer);

        // extraPanel stays null when there are no subscription-unlock rows, so findSlotAt,
        // drawCard and update each check it for null.
        if (extraBoosters != null) {
            extraPanel = new ItemLayout(extraBoosters, gridLeft, gridRight, gridTop, gridBottom, renderer);
        }

        //For dynamic slot NS setting
        for (int slot = 0; slot < slotNSAndAttachments.length; slot++) {
            // Each entry reads "slot-attachment" and is split at every dash; only the first two
            // parts are used. For example, "badge-badgeRed" shows badgeRed in slot badge, while
            // the literal "badge-null" clears that slot. An entry must contain a dash, or data[1]
            // does not exist.
            String[] data = slotNSAndAttachments[slot].split("-");
            if (data[1].equals("null")) {
                renderer.skeleton.setAttachment(data[0], null);
            } else
                renderer.skeleton.setAttachment(data[0], data[1]);
        }
        // labelTexts sets the label count. textBones, textFonts, labelScales, labelOffsetsX and
        // textYOffsets are read at the same index, so each must be at least as long.
        slots = new BoneLabel[packInfo.labelTexts.length];
        for (int i = 0; i < packInfo.labelTexts.length; i++) {
            Bone bone = renderer.skeleton.findBone(packInfo.textBones[i]);
            slots[i] = new BoneLabel();
            slots[i].anchor = bone;
            slots[i].label = packInfo.labelTexts[i];
            slots[i].font = GameSettings.getFontByName(packInfo.textFonts[i]);
            slots[i].scale = packInfo.labelScales[i];
            slots[i].offsetX = packInfo.labelOffsetsX[i];
            slots[i].yOffset = packInfo.textYOffsets[i];
        }
    }

    /**
     * Unlike onItemAdded, this can also clear active when the subscription is no longer held.
     */
    public void refreshActive() {
        this.active = Subscriptions.hasSubscription(packInfo);
    }

    @Override
    public void animationEventOfSkeleton(int trackEntry, float time, String name) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackEntry, int animationID) {
    }

    /**
     * Only the completion of the click animation starts a purchase. animating is cleared first, so
     * playOutAnimation can run again afterwards.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {
        if (animationID == completeAnimId) {

            animating = false;
            onPurchaseClicked();
        }
    }

    /**
     * While the subscription is active the price box never counts as hit. Otherwise the result
     * depends on whether buttonPanel's collision shape at the point is named "priceBox".
     */
    public boolean isPriceBoxAt(float x, float y) {
        if(active) {
            return false;
        }
        if(buttonPanel.findCollisionName(x,y).equals("priceBox")){
            return true;
        }
        return false;
    }

    /**
     * The panels are searched in the order booster, price, extra, and the first widget found wins.
     * The result is null when no panel has a widget at the point.
     */
    public BoosterWidget findSlotAt(float x, float y) {
        BoosterWidget w = boosterPanel.findAt(x,y);

        if(w != null) {
            return w;
        }

        w = pricePanel.findAt(x,y);

        if(w == null && extraPanel != null) {
            w = extraPanel.findAt(x,y);
        }

        return w;
    }

    /**
     * Both subscription and one-time packs make the screen refresh its cards. Only a one-time pack
     * sets purchased, which hides this card. A pack with a subscription type takes the first
     * branch even if it is also one-time.
     */
    @Override
    public void onItemAdded(IapPack pack) {
        active = true;
        renewing = false;
        if(pack.subscriptionPackType != null) {
            if(listener != null) {
                listener.refreshCards();
            }
        } else if(pack.oneTimePack) {
            if(listener != null) {
                listener.refreshCards();
            }

            purchased = true;
        }

        if(listener != null) {
            listener.onPurchaseFinished();
        }

        GameSettings.sendLevelAnalytics("subscription_purchaseFinished", pack.packName);
    }

    /**
     * Releases the renderer and the button animator and drops the bone and panel references. The
     * card must not be updated or drawn afterwards.
     */
    public void dispose() {
        packInfo = null;
        if (renderer != null) {
            renderer.dispose();
        }
        renderer = null;

        if(buttonPanel != null) {
            buttonPanel.dispose();
        }

        buttonPanel = null;

        anchorBone = null;
        packNameBone = null;
        gridLeft = null;
        gridTop = null;
        gridRight = null;
        gridBottom = null;
        priceBone1 = null;
        priceBone2 = null;
        priceBone3 = null;

        boosterPanel = null;
    }

    @Override
    public void onItemRemoved(IapPack pack) {
        GameSettings.sendLevelAnalytics("subscription_purchaseCancelled", pack.packName);
    }

    /**
     * Repeated taps while the click animation plays are ignored, so it does not restart. The
     * purchase begins only when animationStateCompleteOfSkeleton sees it complete.
     */
    public void playOutAnimation() {
        if(animating) {
            return;
        }

        renderer.setAnimationLooping(completeAnimId, false);

        animating = true;
    }

    public void onPurchaseClicked() {
        // The idle loop is restored before the in-progress check, so the card returns to idle even
        // when no purchase starts.
        if(activeAnimId != 0) {
            renderer.setAnimationLooping(activeAnimId, true);
        }

        // Only one store purchase runs at a time; a click during another purchase does nothing
        // beyond the animation reset.
        if (StoreManager.purchaseInProgress) return;

        IapPack item = packInfo;

        // Registers this card with the pack so that the purchase result reaches onItemAdded or
        // onItemRemoved.
        item.setListener(this);

        GameSettings.sendLevelAnalytics("subscription_purchaseClicked", item.packName);

        PendingAction action = new PendingAction(-1);
        action.configure(item.productId, -1, -1, 2, ShopManager.instance, -1f);

        StoreManager.purchase(action, "");
    }

    public void render(PolygonSpriteBatch batch ) {
        if(purchased) {
            return;
        }
        SpineAnimationPlayer.drawWithFlag(batch, renderer.skeleton, true);
        // The blend function is set to standard alpha blending before the button panel is drawn
        // over the skeleton.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        buttonPanel.draw(batch, Vector32.ZERO);
    }

    public void drawCard(PolygonSpriteBatch batch) {
        if(purchased) {
            return;
        }

        boosterPanel.drawAll(batch);
        if(packInfo.boosterTimeText != null) {
            GameSettings.yellowFont.drawString(batch, packInfo.boosterTimeText, boosterTimePanel.getWorldX(), boosterTimePanel.getWorldY(), boosterTimePanel.getScaleX());
        }
        pricePanel.drawAll(batch);
        if (extraPanel != null) extraPanel.drawAll(batch);

        // The status shown follows a fixed priority: renewing, then active, then a discounted
        // price, then the plain price. For example, a renewing card that is also active shows
        // "RENEW".
        if (renewing) {
            GameSettings.whiteFont.drawString(batch, "RENEW", priceBone2.getWorldX(), priceBone2.getWorldY(), priceBone2.getScaleX() * anchorBone.getScaleX());
        } else if (active) {
            GameSettings.whiteFont.drawString(batch, "ACTIVE", priceBone2.getWorldX(), priceBone2.getWorldY(), priceBone2.getScaleX() * anchorBone.getScaleX());
        } else if (discount > 0) {
            if(DebugManager.topLevelDebug) {
                Bitmap.drawString(batch, "price: $"+(packInfo.discount > 0 ? packInfo.discountedPrice : packInfo.price), priceBone1.getWorldX(), priceBone1.getWorldY() - 100 );
            }
            // With a discount, the paid amount goes at priceBone1 and the original price is
            // centered at priceBone3. A red line as wide as that text, times the bone's X scale,
            // is drawn through its middle.
            GameSettings.whiteFont.drawString(batch, currency + " " + priceValue, priceBone1.getWorldX(), priceBone1.getWorldY(), priceBone1.getScaleX() * anchorBone.getScaleX());
            float priceBone3Value;
            priceBone3Value = price;
            GameSettings.tintFont.drawCenteredColored(batch,    currency + " " + priceBone3Value, priceBone3.getWorldX(), priceBone3.getWorldY(), priceBone3.getScaleX() * anchorBone.getScaleX(),9,78,13,255);
            final float priceBone3Width = GameSettings.tintFont.getStringWidth(currency + " " + priceBone3Value) * priceBone3.getScaleX();
            // strike-through line over the original price
            Bitmap.drawLine(batch, priceBone3.getWorldX() - priceBone3Width/2, priceBone3.getWorldY(), priceBone3.getWorldX() + priceBone3Width/2, priceBone3.getWorldY(), 2, 255, 0,0,255);
        } else {
            float priceBone2Value;
            priceBone2Value = price;
            if(DebugManager.topLevelDebug) {
                Bitmap.drawString(batch, "price: $"+ (packInfo.discount > 0 ? packInfo.discountedPrice : packInfo.price), priceBone2.getWorldX(), priceBone2.getWorldY() - 100);
            }
            GameSettings.whiteFont.drawString(batch, currency + " " + priceBone2Value, priceBone2.getWorldX(), priceBone2.getWorldY(), priceBone2.getScaleX() * anchorBone.getScaleX());
        }

        if(DebugManager.topLevelDebug) {
            if(packInfo.productId != null) {
                GameSettings.whiteFont.drawString(batch, packInfo.productId+" ", anchorBone.getWorldX(), anchorBone.getWorldY(), anchorBone.getScaleX() * 0.3f);
            }
        }

        // Labels, title and remaining time are drawn after the price, so they appear on top of it.
        for(int i = 0; i < slots.length; i++) {
            slots[i].draw(batch);
        }

        if (titleText != null && packNameBone != null) {
            GameSettings.whiteFont.drawAtBone(batch, titleText, packNameBone);
        }

        // The remaining time is drawn only while the pack reports a non-null text.
        String remain = packInfo.getRemainingTimeText();
        if (remain != null) {
            GameSettings.brownFont.drawAtBone(batch, remain, timePanel);
        }
    }

    public void setAnchorBone(Bone anchorBone) {
        this.anchorBone = anchorBone;
    }

    /**
     * Starts from the pack's own fields in USD and then overrides them with the store price when
     * one exists. With a discount, the store amount becomes priceValue. For non-USD currencies the
     * original price is then computed back from it: 80 at 20 percent gives 80 / 0.8 = 100. For
     * USD, price keeps packInfo.price.
     */
    public void refreshPrice() {
        discount = packInfo.discount;
        priceValue = packInfo.discountedPrice;
        price = packInfo.price;
        currency = "USD";
        Price p = packInfo.getPrice();
        if (p != null) {
            currency = p.currency;
            if (discount > 0) {
                priceValue = p.getAmount();

                // trim lets a currency code with surrounding spaces still count as USD.
                if (!currency.trim().equals("USD")) {
                    float tempPrice = priceValue / (1 - discount * 0.01f);
                    // Truncates to two decimals rather than rounding; for example, 12.349 becomes
                    // 12.34.
                    price = ((int) (tempPrice * 100)) / 100.f;
                }
            } else {
                price = p.getAmount();
            }
        }

        Price renewPri = packInfo.getRemoveAdsPriceInfo();
        if (renewPri != null) {
            renewPrice = renewPri.getAmount();
        }
    }

    public void setRenewing(boolean b) {
        renewing = b;
    }

    public void update() {
        // Hides the card once the player's total purchases exceed the pack's threshold; a
        // threshold of 0 or less turns this off. Nothing in this class sets purchased back to
        // false.
        if(packInfo.hideOnPurchaseExceeding > 0 && PlayerSettings.getTotalAmountPurchased() > packInfo.hideOnPurchaseExceeding) {
            purchased = true;
        }
        // The skeleton takes its X scale and world position from anchorBone every frame before
        // renderer.update(), so the card moves with its anchor.
        renderer.skeleton.getRootBone().setScaleX(anchorBone.getScaleX());
        renderer.skeleton.setX(anchorBone.getWorldX());
        renderer.skeleton.setY(anchorBone.getWorldY());
        renderer.update();
        buttonPanel.update();

        if(boosterPanel != null) {
            // All three panels share one scale, shopCardOverallScale times anchorBone.getWorldScaleX(), recomputed
            // every frame.
            boosterPanel.layoutItems(packInfo.shopCardOverallScale * anchorBone.getWorldScaleX());
        }

        if(pricePanel != null) {
            pricePanel.layoutItems(packInfo.shopCardOverallScale * anchorBone.getWorldScaleX());
        }

        if(extraPanel != null) {
            extraPanel.layoutItems(packInfo.shopCardOverallScale * anchorBone.getWorldScaleX());
        }
    }

    @Override
    public String toString() {
        // Identifies the card by its pack's product id.
        return "ShopCard{" + "cafeIapPack=" + packInfo.productId + '}';
    }
}
