package app.shop2;

/**
 * Item that grants its reward as soon as it is created.
 */
public class TimedItem extends ShopItem {
    public TimedItem (String em, int animCount) {
        super(em, animCount);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Creating this item is enough to grant its reward; no purchase step is involved.
        grantReward();
    }
}
