/*
 * The one checked exception that StarIOPort's methods declare; it carries only a message.
 */
package com.starmicronics.stario;

/**
 * Thrown by StarIOPort when a port cannot be opened, written, read or released.
 */
public class StarIOPortException extends Exception {
	public StarIOPortException(String message) {
		super(message);
	}
}
