/*
 * Collects log events: when a writer is set, each event becomes a timestamped line in a queue, and
 * each event is also passed to the registered listeners. The queue is drained to the writer by the
 * onSchedule override of a ScheduledWriter. After the listeners run, the event object returns to a
 * shared pool that create reuses, so a caller must not keep an event once it is scheduled.
 * getInstance gives either one global logger or one logger per thread, depending on the static
 * threaded flag.
 */
package com.minolio.common.logger;

import com.minolio.common.io.ScheduledWriter;

import java.io.IOException;
import java.io.Writer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * LOGGER: logger utility
 */
public class ScheduledLogger
{
	public static interface ScheduledLoggerFilter
	{
		boolean canLog(Class source, String tag);
	}

	public static interface ScheduledLoggerListener
	{
		void onScheduledLoggerEvent(ScheduledLoggerEvent event);
	}

	public static class ScheduledLoggerEvent
	{
		/**
		 * The pool is shared by all loggers; create and returning events to the pool are
		 * synchronized on the class.
		 */
		private static AtomicInteger siteEventObjectCounter = new AtomicInteger();
		private static Queue<ScheduledLoggerEvent> pool = new LinkedList<ScheduledLoggerEvent>();

		private String tag;
		private Object data;

		private ScheduledLoggerEvent(String tag, Object data)
		{
			this.tag = tag;
			this.data = data;
		}

		/**
		 * Reuses a pooled event when one exists and overwrites its tag and data, so a recycled
		 * event carries none of its old values.
		 */
		public static synchronized ScheduledLoggerEvent create(String tag, Object data)
		{
			if (pool.isEmpty())
			{
				return new ScheduledLoggerEvent(tag, data);
			}
			else
			{
				ScheduledLoggerEvent event = pool.poll();
				if (event == null)
				{
					event = new ScheduledLoggerEvent(tag, data);
				}
				else
				{
					event.tag = tag;
					event.setData(data);
				}

				return event;
			}
		}

		/**
		 * Clears data so the pool holds no reference to logged objects; the contains check keeps
		 * one event from being pooled twice and then handed to two callers.
		 */
		public static synchronized void addReusableEventObject(ScheduledLoggerEvent event)
		{
			if (event != null && !pool.contains(event))
			{
				event.setData(null);
				pool.add(event);
			}
		}

		public String toString()
		{
			// Example: tag "db" with data 42 gives "db: 42"; a null tag gives "generic: 42".
			return (getTag() != null ? getTag() + ": " : "generic: ") + (getData() != null ? "" + getData() : "null");
		}

		public Object getData()
		{
			return data;
		}

		public void setData(Object data)
		{
			this.data = data;
		}

		public String getTag()
		{
			return tag;
		}
	}

	List<ScheduledLoggerListener> listeners = new ArrayList<ScheduledLoggerListener>();
	DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	private ScheduledLoggerFilter filter;
	/**
	 * A concurrent queue lets scheduling threads add lines while onSchedule removes them.
	 */
	Queue<String> events = new ConcurrentLinkedQueue<String>();
	ScheduledWriter swr = new ScheduledWriter(null, 1000)
	{
		public synchronized void onSchedule() throws IOException
		{
			// Drains until the queue is empty, so lines added during the drain are written in the
			// same pass before the flush.
			while (!events.isEmpty())
			{
				String evt = events.remove();
				if (evt != null)
				{

					write(evt);
					write("\n");
				}
			}
			flush();
		}
	};
	private boolean lockedWriter = false;

	/*************************************************************************************
	 *
	 * Scheduling
	 *
	 *************************************************************************************/
	public void scheduleLoggerEvent(ScheduledLoggerEvent event)
	{
		// A null swr means close has run.
		if (swr == null)
		{
			System.err.println("DROPPED EVENT (logger closed): " + event);
			return;
		}

		// Without a writer no line is queued, so events scheduled before setWriter are never
		// written; the listeners still receive them.
		if (swr.hasWriter())
		{
			events.add("[" + dtf.format(LocalDateTime.now()) + "] " + event.toString());
		}

		for (ScheduledLoggerListener l : listeners.toArray(new ScheduledLoggerListener[listeners.size()]))
		{
			try
			{
				// A listener equal to this logger is skipped, and listener exceptions are
				// swallowed so that one failure doesn't stop the others or the recycling below.
				if (l != null && !l.equals(this)) l.onScheduledLoggerEvent(event);
			}
			catch (Throwable e)
			{
			}
		}

		// From here on create may hand this event out again.
		ScheduledLoggerEvent.addReusableEventObject(event);
	}


