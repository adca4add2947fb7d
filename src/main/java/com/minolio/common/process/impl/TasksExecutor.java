package com.minolio.common.process.impl;

import com.minolio.common.logger.Level;
import com.minolio.common.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Execute runnables in thread pool with maximum allowed parallel threads
 */
public class TasksExecutor {
    public enum RUNNABLE_STATE {submitted, started, completed, rejected}

    // Maximum number of parallel processors, can be set up to 1000 parallel threads
    private int maxConcurrentTasks = 100;
    private static Logger log = Logger.getLogger(TasksExecutor.class);
    private ExecutorService pool = null;
    List<Runnable> runnables = Collections.synchronizedList(new LinkedList<Runnable>());
    Thread poolThread = null;
    List<TaskExecutorListener> listeners = new ArrayList<TaskExecutorListener>();
    AtomicInteger tasksInExecutorQueue = new AtomicInteger();
    AtomicInteger tasksInProcess = new AtomicInteger();
    private int totalQueued;
    private int totalSubmitted;
    private int totalRejected;
    private int totalStarted;
    private int totalCompleted;
    private int totalCompletedWithError;

    /**
     * Create an instance with default number of parallel processors
     */
    public TasksExecutor() {
        // Use default configuration
    }

    /**
     * Create an instance with given number of parallel processors
     *
     * @param maxConcurrentTasks Number of parallel processors
     */
    public TasksExecutor(int maxConcurrentTasks) {
        // Values are clamped to 1..1000; the default constructor keeps 100.
        if (maxConcurrentTasks <= 0) {
            maxConcurrentTasks = 1;
        }
        if (maxConcurrentTasks > 1000) {
            maxConcurrentTasks = 1000;
        }
        this.maxConcurrentTasks = maxConcurrentTasks;
    }

