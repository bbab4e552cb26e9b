/*
 * Frame-based timer: durations given in seconds are stored as frames at 60 per second. tick adds
 * frames to a counter and reports true once the counter passes the total. The counter is the field
 * named remaining, and clearRemaining zeroes it; with autoReset, which the constructor turns on,
 * it is zeroed on finish so the timer repeats. Ticking happens only while running is set and
 * neither paused nor locked is. Most other methods are aliases; update, hasElapsed and tickOnce
 * all end in tick.
 */
package com.taltavik.gamemanager;

public class FrameTimer {
    public float total;
    public float remaining;
    public boolean running;
    public boolean autoReset;
    public boolean paused;
    public boolean locked;
    public boolean disposed = false;

    /**
     * Example: new FrameTimer(2) gives total 120 frames and counter 0, but it does not tick until
     * start sets running.
     */
    public FrameTimer(float seconds) {
        setDuration(seconds);
        setAutoReset(true);
    }

    public static float toSeconds(float frames) {
        return frames / 60.0f;
    }

    public static float toSecondsInt(int frames) {
        return (float) frames / 60.0f;
    }

    public void release() {
        if (disposed) return;
        disposed = true;
    }

    public void start() {
        startTimer(false);
    }

    /**
     * The counter is cleared first, so with resetToZero false it stays 0. With true it is set to
     * total truncated to whole frames, e.g. 120 for a 2-second timer, so the next tick of one
     * frame finishes at once.
     */
    public void startTimer(boolean resetToZero) {
        running = true;
        clearRemaining();
        remaining = (resetToZero) ? (int) total : remaining;
    }

    public void stopTimer() {
        running = false;
        clearRemaining();
    }

    /**
     * Seconds are truncated to whole frames and subtracted from the counter: 0.5 s removes 30, and
     * anything under 1/60 s removes nothing.
     */
    public void advanceTime(float deltaSeconds) {
        int deltaFrames = (int) (60.0f * deltaSeconds);
        remaining -= deltaFrames;
    }

    public int getRemainingSeconds() {
        return (int) (remaining / 60.0f);
    }

    public float getRemainingSecondsFloat() {
        return remaining / 60.0f;
    }

    /**
     * Computed as 1 minus counter over total: counter 30 of total 120 gives 0.75.
     */
    public float getProgress() {
        return 1.0f - remaining / getTotal();
    }

    public float getTotal() {
        return total;
    }

    public float getTotalSeconds() {
        return total / 60.0f;
    }

    /**
     * The frame difference is truncated, then integer-divided by 60: total 120 and counter 30 give
     * 90 frames, so 1 second.
     */
    public int getElapsedSeconds() {
        int elapsed = (int) (getTotal() - remaining);
        return elapsed / 60;
    }

    public int getRemaining() {
        return (int) remaining;
    }

    /**
     * This also clears the counter, so a new duration counts from zero; setTotal changes the total
     * without touching the counter.
     */
    public final void setDuration(float seconds) {
        total = 60.0f * seconds;
        clearRemaining();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Sets paused, which tick checks alongside running and locked; no method in this class assigns
     * locked.
     */
    public void lock() {
        paused = true;
    }

    public void restartWithDuration(float seconds) {
        setDuration(seconds);
    }

    public void clearRemaining() {
        remaining = 0.0f;
    }

    public void setAutoReset(boolean autoReset) {
        this.autoReset = autoReset;
    }

    public void setTotal(float totalSeconds) {
        total = 60.0f * totalSeconds;
    }

    public void unlock() {
        paused = false;
    }

    public void setRemaining(float remaining) {
        this.remaining = remaining;
    }

    /**
     * Truncates to whole frames: 1.5 s stores 90.
     */
    public void setRemainingSeconds(float seconds) {
        int frames = (int) (60.0f * seconds);
        this.remaining = frames;
    }

    public boolean tickOnce() {
        return tick(1.0f);
    }

    public boolean tick(float frames) {
        // Finishing needs the counter strictly above total. With total 120 and one frame per tick,
        // the call that reaches 121 returns true. Without autoReset the counter keeps growing, so
        // every later tick also returns true.
        if (!(!running || paused || locked)) {
            remaining += frames;
            if (remaining > total) {
                if (autoReset) {
                    clearRemaining(); // automatically reset timer after finishing
                }
                return true;
            }
        }
        return false;
    }

    public void stop() {
        stopTimer();
    }

    public boolean update() {
        return tickOnce();
    }

    public boolean update(float frames) {
        return tick(frames);
    }

    public boolean hasElapsed() {
        return tickOnce();
    }

    public boolean hasElapsed(float frames) {
        return tick(frames);
    }

    public boolean isActive() {
        return isRunning();
    }

    /**
     * Same strictly-greater test as tick, but it does not advance the counter.
     */
    public boolean hasFinished() {
        return remaining > total;
    }

    public void activate() {
        start();
    }

    public void deactivate() {
        stopTimer();
    }

    public void reset() {
        clearRemaining();
    }

    public void resume() {
        unlock();
    }

    public int getTicks() {
        return getRemaining();
    }

    public void deallocate() {
        release();
    }

    public void dispose() {
        release();
    }
}
