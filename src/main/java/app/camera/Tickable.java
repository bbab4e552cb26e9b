/*
 * Callback that notifyListeners runs for each registered listener, in order.
 */
package app.camera;

public interface Tickable {
    public void tick();
}
