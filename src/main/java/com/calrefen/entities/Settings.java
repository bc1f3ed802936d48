/*
 * Settings model: one named setting value, optionally owned by a user, with a type, a description
 * and create/update times, keyed by an auto-increment settingsId. The annotations bound type, name
 * and value in characters (20, 50 and 4000). Each value is a single string, so callers must encode
 * any structured setting into that text. No setter touches updateTime, so callers keep it current.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.ForeignKey;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;
import com.calrefen.data.Unit;

import java.util.Date;

/**
 * 保存系统设置
 */
@Model(description = "系统设置", updateTime = "2015-04-12 16:47:00")
@PrimaryKey(fields = "settingsId", name = "pk_settings")
public class Settings {
	//模型名
	public static final String MODEL_NAME = "settings";
	// 设置编号(自增)
	public static final String FIELD_SETTINGSID = "settingsId";
	//设置类型
	public static final String FIELD_TYPE ="type";
	// 名字
	public static final String FIELD_NAME ="name";
	// 设置项
	public static final String FIELD_VALUE="value";
	//用户编号
	public static final String FIELD_USERID ="userId";
	//描述
	public static final String FIELD_DESCRIPTION = "description";
	//创建时间
	public static final String FIELD_CREATE_TIME = "createTime";
	//更新时间
	public static final String FIELD_UPDATE_TIME ="updateTime";

	/**
	 * 设置编号(自增)
	 */
	@Field(dataType = DataType.Integer, length = 10, description = "设置编号", isAutoIncrement = true, nullable = false)
	private int settingsId;

	/**
	 * 类型
	 */
	@Field(dataType = DataType.String, unit = Unit.Char, length = 20, description = "类型")
	private String type;
	/**
	 * 名字
	 */
	@Field(dataType = DataType.String, unit = Unit.Char, length = 50, description = "名称", nullable = false)
	private String name;
	/**
	 * 设置项
	 */
	@Field(dataType = DataType.String, unit = Unit.Char, length = 4000, description = "设置内容")
	private String value;
	/**
	 * 用户编号
	 */
	@ForeignKey(name = "fk_settings_user", model = User.class, field = "userid")
	@Field(dataType = DataType.String, length = 50, description = "用户编号")
	private String userId;
	/**
	 * 描述
	 */
	@Field(dataType = DataType.String, length = 2000, description = "设置项描述")
	private String description;
	/**
	 * 创建时间
	 */
	@Field(dataType = DataType.Date, description = "创建时间", defaultValue = "now()", nullable = false)
	private Date createTime;
	/**
	 * 更新时间
	 */
	@Field(dataType = DataType.Date, description = "更新时间")
	private Date updateTime;
	/**
	 * settingsId is a primitive int, so a new instance reads 0 until an id is assigned. The
	 * setter's parameter is spelled settingsid but writes settingsId.
	 */
	public int getSettingsId() {
		return settingsId;
	}

	public void setSettingsId(int settingsid) {
		this.settingsId = settingsid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * userId is the only link to User and may be left null, since its column is declared nullable.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * createTime and updateTime are plain Date references returned as stored; neither getter
	 * supplies a default, so an unset time reads null.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