	/*************************************************************************************
	 *
	 * Control
	 *
	 *************************************************************************************/
	public void setWriter(Writer wr, boolean lock)
	{
		// Pending lines go to the current writer first, so they are not written to its
		// replacement.
		if (swr != null && swr.hasWriter())
		{
			try
			{
				swr.onSchedule();
			}
			catch (Throwable e)
			{
			}
		}

		// A locked writer cannot be replaced by another writer, but passing null still clears it.
		// A closed logger takes no writer.
		if (swr == null || swr.hasWriter() && isLockedWriter() && wr != null) return;

		swr.setWriter(wr);


		// A null writer always clears the lock, whatever lock says.
		lockedWriter = wr == null ? false : lock;
	}

	public void close()
	{
		try
		{
			// Each step has its own try so that a failed drain still lets the writer close; swr
			// becomes null only when close succeeds.
			swr.onSchedule();
		}
		catch (Throwable e)
		{
		}
		try
		{
			swr.close();
			swr = null;
		}
		catch (Throwable e)
		{
		}
		lockedWriter = false;
		// Unbinds this logger from the current thread, so the next threaded getInstance there
		// creates a new one.
		if (instance.get() != null && instance.get().equals(this)) instance.remove();
	}

	public int queuedEvents()
	{
		return events.size();
	}


	/*************************************************************************************
	 *
	 * Listeners management
	 *
	 *************************************************************************************/
	public void addScheduledLoggerListener(ScheduledLoggerListener l)
	{
		if (l != null && !listeners.contains(l)) listeners.add(l);
	}

	public void removeScheduledLoggerListener(ScheduledLoggerListener l)
	{
		if (l != null && listeners.contains(l)) listeners.remove(l);
	}


	/*************************************************************************************
	 *
	 * Singleton management
	 *
	 *************************************************************************************/
	static ThreadLocal instance = new ThreadLocal();
	static ScheduledLogger ginstance;

	/**
	 * Static, so setThreadedMode on any instance switches the mode for every caller of
	 * getInstance.
	 */
	static boolean threaded = false;


	public boolean isThreadedMode()
	{
		return threaded;
	}

	public void setThreadedMode(boolean threaded)
	{
		ScheduledLogger.threaded = threaded;
	}

	public static ScheduledLogger getInstance()
	{
		if (threaded)
		{
			ScheduledLogger logger = (ScheduledLogger) instance.get();
			if (logger == null)
			{
				logger = new ScheduledLogger();
				instance.set(logger);
			}
			return logger;
		}
		else
		{
			if (ginstance == null) ginstance = new ScheduledLogger();
			return ginstance;
		}
	}

	/**
	 * In threaded mode, closes the logger bound to this thread if it differs from the given one,
	 * then binds the given logger unless it is null; in global mode this does nothing.
	 */
	public static void shareInstance(ScheduledLogger logger)
	{
		if (threaded)
		{
			if (instance.get() != null && !instance.get().equals(logger)) ((ScheduledLogger) instance.get()).close();
			if (logger != null) instance.set(logger);
		}
	}


	/*************************************************************************************
	 *
	 * Filter
	 *
	 *************************************************************************************/
	public boolean canLog(Class clazz, String tag, boolean strict)
	{
		// Without a filter, every class and tag may log.
		if (filter != null) return filter.canLog(clazz, tag);

		return true;
	}

	public static boolean canLog(Class clazz, String tag)
	{
		return getInstance().canLog(clazz, tag, true);
	}

	public static void Log(ScheduledLoggerEvent evt)
	{
		getInstance().scheduleLoggerEvent(evt);
	}


	public boolean isLockedWriter()
	{
		return lockedWriter;
	}

	public ScheduledLoggerFilter getFilter()
	{
		return filter;
	}

	public void setFilter(ScheduledLoggerFilter filter)
	{
		this.filter = filter;
	}
}
