/*
 * Contract for a named document that can be saved to a path or stream.
 */
package com.calrefen;

import java.io.OutputStream;

public interface Document {
	String getName();

	void setName(String name);

	Result<?> save(String path);

	Result<?> save(OutputStream stream);
}
