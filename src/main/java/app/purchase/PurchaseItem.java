package app.purchase;

import app.billing.Receipt;

/**
 * A product as the store lists it (billing type; see purchase.PurchaseManager): its description
 * "title@productId@currency@price@symbol", the store's price text, and the receipt when the player
 * owns it.
 */
public class PurchaseItem {
    public String id;
    public String priceText;
    public Receipt receipt;

    public PurchaseItem(String id, String priceText, Receipt receipt) {
        this.id = id;
        this.priceText = priceText;
        this.receipt = receipt;
    }

    public String getId() {
        return id;
    }
}
