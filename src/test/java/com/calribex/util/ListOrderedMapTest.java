/*
 * Checks that ListOrderedMap keeps keys in first-put order, replaces a repeated key's value in
 * place, and answers null for unknown keys and out-of-range indexes. It also checks that the value
 * list it hands out is not changed by later removals.
 */
package com.calribex.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListOrderedMapTest {
    @Test
    public void keepsFirstPutOrderAndFindsByKeyAndByIndex() {
        ListOrderedMap map = new ListOrderedMap();
        map.put("b", "1");
        map.put("a", "2");
        map.put("c", "3");
        // Putting b again changes its value but keeps it first, so index 0 then gives 4.
        map.put("b", "4");
        assertEquals(Arrays.asList("4", "2", "3"), map.getAllValueList());
        assertEquals("2", map.getValue("a"));
        assertEquals("4", map.getValue(0));
        assertNull(map.getValue("x"));
        assertNull(map.getValue(3));
        assertNull(map.getValue(-1));

        map.remove("b");
        assertEquals("2", map.getValue(0));
        assertEquals(2, map.size());
        map.clear();
        assertEquals(0, map.size());
    }

    @Test
    public void valueListIsACopySoCallersMayRemoveWhileWalking() {
        ListOrderedMap map = new ListOrderedMap();
        map.put("a", "1");
        map.put("b", "2");
        List<String> values = map.getAllValueList();
        // The loop removes from the map while walking values; values still holds both entries
        // afterwards, so it is a separate list.
        for (String v : values) {
            map.remove(v.equals("1") ? "a" : "b");
        }
        assertEquals(0, map.size());
        assertEquals(2, values.size());
    }
}
