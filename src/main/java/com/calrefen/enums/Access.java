package com.calrefen.enums;

/**
 * 访问权限
 */
public enum Access {
	Allow(1), Deny(0);

	private int value;

	private Access(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
