/*
 * Wraps a ConcurrentHashMap with key lookup, insertion, removal and snapshot arrays of its keys or
 * values, all delegating to the public map field. Like the underlying map, it rejects null keys
 * and null values with NullPointerException.
 */
package app.collections2;

import device.DeviceUtils;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentObjectMap {
    public ConcurrentHashMap map = new ConcurrentHashMap();

    public void clear() {
        this.map.clear();
    }

    public boolean hasKey(Object key) {
        return this.map.containsKey(key);
    }

    public Object get(Object key) {
        return this.map.get(key);
    }

    /**
     * Sizes the array from size() before walking. If other threads add entries meanwhile, it grows
     * by one slot per extra key; if entries vanish, the trailing slots stay null.
     */
    public Object[] keys() {
        Object[] result = new Object[this.map.size()];
        Iterator iterator = ((AbstractMap) this.map).keySet().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            if (i >= result.length) {
                result = DeviceUtils.growArray(result, 1);
            }
            result[i] = iterator.next();
            i++;
        }
        return result;
    }

    public Object[] values() {
        Object[] result = new Object[this.map.size()];
        Iterator iterator = this.map.values().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            if (i >= result.length) {
                result = DeviceUtils.growArray(result, 1);
            }
            result[i++] = iterator.next();
        }
        return result;
    }

    public void put(Object key, Object obj) {
        this.map.put(key, obj);
    }

    /**
     * If another thread removes the key between the check and the removal, this returns null.
     */
    public Object removeIfPresent(Object key) {
        if (this.map.containsKey(key)) {
            return this.map.remove(key);
        }
        return null;
    }

    public String toString() {
        return this.map.toString();
    }
}
