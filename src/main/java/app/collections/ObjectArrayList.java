/*
 * Generic ArrayList wrapper with index, search, sort and random-access helpers, plus a deferral
 * mode. Between lock() and unlock() (or commitAdditions()), items passed to add() are held in
 * pending and appended to items in their original order on unlock. Only add() and addAllItems()
 * honour the deferral; the other adding and inserting methods write to items at once. Iterators
 * are CursorIterators over items, so removing through one changes this list.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ObjectArrayList<T> implements Iterable<T> {
    public ArrayList items;

    /**
     * While true, added items go to pending until flushPending() is called.
     */
    public boolean deferring;
    /**
     * Holds the items that add() receives while deferring. lock() clears it, so anything held from
     * an earlier lock that was never unlocked is dropped.
     */
    public ArrayList pending;

    public ObjectArrayList() {
        this.items = new ArrayList();
        this.pending = new ArrayList();
    }

    /**
     * Copies only the live items of src; its pending items and deferring flag are not carried
     * over.
     */
    public ObjectArrayList(ObjectArrayList src) {
        this.items = new ArrayList(src.items);
        this.pending = new ArrayList();
    }

    public ObjectArrayList(int initialCapacity) {
        this.items = new ArrayList(initialCapacity);
        this.pending = new ArrayList();
    }

    public void addAllFrom(ObjectArrayList other) {
        for (int i = 0; i < other.size(); i++) {
            items.add(other.get(i));
        }
    }

    public void addAllArray(Object[] array) {
        items.addAll(Arrays.asList(array));
    }

    /**
     * Each value is checked with equals against items as they grow, so duplicates inside list
     * collapse too. For example, items [a] plus list [a, b, b] gives [a, b]. Each check scans
     * items linearly.
     */
    public void addAllUnique(ObjectArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            Object value = list.get(i);
            if (!items.contains(value)) {
                items.add(value);
            }
        }
    }

    public void add(Object item) {

        if (deferring) {
            pending.add(item);
        } else {
            items.add(item);
        }
    }

    public void addAllItems(ObjectArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            add(list.get(i));
        }
    }

    public boolean contains(Object obj) {
        return items.contains(obj);
    }

    /**
     * Builds a new list that is not deferring, so every live item lands in its items. Pending
     * items are not copied, and the elements themselves are shared, not cloned.
     */
    public ObjectArrayList copy() {
        ObjectArrayList l = new ObjectArrayList();

        for (int i = 0; i < size(); i++) {
            l.add(get(i));
        }

        return l;
    }

    public T get(int index) {
        return (T) items.get(index);
    }

    /**
     * Gives the same result as lastOrNull(): the last item, or null on an empty list.
     */
    public T peek() {
        if (size() == 0) return null;

        return get(count() - 1);
    }

    public int indexOf(Object obj) {
        return items.indexOf(obj);
    }

    public CursorIterator<T> cursor() {
        return new CursorIterator(items.iterator());
    }

    public CursorIterator<T> iterator() {
        return new CursorIterator<T>(items.iterator());
    }

    public T lastOrNull() {
        if (size() == 0) return null;

        return get(size() - 1);
    }

    public int count() {
        return size();
    }

    public T randomElement() {
        return get(PlatformService2.randomIntBelow(size()));
    }

    public void clear() {
        items.clear();
    }

    public void removeObject(Object object) {
        items.remove(object);
    }

    public void removeAt(int index) {
        items.remove(index);
    }

    /**
     * On an empty list this calls removeAt(-1), which throws IndexOutOfBoundsException.
     */
    public void removeLast() {
        this.removeAt(size() - 1);
    }


    public Object[] toObjectArray() {
        Object[] rawArray = items.toArray();
        Object[] finalArray = new String[rawArray.length];
        System.arraycopy(rawArray, 0, finalArray, 0, rawArray.length);
        return finalArray;
    }

    public void reverse () {
        Collections.reverse(items);
    }

    public String toString () {
        return items.toString();
    }

    public void insert(int index, Object entity) {
        items.add(index,entity);
    }

    /**
     * Turns deferral off first, then appends pending to the end of items in order; for example,
     * items [a] with pending [b, c] becomes [a, b, c].
     */
    public void unlock() {
        deferring = false;

        if (pending.size() > 0) {
            items.addAll(pending);
            pending.clear();
        }
    }

    public void lock() {
        deferring = true;
        pending.clear();
    }

    public int size () {
        return items.size();
    }

    public void sortWith(Comparator comp) {
        Collections.sort(items, comp);
    }

    /**
     * Copies the range from i1 inclusive to i2 exclusive into a new list, so later changes to
     * either list do not affect the other.
     */
    public ObjectArrayList subList(int i1, int i2) {
        ObjectArrayList list = new ObjectArrayList();
        List subList = items.subList(i1, i2);
        list.items.addAll(subList);

        return list;

    }

    public T elementAt(int index) {
        return get(index);
    }

    public void removeIndex(int index) {
        removeAt(index);
    }

    /**
     * When T is Integer, remove(3) resolves to remove(int) and drops index 3, while
     * remove(Integer.valueOf(3)) removes that value.
     */
    public void remove(T item) {
        removeObject(item);
    }

    public void remove(int index) {
        removeAt(index);
    }

    /**
     * A snapshot of the items, so the list may change while the copy is walked.
     */
    public Object[] toArray() {
        return items.toArray();
    }

    public void insertAt(int index, T item) {
        insert(index, item);
    }

    public int getCount() {
        return size();
    }

    public T getRandom() {
        return randomElement();
    }

    public void shuffle() {
        Collections.shuffle(items);
    }

    public void sort(Comparator comp) {
        sortWith(comp);
    }

    /**
     * Adds the items that came while the list was locked.
     */
    public void commitAdditions() {
        unlock();
    }
}
