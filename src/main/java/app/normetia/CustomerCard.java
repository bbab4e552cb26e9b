/*
 * Shows one special customer as a card in a Spine skeleton, picks its animations from its purchase
 * and selection state, and buys the customer with premium currency when its button is pressed.
 * Input follows one path: handleTouch starts a one-shot press animation on the card's player, and
 * the player reports the finished animation to animationStateCompleteOfSkeleton, because the card
 * registers itself as that player's listener. That callback may call purchaseCustomer, then calls
 * refreshAnim, which uses updateAnimNames to choose the animation set again. updateCard should run
 * each frame before renderCard, because it moves the skeleton to its anchor bone and clears this
 * card's selection when ViewSpecialCharacter.selectedCard holds a different index.
 */
package app.normetia;

import collision.AnimatorImpl;

import app.collections.PlatformService2;
import app.collections.SkeletonListener;

import app.economy.Currency;

import autocomplete.DebugManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.SpineAnimationPlayer;
import app.objects.SkeletonHolder;

public class CustomerCard implements SkeletonListener {
    /**
     * Source of the card's id, name and cost; its purchased flag is read again on every
     * refreshAnim, so purchase state is never cached here.
     */
    public NormeTia customer;

    public static final int buttonPressAnim = PlatformService2.hashString("buttonPress");
    public static final int idleAnim = PlatformService2.hashString("idle");
    public static final int cardEffectAnim = PlatformService2.hashString("card_effect");
    public static final int cardPressAnim = PlatformService2.hashString("card_press");

    /**
     * Purchased-state counterparts of the three card animations above; updateAnimNames swaps these
     * in once customer.purchased is true.
     */
    public static final int purchasedAnim = PlatformService2.hashString("purchesed");
    public static final int purchasedEffectAnim = PlatformService2.hashString("purchesedEffect");
    public static final int purchasedPressAnim = PlatformService2.hashString("purchesedPress");

    public String cardId;
    public String cardName;
    public int cardCost;
    public BitmapFont costFont;
    /**
     * renderCard draws nothing while this is false, and it starts false.
     */
    public boolean visible;

    /**
     * Chooses between the looping selected effect and the idle loop in refreshAnim; updateCard
     * clears it when another card becomes the selected one.
     */
    public boolean selected;

    /**
     * The cost text is drawn only while this is true; updateCostVisibility sets it to the inverse
     * of the purchased flag.
     */
    public boolean showCost;
    public int cardIndex;
    public Bone cardBone;
    public Bone nameBone;
    public Bone costBone;
    public SpineAnimationPlayer cardView;
    public static SkeletonHolder cardSkeleton;
    public AnimatorImpl cardUi;

    /**
     * Animation ids for the current purchase state, recomputed by updateAnimNames;
     * animationStateCompleteOfSkeleton compares finished animations against pressAnimId.
     */
    public int idleAnimId;
    public int pressAnimId;
    public int selectedAnim;

    public CustomerCard(int index, Bone anchor, NormeTia cust) {
        customer = cust;
        cardIndex = index;
        cardBone = anchor;
        cardId = customer.id;
        cardName = customer.displayName;
        // The base cost is scaled by the global multiplier and truncated, so a cost of 25 with a
        // multiplier of 1.5 gives 37.5, shown and charged as 37.
        cardCost = (int) (customer.cost * GameSettings.globalGemsMultiplier);
        costFont = GameSettings.whiteFont;

        // All cards share one loaded card skeleton.
        if (cardSkeleton == null) {
            cardSkeleton = new SkeletonHolder("Images/GUI/viewSpecialCharacter/customerCard_skeleton", 1.0f);
        }
        // Each card gets its own player over the single shared skeleton holder, so its pose and
        // animation are independent of other cards.
        cardView = new SpineAnimationPlayer(this, cardSkeleton);
        cardUi = new AnimatorImpl(cardView.skeleton);
        cardView.update();
        cardView.update();
        cardView.skeleton.setPosition(anchor.getWorldX(), anchor.getWorldY());

        // The customer id is the attachment name in the "card" slot, so each card's art must exist
        // as an attachment of that id in the shared skeleton.
        cardView.skeleton.setAttachment("card", cardId);

        nameBone = cardView.skeleton.findBone("customerName");
        costBone = cardView.skeleton.findBone("customerCost");
        // Starts the right looping animation and sets showCost before the first frame.
        refreshAnim();
    }

    /**
     * Compares the balance of currency 0, truncated to int, with the scaled cost. For example, a
     * balance of 36.9 becomes 36, so a 37 cost fails and the insufficient-coins dialog is shown.
     * On success the customer is marked purchased, which flips customer.purchased, and the
     * purchase view opens.
     */
    private void purchaseCustomer() {
        if (((int) Currency.getBalance(0)) >= cardCost) {
            Currency.spend(cardCost, 0);
            Currency.reportCurrencySink("currencyPremium", cardCost, cardId, LevelInfo.buildLevelId());
            SpecialCustomers.markPurchased(customer);
            ViewSpecialCharacter.showSpecialPurchase(customer);
            DebugManager.logInfo("customer purchased");
        } else {
            ViewSpecialCharacter.instance.showInsufficientCoins(null);
        }
    }

