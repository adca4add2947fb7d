/*
 * Routes data items from registered providers to registered consumers on a background processor
 * whose run loop calls back into this class. Items enter a priority queue either directly through
 * putData or when toNextCycle pulls up to each provider's rank of items at the end of every cycle.
 * run then drains a bounded number of them, hands each to the first consumer that accepts it,
 * records the outcome in counters and notifies listeners. Queued tasks come from an object pool
 * and go back to it after each item, so a task must not be kept once run has finished with it.
 */
package com.minolio.common.process.impl;

import com.minolio.common.CommonTools;
import com.minolio.common.ObjectsPool;
import com.minolio.common.process.AsynchronousProcessor;
import com.minolio.common.process.DataRouter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * General data router implementation
 *
 * @param <T> Type of data
 */
public class DataRouterImpl<T> implements DataRouter<T>, Runnable {
    /**
     * Providers are visited in list order by toNextCycle, so earlier providers get their data
     * queued first within a cycle. Both lists may change from other threads while the router runs.
     */
    List<DataProvider<T>> providers = new CopyOnWriteArrayList<DataProvider<T>>();
    /**
     * Consumers registered here are the fallback that getConsumers uses when a task names no
     * consumer able to take its data.
     */
    List<DataConsumer<T>> consumers = new CopyOnWriteArrayList<DataConsumer<T>>();
    List<DataRouterEventListener> listeners = new ArrayList<DataRouterEventListener>();
    /**
     * putData creates tasks in the caller's thread and run hands them back after processing, so
     * the same instances cycle between the queue and this pool.
     */
    ObjectsPool<TaskInfo<T>> taskObjectsPool = new DataRouterTaskInfoObjectsPool<T>();
    /**
     * Ordered by TaskInfo.compareTo, so the highest priority is removed first; tasks of equal
     * priority have no guaranteed order.
     */
    Queue<TaskInfo<T>> queue = new PriorityQueue<TaskInfo<T>>();
    /**
     * The processor is built with this router as its Runnable, and its running state is what keeps
     * the loop in run going.
     */
    AsynchronousProcessor processor = new AsynchronousProcessorImpl("DataRouter", this);
    Counters counters = createCounters();

    /**
     * Called from a field initialiser, before any subclass constructor body runs, so an override
     * must not rely on subclass fields.
     */
    public Counters createCounters() {
        return new Counters();
    }

    @Override
    public void addProviders(DataProvider<T>... providers) {
        CommonTools.addToCollection(this.providers, providers);
        // The count is taken from the list size after the change, so it matches whatever the
        // helper actually added.
        counters.publishers = this.providers.size();
    }

    @Override
    public void removeProviders(DataProvider<T>... providers) {
        CommonTools.removeFromCollection(this.providers, providers);
        counters.publishers = this.providers.size();
    }

    @Override
    public Collection<DataProvider<T>> getProviders() {
        return Collections.unmodifiableList(providers);
    }

    @Override
    public void addConsumers(DataConsumer<T>... consumers) {
        CommonTools.addToCollection(this.consumers, consumers);
        counters.consumers = this.consumers.size();
    }

    @Override
    public void removeConsumers(DataConsumer<T>... consumers) {
        CommonTools.removeFromCollection(this.consumers, consumers);
        counters.consumers = this.consumers.size();
    }

    @Override
    public Collection<DataConsumer<T>> getConsumers(Object data) {
        // Works in two passes: first the consumers named on the task that accept its data, each
        // taken once; if none qualify (a null or empty array, or all refuse), every registered
        // consumer that accepts the data. Only a TaskInfo argument can yield consumers; any other
        // object gives an empty list.
        Collection<DataConsumer<T>> r = new ArrayList<DataConsumer<T>>();
        if (data instanceof TaskInfo && ((TaskInfo) data).consumers != null) {
            for (DataConsumer<T> consumer : ((TaskInfo) data).consumers) {
                if (consumer.canConsume((T) ((TaskInfo) data).data) && !r.contains(consumer)) {
                    r.add(consumer);
                }
            }
        }
        if (r.isEmpty()) {
            T t = data instanceof TaskInfo ? (T) ((TaskInfo) data).data : (T) data;
            for (DataConsumer<T> consumer : consumers) {
                if ((data instanceof TaskInfo) && consumer.canConsume(t) && !r.contains(consumer)) {
                    r.add(consumer);
                }
            }
        }
        return r;
    }

    @Override
    public void addDataRouterEventListener(DataRouterEventListener l) {
        CommonTools.addToCollection(listeners, new DataRouterEventListener[]{l});
    }

    @Override
    public void removeDataRouterEventListener(DataRouterEventListener l) {
        CommonTools.removeFromCollection(listeners, new DataRouterEventListener[]{l});
    }

