/*
 * A shop card for one in-app purchase pack, driven by an IapPack. The constructor prefers the
 * pack's shop-card overrides for idle animation, reward rows, attachments and title, then finds
 * layout bones and builds the reward-item grid and text labels. The owner calls refreshPrices to
 * fill the displayed prices and update each frame to decide visibility and follow the anchor. It
 * draws in three passes: renderSkeleton, renderBoosterGrid and renderLabels. A tap on the price
 * button goes through playClickAnimation, and when that animation completes openShop starts a
 * store purchase. For selectable, one-time or close-on-purchase packs, the card registers itself
 * as the pack's listener so onItemAdded can close the screen or hide the card.
 */
package app.shop;

import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.collections.StoreManager;
import app.economy.PlayerSettings;
import app.objects.SkeletonHolder;
import app.restaurant.RestaurantManager;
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
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.Config;
import food.IapPack;
import food.Listener;
import food.Price;
import com.taltavik.platform.SpineCompat;

public class ShopCard implements SkeletonListener, Listener {

    /**
     * Shared by all cards and used as the purchase animation when the pack defines no click
     * animation of its own.
     */
    public static final int clickAnimId = PlatformService2.hashString("click");
    public final ShopScreen listener;
    public IapPack cardData;
    public boolean hidden;
    public boolean showTimer;
    /**
     * Extra multiplier on top of the anchor scale, applied to the skeleton, the item layout and
     * every text size.
     */
    public float scale = 1;
    /**
     * Zero until refreshPrices runs; renderLabels chooses between the discounted and normal
     * layouts by the discount value.
     */
    public float price, discount, discountedPrice, originalPrice;
    public boolean selectable;
    public String title;
    public Bone anchorBone;
    public SpineAnimationPlayer skeleton;
    public AnimatorImpl buttonLayer;
    public int idleAnimId, purchaseAnimId;
    /**
     * Set while the purchase animation plays, so extra taps cannot start a second purchase.
     */
    public boolean playing;
    public Bone boosterGridLeft, boosterGridTop, boosterGridRight, boosterGridBottom;
    public Bone price1Bone, price2Bone, price3Bone, packNameBone, timeBone;
    public final Bone boosterTimePanel;
    public BoneLabel[] boosterSlots;
    public String currency;
    public ItemLayout panel;

