/*
 * Annotated entity for the ModulePermission model. Its one field, an int permissionId, is declared
 * non-null with length 10 and forms the primary key pk_module_permission. MODEL_NAME holds the
 * model name as a string.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

/**
 * 模块权限
 */
@Model(description = "模块权限", updateTime = "2015-04-12 18:00:00")
@PrimaryKey(name = "pk_module_permission", fields = "permissionId")
public class ModulePermission {
	public static final String MODEL_NAME = "ModulePermission";
	/**
	 * 模块权限编号
	 */
	@Field(dataType = DataType.Integer, length = 10, description = "模块权限编号", nullable = false)
	private int permissionId;

	public int getPermissionId() {
		return permissionId;
	}

	public void setPermissionId(int permissionId) {
		this.permissionId = permissionId;
	}
}
