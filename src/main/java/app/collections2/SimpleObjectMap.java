/*
 * Wraps a HashMap with lookup, defaults, a key snapshot array and a cursor over keys; both
 * constructors set the enabled and frozen flags, but nothing here reads them.
 */
package app.collections2;

import app.collections.CursorIterator;

import java.util.HashMap;
import java.util.Iterator;

public class SimpleObjectMap {
    public boolean enabled;
    public boolean frozen;
    public HashMap map;

    public SimpleObjectMap() {
        this.frozen = false;
        this.enabled = true;
        this.map = new HashMap();
    }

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
     * Falls back to defaultValue when the key is absent or mapped to null.
     */
    public Object getOrDefault(Object key, Object defaultValue) {
        Object value = this.map.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * The array is sized exactly from size(), which holds as long as no other thread changes the
     * map during the walk.
     */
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

    public CursorIterator keyIterator() {
        return new CursorIterator(this.map.keySet().iterator());
    }

    public void put(Object key, Object obj) {
        this.map.put(key, obj);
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

    /**
     * defaultSize is only the HashMap's initial capacity; the map still grows past it.
     */
    public SimpleObjectMap(int defaultSize) {
        this.frozen = false;
        this.enabled = true;
        this.map = new HashMap(defaultSize);
    }
}
