/*
 * Holds a name with an ordered list of strings, built either as a copy of another instance or from
 * a JSON node whose name and child values it reads.
 */
package com.taltavik.newgameproject;

import app.collections.ObjectArrayList;
import com.badlogic.gdx.utils.JsonValue;

public class NamedStringList {
    public String name;

    /**
     * String
     */
    public ObjectArrayList<String> values;

    public NamedStringList(NamedStringList other) {
        this.name = other.name;
        this.values = new ObjectArrayList();

        // Fills a fresh list, so adding to or removing from the copy leaves other.values
        // unchanged.
        for(int i = 0; i < other.values.size(); ++i) {
            String value = other.values.get(i);
            this.values.add(value);
        }

    }

    public NamedStringList(JsonValue value) {
        this.name = value.name;
        this.values = new ObjectArrayList();

        for(int i = 0; i < value.size; ++i) {
            values.add(value.get(i).asString());
        }

    }
}
