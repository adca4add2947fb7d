/*
 * Reads a resource line by line and turns each accepted line into an IndexerEntry holding that
 * line's offset and length as reported by LNR.getLineBounds. init opens the stream (gzip is
 * detected from content) and must run before nextIndexerEntry, and done closes it. isValidEntry
 * filters lines and newEntry builds the entry. The nested CSV variant also skips comment lines and
 * builds entries from the parsed fields of a CSVAdapter, through a context created lazily and
 * dropped on init, done and setAdapter. Extra tasks form a first-in, first-out queue of Runnables
 * drained through nextExtraTask.
 */
package com.minolio.common.indexer;

import com.minolio.common.io.CSVAdapter;
import com.minolio.common.io.CommonIOTools;
import com.minolio.common.io.LNR;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SingleLineIndexerBuilderContext<T extends IndexerEntry> implements IndexerBuilderContext<T> {
    LNR lnr;
    /**
     * Emptied by init; addExtraTask only accepts tasks while a stream is open.
     */
    List<Runnable> extraTasks = new ArrayList<Runnable>();

    @Override
    public void done() throws IOException {
        if (lnr != null) {
            lnr.close();
            lnr = null;
        }
    }

    @Override
    public T nextIndexerEntry() throws IOException {
        // Requires a prior init, since lnr is only assigned there.
        String s = lnr.readLine();
        if (s != null) {
            // The bounds are used as start and end, so bounds {10, 25} give an entry with off 10
            // and size 15.
            long[] ll = lnr.getLineBounds();
            // Bounds are fetched again after each skipped line so the returned entry describes the
            // accepted line, not the first one read.
            while (s != null && !isValidEntry(s, ll)) {
                s = lnr.readLine();
                ll = lnr.getLineBounds();
            }
            if (s != null) {
                // The line text travels as params[0]; the base newEntry ignores it, and the CSV
                // variant parses it.
                return newEntry(ll[0], ll[1] - ll[0], s);
            }
        }
        return null;
    }

    public boolean isValidEntry(String s, long[] ll) {
        return s != null && ll != null;
    }

    @Override
    public void init(URL url) throws IOException {
        // Drops tasks queued during an earlier run before the new stream is opened.
        extraTasks.clear();
        InputStream is = initStream(url);
        lnr = new LNR(is, "UTF-8");
    }

    @Override
    public InputStream initStream(URL url) throws IOException {
        return CommonIOTools.getIS(url, true);
    }

    @Override
    public boolean isInitialized() {
        return lnr != null;
    }

    @Override
    public T newEntry(long off, long size, Object... params) {
        // The base entry carries only position data; any params are ignored.
        IndexerEntry ie = new IndexerEntry();
        ie.off = off;
        ie.size = size;
        return (T)ie;
    }

    @Override
    public T checkEntry(T ie) {
        return ie;
    }

    @Override
    public T fixRestoredEntry(T ie) {
        return ie;
    }

    @Override
    public boolean hasExtraTasks() {
        return !extraTasks.isEmpty();
    }

    @Override
    public synchronized Runnable nextExtraTask() {
        // Synchronized so that concurrent consumers each remove a distinct task, oldest first.
        return extraTasks.isEmpty() ? null : extraTasks.remove(0);
    }

    @Override
    public void addExtraTask(Runnable run) {
        // Null tasks and tasks offered before init are silently ignored.
        if (run != null && isInitialized()) {
            extraTasks.add(run);
        }
    }

    public static class CSVIndexerBuilderContext<T extends IndexerEntry> extends SingleLineIndexerBuilderContext<T> {
        CSVAdapter adapter;
        /**
         * Built on first use by getAdapterContext and set back to null so each run starts with a
         * fresh context, which matters for contexts that learn column order from a header.
         */
        private CSVAdapter.CSVContext<T> ctx;

        public CSVIndexerBuilderContext() {
        }

        public CSVIndexerBuilderContext(CSVAdapter adapter) {
            this.adapter = adapter;
        }

        public boolean isValidEntry(String s, long[] ll) {
            // For a SmartCSVContext the comment check also tries to detect a header and remap
            // columns as a side effect, so it runs on every candidate line.
            if (s != null && super.isValidEntry(s, ll) && !(getAdapterContext().checkIfComment(s))) {
                return true;
            }
            return false;
        }

        public T newEntry(long off, long size, Object... params) {
            IndexerEntry ie = super.newEntry(off, size, params);
            // Parses the line the same way CSVAdapter.loadCSV does: split on the separator regex,
            // let the context reorder fields, then convert. An adapter result that is an
            // IndexerEntry gets the line's offset and size and replaces the plain entry; any other
            // result leaves the plain entry.
            if (params != null && params.length > 0 && params[0] instanceof String) {
                String s = (String)params[0];
                String[] ss = s.split(adapter.separator());
                ss = getAdapterContext().fixBeforeConvertLoaded(ss);
                Object obj = adapter.data(ss, getAdapterContext());
                if (obj instanceof IndexerEntry) {
                    ((IndexerEntry)obj).off = off;
                    ((IndexerEntry)obj).size = size;
                    ie = (IndexerEntry)obj;
                }
            }
            return (T)ie;
        }

        public T fixRestoredEntry(T ie) {
            return ie;
        }

        public CSVAdapter getAdapter() {
            return adapter;
        }

        public void setAdapter(CSVAdapter adapter) {
            this.adapter = adapter;
            ctx = null;
        }

        @Override
        public void init(URL url) throws IOException {
            ctx = null;
            super.init(url);
        }

        public CSVAdapter.CSVContext<T> getAdapterContext() {
            if (ctx == null && adapter != null) {
                // The adapter is both the factory and the adapter bound to the new context.
                ctx = adapter.createContext(adapter);
            }
            return ctx;
        }

        @Override
        public void done() throws IOException {
            ctx = null;
            super.done();
        }
    }
}
