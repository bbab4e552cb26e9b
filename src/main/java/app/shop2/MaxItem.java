/*
 * Uses ShopManager's shared product cache as its product list and overrides the purchase status
 * for non-currency types. Other cases fall back to the base rules.
 */
package app.shop2;

import app.collections.ObjectArrayList;

/**
 * Shop item whose purchase status changes once the product list holds four or more entries.
 */
public class MaxItem extends ShopItem {
    public MaxItem (String em, int animCount) {
        super(em, animCount);

        // Every id other than "max" starts capped.
        if (!em.equals("max")) {
            capped = true;
        }
    }

    @Override
    public void markLimited() {
        limited = true;
    }

    @Override
    public ObjectArrayList getProductList() {
        return ShopManager.productCache;
    }

    @Override
    public int getPurchaseStatus(int recordValue, int price, int currencyType) {
        if (!ShopManager.isCurrencyType(currencyType) && ShopManager.productCache.size() >= 4) {
            // Record value 101 with the secondary price enabled gives 10, record value 100 with
            // the primary price enabled gives 5, and anything else gives 13.
            if (secondaryPriceEnabled && recordValue == 101) {
                return 10;
            } else if (primaryPriceEnabled && recordValue == 100) {
                return 5;
            } else {
                return 13;
            }
        } else {
            return super.getPurchaseStatus(recordValue, price, currencyType);
        }
    }
}
