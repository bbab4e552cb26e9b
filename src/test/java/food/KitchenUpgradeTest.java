/*
 * Tests kitchen upgrades for a fresh player: how an upgrade's level is stored and capped, the
 * upgrade-all reward, the speed-up price, the list of pending upgrade effects, and the kitchen
 * view with its item cards and reward wheel. Each test starts from HeadlessGame.freshPlayer with
 * deliveries reloaded and cafe bound to restaurant 0. View tests open view 510 through
 * openSecondRestaurantsKitchen and end with leaveKitchen, which puts back the canvas saved at the
 * start and clears UpgradeShopScreen.instance. This keeps those statics from reaching a later
 * test.
 */
package food;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.PreferencesStore;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;
import app.shop.RewardWheel;
import app.shop.UpgradeItemView;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.HeadlessGame;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import vallebex.NotEnoughStarsScreen;

/** Kitchen upgrades (jsonFiles/cafe/corner/upgrades.json): coin costs, deliveries, levels kept. */
class KitchenUpgradeTest {

    RestaurantConfig cafe;

    @BeforeEach
    void freshPlayer() {
        HeadlessGame.freshPlayer();
        // The static list is cleared before load, so no deliveries left in it by an earlier test
        // carry into this one.
        DeliveryManager.pendingDeliveries = null;
        DeliveryManager.load();
        cafe = RestaurantManager.getRestaurant(0);
    }

    /**
     * A name with no entry in upgradeMap yields null, and the card count below counts only
     * non-null results.
     */
    private UpgradeInfo upgrade(String name) {
        return (UpgradeInfo) GameDataLoader.upgradeMap.get(name);
    }

    @Test
    void levelsStopAtTheTopAndUpgradeAllMaxesTheRestaurant() {
        UpgradeInfo machine = upgrade("coffeeMachine");
        // The level asked for is two past the last one, yet the stored preference holds
        // levelCount: with levelCount 5, setLevel(7) stores "5".
        machine.setLevel(machine.levelCount + 2);
        assertEquals("" + machine.levelCount, PreferencesStore.getString("itemUpgradeLevel_coffeeMachine", null));
        assertTrue(machine.isMaxLevel(machine.getCurrentLevel()));

        UpgradeInfo burger = upgrade("burger");
        assertEquals(1, burger.getCurrentLevel());
        // The restaurant is flagged before the IAP reward is granted. After the grant, the burger,
        // which started at level 1, reads its top level.
        PlayerSettings.setUpgradeAllCalledFor(cafe.getRestaurantIndex());
        PlayerSettings.giveReward("upgradeAllKitchenItems", "", "1", "IAP");
        assertTrue(PlayerSettings.hasKitchenItem(cafe.getRestaurantIndex()));
        assertEquals(burger.levelCount, burger.getCurrentLevel());
    }

    @Test
    void speedingUpCostsTheRemainingShareOfTheGemsButAtLeastATenth() {
        // The asserted values fit 25 gems scaled by 50/100 (12.5, rounded up to 13). For 5/100
        // they fit the tenth floor of 2.5, rounded up to 3, instead of 1.25.
        assertEquals(13, UpgradeInfo.computeScaledValue(100, 50, 25));
        assertEquals(3, UpgradeInfo.computeScaledValue(100, 5, 25));
    }

    @Test
    void aPlayedUpgradesEffectLeavesThePendingOnesWithItsRepeats() {
        UpgradeInfo.addPendingVfx("coffeeMachine");
        UpgradeInfo.addPendingVfx("coffeeMachine");
        UpgradeInfo.addPendingVfx("juiceMachine");
        // One removal drops both coffeeMachine entries, so the stored list holds only
        // "juiceMachine".
        UpgradeInfo.removePendingUpgrade("coffeeMachine");
        assertEquals("juiceMachine", PreferencesStore.getString("upgradeVFXPending", null));
        UpgradeInfo.removePendingUpgrade("juiceMachine");
        assertEquals(0, UpgradeInfo.getPendingUpgrades().size());
    }

    @Test
    void theKitchenViewShowsItsItemsAndItsWheelSpinsOnceFreeThenForCoins() {
        // Saved so leaveKitchen can restore it once the kitchen view has replaced the current
        // canvas.
        BaseGameView before = GameManager.currentCanvas;
        UpgradeShopScreen view = openSecondRestaurantsKitchen();
        assertSame(view.upgradeScreen, view.viewStack.lastOrNull());
        // a card for the upgrade of each container the restaurant places and one for the food it makes
        int cards = 0;
        // Each value of the cost map is a placed container id followed by "-level…". The part
        // before "-level" finds the container, whose item upgrade and food upgrade each add a card
        // when they exist.
        for (Object placed : UpgradeShopScreen.soundBank.upgradeCostMap.valueArray()) {
            ContainerInfo container = GameDataLoader.getContainer(((String) placed).split("-level")[0]);
            if (upgrade(container.itemId) != null) cards++;
            if (upgrade(container.createFoodAction) != null) cards++;
        }
        assertEquals(cards, view.upgradeScreen.itemSlots.size());

        RewardWheel wheel = view.upgradeScreen.luckyWheel;
        // The first spin is free. Completing the click and spin animations pays the reward at
        // selectedIndex - 1, a "kind-amount" string: balance 1 for coins, balance 0 for gems, else
        // a booster count.
        assertEquals(0, wheel.getSpinCost());
        wheel.onSpinClicked();
        wheel.animationStateCompleteOfSkeleton(wheel.spinClickAnim);
        wheel.animationStateCompleteOfSkeleton(wheel.spinAnim);
        String[] reward = wheel.currentConfig.rewards[wheel.selectedIndex - 1].split("-");
        int got = reward[0].equals("coins") ? (int) Currency.getBalance(1) : reward[0].equals("gems") ? (int) Currency.getBalance(0) : PlayerSettings.getBoosterCount(reward[0]);
        assertEquals(Integer.parseInt(reward[1]), got);
        assertEquals(100, wheel.getSpinCost());

        // claimed; the second spin costs coins the player may not have
        wheel.onSpinClicked();
        // Completing the claim animations ends the free spin's round, and the next spin is priced
        // at 100.
        wheel.animationStateCompleteOfSkeleton(wheel.spinClaimClickAnim);
        wheel.animationStateCompleteOfSkeleton(wheel.spinRewardAnim);
        // This leaves the coin balance, read below through getBalance(1), at 0, so the 100-coin
        // spin can't be paid and the reward screen comes up instead of a spin.
        Currency.setBalance(0, 1);
        wheel.onSpinClicked();
        assertEquals(0f, Currency.getBalance(1));
        assertSame(view.rewardScreen, view.currentView);
        // its PLAY LEVEL, pressed: the popup leaves the kitchen on top
        view.processPendingView();
        // The press and exit completions close the popup, and processPendingView applies the
        // change so the kitchen's upgrade screen is back on top.
        view.rewardScreen.onAnimationComplete(NotEnoughStarsScreen.pressId);
        view.rewardScreen.onAnimationComplete(NotEnoughStarsScreen.exitId);
        view.processPendingView();
        assertSame(view.upgradeScreen, view.viewStack.lastOrNull());
        leaveKitchen(before);
    }

