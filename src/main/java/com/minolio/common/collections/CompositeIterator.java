/*
 * Iterator that walks a queue of iterators one after another, polling the next one when the
 * current one is exhausted. Constructors accept iterators, iterables, or collections holding
 * either, and skip nulls. extend appends more iterators while iteration is under way. Once
 * everything is exhausted, next returns null rather than throwing.
 */
package com.minolio.common.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 
 * 
 * @param <T> element
 */
public class CompositeIterator<T> implements Iterator<T> {

    Queue<Iterator<T>> iterators = new LinkedList<Iterator<T>>();

    /**
     * Current iterator; it is null before the first hasNext call.
     */
    Iterator<T> nIt;
    
    public CompositeIterator() {
    }

    public CompositeIterator(Iterator<T>... iterator) {
        if (iterator!=null) for (Iterator<T> it : iterator) {
            if (it!=null)
                iterators.add(it);
        }
    }

    public CompositeIterator(Iterable<T>... iterables) {
        if (iterables!=null) for (Iterable<T> itt : iterables) {
            if (itt!=null)
                iterators.add(itt.iterator());
        }
    }

    /**
     * Each element of each collection is inspected: an iterable contributes a fresh iterator, an
     * iterator is added unless already queued, and any other object is ignored.
     */
    public CompositeIterator(Collection... iterables) {
        if (iterables!=null) for (Collection itts : iterables) {
            if (itts!=null) {
                for (Object itt : itts) {
                    if (itt!=null) {
                        if (itt instanceof Iterable) iterators.add(((Iterable)itt).iterator());
                        else if (itt instanceof Iterator) {
                            if (!iterators.contains(itt))
                                iterators.add((Iterator)itt);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean hasNext() {
        if (nIt==null) {
            nIt = !iterators.isEmpty()?iterators.poll():null;
            if (nIt==null) return false;
        }
        if (nIt.hasNext()) return true;
        // skip exhausted or empty iterators
        while (!iterators.isEmpty() && !nIt.hasNext()) nIt = iterators.poll();
        return nIt.hasNext();
    }

    @Override
    public T next() {
        if (hasNext()) return nIt.next();
        return null;
    }

    /**
     * An iterator already in the queue, compared with equals, is not added twice.
     */
    public synchronized void extend(Iterator<T> iterator) {
        synchronized (iterators) {
            if (!iterators.contains(iterator)) 
                iterators.add(iterator);
        }
    }
    
    @Override
    public void remove() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
