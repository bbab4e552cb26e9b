/*
 * Stores entries in insertion order and logs a message when a key is replaced; the replaced key
 * keeps its first position.
 */
package app.collections2;

import java.util.LinkedHashMap;

import app.utils.Logger;

public class OrderedDictionary {
    public LinkedHashMap entries = new LinkedHashMap();

    public void put(Object key, Object value) {
        if (this.entries.containsKey(key)) {
            Logger.log("DictionaryKeyValue: key (" + key + ") exists already, replacing");
        }
        this.entries.put(key, value);
    }
}
