/*
 * Static string helpers: null and blank checks, conversion between dashed or underscored words and
 * camel, Pascal or underscore case, joining, clamped substring, decoding of JavaScript escapes,
 * and random identifiers. The case converters, getFirstLine, substring and unescape pass null
 * through as null, while join gives an empty string and indexOf gives -1 for a null array.
 */
package com.calrefen.utils;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtils {
	private static final String RANDOM_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * null, empty or white space only
	 */
	public static boolean isBlankString(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNumber(String s) {
		return s != null && ClassUtils.PATTERN_NUMBER.matcher(s).matches();
	}

	public static String capitalize(String s) {
		if (isNullOrEmpty(s))
			return s;
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * connection-string, user_name -> connectionString, userName
	 */
	public static String toCamelCase(String s) {
		String pascal = toPascalCase(s);
		if (isNullOrEmpty(pascal))
			return pascal;
		return Character.toLowerCase(pascal.charAt(0)) + pascal.substring(1);
	}

	/**
	 * connection-string, user_name -> ConnectionString, UserName
	 */
	public static String toPascalCase(String s) {
		if (isNullOrEmpty(s))
			return s;
		StringBuilder builder = new StringBuilder();
		// Runs of dashes, underscores or white space split the words, and each part keeps the case
		// of everything after its first letter: "-a_b" splits into "", "a", "b" and gives "AB",
		// while "user_NAME" gives "UserNAME".
		for (String part : s.split("[-_\\s]+")) {
			builder.append(capitalize(part));
		}
		return builder.toString();
	}

	/**
	 * UserRole -> user_role
	 */
	public static String toUnderScoreCase(String s) {
		if (isNullOrEmpty(s))
			return s;
		// An underscore goes only between a lower-case letter or digit and a following capital, so
		// "UserRole" becomes "user_role" but "HTTPServer" becomes "httpserver".
		return s.replaceAll("([a-z0-9])([A-Z])", "$1_$2").replace('-', '_').toLowerCase();
	}

	public static String getString(Object value) {
		return value == null ? null : value.toString();
	}

	public static String getFirstLine(String s) {
		if (s == null)
			return null;
		// A limit of 2 splits only at the first line break of any style; text without a break
		// comes back whole.
		return s.split("\\r?\\n|\\r", 2)[0];
	}

	public static String join(Object[] items, String separator) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; items != null && i < items.length; i++) {
			if (i > 0)
				builder.append(separator);
			// StringBuilder appends a null item as the text "null".
			builder.append(items[i]);
		}
		return builder.toString();
	}

	/**
	 * -1 when absent
	 */
	public static int indexOf(String[] array, String s) {
		for (int i = 0; array != null && i < array.length; i++) {
			if (array[i] == null ? s == null : array[i].equals(s))
				return i;
		}
		return -1;
	}

	/**
	 * Clamps begin and end to the length of s.
	 */
	public static String substring(String s, int begin, int end) {
		if (s == null)
			return null;
		// For example, substring("abc", -1, 10) clamps end to 3 and begin to 0 and gives "abc"; a
		// begin past the end, as in (s, 5, 2), gives "".
		end = Math.min(end, s.length());
		begin = Math.max(0, Math.min(begin, end));
		return s.substring(begin, end);
	}

	/**
	 * Decodes JavaScript escape(): %uXXXX and %XX.
	 */
	public static String unescape(String s) {
		if (s == null)
			return null;
		StringBuilder builder = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '%') {
				// %u counts only when four hex digits follow it ("%u0041" gives "A"); otherwise
				// the two-digit form is tried, and a "%" that fits neither, as in "%zz", is copied
				// as it is.
				if (i + 1 < s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2, 4)) {
					builder.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} else if (isHex(s, i + 1, 2)) {
					// %XX decodes to the single char with that code, as escape() writes characters
					// below 256.
					builder.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 3;
					continue;
				}
			}
			builder.append(c);
			i++;
		}
		return builder.toString();
	}

	private static boolean isHex(String s, int begin, int count) {
		// Returns false rather than throwing when the range runs past the end, which lets unescape
		// probe near the end of the text.
		if (begin + count > s.length())
			return false;
		for (int i = begin; i < begin + count; i++) {
			if (Character.digit(s.charAt(i), 16) < 0)
				return false;
		}
		return true;
	}

	public static String randomUUID() {
		return UUID.randomUUID().toString();
	}

	public static String randomString(int length) {
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the 62 letters and digits; a length of 0
			// gives "".
			builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return builder.toString();
	}
}
