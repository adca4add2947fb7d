/*
 * Holds a generic graph as a node list and an edge list, where each edge links a from-vertex to a
 * to-vertex and, for EVVn edges, also to a list of further to-vertices. The two lists are stored
 * separately and are not kept in step automatically. updateNodesFromEdges adds or removes nodes to
 * match the endpoints the edges name. updateEdgesFromNodes reports edges that point at vertices
 * absent from the node list. find scans the edges for given endpoints.
 */
package com.minolio.common.graph.tmp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Graph<V, E> {

	public interface EVV<V, E> {

		E getEdge();

		V getFrom();

		V getTo();

		void setEdge(E edge);

		void setFrom(V from);

		void setTo(V to);

		boolean contains(V vertex);

	}

	/**
	 * Every edge scan here (updateNodesFromEdges, updateEdgesFromNodes, find) tests for this type
	 * with instanceof and then also walks getToN.
	 */
	public interface EVVn<V, E> extends EVV<V, E> {

		List<V> getToN();

		void setToN(List<V> toN);

		boolean containsTo(V vertex);

	}

	List<V> nodes = new ArrayList<V>();
	List<EVV<V, E>> edges = new ArrayList<EVV<V, E>>();

	public Graph() {
	}

	/**
	 * The given list itself becomes the edge list, and the node list is then filled from the
	 * edges' endpoints; no nodes are removed.
	 */
	public Graph(List<EVV<V, E>> edges) {
		this.edges = edges;
		updateNodesFromEdges(true, false);
	}

	/**
	 * Both lists are stored as given and not compared, so mismatches stay until one of the update
	 * methods runs.
	 */
	public Graph(List<V> vertexes, List<EVV<V, E>> edges) {
		this.nodes = vertexes;
		this.edges = edges;
	}

	/**
	 * Returns {added, removed}. Example: nodes [A, null, C] and edge A->B, both flags true: the
	 * set is {A, B}, B is appended (added 1), null is dropped uncounted, C is dropped (removed 1),
	 * giving [1, 1] and nodes [A, B].
	 */
	public int[] updateNodesFromEdges(boolean addMissingNodes, boolean removeMissingNodes) {

		int[] result = new int[2];

		// Insertion order makes added nodes follow the order the edges first name them, and the
		// set collapses duplicates.
		Set<V> nodeSet = new LinkedHashSet<V>();

		for (EVV<V, E> e : edges) {
			if (e == null) {
				continue;
			}
			if (e.getFrom() != null) {
				nodeSet.add(e.getFrom());
			}
			if (e.getTo() != null) {
				nodeSet.add(e.getTo());
			}

			if (e instanceof EVVn) {
				EVVn<V, E> ne = (EVVn<V, E>) e;
				if (ne.getToN() != null) {
					for (V to : ne.getToN()) {
						if (to != null) {
							nodeSet.add(to);
						}
					}
				}
			}

		}

		if (addMissingNodes) {
			for (V v : nodeSet) {
				if (!nodes.contains(v)) {
					nodes.add(v);
					result[0]++;
				}
			}
		}

		if (removeMissingNodes) {
			for (Iterator<V> it = nodes.iterator(); it.hasNext();) {
				V n = it.next();
				if (n == null) {
					it.remove();
				} else if (!nodeSet.contains(n)) {
					it.remove();
					result[1]++;
				}
			}
		}

		return result;

	}

	/**
	 * Returns edges that refer to vertices not present in the node list.
	 */
	public List<EVV<V, E>> updateEdgesFromNodes() {
		// Each edge appears at most once. The checks run from, then to, then the toN list, so toN
		// is only inspected when both from and to are null or present.
		List<EVV<V, E>> result = new ArrayList<EVV<V, E>>();

		for (EVV<V, E> e : edges) {
			if (e.getFrom() != null && !nodes.contains(e.getFrom())) {
				if (!result.contains(e)) {
					result.add(e);
				}
			} else if (e.getTo() != null && !nodes.contains(e.getTo())) {
				if (!result.contains(e)) {
					result.add(e);
				}
			} else if (e instanceof EVVn) {
				EVVn<V, E> ne = (EVVn<V, E>) e;
				if (ne.getToN() != null) {
					for (V to : ne.getToN()) {
						if (to != null && !nodes.contains(to)) {
							if (!result.contains(e)) {
								result.add(e);
							}
							// One missing toN vertex is enough to report the edge.
							break;
						}
					}

				}
			}
		}

		return result;
	}

	/**
	 * An edge is added once per matching vertex, so find(true, true, A, B) on edge A->B returns
	 * that edge twice. The toN list is only consulted when to is true.
	 */
	public List<EVV<V, E>> find(boolean from, boolean to, V... vertexes) {
		List<EVV<V, E>> result = new ArrayList<EVV<V, E>>();
		for (EVV<V, E> e : edges) {
			for (V v : vertexes) {
				if (from && v.equals(e.getFrom())) {
					result.add(e);
				} else if (to && v.equals(e.getTo())) {
					result.add(e);
				} else if (to && (e instanceof EVVn) && ((EVVn<V, E>) e).containsTo(v)) {
					result.add(e);
				}
			}
		}
		return result;
	}

}
