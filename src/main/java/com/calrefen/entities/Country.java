/*
 * Describes a country as a Region subtype with its own table, linking countryId to Region's
 * regionId through a declared foreign key. Besides the key it carries a capital, the native
 * language name, two- and three-letter codes, a three-digit numeric code, a main timezone and a
 * continent. Each of these is declared with a column length. The class only holds the values
 * through plain getters and setters and checks no length or format, so a value longer than its
 * declared column is accepted here. The FIELD_ constants repeat the field names as strings and
 * must be kept in step with them.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.ForeignKey;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;
import com.calrefen.enums.Continent;

/**
 * 国家模型<br>
 * @see Region 国家，省份，城市/县，乡镇
 *
 */
@Model(
    description="国家", 
    inherited=false,
    updateTime="2015-04-12 16:15:00")
@PrimaryKey(name="pk_country",fields={"countryid"})
public class Country extends Region {
    
    /**模型名称*/
    public static final String MODEL_NAME = "Country";
    /**国家编号*/
    public static final String FIELD_COUNTRYID = "countryId";
    /**首都*/
    public static final String FIELD_CAPITAL = "capital";
    /**本国(主要)语言名称（母语）*/
    public static final String FIELD_LANGUAGE = "language";
    /**2字母简写*/
    public static final String FIELD_ALPHA2_CODE = "alpha2Code";
    /**3字母简写*/
    public static final String FIELD_ALPHA3_CODE = "alpha3Code";
    /**3位数字*/
    public static final String FIELD_NUMERIC_CODE = "numericCode";
    /**国家所在主时区*/
    public static final String FIELD_TIMEZONE = "timezone";
    /**所在洲*/
    public static final String FIELD_CONTINENT = "continent";
    
    /**国家编号*/
    @Field(
        dataType=DataType.Integer, description="国家编号", length=10, nullable = false)
    @ForeignKey(name="fk_country_region",field="regionId", model = Region.class)
    private int countryId;
    /**首都*/
    @Field(
        dataType=DataType.String,length=100,description="首都")
    private String capital;
    /**本国(主要)语言名称（母语）*/
    @Field(
        dataType=DataType.String,length=100,description="本国(主要)语言名称（母语）")
    private String language;
    /**2字母简写*/
    @Field(
        dataType=DataType.String,length=2,description="2字母简写")
    private String alpha2Code;
    /**3字母简写*/
    @Field(
        dataType=DataType.String,length=3,description="3字母简写")
    private String alpha3Code;
    /**3位数字*/
    @Field(
        dataType=DataType.String,length=3,description="3位数字")
    private String numericCode;
    /**国家所在主时区*/
    @Field(
        dataType=DataType.String,length=10,description="国家所在主时区")
    private String timezone;
    /**所在洲*/
    @Field(
        dataType=DataType.Integer,length=1,description="所在洲")
    private Continent continent;
    /**获取国家编号*/
    public int getCountryId() {
        // A plain int, so a new object returns 0 until a key is set.
        return countryId;
    }
    /**
     * 设置国家编号<br>
     * @param countryId   国家编号
     */
    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }
    /**获取首都*/
    public String getCapital() {
        return capital;
    }
    /**
     * 设置首都<br>
     * @param capital   首都
     */
    public void setCapital(String capital) {
        this.capital = capital;
    }
    /**获取本国(主要)语言名称（母语）*/
    public String getLanguage() {
        return language;
    }
    /**
     * 设置本国(主要)语言名称（母语）<br>
     * @param language   本国(主要)语言名称（母语）
     */
    public void setLanguage(String language) {
        this.language = language;
    }
    /**获取2字母简写*/
    public String getAlpha2Code() {
        // Declared with column length 2 and stored as a String; the setter checks neither length
        // nor case.
        return alpha2Code;
    }
    /**
     * 设置2字母简写<br>
     * @param alpha2Code   2字母简写
     */
    public void setAlpha2Code(String alpha2Code) {
        this.alpha2Code = alpha2Code;
    }
    /**获取3字母简写*/
    public String getAlpha3Code() {
        // Declared with column length 3; as with the two-letter code, nothing here validates it.
        return alpha3Code;
    }
    /**
     * 设置3字母简写<br>
     * @param alpha3Code   3字母简写
     */
    public void setAlpha3Code(String alpha3Code) {
        this.alpha3Code = alpha3Code;
    }
    /**获取3位数字*/
    public String getNumericCode() {
        // Kept as a String of length 3 rather than a number, so a code written as "004" keeps its
        // leading zeros, which conversion to an int would reduce to 4.
        return numericCode;
    }
    /**
     * 设置3位数字<br>
     * @param numericCode   3位数字
     */
    public void setNumericCode(String numericCode) {
        this.numericCode = numericCode;
    }
    /**获取国家所在主时区*/
    public String getTimezone() {
        // Free text limited to 10 characters by the column declaration; the class does not parse
        // it into a time zone object.
        return timezone;
    }
    /**
     * 设置国家所在主时区<br>
     * @param timezone   国家所在主时区
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
    /**获取所在洲*/
    public Continent getContinent() {
        // Returns the Continent enum value, while the column is declared as an Integer of length
        // 1; this class holds only the enum and does no conversion itself.
        return continent;
    }
    /**
     * 设置所在洲<br>
     * @param continent   所在洲
     */
    public void setContinent(Continent continent) {
        // May be set to null; no default value or nullable=false is declared for this column.
        this.continent = continent;
    }
    
    
}
