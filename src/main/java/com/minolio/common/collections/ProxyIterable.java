package com.minolio.common.collections;

import java.util.Iterator;

/**
 * The iterable that allows to return a proxy instance of T
 * for each object B in the collection of items.
 *
 * @param <T>
 * @param <B>
 */
public abstract class ProxyIterable<T,B> implements Iterable<T> {

    Iterable<B> itt;

    public ProxyIterable(Iterable<B> itt) {
        this.itt = itt;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>(){
            Iterator<B> it = itt.iterator();
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }
            @Override
            public T next() {
                // Each source element maps to one proxy; remove is not supported.
                return BtoT(it.next());
            }
        };
    }

    public abstract T BtoT(B source);
}
