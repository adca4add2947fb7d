/*
 * Wraps a List and forwards every call to it, firing a ListChangeEvent to registered listeners
 * after each mutating call; the boolean mutators fire only when they return true. Each mutator
 * changes the base list first and then builds the event, so listeners see the list already
 * updated. Listeners are kept in a lazily created list without duplicates. Iterators, list
 * iterators, sub-lists and getBase hand out the base list or its views, so changes made through
 * them fire no event.
 */
package com.minolio.common.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ProxyList<T> implements List<T> {
	
    /**
     * Never null once a constructor has run, because setBase replaces null with a fresh ArrayList.
     */
    private List<T> base;
    /**
     * Stays null until the first registration, which hasListChangeListeners treats the same as
     * having no listeners.
     */
    private List<ListChangeListener<T>> listeners;

    public ProxyList() {
        // No listener can exist yet, so no initialized event is fired during construction.
        setBase(null);
    }

    public ProxyList(List<T> base) {
        setBase(base);
    }


    @Override
    public int size() {
        return getBase().size();
    }

    @Override
    public boolean isEmpty() {
        return getBase().isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return getBase().contains(o);
    }

    @Override
    public Iterator<T> iterator() {
        return getBase().iterator();
    }

    @Override
    public Object[] toArray() {
        return getBase().toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return getBase().toArray(a);
    }

    @Override
    public boolean add(T e) {
        boolean result = getBase().add(e);
        if (result && hasListChangeListeners()) {
            // The element was appended, so both indices are the new last position: a list of 3
            // grows to 4 and the event carries index 3 twice.
            fireListChangeEvent(new ListChangeEvent(ListChangeEvent.ListChangeEventType.added, this, size() - 1, size() - 1, e));
        }
        return result;
    }

    @Override
    public boolean remove(Object o) {
        // The index has to be read before removal; the base list removes the first equal element,
        // which is the one indexOf found.
        int idx = indexOf(o);
        boolean result = getBase().remove(o);
        if (result && hasListChangeListeners()) {
            fireListChangeEvent(new ListChangeEvent(ListChangeEvent.ListChangeEventType.removed, this, idx, idx, o));
        }
        return result;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return getBase().containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        boolean result = getBase().addAll(c);
        if (result && hasListChangeListeners()) {
            // Indices are taken after the append: with 3 elements and 2 in c the list holds 5, so
            // the range is 3 to 4. The event's items are c itself, as passed.
            fireListChangeEvent(new ListChangeEvent(ListChangeEvent.ListChangeEventType.added, this, size() - c.size(), size() - 1, c));
        }
        return result;        
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        boolean result = getBase().addAll(index, c);
        if (result && hasListChangeListeners()) {
            fireListChangeEvent(new ListChangeEvent(ListChangeEvent.ListChangeEventType.added, this, index, index + c.size() - 1, c));
        }
        return result;        
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean result = getBase().removeAll(c);
        if (result && hasListChangeListeners()) {
            // Scattered removals have no single position, so both indices are -1, and the items
            // are the argument collection rather than only the elements that were present.
            fireListChangeEvent(new ListChangeEvent(ListChangeEvent.ListChangeEventType.removed, this, -1, -1, c));
        }
        return result;        
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        boolean result;
        // The pre-change snapshot costs a full copy, so it is taken only when someone will be
        // notified.
        boolean bCL = hasListChangeListeners();
        List<T> old = bCL ? new ArrayList() : null;
        if (bCL) {
            old.addAll(getBase());
        }
        result = getBase().retainAll(c);
        if (result && bCL) {
            // Removing the kept elements from the snapshot leaves exactly what was dropped: base
            // [x, y, z] retaining [y] reports [x, z].
            old.removeAll(c);
            fireListChangeEvent(new ListChangeEvent(ListChangeEvent.ListChangeEventType.removed, this, -1, -1, old));
        }
        return result;
    }

    @Override
    public void clear() {
        boolean bCL = hasListChangeListeners();
        List<T> old = bCL ? new ArrayList() : null;
        if (bCL) {
            old.addAll(getBase());
        }
        getBase().clear();
        // Unlike the boolean mutators, this fires even when the list was already empty, with an
        // empty snapshot as items.
        if (bCL) {
            fireListChangeEvent(new ListChangeEvent(ListChangeEvent.ListChangeEventType.removed, this, -1, -1, old));
        }
    }

    @Override
    public T get(int index) {
        return getBase().get(index);
    }

    @Override
    public T set(int index, T element) {
        T old = getBase().set(index, element);
        // Fires whenever listeners exist, even if the new element equals the old one; the event
        // holds the old element, then the new one.
        if (hasListChangeListeners()) {
            fireListChangeEvent(new ListChangeEvent(this, index, old, element));
        }
        return old;
    }

    @Override
    public void add(int index, T element) {
        getBase().add(index, element);
        if (hasListChangeListeners()) {
            // add(int, T) returns no result, so the event is unconditional; a bad index throws
            // from the base list before any event is built.
            fireListChangeEvent(new ListChangeEvent(ListChangeEvent.ListChangeEventType.added, this, index, index, element));
        }
    }

    @Override
    public T remove(int index) {
        T result = getBase().remove(index);
        if (hasListChangeListeners()) {
            fireListChangeEvent(new ListChangeEvent(ListChangeEvent.ListChangeEventType.removed, this, index, index, result));
        }
        return result;
    }

    @Override
    public int indexOf(Object o) {
        return getBase().indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return getBase().lastIndexOf(o);
    }

    @Override
    public ListIterator<T> listIterator() {
        // Edits made through this iterator, through listIterator(int) or through subList reach the
        // base list without firing events.
        return getBase().listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return getBase().listIterator(index);
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        return getBase().subList(fromIndex, toIndex);
    }

    public List<T> getBase() {
        return base;
    }

    public void setBase(List<T> base) {
        if (base == null) {
            base = new ArrayList();
        }
        this.base = base;
        if (hasListChangeListeners()) {
            // Registered listeners receive the new base list as the event's items, with both
            // indices -1.
            fireListChangeEvent(new ListChangeEvent(ListChangeEvent.ListChangeEventType.initialized, this, -1, -1, base));            
        }
    }

    public boolean hasListChangeListeners() {
        return listeners != null && !listeners.isEmpty();
    }
    
    public void addListChangeListener(ListChangeListener<T> l) {
        // Null is ignored, and a listener already present by equals is not added again, so each
        // one gets one call per event.
        if (l == null) return;
        if (listeners == null) {
            listeners = new ArrayList();            
        }
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListChangeListener(ListChangeListener<T> l) {
        if (l == null) return;
        if (listeners == null) return;
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    public void fireListChangeEvent(ListChangeEvent<T> evt) {
        if (hasListChangeListeners()) {
            // Listeners are called in registration order, over a copy so that a listener may add
            // or remove listeners. A throwing listener does not stop the rest from being notified.
            for (ListChangeListener<T> l : new ArrayList<>(listeners)) {
                try {
                    l.onListChangeEvent(evt);                    
                } catch (Throwable th) {
                    // The failing listener, the event and the throwable go to this hook, and the
                    // loop moves on to the next listener.
                    onListChangeEventListenerFailure(l, evt, th);
                }
            }
        }
    }
    
    /**
     * Empty here, so listener failures are swallowed unless a subclass overrides this hook.
     */
    public void onListChangeEventListenerFailure(ListChangeListener<T> l, ListChangeEvent<T> evt, Throwable th) {
    }
    
    public static interface ListChangeListener<T> {
        
        public void onListChangeEvent(ListChangeEvent evt);

    }

    public static class ListChangeEvent<T> {
        
        public static enum ListChangeEventType {
            added, removed, replaced, initialized
        }
        
        private final List<T> list;
        private final ListChangeEventType type;
        /**
         * Both indices are -1 for events that have no contiguous position: removeAll, retainAll,
         * clear and setBase.
         */
        private final int firstIndex;
        private final int lastIndex;
        private final Collection<T> items;

        public ListChangeEvent(ListChangeEventType type, List<T> list, int firstIndex, int lastIndex, Collection<T> items) {
            this.type = type;
            this.list = list;
            this.firstIndex = firstIndex;
            this.lastIndex = lastIndex;
            this.items = items;
        }

        public ListChangeEvent(ListChangeEventType type, List<T> list, int firstIndex, int lastIndex, T item) {
            this.type = type;
            this.list = list;
            this.firstIndex = firstIndex;
            this.lastIndex = lastIndex;
            // Single-element events wrap the item in a one-element immutable list.
            this.items = Collections.singletonList(item);
        }

        public ListChangeEvent(List<T> list, int index, T oldItem, T newItem) {
            this.type = ListChangeEventType.replaced;
            this.list = list;
            this.firstIndex = index;
            this.lastIndex = index;
            // A replaced event stores exactly two items, old first and new second, which
            // getOldItem and getNewItem rely on.
            items = new ArrayList();
            items.add(oldItem);
            items.add(newItem);
        }

        public List<T> getList() {
            return list;
        }

        public ListChangeEventType getType() {
            return type;
        }

        public int getFirstIndex() {
            return firstIndex;
        }

        public int getLastIndex() {
            return lastIndex;
        }

        public Collection<T> getItems() {
            return items;
        }
        
        public T getItem() {
            // Returns the first item, or null when there are none; for a replaced event this is
            // the old item.
            return getItems() != null && !getItems().isEmpty() ? getItems().iterator().next() : null;
        }

        public T getOldItem() {
            // Only a replaced event holding exactly two items yields a value; every other event
            // gives null.
            if (ListChangeEventType.replaced.equals(getType()) && getItems() != null && getItems().size() == 2) {
                Iterator<T> it = getItems().iterator();
                return it.next();
            }
            return null;
        }
        
        public T getNewItem() {
            if (ListChangeEventType.replaced.equals(getType()) && getItems() != null && getItems().size() == 2) {
                Iterator<T> it = getItems().iterator();
                it.next(); // skip old item
                return it.next();
            }
            return null;
        }
        
        
    }
}
