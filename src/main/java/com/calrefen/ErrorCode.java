/*
 * Error codes, each holding a long value; Unknown holds 0.
 */
package com.calrefen;

/**
 * 错误代码
 */
public enum ErrorCode {
	Unknown(0);

	private long value;

	private ErrorCode(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}
}
