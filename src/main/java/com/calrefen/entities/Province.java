/*
 * Province model extending Region: adds a province id, the owning country id and a capital name.
 * Its annotation metadata keys the province by provinceId, links that id to Region's regionId and
 * links countryId to Country. The accessors are plain pass-throughs with no validation.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.ForeignKey;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

/**
 * 省份
 */
@Model(description = "省份", inherited = false, updateTime = "2015-04-12 18:22:00")
@PrimaryKey(name = "pk_province", fields = "provinceId")
public class Province extends Region {
	public static final String MODEL_NAME = "Province";
	// 省份编号
	public static final String FIELD_PROVINCEID = "provinceId";
	//国家编号
	public static final String FIELD_COUNTRYID = "countryId";
	// 省会
	public static final String FIELD_CAPITAL = "capital";
	/**
	 * 省份编号
	 */
	@Field(dataType = DataType.Integer, description = "省份编号", length = 10, nullable = false)
	@ForeignKey(name = "fk_province_region", field = "regionId", model = Region.class)
	private int provinceId;
	/**
	 * 国家编号
	 */
	@Field(dataType = DataType.Integer,length = 10, nullable = false, description = "国家编号")
	@ForeignKey(name = "fk_province_country", field = "countryId", model = Country.class)
	private int countryId;
	/**
	 * 省会
	 */
	@Field(dataType = DataType.String, length = 100, description = "省会")
	private String capital;

	/**
	 * provinceId is a primitive int, so an unset id reads 0. It both keys the province and refers
	 * to a Region row through its foreign key.
	 */
	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	/**
	 * countryId also reads 0 when never set, although its column is declared non-nullable.
	 */
	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public String getCapital() {
		return capital;
	}

	public void setCapital(String capital) {
		this.capital = capital;
	}

}
