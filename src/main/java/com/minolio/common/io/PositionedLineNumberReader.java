/*
 * Splits a byte stream into lines ending at CR, LF, CRLF or LFCR, and records each line's starting
 * byte offset. Each line is decoded with the given encoding, or the platform default when it is
 * null. A wrapper counts bytes. After each terminator one byte is read ahead to pair CR with LF,
 * and any other byte is kept as the start of the next line.
 */
package com.minolio.common.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads lines directly from a byte stream, without Reader wrapping, and provides first and last
 * positions of each line.
 */
public class PositionedLineNumberReader {
	InputStream is;
	long firstPos;
	long lastPos;
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	String encoding;

	boolean nextEmptyLine = false;
	int lineCount = 0;

	public PositionedLineNumberReader(InputStream input, String encoding) throws UnsupportedEncodingException {
		is = new InputStream() {
			public int read() throws IOException {
				int ch = input.read();
				if (ch != -1) lastPos++;
				return ch;
			}
			public void close() throws IOException {
				input.close();
			}
		};
		// Starts at -1 so the first byte read gets offset 0. lastPos is the offset of the last
		// byte consumed, lookahead included.
		lastPos = -1;
		firstPos = -1;
		this.encoding = encoding;
	}

	public String readLine() throws IOException {
		if (nextEmptyLine) {
			nextEmptyLine = false;
			firstPos = lastPos;
			++lineCount;
			return "";
		}
		// Subtracts a byte carried over from the lookahead. For "ab\ncd", after the first line
		// lastPos is 3 with "c" buffered, so the next line starts at 3 + 1 - 1 = 3.
		firstPos = lastPos + 1 - baos.size();
		int ch = is.read();
		while (ch != -1) {
			if (ch == '\n' || ch == '\r' || ch == -1) {
				String s = (this.encoding != null) ? baos.toString(this.encoding) : baos.toString();
				baos.reset();
				int ch2 = (ch != -1) ? is.read() : ch;
				if (ch2 != -1) {
					if (ch2 == ch) {
						// A doubled terminator, such as two LFs, means an empty line follows; the
						// next call returns it without reading.
						nextEmptyLine = true;
					} else {
						// CR LF / LF CR pairs end a single line
						if ((ch2 == '\n' && ch == '\r') || (ch2 == '\r' && ch == '\n')) {
						} else {
							baos.write(ch2);
						}
					}
				}
				++lineCount;
				return s;
			} else {
				baos.write(ch);
				ch = is.read();
			}
		}
		// last line without a line terminator
		if (baos.size() > 0) {
			String s = (this.encoding != null) ? baos.toString(this.encoding) : baos.toString();
			baos.reset();
			++lineCount;
			return s;
		}
		return null;
	}

	public void close() throws IOException {
		is.close();
	}

	public long getFirstPos() {
		return firstPos;
	}

	public long getLastPos() {
		return lastPos;
	}

	public int getLineNumber() {
		return lineCount;
	}
}