    /**
     * Start pool with parallel processors. Queued tasks are not executed until the pool is started.
     * It has no impact if pool is already started
     */
    public void startPool() {
        if (pool == null) {
            // A cached pool creates threads on demand; the concurrency limit is enforced by the
            // dispatching thread, not by the executor.
            pool = Executors.newCachedThreadPool();
        }
        if (poolThread != null) {
            return;
        }
        poolThread = new Thread() {
            @Override
            public void run() {
                setName("" + TasksExecutor.this);
                while (!isInterrupted()) {
                    while ((getPool() != null) && !runnables.isEmpty()) {
                        // The limit counts tasks submitted but not started plus tasks running;
                        // this loops without sleeping until one finishes.
                        if (tasksInExecutorQueue.get() + tasksInProcess.get() >= getMaxConcurrentTasks()) {
                            // Maximum is reached, check again
                            continue;
                        }
                        RunnableWrapper r = null;
                        try {
                            // The task is taken under the list's lock, as another thread may take
                            // a queued task off it (AsynchronousProcessorImpl.stopProcessor).
                            synchronized (runnables) {
                                if (runnables.isEmpty()) continue;
                                r = wrapRunnable(runnables.remove(0));
                            }
                            tasksInExecutorQueue.incrementAndGet();
                            r.future = getPool().submit(r);
                            totalSubmitted++;
                            fireOnRunnableStateChanged(RUNNABLE_STATE.submitted, r);
                        } catch (NoSuchElementException nsex) {
                            // Something goes wrong, runnable will be skipped
                            tasksInExecutorQueue.decrementAndGet();
                            totalRejected++;
                            fireOnRunnableStateChanged(RUNNABLE_STATE.rejected, r);
                            log.log(Level.WARN, "Failed to execute runnable " + r + ": ERROR: " + nsex);
                        } catch (Throwable th) {
                            // Executor rejected the runnable or something goes wrong, runnable will be skipped
                            tasksInExecutorQueue.decrementAndGet();
                            totalRejected++;
                            fireOnRunnableStateChanged(RUNNABLE_STATE.rejected, r);
                            log.log(Level.WARN, "Failed to execute runnable " + r + ": ERROR: " + th);
                        }
                    }
                    if (runnables.isEmpty()) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException ie) {
                            break;
                        }
                    }
                }
                // When interrupted from outside (not by stopPool, which already cleared the
                // reference) the thread clears its own reference and shuts the executor down.
                if (TasksExecutor.this.poolThread == this) {
                    TasksExecutor.this.poolThread = null;
                    TasksExecutor.this.stopPool();
                }
            }
        };
        poolThread.setDaemon(true);
        poolThread.start();
    }

    /**
     * Stop processing: shut down the executor and interrupt the dispatching thread
     */
    public void stopPool() {
        if (pool != null) {
            pool.shutdown();
        }
        // Tasks still in runnables stay queued and run only after a later startPool.
        pool = null;
        Thread t = poolThread;
        poolThread = null;
        if (t != null) {
            try {
                t.interrupt();
            } catch (Throwable e) {
            }
        }
    }

    public boolean isStarted() {
        return (pool != null);
    }

    /**
     * Get instance of executor engine
     *
     * @return pool Instance of executor engine
     */
    public ExecutorService getPool() {
        return pool;
    }

    /**
     * Add runnable into executor queue
     *
     * @param runnable Runnable instance
     * @return runnable instance has been added on scheduler queue wrapped in internal RunnableWrapper class
     */
    public Runnable addTask(Runnable runnable) {
        if (runnable != null) {
            // Wrapping here lets the caller hold the same RunnableWrapper that listeners later
            // receive.
            runnable = wrapRunnable(runnable);
            runnables.add(runnable);
            // The totals are plain ints updated from several threads, so they are approximate
            // under concurrency.
            totalQueued++;
        }
        return runnable;
    }

    public int getQueueSize() {
        return runnables.size();
    }

    public int getExecutorQueueSize() {
        return tasksInExecutorQueue.get();
    }

    public int getTasksInProcessSize() {
        return tasksInProcess.get();
    }

    public int getTasksInExecutorSize() {
        return getQueueSize() + getExecutorQueueSize() + getTasksInProcessSize();
    }

    public void addTaskExecutorListener(TaskExecutorListener l) {
        if (l != null && (!listeners.contains(l))) {
            listeners.add(l);
        }
    }

    public void removeTaskExecutorListener(TaskExecutorListener l) {
        if (l != null && (listeners.contains(l))) {
            listeners.remove(l);
        }
    }

    public void fireOnRunnableStateChanged(RUNNABLE_STATE state, RunnableWrapper runnable) {
        if (runnable != null) {
            for (TaskExecutorListener l : listeners.toArray(new TaskExecutorListener[listeners.size()])) {
                if (l != null) {
                    try {
                        l.onRunnableStateChanged(state, runnable);
                    } catch (Throwable e) {
                        // Safe ignore listener callback error
                    }
                }
            }
        }
    }

    /**
     * Wrapper for incoming runnable to collect more information like started/finished date/time, thread names used.
     * Can be used as place for extra runnable info, which will not be lost.
     *
     * @param runnable runnable instance
     * @return Wrapped runnable with additional information
     */
    public RunnableWrapper wrapRunnable(Runnable runnable) {
        // An existing wrapper is reused so a task is never wrapped twice.
        return (runnable instanceof RunnableWrapper) ? (RunnableWrapper) runnable : new RunnableWrapper(runnable);
    }

    public int getMaxConcurrentTasks() {
        return maxConcurrentTasks;
    }

    public int getTotalQueued() {
        return totalQueued;
    }

    public int getTotalSubmitted() {
        return totalSubmitted;
    }

    public int getTotalRejected() {
        return totalRejected;
    }

    public int getTotalStarted() {
        return totalStarted;
    }

    public int getTotalCompleted() {
        return totalCompleted;
    }

    public int getTotalCompletedWithError() {
        return totalCompletedWithError;
    }

    /**
     * Listener interface for tracking runnable events
     */
    public interface TaskExecutorListener {
        void onRunnableStateChanged(RUNNABLE_STATE state, RunnableWrapper runnable);
    }

    /**
     * Wrapper for input runnable
     */
    public class RunnableWrapper implements Runnable {
        private Runnable runnable;
        private Future future;
        private Throwable error;
        private long startedAt;
        private long completedAt;
        private String poolThreadName;
        private String runtimeThreadName;

        public RunnableWrapper(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            poolThreadName = Thread.currentThread().getName();
            // Moves the task from the executor queue count to the in-process count, freeing a slot
            // for the dispatcher only after completion; incremented first so the sum never dips.
            tasksInProcess.incrementAndGet();
            tasksInExecutorQueue.decrementAndGet();
            startedAt = System.currentTimeMillis();
            totalStarted++;
            try {
                fireOnRunnableStateChanged(RUNNABLE_STATE.started, this);
            } catch (Throwable e) {
                // Safe ignore
            }
            try {
                runnable.run();
            } catch (Throwable th) {
                // Errors from the task are recorded on the wrapper rather than propagated, so the
                // Future completes normally.
                this.error = th;
                totalCompletedWithError++;
            } finally {
                completedAt = System.currentTimeMillis();
                totalCompleted++;
                try {
                    fireOnRunnableStateChanged(RUNNABLE_STATE.completed, this);
                } finally {
                    // Decremented in finally so a listener failure cannot leak a concurrency slot.
                    tasksInProcess.decrementAndGet();
                }
                runtimeThreadName = Thread.currentThread().getName();
                // Restores the pool thread name in case the task renamed its thread.
                Thread.currentThread().setName(getPoolThreadName());
            }
        }

        public Runnable getRunnable() {
            return runnable;
        }

        public Throwable getError() {
            return error;
        }

        public long getStartedAt() {
            return startedAt;
        }

        public long getCompletedAt() {
            return completedAt;
        }

        public long getSpent() {
            return completedAt - startedAt;
        }

        public String getPoolThreadName() {
            return poolThreadName;
        }

        public String getRuntimeThreadName() {
            return runtimeThreadName;
        }

        public Future getFuture() {
            return future;
        }
    }
}
