/*
 * Static operations on the "user" model, each built on Database calls with where clauses written
 * as "{field}={?value}" text. exists(...) counts matching rows. addUser, updateUser and login call
 * it before they write anything. When a user carries a mobile number, addUser and updateUser
 * resolve it to a mobile row through MobileService, creating the row if none exists, and then
 * store its id on the user. All methods return a Result, and they report a failure through it only
 * for a null argument or a known condition; database errors propagate as exceptions.
 */
package com.calrefen.data.service;

import com.calrefen.Result;
import com.calrefen.annotations.test.TestMethod;
import com.calrefen.data.Database;
import com.calrefen.data.Entity;
import com.calrefen.data.ModelNotFoundException;
import com.calrefen.data.ProviderNotFoundException;
import com.calrefen.entities.Mobile;
import com.calrefen.entities.User;
import com.calrefen.test.Tester;
import com.calrefen.utils.StringUtils;

import java.sql.SQLException;
import java.util.UUID;

/**
 * 用户服务
 *
 */
public class UserService {
	
	/**
	 * 判断用户是否存在
	 * @param userName 用户名/电话号码
	 * @return 是否存在用户,true:存在, false:不存在
	 * @throws SQLException
	 */
	@TestMethod(
			parameters="13800000000",
			isTested=true)
	public static boolean exists(String userName) throws ProviderNotFoundException, ModelNotFoundException, SQLException{
		// The value is spliced into the clause text, so "13800000000" gives
		// "{userName}={?13800000000}". A count of one or more means true.
		return Database.count("user", String.format("{%s}={?%s}","userName",userName))>0;
	}
	
	/**
	 * 判断用户名密码是否匹配
	 * @param userName
	 * @param password
	 * @throws ProviderNotFoundException
	 * @throws ModelNotFoundException
	 * @throws SQLException
	 */
	public static boolean exists(String userName,String password) throws ProviderNotFoundException, ModelNotFoundException, SQLException{
		// Both fields must match in the same row, so a right password paired with another user's
		// name counts as no match.
		return Database.count(
				"user", 
				String.format("{%s}={?%s} and {%s}={?%s}",
						"userName",
						userName,
						"password",
						password))>0;
	}
	
	/**
	 * 添加用户
	 * @param user 用户
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 * @throws ProviderNotFoundException 
	 */
	@TestMethod(
			parameters="{ userName : '13800000000',password : 'abcd1234'}"
					)
	public static Result<?> addUser(User user) throws ProviderNotFoundException, ModelNotFoundException, SQLException{
		
		// A null user falls through to the bare failure Result at the end, with no message.
		if(user!=null){
			// A missing id becomes a random UUID in upper case with its four hyphens removed,
			// leaving 32 characters.
			if(StringUtils.isNullOrEmpty(user.getUserId()))
				user.setUserId(UUID.randomUUID().toString().toUpperCase().replace("-", ""));
			// The duplicate check comes before any mobile work, so a rejected user never causes a
			// mobile row to be created.
			if(exists(user.getUserName()))
				return new Result<Object>(false,String.format("用户%s已经存在",user.getUserName()));
			else{
				// A given mobileId is kept only if that mobile exists, and its number then
				// overwrites the user's number. An unknown id is cleared so the next block can
				// resolve the user by number instead.
				if(!StringUtils.isNullOrEmpty(user.getMobileId())){
					Mobile mobile = MobileService.getMobileByMobileId(user.getMobileId());
					if(mobile!=null)
						user.setMobileNumber(mobile.getMobileNumber());
					else
						user.setMobileId(null);
				}
				// This runs only when no valid id remains and a number is known. An existing
				// mobile with that number is reused; otherwise one is created, and a failed
				// creation is returned as is, without inserting the user.
				if(StringUtils.isNullOrEmpty(user.getMobileId()) && !StringUtils.isNullOrEmpty(user.getMobileNumber())){
					String mobileId = MobileService.getMobileId(user.getMobileNumber());
						if(!StringUtils.isNullOrEmpty(mobileId)){
							user.setMobileId(mobileId);
						}
						else{
							Mobile mobile = new Mobile(StringUtils.randomUUID(), user.getMobileNumber());
							Result<?> addMobileResult = MobileService.addMobile(mobile);
							if(!addMobileResult.isSuccess())
								return addMobileResult;
							user.setMobileId(mobile.getMobileId());
						};
				};
				return Database.insert("user", user);	
			}
		};
		
		return new Result<Object>(false);
	}
	
	
	/**
	 * 更新用户
	 * @param user
	 * @throws SQLException
	 * @throws ModelNotFoundException
	 */
	public static Result<?> updateUser(User user) throws SQLException, ModelNotFoundException{
		// The row is addressed by userId if set, else by userName; with neither, nothing is read
		// or written.
		if(user!=null){
			
			//*note: 构造where条件。
			String wheres = "";
			if(!StringUtils.isNullOrEmpty(user.getUserId()))
				wheres = String.format("{%s}={?%s}", "userId",user.getUserId());
			else if(!StringUtils.isNullOrEmpty(user.getUserName())){
				wheres = String.format("{%s}={?%s}", "userName",user.getUserName());
			}else
				return new Result<Object>(false, "用户对象不明确。");
			
			// Only non-empty strings and a non-null status go into the entity, so this method can
			// change columns but never clear them.
			Entity entity = new Entity();
			
			if(!StringUtils.isNullOrEmpty(user.getAvatar())){
				entity.put("avatar", user.getAvatar());
			}
			
			if(!StringUtils.isNullOrEmpty(user.getEmail()))
				entity.put("email",user.getEmail());
			
			if(!StringUtils.isNullOrEmpty(user.getName()))
				entity.put("name", user.getName());
			
			if(!StringUtils.isNullOrEmpty(user.getPassword()))
				entity.put("password",user.getPassword());
			
			if(!StringUtils.isNullOrEmpty(user.getType()))
				entity.put("type", user.getType());
			
			if(user.getStatus()!=null)
				entity.put("status", user.getStatus());
			
			// The stored mobile is read first. If its number equals the new one, nothing
			// mobile-related is written; otherwise the number is resolved or created as in
			// addUser, and both mobileId and mobileNumber are written.
			if(!StringUtils.isNullOrEmpty(user.getMobileNumber())){
				Entity mobileEntity = Database.select("user", "mobileId,Mobile.mobileNumber", wheres, "");
				
				// Cleared so that an empty id below means the number changed or the row was not
				// found.
				user.setMobileId(null);
				
				if(mobileEntity!=null){
					String mobileNumber = mobileEntity.getString("mobileNumber");
					if(user.getMobileNumber().equals(mobileNumber)){
						user.setMobileId(mobileEntity.getString("mobileId"));
					};
				}
				
				if(StringUtils.isNullOrEmpty(user.getMobileId()))
				{
					String mobileId = MobileService.getMobileId(user.getMobileNumber());
					if(!StringUtils.isNullOrEmpty(mobileId)){
						entity.put("mobileId", mobileId);
					}
					else{
						Mobile mobile = new Mobile(StringUtils.randomUUID(), user.getMobileNumber());
						Result<?> addMobileResult = MobileService.addMobile(mobile);
						if(!addMobileResult.isSuccess())
							return addMobileResult;
						entity.put("mobileId", mobile.getMobileId());
					};
					entity.put("mobileNumber", user.getMobileNumber());
				}
			}
			
			// Passed as text; SqlServerProvider.formatDate turns this literal into getdate().
			entity.put("updateTime", "now()");
			
			return Database.update("user", entity, wheres);
		}
		else
			return new Result<Object>(false);
	};
	
