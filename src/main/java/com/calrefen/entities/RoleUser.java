/*
 * Role membership link: each instance pairs a user id string with a role id int plus a creation
 * time. Its annotation metadata keys the record by both ids and links them to User and Role. The
 * accessors store and return values unchanged.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.ForeignKey;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

import java.util.Date;

/**
 * 角色用户
 */
@Model(description = "角色用户", updateTime = "2015-04-12 17:37:00")
@PrimaryKey(name = "pk_role_user", fields = { "userId", "roleId" })
public class RoleUser {
	public static final String MODEL_NAME = "RoleUser";
	//用户编号
	public static final String FIELD_USERID ="userId";
	// 角色编号
	public static final String FIELD_ROLEID = "roleId";
	// 创建时间
	public static final String FIELD_CREATE_TIME = "createTime";
	/**
	 * 用户编号
	 */
	@ForeignKey(name = "fk_role_user_user", model = User.class, field = "userid")
	@Field(dataType = DataType.String, length = 50, description = "用户编号", nullable = false)
	private String userId;

	/**
	 * 角色编号
	 */
	@ForeignKey(name = "fk_role_user_role", model = Role.class, field = "roleid")
	@Field(dataType = DataType.Integer, length = 10, description = "角色编号", nullable = false)
	private int roleId;
	/**
	 * 创建时间
	 */
	@Field(dataType = DataType.Date, description = "创建时间", defaultValue = "now()", nullable = false)
	private Date createTime;

	/////////////////////////////////////////Public Methods/////////////////////////////////////////
	public String getUserId() {
		// userId is a String, matching the String user ids that Notification and Settings use for
		// their User links. roleId is a primitive int that reads 0 when unset.
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	// createTime stays null until it is set; the now() default exists only in the annotation.
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime)
	{
		this.createTime=createTime;
	}
}
