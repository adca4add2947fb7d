/*
 * Indexes records inside a data file or URL as byte ranges (offset, size and optional string
 * properties), so that single records can be read back without rescanning. init either loads a
 * saved index file, if it is no older than the data, or builds one by pulling entries from an
 * IndexerBuilderContext and running the context's extra tasks on a thread pool, then saves it.
 * open runs init and then opens a PseudoRandomAccessFile, which getData and getDataAsString need.
 * SubIndexer is a view over a subset of another indexer's entries and delegates reads to it.
 */
package com.minolio.common.indexer;

import com.minolio.common.CommonTools;
import com.minolio.common.io.CommonIOTools;
import com.minolio.common.io.LNR;
import com.minolio.common.process.impl.TasksExecutor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Indexer<T extends IndexerEntry> {

	public static interface IndexerFilter<T extends IndexerEntry> {

		boolean matches(T entry);
	}

	/**
	 * Cleared and refilled by loadIndex and buildIndex, and written out by saveIndex.
	 */
	List<T> entries = new ArrayList<T>();
	private URL dataURL;

	private File indexFile;

	/**
	 * Data file's lastModified time at the last build; init returns at once while it still
	 * matches.
	 */
	long initialized;

	private boolean saveIndexOnInit = true;
	private boolean saveAsync = false;

	private IndexerBuilderContext<T> builderContext;

	/**
	 * Set by open and reset to null by close; the read methods return null while it is null.
	 */
	PseudoRandomAccessFile praf;

	TasksExecutor pool = new TasksExecutor();

	private Indexer() {
	}

	public Indexer(URL url) {
		dataURL = url;
	}

	/**
	 * If the file cannot be turned into a URL, dataURL stays null and init later throws
	 * IOException.
	 */
	public Indexer(File file) {
		try {
			dataURL = file.toURI().toURL();
		} catch (IOException ioe) {
		}
	}

	public Indexer(URL url, IndexerBuilderContext<T> ctx) {
		dataURL = url;
		builderContext = ctx;
	}

	public Indexer(File file, IndexerBuilderContext<T> ctx) {
		try {
			dataURL = file.toURI().toURL();
		} catch (IOException ioe) {
		}
		builderContext = ctx;
	}

	public Indexer(URL url, File idx) {
		dataURL = url;
		indexFile = idx;
	}

	public Indexer(File file, File idx) {
		try {
			dataURL = file.toURI().toURL();
		} catch (IOException ioe) {
		}
		indexFile = idx;
	}

	public void log(String msg) {
		System.out.println("[" + System.currentTimeMillis() + ", " + Thread.currentThread().getName() + "] " + msg);
	}

	public void open() throws IOException {
		init();
		if (praf == null) {
			praf = new PseudoRandomAccessFile(getDataURL());
			praf.open();
		}
	}

	public void close() throws IOException {
		if (praf != null) {
			try {
				praf.close();
				praf = null;
			} catch (Throwable throwable) {
				praf = null;
			}
		}
	}

	/**
	 * For a non-file URL dataFile stays null, so the freshness check is skipped and every call
	 * reloads or rebuilds.
	 */
	public void init() throws IOException {

		File dataFile = null;

		try {
			// Throws for null dataURL or non-file URLs; both are caught, and a null dataURL then
			// fails the check below.
			dataFile = new File(dataURL.toURI());
		} catch (Throwable ioe) {
		}

		if ((dataURL == null) || ((dataFile != null) && !dataFile.exists())) {
			throw new IOException("No data file or not a file: " + getDataURL());
		}

		if ((dataFile != null) && (initialized == dataFile.lastModified())) {
			return;
		}

		entries.clear();

		long s = System.currentTimeMillis();

		try {

			// A saved index is used if it exists and is at least as new as the data file, or
			// whenever the data is not a local file; any load failure falls back to a full build.
			if (getIndexFile().exists() && ((dataFile == null) || (getIndexFile().lastModified() >= dataFile.lastModified()))) {
				try {
					loadIndex();
					return;
				} catch (Throwable th) {
				}
			}

			buildIndex();

			if (isSaveIndexOnInit()) {
				if (isSaveAsync()) {
					saveIndexAsynchronously();
				} else {
					saveIndex();
				}
			}

			initialized = (dataFile != null) ? dataFile.lastModified() : System.currentTimeMillis();

		} finally {
			// Runs on every exit, including the early return after a successful load and a thrown
			// exception.
			log("Initialized index '" + getIndexFile() + "' of " + entries.size() + " items in " + (System.currentTimeMillis() - s) + "ms.");
		}
	}

	/**
	 * Each line becomes a plain IndexerEntry; lines without an "off" key are skipped, and the
	 * builder context, if set, may replace an entry or drop it by returning null.
	 */
	public void loadIndex() throws IOException {
		entries.clear();
		long s = System.currentTimeMillis();
		LNR lnr = new LNR(CommonIOTools.getIS(getIndexFile()), "UTF-8");
		String line = null;
		while ((line = lnr.readLine()) != null) {
			IndexerEntry ie = restoreIndexerEntry(line);
			if (ie == null) {
				continue;
			}
			ie.indexer((Indexer<IndexerEntry>) (Indexer) this);
			if (getBuilderContext() != null) {
				ie = getBuilderContext().fixRestoredEntry((T) ie);
			}
			if (ie != null) {
				entries.add((T) ie);
			}
		}
		lnr.close();
		log("Loaded index '" + getIndexFile() + "' of " + entries.size() + " items in " + (System.currentTimeMillis() - s) + "ms.");
	}

	/**
	 * Needs a builder context. The pool is started first so extra tasks queued during the scan run
	 * while scanning goes on. checkEntry may drop an entry by returning null.
	 */
	public void buildIndex() throws IOException {
		pool.startPool();
		entries.clear();
		long s = System.currentTimeMillis();
		IndexerBuilderContext<T> ctx = builderContext;
		ctx.init(dataURL);
		T ie = null;
		while ((ie = ctx.nextIndexerEntry()) != null) {
			ie.indexer((Indexer<IndexerEntry>) (Indexer) this);
			ie = ctx.checkEntry(ie);
			if (ie != null) {
				entries.add(ie);
			}
			while (ctx.hasExtraTasks()) {
				pool.addTask(ctx.nextExtraTask());
			}
		}
		ctx.done();
		log("... scanned index '" + getIndexFile() + "' of " + entries.size() + " items in " + (System.currentTimeMillis() - s) + "ms. Extra tasks to execute: " + pool.getQueueSize());

		// Waits in two stages because an empty queue still leaves tasks running; both waits poll
		// every 10 ms with no timeout.
		while (pool.getQueueSize() > 0) {
			CommonTools.delay(10);
		}
		log("... extra tasks to complete: " + pool.getQueueSize());

		while (pool.getTasksInProcessSize() > 0) {
			CommonTools.delay(10);
		}
		log("... extra tasks summary: completed=" + pool.getTotalCompleted() + ", with error=" + pool.getTotalCompletedWithError());

		pool.stopPool();

		log("Has built index '" + getIndexFile() + "' of " + entries.size() + " items in " + (System.currentTimeMillis() - s) + "ms.");
	}

	/**
	 * The thread is a daemon, so it does not keep the JVM alive; errors are printed, not thrown to
	 * the caller.
	 */
	public void saveIndexAsynchronously() {
		Thread th = new Thread() {

			@Override
			public void run() {
				long s = System.currentTimeMillis();
				try {
					saveIndex();
				} catch (Throwable th1) {
					th1.printStackTrace();
				} finally {
					log("Saved (async) index '" + getIndexFile() + "' of " + entries.size() + " items in " + (System.currentTimeMillis() - s) + "ms.");
				}
			}
		};
		th.setDaemon(true);
		th.start();
	}

	public void saveIndex() throws IOException {

		long s = System.currentTimeMillis();

		// One formatted entry per line in UTF-8, through a 7 * 8 * 1024 = 57344-byte buffer.
		Writer wr = new OutputStreamWriter(new BufferedOutputStream(CommonIOTools.getOS(getIndexFile()), 7 * 8 * 1024), "UTF-8");
		for (T ie : entries) {
			wr.write(formatIndexerEntry(ie));
			wr.write("\n");
		}
		wr.flush();
		wr.close();

		log("Saved index '" + getIndexFile() + "' of " + entries.size() + " items in " + (System.currentTimeMillis() - s) + "ms.");

	}

	/**
	 * The array is always index.size long; if the data ends early, the unread tail stays zero.
	 */
	public byte[] getData(IndexerEntry index) throws IOException {
		if ((praf == null) || (index == null)) {
			return null;
		}
		praf.seek(index.off);
		byte[] buf = new byte[(int) index.size];
		praf.read(buf, 0, buf.length);
		return buf;
	}

	/**
	 * Decodes only the c bytes actually read, and is synchronized so the seek and read on the
	 * shared reader stay together for callers of this method.
	 */
	public synchronized String getDataAsString(IndexerEntry index) throws IOException {
		if ((praf == null) || (index == null)) {
			return null;
		}
		praf.seek(index.off);
		byte[] buf = new byte[(int) index.size];
		int c = praf.read(buf, 0, buf.length);
		return new String(buf, 0, c, "UTF-8");
	}
	private byte[] buf = new byte[65535];

	/**
	 * Example: off 10, size 5, props {a="b c"} gives {"off":10,"size":5,"props":{"a":"b+c"}}. Keys
	 * and values go through string concatenation first, so a null becomes the text "null".
	 */
	public String formatIndexerEntry(IndexerEntry index) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"off\":" + index.off + ",\"size\":" + index.size + "");
		if (index.props != null) {
			sb.append(",\"props\":{");
			boolean first = true;
			for (Map.Entry<String, Object> entry : index.props.entrySet()) {
				if (first) {
					first = false;
				} else {
					sb.append(",");
				}
				sb.append("\"" + URLEncoder.encode("" + entry.getKey(), StandardCharsets.UTF_8) + "\":\"" + URLEncoder.encode("" + entry.getValue(), StandardCharsets.UTF_8) + "\"");
			}
			sb.append("}");
		}
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Props are read back with their values as strings. Keys and values are saved URL-encoded, so
	 * the separators used here cannot occur in them.
	 */
	public IndexerEntry restoreIndexerEntry(String s) {
		if ((s == null) || !s.contains("\"off\"")) {
			return null;
		}
		IndexerEntry ie = new IndexerEntry();

		// flatten to "off,<n>,size,<n>,..." and pick the values by position
		s = s.replace("\"", "").replace("{", "").replace(":", ",");
		String[] ss = s.split(",");
		// After flattening, the closing braces stick to the last value, hence the removal.
		ie.off = Long.parseLong(ss[1].replace("}", ""));
		ie.size = Long.parseLong(ss[3].replace("}", ""));
		if (ss.length > 4) {
			ie.props = new LinkedHashMap<String, Object>();
			// Pairs start at index 5, after "props". Example: "off,10,size,5,props,a,b+c}}" gives
			// key a and value "b c". An empty props map yields five parts and restores as an empty
			// map.
			for (int i = 5; i + 1 < ss.length; i += 2) {
				ie.props.put(URLDecoder.decode(ss[i], StandardCharsets.UTF_8), URLDecoder.decode(ss[i + 1].replace("}", ""), StandardCharsets.UTF_8));
			}
		}

		return ie;
	}

	public int getIndexerEntriesCount() {

		return entries.size();

	}

	/**
	 * Throws IndexOutOfBoundsException outside 0 to count - 1, as List.get does.
	 */
	public IndexerEntry getIndexerEntry(int no) {

		return entries.get(no);

	}

	public URL getDataURL() {
		return dataURL;
	}

	/**
	 * Derived from the data URL on first use and cached.
	 */
	public File getIndexFile() {
		if (indexFile == null) {
			indexFile = evaluateIndexFile(getDataURL());
		}
		return indexFile;
	}

	/**
	 * For a regular file the index sits beside it, e.g. data.log gives data.log.idx.gz. For other
	 * paths, such as a directory, it returns null. For a URL that is not a file, a temp file is
	 * created only to find the temp directory, and the name is built from the class name plus the
	 * URL's hash. The current directory is used if that fails.
	 */
	public File evaluateIndexFile(URL url) {
		try {
			File dataFile = new File(url.toURI());
			if ((dataFile != null) && dataFile.isFile()) {
				return new File(dataFile.getParentFile(), dataFile.getName() + indexFileSuffix());
			}
			return null;
		} catch (Throwable th) {
			try {
				File tmp = File.createTempFile("" + getClass().getSimpleName(), "idx");
				return new File(tmp.getParentFile(), getClass().getSimpleName() + url.toString().hashCode() + indexFileSuffix());
			} catch (IOException ioe) {
			}
			return new File(new File("./"), getClass().getSimpleName() + url.toString().hashCode() + indexFileSuffix());
		}
	}

	public String indexFileSuffix() {
		return ".idx.gz";
	}

	public IndexerBuilderContext<T> getBuilderContext() {
		return builderContext;
	}

	public void setBuilderContext(IndexerBuilderContext<T> builderContext) {
		this.builderContext = builderContext;
	}

	public boolean isSaveAsync() {
		return saveAsync;
	}

	public void setSaveAsync(boolean saveAsync) {
		this.saveAsync = saveAsync;
	}

	public boolean isSaveIndexOnInit() {
		return saveIndexOnInit;
	}

	public void setSaveIndexOnInit(boolean saveIndexOnInit) {
		this.saveIndexOnInit = saveIndexOnInit;
	}

	/**
	 * Its own entries list stays empty; count and lookup use items, all lifecycle methods do
	 * nothing, and reads go to the base indexer, which must be opened separately.
	 */
	public static class SubIndexer<T extends IndexerEntry> extends Indexer<T> {

		Indexer<T> base;
		List<T> items = new ArrayList<T>();

		public SubIndexer(Indexer<T> base, List<T> items) {
			super();
			this.base = base;
			this.items.addAll(items);
		}

		/**
		 * The filter sees the base's entries as they are now; any entry whose lookup or filter
		 * throws is left out.
		 */
		public SubIndexer(Indexer<T> base, IndexerFilter<T> filter) {
			super();
			this.base = base;
			for (int i = 0; i < base.getIndexerEntriesCount(); i++) {
				try {
					T ie = (T) base.getIndexerEntry(i);
					if (filter.matches(ie)) {
						items.add(ie);
					}
				} catch (Throwable th) {
				}
			}
		}

		@Override
		public void setBuilderContext(IndexerBuilderContext<T> builderContext) {
		}

		@Override
		public IndexerBuilderContext<T> getBuilderContext() {
			return null;
		}

		@Override
		public String indexFileSuffix() {
			return null;
		}

		@Override
		public File evaluateIndexFile(URL url) {
			return null;
		}

		@Override
		public File getIndexFile() {
			return null;
		}

		@Override
		public URL getDataURL() {
			return base.getDataURL();
		}

		@Override
		public IndexerEntry getIndexerEntry(int no) {
			return items.get(no);
		}

		@Override
		public int getIndexerEntriesCount() {
			return items.size();
		}

		@Override
		public IndexerEntry restoreIndexerEntry(String s) {
			return null;
		}

		@Override
		public String formatIndexerEntry(IndexerEntry index) {
			// contains uses IndexerEntry.equals, so an entry with the same offset, size and props
			// counts as a member.
			if (items.contains(index)) {
				return base.formatIndexerEntry(index);
			}
			return null;
		}

		@Override
		public synchronized String getDataAsString(IndexerEntry index) throws IOException {
			if (items.contains(index)) {
				return base.getDataAsString(index);
			}
			return null;
		}

		@Override
		public byte[] getData(IndexerEntry index) throws IOException {
			if (items.contains(index)) {
				return base.getData(index);
			}
			return null;
		}

		@Override
		public void saveIndex() throws IOException {
		}

		@Override
		public void buildIndex() throws IOException {
		}

		@Override
		public void loadIndex() throws IOException {
		}

		@Override
		public void init() throws IOException {
		}

		@Override
		public void close() throws IOException {
		}

		@Override
		public void open() throws IOException {
		}

	}
}
