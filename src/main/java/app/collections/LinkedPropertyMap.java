package app.collections;

import java.util.LinkedHashMap;

/**
 * {@link PropertyMap} backed by a LinkedHashMap, hence keys are in insertion
 * order.
 */
public class LinkedPropertyMap extends PropertyMap {
    public LinkedPropertyMap () {
        map = new LinkedHashMap();
    }
}
