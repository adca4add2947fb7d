package com.minolio.common.graph;

import java.util.List;

public interface G<V,E> {

    /** G is a mutable API and all the methods that modify it will return the same reference to __this__ for chaining */
    G addVertex(V v);

    G removeVertex(V v);

    G addEdge(V origin, V destination, Object... attr);
    G addEdge(V origin, V destination, E data, Object... attr);

    /** removes the given edge from the graph */
    G removeEdge(Edge<E> edge);

    V vertex(int v);

    int indexOf(V v);

    Iterable<Edge<E>> adj(V v);

    Iterable<Edge<E>> adj(int v);

    int verticesCount();

    int edgesCount();

    List<V> vertices(int... indexes);

    boolean isDirected();

    boolean isWeighted();


    //
    // all edges created by the implementation have in v1 the vertex index of the list the edge was first stored in;
    // an undirected edge is also stored in v2's list.
    //






    public static class Edge<E> {
        public Edge(int v1, int v2) {
            this.v1 = v1;
            this.v2 = v2;
        }

        public Edge(int v1, int v2, E data) {
            this.v1 = v1;
            this.v2 = v2;
            this.data = data;
        }

        public int v1;
        public int v2;

        public E data;

        @Override
        public String toString() {
            return "Edge{" +
                    "v1=" + v1 +
                    ", v2=" + v2 +
                    '}';
        }
    }

    /**
     * Weight is kept as given; only the getter substitutes 0 for null.
     */
    public static class WeightedEdge<E> extends Edge<E> {
        public WeightedEdge(int v1, int v2, Number weight) {
            super(v1, v2); this.weight = weight; }

        public WeightedEdge(int v1, int v2, Number weight, E data) {
            super(v1, v2, data); this.weight = weight; }

        Number weight;

        /**
         * A missing weight reads as 0, never null.
         */
        public Number getWeight() { return weight != null ? weight : 0; }

        @Override
        public String toString() {
            return "Edge{" +
                    "v1=" + v1 +
                    ", v2=" + v2 +
                    ", w=" + weight +
                    '}';
        }
    }

    public static interface EdgeFilter<E> {
        boolean edgeMatches(Edge<E> edge);
    }
}
