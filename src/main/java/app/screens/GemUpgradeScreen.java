/*
 * Shows a panel, over the game map, that offers to cover a shortfall in one currency by spending
 * another, with the flow driven by Spine animations. onResume reads the costs from
 * upgradeController through loadCurrency, so the controller must be set before it runs, and then
 * plays the enter animation. Button taps only start click animations. The real work runs in
 * onAnimationComplete as each animation finishes, so a purchase happens when the OK-click
 * animation ends and the screen pops itself when the exit animation ends. attemptPurchase spends
 * the currencies and sets flags that the exit handler and onLoad read later.
 */
package app.screens;

import analytics.Analytics;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.collections2.ObjectMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect.LevelStartScreen;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.platform.SpineAnimationPlayer;
import food.TutorialManager;

public class GemUpgradeScreen extends GameScreen implements SkeletonListener {

    /**
     * Animation ids are hashed names, compared against panel.animationIndex and against the ids
     * passed to onAnimationComplete.
     */
    public static final int ENTER_ANIM = PlatformService2.hashString("enter");
    public static final int IDLE_ANIM = PlatformService2.hashString("idle");
    public static final int EXIT_ANIM = PlatformService2.hashString("exit");
    public static final int OK_CLICK_ANIM = PlatformService2.hashString("okClick");
    public static final int CLOSE_CLICK_ANIM = PlatformService2.hashString("closeClick");
    /**
     * Filled by loadCurrency: regularCurrency is the type 1 balance, requiredCost and hammerCount
     * come from upgradeController, and premiumCost is the type 0 amount a purchase charges.
     */
    public int regularCurrency;
    public int premiumCost;
    public int requiredCost;
    public int hammerCount;
    public int missingRegular;
    /**
     * Set true by a successful attemptPurchase; the EXIT_ANIM handler reads and clears it to
     * decide whether to notify the owner about hammerCount.
     */
    public boolean purchaseCanceled = false;
    public AnimatorImpl buttonGroup;
    public BitmapFont font;
    public Bone coinBone;
    public Bone diamondBone;
    public final Bone gemCostBone;
    public final Bone coinCostBone;
    public SpineAnimationPlayer panel;
    /**
     * Set true only after attemptPurchase has spent the currencies; onLoad then resets
     * upgradeController, and onResume clears the flag.
     */
    public boolean insufficientFunds;
    public CrateEntry upgradeController;

    public GemUpgradeScreen(int id, BaseGameView owner, String screenName) {
        super(id, owner, screenName);

        // The panel skeleton comes from the assets loaded here, so this call must come before the
        // player is built.
        GameAssets.loadSaveMePanels();
        panel = new SpineAnimationPlayer(this, GameAssets.notEnoughCoinsSkeleton);
        // Button hit areas are read from the same skeleton, so they follow the panel's animation.
        buttonGroup = new AnimatorImpl(panel.skeleton);

        panel.setAnimationLooping(ENTER_ANIM, false);
        coinBone = panel.skeleton.findBone("Coin");
        diamondBone = panel.skeleton.findBone("diamond");
        gemCostBone = panel.skeleton.findBone("gemCost");
        coinCostBone = panel.skeleton.findBone("coinCost");

        // This first update poses the bones before any draw reads their world positions.
        panel.update();
        buttonGroup.update();
        font = GameSettings.brownFont;

    }

    /**
     * Swaps the text and button attachments by the controller's key; a null key counts as upgrade,
     * and any key other than upgrade or spin leaves the current attachments in place.
     */
    private void updateButtonsForItem() {
        String key = upgradeController.getKey();
        if (key == null || key.equals("upgrade")) {
            panel.skeleton.setAttachment("text", "upgradeText");
            panel.skeleton.setAttachment("button", "upgrade");
        } else if (key.equals("spin")) {
            panel.skeleton.setAttachment("text", "spinText");
            panel.skeleton.setAttachment("button", "spin");
        }
    }

