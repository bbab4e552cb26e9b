package app.restaurant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.PreferencesStore;
import app.economy.Currency;
import app.economy.PlayerSettings;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.MetaItemEntity;
import food.DeliveryManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Building a restaurant's items on the meta map: costs in hammers/coins, deliveries, completion. */
class MetaBuildingTest {

    RestaurantConfig first;

    @BeforeEach
    void freshPlayer() {
        HeadlessGame.freshPlayer();
        DeliveryManager.pendingDeliveries = null;
        DeliveryManager.load();
        first = RestaurantManager.getRestaurant(0);
    }

    /** What MetaDeliveryScreen does for "Build": check, pay, start the delivery, raise the level. */
    private int build(UpgradeItemInfo item, int level) {
        UpgradeCost cost = item.getCost(level);
        float[] factors = first.getMetaUpgradeCostMultipliers(level);
        int check = cost.checkAffordability(factors);
        if (check != 3) return check;
        cost.payCost(factors, "ScreenMetaUpgrade");
        DeliveryManager.addDelivery(item.name, level, item.getDeliveryTime(level), "MetaItem-Rest" + item.restaurantId, 4000, "metaDelivery");
        PreferencesStore.putString(item.getStorageKey(), "" + level);
        return check;
    }

    @Test
    void hammersBuildAnItemWhoseDeliveryIsCollectedAfterASpeedUp() {
        UpgradeItemInfo counter = UpgradeItemInfo.getItem(1, "counter");
        assertEquals(2, counter.levelCount);
        assertEquals(4, build(counter, 1));
        Currency.addAmount(7, 4);

        assertEquals(3, build(counter, 1));
        assertEquals(2, (int) Currency.getHcBalance());
        assertTrue(DeliveryManager.hasMatch(counter));
        assertEquals(60000, counter.getDeliveryTime(1));

        // "FINISH NOW": the running delivery is delivered at once and waits to be collected
        DeliveryManager.deliverByName(counter.name);
        assertTrue(DeliveryManager.isFinishedByName(counter.name));
        DeliveryManager.finishDeliveryByName(counter.name);
        assertFalse(DeliveryManager.matchesAny(counter));

        PreferencesStore.flushAll();
        DeliveryManager.pendingDeliveries = null;
        DeliveryManager.load();
        assertFalse(DeliveryManager.matchesAny(counter));
        assertEquals("1", PreferencesStore.getString(counter.getStorageKey(), "0"));
        assertEquals("2.0", PreferencesStore.getString("HC", null));
    }

    @Test
    void aDeliveryThatRanOutMeanwhileIsReadyOnTheNextStart() {
        UpgradeItemInfo table = UpgradeItemInfo.getItem(1, "table");
        DeliveryManager.addDelivery(table.name, 1, -5000, "MetaItem-Rest1", 4000, "metaDelivery");
        DeliveryManager.addDelivery("burger", 2, 60000, "kitchen", 2000, "kitchenDelivery");
        DeliveryManager.pendingDeliveries = null;
        DeliveryManager.load();
        assertTrue(DeliveryManager.isFinishedByName(table.name));
        assertEquals(table.name, DeliveryManager.findAvailable(first).buildingName);
        assertNull(DeliveryManager.findAvailable(RestaurantManager.getRestaurant(1)));
        assertTrue(DeliveryManager.containsName("burger"));
    }

    @Test
    void costsParseByLetterAndHammersAreCheckedFirst() {
        UpgradeCost mixed = new UpgradeCost("10h-50c");
        assertEquals(10, mixed.hammerCost);
        assertEquals(50, mixed.regularCost);
        assertEquals(-1, mixed.premiumCost);
        assertEquals(500, new UpgradeCost("500").regularCost);
        assertEquals(3, new UpgradeCost("3g").premiumCost);

        float[] none = {1, 1, 1};
        assertEquals(4, mixed.checkAffordability(none));
        Currency.addAmount(10, 4);
        assertEquals(2, mixed.checkAffordability(none));
        Currency.addAmount(50, 1);
        assertEquals(3, mixed.checkAffordability(none));
        assertEquals(124, new UpgradeCost("100c").regularAmount(1.234f));

        UpgradeCost both = new UpgradeCost("5g-120c");
        Currency.setBalance(0, 1);
        // 120 missing coins cost 3 gems (50 coins a gem, rounded up) on top of the 5
        Currency.setBalance(8, 0);
        assertEquals(2, both.checkAffordability(none));
        Currency.setBalance(7, 0);
        assertEquals(1, both.checkAffordability(none));
    }

    @Test
    void itemsNameTheirRequirementAndCountWhatIsLeftToPay() {
        UpgradeItemInfo table = UpgradeItemInfo.getItem(1, "table");
        assertEquals("counter", table.requiredItem);
        assertEquals(1, table.requiredLevel);
        assertEquals(15, table.getCost(5).hammerCost);
        assertEquals("counter,table", UpgradeItemInfo.restaurantItemNames.get(1));

        assertEquals(40, UpgradeItemInfo.getRemainingCosts(first)[0]);
        Currency.addAmount(39, 4);
        assertFalse(UpgradeItemInfo.canAffordRemaining(first));
        DeliveryManager.addDelivery("counter", 1, 60000, "MetaItem-Rest1", 4000, "metaDelivery");
        assertEquals(35, UpgradeItemInfo.getRemainingCosts(first)[0]);
        assertEquals(40, UpgradeItemInfo.getRemainingCosts(first)[1]);
        assertTrue(UpgradeItemInfo.canAffordRemaining(first));
    }

    @Test
    void aRestaurantWithEveryItemBuiltIsCompletedAndTheNextOneOpens() {
        PreferencesStore.putString("buildItem_rest_1_counter", "2");
        UpgradeItemInfo.load();
        assertFalse(PlayerSettings.isMetaCompleted(1));
        PreferencesStore.putString("buildItem_rest_1_table", "2");
        UpgradeItemInfo.load();
        assertTrue(PlayerSettings.isMetaCompleted(1));

        assertEquals(2, MetaItemEntity.updateRestaurantLevel(first));
        assertEquals(2, PlayerSettings.getCurrentMetaRestaurant());
        assertEquals(1, PlayerSettings.getNoOfMetaCompleted());
        // the last restaurant keeps the player where he is
        assertEquals(2, MetaItemEntity.updateRestaurantLevel(RestaurantManager.getRestaurant(1)));
        assertEquals(2, PlayerSettings.getCurrentMetaRestaurant());
    }
}
