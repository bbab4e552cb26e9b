/*
 * Pairs a Stopwatch with flags that record whether it is running or paused.
 */
package app.timing;

public class TimerEntry {
    public Stopwatch timer;
    public boolean running;
    public boolean paused;
}
