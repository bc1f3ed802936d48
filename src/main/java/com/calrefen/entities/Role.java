/*
 * Annotated entity for the Role model. Its one field, an int roleId, is declared non-null with
 * length 10 and forms the primary key pk_role. MODEL_NAME holds the model name as a string.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

/**
 * 角色
 */
@Model(description = "角色", updateTime = "2015-04-12 18:00:00")
@PrimaryKey(name = "pk_role", fields = "roleId")
public class Role {
	public static final String MODEL_NAME = "Role";
	/**
	 * 角色编号
	 */
	@Field(dataType = DataType.Integer, length = 10, description = "角色编号", nullable = false)
	private int roleId;

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
}
