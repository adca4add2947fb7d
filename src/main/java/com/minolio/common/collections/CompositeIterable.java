/*
 * Iterable that joins several iterables end to end. Each call to iterator asks every stored
 * iterable for a fresh iterator and chains them with CompositeIterator. Null iterables are dropped
 * both on construction and in extend.
 */
package com.minolio.common.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompositeIterable<T> implements Iterable<T> {
    
    List<Iterable<T>> iterables = new LinkedList<Iterable<T>>();

    public CompositeIterable(Iterable<T>... iterables) {
        for (Iterable<T> iterable : iterables) {
            if (iterable!=null) 
                this.iterables.add(iterable);
        }
    }
    
    public CompositeIterable(Collection<Iterable<T>> iterables) {
        for (Iterable<T> iterable : iterables) {
            if (iterable!=null) 
                this.iterables.add(iterable);
        }
    }
    
    @Override
    public synchronized Iterator<T> iterator() {
        Iterator<T>[] iterators = new Iterator[iterables.size()];
        for (int i=0;i<iterables.size();i++) {
            iterators[i] = iterables.get(i).iterator();
        }
        return new CompositeIterator<T>(iterators);
    }
    
    public void extend(Iterable<T>... iterables) {
        for (Iterable<T> iterable : iterables) {
            if (iterable!=null)
                this.iterables.add(iterable);
        }
    }

}
