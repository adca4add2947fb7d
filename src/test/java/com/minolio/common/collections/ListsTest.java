/*
 * Checks list and collection wrappers: change events from ProxyList and ProxyMap, the subList and
 * toArray defaults of ROList, flattened ComplexCollection views, and the bind/unbind calls of
 * BindingList.
 */
package com.minolio.common.collections;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ListsTest {

    /**
     * A read-only list whose only own methods are size and get; every other call comes from
     * ROList.
     */
    static ROList<String> abcde() {
        return new ROList<String>() {
            final List<String> d = List.of("a", "b", "c", "d", "e");

            @Override
            public int size() {
                return d.size();
            }

            @Override
            public String get(int index) {
                return d.get(index);
            }
        };
    }

    @Test
    void proxyListReportsChanges() {
        List<String> seen = new ArrayList<>();
        ProxyList<String> list = new ProxyList<>();
        // Each event is logged as type@firstIndex followed by its items.
        list.addListChangeListener(evt -> seen.add(evt.getType() + "@" + evt.getFirstIndex() + evt.getItems()));
        list.add("a");
        list.add("b");
        // Removing "a" reports index 0, where "a" stood.
        list.remove("a");
        assertEquals(List.of("added@0[a]", "added@1[b]", "removed@0[a]"), seen);
        assertEquals(List.of("b"), list.getBase());
    }

    @Test
    void listenerRemovingItselfLetsTheOthersRun() {
        List<String> seen = new ArrayList<>();
        ProxyList<String> list = new ProxyList<>();
        list.addListChangeListener(new ProxyList.ListChangeListener<String>() {
            @Override
            public void onListChangeEvent(ProxyList.ListChangeEvent evt) {
                // The first listener removes itself while the event is being delivered; the other
                // listeners must still run.
                list.removeListChangeListener(this);
            }
        });
        list.addListChangeListener(evt -> seen.add("b"));
        list.addListChangeListener(evt -> seen.add("c"));
        list.add("x");
        ProxyMap<String, String> map = new ProxyMap<>(null);
        map.addMapChangeListener(new ProxyMap.MapChangeListener<String, String>() {
            @Override
            public void onMapChangeEvent(ProxyMap.MapChangeEvent<String, String> evt) {
                map.removeMapChangeListener(this);
            }
        });
        map.addMapChangeListener(evt -> seen.add("m"));
        map.addMapChangeListener(evt -> seen.add("n"));
        map.put("k", "v");
        // The self-removing listeners log nothing, so only b, c, m and n appear.
        assertEquals(List.of("b", "c", "m", "n"), seen);
    }

    @Test
    void roListSubListEndIsExclusive() {
        ROList<String> r = abcde();
        assertEquals(List.of("b", "c"), new ArrayList<>(r.subList(1, 3)));
        // The sublist holds 2 items, and reading past its end throws
        // ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> r.subList(1, 3).get(2));
        assertEquals(List.of("a", "b", "c", "d", "e"), new ArrayList<>(r.subList(0, 5)));
        assertTrue(r.subList(2, 2).isEmpty());
    }

    @Test
    void toArrayGrowsTooSmallArray() {
        // A zero-length array is replaced by one large enough for all elements.
        assertArrayEquals(new String[]{"a", "b", "c", "d", "e"}, abcde().toArray(new String[0]));
        ComplexCollection<List<String>, String> cc = new ComplexCollection<>(List.of(List.of("a"), List.of("b")));
        assertArrayEquals(new String[]{"a", "b"}, cc.toArray(new String[0]));
    }

    @Test
    void complexIndexedCollectionWorksBeforeSize() {
        ComplexCollection.ComplexIndexedCollection<List<String>, String> cc =
                new ComplexCollection.ComplexIndexedCollection<>(List.of(List.of("a", "b"), List.of("c")));
        // Indices run across the inner lists in order: a = 0, b = 1, c = 2. These calls come
        // before any call to size.
        assertEquals("c", cc.get(2));
        assertEquals(1, cc.indexOf("b"));
        // An empty collection counts as contained.
        assertTrue(cc.containsAll(List.of()));
        assertTrue(cc.containsAll(List.of("a", "c")));
        assertFalse(cc.containsAll(List.of("x")));
    }

    @Test
    void bindingListSetUnbindsReplaced() {
        List<String> log = new ArrayList<>();
        BindingList<String> bl = new BindingList<String>("owner") {
            @Override
            public void bind(String item) {
                log.add("+" + item);
            }

            @Override
            public void unbind(String item) {
                log.add("-" + item);
            }
        };
        bl.add("a");
        // Replacing an item unbinds the old one before binding the new one.
        bl.set(0, "b");
        assertEquals(List.of("+a", "-a", "+b"), log);
    }
}
