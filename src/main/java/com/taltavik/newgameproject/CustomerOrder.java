/*
 * Builds one level order: its LevelObjective goals, a CustomerSpawner, the reward string, a
 * recommended booster, the order sequences and tutorial-hand timing. The JSON constructor fills
 * these in a fixed order, because objective parsing reads the spawner's customer count and the
 * spawner's order roll then rewrites a customer objective. The copy constructor gives each copy
 * its own objectives, spawner, order lists and tutorial steps, so one copy can be played and
 * changed without touching another. getPrimaryAndSecondary and getRecommendedBooster change what
 * they return on bonus levels.
 */
package com.taltavik.newgameproject;

import app.collections.ObjectArrayList;
import app.restaurant.RestaurantManager;
import com.badlogic.gdx.utils.JsonValue;
import food.CookingStation;
import food.DdaManager;
import food.FoodContainer;

public class CustomerOrder {
    public int id;
    public LevelObjective[] objectives;
    public String reward;
    public CustomerSpawner customerSpawner;

    /**
     * Shared by all orders; with the value 10 a "---" reward becomes "gems-10".
     */
    public static int gemReward = 10;

    public String recommendedBooster;
    public ObjectArrayList orders;
    public float tutorialCooldownStart;
    public float cookingMultiplier;
    public boolean giveFreeCustomer;
    public ObjectArrayList tutorialHandSteps;

    public String getReward() {
        return reward;
    }

    public float tutorialCooldown;

    /**
     * Splits the comma-separated objective text into one LevelObjective per piece, so "a,b" yields
     * two objectives; unlike the JSON path, no customer limit is appended here.
     */
    public CustomerOrder(int id, String objective, String reward, LevelInfo levelInfo) {
        this.id = id;
        String str[] = objective.split(",");
        setObjectives(new LevelObjective[str.length]);
        for (int i = 0; i < str.length; i++) {
            objectives[i] = new LevelObjective(str[i], levelInfo);
        }
        this.reward = reward;
    }


    public CustomerOrder(JsonValue orderJson, JsonValue commonJson, JsonValue sequenceJson, LevelInfo levelInfo) {
        JsonValue spawnerVal = orderJson.get("customerSpawner");
        // The order's own spawner block wins; without one the shared common block is used.
        JsonValue spawnerJson = spawnerVal != null ? spawnerVal : commonJson;

        // The spawner must exist before objectives are parsed, since initObjectivesWithCustLimit
        // reads its customerCount.
        customerSpawner = new CustomerSpawner(spawnerJson, levelInfo);
        // The id comes from the JSON entry's key, so the key must be a whole number or parseInt
        // throws.
        this.id = Integer.parseInt(orderJson.name);

        String objective = orderJson.get("objective").asString();

        String[] objList = objective.split(",");
        // Objective text that already names a timeLimit or custLimit is kept as is; otherwise a
        // custLimit objective built from the spawner's count is appended.
        if (hasLimit(objective))
            initObjectives(objList, levelInfo);
        else
            initObjectivesWithCustLimit(objList, levelInfo);

        // A type-8 objective makes the extra-dish count passed to the spawner below zero.
        boolean hasRestaurantObjective = false;
        for (int i = 0; i < objectives.length; i++) {
            if (objectives[i].type == 8) {
                hasRestaurantObjective = true;
                break;
            }
        }

        // Only the first type-3 objective is used: its amount sets how many orders are rolled, and
        // the loop breaks after it.
        for (int i = 0; i < objectives.length; i++) {
            if (objectives[i].type == 3) {
                int orderCount = objectives[i].amount;
                // The level index plus one is passed to the restaurant lookup and to its
                // extra-dish count; with a type-8 objective present the value is 0 and no lookup
                // happens.
                int chestMultiplier = hasRestaurantObjective ? 0 : RestaurantManager.findRestaurantForLevel(levelInfo.getIndex() + 1).getExtraDishesCount(levelInfo.getIndex() + 1);
                customerSpawner.rollOrderSequence(levelInfo, orderCount, chestMultiplier);
                // After the roll the first type-4 objective takes the spawner's customerCount, so
                // its amount matches the sequence just rolled.
                for (int j = 0; j < objectives.length; j++) {
                    if (objectives[j].type == 4) {
                        objectives[j].amount = customerSpawner.customerCount;
                        break;
                    }
                }
                break;
            }
        }

        this.recommendedBooster = orderJson.getString(("recommendedBooster"), null);
        // Without an explicit booster in the JSON one is chosen from the objectives.
        if (recommendedBooster == null) chooseBooster(objectives);


        this.reward = "";
        if (orderJson.has("reward")) {
            reward = orderJson.get("reward").asString();
            // "---" becomes "gems-10" with the default gemReward when key sub-levels exist, else
            // an empty reward; a missing key also leaves "".
            if (reward.equals("---")) {
                if (LevelInfo.hasKeySubLevel)
                    reward = "gems-" + gemReward;
                else reward = "";
            }
        }

        JsonValue ordersJson;
        // Order-level "orders" override the sequence's list, so sequenceJson must hold one when
        // the order has none.
        if (orderJson.has("orders")) {
            ordersJson = orderJson.get("orders");
        } else {
            ordersJson = sequenceJson.get("orders");
        }
        orders = new ObjectArrayList();
        for (int j = 0; j < ordersJson.size; j++) {
            NamedStringList ord = new NamedStringList(ordersJson.get(j));
            orders.add(ord);
        }
        // With the keys absent the multiplier is 1 and no free customer is given.
        cookingMultiplier = orderJson.getFloat("cookingFoodMultiplier", 1f);
        giveFreeCustomer = orderJson.getBoolean("giveFreeCustomer", false);

        // The order's own tutorial hand timing takes precedence over the sequence's.
        if (orderJson.has("tutorialHandTimerOrder") || sequenceJson.has("tutorialHandTimerOrder")) {
            JsonValue v = orderJson.has("tutorialHandTimerOrder") ? orderJson.get("tutorialHandTimerOrder") : sequenceJson.get("tutorialHandTimerOrder");
            tutorialHandSteps = FoodContainer.parseJsonStages(v);
            // With tutorial steps both cooldowns start at 0.1, a value unlike the gauge values
            // that isTutorialActive treats as no tutorial.
            tutorialCooldown = tutorialCooldownStart = 0.1f;
        } else {
            // These gauge values mark the no-tutorial case; isTutorialActive compares against
            // exactly them.
            tutorialCooldownStart = CookingStation.gaugeMax;
            tutorialCooldown = CookingStation.gaugeRate;
        }


    }

