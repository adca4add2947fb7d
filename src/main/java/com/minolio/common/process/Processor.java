package com.minolio.common.process;

/**
 * Lifecycle contract shared by processors and routers.
 */
public interface Processor {

    /**
     * @return true if processor is currently running
     */
    boolean isProcessorRunning();

    /**
     * Start processor.
     * This method is "re-entrant" so if its called when a processor is running, it will do nothing
     */
    void startProcessor();

    /**
     * Stop processor.
     * This method is "re-entrant" so if its called when a processor is not running, it will do nothing
     */
    void stopProcessor();
}
