/*
 * Runs one crate-opening session as a screen that owns three sub-views: opening, reveal and item
 * selection. One of them is active in currentView. The static openCommonCrate, openRareCrate and
 * openLegendaryCrate calls remember the current view id, set crateRarity, switch to view 525 (the
 * id this class passes to super), and arm or clear a delayed sound. createViews then loads the
 * font, rolls the crate, grants or queues its items and takes one crate of that rarity from the
 * player. onStart2 prepares the open and reveal views, makes the open view current and builds the
 * crate animation. Input, update and drawing are forwarded to currentView, a Spine event of the
 * crate animation switches to the reveal view, and clearListeners disposes all of it.
 */
package com.taltavik.newgameproject.shop;

import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import app.collections.SkeletonListener;

import app.economy.PlayerSettings;

import app.entities.AnimationListener;

import app.screens.CrateOpenScreen;
import app.screens.OptionMenu;

import app.shop2.ItemSelectScreen;
import app.shop2.ShopItem;
import app.shop2.ShopManager;

import app.camera.CameraController;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.GameIds.CinematicNodes;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineAnimationPlayer;

import java.io.IOException;

public class CrateShopState extends AnimationListener implements SkeletonListener {

    public LootCrate lootCrate;
    public BitmapFont font;

    public GameScreen openView;
    public GameScreen revealView;
    public GameScreen selectView;

    /**
     * Each switch method calls onLoad on the outgoing view and onResume on the incoming one before
     * replacing this.
     */
    public GameScreen currentView;

    public SpineAnimationPlayer crateAnimation;
    /**
     * Set by startBoxAnimation and cleared when any animation track completes; while set, the
     * crate skeleton is updated and drawn each frame.
     */
    public boolean isBoxAnimating = false;

    // Ids of the crate's items that can be offered for selection
    public ObjectArrayList rewardList;

    /**
     * Stores current scene id before the switch
     */
    public static int savedState;
    /**
     * These statics are set by the openXCrate calls before the view change, because createViews
     * reads them to decide which crate to roll.
     */
    public static LootCrate.CrateRarity crateRarity;
    /**
     * Null means no delayed sound; otherwise updateScreen plays sound 153 once the timer fires,
     * then clears it.
     */
    public static FrameTimer delayTimer;

    public CrateShopState() {
        super(525);
    }

    public static void openCommonCrate(boolean wait) {
        rememberPreviousState();
        crateRarity = LootCrate.CrateRarity.Common;
        // The first visit is recorded both in memory and in the stored preferences.
        PlayerSettings.hasVisitedCrate = true;
        PreferencesStore.putString("hasPlayerVistedCrate", "true");
        GameSettings.changeViewInternal(525);
        startDelay(wait);
    }

    public static void openLegendaryCrate(boolean wait) {
        rememberPreviousState();
        crateRarity = LootCrate.CrateRarity.Legendary;
        GameSettings.changeViewInternal(525);
        startDelay(wait);
    }

    public static void openRareCrate(boolean wait) {
        rememberPreviousState();
        crateRarity = LootCrate.CrateRarity.Rare;
        PlayerSettings.hasVisitedRareCrate = true;
        PreferencesStore.putString("hasPlayerVistedCrateRare", "true");
        GameSettings.changeViewInternal(525);
        startDelay(wait);
    }

    public static void rememberPreviousState() {
        savedState = GameManager.currentCanvas.viewId;
    }

    public static void resetStatic() {

    }

    public static void startDelay(boolean wait) {
        // wait false arms a 0.2f timer; wait true clears any pending timer, so no sound follows.
        if (!wait) {
            delayTimer = new FrameTimer(0.2f);
            delayTimer.start();
        }
        else {
            delayTimer = null;
        }
    }