    @Test
    void aCardChargesTheNextLevelsPriceOnceItsUpgradeEffectHasPlayed() {
        BaseGameView before = GameManager.currentCanvas;
        UpgradeShopScreen view = openSecondRestaurantsKitchen();
        UpgradeItemView card = (UpgradeItemView) view.upgradeScreen.itemSlots.get(0);
        // Both prices are read before buying, so the balance checks compare 400 coins against
        // known costs.
        int second = card.upgradeData.getCost(2, cafe), third = card.upgradeData.getCost(3, cafe);
        Currency.addAmount(400, 1);

        // the tapped card's click ends: level 2 bought; the card asks the next price when the effect's event comes
        card.animationStateCompleteOfSkeleton(card.clickAnimId);
        // The first click's completion buys level 2 at the second-level price.
        assertEquals(400f - second, Currency.getBalance(1));
        // The loop runs up to 120 frames, until the card's price moves off the level-2 cost. The
        // second click then pays the level-3 price.
        for (int i = 0; i < 120 && card.regularCost == second; i++) GameManager.instance.update();
        card.animationStateCompleteOfSkeleton(card.clickAnimId);
        assertEquals(400f - second - third, Currency.getBalance(1));
        assertEquals(3, card.upgradeData.getCurrentLevel());
        leaveKitchen(before);
    }

    /** The kitchen view (510) of the second restaurant, opened as the map opens it. */
    private UpgradeShopScreen openSecondRestaurantsKitchen() {
        // The map's restaurant preference and the sound bank are set first, because view 510 reads
        // them when it opens.
        PreferencesStore.putString("currentMetaRestaurant", "2");
        UpgradeShopScreen.soundBank = cafe;
        GameSettings.switchToView(510);
        UpgradeShopScreen view = (UpgradeShopScreen) GameManager.currentCanvas;
        // Applies the view the switch queued, so the caller receives the kitchen with its screens
        // in place.
        view.processPendingView();
        return view;
    }

    /** What the game releases when it leaves the view. */
    private static void leaveKitchen(BaseGameView before) {
        GameAssets.releaseAll();
        UpgradeShopScreen.instance = null;
        GameManager.currentCanvas = before;
    }

    @Test
    void anUpgradeKitchenLevelOpensItsKitchenFromTheClearScreenAndTheFirstClosePlaysOn() {
        // A range of {1, 1} marks level 1 as a level whose clear screen opens the kitchen. It is
        // set back to null after the test.
        GameSettings.showUpgradeKitchenLevelRange = new int[]{1, 1};
        BaseGameView before = GameManager.currentCanvas;
        assertTrue(HeadlessGame.playLevel());
        UpgradeShopScreen kitchen = GameplayView.instance.upgradeShopScreen;
        assertFalse(kitchen.isActive());

        // the clear screen's upgrade tap: the door plays, then the kitchen of level 1's restaurant
        GameplayView.onSaveDone(true, 1, 1, "ScreenLevelClear");
        assertTrue(kitchen.isBusy());
        // The door animation plays first; the loop runs up to 600 frames, until the upgrade screen
        // reaches the top of the stack.
        for (int i = 0; i < 600 && kitchen.viewStack.lastOrNull() != kitchen.upgradeScreen; i++) GameManager.instance.update();
        assertSame(kitchen.upgradeScreen, kitchen.viewStack.lastOrNull());
        assertSame(RestaurantManager.findRestaurantForLevel(1), UpgradeShopScreen.soundBank);

        // closed: the gameplay goes on (view 500), later closes go to the map
        kitchen.upgradeScreen.onScreenClosed();
        // Closing the kitchen the first time queues the gameplay view (500) rather than the map,
        // and loading has ended.
        assertEquals(500, GameplayView.instance.pendingId);
        assertFalse(UpgradeShopScreen.isLoading);
        GameSettings.showUpgradeKitchenLevelRange = null;
        // onResume runs after the range is cleared, so the resumed gameplay doesn't treat level 1
        // as an upgrade-kitchen level again.
        GameplayView.instance.onResume();
        GameAssets.releaseAll();
        GameManager.currentCanvas = before;
    }
}
