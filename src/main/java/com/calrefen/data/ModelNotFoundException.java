/*
 * Checked exception that carries only a message, declared by Database lookups.
 */
package com.calrefen.data;

public class ModelNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public ModelNotFoundException(String message) {
		super(message);
	}
}
