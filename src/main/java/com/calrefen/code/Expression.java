/*
 * Evaluates an infix expression that is built one element at a time. addElement turns operator
 * text into Operator objects and also inserts each operator into a list sorted by priority.
 * calculate copies both lists and reduces the working copy one operator at a time, in that
 * priority order, until a single value remains; nested Expression operands are evaluated through
 * their own getValue. getValue caches the first non-null result, so elements added afterwards do
 * not change it. main replays, on plain strings, the remove/add sequence that calculate uses.
 */
package com.calrefen.code;

import com.calrefen.code.operators.Add;
import com.calrefen.code.operators.Divide;
import com.calrefen.code.operators.Equal;
import com.calrefen.code.operators.Greater;
import com.calrefen.code.operators.Modulo;
import com.calrefen.code.operators.Multiply;
import com.calrefen.code.operators.Not;
import com.calrefen.code.operators.Operator;
import com.calrefen.code.operators.Smaller;
import com.calrefen.code.operators.Subtract;
import com.calrefen.javascript.Json;

import java.util.ArrayList;
import java.util.List;

public class Expression extends Context {
	/**
	 * Operands and operators kept in the order they were added.
	 */
	private List<Object> elements;
	/**
	 * Operators sorted by ascending priority number; operators of equal priority keep the order in
	 * which they were added.
	 */
	private List<Operator> operators;
	private Object value;
	/** 获取表达式的值
	 * */
	public Object getValue() throws CalculateException {
		// A null result is not cached, so an expression that yields null is recalculated on every
		// call.
		if (this.value == null) {
			this.value = this.calculate();
		}
		return this.value;
	}
	public void addElement(Object element) {
		// Operators go into both lists: elements keeps source order, and operators fixes the order
		// in which calculate applies them. Operator text, as the parser reads it, becomes its
		// operator.
		element = toOperator(element);
		if (this.elements == null) {
			this.elements = new ArrayList<Object>();
		}
		this.elements.add(element);
		if (element instanceof Operator) {
			Operator operator = (Operator) element;
			if (this.operators != null) {
				// Walks from the back and inserts the new operator after the last one whose
				// priority number is not above its own: lower numbers bind tighter.
				for (int i = this.operators.size() - 1; i >= 0; i--) {
					Operator o = this.operators.get(i);
					if (o.getPriority() <= operator.getPriority()) {
						// 同一级别，从左到右
						this.operators.add(i + 1, operator);
						return;
					}
				}
				// binds tighter than every operator so far: evaluated first
				this.operators.add(0, operator);
			} else {
				this.operators = new ArrayList<Operator>();
				this.operators.add(operator);
			}
		}
	}

	/**
	 * Strings are trimmed before matching, but unmatched strings are returned untrimmed; anything
	 * that is not a String passes through unchanged. Each match builds a new operator instance.
	 */
	private static Object toOperator(Object element) {
		if (!(element instanceof String))
			return element;
		switch (((String) element).trim()) {
		case "+": return new Add();
		case "-": return new Subtract();
		case "*": return new Multiply();
		case "/": return new Divide();
		case "%": return new Modulo();
		case "==": return new Equal();
		case ">": return new Greater();
		case "<": return new Smaller();
		case "!": return new Not();
		default: return element;
		}
	}

	/**
	 * Returns null when nothing has been added. A single element is returned as it is, or
	 * evaluated when it is a nested Expression.
	 */
	public Object calculate() throws CalculateException{
		if (this.elements == null) {
			return null;
		} else if (this.elements.size() == 1) {
			Object element = this.elements.get(0);
			return (element instanceof Expression) ? ((Expression)element).getValue() : element;
		} else {
			// The work is done on copies, so the stored lists stay intact and calculate can run
			// again.
			List<Object> elements = new ArrayList<Object>();
			for (int i = 0; i < this.elements.size(); i++) {
				elements.add(this.elements.get(i));
			}
			List<Operator> operators = new ArrayList<Operator>();
			for (int i = 0; i < this.operators.size(); i++) {
				operators.add(this.operators.get(i));
			}
			
			// Each operator is found in the working list, and it is skipped if it is no longer
			// there.
			for (int i = 0; i < operators.size(); i++) {
				Operator operator = operators.get(i);
				int index = elements.indexOf(operator);
				if (index >= 0) {
					if (operator instanceof Not) {
						Object o = elements.get(index + 1);
						Object result = operator.calculate(
								(o instanceof Expression) ? ((Expression)o).getValue() : o);
						// Unary case: for [!, x] at index 0, remove(0) gives [x], add(0, r) gives
						// [r, x] and remove(1) leaves [r].
						elements.remove(index);
						elements.add(index, result);
						elements.remove(index + 1);
					} else {
						Object o1 = elements.get(index - 1);
						Object o2 = elements.get(index + 1);
						Object result = operator.calculate(
								(o1 instanceof Expression) ? ((Expression)o1).getValue() : o1,
								(o2 instanceof Expression) ? ((Expression)o2).getValue() : o2
								);
						// Binary case on [a, op, b, op2, c] at index 1: remove gives [a, b, op2,
						// c], add gives [a, r, b, op2, c], remove(2) gives [a, r, op2, c] and
						// remove(0) gives [r, op2, c]. The right operand is removed before the
						// left one so that index stays valid.
						elements.remove(index);
						elements.add(index, result);
						elements.remove(index + 1);
						elements.remove(index - 1);
					}
				}
			}
			
			// Leftover elements mean that some operands were never combined, and this is reported
			// as a CalculateException.
			if (elements.size() == 1) {
				Object element = elements.get(0);
				return (element instanceof Expression) ? ((Expression)element).getValue() : element;
			} else {
				throw new CalculateException("Expression calculate error.");
			}
		}
	}
	
	/**
	 * On [a, b, c, d, e] with c at index 2, the steps give [a, b, d, e], then [a, b, x, d, e],
	 * then [a, b, x, e], then [a, x, e], and the result is printed as JSON.
	 */
	public static void main(String[] args) {
		List<String> list = new ArrayList<String>();
		String a = "a";
		String b = "b";
		String c = "c";
		String d = "d";
		String e = "e";
		String x = "x";
		
		list.add(a);
		list.add(b);
		list.add(c);
		list.add(d);
		list.add(e);
		int i = list.indexOf(c);
		list.remove(i);
		list.add(i, x);
		list.remove(i + 1);
		list.remove(i - 1);
		String s = Json.toJson(list);
		System.out.println(s);
	}
}
