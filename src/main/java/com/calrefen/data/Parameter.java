/*
 * Holds one query parameter: its name, value, optional default, DataType, length, direction and
 * entity class. Direction defaults to Input and type to String. setType turns null into String, so
 * the type is never null. Both constructors set the type through setType, so they inherit that
 * rule.
 */
package com.calrefen.data;

/**
 * 查询参数
 */
public class Parameter {
	public enum Direction {
		Input,
		Output;

		@Override
		public String toString() {
			// Lower-cases the name, so Output prints as "output".
			return super.toString().toLowerCase();
		}
	}

	private String name;
	private Object value;
	private String defaultValue;
	private DataType type = DataType.String;
	private int length;
	private Direction direction = Direction.Input;
	private Class<?> entityType;

	public Parameter() {
	}

	public Parameter(String name, Object value, DataType type) {
		this.name = name;
		this.value = value;
		this.setType(type);
	}

	public Parameter(String name, Object value, DataType type, int length) {
		// Goes through the three-argument constructor so that a null type still becomes String,
		// then sets the length.
		this(name, value, type);
		this.length = length;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public DataType getType() {
		return type;
	}

	/**
	 * null keeps String, so the type is never null.
	 */
	public void setType(DataType type) {
		this.type = type != null ? type : DataType.String;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public void setEntityType(Class<?> entityType) {
		this.entityType = entityType;
	}
}
