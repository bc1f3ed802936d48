/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.calrefen.data;

public class ProviderNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProviderNotFoundException(String message) {
		super(message);
	}
}
