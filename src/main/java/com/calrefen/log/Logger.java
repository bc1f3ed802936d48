/*
 * Routes log messages to the console and to the providers configured under /config/log. The level
 * methods format the message and call write, which appends a stack trace for Error and Fatal and
 * wraps the text in a Log stamped with the current date. write(Log) prints it to the console,
 * builds the provider map from the config on first use, and passes the log to each provider whose
 * level list contains its level. The traceCount setting from the same config caps how many stack
 * frames are included.
 */
package com.calrefen.log;

import com.calrefen.Config;
import com.calrefen.Path;
import com.calrefen.data.Database;
import com.calrefen.data.ModelNotFoundException;
import com.calrefen.data.Provider;
import com.calrefen.log.providers.DatabaseLogProvider;
import com.calrefen.log.providers.FileLogProvider;
import com.calrefen.log.providers.LogProvider;
import com.calrefen.log.providers.LogProviderType;
import com.calrefen.utils.StringUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.dom4j.Element;
import org.dom4j.Node;

public class Logger {
	private static Map<String, LogProvider> providers;
	/**
	 * Maximum number of stack frames put into a trace; replaced by the log node's traceCount
	 * attribute once getProviders has run, but only if that attribute is all digits.
	 */
	private static int traceCount = 10;

	@SuppressWarnings("unchecked")
	public static Map<String, LogProvider> getProviders() throws ModelNotFoundException {
		// The map is built once and later calls return the same instance; it is keyed
		// case-insensitively by provider name, so a later provider with the same name replaces an
		// earlier one.
		if (providers == null) {
			providers = new CaseInsensitiveMap<String, LogProvider>();
			Node logNode = Config.selectSingleNode("/config/log");
			if (logNode != null) {
				String traceCountText = ((Element) logNode).attributeValue("traceCount");
				if (!StringUtils.isNullOrEmpty(traceCountText) && Pattern.matches("^\\d+$", traceCountText))
					traceCount = Integer.valueOf(traceCountText);
				// The "//provider" path is absolute, so it matches provider elements anywhere in
				// the config document, not only under the log node.
				List<Node> providerNodes = logNode.selectNodes("//provider");
				for (int i = 0; i < providerNodes.size(); i++) {
					Element providerNode = (Element) providerNodes.get(i);
					String name = providerNode.attributeValue("name");
					String type = providerNode.attributeValue("type");
					String level = providerNode.attributeValue("level");
					LogProvider provider = null;
					if ("text".equalsIgnoreCase(type)) {
						provider = new FileLogProvider();
						provider.setType(LogProviderType.Text);
						String path = providerNode.attributeValue("path");
						if (!StringUtils.isNullOrEmpty(path))
							((FileLogProvider) provider).setPath(Path.getRealPath(path));
					}
					else if ("database".equalsIgnoreCase(type)) {
						provider = new DatabaseLogProvider();
						provider.setType(LogProviderType.Database);
						String databaseProviderName = providerNode.attributeValue("database-provider");
						if (!StringUtils.isNullOrEmpty(databaseProviderName)) {
							((DatabaseLogProvider) provider).setDatabaseProvider(Database.getProvider(databaseProviderName));
						}
						if (((DatabaseLogProvider) provider).getDatabaseProvider() == null) {
							((DatabaseLogProvider) provider).setDatabaseProvider(Database.getDefaultProvider());
						}
						Provider databaseProvider = ((DatabaseLogProvider) provider).getDatabaseProvider();
						String modelName = providerNode.attributeValue("model");
						if (StringUtils.isNullOrEmpty(modelName)) modelName = "Log";
						// A failed model lookup is only printed; the provider is still registered,
						// with no model.
						try {
							((DatabaseLogProvider) provider).setModel(databaseProvider.getModel(Log.class, modelName));
						}
						catch (SQLException e) {
							e.printStackTrace();
						}
					}
					if (provider != null) {
						provider.setName(name);
						// This replaces the type set in the branch above with one derived from the
						// type attribute; the levels from the level attribute decide which logs
						// this provider receives.
						provider.setType(LogProviderType.toLogProviderType(type));
						provider.setLevels(LogLevel.getLogLevels(level));
						providers.put(name, provider);
					}
				}
			}
			// With no configured provider at all, a file provider named File is registered so the
			// map is never empty.
			if (providers.size() == 0) providers.put("File", new FileLogProvider());
		}
		return providers;
	}

	public static void debug(Object content) {
		// A null array is passed so the overload below skips String.format, keeping any percent
		// signs in a plain message as they are.
		Object[] parameters = null;
		debug(content, parameters);
	}

	public static void debug(Object content, Object... parameters) {
		String s = String.valueOf(content);
		if ((parameters != null) && (parameters.length > 0)) {
			s = String.format(s, parameters);
		}
		write(LogLevel.Debug, s);
	}

	public static void info(Object content) {
		Object[] parameters = null;
		info(content, parameters);
	}

	public static void info(Object content, Object... parameters) {
		String s = String.valueOf(content);
		if ((parameters != null) && (parameters.length > 0)) {
			s = String.format(s, parameters);
		}
		write(LogLevel.Info, s);
	}

	public static void warn(Object content) {
		Object[] parameters = null;
		warn(content, parameters);
	}

