/*
 * Holds a phone number record keyed by a string mobileId, with the number itself, a status byte
 * and a creation time. The mobileNumber column is declared unique, so two records with the same
 * number conflict under that key. The three constructors let a caller start empty, with just the
 * number, or with both id and number; status and createTime are always left for their setters.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.annotations.data.UniqueKey;
import com.calrefen.data.DataType;

import java.util.Date;

/**
 * 用户手机号码模型<br>
 *
 */
@Model(
    name="mobile",description="手机号码",updateTime="2015-03-15 10:52:00")
@PrimaryKey(name="pk_mobile",fields={"mobileId"})
@UniqueKey(name="uk_mobile",fields={"mobileNumber"})
public class Mobile{
    /**模型名*/
    public static final String MODEL_NAME="Mobile";
    /**手机号码编号*/
    public static final String FIELD_MOBILEID= "mobileId";
    /**手机号码*/
    public static final String FIELD_MOBILE_NUMBER = "mobileNumber";
    /**状态*/
    public static final String FIELD_STATUS = "status";
    /**创建时间*/
    public static final String FIELD_CREATE_TIME="createTime";
    /**手机号码编号*/
    @Field(
        dataType= DataType.String,length=50,
        description="手机号码编号",nullable=false)
    private String mobileId;
    /**用户手机号码*/
    @Field(
        dataType= DataType.String,length=20,
        description="手机号码")
    private String mobileNumber;
    /**手机号码状态 1-有效号码*/
    @Field(
        dataType= DataType.Integer,length=3,
        description="状态 1-有效号码",defaultValue="0",nullable=false)
    private byte status;
    /**创建时间*/
    @Field(
        dataType= DataType.Date,description="创建时间",nullable=false,defaultValue="now()")
    private Date createTime;
    /**构造空的手机号码*/
    public Mobile() {}
    /**按手机号码构造*/
    public Mobile(String mobileNumber) {
        // mobileId stays null here even though its column is declared not null, so an id has to be
        // set with setMobileId before the record is complete.
        this.mobileNumber = mobileNumber;
    }
    /**按手机号码编号和手机号码构造*/
    public Mobile(String mobileId,String mobileNumber) {
        this.mobileId = mobileId;
        // Neither argument is checked; a null or blank number is stored as given.
        this.mobileNumber = mobileNumber;
    }
    /**获取手机号码编号*/
    public String getMobileId() {
        return mobileId;
    }
    /**
     * 设置手机号码编号<br>
     * @param mobileId   手机号码编号
     */
    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }
    /**获取手机号码*/
    public String getMobileNumber() {
        return mobileNumber;
    }
    /**
     * 设置用户手机号码<br>
     * @param mobileNumber   用户手机号码
     */
    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
    /**获取状态*/
    public byte getStatus() {
        // A new object returns 0, which matches the column default. The field description gives 1
        // as a valid number; this class assigns no meaning to other values.
        return status;
    }
    /**
     * 设置状态 1-有效号码<br>
     * @param status   状态 1-有效号码
     */
    public void setStatus(byte status) {
        this.status = status;
    }
    /**获取创建时间*/
    public Date getCreateTime() {
        return createTime;
    }
    /**
     * 设置创建时间<br>
     * @param createTime   创建时间
     */
    public void setCreateTime(Date createTime) {
        // The Date reference is stored as given, not copied, so later changes to the caller's Date
        // show through getCreateTime().
        this.createTime = createTime;
    }
    
}
