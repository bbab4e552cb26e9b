package app.billing;

import app.collections2.ObjectMap;

/**
 * A purchase the store reports again after a restart (billing type; see purchase.PurchaseManager).
 * details holds the store's validated descriptors, empty when the store could not validate it.
 */
public class PendingPurchase {
    public String productId;
    public boolean consumable;
    public Receipt receipt;
    public ObjectMap details;

    public PendingPurchase(Receipt receipt, boolean consumable, ObjectMap details) {
        this.receipt = receipt;
        this.productId = receipt.productId;
        this.consumable = consumable;
        this.details = details;
    }
}
