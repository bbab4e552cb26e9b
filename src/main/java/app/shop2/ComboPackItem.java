/*
 * Combo pack shop item. Its reward resets each entry of the pack's comma-separated item list, read
 * from ShopManager string column 0, that the shop already contains. It then clears the pack's
 * state in PackManager and asks PackManager to check pending packs.
 */
package app.shop2;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameUtils;

public class ComboPackItem extends ShopItem {
    public String comboCategory;

    public ComboPackItem(String em, int animCount, JsonValue record ) {
        super(em, animCount);
        onCreate();

        // Falls back to "utility" when the key is absent.
        comboCategory = record.get("ItemInfo").getString("comboPackCategory", "utility");
        if (comboCategory == null) comboCategory = "utility";

        if (animCount == 14 || animCount == 13) {
            bundleOnly = true;
        }
    }

    @Override
    public void grantReward () {
        int itemType = this.itemType;
        // Item types 13 and 14 skip the base reward and run only the pack steps below.
        if (itemType != 13 && itemType != 14) {
            super.grantReward();
        }

        String records = ShopManager.getStringAt(0, itemId);
        String[] items = GameUtils.splitString(records, ",");

        for (int i = 0; i < items.length; i++) {
            if (ShopManager.containsItem(items[i])) {
                ShopManager.resetItem(items[i]);
            } else {
                GameUtils.splitString(items[i], "\\|");
            }
        }

        PackManager.clearPackState(itemId);

        // Only this pack id, compared ignoring case, also reports EVENT_CHAMPION as ready.
        if (itemId.equalsIgnoreCase("pack70PercentOff")) {
            PackManager.onPackReady("EVENT_CHAMPION");
        }

        PackManager.checkPending();
    }

    @Override
    public void onPurchaseResult(int reward, String json) {
    }
}
