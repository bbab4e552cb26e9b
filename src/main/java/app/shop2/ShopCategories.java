package app.shop2;

/**
 * Shop item ids the game sells from outside the shop screens.
 */
public abstract class ShopCategories {

    public static abstract class ProductIds {
        /** The consumable offered during play; its in-game offer is this id with "InGame" added. */
        public static String primary = "life";
        /** The gadget offered for premium currency during play. */
        public static String secondary = "adrenaline";
    }
}
