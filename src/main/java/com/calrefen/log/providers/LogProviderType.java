/*
 * Maps a type name to Database when it equals "database" ignoring case, and any other name to
 * Text.
 */
package com.calrefen.log.providers;

public enum LogProviderType {
	Text, Database;

	public static LogProviderType toLogProviderType(String typeName) {
		if (typeName.equalsIgnoreCase("database")) return LogProviderType.Database;
		return LogProviderType.Text;
	}
}
