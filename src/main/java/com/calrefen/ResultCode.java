package com.calrefen;

/**
 * 错误代码
 * 
 */
public class ResultCode {

	/**
	 * 参数有空值
	 */
	public final static long NULL_VALUE = 101;

	/**
	 * 未授权
	 */
	public final static long UNAUTHORIZED = 102;

	/**
	 * 用户不存在
	 */
	public final static long USER_NOT_EXISTS = 1001;

	/**
	 * 密码错误
	 */
	public final static long PASSWORD_ERROR = 1002;

	/**
	 * 认证失败
	 */
	public final static long AUTHENTICATION_FAILED = 1003;

}
