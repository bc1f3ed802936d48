/*
 * Describes a verification code record as an annotated model whose primary key,
 * pk_verification_code, is the single field codeId. Each row ties a code of at most 10 characters
 * to a type and a target object, with a status byte and an expiry time. Every @Field here is
 * marked nullable = false, and only status and createTime declare column defaults. The class can
 * be filled either field by field through setters or all at once through the seven-argument
 * constructor.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

import java.util.Date;

@Model(description = "验证码", updateTime = "2015-04-12 18:52:00")
@PrimaryKey(fields = { VerificationCode.FIELD_CODEID }, name = "pk_verification_code")
public class VerificationCode {
	public static final String MODEL_NAME = "VerificationCode";

	// Three kind values as strings; nothing in this class checks that type holds one of them.
	public static final String TYPE_MOBILE = "mobile";
	public static final String TYPE_ACCESS_CODE = "accessCode";
	public static final String TYPE_EMAIL = "email";

	public static final String FIELD_CODEID = "codeId";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_OBJECT = "object";
	public static final String FIELD_CODE = "code";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_EXPIRED_TIME = "expiredTime";
	public static final String FIELD_CREATE_TIME = "createTime";

	@Field(dataType = DataType.String, length = 50, description = "验证码编号", nullable = false)
	private String codeId;

	@Field(dataType = DataType.String, length = 50, description = "验证码类型", nullable = false)
	private String type;

	@Field(dataType = DataType.String, length = 50, description = "验证对象", nullable = false)
	private String object;

	@Field(dataType = DataType.String, length = 10, description = "验证码", nullable = false)
	private String code;

	// Held as a Java byte, so values range from -128 to 127; an unset instance reads 0, which
	// matches the column default.
	@Field(dataType = DataType.Integer, length = 3, description = "状态", nullable = false, defaultValue = "0")
	private byte status;

	// Required with no default, unlike createTime, so it must be set before the record meets the
	// nullable = false rule.
	@Field(dataType = DataType.Date, description = "过期时间", nullable = false)
	private Date expiredTime;

	@Field(dataType = DataType.Date, description = "创建时间", nullable = false, defaultValue = "now()")
	private Date createTime;

	// Leaves every reference field null and status at 0.
	public VerificationCode() {
	}

	// Copies each argument straight into its field with no checks, so nulls or an expiry earlier
	// than createTime pass through unchanged.
	public VerificationCode(String codeId, String type, String object, String code, byte status, Date expiredTime,
			Date createTime) {
		this.codeId = codeId;
		this.type = type;
		this.object = object;
		this.code = code;
		this.status = status;
		this.expiredTime = expiredTime;
		this.createTime = createTime;
	}

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public Date getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(Date expiredTime) {
		this.expiredTime = expiredTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
