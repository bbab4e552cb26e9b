package app.shop2;

import com.taltavik.newgameproject.shop.LootCrate;

/**
 * The odds of one kind of crate: the share, in percent, of its items that come at each item
 * rarity. LootCrate rolls an item's rarity against these.
 */
public class CustomerSpawner {
    public int commonChance;
    public int rareChance;
    public int epicChance;
    public int legendaryChance;

    public CustomerSpawner(int commonChance, int rareChance, int epicChance, int legendaryChance) {
        this.commonChance = commonChance;
        this.rareChance = rareChance;
        this.epicChance = epicChance;
        this.legendaryChance = legendaryChance;
    }

    public int getChance(LootCrate.ItemRarity rarity) {
        switch (rarity) {
            case Common:
                return commonChance;
            case Rare:
                return rareChance;
            case Epic:
                return epicChance;
            case Legendary:
                return legendaryChance;
            default:
                return 0;
        }
    }
}
