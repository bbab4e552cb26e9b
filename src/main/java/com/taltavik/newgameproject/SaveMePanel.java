package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.platform.SpineCompat;
import app.collections.EntityFilter;
import app.collections.StoreManager;
import app.objects.SkeletonHolder;
import app.shop.PackScreen;
import app.shop2.PendingAction;
import app.shop2.ShopManager;
import food.IapPack;
import food.Listener;
import food.Price;

/**

 * Manages all UI and interaction logic for the "Save Me" booster panel
 * shown on the revive popup.

 */
public class SaveMePanel implements EntityFilter, Listener {

    // --- Core references ---
    public final SaveMeScreen owner;          // Parent screen controlling this panel
    public final Bone anchorBone;          // Anchor bone in the popup skeleton

    // --- UI state ---
    public SkeletonSprite panel;               // The booster panel skeleton sprite

    // --- Price display ---
    public float price;               // Displayed price
    public float basePrice;           // Price from the store
    public float discountPercent;     // Discount percentage (0 means no discount)
    public String currency;           // Currency code (e.g., "USD")

    // --- Internal state ---
    public int reviveCount;           // Number of revives available from booster
    public Bone price1Bone;           // Bone for base price (when discounted)
    public Bone price2Bone;           // Bone for price (when no discount)
    public Bone price3Bone;           // Bone for struck-through price (when discounted)
    public Bone boosterCountBone;     // Bone displaying number of boosters (x1, x2, etc.)

    // =========================================================================
    //  CONSTRUCTOR
    // =========================================================================

    public SaveMePanel(SaveMeScreen saveMeScreen, IapPack boosterPack, Bone p_AnchorBone) {
        // owner and anchorBone are assigned before init because init runs from this constructor
        // and subclasses override it. Subclass fields are not yet initialized at that point.
        this.owner = saveMeScreen;
        this.anchorBone = p_AnchorBone;

        init(boosterPack, p_AnchorBone);
    }

    // =========================================================================
    //  TAP HANDLING
    // =========================================================================

    /**
     * Handles user tap input on the panel.
     * - Triggers booster purchase flow on panel tap
     */
    public boolean handleTap(int scaledX, int scaledY) {

        // panel must exist here; a subclass without a panel has to override this.
        if (panel.containsPoint(scaledX, scaledY)) {
            showSaveMePack();
            return true;
        }

        return false;
    }

    // =========================================================================
    //  INITIALIZATION
    // =========================================================================

    /**
     * Unloads panel skeleton and releases resources.
     */
    public void dispose() {
        // Nulling the field makes a second dispose do nothing.
        if (panel != null) {
            panel.disposeSafely();
            panel = null;
        }
    }

    /**
     * Initializes the panel skeleton and parses booster metadata.
     */
    public void init(IapPack boosterPack, Bone p_AnchorBone) {
        // Load skeleton rig and create renderable sprite
        SkeletonHolder skeletonHolder = PackScreen.loadSprite(boosterPack.animPath);
        SpineAnimationPlayer popupSpine = new SpineAnimationPlayer(null, skeletonHolder);

        panel = SkeletonSprite.createSkeleton(
                1,
                popupSpine,
                p_AnchorBone.getWorldX(),
                p_AnchorBone.getWorldY(),
                boosterPack.buttonAnims,
                this
        );

        panel.started = false;

        // Acquire key bones
        boosterCountBone = panel.skeleton.skeleton.findBone("boosterCount");
        // These bones are looked up by name on the skeleton created just above, so the lookups
        // must follow createSkeleton.
        price1Bone = panel.skeleton.skeleton.findBone("price1");
        price2Bone = panel.skeleton.skeleton.findBone("price2");
        price3Bone = panel.skeleton.skeleton.findBone("price3");

        loadPriceInfo(boosterPack);

        // Parse revive count from IAP item string
        String[] reviveProperty = boosterPack.rewardRows[0].animNames[0].split("-");
        // The first value of the first item is split on "-", and its second part must be an int,
        // e.g. "revive-2" gives 2. A value with no "-" throws ArrayIndexOutOfBoundsException.
        reviveCount = Integer.parseInt(reviveProperty[1]);

        // paintPanel reads panel.data to look the pack up again by id on every frame.
        panel.firstData = boosterPack;
        panel.firstData = boosterPack;

        panel.onUpdate();

        // Apply attachment overrides
        for (int i = 0; boosterPack.attachments != null && i < boosterPack.attachments.length; i++) {
            // Each override is "slot-attachment", and the literal "null" clears the slot. Parts
            // after a second "-" are ignored, so names cannot contain "-".
            String[] data = boosterPack.attachments[i].split("-");

            if (data[1].equals("null")) {
                SpineCompat.setAttachmentSafe(popupSpine.skeleton, data[0], null);
            } else {
                SpineCompat.setAttachmentSafe(popupSpine.skeleton, data[0], data[1]);
            }
        }
    }

    // =========================================================================
    //  LISTENER
    // =========================================================================

    /**
     * Called when an item is successfully added.
     */
    @Override
    public void onItemAdded(IapPack iapPack) {
        owner.clearOffer();
    }

    @Override
    public void onItemRemoved(IapPack iapPack) {
    }

    // =========================================================================
    //  RENDERING
    // =========================================================================

