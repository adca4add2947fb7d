/*
 * Holds a graph as a list of vertices, whose positions are the vertex indices, and a per-vertex
 * list of edges that store those indices. In undirected mode one Edge object goes into both
 * endpoints' lists, while edgesCount counts it once. removeVertex shifts the indices stored in
 * later edges in place. findEdges walks every list lazily and yields each logical edge once. The
 * directed and weighted flags are read when edges are added or removed, so they are set before
 * edges go in, as main does. main loads edges from a file and prints depth-first and breadth-first
 * paths from one vertex.
 */
package com.minolio.common.graph;

import com.minolio.common.graph.algorithms.BreadthFirstPaths;
import com.minolio.common.graph.algorithms.DepthFirstPaths;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class Graph<V, E> implements G<V, E> {


    /**
     * A vertex's position in this list is the index that edges store in v1 and v2. vertex() and
     * indexOf() convert between the two, and removing a vertex shifts every later index down by
     * one.
     */
    List<V> nodes = new ArrayList<>();
    /**
     * Keyed by vertex object, not index, so keys stay valid when indices shift. A vertex gets a
     * key only when its first edge is stored, and adj() gives an empty iterable for the rest.
     */
    Map<V, List<Edge<E>>> edges = new LinkedHashMap<>();
    /**
     * Logical edge count, kept up to date by the add and remove methods rather than summed from
     * the lists, which hold an undirected edge twice.
     */
    int edgesCount = 0;
    boolean directed = false;

    public Graph() {
    }

    /**
     * Copies the collection as is, so unlike addVertex it keeps duplicates; indexOf then finds
     * only the first copy.
     */
    public Graph(Collection<V> nodes) {
        if (nodes != null) {
            this.nodes.addAll(nodes);
        }
    }

    /**
     * Returns the backing list itself, so adding or removing through it skips the index shifting
     * that removeVertex does.
     */
    public Collection<V> getNodes() {
        return nodes;
    }

    /**
     * Returns a lazy view. Each call to iterator() starts a fresh walk over the edge lists in map
     * key order, and a null filter lets every edge through.
     */
    public Iterable<Edge<E>> findEdges(final EdgeFilter<E> filter) {
        return new Iterable<Edge<E>>() {
            @Override
            public Iterator<Edge<E>> iterator() {
                return new Iterator<Edge<E>>() {

                    Iterator<V> itV = edges.keySet().iterator();
                    Iterator<Edge<E>> itE = null;
                    Edge<E> edge = null;
                    // Index of the vertex whose list is being read; it is compared with edge.v1 to
                    // pick one copy of each undirected edge.
                    int vi = -1;

                    @Override
                    public boolean hasNext() {
                        // Walks every vertex's list in turn, skipping empty ones.
                        while (edge == null) {
                            if (itE == null || !itE.hasNext()) {
                                if (!itV.hasNext()) { return false; }
                                V v = itV.next();
                                // nodes.indexOf is a linear scan, run once per vertex list rather
                                // than once per edge.
                                vi = nodes.indexOf(v);
                                // instanceof also turns a missing list into null, which sends the
                                // loop on to the next vertex.
                                itE = v != null && edges.get(v) instanceof Collection ? edges.get(v).iterator() : null;
                                continue;
                            }
                            edge = itE.next();
                            // An undirected edge sits in both endpoints' lists; it is given once, from
                            // v1's list. Edges that don't match the filter are skipped.
                            if (!directed && edge.v1 != vi || filter != null && !filter.edgeMatches(edge)) {
                                edge = null;
                            }
                        }
                        return true;
                    }

                    @Override
                    public Edge<E> next() {
                        // hasNext() loads the next match into edge. The finally block clears it
                        // after the return value is taken, so the following hasNext() moves on
                        // instead of giving the same edge again.
                        if (hasNext()) {
                            try {
                                return edge;
                            } finally {
                                edge = null;
                            }
                        }
                        throw new NoSuchElementException();
                    }
                };
            }
        };


    }


    @Override
    public G addVertex(V v) {
        // contains compares with equals, so a vertex equal to one already present is not added
        // twice and indices stay unique.
        if (v == null || nodes.contains(v)) {
            return this;
        }
        nodes.add(v);
        return this;
    }

    @Override
    public G removeVertex(V v) {
        if (v == null || !nodes.contains(v)) {
            return this;
        }
        //find index of v
        int idx = nodes.indexOf(v);
        // Each removed edge is counted once, though an undirected one sits in two lists.
        Set<Edge<E>> removed = new HashSet<>();
        // edges.remove returns v's own list. Edge does not override equals, so the HashSet
        // compares edges by identity and an undirected edge seen in two lists enters it once.
        if (edges.containsKey(v)) {
            removed.addAll(edges.remove(v));
        }

        // Marks edges already shifted. Example: removing index 1 with an undirected edge (2,3),
        // met first in vertex 2's list, makes it (1,2). When it is met again in vertex 3's list it
        // is skipped; otherwise it would drop to (0,1).
        Set<Edge<E>> processed = new HashSet<>();
        //find other neighbors edges and remove references to v
        for (V v2 : edges.keySet()) {
            // Only the Edge fields are rewritten here; the map keys are vertex objects and need no
            // change.
            for (Iterator<Edge<E>> it = edges.get(v2).iterator(); it.hasNext(); ) {
                Edge<E> edge = it.next();
                // Checked first: a shifted edge must not be taken for one touching idx.
                if (processed.contains(edge)) {
                    continue;
                }
                // Edges that point at the removed vertex from other lists are dropped too. An
                // undirected one already taken from v's own list is the same object, so it adds
                // nothing new to removed.
                if (edge.v1 == idx || edge.v2 == idx) {
                    it.remove();
                    removed.add(edge);
                    continue;
                }
                processed.add(edge);
                if (edge.v1 > idx) {
                    edge.v1--;
                }
                if (edge.v2 > idx) {
                    edge.v2--;
                }
            }
        }

        //remove v from list of nodes
        //this needs to be after we find it's index
        nodes.remove(idx);
        // A directed edge into v sits only in its source's list, so it is found by the loop above
        // rather than in v's own list.
        edgesCount -= removed.size();

        return this;
    }

    @Override
    public G addEdge(V v1, V v2, Object... more) {
        return addEdge(v1, v2, null, more);
    }

    @Override
    public G addEdge(V v1, V v2, E data, Object... more) {
        // Vertices are found with equals. If either one is not in the graph the call does nothing
        // and no edge is counted.
        int i1 = nodes.indexOf(v1);
        int i2 = nodes.indexOf(v2);
        if (i1 == -1 || i2 == -1) {
            return this;
        }

        // The edge records the endpoints' current indices, which removeVertex later adjusts.
        Edge<E> edge = createEdge(i1, i2, data, more);
        addEdge(v1, edge);
        // An undirected edge is stored in both endpoints' lists.
        if (!directed) {
            addEdge(v2, edge);
        }

        // Counts each logical edge once, whether stored in one list (directed) or two (undirected).
        edgesCount++;
        return this;
    }

    public Edge<E> createEdge(int i1, int i2, E data, Object... more) {
        Edge<E> edge = null;
        if (isWeighted()) {
            // Only a Float first extra argument sets the weight. Anything else falls back to 1;
            // for example, a Double 2.5 in more[0] gives weight 1.
            Float weight = more != null && more.length > 0 && more[0] instanceof Float ? (Float) more[0] : 1;
            edge = new WeightedEdge<>(i1, i2, weight, data);
        } else {
            edge = new Edge<>(i1, i2, data);
        }
        return edge;
    }

    private void addEdge(V v, Edge<E> edge) {
        if (v == null || edge == null) {
            return;
        }

        List<Edge<E>> es = edges.get(v);
        if (es == null) {
            es = new ArrayList<>();
            edges.put(v, es);
        }
        es.add(edge);
    }

    @Override
    public G removeEdge(Edge<E> edge) {
        if (edge == null) {
            return this;
        }
        // The lists are found from the edge's own indices; an index out of range yields a null
        // vertex, and that side is skipped.
        V v = vertex(edge.v1);
        boolean removed = false;
        if (v != null) {
            // List.remove matches by Edge identity, so an edge built anew with the same indices is
            // not found; the object obtained from adj or findEdges must be passed.
            removed = removeEdge(v, edge);
        }
        if (!directed) {
            v = vertex(edge.v2);
            if (v != null) {
                // |= keeps a hit from either endpoint's list, so the edge counts as removed if
                // either copy was found.
                removed |= removeEdge(v, edge);
            }
        }
        // edgesCount drops by one only when the edge was found and removed.
        if (removed) {
            edgesCount--;
        }
        return this;
    }

    private boolean removeEdge(V v, Edge<E> edge) {
        if (v == null || edge == null) {
            return false;
        }

        List<Edge<E>> es = edges.get(v);
        return es != null && es.remove(edge);
    }

    /**
     * Vertices and their indices are kept; only the adjacency is dropped.
     */
    public void removeAllEdges() {
        edges.clear();
        edgesCount = 0;
    }

    @Override
    public V vertex(int idx) {
        // Out-of-range indices, negative ones included, give null rather than an exception;
        // adj(int), vertices and removeEdge rely on this.
        if (idx < 0 || idx >= nodes.size()) {
            return null;
        }
        return nodes.get(idx);
    }

    @Override
    public int indexOf(V v) {
        if (v != null) {
            return nodes.indexOf(v);
        }
        return -1;
    }

    @Override
    public Iterable<Edge<E>> adj(V v) {
        // LinkedHashMap accepts a null key, so adj(null) falls through to the empty iterable
        // below.
        List<Edge<E>> es = edges.get(v);
        if (es != null) {
            // The backing list is returned, so changes made through it bypass edgesCount.
            return es;
        }
        return new Iterable<Edge<E>>() {
            @Override
            public Iterator<Edge<E>> iterator() {
                return new Iterator<Edge<E>>() {
                    @Override
                    public boolean hasNext() { return false; }

                    @Override
                    public Edge<E> next() { throw new NoSuchElementException(); }
                };
            }
        };
    }

    @Override
    public Iterable<Edge<E>> adj(int idx) {
        // An out-of-range index maps to a null vertex and so to an empty iterable.
        return adj(vertex(idx));
    }


    @Override
    public int verticesCount() {
        return nodes.size();
    }

    @Override
    public int edgesCount() {
        return edgesCount;
    }

    @Override
    public List<V> vertices(int... vs) {
        // Null or no indices give an empty list; out-of-range indices give null entries in their
        // place.
        if (vs == null || vs.length == 0) {
            return new ArrayList<>();
        }

        List<V> result = new ArrayList<>(vs.length);
        for (int i : vs) {
            result.add(vertex(i));
        }
        return result;
    }

    @Override
    public boolean isDirected() {
        return directed;
    }
    public void setDirected(boolean directed) { this.directed = directed; }

    /**
     * Read only by createEdge, so it fixes each edge's type at insertion time.
     */
    private boolean weighted = false;


    @Override
    public boolean isWeighted() {
        return weighted;
    }

    public void setWeighted(boolean weighted) {
        this.weighted = weighted;
    }

    /**
     * Loads each listed file and skips blank names. The file format is a vertex-count line, an
     * edge-count line, then one edge per line: source, target and an optional third number.
     */
    public static void main(String[] args) throws Exception {
        String[] iFileNames = new String[]{
                "src/test/resources/graph/tinyEWD.txt",
                ""
        };

        for (String fileName : iFileNames) {

            if (fileName == null || fileName.trim().isEmpty()) {
                continue;
            }

            long t = System.currentTimeMillis();

            LineNumberReader lnr = new LineNumberReader(new FileReader(fileName));
            int nodesCount = Integer.parseInt(lnr.readLine());
            int edgesCount = Integer.parseInt(lnr.readLine());


            List<Integer> nodes = new ArrayList<>();
            // Vertices are the Integers 0 to n-1, so each value equals its index and the file's
            // numbers can be passed straight to addEdge.
            for (int i = 0; i < nodesCount; i++) {
                nodes.add(i);
            }

            G<Integer, Float> g = new Graph<>(nodes);
            ((Graph)g).setDirected(true);

            //read edges
            String s = null;
            while ((s = lnr.readLine()) != null) {
                s = s.trim();
                if (s.isEmpty()) {
                    continue;
                }
                // Collapses runs of spaces into one so that split gives one field per number; for
                // example "4  5  0.35" becomes "4 5 0.35".
                while (s.contains("  ")) {
                    s = s.replace("  ", " ");
                }
                String[] ss = s.split(" ");
                // Lines with fewer than two fields are skipped; the third field is optional.
                if (ss.length < 2) {
                    continue;
                }
                int i1 = Integer.parseInt(ss[0]);
                int i2 = Integer.parseInt(ss[1]);
                Float f = null;
                if (ss.length > 2) {
                    f = Float.parseFloat(ss[2]);
                }
                if (f != null) {
                    // Overload resolution picks addEdge(V, V, E data, Object...) for a Float
                    // argument, so the number is stored as edge data. The graph is never set
                    // weighted here, so a plain Edge is created.
                    g.addEdge(i1, i2, f);
                } else {
                    g.addEdge(i1, i2);
                }
            }
            lnr.close();

            t = System.currentTimeMillis() - t;

            System.out.println("\n\nGraph:" +
                    "\n  file=" + fileName +
                    "\n  directed=" + g.isDirected() +
                    "\n  nodes=" + g.verticesCount() +
                    "\n  edges=" + g.edgesCount()
            );

            // Paths are traced from vertex 3 to every vertex in index order; the breadth-first
            // pass also prints distTo for each reachable vertex.
            int vertex = 3;

            //
            //Depth First Search
            //
            DepthFirstPaths dfs = new DepthFirstPaths(g, vertex);
            System.out.println("----------- DepthFirstPaths");
            for (int v = 0; v < g.verticesCount(); v++) {
                if (dfs.hasPathTo(v)) {
                    System.out.printf("%d to %d:  ", vertex, v);
                    for (int x : dfs.pathTo(v)) {
                        System.out.print("-" + x);
                    }
                    System.out.println();
                } else {
                    System.out.printf("%d to %d:  not connected\n", vertex, v);
                }
            }

            //
            //Breadth First Search
            //
            BreadthFirstPaths bfs = new BreadthFirstPaths(g, vertex);
            System.out.println("----------- BreadthFirstPaths");
            for (int v = 0; v < g.verticesCount(); v++) {
                if (bfs.hasPathTo(v)) {
                    System.out.printf("%d to %d (%d):  ", vertex, v, bfs.distTo(v));
                    for (int x : bfs.pathTo(v)) {
                        System.out.print("-" + x);
                    }
                    System.out.println();
                } else {
                    System.out.printf("%d to %d (-):  not connected\n", vertex, v);
                }
            }

        }


    }
}
