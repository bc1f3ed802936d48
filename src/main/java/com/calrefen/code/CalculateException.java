/*
 * Checked exception that carries only a message, declared by Operator.calculate.
 */
package com.calrefen.code;

/**
 * 计算错误
 */
public class CalculateException extends Exception {
	private static final long serialVersionUID = 1L;

	public CalculateException(String message) {
		super(message);
	}
}
