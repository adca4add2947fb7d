package com.minolio.common.indexer;

import com.minolio.common.io.CommonIOTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

/**
 * Random access over plain files; gzip files and non-file URLs are read as a forward stream.
 */
public class PseudoRandomAccessFile {

	File file;
	URL url;
	long current;
	RandomAccessFile raf;
	InputStream is;

	public PseudoRandomAccessFile(File file) throws IOException {
		this.file = file;
		open();
	}

	public PseudoRandomAccessFile(URL url) throws IOException {
		this.url = url;
		try {
			file = new File(url.toURI());
		} catch (Throwable th) {
		}
		open();
	}

	public long seek(long pos) throws IOException {
		if (raf != null) {
			raf.seek(pos);
			current = pos;
			return current;
		}
		// stream mode: seeking backwards requires reopening the stream from the start
		if (pos < current) {
			reopen();
		}
		long n = pos - current;
		while (n > 0) {
			// A skip that returns 0 is retried unless the stream is at end of data.
			long l = is.skip(n);
			if (l > 0) {
				n -= l;
			} else if (is.read() == -1) {
				break;
			} else {
				n--;
			}
		}
		current = pos;
		return current;
	}

	public int read(byte[] buf, int off, int len) throws IOException {
		if (raf != null) {
			// Keeps reading until len bytes are read or end of data, since one read may return
			// fewer bytes; -1 from the first read is end of data.
			int c = raf.read(buf, off, len), c1;
			while (c != -1 && c < len) {
				c1 = raf.read(buf, off + c, len - c);
				if (c1 == -1) {
					return c;
				}
				c += c1;
			}
			return c;
		}
		int c = is.read(buf, off, len), c1;
		while (c != -1 && c < len) {
			c1 = is.read(buf, off + c, len - c);
			if (c1 == -1) {
				// The bytes read so far are kept and the position moves past them.
				if (c != -1) {
					current += c;
				}
				return c;
			}
			c += c1;
		}
		// -1 from the first read is end of data; the position is then left unchanged.
		if (c != -1) {
			current += c;
		}
		return c;
	}

	public void open() throws IOException {
		if (!isOpen()) {
			// Gzip content cannot be read by position, so it always uses the stream path.
			if (((file != null) && CommonIOTools.isGZippedFile(file, true)) || ((file == null) && (url != null))) {
				reopen();
				return;
			}
			if (file == null) {
				throw new IOException("Unknown/inaccessible file/url: " + file + "; " + url);
			}
			raf = new RandomAccessFile(file, "r");
		}
	}

	public void close() throws IOException {
		if (isOpen()) {
			if (is != null) {
				is.close();
				is = null;
			}
			if (raf != null) {
				raf.close();
				raf = null;
			}
		}
	}

	void reopen() throws IOException {
		if ((raf == null) && ((file != null) || (url != null))) {
			current = 0L;
			if (is != null) {
				is.close();
			}
			is = (file != null) ? CommonIOTools.getIS(file, true) : CommonIOTools.getIS(url, true);
		}
	}

	public boolean isOpen() {
		return (raf != null) || (is != null);
	}
}
