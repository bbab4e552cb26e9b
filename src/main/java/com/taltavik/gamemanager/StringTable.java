package com.taltavik.gamemanager;

/**
 * A fixed table of names.
 */
public class StringTable {
    public final String[] names;

    public StringTable(String[] names) {
        this.names = names;
    }
}
