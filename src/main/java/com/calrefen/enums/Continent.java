/*
 * Seven continents, each holding a fixed byte code from 1 (Asia) to 7 (Antarctica), so no constant
 * has 0.
 */
package com.calrefen.enums;

/**
 * 大洲
 */
public enum Continent {
	/**
	 * 亚洲
	 */
	Asia((byte) 1),
	/**
	 * 欧洲
	 */
	Europe((byte) 2),
	/**
	 * 非洲
	 */
	Africa((byte) 3),
	/**
	 * 北美洲
	 */
	NorthAmerica((byte) 4),
	/**
	 * 南美洲
	 */
	SouthAmerica((byte) 5),
	/**
	 * 大洋洲
	 */
	Oceania((byte) 6),
	/**
	 * 南极洲
	 */
	Antarctica((byte) 7);

	/**
	 * Equals ordinal() plus one for every constant.
	 */
	private final byte value;

	Continent(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}
}
