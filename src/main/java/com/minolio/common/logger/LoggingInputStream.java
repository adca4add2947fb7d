/*
 * Wraps an input stream and reports each call to the registered LogListener objects, once before
 * it with its arguments and once after it with its result, passing itself as the source. If the
 * wrapped call throws, the after report is not sent. Listeners are notified over a copied array,
 * so a listener may add or remove listeners during a notification.
 */
package com.minolio.common.logger;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LoggingInputStream extends FilterInputStream
{
	/**
	 * Null and duplicate listeners are rejected; notification follows registration order.
	 */
	List<LogListener> listeners = new ArrayList<LogListener>();

	public LoggingInputStream(InputStream in)
	{
		super(in);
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


	public boolean markSupported()
	{
		logBefore("markSupported");
		boolean r = super.markSupported();
		logAfter("markSupported", r);
		return r;
	}

	public synchronized void reset() throws IOException
	{
		logBefore("reset");
		super.reset();
		logAfter("reset");
	}

	public synchronized void mark(int readlimit)
	{
		// The read limit is sent as the only argument of the before report.
		logBefore("mark", readlimit);
		super.mark(readlimit);
		logAfter("mark");
	}

	public void close() throws IOException
	{
		logBefore("close");
		super.close();
		logAfter("close");
	}

	public int available() throws IOException
	{
		logBefore("available");
		int r = super.available();
		logAfter("available", r);
		return r;
	}

	public long skip(long n) throws IOException
	{
		logBefore("skip", n);
		long r = super.skip(n);
		logAfter("skip", r);
		return r;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		// The before report carries the array, offset and length; the after report carries the
		// count or -1.
		logBefore("read", b, off, len);
		int r = super.read(b, off, len);
		logAfter("read", r);
		return r;
	}

	public int read(byte[] b) throws IOException
	{
		logBefore("read", (Object)b);
		// Calls the wrapped stream directly, because FilterInputStream.read(byte[]) calls this
		// class's read(byte[], int, int) and would report the call twice.
		int r = in.read(b);
		logAfter("read", r);
		return r;
	}

	public int read() throws IOException
	{
		logBefore("read");
		int r = super.read();
		logAfter("read", r);
		return r;
	}
}