    // Adds the crate's items that are still unused to the reward list; grants its currencies
    public final void awardItems(LootCrate crate) {
        for (int i = 0; i < crate.items.length; i++) {
            LootCrate.LootItem lootItem = crate.items[i];
            if (ShopManager.containsItem(lootItem.id)) {
                ShopItem shopItem = ShopManager.getItem(lootItem.id);

                // Only stocked items still at their initial count are queued, and addReward
                // ignores an id already in the list.
                if (shopItem.hasQuantity() && shopItem.currentCount == shopItem.initialCount) {
                    addReward(shopItem);
                }
            } else {
                // Anything not in the shop is paid out as currency: PremiumCurrency as gems and
                // any other id as coins, with count turned into a string. So 150 RegularCurrency
                // grants "150" coins.
                PlayerSettings.giveReward(lootItem.id.equals("PremiumCurrency") ? "gems" : "coins", "", "" + lootItem.count, "lootCrate");
            }
        }
    }

    // Id of the view shown after opening a crate of this rarity
    public int getCrateStateId(LootCrate lootCrate) {
        // A null rarity makes this switch throw a NullPointerException rather than return -1.
        switch (lootCrate.rarity) {
            case Common:
                return 527;

            case Rare:
                return 529;

            case Legendary:
                return 528;

            default:
                return -1;
        }
    }

    public void showCrateState() {
        GameSettings.changeViewInternal(getCrateStateId(lootCrate));
    }

    public boolean hasItemsToShow() {
        // rewardList is null before createViews and after clearListeners.
        return rewardList.size() > 0;
    }

    public void showItemSelection() {
        if (currentView != null) currentView.onLoad();

        ItemSelectScreen selectScreen = (ItemSelectScreen) selectView;
        // The cast needs toObjectArray to return a String array of the queued item ids.
        selectScreen.setItems((String[]) rewardList.toObjectArray(), this);

        selectView.onResume();
        currentView = selectView;
    }

    public final void switchToOpenView() {
        if (currentView != null) currentView.onLoad();

        openView.onResume();
        currentView = openView;
    }

    public final void switchToResultView() {
        if (currentView != null) currentView.onLoad();

        revealView.onResume();
        currentView = revealView;
    }

    public final void addReward(ShopItem item) {
        // Ids are compared with contains, so a repeated item is offered once.
        if (rewardList.contains(item.id)) {
            return;
        }
        rewardList.add(item.id);
    }

    public void startBoxAnimation(float x, float y) {
        isBoxAnimating = true;
        // Legendary crates play the VIP box animation and all others the plain box, once. The
        // skeleton is then scaled 3x and placed at x, y.
        if (crateRarity == LootCrate.CrateRarity.Legendary) {
            crateAnimation.setAnimationLooping(AdditiveVFX.VIP_BOX,false);
        }
        else {
            crateAnimation.setAnimationLooping(AdditiveVFX.BOX,false);
        }
        crateAnimation.skeleton.getRootBone().setScale(3.0F);
        crateAnimation.skeleton.setX(x);
        crateAnimation.skeleton.setY(y);
    }

    @Override
    public void onTouchDragged(int n, int x, int y) {
        super.onTouchDragged(n, x, y);
        currentView.onPointerDrag(n, x, y);
    }

    @Override
    public void onTouchDown(int n, int x, int y) {
        super.onTouchDown(n, x, y);
        currentView.onPointerDown(n,x,y);
    }

    @Override
    public void onTouchMoved(int n, int x, int y) {
        super.onTouchMoved(n, x, y);
        // Touch-move events reach the view as onPointerUp, which is where CrateOpenState handles
        // taps.
        currentView.onPointerUp(n,x,y);
    }

    @Override
    public void onKeyPressed(int keycode, int x) {
        super.onKeyPressed(keycode, x);
        currentView.onKeyDown(keycode);
    }

    @Override
    public void onKeyReleased(int keycode, int x) {
        super.onKeyReleased(keycode, x);
        currentView.onKeyUp(keycode);
    }

    public void resize(int width, int height) {
        if (currentView != null) currentView.onViewportChanged(width,height);
    }

