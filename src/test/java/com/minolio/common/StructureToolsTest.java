/*
 * Builds StructureTools node trees from TreeToolsTest.N through the context C, then checks their
 * size, their x positions and their plain and transposed text layouts. sample is R with children A
 * (a1, a2) and B.
 */
package com.minolio.common;

import com.minolio.common.TreeToolsTest.N;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class StructureToolsTest {

    /**
     * Supplies each node's children straight from its list c.
     */
    static class C extends StructureTools.TNContextImpl<N> {
        @Override
        public List<N> children(N x) {
            return x.c;
        }
    }

    static StructureTools.TN<N> sample() {
        return new C().create(new N("R", new N("A", new N("a1"), new N("a2")), new N("B")));
    }

    @Test
    void nodeTreeIsBuiltAndLaidOut() {
        StructureTools.TN<N> t = sample();
        // The rendered layout has five text lines of 17 characters each.
        assertArrayEquals(new int[]{3, 2}, t.dim());
        assertEquals(5f, t.width());
        assertEquals(2, t.children().size());
        assertEquals(String.join("\n",
                "        R        ",
                "/-------+-------\\",
                "      A        B ",
                "/-----+-----\\    ",
                "  a1     a2      "), new StructureTools.TP<N>().toLayoutString(null, t));
    }

    @Test
    void parentIsCentredOnItsChildren() {
        // Lays out M with two leaf children from origin (10, 0); the children take x 10 and 12.
        StructureTools.TN<N> m = new C().create(new N("M", new N("x1"), new N("x2")), 10, 0);
        assertEquals(10f, m.children().get(0).x());
        assertEquals(12f, m.children().get(1).x());
        assertEquals(12f, m.x());
        // The whole sample tree has width 5, and its root sits at 2.5.
        assertEquals(2.5f, sample().x());
    }

    @Test
    void transposedLabelSharesItsRowWithTheJoin() {
        // In the transposed layout each label sits on the same text row as its join mark.
        String[] rows = new StructureTools.TP<N>().toTransposedLayoutString(null, sample()).split("\n");
        assertEquals(5, rows.length);
        assertTrue(rows[2].startsWith(" R +"), rows[2]);
        assertTrue(rows[1].startsWith("   - A +"), rows[1]);
    }
}
