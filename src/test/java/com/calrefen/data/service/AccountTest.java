/*
 * Checks that each entity class maps to a table, and exercises the user, mobile and
 * verification-code services against the database. Class setup fetches the model of every class in
 * ENTITIES and fails with the class name if one is null. The user test keeps state across its
 * steps. The account it adds is logged in twice, updated and given a new password, and each step
 * is verified by reading the user row back. The verification test checks both the code length and
 * the stored expiry.
 */
package com.calrefen.data.service;

import static org.junit.Assert.*;

import com.calrefen.Result;
import com.calrefen.data.Database;
import com.calrefen.data.Encryption;
import com.calrefen.data.Entity;
import com.calrefen.entities.*;
import com.calrefen.test.Tester;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The entities as tables, and the account services (MariaDB).
 */
public class AccountTest {
	/**
	 * Shared by the class setup and everyEntityIsATable, so a class added here is checked by both.
	 */
	static final Class<?>[] ENTITIES = { User.class, Mobile.class, Role.class, RoleUser.class, com.calrefen.entities.Module.class, ModulePermission.class,
			RolePermission.class, UserPermission.class, Region.class, Country.class, Province.class, City.class, District.class,
			Share.class, ShareVisit.class, Device.class, Notification.class, ContactGroup.class, Settings.class, Token.class,
			VerificationCode.class };

	@BeforeClass
	public static void tables() throws Exception {
		for (Class<?> c : ENTITIES)
			assertNotNull(c.getName(), Database.getModel(c));
	}

	@Test
	public void everyEntityIsATable() throws Exception {
		for (Class<?> c : ENTITIES) {
			String table = Database.getModel(c).getTableName();
			// "where 1 = 0" matches no row, so any queryable table gives a count of 0. The table
			// name serves as the failure message.
			assertEquals(table, Long.valueOf(0), Database.first("select count(*) from " + table + " where 1 = 0", null));
		}
	}

	@Test
	public void usersAreAddedLoggedInAndUpdated() throws Exception {
		User user = new User();
		user.setUserName("alice");
		user.setPassword("secret1");
		user.setMobileNumber("13900000001");
		// Adding stores the user and fills in its generated user id. A second add with the same
		// user name fails with the duplicate-user message.
		assertTrue(UserService.addUser(user).isSuccess());
		assertNotNull(user.getUserId());
		Result<?> again = UserService.addUser(user);
		assertFalse(again.isSuccess());
		assertEquals("用户alice已经存在", again.getMessage());
		assertTrue(UserService.exists("alice"));
		assertTrue(UserService.exists("alice", "secret1"));
		// The stored password is the SHA-1 form of the plain one. Adding a user with a mobile
		// number also records a mobile id that the user carries.
		assertEquals(Encryption.SHA1.encrypt("secret1"), Database.select("user", "password", "{userName}={?alice}", "").getString("password"));
		assertEquals(user.getMobileId(), MobileService.getMobileId("13900000001"));

		// A wrong password and an unknown name both fail. Two good logins from different addresses
		// leave loginTimes at 2 and the later address in lastLoginAddress.
		assertFalse(UserService.login("alice", "wrong", "127.0.0.1").isSuccess());
		assertFalse(UserService.login("nobody", "x", "127.0.0.1").isSuccess());
		assertTrue(UserService.login("alice", "secret1", "127.0.0.1").isSuccess());
		assertTrue(UserService.login("alice", "secret1", "127.0.0.2").isSuccess());
		Entity row = Database.select("user", "*", "{userName}={?alice}", "");
		assertEquals(Integer.valueOf(2), row.getInteger("loginTimes"));
		assertEquals("127.0.0.2", row.getString("lastLoginAddress"));
		assertNotNull(row.getDate("lastLoginTime"));

		User change = new User();
		// The update is keyed by user name and carries only the fields to change. The test expects
		// the new mobile number to get its own mobile id on the user row.
		change.setUserName("alice");
		change.setEmail("alice@localhost");
		change.setMobileNumber("13900000002");
		assertTrue(UserService.updateUser(change).isSuccess());
		assertTrue(UserService.updateAvatar(user.getUserId(), "a.png").isSuccess());
		assertTrue(UserService.changePassword("alice", "secret2").isSuccess());
		row = Database.select("user", "*", "{userName}={?alice}", "");
		assertEquals("alice@localhost", row.getString("email"));
		assertEquals("13900000002", row.getString("mobileNumber"));
		assertEquals(MobileService.getMobileId("13900000002"), row.getString("mobileId"));
		assertEquals("a.png", row.getString("avatar"));
		assertNotNull(row.getDate("updateTime"));
		assertTrue(UserService.exists("alice", "secret2"));
		assertEquals(Encryption.SHA1.encrypt("secret2"), row.getString("password"));
		// An unknown number gives an empty mobile id rather than null, while an unknown mobile id
		// gives a null mobile.
		assertEquals("", MobileService.getMobileId("10000000000"));
		assertNull(MobileService.getMobileByMobileId("none"));
	}

	@Test
	public void verificationCodesAreStored() throws Exception {
		VerificationCode code = new VerificationCode();
		code.setType("mobile");
		code.setObject("13900000003");
		// Only type and object are set, and after adding, the entity holds a six-character code.
		assertTrue(VerificationCodeService.addVerificationCode(code).isSuccess());
		assertEquals(6, code.getCode().length());

		// before is taken ahead of generation, so expiredTime can be checked as before + 120000 ms
		// with 5 s of slack. The arguments ask for an 8-character code, and the lifetime of 120 is
		// read as seconds.
		long before = System.currentTimeMillis();
		Result<?> generated = VerificationCodeService.generateVerificationCode("email", "a@localhost", 8, 120);
		assertTrue(generated.isSuccess());
		String text = (String) generated.getReturnValue();
		assertEquals(8, text.length());
		// The generated code is embedded as a quoted literal inside {?…}, so it is bound as a
		// parameter.
		Entity row = Database.select("VerificationCode", "*", "{code}={?'" + text + "'}", "");
		assertEquals("a@localhost", row.getString("object"));
		Date expired = row.getDate("expiredTime");
		assertTrue(Math.abs(expired.getTime() - before - 120000) < 5000);
	}

	@Test
	public void testerRunsTheServiceMethods() throws Exception {
		// After Tester.test runs over UserService, the test expects a user named 13800000000 to
		// exist.
		Tester.test(UserService.class);
		assertTrue(UserService.exists("13800000000"));
	}
}
