/*
 * Wraps a HashMap and adds string serialization in the form {key=value, key=value}, a matching
 * parser, and lookup, copy, key array, value array and iteration helpers. The format methods chain
 * down to toKeyedString and parseWithKeys, with a comma separator and an equals key separator by
 * default. A map written by toDefaultString therefore reads back through parse as long as its keys
 * and values contain neither separator nor braces. dispose() nulls the backing map unless frozen
 * is set.
 */
package app.collections;

import autocomplete.DebugManager;
import com.taltavik.gamemanager.GameUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Hash-based map with helper methods to serialize and deserialize properties to string.
 */
public class PropertyMap {

    public HashMap map;
    /**
     * When true, dispose() leaves the map in place.
     */
    public boolean frozen = false;

    public PropertyMap() {
        map = new HashMap();
    }

    public PropertyMap(PropertyMap map) {
        this.map = new HashMap(map.map);
    }

    public PropertyMap(int cap) {
        map = new HashMap(cap);
    }

    public static String toDefaultString(PropertyMap props) {
        return toSeparatedString(props, ",");
    }

    public static String toSeparatedString(PropertyMap params, String separator) {
        return toKeyedString(params, separator, "=");
    }

    public static String toKeyedString(
            PropertyMap params,
            String separator,
            String keySeparator
    ) {
        // A null map gives "{}", the same as an empty one.
        if (params == null) return "{}";

        StringBuilder parameterString = new StringBuilder();
        parameterString.append("{");

        // Each entry ends with the separator plus a space, and the trailing one is cut off after
        // the loop; entries a and b give {a=1, b=2} in the map's iteration order.
        String separatorString = separator + " ";

        // Keys and values are cast to String and trimmed, so non-string entries throw
        // ClassCastException.
        for (String key: (Set<String>) params.map.keySet()) {
            String value = (String) (params.map.get(key));
            parameterString.append(key.trim() + keySeparator + value.trim() + separatorString);
        }

        if (params.size() > 0) {
            parameterString.delete(
                parameterString.length() -
                    separatorString.length(),
                parameterString.length()
            );
        }

        parameterString.append("}");

        return parameterString.toString();
    }

    public static PropertyMap parse(String parameterString) {
        return parseWithSeparator(parameterString, ",");
    }

    public static PropertyMap parseWithSeparator(String parameterString, String separator) {
        return parseWithKeys(parameterString, separator, "=");
    }

    public static PropertyMap parseWithKeys(String parameterString, String separator, String keySeparator) {
        PropertyMap map = new PropertyMap();

        // null, an empty string and "{}" all give an empty map without parsing.
        if (parameterString == null || parameterString.equals("") || parameterString.equals("{}")) {
            return map;
        }

        // Removes every brace, not only the outer pair, so braces inside keys or values are lost.
        parameterString = parameterString.replace("{", "")
                .replace("}", "");

        // String.split treats the separator as a regular expression and drops trailing empty
        // pieces.
        String[] entries = parameterString
                .split(separator);

        for(int i=0; i < entries.length; i++) {
            // The limit of 2 keeps any later key separators in the value: "b=x=y" gives key b and
            // value "x=y". An entry without a key separator gets the value "".
            String[] parts = entries[i].split(keySeparator, 2);
            String key = parts[0].trim();
            String value = parts.length > 1 ? parts[1].trim() : "";
            map.put(key, value);
        }

        return map;
    }

    /**
     * After a dispose on a map that is not frozen, map is null, so any later call that touches it
     * throws NullPointerException.
     */
    public void dispose() {
        if (frozen) return;

        map = null;

        frozen = false;
    }

    public void clear() {
        this.map.clear();
    }

    /**
     * A key mapped to null counts as absent here, but as present for containsKey.
     */
    public boolean hasEntry(Object key) {
        Object retrieved = this.get(key);

        return retrieved != null;
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return this.map.containsValue(value);
    }

    /**
     * Makes a shallow copy into a plain PropertyMap backed by a HashMap: values are shared and the
     * frozen flag is not copied.
     */
    public PropertyMap copy() {
        PropertyMap newMap = new PropertyMap();
        CursorIterator keyIterator = this.iterator2();

        while (keyIterator.advance()) {
            Object key = keyIterator.current();
            Object value = this.get(key);
            newMap.put(key, value);
        }

        return newMap;
    }

    public Object get(Object key) {
        return map.get(key);
    }

    /**
     * A key stored with a null value also returns defaultValue.
     */
    public Object getOrDefault (Object key, Object defaultValue) {
        Object value = map.get(key);

        if (value == null) return defaultValue;

        return value;
    }

    public <K> Object[] keyArray() {
        Object[] array = new Object[map.size()];
        Iterator iterator = map.keySet().iterator();

        int i = 0;

        while(iterator.hasNext()) {
            K key = (K) iterator.next();
            array[i] = key;
            i++;
        }

        return array;
    }

    public <K> Object[] sortedKeyArray () {
        // TreeMap orders keys by their natural ordering, so the keys must be mutually Comparable
        // and non-null.
        Map sortedMap = new TreeMap(map);
        Object[] array = new Object[sortedMap.size()];
        Iterator iterator = sortedMap.keySet().iterator();

        int i = 0;

        while(iterator.hasNext()) {
            K key = (K) iterator.next();
            array[i] = key;
            i++;
        }

        return array;
    }

    public <K> Object[] valueArray() {
        Iterator iterator = map.values().iterator();
        Object[] array = new Object[map.size()];

        int i = 0;

        while(iterator.hasNext()) {
            if (i >= array.length) {
                array = GameUtils.growObjectArray(array, 1);
            }

            K key = (K) iterator.next();
            array[i] = key;
            i++;
        }

        return array;
    }

    /**
     * Removing through the returned cursor removes the entry from the map, since the cursor walks
     * the key set.
     */
    public CursorIterator iterator2() {
        return new CursorIterator(this.map.keySet().iterator());
    }

    public void printAll() {
        Object[] keys = keyArray();
        for (int i = 0; i < keys.length; i++) {
            Object key = keys[i];
            Object value = this.get(key);
            DebugManager.logMessage("" + key + " ==> " + value, (short) 1);
        }
    }

    public void put(Object key, Object value) {
        map.put(key, value);
    }

    public String toString() {
        return map.toString();
    }

    public void putAll(PropertyMap params) {
        map.putAll(params.map);
    }

    public Object remove(Object key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }


    public Object get(Object key, Object defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    public String getString(Object key, String defaultValue) {
        return (String) getOrDefault(key, defaultValue);
    }

    public CursorIterator keys() {
        return iterator2();
    }

    public CursorIterator keyIterator() {
        return iterator2();
    }
}
