package com.jalnelia.gamemanager;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Helpers of the pack creator tool.
 */
public abstract class Utility {

    /** The list's items as a String[] (each item's text). */
    public static Object toStringArray(List list) {
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = String.valueOf(list.get(i));
        }
        return result;
    }

    /** A new positive hash for a pack asset (its packAssetN folder). */
    public static int generateHash() {
        return ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
    }
}
