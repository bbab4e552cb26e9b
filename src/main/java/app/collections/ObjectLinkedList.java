/*
 * Wraps a LinkedList whose add() and remove(Object) divert to separate pending and removal lists
 * while deferring is true. Every other method works directly on the live list. The array
 * constructor adds the elements in array order.
 */
package app.collections;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

public class ObjectLinkedList {
    public boolean initialized = false;

    public LinkedList list;

    public boolean deferring;
    public ArrayList pending;
    public ArrayList removedWhilePending;

    public ObjectLinkedList() {
        this.list = new LinkedList();
        this.deferring = false;
    }

    public ObjectLinkedList(Object[] array) {
        this.list = new LinkedList();
        for (int i = 0; i < array.length; i++) {
            this.add(array[i]);
        }
    }

    public void add(Object item) {
        if (deferring) {
            pending.add(item);
        } else {
            this.list.add(item);
        }
    }

    /**
     * Inserts straight into the live list even while deferring, unlike add().
     */
    public void insert(int index, Object entity) {
        list.add(index,entity);
    }

    public Object get(int index) {
        return this.list.get(index);
    }

    public Object first() {
        return this.list.getFirst();
    }

    public int indexOf(Object obj) {
        return this.list.indexOf(obj);
    }

    public ListIterator listIterator() {
        return this.list.listIterator();
    }

    /**
     * Removes the first element equal to obj. While deferring, obj is only recorded in
     * removedWhilePending and stays in the list.
     */
    public void remove(Object obj) {
        if (deferring) {
            removedWhilePending.add(obj);
        } else {
            this.list.remove(obj);
        }
    }

    /**
     * Unlike remove(Object), this ignores deferral and removes by position at once.
     */
    public void removeAt(int index) {
        this.list.remove(index);
    }

    public int size() {
        return this.list.size();
    }

    public String toString () {
        return this.list.toString();
    }

    public void pushBack(Object item) {
        add(item);
    }

    public Object[] getElements() {
        return list.toArray();
    }
}
