package com.minolio.common.graph.algorithms;

import com.minolio.common.graph.G;

import java.util.LinkedList;

/**
 * Depth-first paths from one source vertex, following each vertex's edges in adj order.
 */
public class DepthFirstPaths {

    private final boolean[] marked;
    private final int[] edgeTo;
    private final int s;

    public DepthFirstPaths(G g, int s) {
        this.s = s;
        marked = new boolean[g.verticesCount()];
        edgeTo = new int[g.verticesCount()];
        dfs(g, s);
    }

    /**
     * Recursive, so the depth grows with the path length and a long chain can overflow the stack.
     */
    private void dfs(G<?, ?> g, int v) {
        // Marked before its edges are scanned, so an edge back to v or a cycle does not recurse
        // again.
        marked[v] = true;
        for (G.Edge<?> e : g.adj(v)) {
            int w = e.v1 == v ? e.v2 : e.v1;
            if (!marked[w]) {
                edgeTo[w] = v;
                dfs(g, w);
            }
        }
    }

    public boolean hasPathTo(int v) {
        return marked[v];
    }

    /** Vertex indexes from the source to v, both included; null when there is no path. */
    public Iterable<Integer> pathTo(int v) {
        return hasPathTo(v) ? path(edgeTo, s, v) : null;
    }

    /** The path from s to v that edgeTo records, both included; also used by BreadthFirstPaths. */
    static Iterable<Integer> path(int[] edgeTo, int s, int v) {
        LinkedList<Integer> path = new LinkedList<>();
        // Follows edgeTo back from v until s; callers check hasPathTo first.
        for (int x = v; x != s; x = edgeTo[x]) {
            path.addFirst(x);
        }
        // s is added last because the loop stops on it; for v == s the path is just [s].
        path.addFirst(s);
        return path;
    }
}
