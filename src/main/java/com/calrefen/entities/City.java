/*
 * Describes a city as a Region subtype with its own table keyed by cityId. Its annotations declare
 * foreign keys from cityId to Region's regionId, and from countryId and provinceId to Country and
 * Province. The FIELD_ constants repeat the Java field names as strings, so renaming a field means
 * updating its constant as well. Two pairs of accessors, isPopular/setPopular and isHot/setHot,
 * read and write the same isHot flag, so the two pairs always agree.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.ForeignKey;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

/**
 * 城市模型<br>
 * @see Region 国家，省份，城市/县，乡镇
 *
 */
@Model(
    description="城市", 
    inherited=false,
    updateTime="2015-04-12 18:48:00")
@PrimaryKey(name="pk_city",fields={"cityId"})
public class City extends Region {
    
    /**模型名称*/
    public static final String MODEL_NAME = "City";
    /**城市编号字段*/
    public static final String FIELD_CITYID = "cityId";
    /**国家编号字段*/
    public static final String FIELD_COUNTRYID = "countryId";
    /**省份编号字段*/
    public static final String FIELD_PROVINCEID = "provinceId";
    /**是否热门字段*/
    public static final String FIELD_ISHOT = "isHot";
    /**城市编号*/
    @Field(
        dataType=DataType.Integer, length=10, nullable=false,
        description="城市编号")
    @ForeignKey(name="fk_city_region",field="regionId", model = Region.class)
    private int cityId;
    /**国家编号*/
    @Field(
        dataType=DataType.Integer, length=10, nullable=false,
        description="国家编号")
    @ForeignKey(name="fk_city_country",field="countryId", model = Country.class)
    private int countryId;
    /**省份编号*/
    @Field(
        dataType=DataType.Integer, length=10, nullable=false,
        description="省份编号")
    @ForeignKey(name="fk_city_province",model=Province.class,field="provinceId")
    private int provinceId;
    /**是否热门*/
    @Field(
        dataType=DataType.Boolean, defaultValue="false", description="是否热门城市")
    private boolean isHot;
    /**获取城市编号*/
    public int getCityId() {
        // A plain int, so a new object returns 0 until setCityId is called.
        return cityId;
    }
    /**
     * 设置城市编号<br>
     * @param cityId   城市编号
     */
    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
    /**获取国家编号*/
    public int getCountryId() {
        return countryId;
    }
    /**
     * 设置国家编号<br>
     * @param countryId   国家编号
     */
    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }
    /**获取省份编号*/
    public int getProvinceId() {
        return provinceId;
    }
    /**
     * 设置省份编号<br>
     * @param provinceId   省份编号
     */
    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }
    /**获取是否热门城市*/
    public boolean isPopular() {
        // Alias of isHot(): both return the one isHot field, so after setHot(true) this also
        // returns true.
        return isHot;
    }
    /**
     * 设置是否热门城市<br>
     * @param isPopular   是否热门城市
     */
    public void setPopular(boolean isPopular) {
        // Writes the same field as setHot, so whichever of the two setters runs last decides the
        // value.
        this.isHot = isPopular;
    }
    /**获取是否热门城市*/
    public boolean isHot() {
        return isHot;
    }
    /**
     * 设置是否热门城市<br>
     * @param isHot   是否热门城市
     */
    public void setHot(boolean isHot) {
        // A new object starts at false, the Java default for boolean, which matches the column's
        // declared defaultValue "false".
        this.isHot = isHot;
    }
}
