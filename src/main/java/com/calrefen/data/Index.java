/*
 * Describes a database index: its name, an optional type string, a unique flag, the Model or just
 * its name, and an IndexField list kept in the order addField was called. addField accepts any
 * entry, including null or a duplicate. getFields returns the list itself, not a copy.
 */
package com.calrefen.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 索引
 */
public class Index {
	private String name;
	private String type;
	private boolean unique;
	private Model model;
	private String modelName;
	private List<IndexField> fields = new ArrayList<IndexField>();

	public Index(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void addField(IndexField field) {
		fields.add(field);
	}

	public List<IndexField> getFields() {
		return fields;
	}
}
