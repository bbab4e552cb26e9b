package app.shop2;

/**
 * An offer of the pack grid (PackManager.packStore, keyed by id): its title and the shop item it
 * sells. Tapping its grid node opens it in the overlay screen.
 */
public class ShopEvent {
    public String id;
    public String title;
    public String itemId;

    public ShopEvent(String id, String title, String itemId) {
        this.id = id;
        this.title = title;
        this.itemId = itemId;
    }
}
