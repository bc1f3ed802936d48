package com.calrefen.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {
	/**
	 * Tried in order; the longest come first so that a time is not cut off. Timestamp.toString()
	 * gives yyyy-MM-dd HH:mm:ss.fffffffff, read by the first pattern.
	 */
	private static final String[] PATTERNS = new String[] { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	/**
	 * null when the text is not a date in one of the known patterns.
	 */
	public static Date valueOf(String s) {
		if (StringUtils.isBlankString(s))
			return null;
		s = s.trim();
		// Timestamp.toString() may have up to nine fraction digits; milliseconds keep three.
		s = s.replaceFirst("(\\.\\d{3})\\d+$", "$1");
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(s, position);
			if (date != null && position.getIndex() == s.length())
				return date;
		}
		return null;
	}

	public static boolean isDate(String s) {
		return valueOf(s) != null;
	}

	public static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}
}
