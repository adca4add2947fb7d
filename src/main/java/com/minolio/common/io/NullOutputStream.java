/*
 * Discards every byte written and counts them, readable through getCount.
 */
package com.minolio.common.io;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream {
	long count;

	public void write(int b) throws IOException {
		++count;
	}

	public long getCount() {
		return count;
	}
}
