/*
 * Shows a popup over the game map that buys or unlocks one special customer, and can also show a
 * preview skeleton of that customer. The main skeleton runs enter, then a looping idle, then an OK
 * or close click animation, then exit, and onAnimationComplete moves it from step to step; taps
 * and back act only while idle plays. applyStateAnims picks the animation set from
 * customer.purchased again after each purchase and resume. onUnload, which the constructor also
 * calls, builds the players and bones, and onPause releases them; onResume uses mainView, so
 * onUnload must run again after an onPause. When the owning view is a LevelSelectScreen, hasTimer
 * turns on the preview and the time text, and lets the OK button buy the customer.
 */
package app.normetia;

import collision.AnimatorImpl;

import app.collections.PreferencesStore;
import app.collections.PlatformService2;

import app.objects.SkeletonHolder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

import app.economy.Currency;

import app.levelselect.LevelSelectScreen;

import autocomplete.DebugManager;

public class NormeTiaScreen extends GameScreen {

    /**
     * Static and shared by all instances: 1 means an unlock is pending, and onResume moves it to 2
     * and saves it in preferences.
     */
    public static int unlockState = 0;

    public static final int purchasedEnter = PlatformService2.hashString("purchased_enter");
    public static final int purchasedIdle = PlatformService2.hashString("purchased_idle");
    public static final int purchasedExit = PlatformService2.hashString("purchased_exit");

    public static final int customerUnlockEnter = PlatformService2.hashString("customerUnlock_enter");
    public static final int customerUnlockIdle = PlatformService2.hashString("customerUnlock_idle");
    public static final int customerUnlockExit = PlatformService2.hashString("customerUnlock_exit");

    public static final int okClick = PlatformService2.hashString("okClick");
    public static final int closeClick = PlatformService2.hashString("closeClick");

    public static final int previewHappy = PlatformService2.hashString("preview_happy");
    public static final int previewIdle = PlatformService2.hashString("preview_idle");

    /**
     * Current animation set; all three are 0 until applyStateAnims runs.
     */
    public int enterAnim = 0;
    public int idleAnim = 0;
    public int exitAnim = 0;

    /**
     * Created only by showPreview, so it stays null without hasTimer; drawing and updating check
     * for null.
     */
    public SpineAnimationPlayer unlockView;
    public SpineAnimationPlayer mainView;
    public AnimatorImpl ui;
    public Bone customerBone;
    public Bone costBone;
    public Bone timeBone;
    public NormeTia customer;
    public boolean hasTimer;
    public final String timeText = "21h 30m";

    public static Boolean isUnlockPending() {
        return unlockState == 1;
    }

    public NormeTiaScreen(int nextScreenId, BaseGameView view, String debugLabel, NormeTia cust) {
        super(nextScreenId, view, debugLabel);
        customer = cust;
        if (view instanceof LevelSelectScreen) {
            hasTimer = true;
        }
        // Builds the players, ui and bones at once so the screen can draw before any resume.
        onUnload();
    }

    private void applyStateAnims() {
        if (customer.purchased) {
            enterAnim = purchasedEnter;
            idleAnim = purchasedIdle;
            exitAnim = purchasedExit;
        } else {
            enterAnim = customerUnlockEnter;
            idleAnim = customerUnlockIdle;
            exitAnim = customerUnlockExit;
        }
    }

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        // Paints the map behind the popup, or nothing if no map instance exists.
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().paint2(polygonSpriteBatch);
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        SpineAnimationPlayer.draw(polygonSpriteBatch, mainView.skeleton);
        ui.render(polygonSpriteBatch, Vector32.ZERO);

        if (unlockView != null) {
            SpineAnimationPlayer.draw(polygonSpriteBatch, unlockView.skeleton);
        }

        // A purchased customer shows "OK" on the cost bone; otherwise the price and the time text
        // are shown.
        if (customer.purchased) {
            GameSettings.whiteFont.drawOnBone(polygonSpriteBatch, "OK", costBone);
        } else {
            GameSettings.whiteFont.drawOnBone(polygonSpriteBatch, "| " + customer.cost, costBone);
            GameSettings.brownFont.drawOnBone(polygonSpriteBatch, timeText, timeBone);
        }

        if (DebugManager.topLevelDebug) {
            Bitmap.drawTextRed(polygonSpriteBatch, PlatformService2.getCachedString(mainView.animationIndex), GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f);
        }
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        // Taps during enter, exit or a click animation are ignored, so one click cannot start
        // twice.
        if (mainView.animationIndex != idleAnim) return;

