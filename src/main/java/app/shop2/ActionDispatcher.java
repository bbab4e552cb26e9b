/*
 * Routes a pending shop action by its slot. Slot 2 goes to the store purchase path and any other
 * slot to an affordability check on its amount, while invoke hands the action to its own listener.
 */
package app.shop2;

import app.collections.StoreManager;
import app.economy.Currency;

public abstract class ActionDispatcher {

    public static void initialize() {
    }

    public static void release() {
    }

    public static void dispatch(PendingAction pendingAction) {
        int i = pendingAction.slot;
        if (i == 2) {
            StoreManager.purchase(pendingAction, "");
        } else {
            Currency.canAfford(pendingAction.amount, i);
        }
    }


    public static void invoke(PendingAction pendingAction, int i) {
        pendingAction.listener.onAction(pendingAction, i);
    }

}
