package com.minolio.common.process.impl;

import com.minolio.common.process.CyclicProcessor;

import java.util.concurrent.ExecutorService;

/**
 * Variant that is itself the Thread; start() is Thread.start, so it has no executor path despite
 * the executor accessors.
 */
public abstract class CyclicProcessorImpl extends Thread implements CyclicProcessor {
    boolean interrupted = false;
    long sleepDelay = 10;
    long minDelay = 1000;
    long rndDelay = 0;
    private boolean forceNext = false;
    ExecutorService executorService;


    /**
     * default minDelay=1000ms=1sec
     */
    public CyclicProcessorImpl() {
    }

    /**
     * Create instance with minimum delay time between cycles.
     *
     * @param minDelay min delay e.g. 1000 for 1sec, 1000ms
     */
    public CyclicProcessorImpl(long minDelay) {
        this.minDelay = minDelay;
    }

    /**
     * Create instance with minimum delay time between cycles. When finishing a cycle, delay up to rndDelay checking for
     * forceNext in 10ms intervals.
     *
     * @param minDelay min delay e.g. 1000 for 1sec, 1000ms
     */
    public CyclicProcessorImpl(long minDelay, long rndDelay) {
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
    public CyclicProcessorImpl(long minDelay, long rndDelay, long sleepDelay) {
        this.minDelay = minDelay;
        this.rndDelay = rndDelay;
        // Falls back to 10ms so the wait loop never spins.
        this.sleepDelay = sleepDelay > 0 ? sleepDelay : 10;
    }

    public long getMinDelay() {
        return minDelay;
    }

    public void setMinDelay(long min) {
        // Clamped to 100ms..15min; the values given in the constructors are not clamped.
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
        // Combines the sticky flag with Thread status, since delay() swallows InterruptedException
        // and clears the status.
        return interrupted || super.isInterrupted();
    }

    @Override
    public void interrupt() {
        // Interrupting a thread that is not alive does nothing, so the flag is not left set before
        // start.
        if (isAlive()) {
            interrupted = true;
            super.interrupt();
        }
    }

    @Override
    public void run() {
        onStarted();
        while (!isInterrupted()) {
            try {
                // The deadline includes runCycle time; the random part is spread over 0..rndDelay.
                long timeout = System.currentTimeMillis() + minDelay + (long) (rndDelay * Math.random());
                if (runCycle()) {
                    // Sleeping in sleepDelay steps lets forceNext cut the wait short.
                    while (System.currentTimeMillis() < timeout) {
                        delay(sleepDelay);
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
        // By default any error stops the loop.
        return true;
    }

    /**
     * Sleep for given delay millis (silently)
     *
     * @param delay delay amount in millis
     */
    public static void delay(long delay) {
        try {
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
}
