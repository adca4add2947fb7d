/*
 * Minimal logger: every name or class gets the same shared instance, which prints messages to
 * standard output.
 */
package com.minolio.common.logger;

public class Logger
{
	static Logger root = new Logger();
	/**
	 * Both log methods print when level.level is at most this value. For example, TRACE (10) is
	 * dropped under DEBUG (9), while a null level always prints.
	 */
	static int level = Level.DEBUG.level;

	public static Logger getLogger(String name)
	{
		return root;
	}
	public static Logger getLogger(Class clazz)
	{
		return root;
	}

	public void trace(Object message)
	{
		log(Level.TRACE, "" + message);
	}

	public void trace(Object message, Throwable t)
	{
		log(Level.TRACE, "" + message);
	}

	public boolean isTraceEnabled()
	{
		return level >= Level.TRACE.level;
	}

	public void log(Level level, String message)
	{
		if (level == null || level.level <= Logger.level) log(message);
	}

	public void log(Level level, String message, Throwable th)
	{
		if (level == null || level.level <= Logger.level) log(message);
	}

	private void log(String message)
	{
		System.out.println(message);
	}


}
