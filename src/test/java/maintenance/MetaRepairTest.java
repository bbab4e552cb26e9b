/*
 * Tests the upkeep manager for built restaurants against a fresh player. Before any restaurant
 * counts as built, no reward is generated. Once one does, a single generation call sets a reward
 * due two hours later and a repair of one of restaurant 1's items due three and a half hours
 * later. A second call keeps the reward that is already waiting. The second test checks that the
 * first maintenance rate stops at its maxRestaurant, and that reward generation applies with one
 * restaurant built but not after nine more.
 */
package maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.economy.PlayerSettings;
import app.restaurant.UpgradeItemInfo;
import com.taltavik.newgameproject.HeadlessGame;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Upkeep of built restaurants (jsonFiles/metaRepair.json): rewards over time and items to repair. */
class MetaRepairTest {

    /**
     * One hour in milliseconds, so due times can be compared with System.currentTimeMillis bounds.
     */
    static final long HOUR = 3600000L;

    @BeforeEach
    void freshPlayer() {
        // The player is reset before the manager loads, so the load reads the reset state rather
        // than what a previous test left behind.
        HeadlessGame.freshPlayer();
        MetaRepairManager.load();
    }

    /**
     * Marks restaurant 1 completed, raises the built count and makes restaurant 2 current, the
     * state the player is left in once the first restaurant is finished.
     */
    private void firstRestaurantBuilt() {
        PlayerSettings.setMetaCompleted(1);
        PlayerSettings.incrementMetaCompleted();
        PlayerSettings.setCurrentMetaRestaurant(2);
    }

    @Test
    void aBuiltRestaurantEarnsARewardAndLaterNeedsARepairOfOneOfItsItems() {
        // With nothing built, generation leaves no reward.
        MetaRepairManager.ensureRewardGeneration();
        assertNull(MetaRepairManager.getCurrentReward());

        firstRestaurantBuilt();
        // The two clock reads bracket the generation call, so each due time must fall between them
        // plus its delay.
        long before = System.currentTimeMillis();
        MetaRepairManager.ensureRewardGeneration();
        long after = System.currentTimeMillis();
        PropertyMap reward = MetaRepairManager.getCurrentReward();
        assertEquals("coins-200,gems-5,coins-50", reward.get("rewards"));
        assertEquals("1", reward.get("restaurantNumber"));
        // due 2 h after the generation, which ran between the two clock reads
        long rewardDue = MetaRepairManager.getRewardTargetTime();
        assertTrue(before + 2 * HOUR <= rewardDue && rewardDue <= after + 2 * HOUR, "reward due at " + rewardDue);

        PropertyMap repair = MetaRepairManager.getCurrentRepair();
        assertEquals("5", repair.get("hammerCost"));
        assertEquals("1", repair.get("restaurantNumber"));
        assertTrue(UpgradeItemInfo.getRestaurantItems(1).containsKey(repair.get("metaItemToRepair")));
        long repairDue = MetaRepairManager.getRepairTargetTime();
        // 7 * HOUR / 2 is 12,600,000 ms, which is three and a half hours.
        assertTrue(before + 7 * HOUR / 2 <= repairDue && repairDue <= after + 7 * HOUR / 2, "repair due at " + repairDue);
        assertFalse(MetaRepairManager.isRepairReady());

        // Setting the stored repair target one millisecond in the past makes the repair ready
        // without waiting.
        PreferencesStore.putString("currentMetaRepair_targetTime", "" + (System.currentTimeMillis() - 1));
        assertTrue(MetaRepairManager.isRepairReady());
        // a second call keeps the reward already waiting
        MetaRepairManager.ensureRewardGeneration();
        assertEquals("1", MetaRepairManager.getCurrentReward().get("restaurantNumber"));
    }

    @Test
    void ratesAndRewardsApplyOnlyToTheNumberOfRestaurantsBuiltTheyCover() {
        MaintenanceRate rate = (MaintenanceRate) MetaRepairManager.maintenanceRates.get(0);
        assertTrue(MetaRepairManager.pickMaintenanceRate(rate.maxRestaurant).appliesTo(rate.maxRestaurant));
        assertNull(MetaRepairManager.pickMaintenanceRate(rate.maxRestaurant + 1));
        assertNull(MetaRepairManager.pickRewardGeneration());

        firstRestaurantBuilt();
        assertNotNull(MetaRepairManager.pickRewardGeneration());
        // Nine more increments put the built count beyond every reward-generation range, so none
        // is picked.
        for (int i = 0; i < 9; i++) PlayerSettings.incrementMetaCompleted();
        assertNull(MetaRepairManager.pickRewardGeneration());
    }
}
