package com.minolio.common.process.impl;

import com.minolio.common.process.DataRouter;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.*;

class DataRouterImplTest {

    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Polls every 5 ms for up to 2 s, then checks once more so a timeout fails with "timed
        // out".
        long end = System.currentTimeMillis() + 2000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(cond.getAsBoolean(), "timed out");
    }

    static DataRouter.DataConsumer<String> collector(List<String> got) {
        return new DataRouter.DataConsumer<String>() {
            // Accepts every item and records it in order of consumption.
            public boolean canConsume(String data) {
                return true;
            }

            public boolean consume(DataRouter<String> router, DataRouter.DataProvider provider, String data) {
                got.add(data);
                return true;
            }
        };
    }

    static DataRouter.DataProvider<String> provider(String... items) {
        Iterator<String> it = List.of(items).iterator();
        return new DataRouter.DataProvider<String>() {
            // The rank is fixed at 2; canHaveNext and hasNext both follow the iterator, so a
            // provider with no items is empty from the start.
            public int getRank() {
                return 2;
            }

            public boolean canHaveNext() {
                return it.hasNext();
            }

            public boolean hasNext() {
                return it.hasNext();
            }

            public String next() {
                return it.next();
            }
        };
    }

    // job I6, and item 1: items moved from providers are counted in transferredLocalQueue
    @Test
    void routesProviderDataToConsumersAndCounts() throws Exception {
        DataRouterImpl<String> r = new DataRouterImpl<>();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        List<String> types = Collections.synchronizedList(new ArrayList<>());
        r.addConsumers(collector(got));
        r.addProviders(provider("a", "b", "c", "d", "e"));
        r.addDataRouterEventListener(e -> types.add(e.getType()));
        r.startProcessor();
        try {
            waitFor(() -> r.getCounters().consumed == 5);
        } finally {
            r.stopProcessor();
        }
        assertEquals(List.of("a", "b", "c", "d", "e"), got);
        // Each consumed item fires exactly one "Consumed" event.
        assertEquals(Collections.nCopies(5, "Consumed"), types);
        assertEquals(5, r.getCounters().processedEvents);
        assertEquals(5, r.getCounters().transferredLocalQueue);
    }

    // item 2: a pooled task does not keep the priority of its earlier use
    @Test
    void reusedTaskGetsDefaultPriority() throws Exception {
        DataRouterImpl<String> r = new DataRouterImpl<>();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        r.addConsumers(collector(got));
        r.startProcessor();
        try {
            // Priority 5 on the first put sets up a pooled task that has held a priority before.
            r.putData(null, "hi", 5f);
            waitFor(() -> r.getCounters().consumed == 1);
            // Holding the router's lock keeps it from fetching until both items are queued, so
            // their order comes only from the priorities given.
            synchronized (r) { // both queued before the router fetches
                r.putData(null, "default", null);
                r.putData(null, "prio2", 2f);
            }
            waitFor(() -> got.size() == 3);
        } finally {
            r.stopProcessor();
        }
        assertEquals(List.of("hi", "prio2", "default"), got);
    }

    // item 3: event types, an error without data is an error
    @Test
    void eventTypes() {
        DataRouterImpl<String> r = new DataRouterImpl<>();
        List<String> types = new ArrayList<>();
        r.addDataRouterEventListener(e -> types.add(e.getType()));
        DataRouter.DataConsumer<String> c = collector(new ArrayList<>());
        // The type follows the arguments: an exception without a consumer is "Error" with or
        // without data, with a consumer it is "Consume Error", and data without consumer or
        // exception is "Ignored".
        r.fireDataRouterEvent(null, null, null, new Exception("x"));
        r.fireDataRouterEvent(null, "d", null, new Exception("x"));
        r.fireDataRouterEvent(null, "d", c, new Exception("x"));
        r.fireDataRouterEvent(null, "d", null, null);
        assertEquals(List.of("Error", "Error", "Consume Error", "Ignored"), types);
    }

    // item 50: a batch put waits while the queue is held, as fetchData and the single put do
    @Test
    void batchPutWaitsForQueue() throws Exception {
        DataRouterImpl<String> r = new DataRouterImpl<>();
        Thread t = new Thread(() -> r.putData(null, null, null, "a", "b"));
        // While this thread holds the router's lock, the batch put must block for the whole 500
        // ms; after release it adds both items.
        synchronized (r) {
            t.start();
            t.join(500);
            assertTrue(t.isAlive());
        }
        t.join(2000);
        assertEquals(2, r.queue.size());
    }

    // item 112: providers added and removed from another thread while the router runs
    @Test
    void providersChangeWhileRouting() throws Exception {
        DataRouterImpl<String> r = new DataRouterImpl<>();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        r.addConsumers(collector(got));
        r.startProcessor();
        try {
            // An empty provider is added and removed 20000 times while the router runs; every
            // 100th turn adds one with a single item, 200 in all, and all must arrive.
            for (int i = 0; i < 20000; i++) {
                DataRouter.DataProvider<String> p = provider();
                r.addProviders(p);
                r.removeProviders(p);
                if (i % 100 == 0) {
                    r.addProviders(provider("p"));
                }
            }
            waitFor(() -> got.size() == 200);
            assertTrue(r.isProcessorRunning());
        } finally {
            r.stopProcessor();
        }
    }
}
