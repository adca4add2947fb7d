package com.minolio.common.io;

/** Gives tests in other packages a ScheduledWriter's timer thread. */
public final class ScheduledWriters {
    /**
     * Reads w.thread from the same package as ScheduledWriter so tests elsewhere can join the
     * timer thread.
     */
    public static Thread thread(ScheduledWriter w) {
        return w.thread;
    }
}
