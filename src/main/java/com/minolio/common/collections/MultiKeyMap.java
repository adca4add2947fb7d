package com.minolio.common.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class implements Map interface, however, it represents
 * a tree of maps. Each key element selects one level of the tree,
 * the last level holds the values.
 *
 * @param <V>
 */
public class MultiKeyMap<V> implements Map<ValuesArray,V>, Cloneable {

    /**
     * Key type for each level; the length gives the number of keys and the depth of the tree.
     */
    Class [] types;
    int typeIndex = 0;
    Map<Object, MultiKeyMap<V> > nested;
    Map<ValuesArray,V> actual;
    /**
     * Number of leaf entries below this node, kept up to date by put and getAndRemove rather than
     * counted.
     */
    int nestedSize = 0;

    /**
     * Constructor specializes the types of keys.
     *
     * @param types the type of the key on each level; its length is the number of keys.
     */

    public MultiKeyMap(Class ...types) {
        this.types = types;
        init();
    }

    public MultiKeyMap(int keySize) {
        types = new Class[keySize];
        for (int i=0; i<types.length; i++) {
            types[i] = Object.class;
        }
        init();
    }

    public MultiKeyMap(Class type, int keySize) {
        this.types = new Class[keySize];
        for (int i=0; i<types.length; i++) {
            types[i] = type;
        }
        init();
    }

    private void init() {
        // Inner levels hold a map of child nodes; only the last level holds the
        // ValuesArray-to-value map.
        if (typeIndex<types.length-1) {
            nested = new LinkedHashMap<Object, MultiKeyMap<V>>();
            actual = null;
        } else {
            nested = null;
            actual = new LinkedHashMap<ValuesArray, V>();
        }
        nestedSize = 0;
    }

    /**
     * Override to do custom cloning.
     * @throws CloneNotSupportedException
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean containsValue(Object value) {
        if (this.typeIndex == types.length-1) {
            if (actual !=null) {
                return actual.containsValue(value);
            }
        } else {
            for (MultiKeyMap<V> mm : this.nested.values()) {
                if (mm!=null) {
                    boolean result = mm.containsValue(value);
                    if (result) return true;
                }
            }
        }
        return false;
    }

    @Override
    public Set<Entry<ValuesArray, V>> entrySet() {
        Set<Entry<ValuesArray, V>> result = new LinkedHashSet<Entry<ValuesArray, V>>();
        Set<ValuesArray> keys = this.keySet();
        for (ValuesArray key : keys) {
            // Entries are snapshots; setValue on them does not write back into this map.
            result.add(new MMEntry<V>(key,get(key)));
        }
        return result;
    }

    @Override
    public boolean containsKey(Object key) {
        return key instanceof Object [] ? containsKey((Object [])key) : key instanceof ValuesArray ? containsKey((ValuesArray)key) : containsKey(new Object[]{key});
    }

    @Override
    public V get(Object key) {
        return key instanceof Object [] ? get((Object [])key) : key instanceof ValuesArray ? get((ValuesArray)key) : get(new Object[]{key});
    }

    @Override
    public V put(ValuesArray key, V value) {
        // The ValuesArray holds the keys of all levels; the previous value, or null, is returned.
        V old = get(key);
        return put(value, key.values()) ? null : old ;
    }

    @Override
    public V remove(Object key) {
        return key instanceof Object [] ? remove((Object [])key) :
                key instanceof ValuesArray ? remove((ValuesArray)key) : remove(new Object[]{key}) ;
    }

    @Override
    public void putAll(Map<? extends ValuesArray, ? extends V> m) {
        // Only the root accepts putAll; nested nodes ignore it.
        if (m!=null && this.typeIndex == 0) {
            for (ValuesArray key : m.keySet()) {
                put(key,m.get(key));
            }
        }
    }

    @Override
    public int size() {
        return nestedSize;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public void clear() {
        if (nested!=null) {
            nested.clear();
        } else if (actual!=null) {
            actual.clear();
        }
        nestedSize = 0;
    }

    @Override
    public Set<ValuesArray> keySet() {
        Set<ValuesArray> result = new LinkedHashSet<ValuesArray>();
        if (actual!=null) {
            for (ValuesArray key : actual.keySet()) {
                result.add(key);
            }
        } else {
            // Insertion order of both the keys and the child nodes is kept through LinkedHashMap
            // and LinkedHashSet.
            for (Object key : nested.keySet()) {
                MultiKeyMap<V> mm = nested.get(key);
                Set<ValuesArray> mmk = mm.keySet();
                for (ValuesArray oo : mmk) {
                    result.add(oo);
                }
            }
        }
        return result;
    }

    @Override
    public Collection<V> values() {
        // At the leaf level this returns the live view; inner levels return a new list.
        if (actual!=null) return actual.values();
        List<V> result = new ArrayList<V>();
        for (MultiKeyMap<V> mm : nested.values()) {
            result.addAll(mm.values());
        }
        return result;
    }

    /**
     * Override this method to perform action upon each put
     * into the actual map.
     *
     * @param old previous value for the keys
     * @param v new value
     * @param vals keys
     */
    public void onActualPut(V old, V v, ValuesArray vals) {
    }

