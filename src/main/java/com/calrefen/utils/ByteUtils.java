/*
 * Converts between fixed-width integers and big-endian byte arrays, and joins, cuts and tests byte
 * arrays. The writers put the most significant byte first and the readers expect that order, so
 * getInteger(getBytes(n), 0) returns n.
 */
package com.calrefen.utils;

public class ByteUtils {
	/**
	 * 将16位整形转换为byte数组
	 * 
	 * @param num
	 *            16位整形
	 * @return byte数组
	 */
	public static byte[] getBytes(short num) {
		byte[] bs = new byte[2];
		// Big-endian: 0x1234 becomes {0x12, 0x34}.
		bs[0] = (byte) ((num >> 8) & 0xff);
		bs[1] = (byte) (num & 0xff);
		return bs;
	}
	
	/**
	 * 将32位整形转换为byte数组
	 * 
	 * @param num
	 *            32位整形
	 * @return byte数组
	 */
	public static byte[] getBytes(int num) {
		byte[] bs = new byte[4];
		bs[0] = (byte) ((num >> 24) & 0xff);
		bs[1] = (byte) ((num >> 16) & 0xff);
		bs[2] = (byte) ((num >> 8) & 0xff);
		bs[3] = (byte) (num & 0xff);
		return bs;
	}
	
	/**
	 * 将64位整形转换为byte数组
	 * 
	 * @param num
	 *            64位整形
	 * @return byte数组
	 */
	public static byte[] getBytes(long num) {
		byte[] bs = new byte[8];
		bs[0] = (byte) ((num >> 56) & 0xff);
		bs[1] = (byte) ((num >> 48) & 0xff);
		bs[2] = (byte) ((num >> 40) & 0xff);
		bs[3] = (byte) ((num >> 32) & 0xff);
		bs[4] = (byte) ((num >> 24) & 0xff);
		bs[5] = (byte) ((num >> 16) & 0xff);
		bs[6] = (byte) ((num >> 8) & 0xff);
		bs[7] = (byte) (num & 0xff);
		return bs;
	}
	
	/**
	 * 从byte数组的指定位置读取32位整形
	 * 
	 * @param bs
	 *            byte数组
	 * @param offset
	 *            起始位置
	 * @return 32位整形
	 */
	public static Integer getInteger(byte[] bs, int offset) {
		int num = 0;
		// Reads at most four bytes and stops at the array end. Missing bytes count as zero while
		// the bytes read keep their high positions, so {0x01, 0x02} at offset 0 gives 0x01020000.
		// The offset is expected to be non-negative.
		for (int i = 0; i < 4 && i + offset < bs.length; i++) {
			int bit = (3 - i) * 8;
			// The & 0xff stops sign extension, so byte -1 contributes 255. The bit ranges never
			// overlap, so += acts as OR.
			num += ((bs[i + offset]) & 0xff) << bit;
		}
		return num;
	}

	/**
	 * 从byte数组的指定位置读取64位整形
	 * 
	 * @param bs
	 *            byte数组
	 * @param offset
	 *            起始位置
	 * @return 64位整形
	 */
	public static Long getLong(byte[] bs, int offset) {
		long num = 0;
		for (int i = 0; i < 8 && i + offset < bs.length; i++) {
			int bit = (7 - i) * 8;
			// The cast to long comes before the shift, because an int shift by 32 or more would
			// wrap its count.
			num += ((long) (bs[i + offset]) & 0xff) << bit;
		}
		return num;
	}
	
	/**
	 * 数组连接
	 */
	public static byte[] concat(byte[] bs1, byte[] bs2, byte[]... bss) {
		int totalLen = 0;
		if (bs1 != null) totalLen += bs1.length;
		if (bs2 != null) totalLen += bs2.length;
		// Null arrays, whether fixed or varargs, are skipped in both the length pass and the copy
		// pass.
		if (bss != null && bss.length > 0) {
			for (int i = 0; i < bss.length; i++) {
				if (bss[i] != null) totalLen += bss[i].length;
			}
		}
		// A zero total, for example when all inputs are null or empty, returns null rather than an
		// empty array.
		if (totalLen > 0) {
			int offset = 0;
			byte[] destBs = new byte[totalLen];
			if (bs1 != null) {
				System.arraycopy(bs1, 0, destBs, offset, bs1.length);
				offset += bs1.length;
			}
			if (bs2 != null) {
				System.arraycopy(bs2, 0, destBs, offset, bs2.length);
				offset += bs2.length;
			}
			if (bss != null && bss.length > 0) {
				for (int i = 0; i < bss.length; i++) {
					if (bss[i] != null) {
						System.arraycopy(bss[i], 0, destBs, offset, bss[i].length);
						offset += bss[i].length;
					}
				}
			}
			return destBs;
		}
		return null;
	}

	public static byte[] slice(byte[] bs, int offset, int length) {
		if (bs != null && offset < bs.length) {
			// Length is clipped to what remains: with 5 bytes, offset 3 and length 10, 2 bytes are
			// copied. An offset at or past the end returns null.
			length = offset + length < bs.length ? length : bs.length - offset;
			byte[] b = new byte[length];
			System.arraycopy(bs, offset, b, 0, length);
			return b;
		}
		return null;
	}
	
	/**
	 * True for null, empty or all-zero arrays.
	 */
	public static boolean isBlank(byte[] bs) {
		if (bs == null || bs.length == 0) return true;
		for (byte b : bs) {
			if (b != 0) return false;
		}
		return true;
	}
}
