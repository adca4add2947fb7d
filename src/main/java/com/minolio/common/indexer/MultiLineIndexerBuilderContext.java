/*
 * Splits text data into records, each starting at a line that begins with one of the configured
 * prefixes and running up to the next such line or the end of data. It reads lines through LNR
 * over a DelimitedInputStream. The record being assembled is kept in ie, so each nextIndexerEntry
 * call returns the previous record once the next start line, or the end, is reached. Lines before
 * the first start line belong to no record. init must run before the first call, and done closes
 * the reader.
 */
package com.minolio.common.indexer;

import com.minolio.common.io.CommonIOTools;
import com.minolio.common.io.DelimitedInputStream;
import com.minolio.common.io.LNR;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class MultiLineIndexerBuilderContext implements IndexerBuilderContext<IndexerEntry> {

	LNR lnr;
	DelimitedInputStream dis;
	IndexerEntry ie;
	Collection<String> starts = new LinkedHashSet<String>();
	List<Runnable> extraTasks = new ArrayList<Runnable>();

	/**
	 * Prefixes keep their order and duplicates collapse; with no prefixes no line starts an entry,
	 * so nothing is indexed.
	 */
	public MultiLineIndexerBuilderContext(String... starts) {
		if (starts != null) {
			for (String st : starts) {
				this.starts.add(st);
			}
		}
	}

	@Override
	public void done() throws IOException {
		if (lnr != null) {
			lnr.close();
			lnr = null;
		}
	}

	@Override
	public IndexerEntry nextIndexerEntry() throws IOException {

		IndexerEntry result = null;

		String s = lnr.readLine();

		// Example with prefix "A" and lines A1, x, A2: the first call opens an entry at A1 and
		// recurses. The nested call skips x, closes A1 at A2's start offset and returns it, then
		// opens A2. The next call reads null, closes A2 at the stream position and returns it. A
		// third call returns null.
		if ((s != null) || (ie != null)) {
			long[] ll = lnr.getLineBounds();
			while ((s != null) && !isEntryStart(s)) {
				s = lnr.readLine();
				ll = lnr.getLineBounds();
			}
			// the pending entry ends where the next entry start (or end of data) begins
			if (ie != null) {
				// At end of data all bytes have been read, so the stream position is the end.
				closeEntry(ie, (s != null) ? ll : new long[] { dis.getPos(), dis.getPos() });
				result = ie;
			}
			ie = null;
			if (isEntryStart(s)) {
				ll = lnr.getLineBounds();
				// The size here is only the start line's length; closeEntry replaces it.
				ie = newEntry(ll[0], ll[1] - ll[0], s);
			}
			if ((result == null) && (ie != null)) {
				// The nested call always finds ie set and returns it, so recursion goes at most
				// one level.
				result = nextIndexerEntry();
			}
		}

		return result;

	}

	@Override
	public IndexerEntry newEntry(long off, long size, Object... data) {
		IndexerEntry ie = new IndexerEntry();
		ie.off = off;
		ie.size = size;
		return ie;
	}

	@Override
	public IndexerEntry checkEntry(IndexerEntry ie) {
		return ie;
	}

	@Override
	public IndexerEntry fixRestoredEntry(IndexerEntry ie) {
		return ie;
	}

	public boolean isEntryStart(String s) {
		if (s == null) {
			return false;
		}
		for (String es : starts) {
			if (s.startsWith(es)) {
				return true;
			}
		}
		return false;
	}

	public void closeEntry(IndexerEntry ie, long[] ll) {
		// Size is the next start offset minus this entry's offset, so the entry covers every line
		// up to the next start.
		ie.size = ll[0] - ie.off;
	}

	public IndexerEntry getCurrentEntry() {
		return ie;
	}

	public void clearCurrentEntry() {
		ie = null;
	}

	@Override
	public void init(URL url) throws IOException {
		extraTasks.clear();
		InputStream is = initStream(url);
		lnr = new LNR(dis = new DelimitedInputStream(is), "UTF-8");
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
	public boolean hasExtraTasks() {
		return !extraTasks.isEmpty();
	}

	@Override
	public synchronized Runnable nextExtraTask() {
		return (extraTasks.isEmpty()) ? null : extraTasks.remove(0);
	}

	@Override
	public void addExtraTask(Runnable run) {
		// Tasks offered before init are dropped, and init clears any queued ones.
		if ((run != null) && isInitialized()) {
			extraTasks.add(run);
		}
	}
}
