/*
 * Tests the stream helpers. MergedInputStream joins byte arrays, streams and sources given as
 * strings. SplittedInputStream and SplittedReader end each segment at a delimiter, and
 * DuplicatorOutputStream, NullOutputStream and ForcedFilterInputStream are covered as well.
 * chunked() caps each read of its source, so data and delimiters straddle read boundaries. The
 * segments() helpers read until a read returns zero or less. They then stop if no delimiter ended
 * the segment, or skip the delimiter and go on, and they fail after 1000 reads so a stuck stream
 * can't hang a test.
 */
package com.minolio.common.io;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.fail;

class IoStreamsTest {

    /** A source that gives at most k bytes a read. */
    static InputStream chunked(String s, int k) {
        return new ByteArrayInputStream(s.getBytes()) {
            public synchronized int read(byte[] b, int off, int len) {
                // Only bulk reads are capped at k bytes, while the single-byte read() is inherited
                // unchanged.
                return super.read(b, off, Math.min(len, k));
            }
        };
    }

    /** Segments read with buffers of n bytes. */
    static List<String> segments(SplittedInputStream s, int n) throws IOException {
        List<String> out = new ArrayList<>();
        ByteArrayOutputStream seg = new ByteArrayOutputStream();
        byte[] b = new byte[n];
        // A read of zero or less closes the current segment, and isDelimited() tells a delimiter
        // apart from the true end of input.
        for (int c = s.read(b), i = 0; i < 1000; c = s.read(b), i++) {
            if (c > 0) {
                seg.write(b, 0, c);
            } else {
                out.add(seg.toString());
                seg.reset();
                if (!s.isDelimited()) return out;
                s.skipDelimiter();
            }
        }
        return fail("no end after 1000 reads: " + out);
    }

    static List<String> segments(SplittedReader r) throws IOException {
        List<String> out = new ArrayList<>();
        StringBuilder seg = new StringBuilder();
        char[] b = new char[100];
        for (int c = r.read(b), i = 0; i < 1000; c = r.read(b), i++) {
            if (c > 0) {
                seg.append(b, 0, c);
            } else {
                out.add(seg.toString());
                seg.setLength(0);
                if (!r.isDelimited()) return out;
                r.skipDelimiter();
            }
        }
        return fail("no end after 1000 reads: " + out);
    }

    @Test
    void jobI1() throws IOException {
        MergedInputStream m = new MergedInputStream("ab".getBytes(), new ByteArrayInputStream("cd".getBytes()));
        assertEquals("abcd", new String(m.readAllBytes()));
        m.close();

        assertEquals(List.of("ab", "cd"), segments(new SplittedInputStream(chunked("ab;cd", 100), ";".getBytes()), 10));
        assertEquals(List.of("x", "y"), segments(new SplittedReader(chunked("x;y", 100), ";".getBytes(), "UTF-8")));

        ByteArrayOutputStream a = new ByteArrayOutputStream();
        NullOutputStream n = new NullOutputStream();
        DuplicatorOutputStream d = new DuplicatorOutputStream(a, n);
        d.write("abc".getBytes());
        d.close();
        assertEquals("abc", a.toString());
        // The discarding stream still counts the bytes it was given: three here.
        assertEquals(3, n.getCount());

        ForcedFilterInputStream f = new ForcedFilterInputStream(chunked("abcdef", 2));
        byte[] b = new byte[5];
        // The source gives at most two bytes a read, so the forced read must loop three times, 2,
        // 2 and 1, to fill all five bytes.
        assertEquals(5, f.read(b));
        assertEquals("abcde", new String(b));
    }

    @Test
    void mergedStreamEndsWhenLastCloseFails() throws IOException {
        InputStream failing = new ByteArrayInputStream("b".getBytes()) {
            public void close() throws IOException {
                throw new IOException("close");
            }
        };
        MergedInputStream m = new MergedInputStream("a".getBytes(), failing);
        // The last source throws when closed, yet both bytes are read, and a further read must
        // return -1 rather than throw.
        assertEquals("ab", new String(m.readAllBytes()));
        assertEquals(-1, m.read());
    }

