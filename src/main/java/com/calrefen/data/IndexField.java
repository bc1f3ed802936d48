/*
 * One entry of an Index: a field name or an expression, plus an order string. setField links it to
 * the resolved Field, which stays null until then.
 */
package com.calrefen.data;

/**
 * 索引字段：字段名或表达式，以及排序方向
 */
public class IndexField {
	private String name;
	private String expression;
	private String order;
	private Field field;

	public IndexField(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}
}
