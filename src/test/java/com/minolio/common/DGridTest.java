/*
 * Tests DGrid, which places objects in the cells of an integer grid: placing in rows, lookup by
 * object or cell, moving, compacting, dumping, merging and setting one grid into another. The
 * helpers treat row i of getGrid() as the cell of object i in getObjects().
 */
package com.minolio.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class DGridTest {

    static DGrid<String> five() { // a[0,0] b[0,1] c[0,2] d[1,0] e[1,1]
        return new DGrid<>(2, "a", "b", "c", "d", "e");
    }

    /**
     * Writes the first coordinate of each object's cell, in object order, which moves objects
     * between levels without any DGrid call.
     */
    static int[] xs(DGrid<String> g, int... xs) {
        for (int i = 0; i < xs.length; i++)
            g.getGrid()[i][0] = xs[i];
        return xs;
    }

    static int[] levels(DGrid<String> g) {
        return Arrays.stream(g.getGrid()).mapToInt(c -> c[0]).toArray();
    }

    @Test
    void g10PlaceLookupMove() {
        DGrid<String> g = five();
        assertArrayEquals(new int[]{1, 0}, g.lo2cell("d"));
        assertEquals("c", g.cell2lo(new int[]{0, 2}));
        // Five objects in rows of 3 fill [0,0] through [1,1], so the bounds are [0,0]–[1,2], the
        // size is 2 by 3, and [1,2] stays empty.
        assertArrayEquals(new int[][]{{0, 0}, {1, 2}}, g.getBounds());
        assertArrayEquals(new int[]{2, 3}, g.getGridDimensions());
        assertArrayEquals(new int[]{0, 1}, g.getCenter());
        // The distance is Euclidean, so one step on each axis gives √2.
        assertEquals(Math.sqrt(2), g.dist(new int[]{0, 0}, new int[]{1, 1}), 1e-12);
        List<int[]> cand = Arrays.asList(new int[]{0, 0}, new int[]{0, 2}, new int[]{1, 1});
        assertArrayEquals(new int[]{1, 1}, g.nearest(new int[]{0, 0}, new int[]{1, 2}, cand));
        assertEquals(5, g.neighbours(new int[]{1, 1}, 1, true).size());
        assertEquals(4, g.neighbours(new int[]{1, 1}, 1, false).size());
        g.swap("a", "e");
        assertArrayEquals(new int[]{1, 1}, g.lo2cell("a"));
        // This moves a from [1,1] to [1,3]; expand(2) then doubles both coordinates to [2,6].
        g.shift(new int[]{1, 0}, new int[]{0, 2});
        assertArrayEquals(new int[]{1, 3}, g.lo2cell("a"));
        g.expand(2);
        assertArrayEquals(new int[]{2, 6}, g.lo2cell("a"));
        g.shift(new int[]{0, 0}, new int[]{1, 1});
        // After everything is shifted by [1,1], zeroBase is expected to report bounds from [0,0]
        // to [2,6].
        assertArrayEquals(new int[][]{{0, 0}, {2, 6}}, g.zeroBase());
    }

    @Test
    void compactRemovesWholeRunsOfEmptyLevels() {
        DGrid<String> g = new DGrid<>(1, "a", "b", "c");
        xs(g, 0, 3, 6);
        // Empty levels between used ones are dropped, so 0, 3, 6 and 0, 1, 4 both become 0, 1, 2.
        // With the argument 1, levels 0 and 4 become 0 and 2.
        g.compact(0);
        assertArrayEquals(new int[]{0, 1, 2}, levels(g));
        xs(g, 0, 1, 4);
        g.compact(0);
        assertArrayEquals(new int[]{0, 1, 2}, levels(g));
        DGrid<String> h = new DGrid<>(1, "a", "b");
        xs(h, 0, 4);
        h.compact(1);
        assertArrayEquals(new int[]{0, 2}, levels(h));
    }

    @Test
    void dumpGridRowsInOrderWithLabels() {
        // Each cell shows the index of its object in getObjects(), and the empty cell [1,2] shows
        // -.
        assertEquals("\t[0]\t[1]\t[2]\n[0]\t0\t1\t2\n[1]\t3\t4\t-", five().dumpGrid(null));
    }

    @Test
    void mergeAppendsObjectsOfOtherGrid() {
        DGrid<String> g = five();
        DGrid<String> ef = new DGrid<>(2, "e", "f"); // e[0,0] f[0,1]
        // e is in both grids and is listed once. With true it keeps this grid's cell [1,1], and
        // with false it takes the other grid's [0,0]. f keeps [0,1] even though b is already
        // there.
        DGrid<String> k = g.merge(ef, null, true);
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f"), k.getObjects());
        assertArrayEquals(new int[]{1, 1}, k.lo2cell("e"));
        assertArrayEquals(new int[]{0, 1}, k.lo2cell("f"));
        DGrid<String> n = g.merge(ef, null, false);
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f"), n.getObjects());
        assertArrayEquals(new int[]{0, 0}, n.lo2cell("e"));
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "x", "y"),
                g.merge(new DGrid<>(2, "x", "y"), null, true).getObjects());
        // merge returns a new grid, and g still holds its five objects.
        assertEquals(5, g.getObjects().size());
    }

    @Test
    void setPlacesGridIntoEmptyRange() {
        DGrid<String> g = five();
        DGrid<String> xy = new DGrid<>(2, "x", "y"); // x[0,0] y[0,1]
        // Placed at [0,0], x and y would land on occupied cells, so set returns false and adds
        // nothing.
        assertFalse(g.set(xy, new int[]{0, 0}));
        assertEquals(5, g.getObjects().size());
        xy.shift(new int[]{0, 0}, new int[]{2, 2});
        // xy now starts at [2,2], yet set at [3,0] puts x at [3,0] and y at [3,1]. xy itself keeps
        // its own cells.
        assertTrue(g.set(xy, new int[]{3, 0}));
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "x", "y"), g.getObjects());
        assertArrayEquals(new int[]{3, 0}, g.lo2cell("x"));
        assertArrayEquals(new int[]{3, 1}, g.lo2cell("y"));
        assertArrayEquals(new int[]{2, 2}, xy.lo2cell("x"));
    }

    @Test
    void dmGridSetGivesPlacedObjectsAreas() {
        DGrid.DMGrid<String> m = new DGrid.DMGrid<>(2, "a", "b", "c", "d", "e");
        assertTrue(m.set(new DGrid<>(2, "x", "y"), new int[]{3, 0}));
        assertEquals(-1, m.cell2idx(new int[]{9, 9}));
        // An empty cell has the index -1. Object 6, y, has an area of just its one cell [3,1].
        assertArrayEquals(new int[][]{{3, 1}, {3, 1}}, m.area(6));
    }
}