    @Test
    void mergedStreamReportsSourceThatFailsToOpen() throws IOException {
        // The bytes before the string source with the unknown scheme read normally, and reaching
        // that source must raise an IOException.
        MergedInputStream m = new MergedInputStream("ab".getBytes(), "no-such-scheme:x", "cd".getBytes());
        assertEquals('a', m.read());
        assertEquals('b', m.read());
        assertThrows(IOException.class, m::read);
    }

    @Test
    void splittedReaderPassesOnReadErrors() throws IOException {
        InputStream failing = new InputStream() {
            public int read() throws IOException {
                throw new IOException("read");
            }
        };
        SplittedReader r = new SplittedReader(failing, ";".getBytes(), "UTF-8");
        // The source's read error must reach the caller and not be taken as the end of input.
        assertThrows(IOException.class, () -> r.read(new char[10]));
    }

    @Test
    void splitOnShortReadsBuffersAndOffsets() throws IOException {
        List<String> abcdef = List.of("ab", "cd", "ef");
        // Reads of three bytes split "abXY" as "abX" and "Ycd", so the delimiter straddles two
        // reads.
        assertEquals(abcdef, segments(new SplittedInputStream(chunked("abXYcdXYef", 3), "XY".getBytes()), 100));
        assertEquals(abcdef, segments(new SplittedInputStream(chunked("abXYcdXYef", 100), "XY".getBytes()), 3));
        // With one-byte reads and the delimiter "XYZ", the partial match "XY" followed by "X" must
        // come out as data. That gives "a", "bXY" and "c", and the trailing delimiter yields a
        // final empty segment.
        assertEquals(List.of("a", "bXY", "c", ""), segments(new SplittedInputStream(chunked("aXYZbXYXYZcXYZ", 1), "XYZ".getBytes()), 2));
        assertEquals(List.of("a", "b", "c", "d"), segments(new SplittedInputStream(chunked("aXbXcXd", 100), "X".getBytes()), 3));
        assertEquals(List.of("one", "two", "three"), segments(new SplittedReader(chunked("one;;two;;three", 4), ";;".getBytes(), "UTF-8")));

        // With source chunks of 100, 3 and 4 bytes, reads into offset 2 of the buffer must place
        // each two-byte segment at offset 2 and return 2.
        for (int k : new int[]{100, 3, 4}) {
            SplittedInputStream s = new SplittedInputStream(chunked("ab--cd", k), "--".getBytes());
            byte[] b = new byte[10];
            assertEquals(2, s.read(b, 2, 8));
            assertEquals("ab", new String(b, 2, 2));
            s.skipDelimiter();
            assertEquals(2, s.read(b, 2, 8));
            assertEquals("cd", new String(b, 2, 2));
        }

        // After the first read leaves the rest buffered, the remaining segments must still come
        // out whole through six-byte reads.
        SplittedInputStream s = new SplittedInputStream(chunked("abXYcdXYefXYgh", 100), "XY".getBytes());
        assertEquals(2, s.read(new byte[100], 0, 100));
        s.skipDelimiter();
        assertEquals(List.of("cd", "ef", "gh"), segments(s, 6));
    }

    @Test
    void singleByteReadGivesMinus2AtDelimiter() throws IOException {
        SplittedInputStream s = new SplittedInputStream(chunked("ab--cd", 100), "--".getBytes());
        StringBuilder sb = new StringBuilder();
        // The single-byte read returns -2 at a delimiter and -1 at the end, and the counter caps
        // the loop at 100 reads.
        for (int c = s.read(), i = 0; c != -1 && i < 100; c = s.read(), i++) {
            if (c == -2) {
                sb.append('|');
                s.skipDelimiter();
            } else {
                sb.append((char) c);
            }
        }
        assertEquals("ab|cd", sb.toString());
    }

    @Test
    void forcedSkipStopsAtEnd() {
        // Skip must stop at the end: 2 bytes, then the 1 remaining, then 0. The timeout fails the
        // test if skipping loops forever.
        assertTimeoutPreemptively(Duration.ofSeconds(2), () -> {
            ForcedFilterInputStream f = new ForcedFilterInputStream(new ByteArrayInputStream("abc".getBytes()));
            assertEquals(2, f.skip(2));
            assertEquals(1, f.skip(5));
            assertEquals(0, f.skip(5));
            assertEquals(-1, f.read());
        });
    }
}
