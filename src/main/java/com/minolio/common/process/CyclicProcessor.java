package com.minolio.common.process;

import java.util.concurrent.ExecutorService;

/**
 * Cyclic processor that can run in separate thread or cooperatively using executor service
 */
public interface CyclicProcessor extends Stoppable {

    /**
     * Single cycle of execution, if it returns false then it finishes, else it is run again
     *
     * @return true to proceed to next cycle or false to exit processing
     * @throws Exception thrown exception to be passed to exitOnError method
     */
    boolean runCycle() throws Exception;

    /**
     * Interrupt processing
     */
    void interrupt();

    /**
     * @return true if this processor was interrupted
     */
    boolean isInterrupted();

    /**
     * Invoked in this processor thread just before it starts
     */
    void onStarted();


    /**
     * Invoked in this processor thread just before it finishes processing
     */
    void onFinished();


    /**
     * Invoked in this processor thread when an error occurred
     *
     * @param th the error thrown
     * @return true if should exit, false to ignore and proceed
     */
    boolean exitOnError(Throwable th);

    /**
     * Runs the cycle loop until interrupted, until runCycle returns false, or until exitOnError
     * returns true.
     */
    @Override
    void run();

    /**
     * Start processor
     * This method is "re-entrant" so if its called when a processor is running, it will do nothing
     */
    void start();

    /**
     * @return The executor service used for collaborative pool thread use
     */
    ExecutorService getExecutorService();

    /**
     * Set the executor service to use for collaborative pool thread use, or set null to create and stop a new Thread
     * when started or stopped
     */
    void setExecutorService(ExecutorService executorService);
}
