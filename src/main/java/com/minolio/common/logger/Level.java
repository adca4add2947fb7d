/*
 * Logging thresholds as plain integers, where a smaller number is more severe; Logger prints a
 * message when its number is at most the configured threshold.
 */
package com.minolio.common.logger;

public class Level
{
	public static final int TRACE_INT = 5000;
	public static final Level OFF = new Level(-1);
	public static final Level FATAL = new Level(5);
	public static final Level ERROR = new Level(6);
	public static final Level WARN = new Level(7);
	public static final Level INFO = new Level(8);
	public static final Level DEBUG = new Level(9);
	public static final Level TRACE = new Level(10);
	public static final Level ALL = new Level(999);

	int level = 0;

	public Level(int level)
	{
		this.level = level;
	}
}
