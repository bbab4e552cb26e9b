/*
 * Tests the merge mini-game config read from the valleBex entry of remoteConfigValues: two
 * identical restaurants and a level range of 2-5. Recipe chains give each food's next food and its
 * level, and orders are drawn from the recipes. Serving every customer of a restaurant moves play
 * to the next one, and saved progress survives a reload. setUp clears the cached current
 * restaurant before loading, and tearDown drops the remote values again.
 */
package vallebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections2.ObjectMap;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.HeadlessGame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job: the merge mini-game's rules (restaurants, merges, orders, progress) from its config. */
class ValleBexConfigTest {

    /**
     * Each restaurant has two customers, the recipe chains bun→burger→meal and bean→coffee, and
     * one easy difficulty whose only weighted food level is level1.
     */
    private static final String RESTAURANT = "{\"inAPK\": true, \"noOfCustomers\": 2, \"customerWavePattern\": \"1,1\","
            + " \"orderPattern\": \"1\", \"handCraftedOrders\": [], \"recipes\": [[\"bun\", \"burger\", \"meal\"], [\"bean\", \"coffee\"]],"
            + " \"difficulty\": {\"easy\": {\"coinsInWallet\": \"0-100\", \"cost\": 5, \"foodLevelProbability\": {\"level1\": \"100%\"}}}}";

    @BeforeEach
    void setUp() {
        HeadlessGame.freshPlayer();
        GameSettings.remoteConfigValues = new ObjectMap();
        GameSettings.remoteConfigValues.put("valleBex", "{\"enable\": true, \"levelRange\": \"2-5\", \"restaurant1\": "
                + RESTAURANT + ", \"restaurant2\": " + RESTAURANT + "}");
        // The cached restaurant is cleared, so load picks the current one from this fresh config.
        ValleBexConfig.currentRestaurant = null;
        ValleBexConfig.load();
    }

    @AfterEach
    void tearDown() {
        GameSettings.remoteConfigValues = null;
    }

    @Test
    void equalFoodsMergeIntoTheNextOfTheirRecipe() {
        LevelData data = ValleBexConfig.getCurrentRestaurant();
        assertEquals("restaurant1", data.levelName);
        assertEquals("burger", data.getNextFood("bun"));
        assertEquals("meal", data.getNextFood("burger"));
        assertNull(data.getNextFood("meal"), "the last of a recipe merges no further");
        // burger is the second food of its chain, so its level is 2.
        assertEquals(2, data.getFoodLevel("burger"));
        // the only weighted level is 1, so an order is a recipe's first food
        String order = data.pickOrder(data.getGeneratorConfig(40));
        assertTrue(order.equals("bun") || order.equals("bean"), order);
        // Level 2 is the inclusive lower bound of the range "2-5", and level 6 lies beyond its
        // upper bound.
        assertTrue(ValleBexConfig.isInLevelRange(2));
        assertFalse(ValleBexConfig.isInLevelRange(6));
    }

    @Test
    void servingEveryCustomerMovesPlayToTheNextRestaurant() {
        LevelData first = ValleBexConfig.getCurrentRestaurant();
        first.saveGrid("[bun]");
        // Two served customers equal noOfCustomers, so restaurant1 counts as cleared and the next
        // call returns restaurant2.
        first.setCustomersServed(2);

        LevelData next = ValleBexConfig.getCurrentRestaurant();
        assertEquals("restaurant2", next.levelName);
        assertTrue(first.isRestaurantCleared());

        // progress survives a reload of the config
        ValleBexConfig.load();
        // Index 0 is restaurant1, whose saved grid is read back after the reload.
        assertEquals("[bun]", ValleBexConfig.restaurants.get(0).getSavedGrid());
        assertEquals("restaurant2", ValleBexConfig.getCurrentRestaurant().levelName);
    }
}
