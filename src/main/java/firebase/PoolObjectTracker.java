package firebase;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps count of the pooled and cached objects that game code hands over while it walks or tears
 * down its pools: track marks an object as live, release and releaseObject mark it as gone.
 */
public abstract class PoolObjectTracker {

    public static final Map tracked = Collections.synchronizedMap(new IdentityHashMap());

    public static void track(Object object) {
        if (object != null) tracked.put(object, Boolean.TRUE);
    }

    public static void release(Object object) {
        if (object != null) tracked.remove(object);
    }

    public static void releaseObject(Object object) {
        release(object);
    }
}
