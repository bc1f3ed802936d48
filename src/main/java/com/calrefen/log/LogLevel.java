/*
 * Defines five severity levels numbered 1 (Debug) to 5 (Fatal) and parses a comma-separated list
 * of those numbers into levels.
 */
package com.calrefen.log;

import com.calrefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public enum LogLevel {
	Debug(1), Info(2), Warn(3), Error(4), Fatal(5);

	private final int value;

	private LogLevel(int value) { this.value = value; }

	public int getValue() { return this.value; }

	public static LogLevel[] ALL_LEVELS = new LogLevel[] {
		LogLevel.Debug,
			LogLevel.Info,
			LogLevel.Warn,
			LogLevel.Error,
			LogLevel.Fatal };

	/**
	 * Null or empty input gives null and "*" gives the shared ALL_LEVELS array; otherwise each
	 * token is matched exactly and untrimmed, and unknown tokens are dropped, so "1,3,x" gives
	 * [Debug, Warn] and "1, 3" gives [Debug].
	 */
	public static LogLevel[] getLogLevels(String levelValues) {
		if (StringUtils.isNullOrEmpty(levelValues)) return null;
		if (levelValues.equalsIgnoreCase("*")) return LogLevel.ALL_LEVELS;
		List<LogLevel> levels = new ArrayList<LogLevel>();
		String[] array = levelValues.split(",");
		for (String s : array) {
			if (s.equals("1")) levels.add(LogLevel.Debug);
			else if (s.equals("2")) levels.add(LogLevel.Info);
			else if (s.equals("3")) levels.add(LogLevel.Warn);
			else if (s.equals("4")) levels.add(LogLevel.Error);
			else if (s.equals("5")) levels.add(LogLevel.Fatal);
		}
		return levels.toArray(new LogLevel[0]);
	}
}
