/*
 * Converts objects to and from separator-delimited text lines. Subclasses name the fields and
 * supply the two data methods that map one object to its field strings and back. loadCSV reads
 * UTF-8 lines, skips empty and comment lines, splits each on the separator (a regular expression,
 * tab by default) and passes the fields through the context's fixBeforeConvertLoaded before data.
 * saveCSV writes a "#" header of the names, then one line per object, each value followed by the
 * separator. A CSVContext holds per-field aliases, formats and types; SmartCSVContext detects
 * column order from a header line and reorders fields on load and save, so files with reordered or
 * partial columns still load.
 */
package com.minolio.common.io;

import com.minolio.common.CommonTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CSV-formatter: converts entities to/from separated text lines using named fields.
 *
 * Also supports work with headers - so data can change w/o affecting data-processing logic
 *
 */
public abstract class CSVAdapter<T> {
    /**
     * Used as a regular expression by String.split in loadCSV, tryRemap and the indexer context.
     */
    private String separator = "\t";

    public abstract String[] names();

    public abstract String[] data(T t, CSVContext<T> ctx);

    public abstract T data(String[] ss, CSVContext<T> ctx);

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public String separator() {
        return separator;
    }

    /**
     * Returns the position in names(), the first one if a name repeats, or -1 for null or an
     * unknown name.
     */
    public int nameIndex(String name) {
        if (name == null) {
            return -1;
        }
        String[] ss = names();
        for (int i = 0; i < ss.length; i++) {
            if (name.equals(ss[i])) {
                return i;
            }
        }
        return -1;
    }

    public List<T> loadCSV(InputStream is, CSVContext<T> ctx) throws IOException {
        List<T> result = new ArrayList<T>();
        LineNumberReader lnr = new LineNumberReader(new InputStreamReader(is, "UTF-8"));
        if (ctx == null) {
            // A fresh context is made per call when none is given; initContext runs on every call,
            // including on supplied contexts.
            ctx = createContext(this);
        }
        initContext(ctx);

        String s = null;
        while ((s = lnr.readLine())!= null) {
            // Empty lines are skipped before the comment check, so a SmartCSVContext never tries
            // them as a header.
            if (s.isEmpty()) {
                continue;
            }
            if (ctx.checkIfComment(s)) {
                continue;
            }
            // split drops trailing empty strings, so "a\tb\t\t" yields two fields; data must
            // accept arrays shorter than names().
            String[] ss = s.split(ctx.csv.separator());
            ss = ctx.fixBeforeConvertLoaded(ss);
            T t = ctx.csv.data(ss, ctx);
            // A null result drops the line without error.
            if (t != null) {
                result.add(t);
            }
        }
        // Closing the reader also closes the supplied stream.
        lnr.close();
        return result;
    }

    public void saveCSV(OutputStream os, Iterable<T> objs, CSVContext<T> ctx) throws IOException {
        Writer wr = new OutputStreamWriter(os, "UTF-8");
        if (ctx == null) {
            ctx = createContext(this);
        }
        initContext(ctx);
        // the separator is a regular expression: a character escaped in it is written plain
        String sep = ctx.csv.separator().replaceAll("\\\\([^a-zA-Z0-9])", "$1");

        StringBuilder sb = new StringBuilder();
        // Each name is followed by the separator, so a tab header reads "#id\tname\t"; on load the
        // trailing empty field is dropped by split and the leading "#" marks the line as a
        // comment.
        sb.append("#");
        // Names go through fixBeforeSave like the values, so the header lists the same columns in
        // the same order as the data lines.
        for (String s : ctx.fixBeforeSave(ctx.csv.names())) {
            sb.append(s);
            sb.append(sep);
        }
        sb.append("\n");
        wr.write(sb.toString());

        for (T obj : objs) {
            String[] values = ctx.csv.data(obj, ctx);
            // A null array from fixBeforeSave skips the object.
            values = ctx.fixBeforeSave(values);
            if (values != null) {
                sb.delete(0, sb.length());

                for (String s: values) {
                    sb.append(s);
                    sb.append(sep);
                }
                sb.append("\n");
                wr.write(sb.toString());
            }
        }
        // Closing the writer flushes it and closes the supplied stream.
        wr.close();
    }

