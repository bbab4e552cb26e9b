/*
 * Wraps a ConcurrentHashMap so get, put and remove can be called from several threads; a null key
 * or value throws NullPointerException, because the map rejects nulls.
 */
package app.collections;

import java.util.concurrent.ConcurrentHashMap;

/**
 *  Thread-safe hash-based cache.
 */
public class ConcurrentCache {

    public ConcurrentHashMap map;

    public ConcurrentCache() {
        this.map = new ConcurrentHashMap();
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public void put(Object key, Object value) {
        map.put(key, value);
    }

    public Object remove(Object key) {
        return map.remove(key);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
