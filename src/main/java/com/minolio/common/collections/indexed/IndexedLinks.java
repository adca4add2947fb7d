/*
 * Declares links between indexed objects, read by source and target index, plus a reversed view.
 * The nested mutable form adds and removes links by object or by index.
 */
package com.minolio.common.collections.indexed;

public interface IndexedLinks<V,E> extends IndexedObjects<V,E> {

    E link(int source, int target);

    int[] links(int source);

    IndexedLinks<V,E> reversed();

    interface MutableIndexedLinks<V,E> extends IndexedLinks<V,E> {

        int addLink(V source, V target, E link);

        int addLink(int source, int target, E link);

        E removeLink(V source, int index);

        E removeLink(int index, int target);

    }

}
