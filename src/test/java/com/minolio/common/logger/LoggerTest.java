package com.minolio.common.logger;

import com.minolio.common.io.ScheduledWriters;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoggerTest {

    /** Starts a logger and adds its writer's timer thread to started. */
    static ScheduledLogger start(Set<Thread> started) {
        ScheduledLogger logger = new ScheduledLogger();
        // The thread is taken at start so assertStopped can check that it ends after close.
        started.add(ScheduledWriters.thread(logger.swr));
        return logger;
    }

    /**
     * Each thread gets up to a second to end; a thread still alive after that fails the test.
     */
    static void assertStopped(Set<Thread> threads) throws InterruptedException {
        for (Thread t : threads) {
            t.join(1000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    void jobI5() throws Exception {
        Logger log = Logger.getLogger(LoggerTest.class);
        // The logger got by class and the one got by the name "x" are the same instance.
        assertSame(log, Logger.getLogger("x"));
        assertFalse(log.isTraceEnabled());
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Console output is captured with autoflush and restored in finally; only "info" may show,
        // since trace is disabled.
        System.setOut(new PrintStream(console, true));
        try {
            log.log(Level.INFO, "info");
            log.trace("trace");
        } finally {
            System.setOut(out);
        }
        assertEquals("info", console.toString().trim());

        List<String> events = new ArrayList<>();
        // The listener is called before and after each call, hence the pairs of events ending in
        // true then false.
        LogListener l = (o, before, method, params) -> events.add(method + before);
        LoggingInputStream in = new LoggingInputStream(new ByteArrayInputStream("abc".getBytes()));
        in.addLogListener(l);
        assertEquals('a', in.read());
        LoggingOutputStream os = new LoggingOutputStream(new ByteArrayOutputStream());
        os.addLogListener(l);
        os.write('x');
        assertEquals(List.of("readtrue", "readfalse", "writetrue", "writefalse"), events);

        Set<Thread> threads = new HashSet<>();
        ScheduledLogger logger = start(threads);
        StringWriter sw = new StringWriter();
        logger.setWriter(sw, false);
        List<String> seen = new ArrayList<>();
        logger.addScheduledLoggerListener(e -> seen.add(e.toString()));
        logger.scheduleLoggerEvent(ScheduledLogger.ScheduledLoggerEvent.create("tag", "data"));
        // Listeners run before scheduleLoggerEvent returns, so the list is checked at once.
        assertEquals(List.of("tag: data"), seen);
        logger.setWriter(null, false);
        // Once the writer is replaced by null, sw must already hold the event line after its
        // bracketed time stamp.
        assertTrue(sw.toString().endsWith("] tag: data\n"));
        logger.close();
        assertStopped(threads);
    }

    @Test
    void loggedArrayCallsGiveTwoEvents() throws Exception {
        List<String> events = new ArrayList<>();
        LogListener l = (o, before, method, params) -> events.add(method);
        LoggingInputStream in = new LoggingInputStream(new ByteArrayInputStream("abcdef".getBytes()));
        in.addLogListener(l);
        assertEquals(3, in.read(new byte[3]));
        // One array read gives just a before and an after event.
        assertEquals(2, events.size());
        LoggingOutputStream os = new LoggingOutputStream(new ByteArrayOutputStream());
        os.addLogListener(l);
        os.write(new byte[3]);
        os.write(new byte[3], 0, 3);
        // Each array write gives two events, 2 + 2 + 2 = 6, so one write form must not also report
        // through the other.
        assertEquals(6, events.size());
    }

    @Test
    void closeWritesLastEventAndStopsThread() throws Exception {
        Set<Thread> threads = new HashSet<>();
        ScheduledLogger logger = start(threads);
        StringWriter sw = new StringWriter();
        logger.setWriter(sw, false);
        logger.scheduleLoggerEvent(ScheduledLogger.ScheduledLoggerEvent.create("last", "one"));
        logger.close();
        // close writes the pending event before the thread stops.
        assertTrue(sw.toString().endsWith("] last: one\n"));
        assertStopped(threads);

        threads.clear();
        // A logger with nothing scheduled must also stop its thread on close.
        start(threads).close();
        assertStopped(threads);

        threads.clear();
        logger = start(threads);
        // This writer always throws, and the thread must still stop on close.
        logger.setWriter(new Writer() {
            public void write(char[] b, int off, int len) throws IOException { throw new IOException(); }
            public void flush() {}
            public void close() {}
        }, false);
        logger.scheduleLoggerEvent(ScheduledLogger.ScheduledLoggerEvent.create("lost", "one"));
        logger.close();
        assertStopped(threads);
        // Setting a writer after close must not throw.
        logger.setWriter(new StringWriter(), true);
    }

    @Test
    void threadsLogWhileWriterDrains() throws Exception {
        Set<Thread> threads = new HashSet<>();
        ScheduledLogger logger = start(threads);
        StringWriter sw = new StringWriter();
        logger.setWriter(sw, false);
        Set<Object> seen = ConcurrentHashMap.newKeySet();
        logger.addScheduledLoggerListener(e -> seen.add(e.getData()));
        AtomicBoolean done = new AtomicBoolean();
        // Flushes in a loop while the loggers write, so writing and draining overlap; an
        // IOException ends this thread.
        Thread drain = new Thread(() -> {
            while (!done.get()) {
                try {
                    logger.swr.flush();
                } catch (IOException e) {
                    return;
                }
            }
        });
        drain.start();
        List<Thread> loggers = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            int id = t;
            loggers.add(new Thread(() -> {
                for (int i = 0; i < 10000; i++) {
                    // id * 10000 + i gives 40000 distinct values, 0 to 39999, over the four
                    // threads.
                    logger.scheduleLoggerEvent(ScheduledLogger.ScheduledLoggerEvent.create("t", id * 10000 + i));
                }
            }));
        }
        loggers.forEach(Thread::start);
        for (Thread t : loggers) {
            t.join(10000);
        }
        done.set(true);
        drain.join(10000);
        logger.close();
        assertEquals(40000, seen.size());
        String[] lines = sw.toString().split("\n");
        // Every event must come out as exactly one line, none lost, merged or split.
        assertEquals(40000, lines.length);
        Set<String> data = new HashSet<>();
        for (String l : lines) {
            assertTrue(l.matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\] t: \\d+"), l);
            data.add(l.substring(l.indexOf("t: ")));
        }
        assertEquals(40000, data.size());
        assertStopped(threads);
    }

    @Test
    void eventPoolSharedByThreads() throws Exception {
        Set<Object> used = ConcurrentHashMap.newKeySet();
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            threads.add(new Thread(() -> {
                for (int i = 0; i < 50000; i++) {
                    ScheduledLogger.ScheduledLoggerEvent e = ScheduledLogger.ScheduledLoggerEvent.create("t", i);
                    used.add(e);
                    // Yielding between create and return lets the threads interleave on the pool.
                    Thread.yield();
                    ScheduledLogger.ScheduledLoggerEvent.addReusableEventObject(e);
                }
            }));
        }
        threads.forEach(Thread::start);
        for (Thread t : threads) {
            t.join(10000);
        }
        // each thread holds one event at a time, so a sound pool hands out only a few
        assertTrue(used.size() < 100, "events made: " + used.size());
    }
}
