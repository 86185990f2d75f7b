/*
 * Subclasses StarIOPortException, so the port hooks can throw it through StarIOPort's declared
 * exceptions.
 */
package com.starmicronics.stario;

/**
 * The ports' own failure; callers of StarIOPort see it as a StarIOPortException.
 */
class PortException extends StarIOPortException {
	PortException(String message) {
		super(message);
	}
}
