/*
 * Callbacks receiving an IapPack when one is added or removed.
 */
package food;

public interface Listener {
    void onItemAdded(IapPack pack);

    void onItemRemoved(IapPack pack);
}
