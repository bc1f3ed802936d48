/*
 * Token model: a string token that serves as its own key, with a type such as TYPE_AUTHENTICATION,
 * the party it was granted to, an expiry time, free-text info and create/update times. The class
 * only stores these values. No method here compares expiredTime with the clock, so callers must
 * check expiry themselves.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

import java.util.Date;

/**
 * 令牌信息
 * 
 */
@Model(name = "token", description = "令牌信息", updateTime = "2015-04-12 18:52:00")
@PrimaryKey(name = "pk_token", fields = "token")
public class Token {

	/**
	 * TYPE_AUTHENTICATION is a value for the type field, not a field name like the FIELD_
	 * constants that follow.
	 */
	public static final String MODEL_NAME = "token";
	//授权认证类型
	public static final String TYPE_AUTHENTICATION = "authentication";
	//令牌(长度50)
	public static final String FIELD_TOKEN = "token";
	// 类型
	public static final String FIELD_TYPE = "type";
	// 授予对象
	public static final String FIELD_GRANT = "grant";
	//过期时间
	public static final String FIELD_EXPIRED_TIME ="expiredTime";
	//令牌信息
	public static final String FIELD_INFO ="info";
	// 创建时间
	public static final String FIELD_CREATE_TIME = "createTime";
	//最后修改时间
	public static final String FIELD_UPDATE_TIME = "updateTime";
	/**
	 * 令牌
	 */
	@Field(dataType = DataType.String, length = 50, nullable = false, description = "令牌")
	private String token;
	/**
	 * 类型
	 */
	@Field(dataType = DataType.String, length = 50, nullable = false, description = "类型")
	private String type;
	/**
	 * 授予
	 */
	@Field(dataType = DataType.String, length = 50, nullable = false, description = "被授予对象")
	private String grant;
	/**
	 * 过期时间
	 */
	@Field(dataType = DataType.Date, description = "过期时间", nullable = false)
	private Date expiredTime;
	/**
	 * 令牌信息
	 */
	@Field(dataType = DataType.String, length = 4000, description = "令牌信息")
	private String info;
	/**
	 * 创建时间
	 */
	@Field(dataType = DataType.Date, description = "创建时间", defaultValue = "now()", nullable = false)
	private Date createTime;
	/**
	 * 修改时间
	 */
	@Field(dataType = DataType.Date, description = "更新时间")
	private Date updateTime;
	/**
	 * The token string itself is the primary key, declared at most 50 characters long; the setter
	 * accepts any string without checking it.
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGrant() {
		return grant;
	}

	public void setGrant(String grant) {
		this.grant = grant;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * expiredTime is declared non-nullable but stays null here until setExpiredTime is called.
	 */
	public Date getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(Date expiredTime) {
		this.expiredTime = expiredTime;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	/**
	 * updateTime is not refreshed by any setter here; callers must set it when they change the
	 * token.
	 */
	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