    @Override
    public synchronized void putData(DataProvider provider, T data, Float priority, DataConsumer... consumers) {
        TaskInfo task = taskObjectsPool.create();
        // A null, zero or negative priority leaves the task at the priority it was handed out
        // with, so putData(p, d, 0f) queues d at 1.0 when the task is new.
        if (priority != null && priority > 0) {
            task.priority = priority;
        }

        task.provider = provider;
        task.data = data;
        // An empty array, as passed by the three-argument call in toNextCycle, makes getConsumers
        // fall back to all registered consumers.
        task.consumers = consumers;

        // Wait until the queue is released
        while (queueIsBusy) {
            CommonTools.delay(0);
        }
        // fetchData returns null instead of waiting while this flag is set, so the run loop
        // retries rather than reading the queue during an insert.
        queueIsBusy = true;
        try {
            queue.add(task);
        } finally {
            queueIsBusy = false;
        }
    }


    @Override
    public synchronized void putData(DataProvider provider, Float priority, Collection<DataConsumer<T>> consumers, T... data) {
        if (data != null) {
            // A null or empty collection becomes a null array, which getConsumers treats as no
            // named consumers; every task of this call shares the one array.
            DataConsumer<T>[] cs = (consumers == null || consumers.isEmpty()) ? null : consumers.toArray(new DataConsumer[consumers.size()]);
            // Wait until the queue is released
            while (queueIsBusy) {
                CommonTools.delay(0);
            }
            queueIsBusy = true;
            // The flag is held across the whole loop, so all items of one call are inserted as a
            // single step.
            try {
                for (T obj : data) {
                    TaskInfo task = taskObjectsPool.create();
                    if (priority != null && priority > 0) {
                        task.priority = priority;
                    }

                    task.provider = provider;
                    task.data = obj;
                    task.consumers = cs;

                    queue.add(task);
                }
            } finally {
                queueIsBusy = false;
            }
        }
    }

    private boolean queueIsBusy = false;

    public synchronized TaskInfo fetchData() {
        // Returning null here makes run loop again without spending budget. queue.remove() throws
        // on an empty queue, so callers check isEmpty first, as run does.
        if (queueIsBusy) {
            return null;
        }
        queueIsBusy = true;
        try {
            return (queue != null) ? queue.remove() : null;
        } finally {
            queueIsBusy = false;
        }
    }

    /**
     * Can be used by inherited classes to implement own rules for moving data
     * provider data to next cycle.
     *  @param counters Counters which was gathered in current cycle
     */
    @Override
    public void toNextCycle(Counters counters) {
        // Default action: move data from providers to next cycle
        if (counters != null && counters.processedEvents > 0) {
            // Merges the cycle's counters into the router totals only when the cycle processed at
            // least one item.
            this.counters.update(counters);
        }
        int transferred = 0;
        for (DataProvider<T> p : getProviders()) {
            if (p != null) {
                int max = p.getRank();
                // Rank caps how many items each provider gives per cycle, and a rank below one
                // still gives one. With rank 3 and five pending items, three are queued now and
                // two on the next cycle.
                if (max < 1) {
                    max = 1;
                }
                while (p.hasNext() && (max > 0)) {
                    T data = p.next();
                    transferred++;
                    // With a null priority and no named consumers, the item goes in at the default
                    // priority and any registered consumer may take it.
                    putData(p, data, null);
                    max--;
                }
            }
        }
        if (transferred > 0) {
            this.counters.transferredLocalQueue += transferred;
        }
    }

    @Override
    public Counters getCounters() {
        return this.counters;
    }

