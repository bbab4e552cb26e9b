package app.shop2;

/**
 * Told how a shop purchase started through PurchaseFlow ended.
 */
public interface PurchaseListener {
    void onPurchaseResult(String productId, boolean success);
}
