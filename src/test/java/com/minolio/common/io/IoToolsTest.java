/*
 * Tests CompositeReader, PipeStreams, CommonIOTools.copy and gunzip, and ScheduledWriter.
 * CompositeReader chains readers with a metadata value for each, and a reader included mid-read is
 * read before the rest of the current one. PipeStreams passes bytes written to its output stream
 * on to a sink and makes them readable from its input stream. Counting subclasses ScheduledWriter
 * to count onSchedule calls, so the tests can wait on its timer thread and check that it ends.
 */
package com.minolio.common.io;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IoToolsTest {

    static String readAll(CompositeReader r) throws IOException {
        StringBuilder sb = new StringBuilder();
        // A three-character buffer forces several reads, some of which cross from one reader into
        // the next.
        char[] b = new char[3];
        for (int c = r.read(b); c != -1; c = r.read(b)) {
            sb.append(b, 0, c);
        }
        return sb.toString();
    }

    static String readAll(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            sb.append((char) c);
        }
        return sb.toString();
    }

    static class Counting extends ScheduledWriter {
        AtomicInteger runs = new AtomicInteger();

        Counting(StringWriter base) {
            super(base, 100);
        }

        public void onSchedule() {
            runs.incrementAndGet();
        }
    }

    @Test
    void jobI4(@TempDir File dir) throws Exception {
        CompositeReader r = new CompositeReader(new StringReader("ab"));
        r.append(new StringReader("cd"), "second");
        assertEquals('a', r.read());
        r.include(new StringReader("XY"), "included");
        // "XY", included after 'a' was read, comes before the rest of the first reader, "b", and
        // the appended "cd" follows.
        assertEquals("XYbcd", readAll(r));
        // The position counts all six characters read: a, X, Y, b, c and d.
        assertEquals(6, r.pos());
        assertEquals("second", r.getCurrentMeta());

        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        PipeStreams p = new PipeStreams(sink);
        p.getOS().write("abc".getBytes());
        byte[] b = new byte[10];
        // The written bytes are readable from the input side and have also reached the sink.
        assertEquals(3, p.getIS().read(b));
        assertEquals("abc", sink.toString());

        File from = new File(dir, "a.txt");
        Files.writeString(from.toPath(), "12345678");
        File to = new File(dir, "b.txt");
        CommonIOTools.copy(from, to, false);
        assertEquals("12345678", Files.readString(to.toPath()));

        StringWriter base = new StringWriter();
        Counting w = new Counting(base);
        w.write("xy");
        while (w.runs.get() == 0 || w.insideOnSchedule) Thread.sleep(5); // the timer's first run is over
        int runs = w.runs.get();
        w.flush();
        // Flushing must trigger onSchedule again and pass "xy" through to the underlying writer.
        assertTrue(w.runs.get() > runs);
        assertEquals("xy", base.toString());
        w.close();
        // After close the timer thread must end within one second.
        w.thread.join(1000);
        assertFalse(w.thread.isAlive());
    }

    @Test
    void compositeRangeOfCurrentReader() throws IOException {
        CompositeReader r = new CompositeReader(new StringReader("abcd"));
        assertEquals(2, r.read(new char[2]));
        // With a single reader, the range found after two characters are read starts at offset 0.
        assertEquals(0, r.getRange(1).offset);
    }

    @Test
    void compositeCloseAfterEnd() throws IOException {
        CompositeReader r = new CompositeReader(new StringReader("ab"));
        r.append(new StringReader("cd"), null);
        assertEquals("abcd", readAll(r));
        // A read after the end still returns -1, and close afterwards must mark the reader closed.
        assertEquals(-1, r.read());
        r.close();
        assertTrue(r.isClosed());
    }

    @Test
    void pipeForwardsSingleBytesAndKeepsQueuedData() {
        assertTimeoutPreemptively(Duration.ofSeconds(2), () -> {
            ByteArrayOutputStream sink = new ByteArrayOutputStream();
            PipeStreams p = new PipeStreams(sink);
            OutputStream os = p.getOS();
            // Whole, single-byte and offset writes must all reach the sink at once. After close,
            // the input side must still give back all eight bytes, and the timeout fails the test
            // if that read blocks.
            os.write("abc".getBytes());
            os.write('d');
            os.write("ef".getBytes(), 0, 2);
            assertEquals("abcdef", sink.toString());
            os.write("gh".getBytes());
            os.close();
            assertEquals("abcdefgh", readAll(p.getIS()));
        });
    }

    @Test
    void fileCopyReturnsCount(@TempDir File dir) throws IOException {
        File from = new File(dir, "a.txt");
        Files.writeString(from.toPath(), "12345678");
        // copy returns the number of bytes copied, 8 for "12345678".
        assertEquals(8, CommonIOTools.copy(from, new File(dir, "b.txt"), false));
    }

    @Test
    void gunzipNameWithoutGz(@TempDir File dir) throws IOException {
        File data = new File(dir, "data");
        try (OutputStream os = new GZIPOutputStream(new FileOutputStream(data))) {
            os.write("abc".getBytes());
        }
        // A file whose name lacks ".gz" is unpacked to the same name plus ".out".
        File out = CommonIOTools.gunzip(data);
        assertEquals("data.out", out.getName());
        assertEquals("abc", Files.readString(out.toPath()));
    }

    @Test
    void scheduledWriterStopsWithoutWriter() throws Exception {
        Counting w = new Counting(new StringWriter());
        // With its writer set to null, close must still stop the timer thread.
        w.setWriter(null);
        w.close();
        w.thread.join(1000);
        assertFalse(w.thread.isAlive());

        Counting failing = new Counting(new StringWriter() {
            public void close() throws IOException {
                throw new IOException("close");
            }
        });
        // The underlying writer's close error must reach the caller, and the timer thread must
        // still stop.
        assertThrows(IOException.class, failing::close);
        failing.thread.join(1000);
        assertFalse(failing.thread.isAlive());
    }
}
