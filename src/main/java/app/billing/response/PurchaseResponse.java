package app.billing.response;

import app.billing.Receipt;

/**
 * The store's answer to a purchase request (billing type; see purchase.PurchaseManager): the
 * receipt, null when nothing was bought, and the response code ActionDispatcher passes on
 * (101 bought, 103 already owned, 105 failed).
 */
public class PurchaseResponse {
    public Receipt receipt;
    public int responseCode;

    public PurchaseResponse(Receipt receipt, int responseCode) {
        this.receipt = receipt;
        this.responseCode = responseCode;
    }
}
