/*
 * Callback that receives a pending action along with an integer argument.
 */
package app.shop2;

public interface ActionListener2 {
    void onAction(PendingAction pendingAction, int i);
}
