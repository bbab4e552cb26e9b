package app.shop2;

import app.collections.ObjectArrayList;
import com.taltavik.gamemanager.GameMap;

/**
 * The map's menu entities (EntityData) that the menu panel lays out, their labels, and which shop
 * items are timed.
 */
public abstract class Hud {

    public static ObjectArrayList getMenuEntities() {
        ObjectArrayList result = new ObjectArrayList();
        GameMap map = GameMap.getInstance();
        if (map != null && map.entityList != null) {
            for (int i = 0; i < map.entityList.size(); i++) {
                if (map.entityList.get(i) instanceof EntityData) {
                    result.add(map.entityList.get(i));
                }
            }
        }
        return result;
    }

    /** The menu entity of that name, or null. */
    public static EntityData findLabel(String name) {
        ObjectArrayList entries = getMenuEntities();
        for (int i = 0; i < entries.size(); i++) {
            EntityData entry = (EntityData) entries.get(i);
            if (entry.name != null && entry.name.equals(name)) {
                return entry;
            }
        }
        return null;
    }

    /** Timed items are the Utilities category (5), whose rewards count in hours. */
    public static boolean isTimeItem(String id) {
        return ShopManager.itemMap != null && ShopManager.containsItem(id) && ShopManager.getCategory(id) == 5;
    }
}