    @Override
    public boolean canHaveNext() {
        // True while anything is queued or any provider has data now or says it may have more
        // later; hasNext leaves out the later case.
        if (!queue.isEmpty()) {
            return true;
        }
        for (DataProvider provider : getProviders()) {
            if (provider.hasNext() || provider.canHaveNext()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasNext() {
        if (!queue.isEmpty()) {
            return true;
        }
        for (DataProvider provider : getProviders()) {
            if (provider.hasNext()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void fireDataRouterEvent(DataProvider provider, T data, DataConsumer consumer, Throwable error) {
        if (listeners.isEmpty()) {
            return;
        }
        DataRouterEvent event = new DataRouterEvent(this, provider, consumer, data, error);
        // Listeners are called on a snapshot array, so a listener that adds or removes listeners
        // does not disturb this loop.
        for (DataRouterEventListener l : listeners.toArray(new DataRouterEventListener[listeners.size()])) {
            l.onDataRouterEvent(event);
        }
    }

    @Override
    public void run() {
        try {
            // One instance is cleared at the start of each cycle and passed to toNextCycle at its
            // end.
            Counters counters = new Counters();
            while (isProcessorRunning()) {
                counters.clear();
                counters.cycles = 1;
                long startedN = System.nanoTime();
                long started = System.currentTimeMillis();
                // For each publisher fetch data and send to consumers
                int queueCount = 0;
                // The budget for this cycle is the sum of provider ranks, raised to the whole
                // queue size when the queue holds more than twice that. Ranks 2 and 3 give 5: with
                // 12 queued items (over 10) all 12 are processed, with 8 only 5. With no providers
                // the sum is 0, so every queued item is processed.
                for (DataProvider dp : getProviders()) {
                    queueCount += dp.getRank();
                }
                if (queue.size() > queueCount * 2) {
                    queueCount = queue.size();
                }
                while (!queue.isEmpty() && queueCount > 0) {
                    TaskInfo<T> ti = fetchData();
                    if (ti == null) {
                        continue;
                    }
                    counters.processedEvents++;
                    queueCount--;
                    try {
                        // An empty list means no consumer wants the data, so the item is counted
                        // as dropped and reported with a null consumer.
                        Collection<DataConsumer<T>> cs = getConsumers(ti);
                        if (cs == null || cs.isEmpty()) {
                            counters.dropped++;
                            fireDataRouterEvent(ti.provider, ti.data, null, null);
                            continue;
                        }
                        boolean consumed = false;
                        boolean failed = false;
                        // Consumers are tried in order until one returns true from consume. An
                        // exception counts one failure, fires an event carrying the error and
                        // moves on to the next consumer; a false return just moves on.
                        for (DataConsumer<T> c : cs) {
                            try {
                                if (c.canConsume(ti.data)) {
                                    if (c.consume(this, ti.provider, ti.data)) {
                                        consumed = true;
                                        fireDataRouterEvent(ti.provider, ti.data, c, null);
                                        break;
                                    }
                                }
                            } catch (Throwable th) {
                                counters.failures++;
                                failed = true;
                                fireDataRouterEvent(ti.provider, ti.data, c, th);
                            }
                        }
                        // All consumers fails
                        if (failed && !consumed) {
                            // An item that at least one consumer threw on and none consumed counts
                            // as failed rather than dropped, and fires no drop event.
                            counters.failed++;
                            continue;
                        }
                        // Somebody consumed data successfully
                        if (consumed) {
                            counters.consumed++;
                        } else {
                            // No one consumer for event data
                            counters.dropped++;
                            fireDataRouterEvent(ti.provider, ti.data, null, null);
                        }
                    } finally {
                        // Runs on every path, the continue statements included, and gives the task
                        // back to the pool for putData to reuse.
                        taskObjectsPool.reuseObject(ti);
                    }
                }
                counters.processingTimeHP = System.nanoTime() - startedN;
                counters.processingTime = System.currentTimeMillis() - started;
                // Pulls the next batch from the providers into the queue and merges this cycle's
                // counters.
                toNextCycle(counters);
            }
        } catch (Throwable th) {
            // Any error that escapes a cycle ends run and is reported as an event with only the
            // error set.
            fireDataRouterEvent(null, null, null, th);
        }
    }

    @Override
    public boolean isProcessorRunning() {
        return (processor != null && processor.isProcessorRunning());
    }

    @Override
    public void startProcessor() {
        if (processor != null) {
            processor.startProcessor();
        }
    }

    @Override
    public void stopProcessor() {
        if (processor != null) {
            processor.stopProcessor();
        }
    }

    public AsynchronousProcessor getRuntimeProcessor() {
        return processor;
    }

    public void setRuntimeProcessor(AsynchronousProcessor processor) {
        // A replacement processor is started only if the old one was running, so a stopped router
        // stays stopped after the swap.
        boolean running = isProcessorRunning();
        if (running) {
            stopProcessor();
        }
        this.processor = processor;
        if (running) {
            startProcessor();
        }
    }

    public static class DataRouterTaskInfoObjectsPool<T> extends ObjectsPool<TaskInfo<T>> {
        // putData takes tasks in its caller's thread while the router thread returns them.
        Queue<TaskInfo<T>> pool = new ConcurrentLinkedQueue<TaskInfo<T>>();

        @Override
        public Queue<TaskInfo<T>> getPool() {
            return pool;
        }

        @Override
        public TaskInfo<T> createNew() {
            return new TaskInfo<T>();
        }

        /**
         * References are cleared so pooled tasks do not hold data alive; priority is reset to 1.0.
         */
        @Override
        public TaskInfo<T> reset(TaskInfo<T> object) {
            object.provider = null;
            object.consumers = null;
            object.consumer = null;
            object.data = null;
            object.error = null;
            object.priority = 1.0F;
            return object;
        }
    }

    /**
     * Holder of information related to current data item
     *
     * @param <T> Type of data
     */
    public static class TaskInfo<T> implements Comparable {
        float priority = 1.0F;
        DataProvider provider;
        DataConsumer[] consumers;
        /**
         * Within this class, consumer and error are only ever cleared, by reset.
         */
        DataConsumer consumer;
        T data;
        Throwable error;

        @Override
        public int compareTo(Object o) {
            // A non-TaskInfo argument compares as -1, placing this task before it.
            TaskInfo ti = (o instanceof TaskInfo) ? (TaskInfo) o : null;
            if (ti == null) {
                return -1;
            }
            // The negated comparison puts higher priority first: 2.0 against 1.0 gives -1, so the
            // 2.0 task leaves the queue first.
            return -Float.valueOf(this.priority).compareTo(ti.priority);
        }
    }
}
