/*
 * Callbacks for start, stop, pause, resume and finish, plus string messages and events.
 */
package app.timing;

public interface Lifecycle {

    void onStart();

    void onStop();

    void onMessage(String message);

    void onPause();

    void onResume();

    void onFinish();

    void onEvent(String arg);
}
