/*
 * Deny or allow permission, each carrying a fixed byte: Deny 0, Allow 1.
 */
package com.calrefen.enums;

/**
 * 访问权限
 */
public enum Access {
	/**
	 * 拒绝
	 */
	Deny((byte) 0),
	/**
	 * 允许
	 */
	Allow((byte) 1);

	private final byte value;

	Access(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}
}
