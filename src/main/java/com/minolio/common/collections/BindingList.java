/*
 * List wrapper that calls the abstract bind hook for each element it adds and unbind for each
 * element it removes, so a subclass can attach items to an owner or detach them. Each mutator
 * first delegates to the inherited list and only then runs the hook. The hooks run regardless of
 * the boolean result the mutator returns.
 */
package com.minolio.common.collections;

import java.util.Collection;
import java.util.List;

public abstract class BindingList<T> extends ProxyList<T> {

    /**
     * Owner given at construction; it is never changed here and is only exposed through getOwner.
     */
    T owner;

    public BindingList(T owner) {
        this.owner = owner;
    }

    public BindingList(T owner, List<T> base) {
        super(base);
        this.owner = owner;
    }

    public abstract void bind(T item);

    public abstract void unbind(T item);

    public T getOwner() {
        return owner;
    }

    @Override
    public boolean add(T e) {
        boolean result = super.add(e);
        bind(e);
        return result;
    }

    @Override
    public boolean remove(Object o) {
        // unbind runs even when o was not in the list, and o is cast unchecked, so unbind must
        // tolerate absent or foreign objects.
        boolean result = super.remove(o);
        unbind((T) o);
        return result;
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        boolean result = super.addAll(c);
        if (c != null) {
            for (T t : c) {
                bind(t);
            }
        }
        return result;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        boolean result = super.addAll(index, c);
        if (c != null) {
            for (T t : c) {
                bind(t);
            }
        }
        return result;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        // Every element of c is unbound, including ones that were not present in the list.
        boolean result = super.removeAll(c);
        if (c != null) {
            for (Object o : c) {
                unbind((T) o);
            }
        }
        return result;
    }

    @Override
    public void clear() {
        // Elements are unbound while the base list still holds them. The lock on the base list
        // keeps the loop and the clear together against other code that synchronizes on the same
        // list.
        synchronized (getBase()) {
            for (T t : getBase()) {
                unbind(t);
            }
            super.clear();
        }
    }

    @Override
    public T get(int index) {
        return getBase().get(index);
    }

    @Override
    public T set(int index, T element) {
        // The replaced element is unbound and the new one bound.
        T result = super.set(index, element);
        unbind(result);
        bind(element);
        return result;
    }

    @Override
    public void add(int index, T element) {
        super.add(index, element);
        bind(element);
    }

    @Override
    public T remove(int index) {
        T result = super.remove(index);
        unbind(result);
        return result;
    }

}
