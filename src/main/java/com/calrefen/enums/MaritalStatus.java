/*
 * Maps marital status to byte codes 0 to 3 and Chinese display names, and parses Chinese or
 * English text back into a constant.
 */
package com.calrefen.enums;

public enum MaritalStatus {
	Unknow((byte) 0), // 未知
	Married((byte) 1), // 已婚
	Unmarried((byte) 2), // 未婚
	Divorced((byte) 3); // 离异

	private final byte value;

	MaritalStatus(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	/**
	 * Unknow returns an empty string.
	 */
	public String getName() {
		if (this == Married) {
			return "已婚";
		}
		if (this == Unmarried) {
			return "未婚";
		}
		if (this == Divorced) {
			return "离异";
		}
		return "";
	}

	/**
	 * Several Chinese synonyms map to one state, such as 单身 to Unmarried; English matches ignore
	 * case, and null or unknown text gives Unknow.
	 */
	public static MaritalStatus toMaritalStatus(String name) {
		if ("已婚".equals(name) || "Married".equalsIgnoreCase(name)) {
			return Married;
		}
		if ("未婚".equals(name) || "单身".equals(name) || "Unmarried".equalsIgnoreCase(name)) {
			return Unmarried;
		}
		if ("离异".equals(name) || "离婚".equals(name) || "Divorced".equalsIgnoreCase(name)) {
			return Divorced;
		}
		return Unknow;
	}
}