    public ShopCard(IapPack data, Bone anchor, SkeletonHolder skeletonHolder, ShopScreen listener) {
        cardData = data;
        this.listener = listener;
        anchorBone = anchor;
        skeleton = new SpineAnimationPlayer(this, skeletonHolder);
        int ani = data.idleAnimId;
        Config[] items = data.rewardRows;

        // Runs before the override check, so the pack's default reward rows always get bonusGems
        // as their count, even when shop-card rows replace them for layout.
        for (int i = 0; i < items.length; i++) {
            items[i].count = data.bonusGems;
        }
        String[] remote = data.attachments;
        title = data.title;

        // An override applies only when it is non-zero or non-null; reward rows must also be
        // non-empty.
        if (data.shopCardIdleAnimId != 0) {
            ani = data.shopCardIdleAnimId;
        }
        if (data.shopCardRewardRows != null && data.shopCardRewardRows.length > 0) {
            items = data.shopCardRewardRows;
        }
        if (data.shopCardAttachments != null) {
            remote = data.shopCardAttachments;
        }
        if (data.shopCardTitle != null) {
            title = data.shopCardTitle;
        }
        // If neither animation id is set, idleAnimId stays 0 and openShop skips restoring an idle
        // loop.
        if (ani != 0) {
            idleAnimId = ani;
            skeleton.setAnimationLooping(ani, true);
        }
        if (data.clickAnimId != 0) {
            purchaseAnimId = data.clickAnimId;
        } else {
            purchaseAnimId = clickAnimId;
        }
        buttonLayer = new AnimatorImpl(skeleton.skeleton);
        boosterGridLeft = skeleton.skeleton.findBone("boosterGrid_left");
        boosterGridTop = skeleton.skeleton.findBone("boosterGrid_top");
        boosterGridRight = skeleton.skeleton.findBone("boosterGrid_right");
        boosterGridBottom = skeleton.skeleton.findBone("boosterGrid_bottom");
        price1Bone = skeleton.skeleton.findBone("price1");
        price2Bone = skeleton.skeleton.findBone("price2");
        price3Bone = skeleton.skeleton.findBone("price3");
        packNameBone = skeleton.skeleton.findBone("packName");
        timeBone = skeleton.skeleton.findBone("time");
        boosterTimePanel = skeleton.skeleton.findBone("boosterTimePanel");
        panel = new ItemLayout(items, boosterGridLeft, boosterGridRight, boosterGridTop, boosterGridBottom, skeleton);
        // The time panel attachment is shown only when the pack has time text to draw on it.
        if (data.boosterTimeText != null) {
            SpineCompat.setAttachmentSafe(skeleton.skeleton, "boosterTimePanel", "boosterTimePanel");
        }
        // each entry is "slot-attachment", where "null" clears the slot
        for (int i = 0; i < remote.length; i++) {
            // An entry with no '-' throws at separated[1], and any text after a second '-' is
            // ignored, so "badge-gold" sets slot badge to attachment gold.
            String[] separated = remote[i].split("-");
            if (separated[1].equals("null")) {
                skeleton.skeleton.setAttachment(separated[0], null);
            } else {
                skeleton.skeleton.setAttachment(separated[0], separated[1]);
            }
        }
        // Parallel arrays: textBones, textFonts, textCrosses, textCrossScales and textYOffsets
        // must be at least as long as labelTexts.
        boosterSlots = new BoneLabel[data.labelTexts.length];
        for (int j = 0; j < data.labelTexts.length; j++) {
            Bone bone = skeleton.skeleton.findBone(data.textBones[j]);
            boosterSlots[j] = new BoneLabel();
            boosterSlots[j].anchor = bone;
            boosterSlots[j].label = data.labelTexts[j];
            boosterSlots[j].font = GameSettings.getFontByName(data.textFonts[j]);
            boosterSlots[j].showBar = data.textCrosses[j];
            boosterSlots[j].barScale = data.textCrossScales[j];
            boosterSlots[j].yOffset = data.textYOffsets[j];
        }
        // Cards with an upgrade-all reward record that call in openShop and hide once the current
        // restaurant has its kitchen item.
        showTimer = cardData.hasUpgradeAllReward();
    }

