/*
 * Checks MultiKeyMap through its varargs and its Map<ValuesArray, ...> forms, counting in
 * SetWithCounters, and a lazily expanded TreeListModel. Tree has two children per node, named
 * parent + index, and expands only labels shorter than 3 characters. checkStructure drops nodes
 * that checkObject rejects. ValuesArray is checked with null and empty inputs.
 */
package com.minolio.common.collections;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MapsAndTreesTest {

    @Test
    void multiKeyMapAndCounters() {
        MultiKeyMap<String> m = new MultiKeyMap<>(String.class, 2);
        // The value comes first and the keys follow, so "x" is stored under (a, b).
        m.put("x", "a", "b");
        m.put("y", "a", "c");
        assertEquals("y", m.get("a", "c"));
        assertEquals(2, m.size());
        assertEquals("x", m.remove(new Object[]{"a", "b"}));
        assertEquals(1, m.size());
        SetWithCounters<String> s = new SetWithCounters<>();
        s.add("k");
        s.add("k");
        assertEquals(2, s.getCount("k"));
    }

    @Test
    void multiKeyMapInterfaceForms() {
        MultiKeyMap<String> two = new MultiKeyMap<>(2);
        // put returns the previous value: null for a new key, then "u".
        assertNull(two.put(new ValuesArray<Object>("a", 1), "u"));
        assertEquals("u", two.put(new ValuesArray<Object>("a", 1), "v"));
        assertEquals("v", two.get("a", 1));
        MultiKeyMap<String> copy = new MultiKeyMap<>(2);
        copy.putAll(two);
        assertEquals("v", copy.get(new ValuesArray<Object>("a", 1)));
        Map<ValuesArray, String> one = new MultiKeyMap<>(1);
        one.put(new ValuesArray<Object>("k"), "w");
        // A one-key map also accepts the bare key for get, containsKey and remove.
        assertEquals("w", one.get("k"));
        assertTrue(one.containsKey("k"));
        assertEquals("w", one.remove("k"));
        assertNull(one.get("k"));
    }

    static class Tree extends TreeListModel<String, Object> {
        String bad = "";

        Tree() {
            super("r");
        }

        @Override
        public boolean expandable(String parent) {
            // r and r0 (or r1) can expand; three-character labels such as r00 cannot, so the tree
            // is three levels deep.
            return parent.length() < 3;
        }

        @Override
        public int getChildCount(String parent) {
            return 2;
        }

        @Override
        public String getChild(String parent, int child) {
            return parent + child;
        }

        @Override
        public boolean checkObject(String obj) {
            // The node whose label equals bad is rejected by checkStructure.
            return !obj.equals(bad);
        }

        /**
         * Lists the labels of the visible rows, top to bottom.
         */
        List<String> shown() {
            List<String> r = new ArrayList<>();
            for (int i = 0; i < rows(); i++) r.add(getNode(i).obj);
            return r;
        }
    }

    @Test
    void treeExpandAllAndCheckStructure() {
        Tree t = new Tree();
        t.expand("r");
        t.expandAll();
        // Rows appear depth first: each node is followed by its expanded children.
        assertEquals(List.of("r", "r0", "r00", "r01", "r1", "r10", "r11"), t.shown());
        t.bad = "r0";
        // Rejecting r0 also removes its children r00 and r01.
        assertTrue(t.checkStructure());
        assertEquals(List.of("r", "r1", "r10", "r11"), t.shown());
        assertNull(t.getNode("r00"));
    }

    @Test
    void expandUnderCollapsedAncestorShowsLater() {
        Tree t = new Tree();
        t.expand("r");
        t.collapse("r");
        // Expanding r0 while r is collapsed shows nothing yet; once r is expanded again, r0's
        // children appear at once while r1 stays closed.
        t.expand("r0");
        assertEquals(List.of("r"), t.shown());
        t.expand("r");
        assertEquals(List.of("r", "r0", "r00", "r01", "r1"), t.shown());
    }

    @Test
    void valuesArrayOfNoArrays() {
        // Null or empty inputs give no values.
        assertEquals(0, new ValuesArray<String>((String[]) null, null).size());
        assertEquals(0, new ValuesArray<String>(new String[0][]).size());
        // A null array list still yields one null value at index 0.
        assertArrayEquals(new Object[]{null}, new ValuesArray<String>((String[][]) null).valuesRange(0));
    }
}
