/*
 * Wraps an output stream and reports each call to the registered LogListener objects, once before
 * it with its arguments and once after it, passing itself as the source. Listeners are notified
 * over a copied array in registration order, and the after report is skipped if the wrapped call
 * throws.
 */
package com.minolio.common.logger;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class LoggingOutputStream extends FilterOutputStream
{
	List<LogListener> listeners = new ArrayList<LogListener>();

	public LoggingOutputStream(OutputStream out)
	{
		super(out);
	}

	public void addLogListener(LogListener l)
	{
		if (l != null && !listeners.contains(l)) listeners.add(l);
	}

	public void removeLogListener(LogListener l)
	{
		if (l != null && listeners.contains(l)) listeners.remove(l);
	}

	public void logBefore(String method, Object... params)
	{
		if (!listeners.isEmpty())
		{
			for (LogListener l : listeners.toArray(new LogListener[listeners.size()]))
			{
				l.onLog(this, true, method, params);
			}
		}
	}

	public void logAfter(String method, Object... result)
	{
		if (!listeners.isEmpty())
		{
			for (LogListener l : listeners.toArray(new LogListener[listeners.size()]))
			{
				l.onLog(this, false, method, result);
			}
		}
	}

	public void close() throws IOException
	{
		logBefore("close");
		// FilterOutputStream.close calls flush, so a close also produces flush reports between its
		// own before and after reports.
		super.close();
		logAfter("close");
	}

	public void flush() throws IOException
	{
		logBefore("flush");
		super.flush();
		logAfter("flush");
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		logBefore("write", b, off, len);
		// Writes straight to the wrapped stream, because FilterOutputStream.write(byte[], int,
		// int) calls write(int) for each byte and would send reports for each one.
		out.write(b, off, len);
		logAfter("write");
	}

	public void write(byte[] b) throws IOException
	{
		logBefore("write", (Object)b);
		// Goes to the wrapped stream, because FilterOutputStream.write(byte[]) would pass through
		// write(byte[], int, int) and report twice.
		out.write(b);
		logAfter("write");
	}

	public void write(int b) throws IOException
	{
		logBefore("write", b);
		super.write(b);
		logAfter("write");
	}
}
