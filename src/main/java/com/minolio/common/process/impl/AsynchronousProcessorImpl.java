/*
 * Runs one task once, either a Runnable given at construction or a subclass's onProcessorRun, on a
 * started TasksExecutor, a live ExecutorService or a new daemon thread, tried in that order at
 * start. run calls the hooks in turn: started, then run, failed on any Throwable, and stopped in
 * every case. The fields process, processInExecutor, started and stopped are shared between the
 * caller's thread and the running one and drive the status queries. In executor runs process is
 * filled in only once the task begins, and onProcessorStopped clears the state so the processor
 * can be started again.
 */
package com.minolio.common.process.impl;

import com.minolio.common.process.AsynchronousProcessor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class AsynchronousProcessorImpl implements AsynchronousProcessor {
    String title;
    Thread process;
    /**
     * Wall-clock millis; stopped stays 0 from start until the task ends or is taken off a queue.
     */
    long started;
    long stopped;
    boolean processInExecutor;
    Future future;
    TasksExecutor.RunnableWrapper runnableWrapper;

    Runnable runnable;
    TasksExecutor tasksExecutor;

    ExecutorService executorService;

    public AsynchronousProcessorImpl(String title) {
        this.title = title;
    }

    public AsynchronousProcessorImpl(String title, Runnable runnable) {
        this.title = title;
        this.runnable = runnable;
    }

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public void setTasksExecutor(TasksExecutor tasksExecutor) {
        this.tasksExecutor = tasksExecutor;
    }

    @Override
    public void startProcessor() {
        // The second test covers an executor task that is queued or running but has not yet set
        // process; once it ends, stopped is non-zero and a restart goes ahead.
        if (process != null || started > 0 && stopped == 0) {
            // running, do nothing
            return;
        }

        started = System.currentTimeMillis();
        stopped = 0;
        processInExecutor = false;
        runnableWrapper = null;
        future = null;

        if (tasksExecutor != null && tasksExecutor.isStarted()) {
            Runnable task = tasksExecutor.addTask(this);
            // The wrapper is kept to take it off the queue, or reach its Future for cancellation,
            // in stopProcessor.
            if (task instanceof TasksExecutor.RunnableWrapper) {
                runnableWrapper = (TasksExecutor.RunnableWrapper) task;
            }
            processInExecutor = true;
        } else if (executorService != null && !executorService.isShutdown()) {
            future = executorService.submit(this);
            processInExecutor = true;
        } else {
            // The extra flag keeps isInterrupted true even after the thread's own interrupt status
            // is cleared, for example by an InterruptedException from sleep.
            process = new Thread(this) {
                boolean interrupted = false;

                @Override
                public boolean isInterrupted() {
                    return interrupted || super.isInterrupted();
                }

                @Override
                public void interrupt() {
                    interrupted = true;
                    super.interrupt();
                }

                @Override
                public void run() {
                    super.run();
                }
            };

            // As a daemon, this thread does not keep the JVM from exiting.
            process.setDaemon(true);
            process.start();
        }
    }

    @Override
    public void stopProcessor() {
        // For executor runs, process is set only once onProcessorStarted runs. A task still in a
        // TasksExecutor's queue is taken off it here and counts as stopped; a task submitted to an
        // ExecutorService is not cancelled, as its Future cannot tell queued from just started.
        if (process == null && processInExecutor && runnableWrapper != null && tasksExecutor != null
                && tasksExecutor.runnables.remove(runnableWrapper)) {
            stopped = System.currentTimeMillis();
            processInExecutor = false;
        }
        // Read once, as a task ending meanwhile clears both.
        Thread p = process;
        boolean inExecutor = processInExecutor;
        if (p != null) {
            if (inExecutor) {
                if (runnableWrapper != null && runnableWrapper.getFuture() != null) {
                    runnableWrapper.getFuture().cancel(true);
                } else if (future != null) {
                    future.cancel(true);
                }
            } else {
                // Only a thread this class created is interrupted; a pool thread is reached
                // through its Future instead.
                p.interrupt();
            }

            process = null;
        }
    }

    @Override
    public boolean isProcessorStarted() {
        // Also true while an executor task waits to begin, since processInExecutor is set at
        // submit time.
        return process != null || processInExecutor && stopped == 0;
    }

    @Override
    public boolean isProcessorRunning() {
        // Needs a recorded live thread, so a queued executor task does not count as running.
        return process != null && process.isAlive();
    }

    @Override
    public boolean isProcessorStopped() {
        return process == null || (process != null && !process.isAlive());
    }

    @Override
    public void run() {
        // In a pool this renames the borrowed thread, and the name stays after the task ends.
        if (title != null) {
            Thread.currentThread().setName(title);
        }
        try {
            onProcessorStarted();
            onProcessorRun();
        } catch (Throwable th) {
            // The default hook does nothing, so the Throwable is dropped unless a subclass handles
            // it.
            onProcessorFailed(th);
        } finally {
            // Runs on failure as well, so stopped is always stamped and the processor can start
            // again.
            onProcessorStopped();
        }
    }

    @Override
    public void onProcessorStarted() {
        // For a thread created by startProcessor, process was already set before the thread
        // started.
        if (processInExecutor) {
            process = Thread.currentThread();
        }
    }

    @Override
    public void onProcessorRun() {
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void onProcessorFailed(Throwable th) {

    }

    @Override
    public void onProcessorStopped() {
        stopped = System.currentTimeMillis();
        process = null;
        processInExecutor = false;
    }

    @Override
    public long getDuration() {
        // Example: started at 1,000 and stopped at 4,000 gives 3,000; while running, the end point
        // is the current time.
        if (isProcessorRunning()) {
            return System.currentTimeMillis() - this.started;
        }

        return this.stopped - this.started;
    }
}
