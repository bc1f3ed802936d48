/*
 * Keeps an ordered list of options, each wrapping an Expression, and selects one of them as they
 * are added. Once an option is selected, later expressions are not evaluated, and they are added
 * as unselected.
 */
package com.calrefen.code.contexts;

import com.calrefen.code.CalculateException;
import com.calrefen.code.Context;
import com.calrefen.code.Expression;

import java.util.ArrayList;
import java.util.List;

public class SelectContext extends Context{

	/**
	 * Stays -1 until an option is selected, then holds that option's position, which does not
	 * change afterwards.
	 */
	private int selectedIndex = -1;
	private List<Option> options;
	/**
	 * Pairs an expression with its selected flag and its position in the options list.
	 */
	public class Option{
		private Expression expression;
		private boolean selected;
		private int index;
		public Option(Expression expression, boolean selected, int index){
			this.expression = expression;
			this.selected = selected;
			this.index = index;
		}
		public Expression getExpression() {
			return expression;
		}
		public void setExpression(Expression expression) {
			this.expression = expression;
		}
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

	}
	
	public int getSelectedIndex(){
		return this.selectedIndex;
	}
	
	// the first option whose expression evaluates truthy becomes the selected one
	public Option addOption(Expression expression){
		if (this.options == null) {
			this.options = new ArrayList<SelectContext.Option>();
		}
		
		boolean selected = false;
		if (this.selectedIndex == -1) {
			Object value = null;
			try {
				// A CalculateException is printed and leaves value null, so that option counts as
				// not selected.
				value = expression.getValue();
			} catch (CalculateException e) {
				e.printStackTrace();
			}
			selected = true;
			// Falsy values are null, the empty string, the string "false" and Boolean false.
			// Anything else, including 0 or "0", selects the option.
			if(value == null || "".equals(value) || "false".equals(value) || ((value instanceof Boolean)&&(Boolean)value==false)){
				selected = false;
			}
		}
		
		// Positions run 0, 1, 2 in the order options are added.
		int index = this.options.size();
		if (selected) {
			this.selectedIndex = index;
		}
		// This is called on every add, so the most recent call carries the flag of the last option
		// added.
		this.setEnable(selected);
		
		Option option = new Option(expression, selected, index);
		this.options.add(option);
		
		return option;
	}
}
