package com.minolio.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This InputStream keeps reading even if super method returns intermittent '0's.
 */
public class ForcedFilterInputStream extends FilterInputStream {

	public ForcedFilterInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Loops until len bytes are read or end of stream, summing partial reads; returns -1 only when
	 * nothing was read before end of stream.
	 */
	public int read(byte b[], int off, int len) throws IOException {
		int result = 0;
		int c = 0;
		while ((c = super.read(b, off, len)) != -1) {
			result = result + c;
			off = off + c;
			len = len - c;
			if (len == 0) break;
		}
		if (c == -1 && result == 0) {
			result = c;
		}
		return result;
	}
	
	public void onIncompleteReadNotify(byte b[], int off, int len, int threadOff, int threadLen, int threadOrigLen) {
	}

	public int read(byte b[]) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Repeats skipping until n bytes are skipped or the end of data is reached.
	 */
	public long skip(long n) throws IOException {
		long result = 0;
		long c = 0;

		while (c >= 0) {
			c = super.skip(n);
			if (c == 0 && n > 0) {
				// a zero skip may be the end of data: reading one byte tells, and skips it otherwise
				c = (super.read() == -1) ? -1 : 1;
			}
			if (c >= 0) {
				result = result + c;
				n = n - c;
			}
			if (n == 0) break;
		}
    	return result;
	}
}
