package app.shop2;

import app.collections.ObjectArrayList;
import com.taltavik.newgameproject.shop.LootCrate;

/**
 * The loot items a crate can hold at one rarity, each with its chance in percent.
 */
public class ItemPool {
    public ObjectArrayList items = new ObjectArrayList();
    public ObjectArrayList chances = new ObjectArrayList();

    public void add(LootCrate.LootItem item, int chance) {
        items.add(item);
        chances.add(chance);
    }

    /**
     * The item whose share of the summed chances holds roll (1..100); the last item when the
     * chances add up to less than roll, null for an empty pool.
     */
    public LootCrate.LootItem pick(int roll) {
        int total = 0;
        for (int i = 0; i < items.size(); i++) {
            total += (Integer) chances.get(i);
            if (roll <= total) {
                return (LootCrate.LootItem) items.get(i);
            }
        }
        return items.size() == 0 ? null : (LootCrate.LootItem) items.get(items.size() - 1);
    }
}