	/**
	 * Unlike updateUser, this writes the avatar even when it is null or empty, and it leaves
	 * updateTime alone.
	 */
	public static Result<?> updateAvatar(String userId,String avatar) throws SQLException, ModelNotFoundException{
		Entity entity = new Entity();
		entity.put("avatar", avatar);
		return Database.update("user", entity, String.format("{%s}={?%s}", "userId",userId));
	};
	
	/**
	 * 用户登录，登录成功将更新最后登录地址、最后登录时间、登录次数
	 * @param userName 用户
	 * @param password 密码
	 * @param loginAddress 登录地址
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 * @throws ProviderNotFoundException 
	 */
	public static Result<?> login(String userName,String password,String loginAddress) throws ProviderNotFoundException, ModelNotFoundException, SQLException{
		
		// Two checks keep the messages apart: an unknown name versus a wrong password.
		if(exists(userName)){
			
			if(exists(userName,password)){
				Entity entity = new Entity();
				if(!StringUtils.isNullOrEmpty(loginAddress))
					entity.put("lastLoginAddress", loginAddress);
				entity.put("lastLoginTime", "now()");
				// The count is read and then written in a separate statement. A missing row or a
				// null count is taken as 0, so a stored 4 becomes 5 and a null becomes 1.
				Entity present = Database.select("user", "loginTimes", String.format("{%s}={?%s}", "userName",userName), "");
				Integer loginTimes = present == null ? null : present.getInteger("loginTimes");
				entity.put("loginTimes", (loginTimes == null ? 0 : loginTimes) + 1);
				return Database.update("user", entity, String.format("{%s}={?%s}", "userName",userName));
			}
			else
				return new Result<Object>(false, "密码不正确。");
		}
		
		return new Result<Object>(false, "用户名不存在。");
	}
	
	/**
	 * 修改密码
	 * @param userName 用户名/电话号码
	 * @param password 密码
	 * @return 结果
	 * @throws SQLException 
	 * @throws ProviderNotFoundException 
	 * @throws ModelNotFoundException 
	 */
	public static Result<?> changePassword(String userName,String password) throws SQLException, ProviderNotFoundException, ModelNotFoundException{
		if(exists(userName)){
			Entity entity = new Entity();
			entity.put("updateTime", "now()");
			entity.put("password", password);
			return Database.update("user", entity, String.format("{%s}={?%s}", "userName",userName));
		}
		else
			return new Result<Object>(false, "用户名不存在。");
		
	}
	
	public static void main(String[] args) throws Exception{
		Tester.test(UserService.class);
	}
}
