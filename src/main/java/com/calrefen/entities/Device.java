/*
 * Records one device owned by a user. It extends Client and adds an auto-increment deviceId, the
 * owning userId, brand, model, operating-system name and version, a DeviceStatus, a deletion flag,
 * and creation and update times. The annotations declare a unique key over type and uuid, which
 * the constructors set through Client's setters, and a foreign key from userId to User. Deletion
 * is represented by the isDeleted flag instead of removing the object. Callers can build a device
 * empty, from type, name and uuid, or from those three plus an initial status.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.ForeignKey;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.annotations.data.UniqueKey;
import com.calrefen.data.DataType;
import com.calrefen.enums.DeviceStatus;
import com.calrefen.net.Client;

import java.util.Date;

/**
 * 设备模型<br>
 *
 */
@Model(
    description="设备",updateTime="2015-04-14 14:38:00")
@PrimaryKey(name="pk_device",fields={"deviceId"})
@UniqueKey(name="uk_device_type_uuid",fields={"type","uuid"})
public class Device extends Client{
    
    /**模型名称*/
    public static final String MODEL_NAME = "Device";
    /**设备编号*/
    public static final String FIELD_DEVICEID = "deviceId";
    /**用户编号*/
    public static final String FIELD_USERID = "userId";
    /**品牌*/
    public static final String FIELD_BRAND = "brand";
    /**型号*/
    public static final String FIELD_MODEL = "model";
    /**操作系统名*/
    public static final String FIELD_OS_NAME = "osName";
    /**操作系统版本*/
    public static final String FIELD_OS_VERSION = "osVersion";
    /**设备状态*/
    public static final String FIELD_STATUS = "status";
    /**删除状态*/
    public static final String FIELD_ISDELETED = "isDeleted";
    /**创建时间*/
    public static final String FIELD_CREATE_TIME="createTime";
    /**更新时间*/
    public static final String FIELD_UPDATE_TIME="updateTime";
    /**编号*/
    @Field(
        dataType=DataType.Integer, length=16, nullable=false, isAutoIncrement=true,
        description="设备编号")
    private long deviceId;
    /**用户编号*/
    @Field(
        dataType=DataType.String, length=50,
        description="所属用户")
    @ForeignKey(name="fk_device_user", field="userId", model = User.class)
    private String userId;
    /**品牌*/
    @Field(
        dataType=DataType.String, length=50,
        description="品牌")
    private String brand;
    /**型号*/
    @Field(
        dataType=DataType.String, length=50,
        description="型号")
    private String model;
    /**操作系统名*/
    @Field(
        dataType=DataType.String, length=50, 
        description="操作系统名称")
    private String osName;
    /**操作系统版本*/
    @Field(
        dataType=DataType.String, length=50,
        description="操作系统版本")
    private String osVersion;
    /**设备状态 1-在线*/
    @Field(
        dataType=DataType.Integer, length=3,
        description="设备状态 1-在线",defaultValue="0",nullable=false)
    private DeviceStatus status;
    /**删除状态 1-已删除*/
    @Field(
        dataType=DataType.Integer, length=1, 
        description="删除状态 1-已删除",defaultValue="0",nullable=false)
    private boolean isDeleted;
    /**创建时间*/
    @Field(
        dataType=DataType.Date, description="创建时间", nullable=false, defaultValue="now()")
    private Date createTime;
    /**更新时间*/
    @Field(
        dataType=DataType.Date, description="更新时间")
    private Date updateTime;
    
    // Leaves every field at its Java default: deviceId 0, status null, isDeleted false, and dates
    // null.
    public Device() {}
    // Sets only the inherited type, name and uuid, where type plus uuid form the declared unique
    // key. Status stays null here even though the column declares a default of 0.
    public Device(String type,String name,String uuid){
        this.setType(type);
        this.setName(name);
        this.setUuid(uuid);
    }
    public Device(String type,String name,String uuid,DeviceStatus status){
        this.setType(type);
        this.setName(name);
        this.setUuid(uuid);
        // Assigned directly rather than through setStatus; the effect is the same because
        // setStatus only assigns the field.
        this.status = status;
    }
    /**获取设备编号*/
    public long getDeviceId() {
        // A long in Java, while the column is declared Integer with length 16; a new object
        // returns 0 until setDeviceId is called.
        return deviceId;
    }
    /**
     * 设置设备编号<br>
     * @param logId   设备编号
     */
    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }
    /**获取用户编号*/
    public String getUserId() {
        return userId;
    }
    /**
     * 设置用户编号<br>
     * @param user   用户编号
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    /**获取设备状态 1-在线*/
    public DeviceStatus getStatus() {
        // Null for objects built with the no-argument or three-argument constructor until
        // setStatus is called.
        return status;
    }
    /**
     * 设置设备状态 1-在线<br>
     * @param status   设备状态 1-在线
     */
    public void setStatus(DeviceStatus status) {
        this.status = status;
    }
    /**获取删除状态 1-已删除*/
    public boolean isDeleted() {
        // Stored as a boolean while the column is declared Integer of length 1 with default 0, so
        // false lines up with 0 and true with the description's 1 for deleted.
        return isDeleted;
    }
    /**
     * 设置删除状态 1-已删除<br>
     * @param isDeleted   删除状态 1-已删除
     */
    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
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
        this.createTime = createTime;
    }
    
    /**获取更新时间*/
    public Date getUpdateTime() {
        // Stays null until setUpdateTime is called. Unlike createTime, no default is declared for
        // this column, and no other setter in the class touches it.
        return updateTime;
    }
    /**
     * 设置更新时间<br>
     * @param updateTime   更新时间
     */
    public void setUpdateTime(Date updateTime) {
        // Only assigns the field; changing status or other fields does not refresh it.
        this.updateTime = updateTime;
    }
}
