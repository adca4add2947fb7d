package com.minolio.common.process.impl;

import org.junit.jupiter.api.Test;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class TasksExecutorTest {

    // job I7: an asynchronous processor runs its runnable through a started TasksExecutor
    @Test
    void processorRunsInExecutor() throws Exception {
        TasksExecutor ex = new TasksExecutor(2);
        ex.startPool();
        try {
            CountDownLatch done = new CountDownLatch(1);
            // The latch counts down only when the runnable has run in the executor.
            AsynchronousProcessorImpl p = new AsynchronousProcessorImpl("p", done::countDown);
            p.setTasksExecutor(ex);
            p.startProcessor();
            assertTrue(done.await(2, TimeUnit.SECONDS));
        } finally {
            ex.stopPool();
        }
    }

    // job I7: a cyclic processor runs its cycle repeatedly until interrupted
    @Test
    void cyclicProcessorRunsUntilInterrupted() throws Exception {
        CountDownLatch cycles = new CountDownLatch(3);
        // The cycle always returns true, so only the interrupt ends the thread.
        CyclicProcessorImpl p = new CyclicProcessorImpl(5) {
            public boolean runCycle() {
                cycles.countDown();
                return true;
            }
        };
        p.start();
        try {
            assertTrue(cycles.await(2, TimeUnit.SECONDS));
        } finally {
            p.interrupt();
            p.join(1000);
        }
        assertFalse(p.isAlive());
    }

    // item 25: a cyclic processor stopped and started again at once keeps running cycles, in
    // one thread
    @Test
    void cyclicProcessorRestartsAfterStop() throws Exception {
        AtomicInteger cycles = new AtomicInteger();
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        CyclicProcessorBase p = new CyclicProcessorBase(5) {
            public boolean runCycle() {
                threads.add(Thread.currentThread());
                cycles.incrementAndGet();
                return true;
            }
        };
        p.start();
        try {
            DataRouterImplTest.waitFor(() -> cycles.get() > 0);
            // Each stop is followed at once by start. After cycles resume, the thread set is
            // cleared, and the next ten cycles must all come from one thread, so a thread left
            // over from before stop would show.
            for (int rep = 0; rep < 5; rep++) {
                p.stop();
                p.start();
                int c = cycles.get();
                DataRouterImplTest.waitFor(() -> cycles.get() > c + 3);
                threads.clear();
                int d = cycles.get();
                DataRouterImplTest.waitFor(() -> cycles.get() > d + 10);
                assertEquals(1, threads.size());
            }
        } finally {
            p.stop();
        }
    }

    // item 84: a processor stopped while its task still waits in the TasksExecutor's queue does
    // not run
    @Test
    void stopBeforeQueuedTaskRuns() throws Exception {
        AtomicInteger ran = new AtomicInteger();
        TasksExecutor ex = new TasksExecutor(1);
        ex.startPool();
        try {
            CountDownLatch busy = new CountDownLatch(1);
            // This task blocks the single worker, so the processor's task stays queued until it is
            // stopped.
            ex.addTask(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                }
            });
            AsynchronousProcessorImpl p = new AsynchronousProcessorImpl("p", ran::incrementAndGet);
            p.setTasksExecutor(ex);
            p.startProcessor();
            p.stopProcessor();
            assertFalse(p.isProcessorStarted());
            busy.countDown();
            // The queue is drained before checking, so the stopped task had its chance to run and
            // must not have.
            DataRouterImplTest.waitFor(() -> ex.getTasksInExecutorSize() == 0);
            assertEquals(0, ran.get());
        } finally {
            ex.stopPool();
        }
    }

    // item 4: stopPool ends the dispatcher, also across a restart
    @Test
    void stopPoolEndsDispatcher() throws Exception {
        TasksExecutor ex = new TasksExecutor(2);
        ex.startPool();
        Thread first = ex.poolThread;
        // The first dispatcher must end even though a new pool starts right after, and the new
        // pool must still run tasks.
        ex.stopPool();
        ex.startPool();
        Thread second = ex.poolThread;
        try {
            first.join(1000);
            assertFalse(first.isAlive());
            CountDownLatch ran = new CountDownLatch(1);
            ex.addTask(ran::countDown);
            assertTrue(ran.await(2, TimeUnit.SECONDS));
        } finally {
            ex.stopPool();
        }
        second.join(1000);
        assertFalse(second.isAlive());
    }

    // item 5: never more tasks at once than the limit; an overrun shows mostly just after
    // startPool, so fresh executors are run several times
    @Test
    void concurrencyLimit() throws Exception {
        // now and max are shared by all rounds. Tasks are queued before startPool, so all ten are
        // ready when the pool starts, and the 1 ms sleep keeps them overlapping.
        AtomicInteger now = new AtomicInteger(), max = new AtomicInteger();
        for (int rep = 0; rep < 20; rep++) {
            TasksExecutor ex = new TasksExecutor(2);
            int n = 10;
            CountDownLatch done = new CountDownLatch(n);
            for (int i = 0; i < n; i++) {
                ex.addTask(() -> {
                    max.accumulateAndGet(now.incrementAndGet(), Math::max);
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                    }
                    now.decrementAndGet();
                    done.countDown();
                });
            }
            ex.startPool();
            try {
                assertTrue(done.await(2, TimeUnit.SECONDS));
            } finally {
                ex.stopPool();
            }
        }
        assertTrue(max.get() <= 2, "max " + max.get());
    }
}
