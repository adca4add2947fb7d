/*
 * Connects a writer and a reader in memory. Every chunk written to the OS side is copied into a
 * shared synchronized list and, if a target stream was given, also forwarded to it. The IS side
 * takes chunks from the front of that list. The single-byte read waits by polling until data
 * arrives or the writer closes, while the array read returns only what is already queued. Closing
 * the writer marks end of data once the queue is drained.
 */
package com.minolio.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PipeStreams {
	/**
	 * Chunks queued by the writer in write order; the reader removes them from index 0.
	 */
	List<byte[]> chain = Collections.synchronizedList(new LinkedList<byte[]>());
	IS in = new IS();
	OS out;

	public PipeStreams(OutputStream out) {
		this.out = new OS(out);
	}

	public InputStream getIS() {
		return in;
	}

	public OutputStream getOS() {
		return out;
	}

	public class IS extends InputStream {
		/**
		 * The chunk being read and the index of its next unread byte.
		 */
		byte[] buf;
		int idx;
		boolean closed = false;

		public boolean markSupported() {
			return false;
		}

		public synchronized void reset() throws IOException {
			throw new IOException("Reset is not supported.");
		}

		public synchronized void mark(int readlimit) {
		}

		public void close() throws IOException {
			if (closed) throw new IOException("Already closed.");
			closed = true;
		}

		public int available() throws IOException {
			if (closed) return 0;
			return 0;
		}

		/**
		 * Skips byte by byte through the waiting read, so it may block until n bytes arrive or the
		 * writer closes.
		 */
		public long skip(long n) throws IOException {
			long c = 0;
			while (n > 0) {
				if (read() != -1) {
					--n;
					++c;
				} else {
					break;
				}
			}
			return c;
		}

		/**
		 * Ensures a buffer with unread bytes; returns their count, 0 if none is available without waiting
		 * (when not forced), or -1 at end of data.
		 */
		int next(boolean force) {
			// Polls every 10 ms when forced, until data arrives or the writer closes; data still
			// queued when the writer closes is read first.
			if (buf == null || buf.length == idx) {
				buf = null;
				idx = 0;
				if (out.closed && chain.isEmpty()) return -1;
				if (chain.isEmpty()) {
					if (force) {
						while (true) {
							if (out.closed) break;
							try {
								Thread.sleep(10);
							} catch (Throwable t) {
							}
							if (!chain.isEmpty()) break;
						}
					} else {
						return 0;
					}
				}
				// Reached only after a forced wait ended because the writer closed with nothing
				// queued.
				if (chain.isEmpty()) {
					return -1;
				}
				buf = chain.remove(0);
				idx = 0;
			}
			return buf == null ? -1 : (buf.length - idx);
		}

		public int read() throws IOException {
			if (closed) return -1;
			if (next(true) != -1) {
				return 0xff & buf[idx++];
			} else {
				return -1;
			}
		}

		public int read(byte[] b, int off, int len) throws IOException {
			// For example, with chunks [1,2] and [3,4,5,6] queued and len 5, two bytes come from
			// the first chunk and the recursive call copies three from the second. It returns 5
			// and leaves one byte for the next read. It returns 0 rather than waiting when nothing
			// is queued.
			if (next(false) != -1) {
				if (buf == null) return 0;
				int c = buf.length - idx;
				if (len < c) c = len;
				for (int i = 0; i < c; i++) {
					b[off + i] = buf[idx++];
				}
				if (len > c) {
					if (next(false) > 0) {
						int c1 = read(b, off + c, len - c);
						if (c1 != -1) {
							c += c1;
						}
					}
				}
				return c;
			} else {
				return -1;
			}

		}

		public int read(byte[] b) throws IOException {
			return read(b, 0, b.length);
		}
	}

	public class OS extends OutputStream {
		OutputStream os;
		boolean closed = false;

		public OS() {
		}

		public OS(OutputStream os) {
			this.os = os;
		}

		public void close() throws IOException {
			if (closed) throw new IOException("Already closed.");
			// Close errors from the target are dropped; closed is set either way, which lets the
			// reader see end of data.
			if (os != null) {
				try {
					os.close();
				} catch (IOException t) {
				}
				os = null;
			}
			closed = true;
		}

		public void flush() throws IOException {
			if (os != null) {
				os.flush();
			} else if (closed) {
				throw new IOException("Cannot flush closed output stream.");
			}
		}

		public void write(int b) throws IOException {
			if (closed) {
				throw new IOException("Cannot write to closed output stream.");
			}
			if (os != null) os.write(b);
			// Each byte is queued as its own one-byte chunk.
			chain.add(new byte[] { (byte) b });
		}

		public void write(byte[] b, int off, int len) throws IOException {
			if (os != null) os.write(b, off, len);
			if (closed) throw new IOException("Cannot write to closed output stream.");
			// A copy is queued, so later changes to the caller's array do not alter unread data.
			if (len > 0) chain.add(Arrays.copyOfRange(b, off, off + len));
		}

		public void write(byte[] b) throws IOException {
			if (os != null) os.write(b);
			if (closed) throw new IOException("Cannot write to closed output stream.");
			if (b != null && b.length > 0) chain.add(Arrays.copyOf(b, b.length));
		}
	}
}
