/*
 * A receiver fed one byte at a time through out, with a reset call.
 */
package com.minolio.common.io;

public interface OutputScanner {
	public void out(byte b);
	public void reset();
}
