/*
 * Tests configuration reading, path resolution and file storage, JSON round trips of beans and
 * Result, conversion of text to enums and big integers, cache expiry, and hashing. The nested
 * classes exist only to give the readers field types to fill, and the assertions read their
 * private fields directly.
 */
package com.calrefen;

import static org.junit.Assert.*;

import com.calrefen.annotations.javascript.Expose;
import com.calrefen.data.Cache;
import com.calrefen.data.Encryption;
import com.calrefen.enums.Gender;
import com.calrefen.enums.SortDirection;
import com.calrefen.javascript.Json;
import com.calrefen.utils.ClassUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Settings, paths, JSON, cache and encryption.
 */
public class CoreTest {
	/**
	 * These fields are private and have no setters, yet the test expects Config.getObject to fill
	 * each kind: strings, an int, a list, a map, an enum and an int array.
	 */
	public static class Mail {
		private String host;
		private int port;
		private String userName;
		private List<String> recipients;
		private Map<String, String> headers;
		private SortDirection order;
		private int[] retries;
	}

	public static class Server {
		private String name;
		private int port;
	}

	@Test
	public void settingsAreReadFromConfigXml() {
		assertEquals("calrefen", Config.getString("/config/settings/name"));
		assertEquals(Integer.valueOf(8080), Config.getInteger("/config/settings/port"));
		// Both badPort and missing give null instead of an exception.
		assertNull(Config.getInteger("/config/settings/badPort"));
		assertNull(Config.getString("/config/settings/missing"));
		assertTrue(Config.getBoolean("/config/settings/debug"));

		Mail mail = Config.getObject("/config/settings/mail", Mail.class);
		assertEquals("localhost", mail.host);
		assertEquals(25, mail.port);
		assertEquals("admin", mail.userName);
		assertEquals(List.of("a@localhost", "b@localhost"), mail.recipients);
		assertEquals("calrefen", mail.headers.get("X-Mailer"));
		assertEquals("1", mail.headers.get("X-Priority"));
		// An enum from a child element, as from an attribute.
		assertSame(SortDirection.Descending, mail.order);
		assertArrayEquals(new int[] { 1, 5 }, mail.retries);

		// getArray returns one object per matching element; the check covers the second element's
		// name and port.
		Server[] servers = Config.getArray("/config/settings/server", Server.class);
		assertEquals(2, servers.length);
		assertEquals("b", servers[1].name);
		assertEquals(9002, servers[1].port);
	}

	@Test
	public void pathsResolveAgainstApplicationAndStorages() {
		String root = Path.getApplicationPath();
		String sep = java.io.File.separator;
		// ~ resolves against the application path, $ against the default storage (named data), and
		// ${name} against the named storage's directory, which for pay is "pay$".
		assertEquals(root + sep + "x" + sep + "y.txt", Path.getRealPath("~/x/y.txt"));
		assertEquals(root + sep + "data" + sep + "a.txt", Path.getRealPath("$/a.txt"));
		assertEquals(root + sep + "images" + sep + "b.png", Path.getRealPath("${images}/b.png"));
		assertEquals("data", File.getDefaultStorage().getName());
		assertEquals(root + sep + "pay$" + sep + "c.txt", Path.getRealPath("${pay}/c.txt"));

		// A new File object for the same path then reads the saved bytes back, decoded as UTF-8.
		File file = new File("$/core/hello.txt");
		file.setContent("你好".getBytes(StandardCharsets.UTF_8));
		assertTrue(file.save());
		assertEquals("你好", new File("$/core/hello.txt").getContent("utf-8"));
		// A path with no prefix can also be saved and then deleted.
		File bare = new File("bare.txt");
		bare.setContent("x".getBytes(StandardCharsets.UTF_8));
		assertTrue(bare.save());
		assertTrue(bare.delete());
		// Saved again without being read first: the content stays.
		assertTrue(new File("$/core/hello.txt").save());
		assertEquals("你好", new File("$/core/hello.txt").getContent("utf-8"));
	}

	public static class Address {
		private String city;
		private int floor;
	}

	/** Without a value field: written as its ordinal. */
	public enum Level {
		Low, Mid, High
	}

	public static class Person {
		private String name;
		private Date birthday;
		private Gender gender;
		private SortDirection order;
		private List<String> tags;
		private Map<String, Object> extra;
		private List<Address> addresses;
		private Address home;
		@Expose(name = "nick")
		private String nickName;
		private long balance;
		private double rate;
		private Double total;
		private java.math.BigDecimal amount;
		private Level level;
		private Character grade;
		private String[] aliases;
	}

