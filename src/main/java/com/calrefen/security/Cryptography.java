/*
 * Hashes strings with MessageDigest as MD5 or SHA-1 and returns the digest of the UTF-8 bytes as
 * lower-case hex, two characters per byte, so MD5 gives 32 characters and SHA-1 gives 40.
 */
package com.calrefen.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public class Cryptography {
	/**
	 * Lower-case hex digest of the UTF-8 bytes; null for null.
	 */
	private static String digest(String algorithm, String source) {
		if (source == null)
			return null;
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(source.getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : bytes) {
				// The mask turns a negative byte such as -1 into 255, which prints as ff.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5(String source) {
		return digest("MD5", source);
	}

	public static String sha1(String source) {
		return digest("SHA-1", source);
	}
}
