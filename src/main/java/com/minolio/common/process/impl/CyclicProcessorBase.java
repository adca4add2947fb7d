package com.minolio.common.process.impl;

import com.minolio.common.process.CyclicProcessor;

import java.util.concurrent.ExecutorService;

/**
 * Cyclic loop that runs in a caller-provided thread, an executor, or a daemon thread it owns;
 * threadOwner records which.
 */
public abstract class CyclicProcessorBase implements CyclicProcessor {

    boolean interrupted = false;
    long sleepDelay = 10;
    long minDelay = 1000;
    long rndDelay = 0;
    private boolean forceNext = false;
    ExecutorService executorService;
    private boolean threadOwner = false;
    private Thread process;

    /**
     * default minDelay=1000ms=1sec
     */
    public CyclicProcessorBase() {
    }

    /**
     * Create instance with minimum delay time between cycles.
     *
     * @param minDelay min delay e.g. 1000 for 1sec, 1000ms
     */
    public CyclicProcessorBase(long minDelay) {
        this.minDelay = minDelay;
    }

    /**
     * Create instance with minimum delay time between cycles. When finishing a cycle, delay up to rndDelay checking for
     * forceNext in 10ms intervals.
     *
     * @param minDelay min delay e.g. 1000 for 1sec, 1000ms
     */
    public CyclicProcessorBase(long minDelay, long rndDelay) {
        this.minDelay = minDelay;
        this.rndDelay = rndDelay;
    }

    /**
     * Create instance with minimum delay time between cycles plus a random delay up to second argument.
     * Each cycle will delay up to rndDelay in increments of sleepDelay and will exit if forceNext() is called during
     * the delay period.
     *
     * @param minDelay   min delay e.g. 1000 for 1sec, 1000ms
     * @param rndDelay   random extra delay
     * @param sleepDelay granularity of the extra delay period
     */
    public CyclicProcessorBase(long minDelay, long rndDelay, long sleepDelay) {
        this.minDelay = minDelay;
        this.rndDelay = rndDelay;
        // A non-positive granularity would make the wait loop spin, so it falls back to 10ms.
        this.sleepDelay = sleepDelay > 0 ? sleepDelay : 10;
    }

    public long getMinDelay() {
        return minDelay;
    }

    public void setMinDelay(long min) {
        // Clamped to 100ms..15min, for example 50 becomes 100 and 3600000 becomes 900000.
        // Constructors do not clamp.
        min = min < 100 ? 100 : min > (15 * 60 * 1000) ? 15 * 60 * 1000 : min;
        minDelay = min;
    }

    /**
     * Force execution of next cycle
     */
    public void forceNext() {
        forceNext = true;
    }

    @Override
    public boolean isInterrupted() {
        return interrupted;
    }

    // called from stop()
    @Override
    public void interrupt() {
        // Only the owned thread is Thread-interrupted; a pool or caller thread only gets the flag.
        if (process != null && process.isAlive()) {
            interrupted = true;
            if (threadOwner) {
                process.interrupt();
            }
        }
    }

    @Override
    public void run() {
        // When started by an executor or a direct call, adopt the current thread without owning
        // it; a thread that has ended is not kept.
        if (process == null || !process.isAlive()) {
            process = Thread.currentThread();
            threadOwner = false;
        }
        onStarted();
        // A thread that stop() let go, or that start() replaced, ends its loop.
        while (!isInterrupted() && process == Thread.currentThread()) {
            try {
                // The deadline is set before runCycle, so cycle time counts toward the delay. For
                // example, minDelay=1000 and rndDelay=500 give 1000..1500ms from cycle start.
                long timeout = System.currentTimeMillis() + minDelay + (long) (rndDelay * Math.random());
                if (runCycle()) {
                    while (System.currentTimeMillis() < timeout) {
                        delay(sleepDelay);
                        // forceNext is checked only every sleepDelay, so the next cycle may start
                        // up to sleepDelay late.
                        if (forceNext) {
                            forceNext = false;
                            break;  //run immediately
                        }
                    }
                } else {
                    break;
                }
            } catch (Throwable th) {
                if (exitOnError(th)) {
                    break;
                }
            }
        }
        onFinished();
        // A borrowed thread is released and the flag reset so the processor can be started again;
        // a thread already let go leaves the state to the next run.
        if (!threadOwner && process == Thread.currentThread()) {
            process = null;
            interrupted = false;
        }
    }


    @Override
    public void onStarted() {
        System.out.println("CyclicProcess:STARTED  " + Thread.currentThread().getName());
    }


    @Override
    public void onFinished() {
        System.out.println("CyclicProcess:FINISHED  " + Thread.currentThread().getName());
    }

    /**
     * Default implementation outputs the exception to console and stops running
     */
    @Override
    public boolean exitOnError(Throwable th) {
        if (isInterrupted()) {
            System.out.println("Exited due to interruption with error: " + th);
        } else {
            System.out.println("Ignored ERROR in thread: " + Thread.currentThread().getName());
            if (th != null) {
                th.printStackTrace();
            }
        }
        // Always returns true, so by default any error ends the loop.
        return true;
    }

    /**
     * Sleep for given delay millis (silently)
     *
     * @param delay delay amount in millis
     */
    public static void delay(long delay) {
        try {
            // Interruption is swallowed; the loop notices it only through the interrupted flag.
            Thread.sleep(delay);
        } catch (Throwable e) {
        }
    }

    @Override
    public ExecutorService getExecutorService() {
        return executorService;
    }

    @Override
    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    @Override
    public void start() {
        // Only a live tracked thread counts, so a submitted task that has not yet run can be
        // submitted twice.
        if (process != null && process.isAlive()) {
            return;
        }
        // A thread left by stop() may not have ended yet; its interrupted flag is not this run's.
        interrupted = false;
        if (getExecutorService() != null) {
            // The task takes the pool thread in run() and is not marked as owned.
            getExecutorService().submit(this);
        } else {
            Thread thread = new Thread(this);
            thread.setDaemon(true);
            process = thread;
            threadOwner = true;
            thread.start();
        }
    }

    @Override
    public boolean isAlive() {
        return process != null && process.isAlive();
    }

    @Override
    public void stop() {
        if (isAlive()) {
            interrupt();
            if (process != null && threadOwner) {
                try {
                    // Thread.stop is only attempted on an owned thread; any exception it throws is
                    // ignored.
                    process.stop();
                } catch (Throwable e) {
                }
                process = null;
                threadOwner = false;
            }
        }
    }
}
