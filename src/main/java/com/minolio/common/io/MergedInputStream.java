/*
 * Concatenates many sources into one input stream: files, directories read recursively, URIs, URL
 * strings, open streams and byte arrays. MergedInputStreamsIterator turns each source into a
 * stream in order, opening the next one ahead. MergedInputStream reads from the current stream,
 * then closes it and moves on when it reports end of data. Directories become nested merged
 * streams whose iterators point to a parent, so the allowed and hook methods defer up to the root
 * iterator, which a subclass can override to filter or replace sources.
 */
package com.minolio.common.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class MergedInputStream extends InputStream {
	MergedInputStreamsIterator iss;
	InputStream current;

	public MergedInputStream(Object... objs) throws IOException {
		iss = new MergedInputStreamsIterator(objs);
		nextStream();
	}

	public MergedInputStream(MergedInputStreamsIterator iss) throws IOException {
		this.iss = iss;
		nextStream();
	}

	/**
	 * Close errors are ignored. current stays null once the iterator is exhausted, and the read
	 * methods report that as end of data.
	 */
	public void nextStream() throws IOException {
		if (current != null) {
			try {
				current.close();
			} catch (Throwable t) {
			} finally {
				current = null;
			}
		}
		if (iss.hasNext()) {
			current = iss.next();
		}
	}

	public boolean markSupported() {
		return false;
	}

	public synchronized void reset() throws IOException {
		throw new IOException("Reset/mark is not supported.");
	}

	public synchronized void mark(int readlimit) {
		super.mark(readlimit);
	}
	
	public void close() throws IOException {
		while (current != null) {
			current.close();
			current = null;
		}
		iss.close();
		super.close();
	}

	public int available() throws IOException {
		if (current == null) {
			throw new IOException("No data stream.");
		}
		return current.available();
	}

	/**
	 * Only the current stream is skipped, so one call never crosses into the next source and may
	 * skip fewer than n bytes.
	 */
	public long skip(long n) throws IOException {
		if (current == null) {
			throw new IOException("No data stream.");
		}
		return current.skip(n);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (current == null) return -1;
		// A -1 from the current source moves to the next one and retries, so sources are read back
		// to back; -1 is returned only when no source is left.
		int c = current.read(b, off, len);
		if (c == -1) {
			nextStream();
			return read(b, off, len);
		} else {
			return c;
		}
	}

	public int read(byte[] b) throws IOException {
		if (current == null) return -1;
		int c = current.read(b);
		if (c == -1) {
			nextStream();
			return read(b);
		} else {
			return c;
		}
	}

	public int read() throws IOException {
		if (current == null) return -1;
		int c = current.read();
		if (c == -1) {
			nextStream();
			return read();
		} else {
			return c;
		}
	}

	public static class MergedInputStreamsIterator implements Iterator<InputStream> {
		/**
		 * Set for iterators of nested directories; the allowed and on-next methods hand off to it.
		 */
		MergedInputStreamsIterator parent;
		/**
		 * Source objects still to convert, with nulls dropped; index points at the next one and
		 * becomes -1 once the end is reached.
		 */
		List objects = new ArrayList();
		/**
		 * Extra streams that onNextStream may add to; they are served before the next source
		 * object.
		 */
		List<InputStream> streams = new ArrayList<InputStream>();
		/**
		 * Stream opened ahead of time; null means the iterator is exhausted.
		 */
		InputStream current;
		int index = 0;

		public MergedInputStreamsIterator(Object... objs) throws IOException {
			if (objs != null) {
				for (Object obj : objs) {
					if (obj != null) objects.add(obj);
				}
			}
			nextStream();
		}

		public MergedInputStreamsIterator(MergedInputStreamsIterator parent, Object... objs) throws IOException {
			this.parent = parent;
			if (objs != null) {
				for (Object obj : objs) {
					if (obj != null) objects.add(obj);
				}
			}
			nextStream();
		}

		public MergedInputStreamsIterator(Collection<Object>... objs) throws IOException {
			if (objs != null) {
				for (Collection<Object> cobj : objs) {
					if (cobj != null) {
						for (Object obj : cobj) {
							if (obj != null) objects.add(obj);
						}
					}
				}
			}
			nextStream();
		}

		public MergedInputStreamsIterator(MergedInputStreamsIterator parent, Collection<Object>... objs) throws IOException {
			this.parent = parent;
			if (objs != null) {
				for (Collection<Object> cobj : objs) {
					if (cobj != null) {
						for (Object obj : cobj) {
							if (obj != null) objects.add(obj);
						}
					}
				}
			}
			nextStream();
		}

		public boolean hasNext() {
			return current != null;
		}

		/**
		 * The next stream is opened before the current one is returned; a source that fails to
		 * open becomes a stream that throws its error when read.
		 */
		public InputStream next() {
			if (!hasNext()) throw new NoSuchElementException();
			InputStream is = current;
			try {
				nextStream();
			} catch (Throwable t) {
				current = new InputStream() {
					public int read() throws IOException {
						throw t instanceof IOException ? (IOException) t : new IOException(t);
					}
				};
			}
			return is;
		}

		public void close() {
			if (current != null) {
				try {
					current.close();
				} catch (Throwable t) {
				}
				if (!streams.isEmpty()) {
					for (InputStream is : streams) {
						try {
							is.close();
						} catch (Throwable t) {
						}
					}
				}
			}
			// Remaining sources are drained through nextObject, which still passes each one
			// through the onNextObject hook, and any that are streams are closed.
			while (hasNextObject() == true) {
				Object obj = nextObject();
				if (obj instanceof InputStream) {
					try {
						((InputStream) obj).close();
					} catch (Throwable t) {
					}
				}
			}
		}

		public boolean hasNextObject() {
			return (objects != null && index < objects.size() && index != -1);
		}

		public Object nextObject() {
			if (hasNextObject()) {
				// After taking the element at index, index becomes -1 if that was the last one;
				// the hook may replace the object returned.
				Object obj = objects.get(index++);
				if (index == objects.size()) index = -1;
				while (obj == null && index != -1) {
					obj = objects.get(index++);
					if (index == objects.size()) index = -1;
				}
				return onNextObject(this, obj);
			} else {
				return null;
			}
		}

		/**
		 * Steps back one place when obj is, by identity, the object just returned. For example,
		 * with [a, b, c] and index 2, ungetting b sets index 1; after c is taken (index -1),
		 * ungetting c sets index 2. An object not in the list is inserted at the current position,
		 * or appended at the end, only when forceInsert is set.
		 */
		public boolean ungetObject(Object obj, boolean forceInsert) {
			if (objects != null && obj != null) {
				if (objects.contains(obj)) {
					if (index == -1 && obj == objects.get(objects.size() - 1)) {
						index = objects.size() - 1;
						return true;
					} else if (index > 0 && obj == objects.get(index - 1)) {
						index--;
						return true;
					} else {
						return false;
					}
				} else if (forceInsert) {
					if (index == -1) {
						objects.add(obj);
						index = objects.size() - 1;
						return true;
					} else {
						objects.add(index, obj);
						return true;
					}
				} else {
					return false;
				}
			}
			return false;
		}

		public void nextStream() throws IOException {
			current = null;
			// Queued streams come first, and null entries among them are skipped.
			while (current == null && !streams.isEmpty()) {
				current = streams.remove(0);
			}
			if (current != null) return;
			// No source is left, so the end is marked and hasNextObject stays false.
			if (objects == null || index >= objects.size()) {
				index = -1;
				return;
			}
			Object obj = nextObject();
			current = object2stream(obj);
			// Sources that convert to null, such as missing or disallowed files, are skipped until
			// one yields a stream or the list runs out.
			while (current == null && hasNextObject() == true) {
				obj = nextObject();
				current = object2stream(obj);
			}
			// The hook sees the last object examined even when no stream came of it, and may swap
			// the stream or queue more streams.
			if (obj != null) {
				current = onNextStream(this, obj, current, streams);
			}
		}

		/**
		 * Maps a source to a stream, or to null when it yields nothing. Files and directories are
		 * opened directly, byte arrays are wrapped, and URIs and strings are parsed as URLs; a
		 * malformed string throws.
		 */
		public InputStream object2stream(Object obj) throws IOException {
			InputStream is = null;
			URL url = null;

			if (obj instanceof File) {
				File f = (File) obj;
				if (f.isFile()) {
					is = file2stream(f);
				} else if (f.isDirectory()) {
					is = folder2stream(f);
				}
			} else if (obj instanceof URI) {
				url = ((URI) obj).toURL();
			} else if (obj instanceof InputStream) {
				is = (InputStream) obj;
			} else if (obj instanceof String) {
				url = new URL((String) obj);
			} else if (obj instanceof byte[]) {
				is = bytes2stream((byte[]) obj);
			}
			if (is == null && url != null) {
				// A URL that converts to a File is handled as a file or directory, and a missing
				// or other path yields null. Converting a non-file URL throws, which falls through
				// to opening the URL itself.
				if (allowed(url) == true) {
					try {
						File f = new File(url.toURI());
						if (!f.exists()) {
							return is;
						} else if (f.isDirectory()) {
							return folder2stream(f);
						}
						if (f.isFile()) {
							return file2stream(f);
						} else {
							return is;
						}
					} catch (Throwable th) {
						// not a file URL: open it directly
						is = url.openStream();
					}
				}
			}
			return is;
		}

		public InputStream bytes2stream(byte[] data) {
			if (data != null) {
				return new ByteArrayInputStream(data);
			} else {
				return null;
			}
		}

		public InputStream file2stream(File file) throws IOException {
			if (file.isFile() && allowed(file) == true) {
				return file.toURI().toURL().openStream();
			} else {
				return null;
			}
		}

		public InputStream folder2stream(File folder) throws IOException {
			if (allowed(folder) == true && folder.isDirectory()) {
				// This iterator becomes the child's parent. listFiles gives no set order, and a
				// null listing yields an empty stream.
				MergedInputStreamsIterator mis = new MergedInputStreamsIterator(this, folder.listFiles());
				return new MergedInputStream(mis);
			} else {
				return null;
			}
		}

		/**
		 * Each check climbs the parent chain, so only the root decides; the root allows everything
		 * unless overridden.
		 */
		public boolean allowed(File file) {
			if (parent != null) return parent.allowed(file);
			return true;
		}

		public boolean allowed(URL url) {
			if (parent != null) return parent.allowed(url);
			return true;
		}

		public Object onNextObject(MergedInputStreamsIterator iterator, Object obj) {
			if (parent != null) return parent.onNextObject(iterator, obj);
			return obj;
		}

		/**
		 * Called once per opened source; the root version returns the stream unchanged.
		 */
		public InputStream onNextStream(MergedInputStreamsIterator iterator, Object obj, InputStream is,
				List<InputStream> streams) {
			if (parent != null) return parent.onNextStream(iterator, obj, is, streams);
			return is;
		}
	}

}
