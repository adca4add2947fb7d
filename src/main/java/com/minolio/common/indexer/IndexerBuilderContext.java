/*
 * Feeds Indexer.buildIndex: init opens the data, nextIndexerEntry yields entries until null,
 * checkEntry may replace or drop each, and done ends the scan; fixRestoredEntry is applied to
 * loaded entries.
 */
package com.minolio.common.indexer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public interface IndexerBuilderContext<T extends IndexerEntry> {

	public T nextIndexerEntry() throws IOException;

	public void init(URL url) throws IOException;

	public InputStream initStream(URL url) throws IOException;

	T newEntry(long off, long size, Object... data);

	T checkEntry(T ie);

	T fixRestoredEntry(T ie);

	public void done() throws IOException;

	public boolean isInitialized();

	public boolean hasExtraTasks();

	public Runnable nextExtraTask();

	public void addExtraTask(Runnable run);
}
