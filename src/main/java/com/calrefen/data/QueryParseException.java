/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.calrefen.data;

public class QueryParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public QueryParseException(String message) {
		super(message);
	}
}