    /**
     * Override this method to perform an action upon each removal
     * attempt from the actual map.
     *
     * @param v removed value
     * @param vals keys
     */
    public void onActualRemove(V v, ValuesArray vals) {

    }

    /**
     * Override this method to setup the internal object.
     * @param nestedMap
     */
    public void onNestedCreated(MultiKeyMap<V> nestedMap) {

    }

    MultiKeyMap nestedMap() {
        if (this.typeIndex == this.types.length-1) return null;
        try {
            // The child is cloned, so a subclass and its overrides carry down; init then replaces
            // the shared maps taken over by the shallow clone.
            MultiKeyMap copy = (MultiKeyMap)this.clone();
            copy.types = this.types;
            copy.typeIndex = this.typeIndex+1;
            copy.init();
            onNestedCreated(copy);
            return copy;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Override this method to provide validation and extraction logic
     * of a key at specific level of this map.
     *
     * @param obj key candidate
     * @return valid key or null
     */
    public Object toValidKey(Object obj) {
        // A null key or one of the wrong type is rejected, so nulls can never be stored as keys.
        if (obj!=null && this.types[this.typeIndex].isAssignableFrom(obj.getClass())) {
            return obj;
        }
        return null;
    }

    /**
     * Put the value with given set of keys.
     *
     * @param v
     * @param keys
     * @return true if a new entry was added
     */

    public boolean put(V v, Object ... keys) {
        if (keys==null || keys.length!=types.length) return false;
        // Every level checks only its own key; the full key array is passed down unchanged.
        if (toValidKey(keys[this.typeIndex])==null) return false;
        // each level needs its own hashset
        // at the lowest one we need appropriate values.
        if (this.typeIndex == keys.length-1) {
            if (actual!=null) {
                synchronized (actual) {
                    // The leaf stores the whole key tuple, so all levels' keys are in one
                    // ValuesArray.
                    ValuesArray vals = new ValuesArray(keys);
                    int oldSize = actual.size();
                    V old = actual.put(vals, v);
                    onActualPut(old,v,vals);
                    // A replaced value leaves the size unchanged and gives false, though the new
                    // value is still stored.
                    if (oldSize >= actual.size()) {
                        return false;
                    } else {
                        nestedSize ++;
                    }
                }
                return true;
            }
        } else {
            Object key = toValidKey(keys[this.typeIndex]);
            MultiKeyMap<V> mm = nested.get(key);
            if (mm==null) {
                mm = (MultiKeyMap<V>) nestedMap();
                nested.put(key,mm);
            }
            boolean result = mm.put(v, keys);
            // Sizes grow along the whole path only when a new leaf entry was added.
            if (result) nestedSize ++;
            return result;
        }
        return false;
    }

    public V get(Object ...keys) {
        return get(new ValuesArray(keys));
    }

    public V get(ValuesArray keys) {
        return getAndRemove(keys,false);
    }

    public V remove(Object ...keys) {
        return remove(new ValuesArray(keys));
    }

    public V remove(ValuesArray keys) {
        return getAndRemove(keys,true);
    }

    private V getAndRemove(ValuesArray keys, boolean remove) {
        if (keys==null || keys.size()!=types.length) return null;
        if (toValidKey(keys.value(this.typeIndex))==null) return null;
        // each level needs its own hashset
        // at the lowest one we need appropriate values.
        if (typeIndex == keys.size()-1) {
            if (actual!=null) {
                int oldS = actual.size();
                V v = null;
                synchronized (actual) {
                    // onActualRemove runs on every remove attempt, with a null value when the key
                    // was missing.
                    v = remove ? actual.remove(keys) : actual.get(keys);
                    if (remove) {
                        onActualRemove(v, keys);
                        if (oldS > actual.size()) {
                            nestedSize --;
                        }
                    }
                }
                return v;
            }
        } else {
            Object key = toValidKey(keys.value(this.typeIndex));
            MultiKeyMap<V> mm = nested.get(key);
            if (mm!=null) {
                V v;
                synchronized (mm) {
                    int oldS = mm.size();
                    v = mm.getAndRemove(keys,remove);
                    // Empty child nodes are never removed from nested after their last entry goes.
                    if (oldS > mm.size()) {
                        nestedSize--;
                    }
                }
                return v;
            } else {
                return null;
            }
        }
        return null;
    }

    public boolean containsKey(Object ...keys) {
        return containsKey(new ValuesArray(keys));
    }

    public boolean containsKey(ValuesArray keys) {
        if (keys==null || keys.size()!=types.length) return false;
        if (toValidKey(keys.value(this.typeIndex)) == null) return false;
        // each level needs its own hashset
        // at the lowest one we need appropriate values.
        if (typeIndex == keys.size()-1) {
            if (this.actual!=null) {
                return actual.containsKey(keys);
            } else {
                return false;
            }
        } else {
            MultiKeyMap<V> mm = nested.get(toValidKey(keys.value(this.typeIndex)));
            if (mm!=null) {
                return mm.containsKey(keys);
            } else {
                return false;
            }
        }
    }

    public int countValues(V value) {
        int result = 0;
        if (this.typeIndex == types.length-1) {
            if (actual !=null) {
                for (V v : actual.values()) {
                    if (value==null && v==null || value !=null && value.equals(v)) {
                        result++;
                    }
                }
            }
        } else {
            for (MultiKeyMap<V> mm : this.nested.values()) {
                if (mm!=null) {
                    result += mm.countValues(value);
                }
            }
        }
        return result;
    }

    public Class [] getMultiKeyTypes() {
        return Arrays.copyOf(this.types,this.types.length);
    }

    public MultiKeyMap<V> nestedMultiKeyMap(Object key) {
        return nested != null ? nested.get(key) : null;
    }

    public int nestedLevel() {
        return typeIndex;
    }

    public int nestedSize() {
        // Counts direct children or leaf entries, unlike size, which counts every leaf below.
        return nested != null ? nested.size() : actual.size();
    }

    public Collection nestedKeys() {
        return nested != null ? nested.keySet() : actual.keySet();
    }


    public <T> T nestedGet(Object key) {
        return (T) (nested!=null ? nested.get(key) : actual.get(key));
    }

    public class MMEntry<V> implements Entry<ValuesArray,V> {

        ValuesArray key;
        V value;

        public  MMEntry(ValuesArray key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public ValuesArray getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            this.value = value;
            return value;
        }
    }
}
