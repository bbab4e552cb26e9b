package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import app.shop.ShopCard;
import food.IapPack;
import autocomplete.DebugManager;

/**
 * Popup panel used in "Save Me" flow.
 *
 * Extends SaveMePanel but shows the pack with
 * a Shop-style card instead of the panel skeleton.
 */
public class SaveMeAdPanel extends SaveMePanel {

    /**
     * UI card representing the pack.
     */
    public ShopCard activeMinigame;

    /**
     * Initializes panel with same parameters as base class.
     *
     * @param saveMeScreen      Parent screen
     * @param boosterPack       IAP pack for this revival option
     * @param p_AnchorBone      Bone anchor in popup skeleton
     */
    public SaveMeAdPanel(SaveMeScreen saveMeScreen, IapPack boosterPack, Bone p_AnchorBone) {
        // The base constructor calls the overridden init, so activeMinigame is set before this
        // body runs; a field initializer here would overwrite it. The base panel skeleton is never
        // created, which is why every base method that reads panel is overridden.
        super(saveMeScreen, boosterPack, p_AnchorBone);
    }

    /**
     * Handles tap inside the panel.
     *
     * Only interactive region is the price button.
     */
    @Override
    public boolean handleTap(int x, int y) {

        // Taps anywhere else on the card are not consumed.
        if (activeMinigame != null &&
                activeMinigame.isPriceButtonAt(x, y)) {

            activeMinigame.playClickAnimation();
            return true;
        }

        return false;
    }

    @Override
    public void dispose() {
    }

    /**
     * Creates and initializes the ShopCard UI
     * used instead of normal skeleton panel.
     */
    @Override
    public void init(IapPack boosterPack, Bone anchorBone) {

        // Card assets must be loaded before the card is built from them.
        GameAssets.loadShopCardAssets();

        activeMinigame = new ShopCard(
                boosterPack,
                anchorBone,
                GameAssets.shopCardSkeleton,
                null
        );

        activeMinigame.scale = 0.5f;
        activeMinigame.selectable = true;
        // Prices are refreshed once, right after the card is created.
        activeMinigame.refreshPrices();
    }

    /**
     * Renders the shop card UI instead of base skeleton.
     */
    @Override
    public void paintPanel(PolygonSpriteBatch polygonSpriteBatch) {

        if (activeMinigame == null)
            return;

        activeMinigame.renderSkeleton(polygonSpriteBatch);
        activeMinigame.renderBoosterGrid(polygonSpriteBatch);
        activeMinigame.renderLabels(polygonSpriteBatch);

        if (DebugManager.topLevelDebug) {

            Bitmap.drawTextCentered(
                    polygonSpriteBatch,
                    activeMinigame.cardData.id,
                    GameManager.screenWidth * 0.85f,
                    GameManager.screenHeight * 0.1f,
                    Vector32.ZERO
            );
        }
    }

    /**
     * Updates the card.
     *
     * If the pack is purchased:
     *   triggers callback via onItemAdded()
     *
     * If the card is hidden or the pack expired:
     *   notifies the owning screen
     */
    @Override
    public void applyRevive(SpineAnimationPlayer pin) {

        if (activeMinigame == null)
            return;

        activeMinigame.update();

        // A purchase wins over hidden or expired. The check runs on every call, so onItemAdded is
        // reached each time while the pack stays purchased.
        if (activeMinigame.cardData.isPurchased()) {

            onItemAdded(activeMinigame.cardData);

        } else if (activeMinigame.hidden || activeMinigame.cardData.isExpired()) {

            owner.hideSavePanel();
        }
    }
}
