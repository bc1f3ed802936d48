/*
 * Notification model: a serializable holder for one message addressed to a receiver, with
 * annotation metadata giving its primary key, column types, lengths, defaults and links to User
 * and Device. Callers fill it through the constructors and setters, and the FIELD_ constants give
 * each property's name as a string for code that refers to fields by name. Free-form extras live
 * in a lazily created properties map shared by setProperty, getProperty, hasProperty and
 * getPropertyNames. getCreateTime falls back to the current time while no creation time has been
 * set.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.ForeignKey;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 通知对象
 * 
 */
@Model(name = "notification", description = "通知", updateTime = "2015-04-09 10:16:00")
@PrimaryKey(fields ="notificationid", name = "pk_notification")
public class Notification implements Serializable {
	public static final String MODEL_NAME = "Notification";
	//通知编号(自增)
	public static final String FIELD_NOTIFICATIONID = "notificationId";
	//通知类型
	public static final String FIELD_TYPE = "type";
	//标题
	public static final String FIELD_TITLE = "title";
	//通知内容
	public static final String FIELD_CONTENT = "content";
	//通知过期时间
	public static final String FIELD_EXPIRATION_TIME = "expirationTime";
	//所属用户
	public static final String FIELD_USERID = "userId";
	//接收人 (比如用户id，EMail地址等)
	public static final String FIELD_RECEIVER = "receiver";
	//设备编号
	public static final String FIELD_DEVICEID = "deviceId";
	//关联信息类型
	public static final String FIELD_ASSOCIATED_TYPE = "associatedType";
	//关联信息编号
	public static final String FIELD_ASSOCIATEDID = "associatedId";
	//通知状态(1-发送成功 2-已读 4-发送失败)
	public static final String FIELD_STATUS = "status";
	//创建时间
	public static final String FIELD_CREATE_TIME = "createTime";
	//最后更新时间
	public static final String FIELD_UPDATE_TIME = "updateTime";
	//是否删除
	public static final String FIELD_ISDELETED = "isDeleted";
	//通知属性项
	public static final String FIELD_PROPERTIES ="properties";
	//状态
	public static final byte STATUS_NONE = 0x00;
	/**
	 * Each status code is a distinct single bit (1, 2, 4), and STATUS_NONE is zero, matching both
	 * the field's initial value and its declared default "0". setStatus stores whatever byte it is
	 * given without checking it against these codes.
	 */
	public static final byte STATUS_SENDED = 0x01;
	public static final byte STATUS_READED = 0x02;
	public static final byte STATUS_FAILURE =0x04;
	/**
	 * 通知编号(自增)
	 */
	@Field(isAutoIncrement = true, length = 16, dataType = DataType.Integer, description = "通知编号", nullable = false)
	private long notificationId;
	/**
	 * 通知类型
	 */
	@Field(dataType = DataType.String, length = 100, description = "通知类型", nullable = false)
	private String type;

	/**
	 * 标题
	 */
	@Field(dataType = DataType.String, length = 200, description = "通知标题")
	private String title;
	/**
	 * 通知内容
	 */
	@Field(dataType = DataType.String, length = 4000, description = "通知内容")
	private String content;
	/**
	 * 通知过期时间
	 */
	@Field(dataType = DataType.Date, length = 4000, description = "通知过期时间")
	private Date expirationTime;
	/**
	 * 所属用户
	 */
	@Field(name="userid",dataType = DataType.String, length = 50, description = "所属用户")
	@ForeignKey(name = "fk_notification_user", field = "userId", model = User.class)
	private String userId;
	/**
	 * 接收人 (比如用户id，EMail地址等)
	 */
	@Field(dataType = DataType.String, length = 100, description = "接收人(正常是UUID)")
	private String receiver;
	/**
	 * 设备
	 */
	@Field(name="deviceid",dataType = DataType.Integer, description = "设备编号")
	@ForeignKey(name = "fk_notification_device", field = "deviceId", model = Device.class)
	private long deviceId;
	/**
	 * 关联信息类型
	 */
	@Field(dataType = DataType.String, length = 50, description = "关联信息类型")
	private String associatedType;
	/**
	 * 关联信息编号
	 */
	@Field(dataType = DataType.String, length = 100, description = "关联信息编号")
	private String associatedId;
	/**
	 * 通知状态(1-发送成功 2-已读 4-发送失败)
	 */
	@Field(dataType = DataType.Integer, length = 3, description = "通知状态 1-发送成功 2-已读 4-发送失败", defaultValue = "0" , nullable = false)
	private byte status = 0;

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
	 * 是否删除
	 */
	@Field(dataType = DataType.Boolean,  defaultValue = "false", nullable = false, description = "是否删除")
	private boolean isDeleted;
	/**
	 * 通知属性项
	 */
	@Field(dataType = DataType.String, length = Integer.MAX_VALUE, description = "通知属性")
	private Map<String,String> properties;