	@Test
	public void beansRoundTripThroughJson() throws Exception {
		Person person = new Person();
		// The name contains a quote, a backslash, a newline and a tab, so escaping is tested in
		// both directions.
		person.name = "a \"quoted\" \\ name\n\tx";
		person.birthday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2000-01-02 03:04:05");
		person.gender = Gender.Female;
		person.order = SortDirection.Descending;
		person.tags = new ArrayList<String>(List.of("a", "b"));
		person.extra = new LinkedHashMap<String, Object>();
		// The 3L must come back as a Long, and a key whose value is null must still be present
		// after reading.
		person.extra.put("level", 3L);
		person.extra.put("title", "boss");
		person.extra.put("none", null);
		person.extra.put("say \"hi\"", "x");
		person.home = new Address();
		person.home.city = "Hangzhou";
		person.home.floor = -2;
		Address other = new Address();
		other.city = "Beijing";
		person.addresses = List.of(other);
		person.nickName = "nick";
		person.balance = -15;
		// 6.3e-9 and the BigDecimal 1.5E+10 are written in exponent form, which tests reading
		// exponents for both types.
		person.rate = 6.3e-9;
		person.total = 12345678.5;
		person.amount = new java.math.BigDecimal("1.5E+10");
		person.level = Level.High;
		person.grade = 'A';
		// The null array element must round-trip as null.
		person.aliases = new String[] { "x", null };

		String json = Json.toJson(person);
		assertTrue(json.contains("\"nick\":"));
		// Passing json as the failure message prints the whole text when the check fails.
		assertTrue(json, json.contains("\"grade\":\"A\""));
		// JSON that spans lines reads the same.
		Person back = (Person) Json.fromJson(json.replace(",", ",\n"), Person.class);
		assertEquals(person.name, back.name);
		assertEquals(person.birthday, back.birthday);
		assertEquals(Gender.Female, back.gender);
		assertEquals(SortDirection.Descending, back.order);
		assertEquals(person.tags, back.tags);
		assertEquals(3L, back.extra.get("level"));
		assertEquals("boss", back.extra.get("title"));
		assertTrue(back.extra.containsKey("none"));
		assertNull(back.extra.get("none"));
		assertEquals("x", back.extra.get("say \"hi\""));
		assertArrayEquals(person.aliases, back.aliases);
		assertEquals("Hangzhou", back.home.city);
		assertEquals(-2, back.home.floor);
		assertEquals("Beijing", back.addresses.get(0).city);
		assertEquals("nick", back.nickName);
		assertEquals(-15, back.balance);
		// Doubles in exponent form read back.
		assertEquals(6.3e-9, back.rate, 0);
		assertEquals(Double.valueOf(12345678.5), back.total);
		assertEquals(person.amount, back.amount);
		assertSame(Level.High, back.level);
	}

	@Test
	public void resultRoundTripsThroughJson() {
		// The constructor takes success, code and message, as the assertions on back confirm; the
		// message mixes Chinese text with quotes.
		Result<Long> result = new Result<Long>(false, 7L, "无效 \"值\"");
		result.setReturnValue(42L);
		result.put("extra", "x");
		result.addError(new Error("name", 3, "名称不能为空"));
		// An Error built with no arguments must round-trip with a null message.
		result.addError(new Error());

		Result<Long> back = new Result<Long>();
		back.fromJson(Json.fromJson(result.toJson()), Long.class);
		assertFalse(back.isSuccess());
		assertEquals(Long.valueOf(7), back.getCode());
		assertEquals("无效 \"值\"", back.getMessage());
		assertEquals(Long.valueOf(42), back.getReturnValue());
		assertEquals("x", back.get("extra"));
		// The code comes back through getCode and is not also stored as a map entry; "extra" is
		// the only custom entry.
		assertFalse(back.containsKey("code"));
		assertEquals(2, back.getErrors().size());
		assertEquals(3, back.getErrors().get(0).getCode());
		assertEquals("名称不能为空", back.getErrors().get(0).getMessage());
		assertNull(back.getErrors().get(1).getMessage());
	}

	@Test
	public void textConvertsToEnumsAndBigIntegers() {
		assertSame(SortDirection.Descending, ClassUtils.valueOf("Descending", SortDirection.class));
		assertSame(Gender.Male, ClassUtils.valueOf("Male", Gender.class));
		// Gender also converts from a number, so "2" gives Female, while an unknown name gives
		// null.
		assertSame(Gender.Female, ClassUtils.valueOf("2", Gender.class));
		assertNull(ClassUtils.valueOf("Nobody", Gender.class));
		// A value beyond the long range still converts to a BigInteger.
		assertEquals(new BigInteger("123456789012345678901234"), ClassUtils.valueOf("123456789012345678901234", BigInteger.class));
	}

	@Test
	public void cacheExpiresAndEncryptionHashes() throws InterruptedException {
		Cache cache = new Cache();
		// The entry lives for 50 ms, so it is gone after an 80 ms sleep, while the entry added
		// without a lifetime is still there.
		cache.add("short", "v", 50);
		cache.add("long", "w");
		assertEquals("v", cache.get("short"));
		Thread.sleep(80);
		assertNull(cache.get("short"));
		assertEquals("w", cache.get("long"));

		// These are the standard digests of "abc"; None returns the text unchanged.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Encryption.MD5.encrypt("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Encryption.SHA1.encrypt("abc"));
		assertEquals("abc", Encryption.None.encrypt("abc"));
	}
}
