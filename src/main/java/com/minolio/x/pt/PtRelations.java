/*
 * Holds a directed graph over a list of items as adjacency rows: edges[i] lists the indices item i
 * points to, and redges[i] lists the indices that point to i. setEdges derives redges through
 * reverseEdges, while setAllEdges stores both arrays as given, so the two arrays match only when
 * set the first way. getRelatedItems maps an item to its index and gathers its neighbours from
 * either array. createRelationsFor cuts the graph down to a sub-list and re-indexes it. The static
 * helpers work on raw int arrays, where a null row means no edges.
 */
package com.minolio.x.pt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PtRelations<T> {
  /**
   * Lets callers attach a weight and an arbitrary object to the edge between two indices; this
   * class only stores the extension.
   */
  public interface PtRelationsExtension<T> {
    double getRelationWeight(int from, int to);
    <Z> Z getRelationObject(int from, int to);
  }
  
  protected List<T> items;
  /**
   * Row i holds the item indices that item i has an edge to; a row may be null for none.
   */
  protected int[][] edges;
  /**
   * Row i holds the indices that have an edge to item i, in the same null-means-none form.
   */
  protected int[][] redges;
  protected PtRelationsExtension<T> extension;
  
  public PtRelations() { }
  
  public PtRelations(List<T> items) {
    setItems(items);
  }

  public PtRelations(List<T> items, int[][] edges) {
    setItems(items);
    setEdges(edges);
  }

  public PtRelations(List<T> items, int[][] edges, int[][] redges) {
    setItems(items);
    setAllEdges(edges, redges);
  }

  public List<T> getItems() {
    return items;
  }

  public void setItems(List<T> items) { 
    this.items = items;
  }

  public int[][] getEdges() {
    return edges;
  }

  public void setEdges(int[][] edges) {
    this.edges = edges;
    setREdges(reverseEdges(edges));
  }

    public int[][] getREdges() {
    return redges;
  }

  public void setREdges(int[][] redges) {
    this.redges = redges;
  }
  
  public void setAllEdges(int[][] edges, int[][] redges) { 
    this.edges = edges;
    this.redges = redges;
  }
  
  public List<T> getRelatedItems(T item, boolean from, boolean to) { 
    List<T> r = new ArrayList<>();
    // Uses List.indexOf, so items are matched by equals and the first equal item wins; a null or
    // absent item gives an empty list.
    int idx = item != null ? getItems().indexOf(item) : -1;
    if(idx != -1) { 
      if(from && edges != null && edges[idx] != null) { 
        for(int i : edges[idx]) { 
          T t = getItems().get(i);
          // Drops duplicates, so a neighbour reached both outgoing and incoming appears once, in
          // the order it was first met.
          if(t != null && !r.contains(t)) {
            r.add(t);
          }
        }
      }
      if(to && redges != null && redges[idx] != null) { 
        for(int i : redges[idx]) { 
          T t = getItems().get(i);
          if(t != null && !r.contains(t)) {
            r.add(t);
          }
        }
      }
    }
    return r;
  }
  
  // Builds relations for a sub-list; rmap[i] is the index in this relation set of sitems[i].
  public PtRelations<T> createRelationsFor(List<T> sitems, int... rmap) {
    // Returns null when the lengths differ. Each rmap value must be a valid row of the edges
    // array, which must already be set.
    if(sitems != null && rmap != null && sitems.size() == rmap.length) {
      int[][] re = new int[rmap.length][];
      List<Number> er = new ArrayList<>();
      for(int i=0; i<re.length; i++) {
        er.clear();
        int[] row = getEdges()[rmap[i]];
        if(row != null) { 
          for(int e : row) {
            // Keeps an edge only if its target is in the sub-list, and uses the target's position
            // in rmap as the new index. For example, with rmap {4,7} and row 4 = {7,9}, 7 sits at
            // position 1, so new row 0 = {1}, and 9 is dropped.
            int pos = containsAt(rmap, e);
            if(pos != -1) {
              if(!er.contains(pos)) { 
                er.add(pos);
              }
            }
          }
          // A row with no surviving edges stays null. The new object derives its redges through
          // the two-argument constructor's setEdges.
          if(!er.isEmpty()) {
            re[i] = PtTools.NN2ii(er);
          }
        }
      }
      return new PtRelations<>(sitems, re);
    }
    return null;
  }
  
  public PtRelationsExtension<T> getExtension() {
    return extension;
  }

  public void setExtension(PtRelationsExtension<T> extension) {
    this.extension = extension;
  }

  // For each node, collects the distinct nodes that have an edge pointing to it.
  public static int[][] reverseEdges(int[][] edges) {
    int[][] result = new int[edges.length][];
    int[] tmp = new int[edges.length];
    int tmpIdx = 0;
    for(int i=0; i<result.length; i++) {
      tmpIdx = 0;
      for(int j=0; j<result.length; j++) {
        // Self-loops are skipped, so i never appears in its own reverse row; each target scans
        // every other row, so the cost is quadratic in the node count.
        if(j == i) {
          continue;
        }
        if(edges[j] != null) {
          for(int k=0; k<edges[j].length; k++) {
            if(edges[j][k] == i) {
              boolean exists = false;
              for(int t=0; t<tmpIdx; t++) {
                if(tmp[t] == j) {
                  exists = true;
                  break;
                }
              }
              if(!exists) {
                tmp[tmpIdx++] = j;
              }
              // Stops scanning row j at its first match, so repeated entries of i count once. tmp
              // has room for one slot per node, which bounds the distinct sources.
              break;
            }
          }
        }
      }
      if(tmpIdx > 0) {
        // Copies only the filled prefix; nodes with no incoming edges keep a null row.
        result[i] = Arrays.copyOf(tmp, tmpIdx);
      }
    }
    return result;
 }
  
  public static boolean contains(int[] all, int idx) {
    if(all != null && idx >= 0) {
      for(int i : all) {
        if(i == idx) {
          return true;
        }
      }
    } else {
      return false;
    }
    return false;
  }
  
  public static int containsAt(int[] all, int idx) {
    if(all != null && idx >= 0) {
      for(int i=0; i<all.length; i++) {
        if(all[i] == idx) {
          return i;
        }
      }
    } else {
      return -1;
    }
    return -1;
  }
  

  /**
   * Returns true when every value of from, apart from those listed in ignore, occurs in in, and
   * false if either array is null; an empty from gives true.
   */
  public static boolean containsAll(int[] in, int[] from, int... ignore) {
    if(in != null && from != null) {
      for(int i : from) {
        if(!contains(ignore, i)) { 
          if(!contains(in, i)) {
            return false;
          }
        }
      }
      return true;
    }
    return false;
  }
  
  
  // Per node: outgoing edge count, incoming edge count, and their sum.
  public static int[][] frequencies(int[][] edges) {
    // Column 0 counts row entries including duplicates and self-loops, column 1 counts the other
    // nodes whose row contains i, and column 2 is their sum. For example, edges {{1,1},{0}} gives
    // node 0 the counts 2, 1, 3.
    int[][] r = new int[edges.length][3];
    for(int i=0; i<edges.length; i++) {
      r[i][0] = edges[i] != null ? edges[i].length : 0;
      for(int j=0; j < edges.length; j++) { 
        if(i == j) { 
          continue;
        }
        if(contains(edges[j], i)) { 
          r[i][1]++;
        }
      }
      r[i][2] = r[i][0] + r[i][1];
    }
    return r;
  }
  
  public static int[] intersection(int[] a, int[] b) {
    // The set removes duplicates, and its iteration order, not the input order, decides the order
    // of the result; a null input yields the conversion of an empty set.
    Set<Number> r = new HashSet<>();
    if(a != null && b != null) {
      for(int i : a) { 
        for(int j : b) { 
          if(i == j) {
            r.add(i);
            break;
          }
        }
      }
    } else {
      return PtTools.NN2ii(r);
    }
    return PtTools.NN2ii(r);
  }

}