	/**
	 * 通知实例初始化
	 */
	public Notification() {
	}

	/**
	 * 通知实例初始化
	 * @param receiver 接收人
	 * @param content 通知内容
	 */
	public Notification(String receiver,String content) {
		// Sets only content and receiver. Title, type and the other fields keep their defaults, so
		// status starts at STATUS_NONE and deviceId starts at 0.
		this.content = content;
		this.receiver = receiver;
	}

	/**
	 * 通知实例初始化
	 * @param receiver 接收人
	 * @param title 标题
	 * @param content 通知内容
	 */
	public Notification(String receiver, String title, String content) {
		// Same as the two-argument form plus a title; the parameter order is receiver, title,
		// content.
		this.title = title;
		this.content = content;
		this.receiver = receiver;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(Date expirationTime) {
		this.expirationTime = expirationTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	/**
	 * deviceId is a primitive long, so an unset device reads as 0 rather than null.
	 */
	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public String getAssociatedType() {
		return associatedType;
	}

	public void setAssociatedType(String associatedType) {
		this.associatedType = associatedType;
	}

	public String getAssociatedId() {
		return associatedId;
	}

	public void setAssociatedId(String associatedId) {
		this.associatedId = associatedId;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Date getCreateTime() {
		// When createTime is unset, this returns a new Date for the current moment without storing
		// it, so two calls made before setCreateTime can return different times. Once a time is
		// set, the stored object itself is returned.
		if (createTime == null)
			return new Date(System.currentTimeMillis());
		else
			return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Map<String,String> getProperties()
	{
		return properties;
	}

	public void setProperties(Map<String,String> properties)
	{
		// Keeps the caller's map reference rather than a copy. Later setProperty calls write into
		// that same map, and changes the caller makes to it show up here; passing null removes all
		// properties.
		this.properties=properties;
	}

	/**
	 * 设置属性项
	 * @param name
	 * @param value
	 */
	public void setProperty(String name,String value)
	{
		// The map is created on the first write only. LinkedHashMap keeps insertion order, so
		// names come back from getPropertyNames in the order they were first set, and putting an
		// existing name replaces its value without moving it.
		if(properties==null)
		{
			properties=new LinkedHashMap<String,String>();
		}
		properties.put(name,value);
	}

	/**
	 * 获取属性项
	 * @param name
	 * @return
	 */
	public String getProperty(String name)
	{
		// Returns null both for a missing name and for a name stored with a null value;
		// hasProperty tells the two apart. A null map also yields null rather than an exception.
		if(properties!=null&&properties.containsKey(name))
		{
			return properties.get(name);
		}
		return null;
	}

	/**
	 * 是否存在某属性
	 * @param name
	 * @return
	 */
	public boolean hasProperty(String name)
	{
		// True only when a map exists and contains the key, even if the value mapped to it is
		// null.
		return properties!=null&&properties.containsKey(name);
	}

	/**
	 * 获取属性名称
	 * @return 属性名称
	 */
	public String[] getPropertyNames()
	{
		// Builds a fresh array from the key set on each call, so editing the returned array leaves
		// the properties unchanged; with no map it returns an empty array, never null. Example:
		// after setProperty("a","1") and then setProperty("b","2"), the result is ["a","b"].
		if(properties!=null)
		{
			return properties.keySet().toArray(new String[0]);
		}
		else
			return new String[0];
	}
}
