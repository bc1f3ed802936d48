/*
 * Static helpers over the Mobile model. Two of them read a single Mobile through Database.select,
 * using a where template in which {field} names a column and {?value} carries the given value.
 * addMobile inserts under Mobile.MODEL_NAME. SQL and missing-model exceptions pass up to the
 * caller.
 */
package com.calrefen.data.service;

import com.calrefen.Result;
import com.calrefen.data.Database;
import com.calrefen.data.ModelNotFoundException;
import com.calrefen.entities.Mobile;

import java.sql.SQLException;

/**
 * 手机号码服务
 */
public class MobileService {
	/**
	 * @return 手机号码，不存在时为 null
	 */
	public static Mobile getMobileByMobileId(String mobileId) throws SQLException, ModelNotFoundException {
		return Database.select(Mobile.class, String.format("{%s}={?%s}", Mobile.FIELD_MOBILEID, mobileId), null);
	}

	/**
	 * @return 手机号码编号，不存在时为空字符串
	 */
	public static String getMobileId(String mobileNumber) throws SQLException, ModelNotFoundException {
		Mobile mobile = Database.select(Mobile.class, String.format("{%s}={?%s}", Mobile.FIELD_MOBILE_NUMBER, mobileNumber), null);
		return mobile != null ? mobile.getMobileId() : "";
	}

	public static Result<?> addMobile(Mobile mobile) throws SQLException, ModelNotFoundException {
		return Database.insert(Mobile.MODEL_NAME, mobile);
	}
}
