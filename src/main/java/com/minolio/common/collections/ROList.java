/*
 * Builds a read-only List from two abstract methods, size and get. Every query, iterator, array
 * copy and sub-list is computed by calling them, so the results follow the subclass's current
 * data. Each mutating method, including those on the list iterator, throws
 * UnsupportedOperationException.
 */
package com.minolio.common.collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Read-only List abstract base class that implements all 
 * List methods that modify collection with UnsupportedOperationException.
 * 
 */
public abstract class ROList<T> implements List<T> {

    @Override
    public abstract int size();
    
    @Override
    public abstract T get(int index);
    
    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean contains(Object o) {
        Iterator<T> it = iterator();
        while (it.hasNext()) {
            T t = it.next();
            // A null argument matches only null elements; otherwise o.equals decides, so the
            // argument's equality rules apply.
            if (o == null && t == null) {
                return true;
            }
            if (o != null && o.equals(t)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            // The cursor is compared with size() on every call rather than with a length stored up
            // front.
            int idx = 0;
            @Override
            public boolean hasNext() {
                return idx < size();
            }
            @Override
            public T next() {
                return get(idx++);
            }
        };
    }

    @Override
    public Object[] toArray() {
        Object[] r = new Object[size()];
        for (int i = 0; i < size(); i++) {
            r[i] = get(i);
        }
        return r;
    }

    @Override
    public <T> T[] toArray(T[] a) {
        // An array that is too short is replaced by a grown copy of the same component type; the
        // Object[] cast lets list elements be stored into it.
        if (a.length < size()) a = Arrays.copyOf(a, size());
        for (int i = 0; i < size(); i++) {
            ((Object[])a)[i] = get(i);
        }
        return a;
    }

    @Override
    public boolean add(T e) {
        throw new UnsupportedOperationException("Not supported for R/O list.");
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException("Not supported for R/O list.");
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        // work on a copy so the caller's collection is left untouched
        Set set = new HashSet();
        if (c != null) {
            set.addAll(c);
        }
        Iterator<T> it = iterator();
        // Stops once every wanted element has been seen. Duplicates in c collapse in the set, so c
        // = [a, b, a] against the list [b, x, a] empties the set and returns true. A null c counts
        // as empty and returns true.
        while (it.hasNext() && !set.isEmpty()) {
            T t = it.next();
            if (set.contains(t)) {
                set.remove(t);
            }
        }
        return set.isEmpty();
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        throw new UnsupportedOperationException("Not supported for R/O list.");
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        throw new UnsupportedOperationException("Not supported for R/O list.");
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException("Not supported for R/O list.");
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException("Not supported for R/O list.");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Not supported for R/O list.");
    }

    @Override
    public T set(int index, T element) {
        throw new UnsupportedOperationException("Not supported for R/O list.");
    }

    @Override
    public void add(int index, T element) {
        throw new UnsupportedOperationException("Not supported for R/O list.");
    }

    @Override
    public T remove(int index) {
        throw new UnsupportedOperationException("Not supported for R/O list.");
    }

    @Override
    public int indexOf(Object o) {
        for (int i = 0; i < size(); i++) {
            Object v = get(i);
            if (o == null && v == null) {
                return i;
            }
            if (o != null && o.equals(v)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object o) {
        // Scanning from the end makes the first match found the last position.
        for (int i = size() -1; i >= 0; i--) {
            Object v = get(i);
            if (o == null && v == null) {
                return i;
            }
            if (o != null && o.equals(v)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ListIterator<T> listIterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return new ListIterator<T>() {
            // The cursor sits between elements: starting at 2 on 3 elements, next returns element
            // 2 and moves to 3, and previous then returns element 2 again.
            int idx = index;
            @Override
            public boolean hasNext() {
                return idx < size();
            }
            @Override
            public T next() {
                return get(idx++);
            }
            @Override
            public boolean hasPrevious() {
                return idx > 0;
            }
            @Override
            public T previous() {
                return get(--idx);
            }
            @Override
            public int nextIndex() {
                return idx;
            }
            @Override
            public int previousIndex() {
                return idx - 1;
            }
            @Override
            public void remove() {
                throw new UnsupportedOperationException("Not supported for R/O list.");
            }
            @Override
            public void set(T e) {
                throw new UnsupportedOperationException("Not supported for R/O list.");
            }
            @Override
            public void add(T e) {
                throw new UnsupportedOperationException("Not supported for R/O list.");
            }
        };
    }

    @Override
    public List<T> subList(final int fromIndex, final int toIndex) {
        return new ROList<T>() {
            @Override
            public int size() {
                // Bounds are fixed when the view is created, while elements are read live from the
                // outer list; a negative fromIndex or a toIndex past the outer size gives size 0.
                return fromIndex >= 0 && toIndex <= ROList.this.size() ? toIndex - fromIndex : 0;
            }
            @Override
            public T get(int index) {
                // Example: subList(2, 5) maps index 0 to outer index 2 and accepts 0 to 2; index 3
                // maps to 5 and -1 maps to 1, both outside [2, 5), so both throw.
                int idx = fromIndex + index;
                if (idx >= fromIndex && idx < toIndex) {
                    return ROList.this.get(idx);
                } else {
                    throw new ArrayIndexOutOfBoundsException("ROList sublist index error: allowed from 0 to " + (size() - 1) + ", got " + index + ".");
                }
            }
        };
    }

}
