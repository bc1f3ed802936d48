/*
 * Annotated entity for the Region model. Its one field, an int regionId, is declared non-null with
 * length 10 and forms the primary key pk_region. MODEL_NAME holds the model name as a string.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

/**
 * 区域
 */
@Model(description = "区域", updateTime = "2015-04-12 18:00:00")
@PrimaryKey(name = "pk_region", fields = "regionId")
public class Region {
	public static final String MODEL_NAME = "Region";
	/**
	 * 区域编号
	 */
	@Field(dataType = DataType.Integer, length = 10, description = "区域编号", nullable = false)
	private int regionId;

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}
}
