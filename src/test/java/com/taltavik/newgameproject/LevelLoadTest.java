/*
 * Loads levels from the shipped level and restaurant data through LevelManager and checks how a
 * level's goals are read. It covers goal lists chosen by star count, objective strings parsed into
 * type, amount, category and percent flag, and the orders rolled for a serve-dishes goal. It also
 * checks that GameplayView.resetStatics drops the kitchen, queue and food lists a level leaves in
 * static fields. Each test starts from a fresh player.
 */
package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.ObjectArrayList;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import food.Customer;
import food.CustomerOrderBubble;
import food.FoodContainer;
import food.FoodOrder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job: a level loads from the level data (levelInfo.json, restaurantInfo.json, maps). */
class LevelLoadTest {

    @BeforeEach
    void setUp() {
        HeadlessGame.freshPlayer();
    }

    @Test
    void aLevelWithoutTimeOrCustomerLimitGetsTheSpawnersCountAsItsCustomerLimit() {
        LevelManager.startLevelById(0);
        LevelInfo level = LevelManager.getCurrentLevel();
        // Level 1 at one star has neither a time nor a customer limit, so custLimit is appended
        // after earnCoin; its amount, 5, is the spawners' count.
        assertEquals("earnCoin,custLimit", level.getGoalsCsv(1));
        assertEquals(5, level.findGoalOfType(1, 4).amount);
    }

    @Test
    void objectivesParseTimesAndPercents() {
        LevelInfo level = LevelManager.findLevelById(0);
        int extra = RestaurantManager.findRestaurantForLevel(1).getObjectiveExtraTime();

        // "1:30" parses as minutes and seconds, 90, and the restaurant's extra time is added on
        // top; the time limit is type 5 and secondary.
        LevelObjective time = new LevelObjective("timeLimit-1:30", level);
        assertEquals(5, time.type);
        assertEquals(90 + extra, time.amount);
        assertEquals("secondary", time.category);

        // A trailing % sets isPercent and keeps the number itself, 50, as the amount.
        LevelObjective percent = new LevelObjective("serveDishes-50%", level);
        assertEquals(3, percent.type);
        assertEquals(50, percent.amount);
        assertTrue(percent.isPercent);

        // The leading space still parses to type 6, a tertiary goal.
        LevelObjective noBurn = new LevelObjective(" noBurn", level);
        assertEquals(6, noBurn.type);
        assertEquals("tertiary", noBurn.category);
    }

    @Test
    void serveDishesGoalRollsOrdersThatAddUpToTheGoal() {
        // level 1 at three stars: serveDishes-7, timeLimit-1:30, noBurn
        LevelManager.startLevelById(0);
        LevelInfo level = LevelManager.getCurrentLevel();
        // For three stars the list holds one dish count per rolled order; summed they must equal
        // the goal's 7, and there is one sub-level per order.
        ObjectArrayList counts = level.getSubLevelRewards(3);
        int total = 0;
        for (int i = 0; i < counts.size(); i++) total += (Integer) counts.get(i);
        assertEquals(7, total);
        assertEquals(counts.size(), level.getSubLevelCount(3));
        // Three stars bring a time limit, so no custLimit goal is added.
        assertNull(level.findGoalOfType(3, 4), "a time limit needs no added customer limit");
    }

    @Test
    void theNextLevelStartsWithoutThePreviousLevelsKitchenAndQueues() {
        // what level 1's map and orders leave behind (its containers, queues, foods, order bubbles)
        LevelManager.startLevelById(0);
        // The lines up to the reset fill each static list with what a played level leaves, so
        // every assertion after the reset checks a list that held data.
        FoodContainer.containers = new ObjectArrayList();
        FoodContainer.foodIdList = new ObjectArrayList();
        FoodContainer.foodIdList.add("coffee");
        FoodContainer.foodIdList.add("burger");
        // generateRandomFood runs on the two ids so the random-food state exists before the reset
        // must drop it.
        FoodContainer.generateRandomFood();
        FoodContainer.containerRegistry = new ObjectArrayList();
        Customer.instances = new ObjectArrayList();
        CustomerOrderBubble.activeCustomers = new ObjectArrayList();
        FoodOrder.activeFoods = new ObjectArrayList();
        FoodOrder.spareFoods = new ObjectArrayList();
        FoodOrder.spareFoods.add("burger");
        // A nonzero ready count shows that the reset zeroes it.
        FoodContainer.readyFoodCount = 2;

        GameplayView.resetStatics(); // LevelLoadingScreen runs it before each level's map is built

        // the next map's objects start these lists anew (each constructor makes its list when null)
        assertNull(FoodContainer.containers);
        assertNull(FoodContainer.containerRegistry);
        assertNull(FoodContainer.foodIdIndexList, "random foods would still come from the old containers");
        assertNull(Customer.instances, "customers would be sent to the old map's queues");
        assertNull(CustomerOrderBubble.activeCustomers);
        assertNull(FoodOrder.activeFoods);
        // spareFoods is emptied rather than set to null, so its size is checked instead.
        assertEquals(0, FoodOrder.spareFoods.size(), "the old level's spare foods would stay");
        assertNull(FoodOrder.uniqueFoods);
        assertEquals(0, FoodContainer.readyFoodCount);
    }
}
