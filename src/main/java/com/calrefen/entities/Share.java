/*
 * Annotated entity for the Share model. Its one field, a long shareId, is declared non-null with
 * length 16 and forms the primary key pk_share. MODEL_NAME holds the model name as a string.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

/**
 * 分享
 */
@Model(description = "分享", updateTime = "2015-04-12 18:00:00")
@PrimaryKey(name = "pk_share", fields = "shareId")
public class Share {
	public static final String MODEL_NAME = "Share";
	/**
	 * 分享编号
	 */
	@Field(dataType = DataType.Integer, length = 16, description = "分享编号", nullable = false)
	private long shareId;

	public long getShareId() {
		return shareId;
	}

	public void setShareId(long shareId) {
		this.shareId = shareId;
	}
}
