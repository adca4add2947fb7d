package com.minolio.common.io;

import com.minolio.common.sequencers.ByteSequencer;
import com.minolio.common.sequencers.CRLFSequencer;
import com.minolio.common.sequencers.CompositeSequencer;
import com.minolio.common.sequencers.MultiByteSequencer;
import com.minolio.common.sequencers.Sequencer;
import org.junit.jupiter.api.Test;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LinePositionsTest {

    /**
     * Each recorded position is shown by its first two values only; the expectations read them as
     * byte offset and delimiter length, e.g. ';' in "a;b--c" gives [1, 1].
     */
    static String found(Sequencer s) {
        StringBuilder sb = new StringBuilder();
        for (long[] p : s.positions()) {
            sb.append(Arrays.toString(Arrays.copyOf(p, 2)));
        }
        return sb.toString();
    }

    /** Reads all of data, by blocks of 3 bytes or byte by byte, through a DelimitedInputStream. */
    static String scan(byte[] data, Sequencer s, boolean blocks) throws IOException {
        DelimitedInputStream in = new DelimitedInputStream(new ByteArrayInputStream(data));
        in.setDelimiter(s);
        // The empty loop only drives reading. Tests call this both by blocks and byte by byte, and
        // both ways must record the same positions.
        while ((blocks ? in.read(new byte[3]) : in.read()) != -1) {
        }
        return found(s);
    }

    static String lines(String text, String enc) throws IOException {
        LNR r = new LNR(new ByteArrayInputStream(text.getBytes(enc)), enc);
        StringBuilder sb = new StringBuilder();
        for (String l = r.readLine(); l != null; l = r.readLine()) {
            // Each line is followed by its bounds; the end excludes the line break, so "ab\ncd\n"
            // gives ab[0, 2]cd[3, 5].
            sb.append(l).append(Arrays.toString(r.getLineBounds()));
        }
        return sb.toString();
    }

    @Test
    void jobI2() throws IOException {
        ByteSequencer semi = new ByteSequencer(';');
        MultiByteSequencer dash = new MultiByteSequencer("--".getBytes());
        DelimitedInputStream in = new DelimitedInputStream(new ByteArrayInputStream("a;b--c".getBytes()));
        in.setDelimiter(new CompositeSequencer(semi, dash));
        // All six bytes come through in one read, so delimiters are recorded, not removed from the
        // data.
        assertEquals(6, in.read(new byte[10]));
        assertEquals(6, in.getPos());
        // Each member of the CompositeSequencer records its own matches: ';' at offset 1, and "--"
        // at offset 3 with length 2.
        assertEquals("[1, 1]", found(semi));
        assertEquals("[3, 2]", found(dash));

        PositionedLineNumberReader p = new PositionedLineNumberReader(new ByteArrayInputStream("ab\ncd".getBytes()), "UTF-8");
        assertEquals("ab", p.readLine());
        assertEquals("cd", p.readLine());
        assertEquals(2, p.getLineNumber());
        // The last line has no line break and is still returned; only after it does readLine give
        // null.
        assertEquals(null, p.readLine());

        assertEquals("ab[0, 2]cd[3, 5]", lines("ab\ncd\n", "UTF-8"));
    }

    @Test
    void firstPosOfLinesAfterPairAndEmptyLine() throws IOException {
        PositionedLineNumberReader p = new PositionedLineNumberReader(new ByteArrayInputStream("ab\ncd\r\nef\n\ngh".getBytes()), "UTF-8");
        StringBuilder sb = new StringBuilder();
        for (String l = p.readLine(); l != null; l = p.readLine()) {
            sb.append(l).append(':').append(p.getFirstPos()).append(' ');
        }
        // "\r\n" counts as one break of two bytes, so ef starts at 3 + 2 + 2 = 7, the empty line
        // at 10 and gh at 11.
        assertEquals("ab:0 cd:3 ef:7 :10 gh:11 ", sb.toString());
    }

    @Test
    void closeClosesInput() throws IOException {
        boolean[] closed = {false};
        PositionedLineNumberReader p = new PositionedLineNumberReader(new ByteArrayInputStream("ab".getBytes()) {
            public void close() {
                closed[0] = true;
            }
        }, "UTF-8");
        p.readLine();
        p.close();
        assertTrue(closed[0]);
    }

    @Test
    void crlfRunsAreAdjacentEndIsRecordedAndResetAddsNothing() throws IOException {
        // A CR LF pair is one delimiter of length 2, a lone '\r' or '\n' has length 1, and the end
        // of input is recorded as length 0 at offset 8.
        assertEquals("[1, 2][4, 1][6, 1][8, 0]", scan("a\r\nb\nc\rd".getBytes(), new CRLFSequencer(), true));
        assertEquals("[1, 2][4, 1][6, 1][8, 0]", scan("a\r\nb\nc\rd".getBytes(), new CRLFSequencer(), false));

        DelimitedInputStream in = new DelimitedInputStream(new BufferedInputStream(new ByteArrayInputStream("a\nb\nc".getBytes())));
        CRLFSequencer s = new CRLFSequencer();
        in.setDelimiter(s);
        // Bytes read again after reset must not record their delimiters a second time, so each
        // position appears once.
        in.mark(10);
        in.read(new byte[2]);
        in.reset();
        while (in.read() != -1) {
        }
        assertEquals("[1, 1][3, 1][5, 0]", found(s));
    }

    @Test
    void byteFFIsData() throws IOException {
        // read() gives 255 for byte 0xFF, so a 0xFF taken as -1 would end the stream early and
        // drop the later positions.
        byte[] data = {'a', (byte) 0xFF, '\n', 'b', '\n'};
        assertEquals("[2, 1][4, 1][5, 0]", scan(data, new CRLFSequencer(), true));
        assertEquals("[2, 1][4, 1][5, 0]", scan(data, new CRLFSequencer(), false));
        assertEquals("[1, 1]", scan(data, new ByteSequencer(0xFF), true));
        assertEquals("[1, 1]", scan(data, new ByteSequencer(0xFF), false));
    }

    @Test
    void multiByteRetriesAfterMismatch() throws IOException {
        // After a mismatch the scan restarts inside the bytes already matched: in "aab" the second
        // 'a' begins the match at 1.
        assertEquals("[1, 2]", scan("aab".getBytes(), new MultiByteSequencer("ab".getBytes()), true));
        assertEquals("[1, 3]", scan("aaab".getBytes(), new MultiByteSequencer("aab".getBytes()), false));
        // The prefix "abab" overlaps itself, so the match of "ababc" starts at 2, not 0.
        assertEquals("[2, 5]", scan("abababc".getBytes(), new MultiByteSequencer("ababc".getBytes()), true));
        byte[] ff = {1, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE};
        // The second 0xFF breaks the first try and must start the match at 2.
        assertEquals("[2, 2]", scan(ff, new MultiByteSequencer(new byte[]{(byte) 0xFF, (byte) 0xFE}), true));
        assertEquals("[2, 2]", scan(ff, new MultiByteSequencer(new byte[]{(byte) 0xFF, (byte) 0xFE}), false));
    }

    @Test
    void multiByteCandidatesAfterMatch() throws IOException {
        MultiByteSequencer s = new MultiByteSequencer("ab".getBytes());
        scan("xab".getBytes(), s, true);
        // A full match leaves no partial candidate open.
        assertEquals(false, s.hasCandidates());
        s = new MultiByteSequencer(true, "a".getBytes(), "xy".getBytes());
        // The trailing 'x' is a partial match of "xy", so a candidate is still open after the
        // input ends.
        scan("ax".getBytes(), s, true);
        assertEquals(true, s.hasCandidates());
    }

    @Test
    void lnrLineBounds() throws IOException {
        assertEquals("ab[0, 2]cd[3, 5]ef[7, 9]", lines("ab\ncd\r\nef\n", "UTF-8"));
        assertEquals("ab[0, 2]cd[3, 5]", lines("ab\ncd", "UTF-8"));
        // Bounds count bytes of the given charset; in ISO-8859-1 the character ÿ is one byte, so b
        // starts at 3.
        assertEquals("\u00ffa[0, 2]b[3, 4]", lines("\u00ffa\nb\n", "ISO-8859-1"));
    }
}
