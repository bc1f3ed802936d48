/*
 * Share visit record: each instance logs one visit to a share by a user, together with the
 * visitor's user-agent text and a creation time. It is keyed by an auto-increment long
 * shareVisitId and linked to Share and User through annotation metadata. All values pass through
 * the accessors unchanged.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.ForeignKey;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

import java.util.Date;

/**
 * 分享访问
 * 
 */
@Model(description = "分享访问", updateTime = "2015-04-19 14:13:00")
@PrimaryKey(name = "pk_share_visit", fields = "shareVisitId")
public class ShareVisit {
	public static final String MODEL_NAME = "ShareVisit";
	//分享访问编号
	public static final String FIELD_SHARE_VISITID = "shareVisitId";
	// 分享编号
	public static final String FIELD_SHAREID = "shareId";
	// 用户编号
	public static final String FIELD_USERID = "userId";
	// 用户浏览器
	public static final String FIELD_USER_AGENT = "userAgent";
	// 创建时间
	public static final String FIELD_CREATE_TIME = "createTime";

	/**
	 * 分享访问
	 */
	@Field(dataType = DataType.Integer, description = "分享访问编号", isAutoIncrement = true, length = 16, nullable = false)
	private long shareVisitId;
	/**
	 * 分享编号
	 */
	@Field(dataType = DataType.Integer, description = "分享编号", length = 16, nullable = false)
	@ForeignKey(name = "fk_share_visit_share", field = "shareId", model = Share.class)
	private long shareId;
	/**
	 * 用户编号
	 */
	@Field(dataType = DataType.String, length = 50, description = "分享用户编号", nullable = false)
	@ForeignKey(name = "fk_share_visit_user", model = User.class, field = "userId")
	private String userId;
	/**
	 * 用户浏览器
	 */
	@Field(dataType = DataType.String, length = 50, description = "用户浏览器信息")
	private String userAgent;
	/**
	 * 创建时间
	 */
	@Field(dataType = DataType.Date, description = "创建时间", defaultValue = "now()", nullable = false)
	private Date createTime;

	/**
	 * shareVisitId and shareId are primitive longs, so both read 0 until they are assigned.
	 */
	public long getShareVisitId() {
		return shareVisitId;
	}

	public void setShareVisitId(long shareVisitId) {
		this.shareVisitId = shareVisitId;
	}

	public long getShareId() {
		return shareId;
	}

	public void setShareId(long shareId) {
		this.shareId = shareId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The setter neither trims nor truncates, so callers must fit user-agent strings into the
	 * declared length of 50.
	 */
	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Returns null until setCreateTime is called; the now() default is declared only in the
	 * annotation.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
