/*
 * Reads text lines from a byte stream the way a LineNumberReader does, while also tracking byte
 * positions of line delimiters. The stream is wrapped in a DelimitedInputStream with a CRLF
 * delimiter. Each successful readLine takes the next queued delimiter entry, if there is one, so
 * getLineBounds can report the byte range between the previous entry and the current one.
 */
package com.minolio.common.io;

import com.minolio.common.sequencers.CRLFSequencer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Queue;

public class LNR extends LineNumberReader {
	// hands the stream created during the super() call over to the field initializer below
	private static ThreadLocal tmp = new ThreadLocal();
	/**
	 * Field initializers run only after super() returns, so the stream built inside the super
	 * argument is fetched from the thread-local here.
	 */
	DelimitedInputStream dis = (DelimitedInputStream)tmp.get();
	long[] last;
	long[] current;

	public LNR(InputStream is, String encoding) throws IOException {
		super(validateReader(validateInputStream(is), encoding));
		tmp.remove();
		if (dis != null) {
			dis.setDelimiter(new CRLFSequencer());
			last = new long[] { dis.getPos(), 0 };
			current = last;
		}
	}

	public LNR(File file, String encoding) throws IOException {
		super(validateReader(validateInputStream(new FileInputStream(file)), encoding));
		tmp.remove();
		if (dis != null) {
			dis.setDelimiter(new CRLFSequencer());
			last = new long[] { dis.getPos(), 0 };
			current = last;
		}
	}

	public String readLine() throws IOException {
		String s = super.readLine();
		if (s != null && dis != null) {
			Queue<long[]> dq = dis.getDelimiter().positions();
			long[] ll = (dq != null && !dq.isEmpty()) ? dq.remove() : null;
			if (ll != null) {
				last = current;
				current = ll;
			}
		}
		return s;
	}

	public long[] getLineBounds() {
		// The range starts after the previous entry (its [0] plus [1]) and ends at the current
		// entry's [0]. Before any entry is taken, both entries are the start position with length
		// 0.
		return new long[] { last[0] + last[1], current[0] };
	}

	private static DelimitedInputStream validateInputStream(InputStream is) throws IOException {
		return is instanceof DelimitedInputStream ? (DelimitedInputStream) is : new DelimitedInputStream(is);
	}

	private static Reader validateReader(DelimitedInputStream is, String encoding) throws IOException {
		tmp.set(is);
		return new InputStreamReader(is, encoding);
	}
}