    /**
     * Only the box named priceButton_box counts, and a hidden card never reports a hit.
     */
    public boolean isPriceButtonAt(float tapX, float tapY) {
        if (hidden) return false;
        String n = buttonLayer.findBoxAt(tapX, tapY);
        if (n.equals("priceButton_box")) {
            return true;
        }
        return false;
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int index, int killedByAnimation) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int index) {
        // When the purchase animation completes, playing is cleared so the card can be tapped
        // again, then the store flow starts.
        if (index == purchaseAnimId) {
            playing = false;
            openShop();
        }
    }

    public BoosterWidget getCardAt(float x, float y) {
        return panel.findAt(x, y);
    }

    /**
     * After this, update and the render methods must not run: they dereference cardData, the
     * skeleton and the bones set to null here.
     */
    public void dispose() {
        cardData = null;
        if (skeleton != null) skeleton.release();
        skeleton = null;
        if (buttonLayer != null) buttonLayer.dispose();
        buttonLayer = null;
        anchorBone = null;
        packNameBone = null;

        boosterGridLeft = null;
        boosterGridTop = null;
        boosterGridRight = null;
        boosterGridBottom = null;
        price1Bone = null;
        price2Bone = null;
        price3Bone = null;
        panel = null;
    }

    @Override
    public void onItemAdded(IapPack data) {
        // Close-on-purchase packs close the screen but stay visible. Selectable and one-time packs
        // also hide this card.
        if(data.closeShopOnPurchase){
            if(listener!=null) listener.playCloseAnimation();
        }
        else if(selectable || data.oneTimePack){
            if(listener!=null) listener.playCloseAnimation();
            hidden = true;
        }
    }

    public void playClickAnimation() {
        // Ignores taps while the purchase animation is already playing.
        if (playing) return;
        skeleton.setAnimationLooping(purchaseAnimId, false);
        playing = true;
    }

    @Override
    public void onItemRemoved(IapPack data) {

    }

    public void openShop() {
        // The idle loop is restored before the in-progress check, so the card returns to idle even
        // when no new purchase starts.
        if (idleAnimId != 0) skeleton.setAnimationLooping(idleAnimId, true);
        if (StoreManager.purchaseInProgress) {
            return;
        }
        IapPack data = cardData;
        // Marks upgrade-all as called for the restaurant of the current level before the purchase
        // starts.
        if (showTimer) {
            PlayerSettings.setUpgradeAllCalledFor(RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevel().getLevelNumber()).getRestaurantIndex());
        }
        // Registers only for the cases onItemAdded handles, so other packs never call back into
        // this card.
        if (selectable || data.oneTimePack || data.closeShopOnPurchase) {
            data.setListener(this);
        }
        PendingAction pendingAction = new PendingAction(-1, "Shop");
        pendingAction.configure(data.productId, -1, -1, 2, ShopManager.instance, -1.0f);
        StoreManager.purchase(pendingAction, "");
    }

    public void renderSkeleton(PolygonSpriteBatch pbatch) {
        if (hidden) return;
        // The blend function is reset after the skeleton pass so the button layer draws with
        // normal alpha blending.
        SpineAnimationPlayer.drawWithFlag(pbatch, skeleton.skeleton, true);
        pbatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        buttonLayer.paint(pbatch, Vector32.ZERO);
    }

    public void renderBoosterGrid(PolygonSpriteBatch pbatch) {
        if (hidden) return;
        panel.drawBackground(pbatch);
    }

    public void renderLabels(PolygonSpriteBatch pbatch) {
        if (hidden) return;
        panel.drawOverlay(pbatch);
        if (cardData.boosterTimeText != null) {
            GameSettings.yellowFont.drawCentered(pbatch, cardData.boosterTimeText, boosterTimePanel.getWorldX(), boosterTimePanel.getWorldY(), scale * boosterTimePanel.getScaleX());
        }
        // Discounted layout: the new price goes at price1 and the original at price3 in a tinted
        // colour with a red line through it; otherwise only price goes at price2.
        if (discount > 0) {
            //for test
            if (DebugManager.topLevelDebug) {
                Bitmap.drawString(pbatch, "price: $" + (cardData.discount > 0 ? cardData.discountedPrice : cardData.price), price1Bone.getWorldX(), price1Bone.getWorldY() - 100);
            }
            GameSettings.whiteFont.drawCentered(pbatch, currency + " " + discountedPrice, price1Bone.getWorldX(), price1Bone.getWorldY(), scale * price1Bone.getScaleX() * anchorBone.getScaleX());
            GameSettings.tintFont.drawCenteredColored(pbatch, currency + " " + price, price3Bone.getWorldX(), price3Bone.getWorldY(), scale * price3Bone.getScaleX() * anchorBone.getScaleX(), 9, 78, 13, 255);
            // strike through the original price
            float w = GameSettings.tintFont.getWidth(currency + " " + price) * scale * price3Bone.getScaleX() * anchorBone.getScaleX();
            // The line is centred on price3's x and spans the scaled text width, so a width of 100
            // runs from x-50 to x+50, 2 pixels thick.
            Bitmap.drawLine(pbatch, price3Bone.getWorldX() - w / 2, price3Bone.getWorldY(), price3Bone.getWorldX() + w / 2, price3Bone.getWorldY(), 2, 255, 0, 0, 255);

        } else {
            float p = price;
            //for test
            if (DebugManager.topLevelDebug) {
                Bitmap.drawString(pbatch, "price: $" + (cardData.discount > 0 ? cardData.discountedPrice : cardData.price), price2Bone.getWorldX(), price2Bone.getWorldY() - 100);
            }
            GameSettings.whiteFont.drawCentered(pbatch, currency + " " + p, price2Bone.getWorldX(), price2Bone.getWorldY(), scale * price2Bone.getScaleX() * anchorBone.getScaleX());
        }
        //for test
        if (DebugManager.topLevelDebug) {
            if (cardData.productId != null) {
                GameSettings.whiteFont.drawCentered(pbatch, cardData.productId + " ", anchorBone.getWorldX(), anchorBone.getWorldY(), anchorBone.getScaleX() * scale * 0.3f);
                if (cardData.bonusGems > 0) {
                    GameSettings.whiteFont.drawCentered(pbatch, "bonusGems: " + cardData.bonusGems, anchorBone.getWorldX(), 20 + anchorBone.getWorldY(), anchorBone.getScaleX() * scale * 0.30f);
                }
            }
        }

        // Every label slot uses the card scale so the text shrinks and grows with the card.
        for (int i = 0; i < boosterSlots.length; i++) {
            boosterSlots[i].drawScaled(pbatch, scale);
        }
        // The remaining-time text needs a selectable card, non-null text and a time bone.
        if (selectable && cardData.getRemainingTimeText() != null && timeBone != null) {
            GameSettings.whiteFont.drawCentered(pbatch, cardData.getRemainingTimeText(), timeBone.getWorldX(), timeBone.getWorldY(), scale * timeBone.getScaleX() * anchorBone.getScaleX());
        }
        if (title != null && packNameBone != null) {
            GameSettings.whiteFont.drawCentered(pbatch, title, packNameBone.getWorldX(), packNameBone.getWorldY(), scale * packNameBone.getScaleX() * anchorBone.getScaleX());
        }

    }

    /**
     * Also replaces idleAnimId, so the next openShop restores the alternate loop instead of the
     * original one.
     */
    public void applyAnimation() {
        if (cardData.alternateIdleAnimId != 0) {
            this.idleAnimId = cardData.alternateIdleAnimId;
            skeleton.setAnimationLooping(cardData.alternateIdleAnimId, true);
        }
    }

    /**
     * Starts from the pack's stored values in USD; a store Price, when present, replaces the
     * currency and the amount shown.
     */
    public void refreshPrices() {
        discount = cardData.discount;
        price = cardData.price;
        discountedPrice = cardData.discountedPrice;
        currency = "USD";
        Price dollar = cardData.getPrice();
        if (dollar != null) {
            currency = dollar.currency;
            if (discount > 0){
                discountedPrice = dollar.getAmount();
                // For non-USD discounts, the original is rebuilt from the local price. For
                // example, 7.99 at 20 percent gives 7.99 / 0.8 = 9.9875, and truncating to
                // hundredths gives 9.98. USD keeps cardData.price.
                if(!currency.trim().equals("USD")) price = (int)((discountedPrice/(1 -(discount * 0.01f)))*100)/100f;
            }
            else {
                price = dollar.getAmount();
            }
        }
        // originalPrice comes from the remove-ads price info and is not used in drawing here.
        Price actualCost = cardData.getRemoveAdsPriceInfo();
        if (actualCost != null) {
            originalPrice = actualCost.getAmount();
        }
    }

    public void update() {
        // selectable packs hide once purchased
        if(selectable && cardData.isPurchased()) hidden = true;

        // A threshold of 0 turns this off. Once lifetime purchases exceed it, the card hides.
        if (cardData.hideOnPurchaseExceeding > 0 && PlayerSettings.getTotalAmountPurchased() > cardData.hideOnPurchaseExceeding) {
            hidden = true;
        }
        // Checked only when the card is not already hidden: the card hides once the current
        // restaurant owns its kitchen item.
        if (!hidden && showTimer) {
            hidden = PlayerSettings.hasKitchenItem(RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevel().getLevelNumber()).getRestaurantIndex());
        }

        // Unlike the root X scale alone, the root gets a uniform scale, so the whole card scales
        // with the anchor and the card scale.
        skeleton.skeleton.getRootBone().setScale(anchorBone.getScaleX() * scale);
        skeleton.skeleton.setX(anchorBone.getWorldX());
        skeleton.skeleton.setY(anchorBone.getWorldY());
        skeleton.update();
        buttonLayer.update();
        // The reward grid is laid out with the pack's own shop-card scale stacked on the card and
        // anchor scales.
        if (panel != null)
            panel.layoutItems(scale * cardData.shopCardOverallScale * anchorBone.getScaleX());
    }

    @Override
    public String toString() {
        // Identifies the card by product id only.
        return "ShopCard{" +
                "cafeIapPack=" + cardData.productId +
                '}';
    }
}
