/*
 * Three callbacks for an object's start, each tick and stop.
 */
package app.entities;

public interface Lifecycle
{
    void onStart();

    void onTick();

    void onStop();
}
