/*
 * Unit for string length, either Byte or Char, printed in lower case. toUnit matches names without
 * regard to case, so "CHAR" gives Char.
 */
package com.calrefen.data;

/**
 * 字符串长度的单位：字节或字符
 */
public enum Unit {
	Byte,
	Char;

	@Override
	public String toString() {
		return super.toString().toLowerCase();
	}

	/**
	 * Unknown or null names give Byte.
	 */
	public static Unit toUnit(String value) {
		for (Unit unit : Unit.values()) {
			if (unit.toString().equalsIgnoreCase(value))
				return unit;
		}
		return Unit.Byte;
	}
}
