package app.shop;

import app.collections.PlatformService2;

/**
 * Time checks against the game clock.
 */
public abstract class TimeUtils {

    /** True once duration milliseconds have passed since start. */
    public static boolean isDue(long start, long duration) {
        return PlatformService2.getTimeMillis() >= start + duration;
    }
}
