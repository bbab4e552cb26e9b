package app.billing;

/**
 * Receipt of a store purchase (one of the billing types behind purchase.PurchaseManager, which in
 * this build is a stand-in that never hands receipts out).
 */
public class Receipt {
    public String productId;
    public String token;

    public Receipt(String productId, String token) {
        this.productId = productId;
        this.token = token;
    }
}
