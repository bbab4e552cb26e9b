package food;

import app.collections.ObjectArrayList;
import autocomplete.DebugManager;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.InstancePool;
import app.collections.PlatformService2;

/**
 * Base for combo popups, drawn from a single static pool shared by all instances.
 */
public abstract class ComboText extends AnimatedGameObject {

    public static InstancePool comboPool;
    public static int comboAnim = PlatformService2.hashString("combo"), blankAnim = PlatformService2.hashString("blank");

    /**
     * Disposes every allocated instance, empties the lists and disposes the pool. It does nothing
     * on a null pool. initPool must run again before obtain.
     */
    public static void releaseAll() {
        if (comboPool != null) {
            Object[] instances = comboPool.pools.valueArray();
            for (int i = 0; i < comboPool.pools.size(); i++) {
                ObjectArrayList<?> allocatedInstances = (ObjectArrayList<?>) instances[i];
                for (int j = 0; j < allocatedInstances.size(); j++) {
                    if (allocatedInstances.get(j) != null) ((ComboText) allocatedInstances.get(j)).dispose();
                }
                allocatedInstances.clear();
            }
            comboPool.dispose();
        }
        comboPool = null;
    }

    /**
     * comboPool must have been created by initPool, otherwise this throws.
     */
    public static ComboText obtain() {
        ComboText fallback = (ComboText) comboPool.obtain(ComboText.class);
        DebugManager.logMessage("ComboText Pool Empty", (short) 2);
        return fallback;
    }

    /**
     * Drops the pool without disposing its instances. Use releaseAll to dispose them.
     */
    public static void resetPool() {
        comboPool = null;
    }

    /**
     * comboPool is assigned before preallocation, so it stays non-null even if preallocating the
     * 15 instances throws.
     */
    public static void initPool() {
        try {
            comboPool = new InstancePool();
            comboPool.preallocate(ComboText.class, 15);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected ComboText() {
        super(0);
    }
}
