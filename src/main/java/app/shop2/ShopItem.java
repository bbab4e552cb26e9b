package app.shop2;

import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import autocomplete.DebugManager;

/**
 * A shop item the player can own: how many of it the player holds, how it is listed and named,
 * and its price status. The kinds of item (packs, crates, weapons, ...) override what buying it
 * grants.
 */
public class ShopItem extends ShopMode {
    public String itemId;
    public int itemType;
    public int category;
    public String internalName;
    public String displayName;
    public boolean capped;
    public boolean limited;
    public boolean bundleOnly;
    public boolean primaryPriceEnabled = true;
    public boolean secondaryPriceEnabled = true;
    public int partsRequired;
    public int currentCount;
    public int initialCount;

    public ShopItem(String id, int type) {
        super(id, type);
        itemId = id;
        itemType = type;
        category = type;
        internalName = id;
        displayName = id;
    }

    /** Lists the item in its product list and remembers how many the player holds now. */
    public void onCreate() {
        ObjectArrayList list = getProductList();
        if (list != null && !list.contains(itemId)) {
            list.add(itemId);
        }
        initialCount = currentCount;
    }

    public ObjectArrayList getProductList() {
        return ShopManager.packCache;
    }

    /** Capped items become limited. */
    public void markLimited() {
        limited = capped;
    }

    public String getPrice(int lv, int currencyType) {
        return getCostString(lv, currencyType);
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isWeaponPart() {
        return partsRequired > 0;
    }

    public boolean hasQuantity() {
        return quantity(level) > 0;
    }

    public int getOwnedCount() {
        return currentCount;
    }

    public boolean isActive() {
        return enabled;
    }

    /** The store's result code for this item's purchase and its data, for the log. */
    public void onPurchaseResult(int result, String data) {
        DebugManager.logInfo("Shop item " + itemId + " purchase result " + result + " " + data);
    }

    @Override
    public void grantReward() {
        super.grantReward();
        currentCount += hasQuantity() ? quantity(level) : 1;
        PreferencesStore.putString("shopItemCount_" + itemId, "" + currentCount);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        displayName = label;
        currentCount = Integer.parseInt(PreferencesStore.getString("shopItemCount_" + itemId, "0"));
    }
}
