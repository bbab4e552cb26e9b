package app.billing;

/**
 * Hears how a purchase ended (billing type; see purchase.PurchaseManager): the store's message
 * ("success..." / "failed...") and the product id.
 */
public interface PurchaseCallbackHandler {
    void onResult(String message, String id);
}
