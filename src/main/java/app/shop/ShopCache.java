package app.shop;

import app.shop2.PendingAction;

/**
 * The shop action that waits for the store's answer; the gameplay view drops it when it closes.
 */
public abstract class ShopCache {
    public static PendingAction pending;
}
