/*
 * Pack shop item that files itself on construction into one of two static lists, which
 * findPriceNear searches to pick a pack id by price. Its reward buys PurchaseFlow.lastProduct
 * through ShopManager, if one is set, and then clears it.
 */
package app.shop2;

import app.collections.ObjectArrayList;
import com.taltavik.gamemanager.GameManager;

public class PackItem extends ShopItem {
    public static ObjectArrayList smallPacks = new ObjectArrayList();
    public static ObjectArrayList largePacks = new ObjectArrayList();

    public PackItem (String em, int animCount) {
        super(em, animCount);
        onCreate();

        // Ids equal to "smallPack" or containing "WatchAd" join neither list; animCount 2 goes to
        // smallPacks and any other count to largePacks.
        if (!em.equals("smallPack") && !em.contains("WatchAd")) {
            if (animCount == 2) {
                smallPacks.add(this);
            } else {
                largePacks.add(this);
            }
        }
    }

    public static String findPriceNear (float price, int n) {
        ObjectArrayList ref = largePacks;

        if (n == 0) {
            ref = smallPacks;
        }

        // An n of 0 searches smallPacks and any other n searches largePacks. Index 0 is skipped,
        // and the list needs two or more entries. The choice moves on while it costs less than
        // price, otherwise to a cheaper pack still above price. With prices 50, 100, 200 from
        // index 1 and a price of 120, the 200 pack is returned.
        PackItem selected = (PackItem) ref.get(1);

        for (int i = 2; i < ref.size(); i++) {
            int itemPrice = Integer.parseInt(((PackItem) ref.get(i)).getPrice(0, 0));

            if (Integer.parseInt(selected.getPrice(0, 0)) < price) {
                selected = (PackItem) ref.get(i);
            }

            if (itemPrice < Integer.parseInt(selected.getPrice(0, 0)) && itemPrice > price) {
                selected = (PackItem) ref.get(i);
            }
        }

        return selected.itemId;
    }

    @Override
    public void grantReward () {
        if (PurchaseFlow.lastProduct != null) {
            ShopManager.purchaseItem(PurchaseFlow.lastProduct, 100, 0, 1);
        }

        PurchaseFlow.lastProduct = null;
    }

    @Override
    public void onPurchaseResult(int reward, String json) {
    }

    @Override
    public String getDisplayName (){

        // With viewId 500, type 2 is named "Gold Pack" and every other type "Cash Pack".
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.viewId == 500) {
            if (2 == itemType) {
                return "Gold Pack";
            } else return "Cash Pack";
        }

        return super.getDisplayName();
    }
}
