/*
 * Forwards writes to an underlying writer while a daemon thread calls the subclass's onSchedule at
 * a fixed interval. flush also calls onSchedule before flushing the base writer. Both paths check
 * insideOnSchedule, so a call that arrives while onSchedule is running skips it. setWriter and
 * restart swap the underlying writer and the thread.
 */
package com.minolio.common.io;

import java.io.IOException;
import java.io.Writer;

public abstract class ScheduledWriter extends Writer implements Runnable {
	
	Writer base;
	long interval;
	Thread thread;
	boolean insideOnSchedule = false;
	
	public ScheduledWriter(Writer base, long interval) {
		// Intervals below 100 ms are raised to 100; for example, 50 becomes 100.
		if (interval < 100L) {
			interval = 100L;
		}
		this.interval = interval;
		restart(base);
	}

	public void write(char[] cbuf, int off, int len) throws IOException {
		if (base != null) {
			base.write(cbuf, off, len);
		}
	}

	public void flush() throws IOException {
		if (!insideOnSchedule) {
			try {
				insideOnSchedule = true;
				onSchedule();
			} catch (Throwable t) {
			} finally {
				insideOnSchedule = false;
			}
		}
		if (base != null) {
			base.flush();
		}
	}

	public void close() throws IOException {
		thread.interrupt();
		if (base != null) {
			base.close();
		}
		base = null;
	}

	public void run() {
		String oldName = Thread.currentThread().getName();
		Thread.currentThread().setName(getClass().getName());
		// Starting next at the current time makes the first onSchedule run at once; between runs
		// the loop sleeps in 50 ms steps.
		long next = System.currentTimeMillis();
		try {
			while (true) {
				if (Thread.currentThread().isInterrupted())
					break;
				if (!insideOnSchedule && System.currentTimeMillis() >= next) {
					try {
						insideOnSchedule = true;
						onSchedule();
					} catch (IOException ioex) {
						try {
							close();
						} catch (Throwable t) {
						}
						break;
					} catch (Throwable t) {
					} finally {
						insideOnSchedule = false;
					}
					next = System.currentTimeMillis() + interval;
				} else {
					try {
						Thread.sleep(50L);
					} catch (Throwable t) {
					}
				}
			}
		} finally {
			Thread.currentThread().setName(oldName);
		}
	}

	public abstract void onSchedule() throws IOException;

	public boolean hasWriter() {
		return base != null;
	}

	public void setWriter(Writer wr) {
		// Passing this writer or the current base does nothing. Otherwise the old base is closed
		// before it is replaced.
		if (wr == null || (!wr.equals(this) && !wr.equals(base))) {
			synchronized (this) {
				if (base != null) {
					try {
						base.close();
					} catch (Throwable t) {
					}
				}
				base = wr;
			}
		}
	}

	public synchronized void restart(Writer wr) {
		if (thread != null) {
			try {
				close();
			} catch (Throwable t) {
			}
		}
		setWriter(wr);
		// remembers interrupt requests even if the interrupted flag gets cleared (e.g. by sleep)
		thread = new Thread(this) {
			boolean interrupted = false;
			public void interrupt() {
				this.interrupted = true;
				super.interrupt();
			}
			public boolean isInterrupted() {
				return interrupted || super.isInterrupted();
			}
		};
		thread.setDaemon(true);
		thread.start();
	}
}
