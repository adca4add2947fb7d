/*
 * Lays out small trees through the adapter A and checks both ASCII renderers: the one working from
 * the adapter and the one working from a TreeTable. It also checks the table's cells, spans,
 * column widths and grid dump. laidOut always lays out from origin (0, 0). assertBoxed checks that
 * the output is rectangular and contains every label.
 */
package com.minolio.common;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TreeToolsTest {

    /**
     * A test node: a label n and a fixed-size list c of children.
     */
    static class N {
        final String n;
        final List<N> c;

        N(String n, N... c) {
            this.n = n;
            this.c = Arrays.asList(c);
        }

        @Override
        public String toString() {
            return n;
        }
    }

    /**
     * An adapter that reads children from N.c and wraps each child in a new A.
     */
    static class A extends TreeTools.TreeAdapterImpl<N> {
        A(N n) {
            super(n);
        }

        @Override
        public List<N> children(N p) {
            return p.c;
        }

        @Override
        public TreeTools.TreeAdapterImpl<N> createChild(N v) {
            return new A(v);
        }
    }

    static A laidOut(N root) {
        A a = new A(root);
        TreeTools.rebuildTreeLayout(a, 0, 0);
        return a;
    }

    static N sample() {
        return new N("R", new N("A", new N("a1"), new N("a2")), new N("Leaf"));
    }

    /**
     * Every line must be as long as the first, so output with a ragged line fails even if all
     * labels appear.
     */
    static void assertBoxed(String s, String... labels) {
        String[] lines = s.split("\n");
        for (String l : lines) {
            assertEquals(lines[0].length(), l.length(), s);
        }
        for (String label : labels) {
            assertTrue(s.contains(label), label + " in\n" + s);
        }
    }

    @Test
    void treeIsLaidOutAndRendered() {
        A a = laidOut(sample());
        assertArrayEquals(new int[]{2, 3}, TreeTools.evaluateTreeBounds(a));
        String s = TreeTools.dumpTreeASCII(a, false, null);
        assertBoxed(s, "R", "A", "a1", "a2", "Leaf");
        // The sibling leaves a1 and a2 sit next to each other, each padded by one space.
        assertTrue(s.contains(" a1  a2 "), s);
        assertBoxed(TreeTools.dumpTreeASCII(a, true, null), "R", "A", "a1", "a2", "Leaf");
        TreeTools.TreeTable tt = TreeTools.treeToTable(a, false, null);
        // The table holds Leaf at row 1, column 3, and row 1 has a span entry {0, 1, 0}.
        assertEquals("Leaf", tt.dd[1][3].toString());
        assertArrayEquals(new int[]{0, 1, 0}, tt.ddg[1][0]);
    }

    @Test
    void wideParentLabelWidensTheColumnsItSpans() {
        // In both trees the first child's label is wider than the children below it; both
        // renderers must stay rectangular and show it.
        for (N root : new N[]{new N("R", new N("VeryLongParentName", new N("x"), new N("y"))),
                new N("R", new N("LongLongLongLongLongName", new N("A", new N("a1"), new N("a2")), new N("B")))}) {
            A a = laidOut(root);
            assertBoxed(TreeTools.dumpTreeASCII(a, false, null), root.c.get(0).n, "R");
            assertBoxed(TreeTools.dumpTreeASCII(TreeTools.treeToTable(a, false, null), null), root.c.get(0).n, "R");
        }
        // evaluateTreeCells measures a span by the label's width, size[0], not by its height (3 * 18):
        // the span's first column takes the label's width and separator, 18 + 1, and y's column adds 2
        TreeTools.TreeTable tt = TreeTools.treeToTable(laidOut(new N("R", new N("VeryLongParentName", new N("x"), new N("y")))), false, null);
        TreeTools.evaluateTreeCells(tt, TALL, 1, 1);
        int[] span = tt.ddg[1][0];
        assertEquals(18 + 1 + 2, span[2]);
        assertEquals(span[2], tt.areaCols[span[0]] + tt.areaCols[span[1]], 0f);
    }

    /**
     * A printer whose cells are as wide as the label and three times as tall, so a width and a
     * height taken by mistake for each other give different numbers.
     */
    static final TreeTools.TreeAdapterPrinter<Object> TALL = new TreeTools.TreeAdapterPrinter<Object>() {
        public String print(Object o) { return "" + o; }
        public float[] size(Object o) { return new float[]{o.toString().length(), 3 * o.toString().length()}; }
        public boolean isVewable(TreeTools.TreeAdapter<Object> ad) { return true; }
    };

    @Test
    void transposedTableKeepsWidthAndHeight() {
        TreeTools.TreeTable tt = TreeTools.treeToTable(laidOut(sample()), true, null);
        TreeTools.evaluateTreeCells(tt, TALL, 0, 1);
        // Columns here are tree levels: R gives 1 + 1, Leaf 4 + 1, and a1/a2 2 + 1. So the widths
        // come from the labels' widths, not their heights.
        assertArrayEquals(new float[]{2, 5, 3}, tt.areaCols);
    }

    @Test
    void transposedSpanAfterALeafIsCentred() {
        A a = laidOut(new N("R", new N("L"), new N("A", new N("a1"), new N("a2"), new N("a3"))));
        for (String s : new String[]{TreeTools.dumpTreeASCII(a, true, null),
                TreeTools.dumpTreeASCII(TreeTools.treeToTable(a, true, null), null)}) {
            // A must share a line with a2, the middle of its three children, even though a leaf
            // comes before it.
            assertTrue(s.matches("(?s).* A +a2 .*"), s);
        }
    }

    @Test
    void tableRendererDrawsTheLastLeaf() {
        assertBoxed(TreeTools.dumpTreeASCII(TreeTools.treeToTable(laidOut(sample()), false, null), null),
                "R", "A", "a1", "a2", "Leaf");
    }

    @Test
    void gridLayoutAdvancesPastASpan() {
        TreeTools.TreeTable tt = TreeTools.treeToTable(laidOut(sample()), false, null);
        // Every row of the dump is as wide as the table's four columns; the second call limits the
        // dump to 2 rows and 2 columns.
        assertEquals("\n[   ] ....\n[0  ] ****\n[1  ] ** -\n[2  ] --  ", TreeTools.dumpGridLayout(tt));
        assertEquals("\n[   ] ..\n[0  ] **\n[1  ] **", TreeTools.dumpGridLayout(tt, 2, 2));
    }
}
