/*
 * Wraps a java.util.HashSet: add, remove, size and clear pass straight to it, and iteration goes
 * through a CursorIterator over the set's own iterator.
 */
package app.collections;

import java.util.HashSet;

public class ObjectHashSet {

    public HashSet set;
    public boolean frozen = false;

    public ObjectHashSet() {
        set = new HashSet();
    }

    /**
     * Returns false, changing nothing, when an equal object is already held.
     */
    public boolean add(Object obj) {
        return set.add(obj);
    }

    public void clear() {
        set.clear();
    }

    public CursorIterator iterator() {
        return new CursorIterator(set.iterator());
    }

    public boolean remove(Object obj) {
        return set.remove(obj);
    }

    public int size() {
        return set.size();
    }
}
