/*
 * Annotated entity for the Module model. Its one field, an int moduleId, is declared non-null with
 * length 10 and forms the primary key pk_module. MODEL_NAME holds the model name as a string.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

/**
 * 模块
 */
@Model(description = "模块", updateTime = "2015-04-12 18:00:00")
@PrimaryKey(name = "pk_module", fields = "moduleId")
public class Module {
	public static final String MODEL_NAME = "Module";
	/**
	 * 模块编号
	 */
	@Field(dataType = DataType.Integer, length = 10, description = "模块编号", nullable = false)
	private int moduleId;

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}
}