    @Override
    public void drawScreen(PolygonSpriteBatch polySprite) {
        // The map is painted behind the panel only when a map instance exists.
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().paint2(polySprite);
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polySprite) {
        SpineAnimationPlayer.draw(polySprite, panel.skeleton);
        buttonGroup.draw(polySprite, Vector32.ZERO);
        // Amounts from loadCurrency are drawn at the bones' world positions and scaled by their X
        // scale, so they move with the animation; the premium figure is lowered by half a line
        // height.
        font.drawCentered(polySprite, "~" + regularCurrency, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
        font.drawScaled(polySprite, "|" + premiumCost, diamondBone.getWorldX(), diamondBone.getWorldY() - font.lineHeight/2, diamondBone.getScaleX());

        // While sparks are active or the owner is paused, the type 0 figure uses
        // Currency.getPcDisplay, but only when that value is lower than the real balance, so at
        // those times it never shows more than is held.
        int currency = (int) Currency.getBalance(0);
        if(SparkEmitter.active || owner.isPaused){
            final int temp = Currency.getPcDisplay();
            if(temp < Currency.getBalance(0))
                currency = temp;
        }

        String goldCount = GameUtils.formatCount(currency);
        GameSettings.whiteFont.drawOnBone(polySprite, "" + goldCount, gemCostBone);

        // The type 1 balance is read fresh each frame, unlike regularCurrency, which keeps the
        // value from the last loadCurrency.
        String coinCount = GameUtils.formatCount((int) (Currency.getBalance(1)));
        GameSettings.whiteFont.drawOnBone(polySprite, "" + coinCount, coinCostBone);
    }

    @Override
    public void onPointerDown(int id, int x, int y) {

    }

    @Override
    public void onPointerDrag(int id, int x, int y) {

    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // Taps count only in the idle loop, so input during the enter, click or exit animations is
        // ignored.
        if (panel.animationIndex == IDLE_ANIM) {
            String buttonName = buttonGroup.getButtonAt(x, y);
            if (buttonName.equals("gem_box")) {
                // The gem box leaves at once, with no exit animation: it shows the promo screen
                // and asks the owner to switch to its default view.
                GameSettings.showFirstPromoScreen();
                owner.setPendingView(owner.getDefaultView());
            } else if (buttonName.equals("closeBox")) {
                panel.setAnimationLooping(CLOSE_CLICK_ANIM, false);
            } else if (buttonName.equals("upgradeBox")) {
                panel.setAnimationLooping(OK_CLICK_ANIM, false);
            }
        }
    }

    @Override
    public void updateScreen() {
        panel.skeleton.setX(GameManager.screenWidth / 2);
        panel.skeleton.setY(GameManager.screenHeight / 2);

        panel.update();
        buttonGroup.update();

    }

    @Override
    public void onKeyEvent(int keyCode, String eventType) {

    }

    @Override
    public void onCommand(int command, int eventCode, String[] arguments) {

    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Completion chain: enter and OK click fall back to the idle loop, close click leads to
        // exit, and exit ends the screen.
        if (animationId == ENTER_ANIM) {
            panel.setAnimationLooping(IDLE_ANIM, true);
        } else if (animationId == OK_CLICK_ANIM) {
            panel.setAnimationLooping(IDLE_ANIM, true);
            // Idle is set before the purchase, so a failed attempt leaves the panel ready for
            // input, while a successful one replaces idle with the exit animation.
            attemptPurchase();
        } else if (animationId == CLOSE_CLICK_ANIM) {
            panel.setAnimationLooping(EXIT_ANIM, false);
        } else if (animationId == EXIT_ANIM) {
            // Only after a successful purchase is a positive hammerCount reported to the owner
            // with code 4; it is then zeroed so it is sent once.
            if (purchaseCanceled) {
                purchaseCanceled = false;
                if (hammerCount > 0) {
                    owner.onViewChanged(4, hammerCount);
                    hammerCount = 0;
                }

            }
            // Every exit pops the view, whether it was reached by purchase, close or back.
            owner.popView();
        }
    }

    /**
     * Recomputes every amount from the controller and the type 1 balance, clamping a negative
     * index or count to zero. missingRegular is negative when the balance already covers the cost.
     * For example, requiredCost 500 and a balance of 300 give missingRegular 200, and premiumCost
     * becomes Currency.unitsNeeded(200) plus the count.
     */
    public final void loadCurrency() {
        hammerCount = 0;
        regularCurrency = (int) Currency.getBalance(1);
        requiredCost = upgradeController.getIndex();
        int premiumRemainder = upgradeController.getCount();
        hammerCount = upgradeController.getCost();

        if (premiumRemainder < 0) {
            premiumRemainder = 0;
        }
        if (requiredCost < 0) {
            requiredCost = 0;
        }
        missingRegular = requiredCost - regularCurrency;
        premiumCost = Currency.unitsNeeded(missingRegular) + premiumRemainder;

    }

    public final void attemptPurchase() {
        // Costs are recomputed here so the check uses the balances at the moment of purchase
        // rather than those read in onResume.
        loadCurrency();
        // With enough type 0 balance, the whole type 1 balance read by loadCurrency is spent along
        // with premiumCost, and both are reported as sinks; hammerCount of type 4 is spent and
        // reported only when positive.
        if (Currency.getBalance(0) >= premiumCost) {
            insufficientFunds = true;
            Currency.spend(regularCurrency, 1);
            Currency.spend(premiumCost, 0);

            Currency.reportCurrencySink("currencyPremium", premiumCost, "NotEnoughCoinsScreen", LevelInfo.buildLevelId());
            Currency.reportCurrencySink("currencyRegular", regularCurrency, "NotEnoughCoinsScreen", LevelInfo.buildLevelId());

            if (hammerCount > 0) {
                Currency.spend(hammerCount, 4);
                Currency.reportCurrencySink("currencyHammer", hammerCount, "NotEnoughCoinsScreen", LevelInfo.buildLevelId());
            }

            // These flags drive the exit handler and the next onLoad.
            purchaseCanceled = true;
            panel.setAnimationLooping(EXIT_ANIM, false);
        } else {
            // When the type 0 balance falls short nothing is spent: the owner's ad listener is
            // cleared and the panel stays idle.
            owner.setAdListener(null);
        }
    }

    @Override
    public void onLoad() {
        // After a completed purchase the controller is reset on the next load.
        if (insufficientFunds) {
            upgradeController.reset();
        }
    }

    @Override
    public void onUnload() {

    }

    @Override
    public void onPause() {
        // Releases the panel and buttons and drops the references; onResume dereferences panel and
        // upgradeController, so both must be non-null again before it runs.
        upgradeController = null;
        coinBone = null;
        diamondBone = null;
        font = null;
        if (panel != null) {
            panel.disposeResources();
        }
        panel = null;
        if (buttonGroup != null) {
            buttonGroup.dispose();
        }
        buttonGroup = null;
    }

    @Override
    public void onResume() {
        // Both flags are cleared so each new showing starts with no purchase recorded.
        insufficientFunds = false;
        purchaseCanceled = false;

        loadCurrency();
        updateButtonsForItem();
        // Restarting enter makes the panel replay its entry on every resume, and the updates pose
        // the skeleton before the first draw.
        panel.setAnimationLooping(ENTER_ANIM, false);
        panel.update();

        panel.update();

    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onBack() {
        // Back is ignored while the tutorial requests an exit and otherwise works only from the
        // idle loop; it plays exit without a purchase, so no hammer notification follows.
        if (TutorialManager.getInstance().isExitRequested()) return;
        if (panel.animationIndex == IDLE_ANIM) {
            panel.setAnimationLooping(EXIT_ANIM, false);
        }
    }

    @Override
    public void sendAnalyticsView() {
        try {
            // Any exception while building the event, such as from a null controller, is logged,
            // and the view is then not sent.
            ObjectMap data = new ObjectMap();
            data.put("ScreenName", this.screenName);
            data.put("item", "" + upgradeController.getLabel());
            data.put("winCount", "" + PlayerSettings.getWins());
            data.put("loseCount", "" + PlayerSettings.getLosses());
            data.put("level", "" + LevelInfo.buildLevelId());
            // The level objective is added only while gameplay or the level start screen is
            // active.
            if (GameManager.currentCanvas instanceof GameplayView || LevelStartScreen.isScreenActive) {
                data.put("levelObjective", LevelManager.getCurrentLevel().getGoalsCsv(LevelManager.getCurrentStars()));
            }
            Analytics.logView("game_view_screen", data, false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }

    }
}