    /**
     * SmartCSVAdapter overrides this to hand out a SmartCSVContext.
     */
    public CSVContext<T> createContext(CSVAdapter<T> csv) {
        return new CSVContext<T>(csv);
    }

    /**
     * Hook to customize the context before loading/saving, e.g. by setting
     * formats, aliases or types per field.
     *
     * @param ctx - CSV context object - now you can add extra stuff per field
     */
    public void initContext(CSVContext<T> ctx) {
    }

    /**
     *  Container to store extra information about each CSV field: formats, aliases and types.
     *
     */
    public static class CSVContext<T> {
        /**
         * Source of names() and separator() for the field lookups and header detection.
         */
        CSVAdapter<T> csv;
        private Map<String, String> aliases = new HashMap<String, String>();
        private Map<String, Format> formats = new HashMap<String, Format>();
        private Map<String, Class> types = new HashMap<String, Class>();

        public CSVContext(CSVAdapter<T> csv) {
            this.csv = csv;
        }

        public boolean checkIfComment(String s) {
            // Only a leading "#" marks a comment here.
            return s.startsWith("#");
        }

        public String[] fixBeforeSave(String[] ss) {
            return ss;
        }

        public String[] fixBeforeConvertLoaded(String[] ss) {
            return ss;
        }

        public Map<String, String> getAliases() {
            return aliases;
        }

        public void setAliases(Map<String, String> aliases) {
            this.aliases = aliases;
        }

        public Map<String, Format> getFormats() {
            return formats;
        }

        public void setFormats(Map<String, Format> formats) {
            this.formats = formats;
        }

        public Map<String, Class> getTypes() {
            return types;
        }

        public void setTypes(Map<String, Class> types) {
            this.types = types;
        }

        /**
         * Converts through CommonTools.toValue when a type is registered for the name; otherwise
         * returns the value unchanged. The return type is taken from the caller's assignment.
         */
        public <T> T convert(String name, Object value) {
            if (name != null && getTypes().containsKey(name)) {
                Class cl = getTypes() != null ? getTypes().get(name) : null;
                return (T)CommonTools.toValue(value, cl);
            } else {
                return (T)value;
            }
        }

        /**
         * The index is a position in names(); an index outside it throws
         * ArrayIndexOutOfBoundsException.
         */
        public Format getFormat(int index) {
            return getFormat(csv.names()[index]);
        }

        public Format getFormat(String name) {
            if (name != null && getFormats() != null) {
                return getFormats().get(name);
            }
            return null;
        }

        public Class getType(int index) {
            return getType(csv.names()[index]);
        }

        public Class getType(String name) {
            if (name != null && getTypes() != null) {
                return getTypes().get(name);
            }
            return null;
        }
    }

    public static abstract class SmartCSVAdapter<T> extends CSVAdapter<T> {

        public CSVContext createContext(CSVAdapter csv) {
            return new SmartCSVContext(csv);
        }
    }

    public static class SmartCSVContext<T> extends CSVContext<T> {
        /**
         * namesRemapped[i] is the file column holding names()[i], or -1 if absent;
         * reverseNamesRemapped lists the names() indexes found, in order.
         */
        private int[] namesRemapped;
        private int[] reverseNamesRemapped;

        public SmartCSVContext(CSVAdapter<T> csv) {
            super(csv);
        }

        @Override
        public String[] fixBeforeConvertLoaded(String[] ss) {
            // With names() {"id","name","age"} and header "#age\tid", the mapping is {1,-1,0}, so
            // the line "30\t7" becomes {"7",null,"30"}.
            if (getNamesRemapped() != null) {
                String[] ss2 = new String[getNamesRemapped().length];
                for (int i = 0; i < getNamesRemapped().length; i++) {
                    int idx = getNamesRemapped()[i];
                    // Fields with no column, or whose column lies past the end of the split line,
                    // stay null.
                    if (idx >= 0 && idx < ss.length) {
                        ss2[i] = ss[idx];
                    }
                }
                return ss2;
            } else {
                return ss;
            }
        }