	public static void warn(Object content, Object... parameters) {
		String s = String.valueOf(content);
		if ((parameters != null) && (parameters.length > 0)) {
			s = String.format(s, parameters);
		}
		write(LogLevel.Warn, s);
	}

	public static void error(Object content) {
		Object[] parameters = null;
		error(content, parameters);
	}

	public static void error(Object content, Object... parameters) {
		String s = String.valueOf(content);
		if ((parameters != null) && (parameters.length > 0)) {
			s = String.format(s, parameters);
		}
		write(LogLevel.Error, s);
	}

	public static void fatal(Object content) {
		Object[] parameters = null;
		fatal(content, parameters);
	}

	public static void fatal(Object content, Object... parameters) {
		String s = String.valueOf(content);
		if ((parameters != null) && (parameters.length > 0)) {
			s = String.format(s, parameters);
		}
		write(LogLevel.Fatal, s);
	}

	public static void write(LogLevel level, String content) {
		// Error and Fatal (values 4 and 5) get a stack trace appended; Debug, Info and Warn do
		// not.
		write(level, content, (level.getValue() >= LogLevel.Error.getValue()));
	}

	/**
	 * Builds a header line naming the first frame outside Thread and Logger, adds the formatted
	 * message, then lists the following frames; the header counts toward traceCount, so a count of
	 * 10 gives the header plus nine frames.
	 */
	public static void trace(LogLevel level, String content, Object... args) throws ModelNotFoundException {
		StringBuffer buffer = new StringBuffer();
		StringBuffer prefixBuffer = new StringBuffer();
		String lineSeparator = System.getProperty("line.separator");
		StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
		for (int i = 0, n = 0; i < stackTraces.length; i++) {
			StackTraceElement stackTrace = stackTraces[i];
			// Frames from Thread (the getStackTrace call itself) and from Logger are skipped, and
			// once traceCount frames are taken every remaining frame is skipped.
			if ((n >= traceCount) || stackTrace.getClassName().equals(Thread.class.getName())
					|| stackTrace.getClassName().equals(Logger.class.getName())) continue;
			if (prefixBuffer.length() == 0) {
				prefixBuffer.append(String.format(
						"---------------------------------- %s.%s ----------------------------------"
								+ lineSeparator, stackTrace.getClassName(),
						stackTrace.getMethodName()));
			}
			else {
				buffer.append(String.format("\tat %s.%s(%s)", stackTrace.getClassName(), stackTrace.getMethodName(),
						stackTrace.isNativeMethod() ? "Native Method" : String.format("%s:%d",
								stackTrace.getFileName(), stackTrace.getLineNumber())));
				// A separator follows each frame except the last one allowed, so with traceCount
				// 10 the frame at n = 9 ends the list without one.
				if ((i < stackTraces.length - 1) && (n < traceCount - 1)) buffer.append(lineSeparator);
			}
			n++;
		}
		// content is always passed through String.format, so a literal percent sign in it must be
		// written as %%.
		content = prefixBuffer.toString() + String.format(content, args);
		if (buffer.length() > 0) content += lineSeparator + buffer.toString();
		content += lineSeparator;
		// appendTrace is false because the frames were already added above.
		write(null, level, content, null, null, null, false);
	}

	public static void write(LogLevel level, String content, boolean appendTrace) {
		write(null, level, content, null, null, null, appendTrace);
	}

	public static void write(String title, LogLevel level, String content, String type, String source, String user,
			boolean appendTrace) {
		if (appendTrace) {
			StringBuffer buffer = new StringBuffer();
			StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
			// Unlike trace, no header line is used, so up to traceCount frames are listed.
			for (int i = 0, n = 0; i < stackTraces.length; i++) {
				StackTraceElement stackTrace = stackTraces[i];
				if ((n >= traceCount) || stackTrace.getClassName().equals(Thread.class.getName())
						|| stackTrace.getClassName().equals(Logger.class.getName())) continue;
				buffer.append(String.format("\tat %s.%s(%s)", stackTrace.getClassName(), stackTrace.getMethodName(),
						stackTrace.isNativeMethod() ? "Native Method" : String.format("%s:%d", stackTrace.getFileName(),
								stackTrace.getLineNumber())));
				if ((i < stackTraces.length - 1) && (n < traceCount - 1)) buffer.append(System
						.getProperty("line.separator"));
				n++;
			}
			content += System.getProperty("line.separator") + buffer.toString();
		}
		try {
			write(new Log(title, level, content, type, source, user, new Date()));
		}
		catch (ModelNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void write(Log log) throws ModelNotFoundException {
		// Error and Fatal go to standard error and other levels to standard output, before any
		// provider is consulted.
		if (log.getLevel().getValue() >= LogLevel.Error.getValue())
			System.err.println(log.toString());
		else
			System.out.println(log.toString());
		Map<String, LogProvider> providers = getProviders();
		for (Map.Entry<String, LogProvider> entry : providers.entrySet()) {
			LogProvider provider = entry.getValue();
			LogLevel[] levels = provider.getLevels();
			// A provider with a null or empty level list receives nothing.
			if ((levels != null) && (levels.length > 0)) {
				for (LogLevel level : levels) {
					if (level == log.getLevel()) {
						provider.write(log);
						break;
					}
				}
			}
		}
	}

}
