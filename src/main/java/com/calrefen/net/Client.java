/*
 * Describes a program client by a type string, a display name and a unique identifier, together
 * with the identity the client was authenticated as, all exposed through getters and setters that
 * store values without checking them. The three string fields carry @Field metadata declaring
 * strings of length 50. The identity is excluded by @Ignore and tagged through @Type with User.
 */
package com.calrefen.net;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.Ignore;
import com.calrefen.annotations.javascript.Type;
import com.calrefen.data.DataType;
import com.calrefen.entities.User;
import com.calrefen.javascript.Json;
import com.calrefen.log.Logger;
import com.calrefen.security.Identity;

import java.util.UUID;

/**
 * 程序客户端
 */
public abstract class Client {
	/**
	 * Android 客户端
	 */
	public static final String TYPE_ANDROID = "android";
	/**
	 * IOS 客户端
	 */
	public static final String TYPE_IOS = "ios";
	/**
	 * setType accepts any string; TYPE_ANDROID and TYPE_IOS are the documented values, but nothing
	 * enforces them.
	 */
	@Field(dataType = DataType.String, length = 50, description = "类型")
	private String type;
	@Field(dataType = DataType.String, length = 50, description = "名称")
	private String name;
	/**
	 * main fills this with a random UUID whose four hyphens are removed: 36 characters become 32
	 * hex characters, within the declared length of 50.
	 */
	@Field(dataType = DataType.String, length = 50, description = "唯一标识符")
	private String uuid;
	/**
	 * 认证实体
	 */
	@Ignore
	@Type(User.class)
	private Identity identity;

	/**
	 * 客户端类型
	 * @return Android or Ios
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 客户端名称
	 * @return 客户端名称
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 客户端唯一标识符
	 * @return 客户端唯一标识符
	 */
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * 认证实体
	 * @return 认证用户
	 */
	public Identity getIdentity() {
		return identity;
	}

	public void setIdentity(Identity identity) {
		this.identity = identity;
	}

	public static void main(String[] args) {
		// Client is abstract, so main builds an empty anonymous subclass to get an instance.
		Client c=new Client(){};
		c.setName("Android");
		c.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
		// Type and identity are left unset here, so they are still null when the object is
		// serialized.
		Logger.debug(Json.toJson(c));
	}
}
