package app.shop;

import app.shop2.ActionDispatcher;
import app.shop2.PurchaseFlow;

/**
 * Purchase state of the shop flow that the gameplay view clears when it closes.
 */
public abstract class ShopState {

    public static void reset() {
        PurchaseFlow.reset();
        ActionDispatcher.release();
    }
}
