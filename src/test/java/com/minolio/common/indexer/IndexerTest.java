/*
 * Tests Indexer, which records the byte offset and size of each record in a data file. The tests
 * cover its SubIndexer view, the single-line, multi-line and tab-separated builder contexts, and
 * saving and loading the index. PseudoRandomAccessFile seeking is also checked over plain files,
 * gzip files and URL streams. file() writes each data set to a fresh numbered file in the
 * temporary directory. index() builds an index without saving it and renders every entry as
 * "[off+size]", so the expected bounds compare as a single string.
 */
package com.minolio.common.indexer;

import com.minolio.common.io.CSVAdapter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class IndexerTest {
    @TempDir
    File dir;
    /**
     * Counter that gives each file() call a distinct name inside the test's temporary directory.
     */
    int files;

    File file(byte[] data) throws Exception {
        File f = new File(dir, "d" + (files++) + ".txt");
        Files.write(f.toPath(), data);
        return f;
    }

    static String bounds(Indexer<?> ix) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ix.getIndexerEntriesCount(); i++) {
            sb.append("[" + ix.getIndexerEntry(i).off + "+" + ix.getIndexerEntry(i).size + "]");
        }
        return sb.toString();
    }

    String index(String data, IndexerBuilderContext ctx) throws Exception {
        Indexer<?> ix = new Indexer<>(file(data.getBytes(StandardCharsets.UTF_8)), ctx);
        // Saving is turned off so these indexes write no index file next to the data.
        ix.setSaveIndexOnInit(false);
        ix.init();
        return bounds(ix);
    }

    /**
     * Maps each parsed row to an entry whose props hold the fields under "a", "b" and "c" by
     * position, in insertion order.
     */
    static CSVAdapter<IndexerEntry> csv = new CSVAdapter<IndexerEntry>() {
        public String[] names() {
            return new String[]{"a", "b", "c"};
        }

        public String[] data(IndexerEntry t, CSVContext<IndexerEntry> ctx) {
            return null;
        }

        public IndexerEntry data(String[] ss, CSVContext<IndexerEntry> ctx) {
            IndexerEntry e = new IndexerEntry();
            e.props = new LinkedHashMap<>();
            for (int i = 0; i < ss.length; i++) {
                e.props.put(names()[i], ss[i]);
            }
            return e;
        }
    };

    // job I8: build, save, reload and read records, and a filtered sub-index
    @Test
    void indexesAndReadsRecords() throws Exception {
        File f = file("alpha\nbeta\ngamma\n".getBytes(StandardCharsets.UTF_8));
        Indexer<IndexerEntry> ix = new Indexer<>(f, new SingleLineIndexerBuilderContext<>());
        ix.open();
        try {
            assertEquals("beta", ix.getDataAsString(ix.getIndexerEntry(1)));
            // The filter keeps entries five bytes long, alpha at 0 and gamma at 11, so position 1
            // of the sub-index is gamma.
            Indexer.SubIndexer<IndexerEntry> sub = new Indexer.SubIndexer<>(ix, e -> e.size == 5);
            assertEquals(2, sub.getIndexerEntriesCount());
            assertEquals("gamma", sub.getDataAsString(sub.getIndexerEntry(1)));
        } finally {
            ix.close();
        }
        // Once the indexer is closed its index file must exist, and a second Indexer built from
        // the data file and that index file must reproduce the same bounds.
        assertTrue(ix.getIndexFile().exists());
        Indexer<IndexerEntry> loaded = new Indexer<>(f, ix.getIndexFile());
        loaded.init();
        // Sizes leave out the line end: alpha covers 0 to 4, beta starts at 6 after the newline,
        // and gamma starts at 11.
        assertEquals("[0+5][6+4][11+5]", bounds(loaded));
    }

    // item 6: single-line positions without a final newline, after CRLF, with Latin-1 bytes
    @Test
    void singleLinePositions() throws Exception {
        // A last line with no newline is still indexed, as beta at 6 with size 4.
        assertEquals("[0+5][6+4]", index("alpha\nbeta", new SingleLineIndexerBuilderContext<>()));
        // "bb\r\n" starts at 3, and its size of 2 leaves out both the carriage return and the
        // newline, so "cc" starts at 7.
        assertEquals("[0+2][3+2][7+2]", index("aa\nbb\r\ncc\n", new SingleLineIndexerBuilderContext<>()));
        Indexer<?> ix = new Indexer<>(file("caf\u00ff\nbar\nbaz\n".getBytes(StandardCharsets.ISO_8859_1)),
                new SingleLineIndexerBuilderContext<>());
        ix.setSaveIndexOnInit(false);
        ix.init();
        assertEquals("[0+4][5+3][9+3]", bounds(ix));
    }

    // item 7: the last multi-line record runs to the end of data
    @Test
    void multiLineLastRecord() throws Exception {
        // The "junk" line before the first ">" is not a record. ">A\nx\n" starts at 5 with size 5,
        // and the final record ">B\ny\nz\n" runs to the end of the data, 7 bytes.
        assertEquals("[5+5][10+7]", index("junk\n>A\nx\n>B\ny\nz\n", new MultiLineIndexerBuilderContext(">")));
        // A last record holding only its header line, ">B\n", still counts: 3 bytes at offset 5.
        assertEquals("[0+5][5+3]", index(">A\nx\n>B\n", new MultiLineIndexerBuilderContext(">")));
    }

    // CSV context keeps an empty first field
    @Test
    void csvEmptyEdgeField() throws Exception {
        // The line begins with the separator, so the first field is the empty string and must be
        // kept, leaving "x" and "y" under b and c.
        Indexer<IndexerEntry> ix = new Indexer<>(file("\tx\ty\n".getBytes(StandardCharsets.UTF_8)),
                new SingleLineIndexerBuilderContext.CSVIndexerBuilderContext<>(csv));
        ix.setSaveIndexOnInit(false);
        ix.init();
        assertEquals(Map.of("a", "", "b", "x", "c", "y"), ix.getIndexerEntry(0).props);
    }

    // item 8: entries with props survive a save and a load; unreadable index lines are skipped
    @Test
    void propsSurviveSaveAndLoad() throws Exception {
        // The fields hold a colon, a URL, a comma and double quotes, and all of them must come
        // back unchanged after the index is saved and loaded.
        File f = file("12:30\thttp://x\ty,\"{z}\"\n4\t5\t6\n".getBytes(StandardCharsets.UTF_8));
        Indexer<IndexerEntry> ix = new Indexer<>(f, new SingleLineIndexerBuilderContext.CSVIndexerBuilderContext<>(csv));
        ix.init();
        // Appends a second gzip member holding a garbage line to the saved index. Loading must
        // skip that line and still yield exactly two entries.
        try (GZIPOutputStream os = new GZIPOutputStream(new FileOutputStream(ix.getIndexFile(), true))) {
            os.write("\ngarbage\n".getBytes(StandardCharsets.UTF_8));
        }
        Indexer<IndexerEntry> loaded = new Indexer<>(f, ix.getIndexFile());
        loaded.loadIndex();
        assertEquals(2, loaded.getIndexerEntriesCount());
        assertEquals(Map.of("a", "12:30", "b", "http://x", "c", "y,\"{z}\""), loaded.getIndexerEntry(0).props);
        // The second entry must be equal to the original after the round trip.
        assertEquals(ix.getIndexerEntry(1), loaded.getIndexerEntry(1));
    }

    // item 9: seeking past the end of a gz file stops at the end
    @Test
    void seekPastEndOfGz() throws Exception {
        File f = new File(dir, "d.gz");
        try (GZIPOutputStream os = new GZIPOutputStream(new FileOutputStream(f))) {
            os.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        PseudoRandomAccessFile praf = new PseudoRandomAccessFile(f);
        try {
            // The preemptive timeout fails the test if a seek past the end of the decompressed
            // data never returns, and the read that follows must report end of data.
            assertTimeoutPreemptively(Duration.ofSeconds(2), () -> praf.seek(100));
            assertEquals(-1, praf.read(new byte[3], 0, 3));
            // Seeking back to byte 1 of "hello" after going past the end must still allow a normal
            // read.
            praf.seek(1);
            byte[] buf = new byte[3];
            assertEquals(3, praf.read(buf, 0, 3));
            assertEquals("ell", new String(buf, StandardCharsets.UTF_8));
        } finally {
            praf.close();
        }
    }

    // items 66 and 98: a read at the end of data gives -1, in file and stream mode; a backward
    // seek closes the stream it leaves
    @Test
    void readAtEndAndSeekBack() throws Exception {
        PseudoRandomAccessFile praf = new PseudoRandomAccessFile(file("abc".getBytes(StandardCharsets.UTF_8)));
        praf.seek(3);
        assertEquals(-1, praf.read(new byte[2], 0, 2));
        praf.close();
        // Holds the number of streams the URL handler has opened and not yet closed.
        AtomicInteger open = new AtomicInteger();
        // A URL with its own handler serves "abc" from memory and tracks stream opens and closes
        // without touching the network.
        URL url = new URL(null, "mem:abc", new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                return new URLConnection(u) {
                    public void connect() {
                    }

                    public InputStream getInputStream() {
                        open.incrementAndGet();
                        return new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8)) {
                            public void close() {
                                open.decrementAndGet();
                            }
                        };
                    }
                };
            }
        });
        praf = new PseudoRandomAccessFile(url);
        praf.seek(3);
        assertEquals(-1, praf.read(new byte[2], 0, 2));
        // Seeking back from the end must close the used-up stream before the new one is opened, so
        // only one stays open, and close must bring the count to zero.
        praf.seek(1);
        assertEquals(1, open.get());
        praf.close();
        assertEquals(0, open.get());
    }
}
