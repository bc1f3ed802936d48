/*
 * Tests Expression evaluation built element by element through addElement. It covers operator
 * priority, with equal priorities applied left to right, comparisons of numbers, text and dates,
 * unary not and nested expressions. It also checks how Equal handles nulls and which option
 * SelectContext picks: the index of the first true option, or -1 when none is true.
 */
package com.calrefen.code;

import static org.junit.Assert.*;

import com.calrefen.code.contexts.SelectContext;
import com.calrefen.code.operators.Equal;

import org.junit.Test;

/**
 * Expressions apply their operators by priority, equal ones left to right.
 */
public class ExpressionTest {
	private static Expression expression(Object... elements) {
		Expression expression = new Expression();
		for (Object element : elements)
			expression.addElement(element);
		return expression;
	}

	@Test
	public void operatorsApplyByPriority() throws CalculateException {
		assertEquals(14L, expression("2", "+", "3", "*", "4").getValue());
		// 10 - 4 - 3 gives 3, not 9, because operators of equal priority apply left to right.
		assertEquals(3L, expression("10", "-", "4", "-", "3").getValue());
		// % and * share a priority, so (7 % 5) * 1 gives 2.
		assertEquals(2L, expression("7", "%", "5", "*", "1").getValue());
		assertEquals(true, expression("1", "+", "2", "==", "3").getValue());
		assertEquals(true, expression("8", "/", "2", ">", "3").getValue());
		// Values whose text is the same are equal: Boolean true and "true".
		assertEquals(true, expression("80", "+", "95", ">", "80", "==", "true").getValue());
		assertEquals(false, expression("abc", "==", "abd").getValue());
		assertEquals(false, expression("2020-01-02", "<", "2020-01-01").getValue());
		assertEquals(true, expression("!", "false").getValue());
		// A nested expression counts as one operand.
		assertEquals(20L, expression(expression("2", "+", "3"), "*", "4").getValue());
	}

	@Test
	public void nullsAndBlanksAreHandled() throws CalculateException {
		assertEquals(false, new Equal().calculate(null, "1"));
		assertEquals(false, new Equal().calculate("1", null));
		assertEquals(true, new Equal().calculate(null, null));
		SelectContext select = new SelectContext();
		// A blank option is not true, so nothing is selected yet and the index is -1.
		select.addOption(expression(new String("")));
		assertEquals(-1, select.getSelectedIndex());
		select.addOption(expression("1", "==", "1"));
		// The second option is true, so the selected index is 1.
		assertEquals(1, select.getSelectedIndex());
	}
}
