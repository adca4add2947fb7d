package com.minolio.common.graph.algorithms;

import com.minolio.common.graph.G;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

/**
 * Shortest paths, in edges, from one source vertex, following each vertex's edges in adj order.
 */
public class BreadthFirstPaths {

    private final int[] distTo;
    private final int[] edgeTo;
    private final int s;

    public BreadthFirstPaths(G g, int s) {
        // s must be a vertex index below verticesCount, or distTo[s] throws.
        this.s = s;
        distTo = new int[g.verticesCount()];
        edgeTo = new int[g.verticesCount()];
        // -1 marks an unreached vertex; edgeTo holds nothing meaningful for those.
        Arrays.fill(distTo, -1);
        bfs(g, s);
    }

    private void bfs(G<?, ?> g, int s) {
        Queue<Integer> queue = new ArrayDeque<>();
        distTo[s] = 0;
        queue.add(s);
        while (!queue.isEmpty()) {
            int v = queue.remove();
            for (G.Edge<?> e : g.adj(v)) {
                // Take the other end of the edge, so an edge listed under either end is followed
                // from v.
                int w = e.v1 == v ? e.v2 : e.v1;
                // The queue holds vertices in order of distance, so w is first reached by a
                // shortest path and later reaches are ignored.
                if (distTo[w] < 0) {
                    edgeTo[w] = v;
                    distTo[w] = distTo[v] + 1;
                    queue.add(w);
                }
            }
        }
    }

    public boolean hasPathTo(int v) {
        return distTo[v] >= 0;
    }

    /** Edges on the shortest path from the source to v, 0 for the source. */
    public int distTo(int v) {
        return distTo[v];
    }

    /** Vertex indexes from the source to v, both included; null when there is no path. */
    public Iterable<Integer> pathTo(int v) {
        return hasPathTo(v) ? DepthFirstPaths.path(edgeTo, s, v) : null;
    }
}
