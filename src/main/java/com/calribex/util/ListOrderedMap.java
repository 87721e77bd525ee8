package com.calribex.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A map of strings that keeps the order in which keys were first put; a value is found by its key or by its
 * position. Putting a key again replaces its value in place.
 */
public class ListOrderedMap {
    private final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        map.put(key, value);
    }

    public String getValue(String key) {
        return map.get(key);
    }

    /** The value at that position, or null when there is none. */
    public String getValue(int index) {
        List<String> values = getAllValueList();
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    /** A copy of the values in order, so that callers may remove entries while they walk it. */
    public List<String> getAllValueList() {
        return new ArrayList<String>(map.values());
    }

    public void remove(String key) {
        map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }
}
