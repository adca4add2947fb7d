/*
 * Wraps a Map, forwarding every call and firing MapChangeEvents to registered listeners after put,
 * remove, putAll, clear and setBase. A put tells a new key from a replaced value by the previous
 * value the base returns. putAll and clear gather the affected old values before changing the
 * base, so that one event can report them. Listeners sit in a lazily created list without
 * duplicates; keySet, values and entrySet are the base map's views, so changes through them fire
 * nothing.
 */
package com.minolio.common.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProxyMap<K,V> implements Map<K,V> {

    private Map<K,V> base;
    private List<MapChangeListener<K,V>> listeners;

    public ProxyMap(Map<K,V> base) {
        if (base != null) {
            this.base = base;
        } else {
            // A null argument becomes an empty, insertion-ordered LinkedHashMap; unlike setBase,
            // the constructor fires no event.
            this.base = new LinkedHashMap();
        }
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
    public boolean containsKey(Object key) {
        return getBase().containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return getBase().containsValue(value);
    }

    @Override
    public V get(Object key) {
        return getBase().get(key);
    }

    @Override
    public V put(K key, V value) {
        V result = getBase().put(key, value);
        if (hasMapChangeListeners()) {
            // A non-null previous value means a replacement, so a key that was absent and a key
            // mapped to null are both reported as added.
            if (result != null) {
                fireMapChangeEvent(new MapChangeEvent(this, key, result, value));
            } else {
                fireMapChangeEvent(new MapChangeEvent(MapChangeEvent.MapChangeEventType.added, this, key, value));
            }
        }
        return result;
    }

    @Override
    public V remove(Object key) {
        V result = getBase().remove(key);
        // Both an absent key and a key mapped to null return null, so neither fires an event.
        if (result != null) {
            if (hasMapChangeListeners()) {
                fireMapChangeEvent(new MapChangeEvent(MapChangeEvent.MapChangeEventType.removed, this, key, result));
            }
        }
        return result;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        // With no listeners, or with a null or empty argument, the old-value bookkeeping and the
        // event are skipped.
        boolean bCL = hasMapChangeListeners() && m != null && !m.isEmpty();
        Map<K,V> oldValues = bCL ? new LinkedHashMap() : null;
        if (bCL) {
            for (K key : m.keySet()) {
                // Old values have to be read before the base changes; keys without a current value
                // are left out of oldValues.
                V old = get(key);
                if (old != null) {
                    oldValues.put(key, old);
                }
            }
        }
        getBase().putAll(m);
        if (bCL) {
            // A single replaced event covers the whole call, even for keys that were new; its
            // items are m itself, and oldItems holds only the keys that had values.
            fireMapChangeEvent(new MapChangeEvent(this, oldValues, m));
        }
    }

    @Override
    public void clear() {
        // Clearing an empty map fires nothing.
        boolean bCL = hasMapChangeListeners() && !isEmpty();
        Map<K,V> oldValues = bCL ? new LinkedHashMap() : null;
        if (bCL) {
            // Copies every current entry through this proxy before the base is emptied.
            oldValues.putAll(this);
        }
        getBase().clear();
        if (bCL) {
            fireMapChangeEvent(new MapChangeEvent(MapChangeEvent.MapChangeEventType.removed, this, oldValues));
        }
    }

    @Override
    public Set<K> keySet() {
        return getBase().keySet();
    }

    @Override
    public Collection<V> values() {
        return getBase().values();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return getBase().entrySet();
    }

    public boolean hasMapChangeListeners() {
        return listeners != null && !listeners.isEmpty();
    }
    
    public void addMapChangeListener(MapChangeListener<K,V> l) {
        if (l == null) return;
        if (listeners == null) {
            listeners = new ArrayList();
        }
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }
    
    public void removeMapChangeListener(MapChangeListener<K,V> l) {
        if (l != null && listeners != null && listeners.contains(l)) {
            listeners.remove(l);
        }
    }
    
    public void fireMapChangeEvent(MapChangeEvent<K,V> evt) {
        if (hasMapChangeListeners()) {
            // Listeners are called in registration order, over a copy so that a listener may add
            // or remove listeners. A throwing listener is passed to the failure hook and does not
            // stop the rest.
            for (MapChangeListener<K,V> l : new ArrayList<>(listeners)) {
                try {
                    l.onMapChangeEvent(evt);
                } catch (Throwable th) {
                    onMapChangeEventListenerFailure(l, evt, th);
                }
            }
        }
    }
    
    /**
     * Empty here, so listener failures are swallowed unless a subclass overrides it.
     */
    public void onMapChangeEventListenerFailure(MapChangeListener<K,V> l, MapChangeEvent<K,V> evt, Throwable th) {};
    
    public Map<K,V> getBase() {
        return base;
    }

    public void setBase(Map<K,V> base) {
        if (base == null) {
            base = new LinkedHashMap();
        }
        this.base = base;
        if (hasMapChangeListeners()) {
            // Listeners receive the new base map itself as the event's items.
            fireMapChangeEvent(new MapChangeEvent(MapChangeEvent.MapChangeEventType.initialized, this, base));            
        }
    }

    public static interface MapChangeListener<K,V> {

        public void onMapChangeEvent(MapChangeEvent<K,V> evt);

    }

    public static class MapChangeEvent<K,V> {

        public static enum MapChangeEventType {
            added, removed, replaced, initialized
        }

        private final Map<K,V> map;
        private final MapChangeEventType type;        
        /**
         * items holds the new or affected entries; only the two replaced constructors set
         * oldItems.
         */
        private final Map<K,V> items;
        private final Map<K,V> oldItems;

        public MapChangeEvent(MapChangeEventType type, Map<K,V> map, K key, V value) {
            this.type = type;
            this.map = map;
            // A single-entry event holds one mapping, so getKey and getValue both refer to it.
            items = new HashMap();
            items.put(key, value);
            oldItems = null;
        }
        
        public MapChangeEvent(Map<K,V> map, K key, V oldItem, V newItem) {
            this.type = MapChangeEventType.replaced;
            this.map = map;
            items = new LinkedHashMap();
            items.put(key, newItem);
            oldItems = new LinkedHashMap();
            oldItems.put(key, oldItem);
        }
        
        public MapChangeEvent(MapChangeEventType type, Map<K,V> map, Map<K,V> items) {
            this.type = type;
            this.map = map;
            this.items = items != null ? items : new HashMap();
            oldItems = null;
        }
        
        public MapChangeEvent(Map<K,V> map, Map<K,V> oldItems, Map<K,V> newItems) {
            this.type = MapChangeEventType.replaced;
            this.map = map;
            this.items = newItems != null ? newItems : new LinkedHashMap();
            this.oldItems = oldItems != null ? oldItems : new LinkedHashMap();
        }
        
        public Map<K,V> getMap() {
            return map;
        }

        public MapChangeEventType getType() {
            return type;
        }

        public K getKey() {
            // Returns the first key in items' iteration order, which for multi-entry events is
            // only one of several; when items is empty the key-set iterator throws
            // NoSuchElementException.
            return items.keySet().iterator().next();
        }
        
        public V getValue() {
            return items.get(getKey());
        }

        public V getOldValue() {
            // For a putAll event the first key may have been new, and then this returns null.
            if (MapChangeEventType.replaced.equals(getType()) && oldItems != null) {
                return oldItems.get(getKey());
            }
            return null;
        }
        
        public Map<K,V> getItems() {
            return items;
        }

        public Map<K,V> getOldItems() {
            return oldItems;
        }
    }
    
}