    /**
     * Deep copy: objectives, spawner, orders and each inner list of tutorial steps are new
     * objects, while the step strings are shared. original.objectives must not be null; null
     * orders or steps stay null.
     */
    public CustomerOrder(CustomerOrder original) {
        this.id = original.id;

        setObjectives(new LevelObjective[original.objectives.length]);
        for (int i = 0; i < objectives.length; i++) {
            objectives[i] = new LevelObjective(original.objectives[i]);
        }

        this.reward = original.reward;

        this.customerSpawner = new CustomerSpawner(original.customerSpawner);

        this.recommendedBooster = original.recommendedBooster;

        if (original.orders != null) {
            orders = new ObjectArrayList();
            for (int i = 0; i < original.orders.size(); i++) {
                NamedStringList orderCopy = new NamedStringList((NamedStringList) original.orders.get(i));
                orders.add(orderCopy);
            }
        }

        if (original.tutorialHandSteps != null) {
            tutorialHandSteps = new ObjectArrayList();
            for (int i = 0; i < original.tutorialHandSteps.size(); i++) {
                ObjectArrayList stepsCopy = new ObjectArrayList();
                ObjectArrayList steps = (ObjectArrayList) original.tutorialHandSteps.get(i);
                for (int j = 0; j < steps.size(); j++) {
                    String step = (String) steps.get(j);
                    stepsCopy.add(step);
                }

                tutorialHandSteps.add(stepsCopy);
            }
        }

        this.tutorialCooldown = original.tutorialCooldown;
        this.tutorialCooldownStart = original.tutorialCooldownStart;
        this.cookingMultiplier = original.cookingMultiplier;
        this.giveFreeCustomer = original.giveFreeCustomer;
    }


    public ObjectArrayList getOrders() {
        return orders;
    }

    /**
     * Bonus levels always recommend "doubleProfit", whatever was stored.
     */
    public String getRecommendedBooster() {
        if (LevelManager.isBonusLevel()) {
            return "doubleProfit";
        }
        return recommendedBooster;
    }

    public int getId() {
        return id;
    }

    /**
     * The first objective named earnCoin, getLikes or serveDishes decides; with no match or an
     * empty array the result is "comboExtender". For [noBurn, getLikes] it is "instantCook".
     */
    public static String pickBooster(LevelObjective[] objectives) {
        String recommendedBooster = "comboExtender";
        for (int i = 0; i < objectives.length; i++) {
            if (objectives[i].name.equals("earnCoin")) {
                recommendedBooster = "superCooker";
                break;
            } else if (objectives[i].name.equals("getLikes")) {
                recommendedBooster = "instantCook";
                break;
            } else if (objectives[i].name.equals("serveDishes")) {
                recommendedBooster = "helpingHand";
                break;
            }
            recommendedBooster = "comboExtender";
        }
        return recommendedBooster;
    }

