/*
 * Abstract object pool in which subclasses supply the queue, a factory and a reset step. create
 * takes an object from the queue or builds one with createNew. reuseObject resets an object and
 * queues it unless it is null, already queued, or the queue is full at maxPoolSize (-1 means no
 * limit). The counters record new objects, objects handed out and objects returned.
 */
package com.minolio.common;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;

abstract public class ObjectsPool<T> {
    AtomicLong newObjectsCounter = new AtomicLong();
    AtomicLong objectsCounter = new AtomicLong();
    AtomicLong objectsReuseCounter = new AtomicLong();
    int maxPoolSize = 100;

    abstract public Queue<T> getPool();
    abstract public T createNew();
    abstract public T reset(T object);

    public boolean reuseObject(T object) {
        Queue<T> pool = getPool();
        if (pool != null) {
            synchronized (pool) {
                // This locks the queue, while create locks the pool instance. Only a non-null
                // result of reset is queued and counted.
                if (object != null && (maxPoolSize == -1 || pool.size() < maxPoolSize) && !pool.contains(object)) {
                    object = reset(object);
                    if (object != null) {
                        objectsReuseCounter.getAndIncrement();
                        return pool.add(object);
                    }
                }
            }
        }
        return false;
    }

    synchronized public T create() {
        T result = null;
        Queue<T> pool = getPool();
        if (pool.isEmpty()) {
            result = createNew();
            if (result != null) {
                newObjectsCounter.getAndIncrement();
            }
        } else {
            // A null from poll falls back to createNew.
            result = pool.poll();
            if (result == null) {
                result = createNew();
                if (result != null) {
                    newObjectsCounter.getAndIncrement();
                }
            }
        }
        if (result != null) {
            objectsCounter.getAndIncrement();
        }
        return result;
    }

    public long getNewObjectsCounter() {
        return newObjectsCounter.get();
    }

    public long getObjectsCounter() {
        return objectsCounter.get();
    }

    public long getObjectsReuseCounter() {
        return objectsReuseCounter.get();
    }
}
