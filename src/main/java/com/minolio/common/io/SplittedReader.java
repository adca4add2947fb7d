/*
 * Decodes characters from a SplittedInputStream in the given charset, so a read reports end of
 * input at each delimiter. When the inner reader returns -1 it is dropped; skipDelimiter then
 * clears the stream's flag and opens a fresh InputStreamReader for the next part. A -1 that comes
 * without a delimiter closes and releases the stream, after which every read returns -1.
 */
package com.minolio.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class SplittedReader extends Reader
{
	Reader rdr;
	SplittedInputStream sis;
	String encoding;

	public SplittedReader(InputStream is, byte[] splitter, String encoding) throws IOException
	{
		sis = new SplittedInputStream(is, splitter);
		rdr = new InputStreamReader(sis, encoding);
		this.encoding = encoding;
	}

	public int read(char[] cbuf, int off, int len) throws IOException
	{
		if (rdr != null)
		{
			try
			{
				int r = rdr.read(cbuf, off, len);
				if (r == -1)
				{
					rdr = null;
					if (!sis.isDelimited())
					{
						sis.close();
						sis = null;
					}
				}
				return r;
			}
			catch (IOException ioex)
			{
				// The reader is dropped, so later reads return -1 until skipDelimiter creates a
				// new one.
				rdr = null;
				throw ioex;
			}
		}
		else
			return -1;
	}

	public void close() throws IOException
	{
		if (rdr != null)
		{
			rdr.close();
			rdr = null;
		}
		if (sis != null)
		{
			sis.close();
			sis = null;
		}
	}

	public boolean isDelimited()
	{
		return sis != null && sis.isDelimited();
	}

	public void skipDelimiter()
	{
		if (sis != null) sis.skipDelimiter();
		try
		{
			if (sis != null) rdr = new InputStreamReader(sis, encoding);
		}
		catch (Throwable e)
		{
		}
	}

	public boolean isEnableDelimiter()
	{
		return sis != null && sis.isEnableDelimiter();
	}

	public void setEnableDelimiter(boolean enableDelimiter)
	{
		if (sis != null)sis.setEnableDelimiter(enableDelimiter);
	}
}
