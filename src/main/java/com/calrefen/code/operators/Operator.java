/*
 * Base class for operators. Each operator has a symbol, which toString returns, and a priority,
 * where a smaller number is calculated first. Subclasses compute the result from the operands
 * given to calculate.
 */
package com.calrefen.code.operators;

import com.calrefen.code.CalculateException;

/**
 * 运算符，优先级数值越小越先计算
 */
public abstract class Operator {
	private String symbol;
	private int priority;

	public Operator(String symbol, int priority) {
		this.symbol = symbol;
		this.priority = priority;
	}

	public String getSymbol() {
		return symbol;
	}

	public int getPriority() {
		return priority;
	}

	public abstract Object calculate(Object... objects) throws CalculateException;

	@Override
	public String toString() {
		return symbol;
	}
}
