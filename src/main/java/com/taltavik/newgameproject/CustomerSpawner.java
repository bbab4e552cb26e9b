/*
 * Builds the per-customer order plan for a level from a JSON customer node, falling back to a
 * default for every key that is missing. The JSON constructor parses noOfOrders into one Integer
 * per customer in patternCounts. It also records where the first range token sits
 * (firstRangeIndex) and the bounds of the last range seen (rangeMin, rangeMax). rollOrderSequence
 * later reads those three fields to rebuild patternCounts for a given total, so it must run after
 * the JSON constructor. Both reseed RandomUtil with the level index before rolling. The copy
 * constructor gives a new spawner its own lists and arrays.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import food.RandomUtil;

import java.util.Arrays;

public class CustomerSpawner {

    /**
     * Keys are Integer group positions in the customerStack split on "|"; values are lists of the
     * comma-separated strings after "_" in that group.
     */
    public PropertyMap stackGroups;
    public int customerCount;
    /**
     * Pipe-separated tokens, each a plain count or a "min-max" range.
     */
    public String orderPattern;

    /**
     * Spawn and stack intervals and the customer timer are kept as the raw "a-b" strings; nothing
     * here parses them.
     */
    public String spawnInterval;
    public String stackInterval;
    public String customerTimer;
    public String stackPattern;
    public boolean useRandomSequence;
    public boolean forceNonDuplicate;
    public int spawnLimit;
    public String customerStack;
    public ObjectArrayList glowVfxNames;

    /**
     * One Integer order count per customer, in spawn order.
     */
    public ObjectArrayList patternCounts;
    public String[] customerFolders;

    /**
     * -1 only while the JSON constructor runs; afterwards it is the first range token's index, or
     * the last index if no token is a range.
     */
    public int firstRangeIndex;
    /**
     * Default 2-3 is kept only when the pattern has no range token; otherwise each range token
     * overwrites it, so the last one wins.
     */
    public int rangeMin;
    public int rangeMax;

    public JsonValue config;

    /**
     * Returns def when the node is null or lacks the key.
     */
    public static String getJsonString(JsonValue camera, String tag, String def) {
        if (camera != null && camera.has(tag)) {
            return camera.getString(tag);
        }
        return def;
    }

    /**
     * The config node is shared by reference, while the lists and arrays are rebuilt so that
     * changes to one spawner do not reach the other.
     */
    public CustomerSpawner(CustomerSpawner customerSpawner) {
        patternCounts = customerSpawner.patternCounts;

        glowVfxNames = new ObjectArrayList();
        for (int i = 0; i < customerSpawner.glowVfxNames.size(); i++) {
            String temp = (String) customerSpawner.glowVfxNames.get(i);
            glowVfxNames.add(temp);
        }

        rangeMin = customerSpawner.rangeMin;
        rangeMax = customerSpawner.rangeMax;
        firstRangeIndex = customerSpawner.firstRangeIndex;

        config = customerSpawner.config;
        customerCount = customerSpawner.customerCount;
        customerTimer = customerSpawner.customerTimer;
        stackPattern = customerSpawner.stackPattern;
        customerStack = customerSpawner.customerStack;

        stackGroups = new PropertyMap();

        int len = customerSpawner.stackGroups.keyArray().length;
        String[] keyArr = new String[len];
        for (int i = 0; i < len; i++) {
            // The keys are Integer because parseCustomerStack puts the loop index as the key.
            int orderNumber = (Integer) customerSpawner.stackGroups.keyArray()[i];
            ObjectArrayList ingArr = new ObjectArrayList();
            ObjectArrayList sourceIngArr = (ObjectArrayList) customerSpawner.stackGroups.get(orderNumber);

            for (int j = 0; j < sourceIngArr.size(); j++) {
                String ingredientName = ((String) sourceIngArr.get(j));
                ingArr.add(ingredientName);
            }
            stackGroups.put(orderNumber, ingArr);
        }

        // Arrays.copyOf gives a separate array; the strings in it are shared.
        customerFolders = Arrays.copyOf(customerSpawner.customerFolders, customerSpawner.customerFolders.length);
        forceNonDuplicate = customerSpawner.forceNonDuplicate;
        stackInterval = customerSpawner.stackInterval;
        spawnInterval = customerSpawner.spawnInterval;
        spawnLimit = customerSpawner.spawnLimit;
        useRandomSequence = customerSpawner.useRandomSequence;

        patternCounts = new ObjectArrayList();
        for (int i = 0; i < customerSpawner.patternCounts.size(); i++) {
            int temp = (Integer) customerSpawner.patternCounts.get(i);
            patternCounts.add(temp);
        }
    }

    /**
     * For example, "1|2_3,4|5" stores ["3","4"] under key 1 and sets stackPattern to "1|2|5|".
     * Every group that contains "_" must have text after the first "_".
     */
    public final void parseCustomerStack(String customerStack) {
        stackGroups = new PropertyMap();

        StringBuilder sb = new StringBuilder("");
        String[] rawGroupArr = customerStack.split("\\|");

        for (int i = 0; i < rawGroupArr.length; i++) {
            String rawGroup = rawGroupArr[i];
            if (rawGroup.contains("_")) {
                //Parse expression that has _.
                String[] tempArr = rawGroup.split("_");

                String ingredientName = tempArr[0];
                String orderNumberRawString = tempArr[1];

                String[] orderNumbersArr = orderNumberRawString.split(",");
                ObjectArrayList ingArr = new ObjectArrayList();
                for (int j = 0; j < orderNumbersArr.length; j++) {
                    String orderNumber = orderNumbersArr[j];
                    ingArr.add(orderNumber);
                }
                sb.append(ingredientName).append("|");
                stackGroups.put(i, ingArr);
            } else {
                //Parse expression without _
                sb.append(rawGroup).append("|");
            }
        }

        // stackPattern keeps a trailing "|"; the default stack gives "1|2|2|3|3|".
        stackPattern = sb.toString();
    }

    public CustomerSpawner(JsonValue customer, LevelInfo levelInfo) {
        config = customer;

        customerCount = Integer.parseInt(getJsonString(customer, "customerCount", "15"));

        orderPattern = getJsonString(customer, "noOfOrders", "1-1");

        customerTimer = getJsonString(customer, "timerForCustomer", "10-10");

        customerStack = getJsonString(customer, "customerStack", "1|2|2|3|3");
        // This runs early so that stackPattern and stackGroups are set no matter what else the
        // node holds.
        parseCustomerStack(customerStack);

        spawnInterval = getJsonString(customer, "intervalBetweenTwoCustomerSpawn", "3-3");
        stackInterval = getJsonString(customer, "intervalBetweenStack", "0-0");

        customerFolders = new String[0];
        if (customer != null && customer.get("customerFolderOrder") != null) {
            customerFolders = customer.get("customerFolderOrder").asStringArray();
        }

        useRandomSequence = Boolean.parseBoolean(getJsonString(customer, "useRandomSequence", "false"));
        forceNonDuplicate = Boolean.parseBoolean(getJsonString(customer, "forceNonDuplicateCustomers", "true"));
        spawnLimit = Integer.parseInt(getJsonString(customer, "limitSpawnedCustomers", "3"));

        //extract glow Vfx names
        glowVfxNames = new ObjectArrayList();
        // glowVFX is a comma-separated string, and each piece is stored as it is.
        String glowVfxStr = customer != null ? customer.getString("glowVFX", null) : null;
        if (glowVfxStr != null) {
            String[] glowVfxArr = glowVfxStr.split(",");
            for (int i = 0; i < glowVfxArr.length; i++) {
                glowVfxNames.add(glowVfxArr[i]);
            }
        }

        // The level index starts at 0, while the restaurant lookup counts levels from 1.
        RestaurantConfig restaurant = RestaurantManager.findRestaurantForLevel(levelInfo.getIndex() + 1); //Pass level that starts from 1

        String[] patternRaw = orderPattern.split("\\|");
        patternCounts = new ObjectArrayList();

        // seeded by the level index
        RandomUtil.seedRandom(levelInfo.getIndex());

        firstRangeIndex = -1;
        rangeMin = 2;
        rangeMax = 3;

        // There is at least one customer per token; for example, customerCount 1 with "1|2-3"
        // becomes 2.
        if (customerCount < patternRaw.length) {
            customerCount = patternRaw.length;
        }

        for (int customerIterator = 0; customerIterator < customerCount; customerIterator++) {
            String token;
            // Customers past the last token reuse it; for example, "1|2|1-3" with 5 customers uses
            // 1, 2, 1-3, 1-3, 1-3.
            if (customerIterator >= patternRaw.length) {
                token = patternRaw[patternRaw.length - 1];
            } else {
                token = patternRaw[customerIterator];
            }
            if (token.contains("-")) {
                String[] tokenParts = token.split("-");
                int min = Integer.parseInt(tokenParts[0]);
                int max = Integer.parseInt(tokenParts[1]);

                // a range that includes 3 gives 3 with the restaurant's probability, else its other bound
                int count;
                // For a range that contains 3: "2-3" at probability 40 gives 3 on rolls 1..40 and
                // 2 otherwise, "3-4" gives 3 or 4, and "3-3" always gives 3.
                if (min != 3 && max != 3) {
                    count = RandomUtil.nextIntInRange(min, max + 1);
                } else if (RandomUtil.nextIntInRange(1, 101) <= restaurant.getOrder3FoodProbability()) {
                    count = 3;
                } else if (min == 3) {
                    count = max;
                } else {
                    count = min;
                }

                // A bound above 4 only shows a dialog; the rolled count is still stored and
                // parsing goes on.
                if (min > 4 || max > 4) {
                    String message = "invalid order pattern: " + orderPattern;
                    PlatformService2.showOkDialog(LevelManager.getCurrentLevel().getSaveId(), message);
                }

                patternCounts.add(count);
                // For "1|2|1-3|2-4", firstRangeIndex is 2 and the stored range is 2-4.
                if (firstRangeIndex == -1) {
                    firstRangeIndex = customerIterator;
                }
                rangeMin = min;
                rangeMax = max;
            } else {
                int count = Integer.parseInt(token);
                if (count > 4) {
                    String message = "invalid order pattern: " + orderPattern;
                    PlatformService2.showOkDialog(LevelManager.getCurrentLevel().getSaveId(), message);
                }
                patternCounts.add(count);
            }
        }

        // For "1|2|3", this gives 2.
        if (firstRangeIndex == -1) {
            firstRangeIndex = patternCounts.size() - 1;
        }
    }

    /**
     * Splits minOrder + maxOrder orders over customers. It takes the fixed counts before
     * firstRangeIndex, rolls from the stored range after that, and trims the last customer's count
     * to what is left. For example, with patternCounts [1,2,…], firstRangeIndex 2, range 2-2 and a
     * total of 6, the result is [1,2,2,1] and customerCount is 4.
     */
    public void rollOrderSequence(LevelInfo levelInfo, int minOrder, int maxOrder) {
        // seeded by the level index
        RandomUtil.seedRandom(levelInfo.getIndex());

        RestaurantConfig restaurant = RestaurantManager.findRestaurantForLevel(levelInfo.getIndex() + 1); //Pass level that starts from 1

        ObjectArrayList orders = new ObjectArrayList();

        int currIndex = 0;
        int rand;

        // This local shadows the field and holds the orders still left to hand out; a total of 0
        // or less yields no customers.
        int customerCount = minOrder + maxOrder;

        // The loop only advances when each rolled count is positive.
        while (customerCount > 0) {
            if (currIndex < firstRangeIndex) {
                rand = (Integer) patternCounts.get(currIndex);
                currIndex++;
            } else {
                if (rangeMin == 3 || rangeMax == 3) {//Handles a range that includes 3
                    if (RandomUtil.nextIntInRange(1, 101) <= restaurant.getOrder3FoodProbability()) {
                        rand = 3;
                    } else {
                        // When rangeMin is 3, the non-3 choice falls back to rangeMax, the same
                        // rule as the JSON constructor.
                        rand = rangeMin;

                        if (rand == 3) {
                            rand = rangeMax;
                        }
                    }
                } else {
                    int maxDiff = rangeMax + 1;
                    rand = (RandomUtil.nextIntInRange(rangeMin, maxDiff));
                }
            }

            // The final customer gets only the remainder, so the counts add up exactly to the
            // total.
            if (customerCount - rand < 0) {
                rand = customerCount;
            }

            orders.add(rand);

            customerCount = customerCount - rand;
        }

        // The list is refilled in place rather than replaced.
        patternCounts.clear();

        for (int i = 0; i < orders.size(); i++) {
            int orderRand = (Integer) orders.get(i);
            patternCounts.add(orderRand);
        }

        // The field now holds the number of customers, not the order total.
        this.customerCount = orders.size();
    }
}
