/*
 * Role-permission link: each instance ties a role to a module, to a permission within that module
 * and to an Access value, together with a creation time. The annotation metadata keys it by the
 * role and permission pair. access is held as an Access enum although its column is declared
 * Integer, and this class stores only the enum value itself.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.ForeignKey;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;
import com.calrefen.enums.Access;

import java.util.Date;

/**
 * 角色权限
 */
@Model(description = "角色权限", updateTime = "2015-04-12 18:07:00")
@PrimaryKey(name = "pk_role_permission", fields = { "roleid", "permissionid" })
public class RolePermission {
	public static final String MODEL_NAME = "RolePermission";
	//角色编号
	public static final String FIELD_ROLEID = "roleId";
	// 模块
	public static final String FIELD_MODULEID = "moduleId";
	// 权限
	public static final String FIELD_PERMISSIONID = "permissionId";

	public static final String FIELD_ACCESS = "access";
	//创建时间
	public static final String FIELD_CREATE_TIME="createTime";
	/**
	 * 角色
	 */
	@ForeignKey(name = "fk_role_permission_role", model = Role.class, field = "roleid")
	@Field(dataType = DataType.Integer, length = 10, description = "角色编号", nullable = false)
	private int roleId;
	/**
	 * 模块
	 */
	@Field(dataType = DataType.Integer, length = 10, description = "模块编号", nullable = false)
	@ForeignKey(name = "fk_role_permission_module", model = Module.class, field = "moduleid")
	private int moduleId;
	/**
	 * 权限
	 */
	@Field(dataType = DataType.Integer, length = 10, description = "模块权限编号", nullable = true)
	@ForeignKey(name = "fk_role_permission_module_permission", model = ModulePermission.class, field = "permissionid")
	private int permissionId;
	/**
	 * 访问方式
	 */
	@Field(dataType = DataType.Integer,length = 3, description = "权限访问", nullable = false)
	private Access access;
	/**
	 * 创建时间
	 */
	@Field(dataType = DataType.Date, description = "创建时间", defaultValue = "now()", nullable = false)
	private Date createTime;

	/////////////////////////////////////////Public Methods/////////////////////////////////////////
	public int getRoleid() {
		// The accessor spelling getRoleid/setRoleid differs from the field name roleId given in
		// FIELD_ROLEID; the same holds for the module and permission accessors.
		return roleId;
	}

	public void setRoleid(int roleid) {
		this.roleId = roleid;
	}

	public int getModuleid() {
		return moduleId;
	}

	public void setModuleid(int moduleid) {
		this.moduleId = moduleid;
	}

	// permissionId is declared nullable but held as a primitive int, so here an absent permission
	// can only appear as 0.
	public int getPermissionid() {
		return permissionId;
	}

	public void setPermissionid(int permissionid) {
		this.permissionId = permissionid;
	}

	// access stays null until setAccess is called, although its column is declared non-nullable.
	public Access getAccess() {
		return access;
	}

	public void setAccess(Access access) {
		this.access = access;
	}

	// Unlike Notification.getCreateTime, there is no fallback: an unset creation time returns
	// null.
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime)
	{
		this.createTime=createTime;
	}
}
