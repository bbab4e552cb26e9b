/*
 * An abstract Stopwatch subclass that adds no members of its own.
 */
package app.timing;

public abstract class TimerBase extends Stopwatch {

}
