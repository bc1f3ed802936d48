/*
 * Annotated entity for the user model, which also serves as an Identity. userId, a string of up to
 * 50, forms the primary key pk_user. mobileId refers to Mobile's mobileId through the foreign key
 * fk_user_mobile. The password column is declared with SHA1 encryption. status and loginTimes
 * default to 0. Every column except userId and userName is left nullable. Each column has a plain
 * getter and setter that only read or assign the field.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.ForeignKey;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;
import com.calrefen.data.Encryption;
import com.calrefen.security.Identity;

import java.util.Date;

/**
 * 用户
 */
@Model(name = "user", description = "用户", updateTime = "2015-04-12 18:00:00")
@PrimaryKey(name = "pk_user", fields = "userId")
public class User implements Identity {
	public static final String MODEL_NAME = "user";
	/**
	 * 用户编号
	 */
	@Field(dataType = DataType.String, length = 50, description = "用户编号", nullable = false)
	private String userId;
	/**
	 * 用户名
	 */
	@Field(dataType = DataType.String, length = 50, description = "用户名", nullable = false)
	private String userName;
	/**
	 * 密码
	 */
	@Field(dataType = DataType.String, length = 50, description = "密码", encryption = Encryption.SHA1)
	private String password;
	/**
	 * 姓名
	 */
	@Field(dataType = DataType.String, length = 50, description = "姓名")
	private String name;
	/**
	 * 电子邮箱
	 */
	@Field(dataType = DataType.String, length = 100, description = "电子邮箱")
	private String email;
	/**
	 * 头像
	 */
	@Field(dataType = DataType.String, length = 200, description = "头像")
	private String avatar;
	/**
	 * 类型
	 */
	@Field(dataType = DataType.String, length = 20, description = "类型")
	private String type;
	/**
	 * 状态
	 */
	@Field(dataType = DataType.Integer, length = 3, description = "状态", defaultValue = "0")
	private Byte status;
	/**
	 * 手机号码编号
	 */
	@Field(dataType = DataType.String, length = 50, description = "手机号码编号")
	@ForeignKey(name = "fk_user_mobile", model = Mobile.class, field = "mobileId")
	private String mobileId;
	/**
	 * 手机号码
	 */
	@Field(dataType = DataType.String, length = 20, description = "手机号码")
	private String mobileNumber;
	/**
	 * 最后登录地址
	 */
	@Field(dataType = DataType.String, length = 50, description = "最后登录地址")
	private String lastLoginAddress;
	/**
	 * 最后登录时间
	 */
	@Field(dataType = DataType.Date, description = "最后登录时间")
	private Date lastLoginTime;
	/**
	 * 登录次数
	 */
	@Field(dataType = DataType.Integer, length = 10, description = "登录次数", defaultValue = "0")
	private Integer loginTimes;
	/**
	 * 更新时间
	 */
	@Field(dataType = DataType.Date, description = "更新时间")
	private Date updateTime;

	public String getUserId() {
		return userId;
	}

	/**
	 * userId and userName are the only two columns declared non-null, and each may be up to 50
	 * long.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stores the text exactly as given. The SHA1 setting lives only on the field annotation and is
	 * not applied here.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Byte getStatus() {
		return status;
	}

	/**
	 * A Byte field backs a column declared as Integer with length 3 and default 0.
	 */
	public void setStatus(Byte status) {
		this.status = status;
	}

	public String getMobileId() {
		return mobileId;
	}

	/**
	 * Holds the value that fk_user_mobile matches against Mobile.mobileId. The column is nullable,
	 * so a user may have no mobile.
	 */
	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getLastLoginAddress() {
		return lastLoginAddress;
	}

	public void setLastLoginAddress(String lastLoginAddress) {
		this.lastLoginAddress = lastLoginAddress;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public Integer getLoginTimes() {
		return loginTimes;
	}

	/**
	 * An Integer wrapper rather than int, so an unset count stays null instead of reading as 0.
	 */
	public void setLoginTimes(Integer loginTimes) {
		this.loginTimes = loginTimes;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	/**
	 * A plain nullable Date; nothing in this class sets it on its own.
	 */
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
