package app.shop2;

/**
 * A gadget of the shop (adrenaline, airstrike, double cash, ...); it is listed once created.
 */
public class GadgetItem extends ShopItem {
    public GadgetItem(String id, int type) {
        super(id, type);
        onCreate();
    }
}
