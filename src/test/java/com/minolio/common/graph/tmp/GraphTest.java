/*
 * Tests the edge-list Graph of this package. Its edges implement EVV, holding a from value, a to
 * value and an edge value. E is a mutable EVV whose contains() matches either endpoint. The test
 * first looks up edges touching "b". It then rebuilds the graph over a separate node list and a
 * shortened edge list and checks that edges and nodes are brought back into agreement, with the
 * node list changed in place.
 */
package com.minolio.common.graph.tmp;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class GraphTest {

    static class E implements Graph.EVV<String, String> {
        String from, to, edge;

        E(String from, String to) { this.from = from; this.to = to; }

        public String getEdge() { return edge; }
        public String getFrom() { return from; }
        public String getTo() { return to; }
        public void setEdge(String edge) { this.edge = edge; }
        public void setFrom(String from) { this.from = from; }
        public void setTo(String to) { this.to = to; }
        public boolean contains(String v) { return v.equals(from) || v.equals(to); }
    }

    @Test
    void edgeListGraphKeepsNodesAndEdgesInStep() {
        E ab = new E("a", "b"), bc = new E("b", "c");
        List<Graph.EVV<String, String>> edges = new ArrayList<>(Arrays.asList(ab, bc));
        Graph<String, String> g = new Graph<>(edges);
        // With both flags set, "b" matches ab through its to end and bc through its from end, so
        // both edges are found in list order.
        assertEquals(Arrays.asList(ab, bc), g.find(true, true, "b"));
        edges.remove(bc);
        List<String> nodes = new ArrayList<>(Arrays.asList("a", "x"));
        g = new Graph<>(nodes, edges);
        // Only ab is left in the edge list at this point, and it is the edge the update returns.
        assertEquals(Arrays.asList(ab), g.updateEdgesFromNodes());
        // The caller's node list is changed in place: "x", which no edge touches, is gone and "b",
        // needed by ab, is added. The expected counts are one and one.
        assertArrayEquals(new int[]{1, 1}, g.updateNodesFromEdges(true, true));
        assertEquals(Arrays.asList("a", "b"), nodes);
    }
}