        String boxName = ui.hitTest(x, y);
        if (boxName.equals("close_box")) {
            // The click animations are one-shot; their action runs when onAnimationComplete
            // reports them finished.
            mainView.setAnimationLooping(closeClick, false);
        } else if (boxName.equals("ok_box")) {
            mainView.setAnimationLooping(okClick, false);
        }
    }

    @Override
    public void updateScreen() {
        // Re-centres the skeleton every frame so it follows screen size changes; the preview
        // copies the customer bone's scale and position each frame.
        int midX = GameManager.screenWidth / 2;
        int midY = GameManager.screenHeight / 2;
        mainView.skeleton.setX(midX);
        mainView.skeleton.setY(midY);
        mainView.update();
        ui.refresh();
        if (unlockView != null) {
            unlockView.skeleton.getRootBone().setScale(customerBone.getScaleX());
            unlockView.skeleton.setPosition(customerBone.getWorldX(), customerBone.getWorldY());
            unlockView.update();
        }
    }

    @Override
    public void onKeyDown(int i) {

    }

    @Override
    public void onKeyUp(int i) {

    }

    @Override
    public void onKeyEvent(int keyCode, String value) {

    }

    @Override
    public void onCommand(int command, int gameState, String params[]) {
    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
        switch (mainView.animationIndex) {

        }
    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {

    }

    @Override
    public void onBack() {
        SpineAnimationPlayer spineAnimationPlayer = mainView;
        // Back only starts the exit from idle, so pressing back during another animation does
        // nothing.
        if (spineAnimationPlayer.animationIndex == idleAnim) {
            spineAnimationPlayer.setAnimationLooping(exitAnim, false);
        }
    }

    public final void purchaseCustomer() {
        // Uses customer.cost as it is, with no global multiplier applied.
        int cost = customer.cost;

        if (((int) Currency.getBalance(0)) >= cost) {
            Currency.spend(cost, 0);
            Currency.reportCurrencySink("currencyPremium", cost, customer.id, LevelInfo.buildLevelId());
            SpecialCustomers.markPurchased(customer);
            // Switches to the purchased set, so the enter animation that the caller replays is
            // purchased_enter; on failure the unlock set is kept.
            applyStateAnims();
            DebugManager.logInfo("customer purchased");
        } else {
            ViewSpecialCharacter.instance.showInsufficientCoins(null);
        }
    }

    /**
     * Replaces the shown customer and loads its skeleton from its folder. The preview then
     * switches between the happy and idle animations through onAnimationComplete, because both
     * players report to this screen.
     */
    public void showPreview(NormeTia cust) {
        customer = cust;
        SkeletonHolder holder = GameAssets.createCustomerSkeleton(cust.folderName);
        unlockView = new SpineAnimationPlayer(this, holder);
        unlockView.setAnimationLooping(previewHappy, false);
        unlockView.skeleton.setPosition(customerBone.getWorldX(), customerBone.getWorldY());
        unlockView.update();
        unlockView.skeleton.getRootBone().setScale(customerBone.getScaleX());
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == previewHappy) {
            unlockView.setAnimationLooping(previewIdle, false);
        } else if (animId == previewIdle) {
            unlockView.setAnimationLooping(previewHappy, false);
        }

        // For example, with an unpurchased customer, a timer and enough balance: OK click, then
        // purchase, then purchased_enter, then purchased_idle, then OK again leads to exit and
        // then popView. Without a timer, or once the customer is purchased, OK just exits.
        if (animId == enterAnim) {
            mainView.setAnimationLooping(idleAnim, true);
        } else if (animId == exitAnim) {
            owner.popView();
        } else if (animId == okClick) {
            if (hasTimer && !customer.purchased) {
                purchaseCustomer();
                mainView.setAnimationLooping(enterAnim, false);
            } else {
                mainView.setAnimationLooping(exitAnim, false);
            }
        } else if (animId == closeClick) {
            mainView.setAnimationLooping(exitAnim, false);
        }
    }

    /**
     * Releases both players and the ui and drops their references. onUnload rebuilds them.
     */
    @Override
    public void onPause() {
        SpineAnimationPlayer spineAnimationPlayer = unlockView;
        if (spineAnimationPlayer != null) {
            spineAnimationPlayer.disposeResources();
        }
        unlockView = null;

        spineAnimationPlayer = mainView;
        if (spineAnimationPlayer != null) {
            spineAnimationPlayer.disposeResources();
        }
        mainView = null;

        AnimatorImpl collisions = ui;
        if (collisions != null) {
            collisions.dispose();
        }
        ui = null;
        customerBone = null;
        costBone = null;
        timeBone = null;
    }

    @Override
    public void onResume() {
        // Chooses the set again before restarting enter, so a purchase made elsewhere shows up.
        applyStateAnims();
        mainView.setAnimationLooping(enterAnim, false);
        mainView.update();
        mainView.update();

        if(isUnlockPending()) {
            // The new state is saved as a string.
            unlockState = 2;
            PreferencesStore.putString("showNormeTiaUnlockState", unlockState + "");
        }
    }

    @Override
    public void onLoad() {
        // Only the screen without a timer refreshes the selected card when loaded.
        if(!hasTimer)
            ViewSpecialCharacter.refreshSelectedCard();
    }

    @Override
    public void onUnload() {
        mainView = new SpineAnimationPlayer(this, GameAssets.normeTiaPurchaseSkeleton);

        int midX = GameManager.screenWidth / 2;
        int midY = GameManager.screenHeight / 2;
        mainView.skeleton.setX(midX);
        mainView.skeleton.setY(midY);
        ui = new AnimatorImpl(mainView.skeleton);
        mainView.update();
        mainView.update();
        ui.refresh();

        // customerBone must be found before showPreview, which places the preview at it; timeBone
        // is looked up only when the time text is drawn.
        customerBone = mainView.skeleton.findBone("customer");
        costBone = mainView.skeleton.findBone("customerCost");

        if (hasTimer) {
            showPreview(customer);
            timeBone = mainView.skeleton.findBone("time");
        }

        applyStateAnims();
    }

}
