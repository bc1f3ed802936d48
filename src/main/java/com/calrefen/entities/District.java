/*
 * Describes a district or county row keyed by districtId, with foreign keys declared to Region,
 * Country, Province and City. Unlike City and Country it does not extend Region, so it carries
 * only these four integer ids and none of Region's members. Each id is a plain int, so any id
 * never set reads as 0. The setters are independent and do not check that the city, province and
 * country ids agree with each other.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.ForeignKey;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

/**
 * 地区/县模型<br>
 * @see Region 国家，省份，城市/县，乡镇
 *
 */
@Model(
    description="地区/县", 
    inherited=false,
    updateTime="2015-04-12 18:47:00")
@PrimaryKey(name="pk_district",fields={"districtid"})
public class District {
    
    /**模型名称*/
    public static final String MODEL_NAME = "District";
    /**地区编号*/
    public static final String FIELD_DISTRICTID = "districtId";
    /**国家编号*/
    public static final String FIELD_COUNTRYID = "countryId";
    /**省份编号*/
    public static final String FIELD_PROVINCEID = "provinceId";
    /**城市编号*/
    public static final String FIELD_CITYID = "cityId";
    /**地区编号*/
    @Field(
        name="districtId", dataType=DataType.Integer, nullable=false,
        description="地区编号")
    @ForeignKey(name="fk_district_region",field="regionId", model = Region.class)
    private int districtId;
    /**国家编号*/
    @Field(
        dataType=DataType.Integer, length=10, nullable=false,
        description="国家编号")
    @ForeignKey(name="fk_district_country",field="countryId", model = Country.class)
    private int countryId;
    /**省份编号*/
    @Field(
        dataType=DataType.Integer, length=10, nullable=false,
        description="省份编号")
    @ForeignKey(name="fk_district_province",model=Province.class,field="provinceId")
    private int provinceId;
    /**城市编号*/
    @Field(
        dataType=DataType.Integer, description="城市编号", length=10, nullable=false)
    @ForeignKey(name="fk_district_city",field="cityId", model = City.class)
    private int cityId;
    /**获取地区编号*/
    public int getDistrictId() {
        // The key's column declaration gives an explicit name and no length, while the other three
        // ids are declared with length 10.
        return districtId;
    }
    /**
     * 设置地区编号<br>
     * @param districtId   地区编号
     */
    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }
    /**获取城市编号*/
    public int getCityId() {
        // The declared foreign key points this id at City's cityId, which is itself declared as a
        // foreign key to Region's regionId.
        return cityId;
    }
    /**
     * 设置城市编号<br>
     * @param cityId   城市编号
     */
    public void setCityId(int cityId) {
        // Accepts any int; nothing checks that the city lies in the province stored by
        // setProvinceId.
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
}
