/*
 * Creates verification codes for a type and a recipient, and stores them in the VerificationCode
 * model. addVerificationCode fills in whatever is missing and inserts the row, turning SQL and
 * model errors into failed Results instead of throwing. generateVerificationCode sets the length
 * and expiry explicitly, passes the code through addVerificationCode, and on success returns the
 * code itself as the Result's data.
 */
package com.calrefen.data.service;

import com.calrefen.Result;
import com.calrefen.annotations.test.TestMethod;
import com.calrefen.data.Database;
import com.calrefen.data.ModelNotFoundException;
import com.calrefen.entities.VerificationCode;
import com.calrefen.utils.StringUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

/**
 * 短信与邮件验证码服务
 *
 */
public class VerificationCodeService {
	
	/**
	 * 添加验证码
	 * @param verificationCode
	 */
	@TestMethod(
			parameters="{ \t type :'mobile'\t,object : '13800000000'}")
	public static Result<?> addVerificationCode(VerificationCode verificationCode){
		
		if(verificationCode!=null){
			
			//*codeId
			if(StringUtils.isNullOrEmpty(verificationCode.getCodeId())){
				verificationCode.setCodeId(UUID.randomUUID().toString());
			}
			
			//*code
			if(StringUtils.isNullOrEmpty(verificationCode.getCode())){
				// Default code length is 6 characters.
				verificationCode.setCode(StringUtils.randomString(6));
			}
			
			//*expiredTime
			if(verificationCode.getExpiredTime()==null){
				// 600 × 1000 ms is 600 seconds, so codes default to ten minutes.
				verificationCode.setExpiredTime(new Date(System.currentTimeMillis()+600*1000));
			}
			
			Result<?> result = null;
			
			// Exceptions are caught so that callers always receive a Result; the stack trace is
			// only printed.
			try {
				result = Database.insert("VerificationCode", verificationCode);
			} catch (SQLException e) {
				e.printStackTrace();
				return new Result<>(false,e.getMessage());
			} catch (ModelNotFoundException e) {
				e.printStackTrace();
				return new Result<>(false,e.getMessage());
			}
			
			return result;
		};
		
		return new Result<Object>(false);
	}
	
	
	/**
	 * 生成验证码
	 * @param type 验证码类型（sms,email)
	 * @param object 接收对象（电子邮箱、短信号码）
	 * @param length  验证码长度
	 * @param expirySeconds 验证码过期时间
	 * @return 生成的验证码内容
	 */
	public static Result<?> generateVerificationCode(String type,String object,int length,int expirySeconds){
		VerificationCode verificationCode = new VerificationCode();
		verificationCode.setType(type);
		verificationCode.setObject(object);
		verificationCode.setCode(StringUtils.randomString(length));
		// Multiplying by 1000L does the arithmetic in long, so large expiries such as 3,000,000
		// seconds do not overflow int.
		verificationCode.setExpiredTime(new Date(System.currentTimeMillis() + expirySeconds * 1000L));
		Result<?> result = addVerificationCode(verificationCode);
		if(result == null || !result.isSuccess())
			return result != null ? result : new Result<Object>(false);
		// The message is null and the data is the stored code.
		return new Result<String>(true, (String) null, verificationCode.getCode());
	}
	
}