    /**
     * The first objective named noBurn, noLeave or noThrow decides: noBurn gives "superCooker",
     * noLeave "pudding", and noThrow or no match falls back to pickBooster. For [earnCoin,
     * noLeave] the first pass sets "superCooker", then noLeave replaces it with "pudding".
     */
    public static String pickFallbackBooster(LevelObjective[] objectives) {
        String recommendedBooster = pickBooster(objectives);
        for (int i = 0; i < objectives.length; i++) {
            if (objectives[i].name.equals("noBurn")) {
                recommendedBooster = "superCooker";
                break;
            } else if (objectives[i].name.equals("noLeave")) {
                recommendedBooster = "pudding";
                break;
            } else if (objectives[i].name.equals("noThrow")) {
                recommendedBooster = pickBooster(objectives);
                break;
            }
            recommendedBooster = pickBooster(objectives);
        }
        return recommendedBooster;
    }


    /**
     * True only while both cooldown fields differ from the gauge marker values stored when there
     * are no tutorial steps.
     */
    public boolean isTutorialActive() {
        return tutorialCooldownStart != CookingStation.gaugeMax && tutorialCooldown != CookingStation.gaugeRate;
    }

    /**
     * Bonus levels get a new two-element array of copies whose primary becomes "earnCoin-99%"
     * unless it is type 1; the debug DDA path returns the stored objects themselves; otherwise the
     * whole objectives array is returned. In the two-element cases a missing category leaves null
     * and a later match replaces an earlier one.
     */
    public LevelObjective[] getPrimaryAndSecondary() {
        int i = 0;
        LevelObjective primary = null, secondary = null;

        // Special handling for bonus levels
        if (this.objectives != null && LevelManager.isBonusLevel()) {
            for (i = 0; i < objectives.length; i++) {
                if (objectives[i].category == "primary") {
                    // In bonus levels, convert primary objective to "earn 99% coins"
                    if (objectives[i].type != 1) {
                        primary = new LevelObjective("earnCoin-99%", LevelManager.getCurrentLevel());
                    } else {
                        primary = new LevelObjective(objectives[i]);
                    }
                }
                if (objectives[i].category == "secondary") {
                    secondary = new LevelObjective(objectives[i]);
                }
            }
            return new LevelObjective[]{primary, secondary};
        } else if (this.objectives != null && DdaManager.isDebugDdaEnabled()) {
            for (i = 0; i < objectives.length; i++) {
                if (objectives[i].category == "primary") {
                    primary = objectives[i];
                } else if (objectives[i].category == "secondary") {
                    secondary = objectives[i];
                }
            }
            return new LevelObjective[]{primary, secondary};
        }

        return objectives;
    }

    /**
     * A plain substring test on the raw text, so any objective containing either word counts.
     */
    public final boolean hasLimit(String objective) {
        return objective.contains("timeLimit") || objective.contains("custLimit");
    }

    public void setObjectives(LevelObjective[] objectives) {
        this.objectives = objectives;
    }

    public final void initObjectives(String[] objective, LevelInfo levelInfo) {
        setObjectives(new LevelObjective[objective.length]);
        for (int i = 0; i < objective.length; i++) {
            objectives[i] = new LevelObjective(objective[i], levelInfo);
        }
    }

    /**
     * Allocates one slot more than there are pieces: len grows to n+1 for the array, then falls
     * back to n for the loop. With "serveDishes-20" and customerCount 25 the result is
     * [serveDishes-20, custLimit-25].
     */
    public final void initObjectivesWithCustLimit(String[] objective, LevelInfo levelInfo) {
        int len = objective.length;
        len++;
        setObjectives(new LevelObjective[len--]);
        for (int i = 0; i < len; i++) {
            objectives[i] = new LevelObjective(objective[i], levelInfo);
        }
        objectives[len] = new LevelObjective("custLimit-" + customerSpawner.customerCount, levelInfo);
    }

    /**
     * More than two objectives use the fallback rules, which check noBurn, noLeave and noThrow
     * first.
     */
    public final void chooseBooster(LevelObjective[] objectives) {
        if (objectives.length > 2) {
            recommendedBooster = pickFallbackBooster(objectives);
        } else {
            recommendedBooster = pickBooster(objectives);
        }
    }
}
