package app.shop2;

import app.collections.PlatformService2;

/**
 * A timed pack offer: it stays active until endTime (no end when 0) and is shown under the
 * "LAST CHANCE" title once lastChance is set.
 */
public class ShopPack extends ShopEvent {
    public long endTime;
    public boolean lastChance;
    public boolean shown;

    public ShopPack(String id, String title, String itemId, long endTime) {
        super(id, title, itemId);
        this.endTime = endTime;
    }

    public boolean isExpired() {
        return endTime > 0 && PlatformService2.getTimeMillis() >= endTime;
    }

    /** Makes the pack count as not yet shown, so the overlay opens it afresh. */
    public void reset() {
        shown = false;
    }
}
