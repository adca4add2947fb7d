/*
 * Tests the adjacency-list Graph in directed and undirected modes. The tests cover building a
 * graph from vertex values, adding edges by value, looking up indices, removing vertices and edges
 * while keeping the edge count right, and filtering with findEdges. list() copies any Iterable
 * into a list so adj and findEdges results can be counted and indexed. graph() fixes directedness
 * before any edge is added.
 */
package com.minolio.common.graph;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class GraphTest {

    static <T> List<T> list(Iterable<T> it) {
        List<T> r = new ArrayList<>();
        it.forEach(r::add);
        return r;
    }

    static Graph<String, String> graph(boolean directed, String... vs) {
        Graph<String, String> g = new Graph<>(Arrays.asList(vs));
        g.setDirected(directed);
        return g;
    }

    @Test
    void buildAndQueryDirectedWeighted() {
        Graph<String, String> g = graph(true, "A", "B");
        g.setWeighted(true);
        // Adding "A" again and adding null must both leave the vertex count at three, and the edge
        // to the unknown vertex "X" must be dropped, which leaves one edge.
        g.addVertex("C").addVertex("A").addVertex(null);
        g.addEdge("A", "B", "ab", 2.5f).addEdge("A", "X");
        assertEquals(3, g.verticesCount());
        assertEquals(1, g.edgesCount());
        assertEquals("B", g.vertex(1));
        assertEquals(2, g.indexOf("C"));
        // vertices() maps each index to its value, and the out-of-range index 9 gives null rather
        // than an exception.
        assertEquals(Arrays.asList("A", "C", null), g.vertices(0, 2, 9));
        // Edges store endpoint indices in v1 and v2, not vertex values, and a weighted graph is
        // expected to hand out WeightedEdge instances carrying the given weight.
        G.Edge<String> e = list(g.adj("A")).get(0);
        assertEquals(0, e.v1);
        assertEquals(1, e.v2);
        assertEquals("ab", e.data);
        assertEquals(2.5f, ((G.WeightedEdge<String>) e).getWeight());
        // In a directed graph the edge A to B is listed only under its source, so B's list is
        // empty.
        assertEquals(0, list(g.adj("B")).size());
    }

    @Test
    void removeVertexAndEdgesKeepCounts() {
        Graph<String, String> g = graph(true, "A", "B", "C", "D");
        g.addEdge("A", "B").addEdge("B", "C").addEdge("C", "D");
        // Removing B (index 1) drops both A to B and B to C and shifts C and D down by one, so the
        // surviving C to D edge now reads 1 to 2.
        g.removeVertex("B");
        assertEquals(1, g.edgesCount());
        assertEquals(Arrays.asList("A", "C", "D"), g.getNodes());
        G.Edge<String> cd = list(g.adj("C")).get(0);
        assertEquals(1, cd.v1);
        assertEquals(2, cd.v2);
        g.removeAllEdges();
        assertEquals(0, g.edgesCount());
        assertEquals(0, list(g.adj("C")).size());
    }

    @Test
    void findEdgesWithFilter() {
        Graph<String, String> g = graph(true, "A", "B", "C");
        g.addEdge("A", "B", "ab");
        g.addEdge("C", "A", "ca");
        g.addEdge("C", "B", "cb");
        // The filter keeps edges whose target index is 1 (B). Both "ab" and "cb" match, and they
        // come back in source order, A's list before C's.
        List<G.Edge<String>> found = list(g.findEdges(e -> e.v2 == 1));
        assertEquals(2, found.size());
        assertEquals("ab", found.get(0).data);
        assertEquals("cb", found.get(1).data);
    }

    @Test
    void undirectedEdgeIsInBothEndpointLists() {
        Graph<String, String> g = graph(false, "A", "B", "C");
        // Undirected edges sit in both endpoint lists, so B, touched by two edges, lists two,
        // while A and C list one each.
        g.addEdge("A", "B").addEdge("C", "B");
        assertEquals(2, list(g.adj("B")).size());
        assertEquals(1, list(g.adj("A")).size());
        assertEquals(1, list(g.adj("C")).size());
        G.Edge<String> cb = list(g.adj("C")).get(0);
        // Removing the edge through C's copy must also take it out of B's list.
        g.removeEdge(cb);
        assertEquals(1, list(g.adj("B")).size());
        assertEquals(0, list(g.adj("C")).size());
        g.removeVertex("A");
        assertEquals(0, list(g.adj("B")).size());
        assertEquals(0, g.edgesCount());
    }

    @Test
    void removeVertexCountsEachRemovedEdgeOnce() {
        Graph<String, String> g = graph(false, "A", "B", "C", "D");
        // B has three edges here. Removing B must subtract each of them once, leaving only C to D
        // and a count of 1, and findEdges(null) must return that undirected edge once rather than
        // once per endpoint.
        g.addEdge("A", "B").addEdge("B", "C").addEdge("C", "D").addEdge("D", "B");
        g.removeVertex("B");
        assertEquals(1, g.edgesCount());
        assertEquals(1, list(g.findEdges(null)).size());
        assertEquals(1, list(g.adj("D")).size());
    }

    @Test
    void removeEdgeCountsOnlyRealRemovals() {
        for (boolean directed : new boolean[]{true, false}) {
            Graph<String, String> g = graph(directed, "A", "B");
            g.addEdge("A", "B");
            G.Edge<String> e = list(g.adj("A")).get(0);
            // The repeated removal and the removal of a fresh Edge(0, 1) must not lower the count
            // again, so it stays at 0 instead of going negative.
            g.removeEdge(e).removeEdge(e).removeEdge(new G.Edge<>(0, 1));
            assertEquals(0, g.edgesCount());
        }
    }

    @Test
    void findEdgesWalksAllListsAndFiltersRealEdges() {
        Graph<String, String> g = graph(true, "A", "B", "C");
        g.addEdge("A", "B", "ab");
        g.addEdge("B", "C", "bc");
        g.addEdge("C", "A", "ca");
        g.removeEdge(list(g.adj("B")).get(0)); // B's list is now empty
        // findEdges must step past B's empty list and still reach C's list, returning "ab" and
        // "ca".
        assertEquals(2, list(g.findEdges(null)).size());
        Graph<String, String> u = graph(false, "A", "B", "C");
        u.addEdge("A", "B").addEdge("B", "C");
        // Each undirected edge is reported once even though it is stored in two lists.
        assertEquals(2, list(u.findEdges(null)).size());
        assertFalse(u.findEdges(e -> false).iterator().hasNext());
    }
}
