/*
 * Reveal step of a crate session. It shows the three loot cards and prompts the player to open
 * them. Once every card is opened, a tap hands control back to the owning CrateShopState, which
 * moves to item selection if rewards are queued and to the crate's result view otherwise. The
 * owner builds the cards and overlay by calling onUnload from onStart2, then forwards update, draw
 * and input calls here while this is its current view. Keys reach the focused card through the
 * overlay, and dispose and the owner's clearListeners call each other under re-entry guards.
 */
package com.taltavik.newgameproject.shop;

import app.entities.ScreenOverlay;
import app.screens.CrateRevealScreen;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;

public class CrateOpenState extends GameScreen {

    public CrateShopState crateScene;

    // Show the loot, waiting for user to tap, then move on to select scene
    public CrateRevealScreen[] itemCards;

    public boolean isClosing = false;

    public String openText;
    public float openTextScale;
    public float openTextWidth;

    public String continueText;
    public float continueTextScale;
    public float continueTextWidth;

    public CrateOpenState(int screenId, CrateShopState crateShopState) {
        super(screenId, crateShopState);
        this.crateScene = crateShopState;

        // Touch to open
        openText = "Press To Open";
        openTextScale = 2f;
        // Width is scaled so drawOverlay can centre the text: with screenWidth 1280 and a scaled
        // width of 400, the text starts at x = 640 - 200 = 440.
        openTextWidth = crateShopState.font.getWidth(openText) * openTextScale;

        // Touch to continue
        continueText = "Touch To Continue";
        if (GameGDX.ready) {
            continueText = "Press To Open";
        }
        continueText = "Press To Continue";
        continueTextScale = 2f;
        continueTextWidth = crateShopState.font.getWidth(continueText) * continueTextScale;
    }

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // Drawing order is cards, then the prompt, then the overlay, then the reveal effects from
        // paintCards on top.
        for (int i = 0; i < itemCards.length; i++) {
            itemCards[i].paint(polygonSpriteBatch, GameMap.cameraOffset);
        }

        // Both prompts are centred horizontally and vertically on the line at 80% of the screen
        // height.
        if (allRevealed()) {
            // continueText
            crateScene.font.drawColored(continueText,polygonSpriteBatch,
                                   (GameManager.screenWidth / 2) - (continueTextWidth / 2),
                                   (GameManager.screenHeight * 0.8f) - (crateScene.font.lineHeight / 2),
                                   255,255,255,255,
                                   continueTextScale);
        }
        else {
            // openText
            crateScene.font.drawColored(openText,polygonSpriteBatch,
                                   (GameManager.screenWidth / 2) - (openTextWidth / 2),
                                   (GameManager.screenHeight * 0.8f) - (crateScene.font.lineHeight / 2),
                                   255,255,255,255,
                                   openTextScale);
        }

        if (overlay != null) {
            overlay.draw(polygonSpriteBatch);
        }
        paintCards(polygonSpriteBatch);
    }

    @Override
    public void onPointerDown(int i, int i1, int i2) {
    }

    @Override
    public void onPointerDrag(int i, int i1, int i2) {
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // The tap that opens the last card does not advance; only a tap made after all cards are
        // open does.
        if (allRevealed()) {
            // Show next screen
            if (crateScene.hasItemsToShow()) {
                crateScene.showItemSelection();
            }
            else {
                crateScene.showCrateState();
            }
        }
        else {
            // next loot
            for (int j = 0; j < itemCards.length; j++) {
                itemCards[j].onTap(pointer, x, y);
            }
        }
    }

    @Override
    public void updateScreen() {
        if (overlay != null) {
            overlay.update();
        }

        for (int i = 0; i < itemCards.length; i++) {
            itemCards[i].update();
        }
    }

    @Override
    public void onKeyEvent(int i, String s) {

    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }

    public final boolean allRevealed() {
        // An empty card array counts as all revealed.
        for (int i = 0; i < itemCards.length; i++) {
            if (!itemCards[i].isOpened()) {
                return false;
            }
        }
        return true;
    }

    public void paintCards(PolygonSpriteBatch polygonSpriteBatch) {
        // The batch blend functions are restored after the reveal rendering, so later drawing in
        // this batch keeps its earlier blending.
        int oldSrcBlend = polygonSpriteBatch.getBlendSrcFunc();
        int oldDestBlend = polygonSpriteBatch.getBlendDstFunc();

        for (int i = 0; i < itemCards.length; i++) {
            itemCards[i].renderReveal(polygonSpriteBatch, GameMap.cameraOffset);
        }

        polygonSpriteBatch.setBlendFunction(oldSrcBlend, oldDestBlend);
    }

    @Override
    public void dispose() {
        // Guards against re-entry. crateScene.clearListeners disposes the scene's views, this one
        // included, which calls back into this method.
        if (isClosing) return;
        isClosing = true;

        if (crateScene != null) crateScene.clearListeners();
        crateScene = null;
        itemCards = null;

        super.dispose();

        // Resetting the flag lets a later dispose run again.
        isClosing = false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {
        // Builds the three cards from crateScene.lootCrate, so the crate must already be rolled.
        // They sit at the screen centre, offset by -300, 0 and +300 on x. The first card gets the
        // overlay's focus.
        itemCards = new CrateRevealScreen[3];
        // Example: screenWidth 1280 puts the cards at x 340, 640 and 940. Each card shows the
        // crate item with its own index.
        itemCards[0] = new CrateRevealScreen(1, (GameManager.screenWidth / 2) - 300, GameManager.screenHeight / 2, crateScene.lootCrate.items[0], this);
        itemCards[1] = new CrateRevealScreen(1, (GameManager.screenWidth / 2) + 0,   GameManager.screenHeight / 2, crateScene.lootCrate.items[1], this);
        itemCards[2] = new CrateRevealScreen(1, (GameManager.screenWidth / 2) + 300, GameManager.screenHeight / 2, crateScene.lootCrate.items[2], this);
        // A new overlay replaces any earlier one, so each call rebuilds both the cards and the
        // overlay.
        this.overlay = new ScreenOverlay();
        overlay.setButtons(itemCards);
        overlay.setFocus(itemCards[0]);
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onKeyDown(int keyCode) {
        if (overlay != null) {
            // The overlay handles the key before the touch target is read.
            overlay.keyDown(keyCode);

            if (keyCode == 118 && overlay.getTouchTarget() != null) {
                // Key 118 acts as a touch on the selected item
                onPointerDrag(0, (int) overlay.getTouchTarget().getScreenX(), (int) overlay.getTouchTarget().getScreenY());
            }
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        if (overlay != null) {
            // Releasing key 118 takes the same path as a tap, so it opens cards or advances just
            // as onPointerUp does.
            overlay.keyUp(keyCode);

            if (keyCode == 118 && overlay.getTouchTarget() != null) {
                // Key 118 acts as a touch on the selected item
                onPointerUp(0, (int) overlay.getTouchTarget().getScreenX(), (int) overlay.getTouchTarget().getScreenY());
            }
        }
    }
}