    @Override
    public void animationEventOfSkeleton(int animIndex, float increment, String event) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animIndex) {
        // When a card press ends, the card goes back to its looping idle or selected animation.
        if (animIndex == pressAnimId) {
            refreshAnim();
        }

        // When a button press ends, a purchase is tried only for an unpurchased customer.
        // refreshAnim runs after the attempt so that it sees the new purchased flag. showCost is
        // set after it, so the cost stays visible until the next refreshAnim, whether or not the
        // purchase went through.
        if (animIndex == buttonPressAnim) {
            if (customer.purchased) {
                refreshAnim();
            } else {
                purchaseCustomer();
                refreshAnim();
                showCost = true;
            }
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animIndex, int state) {
    }

    public void onShow() {

    }

    /**
     * Both press animations count, whatever the purchase state.
     */
    public boolean isPressAnim() {
        return ((cardView.animationIndex == cardPressAnim) || (cardView.animationIndex == purchasedPressAnim));
    }

    /**
     * Any non-empty box name from the hit test counts as a hit, including boxes that handleTouch
     * ignores.
     */
    public boolean isTouchOnCard(float x, float y) {
        String boxName = cardUi.hitTest(x, y);
        if (!boxName.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Both presses are one-shot so that they finish and reach the completion callback; a hit on
     * any other box does nothing.
     */
    public void handleTouch(float x, float y) {
        String boxName = cardUi.hitTest(x, y);
        if (boxName.equals("card_box")) {
            cardView.setAnimationLooping(pressAnimId, false);
        } else if (boxName.equals("button_box")) {
            cardView.setAnimationLooping(buttonPressAnim, false);
        }
    }

    /**
     * Draws the skeleton, then the ui overlay, then the name and cost text on top. The cost is
     * moved down by half the font's line height, so a line height of 40 draws it 20 units below
     * the bone.
     */
    public void renderCard(PolygonSpriteBatch polygonSpriteBatch) {
        if (!visible) return;

        SpineAnimationPlayer.draw(polygonSpriteBatch, cardView.skeleton);
        cardUi.render(polygonSpriteBatch, Vector32.ZERO);
        GameSettings.brownFont.drawCentered(polygonSpriteBatch, cardName, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getScaleX() * 0.8f);
        if (showCost)
            costFont.drawScaled(polygonSpriteBatch, "" + cardCost, costBone.getWorldX(), costBone.getWorldY() - costFont.lineHeight / 2, costBone.getScaleX() * 0.8f);
        // In debug mode, shows the current animation name 100 units below the cost bone and the
        // selected flag 200 units below it.
        if (DebugManager.topLevelDebug) {
            BitmapFont highlightFont = costFont;
            highlightFont.drawCentered(polygonSpriteBatch, PlatformService2.getCachedString(cardView.animationIndex), costBone.getWorldX(), costBone.getWorldY() - 100, costBone.getScaleX() * 0.8f);
            GameSettings.whiteFont.drawCentered(polygonSpriteBatch, "selected = " + selected, costBone.getWorldX(), costBone.getWorldY() - 200, costBone.getScaleX() * 0.5f);
        }
    }

    public void updateCostVisibility(){
        showCost = !customer.purchased;
    }

    /**
     * Must be called after any change to customer.purchased or selected, because the animation ids
     * are cached fields.
     */
    public void refreshAnim() {
        updateAnimNames();
        if (selected) {
            cardView.setAnimationLooping(selectedAnim, true);
        } else {
            cardView.setAnimationLooping(idleAnimId, true);
        }
        updateCostVisibility();
    }

    public final void updateAnimNames() {
        if (customer.purchased) {
            idleAnimId = purchasedAnim;
            pressAnimId = purchasedPressAnim;
            selectedAnim = purchasedEffectAnim;
        } else {
            idleAnimId = CustomerCard.idleAnim;
            pressAnimId = cardPressAnim;
            selectedAnim = cardEffectAnim;
        }
    }

    /**
     * Only stores the flag; the caller has to call refreshAnim to change the animation.
     */
    public void setSelected(boolean v) {
        selected = v;
    }

    public void updateCard() {
        cardView.skeleton.setPosition(cardBone.getWorldX(), cardBone.getWorldY());
        cardView.update();
        cardUi.refresh();
        CustomerCard selectedCard = ViewSpecialCharacter.selectedCard;
        // Nothing changes when no card is selected or this card is the selected one; this card
        // never selects itself here.
        if ((selectedCard != null) && (selectedCard.cardIndex != cardIndex)) {
            if (selected) {
                setSelected(false);
                refreshAnim();
            }
        }
    }
}
