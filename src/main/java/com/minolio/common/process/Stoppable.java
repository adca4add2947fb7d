package com.minolio.common.process;

/**
 * A stoppable thread
 */
public interface Stoppable extends Runnable {

    /**
     * @return true if this thread is alive and running
     */
    boolean isAlive();

    /**
     * Stop thread
     */
    void stop();

}
