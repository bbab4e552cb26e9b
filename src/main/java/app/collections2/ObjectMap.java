/*
 * Wraps a HashMap with generic-typed lookup, defaults, snapshot arrays of keys and values, a
 * cursor over keys and bulk copy from another instance.
 */
package app.collections2;

import app.collections.CursorIterator;

import java.util.HashMap;
import java.util.Iterator;

import device.DeviceUtils;

public class ObjectMap<K, V> {
    public boolean enabled = true;
    public HashMap map = new HashMap();

    public void clear() {
        this.map.clear();
    }

    public boolean containsKey(Object key) {
        return this.map.containsKey(key);
    }

    /**
     * The cast to V is unchecked, so a wrong stored type fails only where the caller uses the
     * result.
     */
    public V get(Object key) {
        return (V) this.map.get(key);
    }

    /**
     * Returns defaultValue both when the key is absent and when it maps to null.
     */
    public Object getOrDefault(Object key, Object defaultValue) {
        Object value = this.map.get(key);
        return value == null ? defaultValue : value;
    }

    public Object[] keys() {
        Object[] result = new Object[this.map.size()];
        Iterator iterator = this.map.keySet().iterator();
        int i = 0;
        while (iterator.hasNext()) {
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

    /**
     * Wraps the map's live key-set iterator, not a snapshot like the one keys() builds.
     */
    public CursorIterator<K> keyIterator() {
        return new CursorIterator<K>(this.map.keySet().iterator());
    }

    public void put(Object key, Object obj) {
        this.map.containsKey(key);
        this.map.put(key, obj);
    }

    /**
     * Copies every entry of the other instance's HashMap and replaces the values of keys already
     * present.
     */
    public void putAll(ObjectMap objectMap) {
        this.map.putAll(objectMap.map);
    }

    public Object remove(Object key) {
        return this.map.remove(key);
    }

    public int size() {
        return this.map.size();
    }

    public String toString() {
        return this.map.toString();
    }
}