    @Override
    public void updateScreen() {
        pendingAction = null;
        super.updateScreen();

        // currentView is first set in onStart2. This method and the input handlers
        // dereference it without a null check.
        currentView.updateScreen();

        if (isBoxAnimating) {
            crateAnimation.update();
        }
        // tickOnce reports the firing once; clearing the timer keeps the sound from being started
        // again.
        if (delayTimer != null && delayTimer.tickOnce()) {
            SoundManager.setSoundLooping(153, false);
            delayTimer = null;
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        isBoxAnimating = false;
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int count) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {
        // Any event from the crate skeleton triggers the switch; its name is not checked.
        switchToResultView();
    }

    @Override
    public void drawFrame(PolygonSpriteBatch polygonSpriteBatch, float v) {
        super.drawFrame(polygonSpriteBatch, v);
        currentView.drawScreen(polygonSpriteBatch);
    }

    @Override
    public void drawSprites(PolygonSpriteBatch polygonSpriteBatch) {
        super.drawSprites(polygonSpriteBatch);
        currentView.drawOverlay(polygonSpriteBatch);

        if (isBoxAnimating) {
            // Blend functions are saved and restored around the skeleton draw, so drawing after it
            // keeps the earlier blending.
            int oldSrcBlend = polygonSpriteBatch.getBlendSrcFunc();
            int oldDestBlend = polygonSpriteBatch.getBlendDstFunc();
            SpineAnimationPlayer.drawWithFlag(polygonSpriteBatch, crateAnimation.skeleton, true);
            polygonSpriteBatch.setBlendFunction(oldSrcBlend, oldDestBlend);
        }
        PlayerSettings.debugDraw(polygonSpriteBatch);
    }

    public boolean disposing = false;
    @Override
    public void clearListeners() {
        // CrateOpenState.dispose calls back into this method, and the flag ends that recursion.
        if (disposing) return;
        disposing = true;

        lootCrate = null;

        if (font != null) font.dispose();
        font = null;

        if (currentView != null) currentView.dispose();
        currentView = null;

        if (openView != null) openView.dispose();
        openView = null;

        if (revealView != null) revealView.dispose();
        revealView = null;

        if (selectView != null) selectView.dispose();
        selectView = null;

        if (crateAnimation != null) crateAnimation.dispose();
        crateAnimation = null;

        if (rewardList != null) rewardList.clear();
        rewardList = null;

        super.clearListeners();

        // Resetting the flag lets a later clearListeners run again.
        disposing = false;
    }

    @Override
    public void createViews() {
        try {
            // CrateOpenState's constructor below measures text with this font, so the font must
            // load first.
            font = new BitmapFont("fonts/white/White");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // rewardList must exist before awardItems fills it.
        rewardList = new ObjectArrayList();

        lootCrate = LootCrate.openCrate(crateRarity);
        awardItems(lootCrate);

        // One crate of the rolled rarity is taken from the player's stock; a null rarity takes
        // none.
        if (crateRarity == LootCrate.CrateRarity.Legendary) {
            PlayerSettings.removeLegendaryCrates(1);
        }
        else if (crateRarity == LootCrate.CrateRarity.Rare) {
            PlayerSettings.removeRareCrates(1);
        }
        else if (crateRarity == LootCrate.CrateRarity.Common) {
            PlayerSettings.removeCommonCrates(1);
        }

        panel = new OptionMenu(2013,
                    ((CinematicNodes) null).getScreenMapFiles(screenId), this);

        openView = new CrateOpenScreen(2024, this);

        revealView = new CrateOpenState(2025, this);

        selectView = new ItemSelectScreen(2026, this);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // CrateOpenState paints its cards with this camera offset.
        GameMap.cameraOffset = new Vector32(CameraController.getLeft(), CameraController.getMaxY());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart2() {
        super.onStart2();

        // CrateOpenState builds its cards in onUnload, which needs the lootCrate rolled in
        // createViews.
        openView.onUnload();
        revealView.onUnload();

        // The open view becomes current only after both views are prepared.
        switchToOpenView();

        GameAssets.loadCrate(false);
        // The crate skeleton data is loaded just before the player is built from it;
        // startBoxAnimation needs this player.
        crateAnimation = new SpineAnimationPlayer(this, GameAssets.crateSkeletonData);
    }
}
