/*
 * Checks the cell order of GridIterable forward and in reverse, and how set and skip move an
 * iterator before the rest is read. rest turns each remaining cell into "row col" digits, which
 * only works for single-digit sizes.
 */
package com.minolio.common.collections;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;

class GridIterableTest {

    static List<String> rest(Iterator<int[]> it) {
        List<String> r = new ArrayList<>();
        while (it.hasNext()) {
            int[] c = it.next();
            r.add(c[0] + "" + c[1]);
        }
        return r;
    }

    @Test
    void g11ForwardReverseSetSkip() {
        // Forward iteration is row by row; reverse starts at the last cell and walks back.
        assertEquals(List.of("00", "01", "02", "10", "11", "12"), rest(new GridIterable(2, 3).iterator()));
        assertEquals(List.of("12", "11", "10", "02", "01", "00"), rest(new GridIterable(true, 2, 3).iterator()));
        GridIterable.GridIterator f = new GridIterable(2, 3).gridIterator(null);
        // With fit true the out-of-range cell {5, -1} leads to iteration starting at cell (1, 0).
        f.set(new int[]{5, -1}, true);
        assertEquals(List.of("10", "11", "12"), rest(f));
        f = new GridIterable(2, 3).gridIterator(null);
        // On a fresh iterator skip(0, 0) drops the rest of row 0.
        f.skip(0, 0);
        assertEquals(List.of("10", "11", "12"), rest(f));
        GridIterable.ReverseGridIterator r = new GridIterable(true, 2, 3).gridIteratorReverse(null);
        // The reverse iterator starts at (1, 2); after skip(0, 1) it continues from row 0.
        r.skip(0, 1);
        assertEquals(List.of("02", "01", "00"), rest(r));
    }

    @Test
    void setWithoutFitStartsAtGivenCell() {
        GridIterable.GridIterator f = new GridIterable(2, 2).gridIterator(null);
        // With fit false iteration starts exactly at the given cell; forward from (1, 1) only that
        // cell is left.
        f.set(new int[]{1, 1}, false);
        assertEquals(List.of("11"), rest(f));
        GridIterable.ReverseGridIterator r = new GridIterable(true, 2, 2).gridIteratorReverse(null);
        r.set(new int[]{1, 0}, false);
        assertEquals(List.of("10", "01", "00"), rest(r));
        f = new GridIterable(2, 2).gridIterator(null);
        // Column 2 lies outside a 2x2 grid, so nothing remains.
        f.set(new int[]{0, 2}, false);
        assertFalse(f.hasNext());
    }

    @Test
    void reverseOverEmptyDimensionYieldsNothing() {
        // A zero row or column count yields no cells in reverse.
        assertFalse(new GridIterable(true, 2, 0).iterator().hasNext());
        assertFalse(new GridIterable(true, 0, 3).iterator().hasNext());
    }
}
