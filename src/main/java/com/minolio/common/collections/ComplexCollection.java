/*
 * Read-only collection view over a list of inner collections. Its size sums the inner sizes,
 * contains and containsAll search the inner collections in turn, and iteration chains them through
 * CompositeIterator. Each L element is turned into a Collection by l2t, which by default just
 * casts it, so a subclass can override l2t to reach a collection held inside another object. The
 * size is computed by init at construction and cached, so later changes to the inner collections
 * are not reflected until init runs again. The mutators throw UnsupportedOperationException.
 */
package com.minolio.common.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Collection of collections.
 * 
 * 
 * @param <L> - list: collections.
 * @param <T> - element: any object
 */
public class ComplexCollection<L, T> implements Collection<T> {

    /**
     * Holds the inner collections in order; the first constructor replaces it with the caller's
     * list.
     */
    List<L> collections = new ArrayList();

    /**
     * The list is used as given.
     */
    public ComplexCollection(List<L> ls) {
        collections = ls;
        init();
    }

    /**
     * Null entries in ls are skipped, and a null array leaves the view empty.
     */
    public ComplexCollection(L... ls) {
        if (ls != null) {
            for (L l : ls) {
                if (l != null) {
                    collections.add(l);
                }
            }
        }
        init();
    }

    /**
     * The elements of each given list are flattened into collections, skipping null elements.
     */
    public ComplexCollection(List<L>... ls) {
        if (ls != null) {
            for (Collection<L> list : ls) {
                for (L l : list) {
                    if (l != null) {
                        collections.add(l);
                    }
                }
            }
        }
        init();
    }
    
    /**
     * The default conversion casts l to a Collection, so an L that is not a collection fails with
     * ClassCastException when used unless a subclass overrides this.
     */
    public Collection<T> l2t(L l) {
        return (Collection) l;
    }

    /**
     * -1 marks the size as not yet computed, and size() then calls init.
     */
    int size = -1;

    /**
     * Sums the sizes of the non-null inner collections; inner sizes 2, 0 and 3 give 5.
     */
    public void init() {
        int count = 0;
        for (L l : collections) {
            Collection c = l2t(l);
            if (c!=null) count += c.size();
        }
        size = count;
    }

    @Override
    public int size() {
        if (size == -1) init();
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean contains(Object o) {
        // Stops at the first inner collection that contains o.
        for (L l : collections) {
            Collection c = l2t(l);
            if (c.contains(o)) return true;
        }
        return false;
    }

    @Override
    public Iterator<T> iterator() {
        // Null inner collections are dropped, and the Iterable[] constructor of CompositeIterator
        // asks each remaining collection for a fresh iterator.
        List<Collection<T>> cc = new ArrayList<>();
        for (L c : collections) {
            Collection<T> ct = l2t(c);
            if (ct!=null) cc.add(ct);
        }
        return new CompositeIterator<>(cc.toArray(new Iterable[0]));
    }

    @Override
    public Object[] toArray() {
        // The array length comes from the cached size, so the inner collections must not have
        // grown since init ran.
        Object[] r = new Object[size()];
        int idx = 0;
        for (T t : this) r[idx++] = t;
        return r;
    }

    /**
     * The given array is filled in place, or a new one of size() elements when it is too small.
     */
    @Override
    public <T> T[] toArray(T[] a) {
        if (a.length < size()) a = Arrays.copyOf(a, size());
        int idx = 0;
        for (Object t : this) a[idx++] = (T) t;
        return a;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        // A null argument returns false; an empty one is contained.
        if (c==null) return false;
        // Counts the elements of c that are found in at least one inner collection, breaking after
        // the first hit so each is counted once. Equality with c.size() means all were found; a c
        // of three with one missing gives 2 and false.
        int count = 0;
        for (Object o : c) {
            for (L l : collections) {
                Collection<T> t = l2t(l);
                if (t!=null&&t.contains(o)) {
                    count++;
                    break;
                }
            }
        }
        return count==c.size();
    }

    @Override
    public boolean add(T e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Indexed variant whose inner collections are lists, addressed by one index that runs across
     * them in order.
     */
    public static class ComplexIndexedCollection<L, T> extends ComplexCollection<L, T> {

        /**
         * Start index of each inner list within the combined numbering.
         */
        int[] offsets;
        
        public ComplexIndexedCollection(List<L> ls) {
            super(ls);
        }

        @Override
        public void init() {
            super.init();
            // offsets[0] stays 0, and each later entry adds the size of the previous list; lists
            // of sizes 2, 3 and 1 give offsets 0, 2 and 5.
            offsets = new int[collections.size()];
            for (int i=1;i<offsets.length;i++) 
                offsets[i] = offsets[i-1] + l2t(collections.get(i-1)).size();
        }
        
        /**
         * Returns the first match, searching the lists in order and adding the list's offset to
         * the local index.
         */
        public int indexOf(T t) {
            for (int i=0;i<collections.size();i++) {
                List<T> l = (List<T>) l2t(collections.get(i));
                int idx = l.indexOf(t);
                if (idx!=-1) return offsets[i] + idx;
            }
            return -1;
        }
        
        /**
         * Searches from the last list backwards, so the highest combined index is found first.
         */
        public int lastIndexOf(T t) {
            for (int i=collections.size()-1;i>=0;i--) {
                List<T> l = (List<T>) l2t(collections.get(i));
                int idx = l.lastIndexOf(t);
                if (idx!=-1) return offsets[i] + idx;
            }
            return -1;
        }
        
        /**
         * Negative or too large indexes return null instead of throwing. With offsets 0, 2 and 5
         * and sizes 2, 3 and 1, index 3 falls below 2+3 in the second list and returns that list's
         * element 1.
         */
        public T get(int index) {
            if (index<0) return null;
            for (int i=0;i<collections.size();i++) {
                List<T> l = (List<T>) l2t(collections.get(i));
                if (index < offsets[i] + l.size()) {
                    return l.get(index - offsets[i]);
                }
            }
            return null;
        }
    }
    
}
