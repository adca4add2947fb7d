/*
 * Wraps a byte stream so that reading stops at the first occurrence of a delimiter byte sequence.
 * read returns the bytes before the delimiter and sets the delimited flag, and from then on
 * reports end of stream until skipDelimiter clears the flag. Bytes read past the delimiter, or
 * read ahead to check a partial match, go back into buffer through unget. readBuffered hands those
 * bytes out before it reads the underlying stream again. indexOf finds a candidate first byte and
 * test compares the bytes that follow it.
 */
package com.minolio.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class SplittedInputStream extends FilterInputStream
{
	/**
	 * Bytes that end each part; it needs at least one byte, because read looks up delimiter[0].
	 */
	byte[] delimiter;
	int delimiterPos;

	/**
	 * Pushed-back bytes in read order; bufferPos counts the valid bytes at its front. unget
	 * replaces or grows the array, so the initial size is only a starting capacity.
	 */
	byte[] buffer;
	int bufferPos;

	/**
	 * Set when read stops at a delimiter; while it is set, read returns -1.
	 */
	boolean delimited = false;
	protected boolean enableDelimiter = true;

	public SplittedInputStream(InputStream in, byte[] delimiter)
	{
		super(in);
		this.delimiter = delimiter;
		buffer = new byte[delimiter.length * 3];
	}

	@Override
	public boolean markSupported()
	{
		return false;
	}

	@Override
	public synchronized void reset() throws IOException
	{
	}

	public synchronized void mark(int readlimit)
	{
	}

	public long skip(long n) throws IOException
	{
		return 0;
	}

	/**
	 * Reads up to len bytes and searches them for the delimiter. Example with delimiter "\r\n" and
	 * bytes "ab\r\ncd" at off 0: indexOf finds '\r' at 2, test confirms a full match at 2, unget
	 * pushes back "cd", and the call returns 2 with delimited set.
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (delimited) return -1;

		// At end of stream c is -1, so indexOf scans nothing and the -1 passes through unchanged.
		int c = readBuffered(b, off, len);
		if (isEnableDelimiter())
		{
			int idx = indexOf(b, off, c, delimiter[0]);
			if (idx != -1)
			{
				// test returns the candidate position when the bytes match either the whole
				// delimiter or a prefix of it that reaches the end of the read bytes, and -1 when
				// they differ.
				int idx1 = test(b, idx, c + off - idx, 0);
				// Tries each later occurrence of the first delimiter byte until one matches.
				while (idx1 == -1)
				{
					idx = indexOf(b, idx + 1, c + off - (idx + 1), delimiter[0]);
					if (idx == -1) break;

					idx1 = test(b, idx, c + off - idx, 0);
				}

				// A full match needs the whole delimiter inside the read bytes; otherwise the
				// match is only a prefix cut off by the end of the data.
				if (idx != -1 && idx1 != -1)
				{
					if (idx + delimiter.length <= c + off)
					{
						idx1 = test(b, idx, delimiter.length, 0);
					}
					else
					{
						idx1 = -1;
					}
				}

				if (idx != -1 && idx1 != -1)
				{
					unget(b, idx1 + delimiter.length, c + off - idx1 - delimiter.length);
					// A delimiter at the very first byte yields -1 instead of 0, so the caller
					// sees the end of the part at once.
					c = idx1 > off ? idx1 - off : -1;
					delimited = true;
					return c;
				}

				if (idx != -1)
				{
					// The candidate match runs to the end of the bytes read, so the rest of
					// the delimiter must be read ahead before deciding.
					if (c + off - idx < delimiter.length)
					{
						// delimiter may continue beyond the bytes read: read ahead the rest
						byte[] bb = new byte[delimiter.length - (c + off - idx)];
						int c1 = readBuffered(bb, 0, bb.length);
						// the source may deliver the rest in several short reads
						for (int c2 = c1; c2 > 0 && c1 < bb.length; c1 += Math.max(c2, 0))
						{
							c2 = readBuffered(bb, c1, bb.length - c1);
						}
						// If the stream ends before the rest of the delimiter arrives, the
						// read-ahead bytes are pushed back and the candidate bytes are returned as
						// ordinary data.
						if (c1 < bb.length)
						{
							if (c1 != -1) unget(bb, 0, c1);
							return c;
						}
						else
						{
							// Compares the read-ahead bytes with the delimiter's tail. Example
							// with "\r\n" and data ending in "\r": bb has length 1, reads "\n",
							// and test(bb, 0, 1, 1) returns 0, so the part ends at idx.
							idx1 = test(bb, 0, c1, delimiter.length - c1);
							if (idx1 == 0)
							{
								delimited = true;
								c = idx > off ? idx - off : -1;
								return c;
							}
							else
							{
								// The tail differs, so all read-ahead bytes are pushed back and
								// the candidate counts as data.
								unget(bb, 0, bb.length);
								return c;
							}
						}
					}
					else
					{
						idx1 = test(b, idx, 0, delimiter.length);
						if (idx1 >= idx)
						{
							unget(b, idx1 + delimiter.length, c - idx1 - delimiter.length);
							c = idx > 0 ? idx : -1;
							delimited = true;
							return c;
						}
					}
				}
			}
		}
		return c;
	}

	/**
	 * Linear scan that returns the first position in [off, off+len) holding test; a len of zero or
	 * less finds nothing.
	 */
	int indexOf(byte[] bb, int off, int len, byte test)
	{
		for (int i = off; i < off + len; i++)
		{
			if (bb[i] == test)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Puts bytes in front of the pushback buffer, as they were read before it, and grows it when
	 * needed. When the buffer is empty it is replaced by an exact copy of the range.
	 */
	void unget(byte[] bb, int off, int len)
	{
		try
		{
			if (bufferPos == 0)
			{
				buffer = Arrays.copyOfRange(bb, off, off + len);
				bufferPos = buffer.length;
			}
			else
			{
				if (buffer.length - bufferPos < len) buffer = Arrays.copyOf(buffer, bufferPos + len);
				System.arraycopy(buffer, 0, buffer, len, bufferPos);
				System.arraycopy(bb, off, buffer, 0, len);
				bufferPos += len;
			}
		}
		catch (Throwable th)
		{
			throw th instanceof RuntimeException ? (RuntimeException) th : new RuntimeException(th);
		}
	}


	/**
	 * Finds the first byte in b[off, off+len) equal to delimiter[delimiterOff], then compares from
	 * there with the delimiter starting at delimiterOff. It returns that position when the bytes
	 * agree up to the end of the delimiter or up to the end of the range, and -1 otherwise.
	 * Callers therefore check lengths to tell a full match from a cut-off prefix.
	 */
	int test(byte[] b, int off, int len, int delimiterOff)
	{
		int idx = -1;
		int len1 = len;
		for (int i = off; i < off + len; i++)
		{
			if (b[i] == delimiter[delimiterOff])
			{
				idx = i;
				len1 = len - (idx - off);
				break;
			}
		}

		if (idx == -1) return -1;
		for (int i = 0; i < len1; i++)
		{
			if (b[i + idx] != delimiter[delimiterOff + i]) return -1;
			if (delimiterOff + i + 1 == delimiter.length) return idx;
		}

		return idx;
	}

	/**
	 * Serves pushed-back bytes first. If they don't fill len, the rest comes from a single read of
	 * the underlying stream, with its end counted as 0, and the buffer is emptied. If they do fill
	 * it, the unread bytes move to the front; for example, 5 buffered bytes and a len of 3 return
	 * 3 and leave 2.
	 */
	private int readBuffered(byte[] b, int off, int len) throws IOException
	{
		if (bufferPos == 0) return super.read(b, off, len);

		int c = Math.min(len, bufferPos);
		for (int i = 0; i < c; i++) b[off++] = buffer[i];

		len = len - c;
		if (len > 0)
		{
			int c1 = super.read(b, off, len);
			if (c1 == -1) c1 = 0;
			bufferPos = 0;
			return c + c1;
		}
		else
		{
			if (c < bufferPos)
			{
				for (int i = 0; i < bufferPos - c; i++)
				{
					buffer[i] = buffer[i + c];
				}
				bufferPos -= c;
				return c;
			}
			else
			{
				bufferPos = 0;
				return c;
			}
		}
	}

	public int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}

	/**
	 * Returns -2, which lies outside the byte range 0..255, when the delimiter has been reached,
	 * and also when a read yields zero bytes.
	 */
	public int read() throws IOException
	{
		if (isDelimited()) return -2;

		byte[] b = new byte[1];
		int c = read(b);
		if (c == 0 || isDelimited()) return -2;
		if (c == -1) return c;
		return b[0] & 0xff;
	}

	public boolean isDelimited()
	{
		return delimited;
	}

	/**
	 * The next read continues with the bytes after the delimiter, which unget left in the buffer.
	 */
	public void skipDelimiter()
	{
		delimited = false;
	}

	public boolean isEnableDelimiter()
	{
		return enableDelimiter;
	}

	public void setEnableDelimiter(boolean enableDelimiter)
	{
		this.enableDelimiter = enableDelimiter;
	}
}
