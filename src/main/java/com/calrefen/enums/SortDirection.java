/*
 * Two sort orders with byte codes 0 and 1, plus those codes written as strings.
 */
package com.calrefen.enums;

public enum SortDirection {
	/**
	 * 正序
	 */
	Ascending((byte) 0),
	/**
	 * 逆序
	 */
	Descending((byte) 1);

	private final byte value;
	/**
	 * Must stay equal to each constant's byte value written as text.
	 */
	public static final String ASCENDING_STRING_VALUE = "0";
	public static final String DESCENDING_STRING_VALUE = "1";

	SortDirection(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}
}
