/*
 * Holds the metadata of one model column and links back to its Model and, after
 * PrimaryKey.addField has run, to the primary key it belongs to. The Java type is taken from the
 * DataType together with length and scale. validate checks a value against nullability,
 * auto-increment, the default and the string length, and it returns an Error rather than throwing.
 * isLevelCode reads the owning model's type and attributes, so it depends on model being set.
 */
package com.calrefen.data;

import com.calrefen.utils.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 模型字段
 */
public class Field {
	private String name;
	private String alias;
	private DataType type;
	private int length;
	private int scale;
	/**
	 * Nullable until changed, so by default validate accepts a missing value.
	 */
	private boolean nullable = true;
	private String defaultValue;
	private String description;
	/**
	 * Byte by default, so validate counts string length in UTF-8 bytes unless the unit is set to
	 * Char.
	 */
	private Unit unit = Unit.Byte;
	private boolean autoIncrement;
	private Encryption encryption = Encryption.None;
	private List<EnumItem> enumItems = new ArrayList<EnumItem>();
	private Model model;
	/**
	 * Set by PrimaryKey.addField; null while the field belongs to no key.
	 */
	private PrimaryKey primaryKey;

	public Field() {
	}

	/**
	 * Leaves length and scale at 0 and every other setting at its field default.
	 */
	public Field(String name, DataType type, Model model) {
		this.name = name;
		this.type = type;
		this.model = model;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public DataType getType() {
		return type;
	}

	public void setType(DataType type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public Encryption getEncryption() {
		return encryption;
	}

	public void setEncryption(Encryption encryption) {
		this.encryption = encryption;
	}

	/**
	 * Returns the list this field keeps, so the caller's changes to it change the field.
	 */
	public List<EnumItem> getEnumItems() {
		return enumItems;
	}

	public void addEnumItem(EnumItem item) {
		enumItems.add(item);
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	/**
	 * The primary key this field belongs to, or null.
	 */
	public PrimaryKey getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(PrimaryKey primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * The level code field of a tree model, named by its treeLevelCode attribute.
	 */
	public boolean isLevelCode() {
		// A null model or a null name gives false. Both the type and the attribute are compared
		// without regard to case.
		return model != null && Model.TYPE_TREE.equalsIgnoreCase(model.getType())
				&& name != null && name.equalsIgnoreCase(model.getAttributes().get(Model.ATTR_TREE_LEVEL_CODE));
	}

	/**
	 * Hands length and scale to the DataType; type must be set first or this throws
	 * NullPointerException.
	 */
	public Class<?> getJavaType() {
		return type.getJavaType(length, scale);
	}

	public String getJavaTypeName() {
		return type.getJavaTypeName(length, scale);
	}

	/**
	 * Null when the value fits this field: a missing value is allowed for nullable, auto-increment
	 * and defaulted fields; a string must fit the length, counted in bytes (UTF-8) or characters by
	 * the unit.
	 */
	public com.calrefen.Error validate(Object value) {
		// Messages name the field by the first line of its description, or by its name when the
		// description is blank.
		String title = StringUtils.isBlankString(description) ? name : StringUtils.getFirstLine(description);
		// An empty string counts as missing, the same as null.
		if (value == null || (value instanceof String && ((String) value).isEmpty())) {
			if (nullable || autoIncrement || !StringUtils.isNullOrEmpty(defaultValue))
				return null;
			return new com.calrefen.Error(name, String.format("%s不能为空", title));
		}
		// Only String fields with a positive length are checked, so a length of 0 skips the check.
		if (type == DataType.String && length > 0) {
			String s = value.toString();
			// Example with length 6: "书名" is 2 characters and 6 UTF-8 bytes, so it passes under
			// either unit; "书名书" is 9 bytes, so it fails under Byte, but as 3 characters it passes
			// under Char.
			int size = unit == Unit.Char ? s.length() : s.getBytes(StandardCharsets.UTF_8).length;
			if (size > length)
				return new com.calrefen.Error(name, String.format("%s的长度不能超过%d", title, length));
		}
		return null;
	}
}
