package app.collections;

import java.util.HashSet;

public class ObjectSet2 {

    public HashSet set;
    public boolean frozen = false;

    public ObjectSet2() {
        set = new HashSet();
    }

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
