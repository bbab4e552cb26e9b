package com.taltavik.gamemanager;

/**
 * An entry of a list, holding its data.
 */
public class ListItem {
    public Object data;

    public ListItem(Object data) {
        this.data = data;
    }
}
