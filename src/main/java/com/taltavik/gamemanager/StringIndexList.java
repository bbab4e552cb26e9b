package com.taltavik.gamemanager;

/**
 * A fixed list of ids, each at its index.
 */
public class StringIndexList {
    public final String[] ids;

    public StringIndexList(String[] ids) {
        this.ids = ids;
    }
}
