/*
 * Receives each wrapped stream call: before it with its arguments and after it with its result.
 */
package com.minolio.common.logger;

public interface LogListener
{
	void onLog(Object object, boolean before, String method, Object... params);
}
