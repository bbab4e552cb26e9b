/*
 * Wraps an ArrayList so callers can add, test, fetch, remove and count objects; count and size
 * give the same number, and the enabled flag is not read here.
 */
package app.collections2;

import java.util.ArrayList;

public class ObjectList {
    public boolean enabled = true;
    public ArrayList items = new ArrayList();

    public void add(Object obj) {
        this.items.add(obj);
    }

    public boolean contains(Object obj) {
        return this.items.contains(obj);
    }

    public Object get(int index) {
        return this.items.get(index);
    }

    public int count() {
        return size();
    }

    public void clear() {
        this.items.clear();
    }

    /**
     * Removes only the first element equal to obj, if there is one.
     */
    public void remove(Object obj) {
        this.items.remove(obj);
    }

    public int size() {
        return this.items.size();
    }

    public String toString() {
        return this.items.toString();
    }
}
