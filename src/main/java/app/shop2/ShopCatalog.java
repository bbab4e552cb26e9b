package app.shop2;

/**
 * Per-session state of the shop catalogue, cleared when the gameplay view closes.
 */
public abstract class ShopCatalog {

    /** Drops the discounts and purchase counts of every loaded item. */
    public static void reset() {
        if (ShopManager.itemMap != null) {
            ShopManager.resetAllValues();
        }
    }
}
