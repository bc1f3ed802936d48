/*
 * Maps genders to stored byte codes 0 to 2 and to Chinese display names, and converts back from
 * free text or from a byte code.
 */
package com.calrefen.enums;

public enum Gender {
	/**
	 * 未知
	 */
	Unknow((byte) 0),
	/**
	 * 男
	 */
	Male((byte) 1),
	/**
	 * 女
	 */
	Female((byte) 2);

	private final byte value;

	Gender(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	/**
	 * Unknow has no display name and yields an empty string.
	 */
	public String getName() {
		if (this == Male) {
			return "男";
		}
		if (this == Female) {
			return "女";
		}
		return "";
	}

	/**
	 * Chinese names must match exactly while English ones ignore case, so "MALE" gives Male; null
	 * or any other text gives Unknow.
	 */
	public static Gender toGender(String name) {
		if ("男".equals(name) || "boy".equalsIgnoreCase(name) || "man".equalsIgnoreCase(name)
				|| "male".equalsIgnoreCase(name)) {
			return Gender.Male;
		}
		if ("女".equals(name) || "girl".equalsIgnoreCase(name) || "woman".equalsIgnoreCase(name)
				|| "female".equalsIgnoreCase(name)) {
			return Gender.Female;
		}
		return Gender.Unknow;
	}

	/**
	 * Scans all constants in order; an unmatched code such as 5 falls back to Unknow.
	 */
	public static Gender valueOf(byte value) {
		for (Gender gender : Gender.values()) {
			if (gender.getValue() == value) {
				return gender;
			}
		}
		return Gender.Unknow;
	}
}
