/*
 * Keeps a set of items, each with a tally of how often it was added. The tally is held as a
 * one-element int array in a map, so add can raise it in place without putting the entry again.
 * Set queries use the map's keys; getCount reads a tally, setCount overwrites it, and
 * getCountComparator orders items by it.
 */
package com.minolio.common.collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Set class with counters for items.
 * 
 * @param <T> type of items
 */
public class SetWithCounters<T> implements Set<T> {

    Map<T,int[]> base;

    public SetWithCounters() {
        base = new HashMap();
    }

    public SetWithCounters(Map<T,int[]> map) {
        base = map != null ? map : new HashMap();
    }
    
    @Override
    public int size() {
        return base.size();
    }

    @Override
    public boolean isEmpty() {
        return base.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return base.containsKey(o);
    }

    @Override
    public Iterator<T> iterator() {
        return base.keySet().iterator();
    }

    @Override
    public Object[] toArray() {
        return base.keySet().toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return base.keySet().toArray(a);
    }

    @Override
    public boolean add(T e) {
        // Null is never stored; for any other item add returns true even when the item was already
        // present, since its tally still grows.
        if (e == null) return false;
        int[] ii = base.get(e);
        if (ii == null) {
            ii = new int[1];
            base.put(e, ii);
        }
        ++ii[0];
        return true;
    }

    @Override
    public boolean remove(Object o) {
        // Drops the item together with its whole tally, not just one occurrence.
        return base.remove(o) != null;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return base.keySet().containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        if (c != null) {
            for (T t : c) {
                if (t != null) {
                    add(t);
                }
            }
            // Returns true for any non-null collection, even an empty one.
            return true;
        }
        return false;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        // Works through the key-set view, so keys outside c leave the map along with their
        // tallies.
        return base.keySet().retainAll(c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        if (c != null) {
            for (Object o : c) {
                remove(o);
            }
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        base.clear();
    }

    /**
     * Gets current tally count for item.
     * @param t item
     * @return tally for provided item
     */
    public int getCount(Object t) {
        int[] ii = base.get(t);
        if (ii != null) {
            return ii[0];
        }
        return 0;
    }

    /**
     * Sets tally count for item.<br>
     * This can be used to reset counter.
     * 
     * @param t item
     * @param count count
     */
    public void setCount(T t, int count) {
        int[] ii = base.get(t);
        // Only items already present are changed; for an absent item the call does nothing.
        if (ii != null) {
            ii[0] = count;
        }
    }
    
    /**
     * Returns Comparator to sort items based on tally count.
     * @param ascending direction
     * @return Comparator for items
     */
    public Comparator<T> getCountComparator(final boolean ascending) {
        return new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                Integer c1 = getCount(o1);
                Integer c2 = getCount(o2);
                int c = c1.compareTo(c2);
                if (!ascending) {
                    // Example: tallies 3 and 5 compare as negative when ascending and positive
                    // when descending; absent items count as 0.
                    c = -c;
                }
                return c;
            }
        };
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SetWithCounters{");
        for (T t : base.keySet()) {
            // Each line shows the tally, a tab, then the item with line breaks escaped so that
            // every entry stays on one line.
            sb.append("\n  " + base.get(t)[0] + ":\t" + ("" + t).replace("\n", "\\n").replace("\r", "\\r"));
        }
        sb.append("\n}");
        return sb.toString();
        
    }
    
}
