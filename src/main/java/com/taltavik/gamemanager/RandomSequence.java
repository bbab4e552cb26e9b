package com.taltavik.gamemanager;

/**
 * RandomCycle under the name its callers use.
 */
public class RandomSequence extends RandomCycle {

    public RandomSequence(Object[] items) {
        super(items);
    }
}
