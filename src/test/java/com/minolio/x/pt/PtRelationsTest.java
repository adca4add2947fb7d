/*
 * Tests PtRelations, which link items by index arrays: reverse edges, related items,
 * sub-relations, and the static frequency and intersection helpers.
 */
package com.minolio.x.pt;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class PtRelationsTest {

    @Test
    void relationsGiveRelatedItemsAndSubRelations() {
        // a points to b and c, b to c, and c has no edges (null). The reverse edges are therefore
        // none for a, {0} for b and {0,1} for c.
        PtRelations<String> r = new PtRelations<>(Arrays.asList("a", "b", "c"),
                new int[][]{{1, 2}, {2}, null});
        assertArrayEquals(new int[][]{null, {0}, {0, 1}}, r.getREdges());
        assertEquals(Arrays.asList("c", "a"), r.getRelatedItems("b", true, true));
        // In the sub-relation, a's edge to c is renumbered to index 1, since c is second in the
        // new list.
        PtRelations<String> sub = r.createRelationsFor(Arrays.asList("a", "c"), 0, 2);
        assertArrayEquals(new int[][]{{1}, null}, sub.getEdges());
        assertArrayEquals(new int[]{2, 0, 2}, PtRelations.frequencies(r.getEdges())[0]);
        // Keeps the values present in both arrays.
        assertArrayEquals(new int[]{2}, PtRelations.intersection(new int[]{1, 2}, new int[]{2, 3}));
    }
}
