package com.minolio.common.process;

/**
 * Thread-based processor with lifecycle callbacks; run() calls onProcessorStarted, onProcessorRun,
 * onProcessorFailed on a throw, and always onProcessorStopped.
 */
public interface AsynchronousProcessor extends Runnable, Processor {
    boolean isProcessorStarted();

    boolean isProcessorStopped();

    void onProcessorStarted();

    void onProcessorRun();

    void onProcessorFailed(Throwable th);

    void onProcessorStopped();

    /**
     * @return Duration of the current or last processor execution in millis
     */
    long getDuration();
}
