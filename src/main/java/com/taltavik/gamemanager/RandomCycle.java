package com.taltavik.gamemanager;

import com.badlogic.gdx.math.MathUtils;

/**
 * Hands out the items in a shuffled order, each once, and shuffles again when all were given,
 * so every item comes up equally often.
 */
public class RandomCycle {
    private final Object[] items;
    private int next;

    public RandomCycle(Object[] items) {
        this.items = items.clone();
        this.next = items.length;
    }

    public Object next() {
        if (items.length == 0) {
            return null;
        }
        if (next >= items.length) {
            for (int i = items.length - 1; i > 0; i--) {
                int j = MathUtils.random(i);
                Object t = items[i];
                items[i] = items[j];
                items[j] = t;
            }
            next = 0;
        }
        return items[next++];
    }
}
