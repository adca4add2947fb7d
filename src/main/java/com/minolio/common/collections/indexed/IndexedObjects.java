/*
 * Declares a two-way mapping between objects and integer indices, plus a count. The nested mutable
 * form adds and removes objects in batches, by object or by index.
 */
package com.minolio.common.collections.indexed;

import java.util.List;

public interface IndexedObjects<V,E> {

    int object2index(V object);

    V index2object(int index);

    int objectsCount();


    interface MutableIndexedObjects<V,E> extends IndexedObjects<V,E> {

        int[] addObject(V... object);

        List<V> removeObject(int... idx);

        int[] removeObject(V... obj);

    }


}
