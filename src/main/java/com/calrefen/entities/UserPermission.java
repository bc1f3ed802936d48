/*
 * Describes one user's permission record as an annotated model: userId, moduleId and permissionId
 * are each declared as foreign keys into User, Module and ModulePermission, and each field carries
 * its column type, length and nullability in @Field. The FIELD_ constants hold the field names as
 * plain strings, and the accessors only read and write the private fields.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.ForeignKey;
import com.calrefen.annotations.data.Model;
import com.calrefen.data.DataType;
import com.calrefen.enums.Access;

import java.util.Date;

@Model(description = "用户权限", updateTime = "2015-06-17 16:35:00")
public class UserPermission {
	public static final String MODEL_NAME = "UserPermission";

	public static final String FIELD_USERID = "userid";
	public static final String FIELD_MODULEID = "moduleId";
	public static final String FIELD_PERMISSIONID = "permissionId";
	public static final String FIELD_ACCESS = "access";
	public static final String FIELD_CREATE_TIME = "createTime";

	/**
	 * Required, since nullable is false, and must match a User row's userid field.
	 */
	@ForeignKey(name = "fk_user_permission_user", model = User.class, field = "userid")
	@Field(dataType = DataType.String, length = 50, description = "用户编号", nullable = false)
	private String userId;

	@Field(dataType = DataType.Integer, length = 10, description = "模块编号", nullable = false)
	@ForeignKey(name = "fk_user_permission_module", model = Module.class, field = "moduleid")
	private int moduleId;

	/**
	 * Unlike userId and moduleId this is not marked nullable = false, yet as a primitive int it
	 * reads 0 when never set.
	 */
	@Field(dataType = DataType.Integer, length = 10, description = "模块权限编号")
	@ForeignKey(name = "fk_user_permission_module_permission", model = ModulePermission.class, field = "permissionid")
	private int permissionId;

	/**
	 * Stored per its annotation as an integer of length 3; the field stays null until setAccess is
	 * called.
	 */
	@Field(dataType = DataType.Integer, length = 3, description = "权限访问")
	private Access access;

	/**
	 * The column default is now(), so the database can supply the time when none is written.
	 */
	@Field(dataType = DataType.Date, description = "创建时间", nullable = false, defaultValue = "now()")
	private Date createTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public int getPermissionId() {
		return permissionId;
	}

	/**
	 * Stores the key matched against ModulePermission's permissionid field.
	 */
	public void setPermissionid(int permissionId) {
		this.permissionId = permissionId;
	}

	public Access getAccess() {
		return access;
	}

	public void setAccess(Access access) {
		this.access = access;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
