/*
 * Keeps a static registry of special customers, loaded from the "normeTiaInfo" remote config or,
 * when that is missing, empty or failed, from the bundled JSON file. It holds every customer and
 * the folder names of purchased ones, and saves each purchased flag in PreferencesStore under the
 * customer id. load must run before any other method, since they use the lists it creates.
 * markPurchased updates the folder list, the saved flag and the object's flag together.
 */
package app.normetia;

import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;

import java.util.Comparator;

public abstract class SpecialCustomers {

    public static ObjectArrayList allCustomers;
    public static ObjectArrayList unlockedFolders;
    public static JsonValue customerJson;

    /**
     * Returns the lowest-cost unpurchased customer, or null when all are bought. For example, with
     * costs 30, 10 and 20 where the 10 is purchased, the result is the 20.
     */
    public static NormeTia findCheapestAvailable() {
        ObjectArrayList available = new ObjectArrayList();
        for (int i = 0; i < allCustomers.size(); i++) {
            NormeTia c = (NormeTia) allCustomers.get(i);
            if (!c.purchased) available.add(c);
        }
        // cheapest first
        available.sortWith(new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                int firstCost = ((NormeTia) first).cost;
                int secondCost = ((NormeTia) second).cost;
                if (firstCost > secondCost) return 1;
                if (firstCost < secondCost) return -1;
                return 0;
            }
        });
        if (available.size() > 0) return (NormeTia) available.get(0);
        return null;
    }

    /**
     * Ids of the unpurchased customers, in load order.
     */
    public static ObjectArrayList getAvailableIds() {
        ObjectArrayList list = new ObjectArrayList();
        for (int i = 0; i < allCustomers.size(); i++) {
            NormeTia c = (NormeTia) allCustomers.get(i);
            if (!c.purchased) list.add(((NormeTia) allCustomers.get(i)).id);
        }
        return list;
    }

    public static ObjectArrayList getUnlockedFolders() {
        return unlockedFolders;
    }

    /**
     * Returns the first customer whose id matches, or null if none does.
     */
    public static NormeTia findById(String customerId) {
        for (int i = 0; i < allCustomers.size(); i++) {
            if (((NormeTia) allCustomers.get(i)).id.equals(customerId)) return (NormeTia) allCustomers.get(i);
        }
        return null;
    }

    public static ObjectArrayList getAllCustomers() {
        return allCustomers;
    }

    public static void markPurchased(NormeTia cust) {
        unlockedFolders.add(cust.folderName);
        savePurchasedFlag(cust.id, true);
        cust.purchased = true;
    }

    /**
     * The key is the customer id itself, and a missing key reads as "false"; only a
     * case-insensitive "true" gives true.
     */
    public static Boolean readPurchasedFlag(String customerId) {
        String raw = PreferencesStore.getString(customerId, "false");
        return Boolean.parseBoolean(raw);
    }

    public static void savePurchasedFlag(String customerId, boolean flag) {
        PreferencesStore.putString(customerId, "" + flag);
    }

    public static void load() {
        String txt = null;
        try {
            // Any exception here is printed and treated like a missing value, so the bundled file
            // is used.
            txt = GameSettings.getRemoteConfigString("normeTiaInfo");
        } catch (Exception e) {
            e.printStackTrace();
            txt = null;
        }

        if (GameSettings.remoteConfigFetchFailed || txt == null || txt.equals("")) {
            customerJson = new JsonReader().parse(BundleManager.getBundleFile("jsonFiles/normeTiaInfo.json"));
        } else {
            customerJson = new JsonReader().parse(txt);
        }
        // Both lists are built again on every load, and purchase state is read back from
        // preferences.
        allCustomers = new ObjectArrayList();
        unlockedFolders = new ObjectArrayList();

        JsonValue list = customerJson.get("specialCustomers");
        for (int i = 0; i < list.size; i++) {
            JsonValue entry = list.get(i);
            NormeTia c = new NormeTia();
            // Every field except showInShop must be present; JsonValue.get returns null for a
            // missing key, so the following call fails. showInShop defaults to true.
            c.id = entry.get("id").asString();
            c.displayName = entry.get("displayName").asString();
            c.cost = entry.get("cost").asInt();
            c.folderName = entry.get("folder").asString();
            c.showInShop = entry.getBoolean("showInShop", true);
            c.purchased = readPurchasedFlag(c.id);
            if (c.purchased) unlockedFolders.add(c.folderName);
            allCustomers.add(c);
        }

    }

}
