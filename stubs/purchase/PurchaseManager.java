package purchase;

import app.billing.PurchaseCallbackHandler;
import app.billing.Receipt;
import app.billing.response.PurchaseResponse;
import app.collections.PlatformService2;
import app.collections2.SimpleObjectMap;
import app.purchase.PurchaseItem;
import autocomplete.DebugManager;

/**
 * Stand-in for the phone store's billing service (no store SDK is available here): it knows no
 * products, holds no purchases, and answers every purchase request as failed (response 105, no
 * receipt), so nothing is ever granted through it. A real build puts the store's billing behind
 * these calls.
 */
public class PurchaseManager {
    /** The store's answer when a purchase did not go through. */
    public static final int RESPONSE_FAILED = 105;

    public static PurchaseObserver observer;
    public static PurchaseCallbackHandler purchaseCallback;
    public static boolean purchaseInProgress;

    /** Hears purchases the store reports again (restored purchases). */
    public interface PurchaseObserver {
        void onPurchasesRestored(SimpleObjectMap purchases);
    }

    public static void setObserver(PurchaseObserver purchaseObserver) {
        observer = purchaseObserver;
    }

    public static void setPurchaseCallback(PurchaseCallbackHandler callback) {
        purchaseCallback = callback;
    }

    /** Product details the store knows for the ids: none, without a store. */
    public static PurchaseItem[] queryProducts(String[] productIds, String[] subscriptionIds) {
        DebugManager.logInfo("billing stand-in: no store, " + productIds.length + " products and " + subscriptionIds.length + " subscriptions unknown");
        return new PurchaseItem[0];
    }

    /** Purchases the store holds for the ids: none. */
    public static PurchaseItem[] getPurchases(String[] productIds) {
        return new PurchaseItem[0];
    }

    public static PurchaseResponse purchase(String productId, boolean consume, boolean showDialog) {
        return refuse(productId);
    }

    public static PurchaseResponse purchaseSubscription(String productId, boolean showDialog) {
        return refuse(productId);
    }

    public static PurchaseResponse refuse(String productId) {
        DebugManager.logInfo("billing stand-in: purchase of " + productId + " not made");
        if (purchaseCallback != null) purchaseCallback.onResult("Purchase failed", productId);
        return new PurchaseResponse(null, RESPONSE_FAILED);
    }

    /** Consuming needs a receipt, which this stand-in never hands out. */
    public static void consume(Receipt receipt) {
        if (receipt != null) DebugManager.logInfo("billing stand-in: receipt " + receipt.token + " is not from this store");
    }

    public static void finishPurchase(String token) {
        DebugManager.logInfo("billing stand-in: no purchase " + token + " to finish");
    }

    public static void resetPurchaseState() {
        purchaseInProgress = false;
    }

    public static void showDialog(int id, String title, String message, String[] buttons, String[] actions) {
        PlatformService2.showDialogNow(id, title, message, buttons, actions);
    }
}
