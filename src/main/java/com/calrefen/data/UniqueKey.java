/*
 * A named group of fields for a unique key. addField skips null. Unlike PrimaryKey.addField, it
 * does not set anything on the field it adds.
 */
package com.calrefen.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 唯一键
 */
public class UniqueKey {
	private String name;
	private List<Field> fields = new ArrayList<Field>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addField(Field field) {
		if (field != null)
			fields.add(field);
	}

	public List<Field> getFields() {
		return fields;
	}
}
