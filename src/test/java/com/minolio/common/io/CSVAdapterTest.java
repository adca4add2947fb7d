/*
 * Tests CSVAdapter saving and loading of tab-separated text through Rows, a SmartCSVAdapter whose
 * records are lists of the fields a, b and c. The load and save helpers go through UTF-8 bytes
 * with a null context. The expected text shows the saved format: a header line starting with "#"
 * that lists the names, one line per row, and every field followed by the separator, the last one
 * included. The smart mapping cases check how header names place columns and how types and formats
 * are matched to names.
 */
package com.minolio.common.io;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CSVAdapterTest {

    /** Rows are the fields a, b, c in names() order. */
    static class Rows extends CSVAdapter.SmartCSVAdapter<List<String>> {
        public String[] names() {
            return new String[]{"a", "b", "c"};
        }

        public String[] data(List<String> t, CSVContext<List<String>> ctx) {
            return t.toArray(new String[0]);
        }

        public List<String> data(String[] ss, CSVContext<List<String>> ctx) {
            // copyOf pads a short row with nulls and cuts a long one down, so every record has
            // exactly three entries.
            return Arrays.asList(Arrays.copyOf(ss, 3));
        }
    }

    static List<List<String>> load(CSVAdapter<List<String>> csv, String text) throws IOException {
        return csv.loadCSV(new ByteArrayInputStream(text.getBytes("UTF-8")), null);
    }

    static String save(CSVAdapter<List<String>> csv, List<List<String>> rows) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        csv.saveCSV(os, rows, null);
        return os.toString("UTF-8");
    }

    static String show(List<List<String>> rows) {
        StringBuilder sb = new StringBuilder();
        for (List<String> r : rows) {
            sb.append(r);
        }
        return sb.toString();
    }

    @Test
    void jobI3() throws IOException {
        Rows csv = new Rows();
        String text = save(csv, List.of(List.of("1", "2", "3"), List.of("4", "5", "6")));
        assertEquals("#a\tb\tc\t\n1\t2\t3\t\n4\t5\t6\t\n", text);
        assertEquals("[1, 2, 3][4, 5, 6]", show(load(csv, text)));
    }

    @Test
    void emptyEdgeFieldsSurviveRoundTrip() throws IOException {
        Rows csv = new Rows();
        // The empty first field must still be there after saving and loading, rather than being
        // dropped or shifting x and y left.
        assertEquals("[, x, y]", show(load(csv, save(csv, List.of(List.of("", "x", "y"))))));
    }

    @Test
    void escapedSeparatorIsSavedPlain() throws IOException {
        Rows csv = new Rows();
        // The separator is given as the escaped pattern "\\|", but the saved text uses a plain "|"
        // and loads back the same.
        csv.setSeparator("\\|");
        String text = save(csv, List.of(List.of("1", "2", "3")));
        assertEquals("#a|b|c|\n1|2|3|\n", text);
        assertEquals("[1, 2, 3]", show(load(csv, text)));
    }

    @Test
    void smartMapping() throws IOException {
        // Header columns are placed by name into names() order: a gets 2, c gets 1, and b, absent
        // from the header, stays null.
        assertEquals("[2, null, 1]", show(load(new Rows(), "#c\ta\n1\t2\n")));
        // The empty first header name matches no field, so its value is dropped while a and b take
        // 2 and 3.
        assertEquals("[2, 3, null]", show(load(new Rows(), "#\ta\tb\n1\t2\t3\n")));
        // Without a header line, fields are taken by position.
        assertEquals("[1, 2, 3][4, 5, 6]", show(load(new Rows(), "1\t2\t3\n4\t5\t6\n")));
        Rows csv = new Rows();
        csv.setSeparator(" ");
        CSVAdapter.CSVContext<List<String>> ctx = csv.createContext(csv);
        ctx.getTypes().put("a", Integer.class);
        ctx.getFormats().put("a", new DecimalFormat("0.0"));
        csv.loadCSV(new ByteArrayInputStream("b a\n1 2\n".getBytes()), ctx);
        // The type and format set for "a" by name are found at index 0, and index 1, for b, which
        // was given none, has a null type.
        assertEquals(Integer.class, ctx.getType(0));
        assertEquals(new DecimalFormat("0.0"), ctx.getFormat(0));
        assertEquals(null, ctx.getType(1));

        CSVAdapter.CSVContext<List<String>> wide = csv.createContext(csv);
        // Of the header names x, y, z and a, only a is known, so a row reads [4, null, null], and
        // saving with the same context writes just the a column.
        List<List<String>> rows = csv.loadCSV(new ByteArrayInputStream("#x y z a\n1 2 3 4\n".getBytes()), wide);
        assertEquals("[4, null, null]", show(rows));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        csv.saveCSV(os, rows, wide);
        assertEquals("#a \n4 \n", os.toString());
    }
}