        @Override
        public String[] fixBeforeSave(String[] ss) {
            ss = super.fixBeforeSave(ss);
            if (getNamesRemapped() != null) {
                // Keeps only the found fields, in names() order rather than file order: with the
                // mapping above, {"7","Ann","30"} is saved as {"7","30"}.
                String[] ss2 = new String[reverseNamesRemapped.length];
                for (int i = 0; i < ss2.length; i++) {
                    int idx = reverseNamesRemapped[i];
                    ss2[i] = ss[idx];
                }
                ss = ss2;
            }
            return ss;
        }

        @Override
        public boolean checkIfComment(String s) {
            // A comment line is always skipped; the remap attempt only adds a mapping.
            boolean result = super.checkIfComment(s);
            if (result) {
                // comment line may be a header: try to detect column order
                if (getNamesRemapped() == null) {
                    // The first comment whose fields match any name fixes the mapping; later
                    // comments cannot change it.
                    tryRemap(s, csv);
                }
            } else {
                // first non-comment line may be a header too: if it was recognized, skip it as data
                if (getNamesRemapped() == null) {
                    // A first non-comment line in which any field equals a name or alias is taken
                    // as the header and reported as a comment, so it is not converted as data.
                    tryRemap(s, csv);
                    if (getNamesRemapped() != null) {
                        result = true;
                    }
                }
            }
            return result;
        }

        /**
         * Does nothing once a mapping exists. A line that matches no name is ignored.
         */
        public void tryRemap(String s, CSVAdapter csv) {
            // Once a mapping exists the line is not examined again.
            if (namesRemapped != null) {
                return;
            }

            boolean inComment = false;
            // The "#" is removed so the first header field can match a name.
            if (s.startsWith("#")) {
                s = s.substring(1);
                inComment = true;
            }
            String[] ns = csv.names();
            String[] ss = s.split(csv.separator());

            boolean detected = false;

            int[] mp = new int[ns.length];
            for (int i = 0; i < mp.length; i++) {
                mp[i] = -1;
            }
            for (int i = 0; i < ns.length; i++) {
                for (int j = 0; j < ss.length; j++) {
                    // Each name takes the first matching column; one match anywhere is enough to
                    // accept the mapping, and unmatched names keep -1.
                    if (matchName(ns[i], ss[j])) {
                        mp[i] = j;
                        detected = true;
                        break;
                    }
                }
            }
            if (detected) {
                setNamesRemapped(mp);
            }
        }

        /**
         * Matches exactly, or through the aliases map from header text to field name: aliases
         * {"ID":"id"} lets the header field "ID" match the name "id".
         */
        public boolean matchName(String name, String value) {
            if (name == null || value == null) {
                return false;
            }
            boolean result = name.equals(value);
            if (! result && getAliases() != null) {
                String v = getAliases().get(value);
                if (v != null) {
                    result = name.equals(v);
                }
            }

            return result;
        }

        public int[] getNamesRemapped() {
            return namesRemapped;
        }

        /**
         * Also builds the reverse list: the names() indexes that were found, in order.
         */
        public void setNamesRemapped(int[] namesRemapped) {
            // The mapping {1,-1,0} gives the reverse list {0,2}.
            this.namesRemapped = namesRemapped;
            if (this.namesRemapped != null) {
                reverseNamesRemapped = new int[namesRemapped.length];
                int idx = 0;
                for (int i = 0; i < namesRemapped.length; i++) {
                    if (namesRemapped[i] >= 0) {
                        reverseNamesRemapped[idx] = i;
                        idx++;
                    }
                }
                // Trimmed to the number of found fields.
                reverseNamesRemapped = Arrays.copyOf(reverseNamesRemapped, idx);
            } else {
                reverseNamesRemapped = null;
            }
        }
    }
}