    /**
     * Renders the booster panel, quantity, timer, and pricing UI.
     */
    public void paintPanel(PolygonSpriteBatch polygonSpriteBatch) {

        // The pack is fetched again each frame so that expiry and purchase take effect at once;
        // getPack must return a pack for this id.
        IapPack latest = IapPack.findPackById(((IapPack) panel.firstData).id);

        if (latest.isExpired() || latest.isPurchased()) {
            // Hiding here is one-way; this method never sets visible back to true.
            panel.visible = false;
            return;
        }

        String hourMinute = latest.getRemainingTimeText();

        // Draw skeleton
        panel.drawSkeleton(polygonSpriteBatch, true);

        // Draw timer
        if (hourMinute == null) {
            // A null time text clears the timer slot; otherwise the slot is restored before the
            // text is drawn on it.
            SpineCompat.setAttachmentSafe(panel.skeleton.skeleton, "timePanel", null);
        } else {
            SpineCompat.setAttachmentSafe(panel.skeleton.skeleton, "timePanel", "timePanel");
            GameSettings.whiteFont.drawOnBone(polygonSpriteBatch, hourMinute, panel.timeBone);
        }

        // Draw quantity
        GameSettings.whiteFont.drawOnBone(polygonSpriteBatch, "x" + reviveCount, boosterCountBone);

        // Draw pricing
        if (discountPercent > 0) {

            GameSettings.whiteFont.drawOnBone(
                    polygonSpriteBatch,
                    currency + " " + basePrice,
                    price1Bone
            );

            GameSettings.tintFont.drawOnBoneColored(
                    polygonSpriteBatch,
                    currency + " " + price,
                    price3Bone,
                    9, 78, 13, 255
            );

            // The strike line is centred on price3Bone and spans the text width times its getScaleX(),
            // e.g. width 80 with getScaleX() 0.5 gives a line from getWorldX() - 20 to getWorldX() + 20.
            float width = GameSettings.tintFont.getWidth(currency + " " + price)
                    * price3Bone.getScaleX();

            Bitmap.drawLine(
                    polygonSpriteBatch,
                    price3Bone.getWorldX() - width / 2,
                    price3Bone.getWorldY(),
                    price3Bone.getWorldX() + width / 2,
                    price3Bone.getWorldY(),
                    2, 255, 0, 0, 255
            );

        } else {

            GameSettings.whiteFont.drawOnBone(
                    polygonSpriteBatch,
                    currency + " " + price,
                    price2Bone
            );
        }
    }

    // =========================================================================
    //  FILTERING
    // =========================================================================

    /** Accepts nothing by default */
    @Override
    public boolean accepts(SpriteNode spriteNode) {
        return false;
    }

    /** Rejects nothing by default */
    @Override
    public boolean rejects(SpriteNode spriteNode) {
        return false;
    }

    // =========================================================================
    //  PURCHASE FLOW
    // =========================================================================

    /**
     * Initiates purchase flow for the save-me pack.
     */
    public final void showSaveMePack() {

        // Taps are ignored while another purchase is in progress.
        if (StoreManager.purchaseInProgress)
            return;

        // The purchase always targets the "saveMePack" pack, not the pack this panel was built
        // from. Nothing happens when that pack is missing.
        IapPack iapPack = IapPack.findPackById("saveMePack");

        if (iapPack != null) {
            iapPack.setListener(this);

            PendingAction pendingAction = new PendingAction(-1);
            pendingAction.configure(iapPack.productId, -1, -1,
                    2, ShopManager.instance, -1);

            StoreManager.purchase(pendingAction, "");
        }
    }

    // =========================================================================
    //  PRICING
    // =========================================================================

    /**
     * Loads discount, currency, and price details.
     */
    public final void loadPriceInfo(IapPack boosterPack) {

        discountPercent = boosterPack.discount;
        price = boosterPack.price;
        basePrice = boosterPack.discountedPrice;
        // Pack values and "USD" are the fallback when the store has no price.
        currency = "USD";

        boosterPack.loadCachedPrices();

        // This local shadows the price field, so the field is written through this.price below.
        Price price = boosterPack.getPrice();

        if (price != null) {

            currency = price.currency;

            if (discountPercent > 0) {

                // With a discount, the store amount becomes the base price; for USD the displayed
                // price keeps the pack's own value.
                basePrice = price.getAmount();

                if (!currency.trim().equals("USD")) {

                    float basePrice1 = this.basePrice;

                    // For example, base 8.00 at 20 percent gives 8.00 / 0.8 = 10.00. A discount of
                    // 100 divides by zero and yields Infinity.
                    float actualPrice = basePrice1 / (1f - discountPercent * 0.01f);

                    // Truncates rather than rounds to two decimals, so 7.999 becomes 7.99.
                    actualPrice = (int) (actualPrice * 100f) / 100f;

                    this.price = actualPrice;
                }

            } else {
                this.price = price.getAmount();
            }
        }
    }

    // =========================================================================
    //  PANEL TRANSFORM
    // =========================================================================

    /**
     * Updates panel position and scale from the anchor bone.
     */
    public void applyRevive(SpineAnimationPlayer pin) {

        panel.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());

        float finalScale = 1f;

        // During the popup animation the scale is the skeleton's getRootBone().getScaleX() times the anchor bone's
        // getScaleX(), e.g. 0.8 × 1.25 = 1.0. Otherwise the anchor's getScaleX() is used alone.
        if (pin.animationIndex == SaveMeScreen.SAVE_ME_REWARD_ENTER_ID) {
            finalScale = pin.skeleton.getRootBone().getScaleX()
                    * anchorBone.getScaleX();

        } else {
            finalScale = anchorBone.getScaleX();
        }

        panel.skeleton.skeleton.getRootBone().setScale(finalScale);

        // Called last so the update sees the new position and scale.
        panel.onUpdate();
    }
}
