package app.shop2;

/**
 * A weapon of the shop (pistols, rifles and melee categories); it is listed once created.
 */
public class WeaponItem extends ShopItem {
    public WeaponItem(String id, int type) {
        super(id, type);
        onCreate();
    }
}
