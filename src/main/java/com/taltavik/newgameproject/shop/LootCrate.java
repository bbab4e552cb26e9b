/*
 * Rolls the three items of a crate. The crate rarity picks the odds for each item rarity. Each
 * item then rolls its rarity from those odds, gets a fresh pool of coin and gem amounts for that
 * rarity, and is drawn from the pool with a second roll. Only CurrencyItem entries are produced.
 */
package com.taltavik.newgameproject.shop;

import app.shop2.CustomerSpawner;
import app.shop2.ItemPool;

import app.collections.PlatformService2;

import autocomplete.DebugManager;

public class LootCrate {
    public LootItem items[];
    public CrateRarity rarity;

    public static enum CrateRarity {
        Common,
        Rare,
        Legendary;

        public static CrateRarity[] allValues() {
            return new CrateRarity[]{Common, Rare, Legendary};
        }

        /**
         * Maps the argument, not the receiver, to its id; a null argument throws in the switch.
         */
        public String getID(CrateRarity crateRarity) {
            switch (crateRarity) {
                case Common:
                    return "commonCrate";
                case Rare:
                    return "rareCrate";
                case Legendary:
                    return "legendaryCrate";
                default:
                    return null;
            }
        }

        public static void _deallocateStatic() {
        }

        public void _deallocateClass() {
        }
    }

    public static enum ItemRarity {
        Common,
        Rare,
        Epic,
        Legendary;

        public static ItemRarity[] allValues() {
            return new ItemRarity[]{Common, Rare, Epic, Legendary};
        }

    }

    public static abstract class LootItem {
        public ItemRarity rarity;
        public String id;
        public int count;
    }

    /** A crate's currency: RegularCurrency (coins) or PremiumCurrency (gems), count of them. */
    public static class CurrencyItem extends LootItem {
        public CurrencyItem(ItemRarity rarity, String id, int count) {
            this.rarity = rarity;
            this.id = id;
            this.count = count;
        }
    }

    public static ItemRarity rollItemRarity(CustomerSpawner crateConfig) {
        int random = PlatformService2.randomIntRange(1, 100 + 1);
        DebugManager.logInfo("rolling item rarity random: " + random);

        // The crate's chances (in percent) are added up in rarity order until they reach the roll.
        ItemRarity[] rarities = ItemRarity.allValues();
        int total = 0;
        for (int i = 0; i < rarities.length; i++) {
            total += crateConfig.getChance(rarities[i]);
            // Example: with chances 70, 30, 0 and 0, a roll of 65 stops at Common (total 70) and a
            // roll of 85 stops at Rare (total 100).
            if (random <= total) {
                return rarities[i];
            }
        }
        // Reached only when the chances add up to less than the roll; the last rarity, Legendary,
        // is returned.
        return rarities[rarities.length - 1];
    }

    public static LootItem pickItemByRoll(ItemPool itemPool, ItemRarity itemRarity, int random) {
        DebugManager.logInfo("randomNo: " + random);

        // Only the roll reaches the pool, which already holds items of the chosen rarity only.
        return itemPool.pick(random);
    }

    public static LootItem pickItem(ItemPool itemPool, ItemRarity itemRarity) {
        int random = PlatformService2.randomIntRange(1, 100 + 1);
        DebugManager.logInfo("picking item... ");
        // pickItemByRoll takes the roll as an argument, so a fixed value can also be passed to it.
        return pickItemByRoll(itemPool, itemRarity, random);
    }

    public static ItemPool validateItemRarity(ItemRarity itemRarity) {
        ItemPool itemPool = new ItemPool();
        if (itemRarity == ItemRarity.Common) {
            // For each rarity, the numbers given as second arguments with the two items add up to
            // 100.
            itemPool.add(new CurrencyItem(itemRarity, "RegularCurrency", 50), 80);
            itemPool.add(new CurrencyItem(itemRarity, "PremiumCurrency", 2), 20);
        } else if (itemRarity == ItemRarity.Rare) {
            itemPool.add(new CurrencyItem(itemRarity, "RegularCurrency", 150), 60);
            itemPool.add(new CurrencyItem(itemRarity, "PremiumCurrency", 5), 40);
        } else {
            itemPool.add(new CurrencyItem(itemRarity, "RegularCurrency", 500), 50);
            itemPool.add(new CurrencyItem(itemRarity, "PremiumCurrency", 15), 50);
        }
        return itemPool;
    }

    /**
     * The odds of the crate's items: a common crate holds common and rare items, the others common,
     * rare and epic ones.
     */
    public static CustomerSpawner validateCrateRarity(CrateRarity crateRarity) {
        if (crateRarity == CrateRarity.Common) {
            return new CustomerSpawner(70, 30, 0, 0);
        } else {
            // Rare and Legendary crates share the same odds.
            return new CustomerSpawner(50, 35, 15, 0);
        }
    }

    public static LootCrate openCrate(CrateRarity crateRarity) {
        DebugManager.logInfo("---------generatingLootCrate-------");
        DebugManager.logInfo("rarity: " + crateRarity);
        LootCrate lootCrate = new LootCrate();
        // Always three items; CrateOpenState builds one card for each index.
        lootCrate.items = new LootItem[3];
        lootCrate.rarity = crateRarity;

        CustomerSpawner crateConfig = validateCrateRarity(crateRarity);

        for (int i = 0; i < lootCrate.items.length; i++) {
            DebugManager.logInfo("Picking Item Rarity");
            ItemRarity currentRarity = rollItemRarity(crateConfig);
            DebugManager.logInfo("itemRarity chosen: " + currentRarity);

            // A new pool is built for every item.
            ItemPool itemPool = validateItemRarity(currentRarity);

            LootItem item = pickItem(itemPool, currentRarity);
            lootCrate.items[i] = item;
        }

        DebugManager.logInfo("==generated==");
        return lootCrate;
    }
}
