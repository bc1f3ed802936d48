/*
 * Holds one contact group owned by a user, keyed by an auto-increment groupId, with a name, a
 * member count, a sort position and a creation time. Its annotations declare a foreign key from
 * userId to User, database defaults of 0 for count and sorting, and now() for createTime. The
 * class only stores values: nothing here keeps count in step with the group's actual members, and
 * no setter checks its input. DEFAULT_GROUP_NAME is a fixed name offered as a constant; no member
 * of this class assigns it.
 */
package com.calrefen.entities;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.ForeignKey;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

import java.util.Date;

/**
 * 组<br>
 *
 */
@Model(
    name="contactGroup",
    description="联系人")
@PrimaryKey(name="pk_contact_group",fields={"groupId"})
public class ContactGroup{
    
    /**模型名称*/
    public static final String MODEL_NAME = "ContactGroup";
    /**分组编号*/
    public static final String FIELD_GROUPID = "groupId";
    /**用户编号*/
    public static final String FIELD_USERID = "userId";
    /**分组名称*/
    public static final String FIELD_NAME = "name";
    /**组成员数量*/
    public static final String FIELD_COUNT = "count";
    /**排序*/
    public static final String FIELD_SORTING = "sorting";
    /**创建时间*/
    public static final String FIELD_CREATETIME="createTime";
    
    /**默认分组名*/
    public static final String DEFAULT_GROUP_NAME = "我的好友";
    /**分组编号*/
    @Field(
        dataType=DataType.Integer, length=10, nullable=false, isAutoIncrement=true,
        description="联系人分组编号")
    private Integer groupId;
    /**用户编号*/
    @Field(
        dataType=DataType.String, length=50, nullable=true,
        description="联系人用户编号")
    @ForeignKey(name="pk_contact_group_user",field="userId", model = User.class)
    private String userId;
    /**分组名称*/
    @Field(
        dataType=DataType.String, length=50, nullable=false,
        description="分组名称")
    private String name;
    /**分组成员数量*/
    @Field(
        dataType=DataType.Integer, length=10, nullable=false, defaultValue="0",
        description="成员数量")
    private int count;
    /**排序*/
    @Field(
        dataType=DataType.Integer, length=10, nullable=false, defaultValue="0",
        description="排序")
    private Integer sorting;
    /**创建时间*/
    @Field(
        dataType=DataType.Date, description="创建时间", nullable=false, defaultValue="now()")
    private Date createTime;
    /**获取分组编号*/
    public Integer getGroupId() {
        // Returns null on a new object because the field is an Integer; a value appears only once
        // setGroupId is called.
        return groupId;
    }
    /**
     * 设置联系人分组编号<br>
     * @param groupId   联系人分组编号
     */
    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }
    /**获取用户编号*/
    public String getUserId() {
        // May be null: this column is declared nullable, unlike name.
        return userId;
    }
    /**
     * 设置联系人用户编号<br>
     * @param userId   联系人用户编号
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    /**获取分组名称*/
    public String getName() {
        return name;
    }
    /**
     * 设置分组名称<br>
     * @param name   分组名称
     */
    public void setName(String name) {
        this.name = name;
    }
    /**获取成员数量*/
    public int getCount() {
        // A plain int, so a new object reports 0, the same as the column's declared default.
        return count;
    }
    /**
     * 设置成员数量<br>
     * @param count   成员数量
     */
    public void setCount(int count) {
        this.count = count;
    }
    /**获取排序*/
    public Integer getSorting() {
        // Unlike count, sorting is an Integer, so a new object returns null here even though the
        // column default is 0. Unboxing the result to int before a value is set throws
        // NullPointerException.
        return sorting;
    }
    /**
     * 设置排序<br>
     * @param sorting   排序
     */
    public void setSorting(Integer sorting) {
        this.sorting = sorting;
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
        // object show through getCreateTime().
        this.createTime = createTime;
    }
}
