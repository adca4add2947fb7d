/*
 * Checks DepthFirstPaths and BreadthFirstPaths on a five-vertex undirected graph in which vertex 4
 * has no edges. Vertex values 0 to 4 equal their indices, so the expected paths read the same
 * either way.
 */
package com.minolio.common.graph.algorithms;

import com.minolio.common.graph.Graph;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PathsTest {

    @Test
    void depthAndBreadthFirstPathsOverUndirectedGraph() {
        Graph<Integer, Object> g = new Graph<>(Arrays.asList(0, 1, 2, 3, 4));
        g.addEdge(0, 1).addEdge(1, 2).addEdge(0, 2).addEdge(2, 3);
        DepthFirstPaths dfs = new DepthFirstPaths(g, 2);
        assertTrue(dfs.hasPathTo(1) && dfs.hasPathTo(0) && dfs.hasPathTo(3));
        assertFalse(dfs.hasPathTo(4));
        assertNull(dfs.pathTo(4));
        // The depth-first path 2, 1, 0 is longer than the direct edge 2 to 0. It is the route the
        // search first took, not a shortest one.
        assertEquals(Arrays.asList(2, 1, 0), dfs.pathTo(0));
        BreadthFirstPaths bfs = new BreadthFirstPaths(g, 3);
        // From 3, vertex 0 is two edges away through 2, and the breadth-first path lists the
        // vertices from source to target.
        assertEquals(2, bfs.distTo(0));
        assertEquals(Arrays.asList(3, 2, 0), bfs.pathTo(0));
        assertFalse(bfs.hasPathTo(4));
    }
}
