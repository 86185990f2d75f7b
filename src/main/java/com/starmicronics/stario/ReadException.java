/*
 * A checked exception outside the StarIOPortException tree, so callers must catch it separately.
 */
package com.starmicronics.stario;

/**
 * A status reply on the print connection that could not be read whole (TCPPort).
 */
class ReadException extends Exception {
	int count;	// bytes the failed read returned

	ReadException(String message) {
		super(message);
	}
}
