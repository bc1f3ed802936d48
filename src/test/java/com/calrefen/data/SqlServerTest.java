/*
 * Repeats the model, row, SQL text and named query checks on the provider named mssql, calling
 * Provider methods directly instead of the Database facade. BeforeClass stores that provider in
 * the static field, loads Ware's model, and inserts aisles 1 (fruit) and 2 (veg) by model name.
 * fromTable builds a model from the live table by handing the provider a Model with only a name,
 * so assertions check what was stored in the table rather than the class annotations. Later tests
 * expect Ware to end up empty, and each one clears it at its end.
 */
package com.calrefen.data;

import static org.junit.Assert.*;

import com.calrefen.Result;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Providers, tables, rows, SQL text and named queries through the sqlserver provider, on the
 * stand-in of stubs/.
 */
public class SqlServerTest {
	@com.calrefen.annotations.data.Model(name = "Aisle", updateTime = "2024-01-01 00:00:00")
	@com.calrefen.annotations.data.PrimaryKey(name = "pk_aisle", fields = "aisleId")
	public static class Aisle {
		/**
		 * Not auto-increment, so setup gives ids 1 and 2 explicitly.
		 */
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, nullable = false)
		Integer aisleId;
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 20)
		String title;
	}

	@com.calrefen.annotations.data.Model(name = "Ware", description = "商品", updateTime = "2024-01-01 00:00:00")
	@com.calrefen.annotations.data.PrimaryKey(name = "pk_ware", fields = "wareId")
	@com.calrefen.annotations.data.Index(name = "idx_ware_name", fields = @com.calrefen.annotations.data.IndexField(name = "name"))
	public static class Ware {
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, nullable = false, isAutoIncrement = true, description = "编号")
		Long wareId;
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 30, nullable = false, description = "名称")
		String name;
		@com.calrefen.annotations.data.Field(dataType = DataType.Float, length = 10, scale = 2, defaultValue = "0")
		Double price;
		@com.calrefen.annotations.data.Field(dataType = DataType.Boolean)
		Boolean active;
		/**
		 * The constructor never sets created, so it relies on this default being filled by the
		 * database.
		 */
		@com.calrefen.annotations.data.Field(dataType = DataType.Date, defaultValue = "now()")
		Date created;
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 40, encryption = Encryption.MD5)
		String code;
		@com.calrefen.annotations.data.ForeignKey(name = "fk_ware_aisle", model = Aisle.class, field = "aisleId")
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer)
		Integer aisleId;

		public Ware() {
		}

		/**
		 * active is price > 2, which gives apple (3.5) true and pear (2) and kale (1) false.
		 */
		Ware(String name, double price, int aisleId) {
			this.name = name;
			this.price = price;
			this.aisleId = aisleId;
			this.active = price > 2;
		}
	}

	static Provider provider;

	@BeforeClass
	public static void tables() throws Exception {
		provider = Database.getProvider("mssql");
		assertNotNull(provider.getModel(Ware.class));
		for (int i = 1; i <= 2; i++)
			provider.insert("Aisle", Map.of("aisleId", i, "title", i == 1 ? "fruit" : "veg"));
	}

	private static Model fromTable(String name) throws Exception {
		try (Connection connection = provider.getConnection()) {
			// A Model holding only a name makes the provider fill it from the table's catalog.
			return provider.getModel(connection, new Model(name));
		}
	}

	@Test
	public void tablesAreCreatedReadBackAndUpgraded() throws Exception {
		assertTrue(provider.getModelNames().containsAll(java.util.List.of("Ware", "Aisle")));
		Model ware = fromTable("Ware");
		assertEquals("商品", ware.getDescription());
		assertEquals(com.calrefen.utils.DateUtils.valueOf("2024-01-01 00:00:00"), ware.getUpdateTime());
		assertTrue(ware.getField("wareId").isAutoIncrement());
		assertEquals("编号", ware.getField("wareId").getDescription());
		assertFalse(ware.getField("name").isNullable());
		assertEquals(30, ware.getField("name").getLength());
		assertEquals(2, ware.getField("price").getScale());
		assertEquals(DataType.Boolean, ware.getField("active").getType());
		assertEquals(Encryption.MD5, ware.getField("code").getEncryption());
		assertEquals("wareId", ware.getPrimaryKeys().get(0).getFields().get(0).getName());
		assertEquals("Aisle", ware.getForeignKeys().get("fk_ware_aisle").getPkModelName());

		Model newer = Model.fromClass(Ware.class, null);
		// One second past the stored time makes saveModel treat this model as newer and alter the
		// table.
		newer.setUpdateTime(new Date(ware.getUpdateTime().getTime() + 1000));
		com.calrefen.data.Field color = new com.calrefen.data.Field("color", DataType.String, newer);
		color.setLength(10);
		color.setDescription("颜色");
		newer.addField(color);
		newer.setProvider(provider);
		assertTrue(provider.saveModel(newer).isSuccess());
		Model upgraded = fromTable("Ware");
		assertEquals(10, upgraded.getField("color").getLength());
		assertEquals("颜色", upgraded.getField("color").getDescription());
		assertEquals(newer.getUpdateTime(), upgraded.getUpdateTime());
		// The class's own model again in the cache.
		Model own = Model.fromClass(Ware.class, null);
		own.setProvider(provider);
		// The class's own model is saved again so the cache matches Ware for the other tests.
		provider.saveModel(own);
	}

	@Test
	public void rowsAreWrittenAndRead() throws Exception {
		Ware apple = new Ware("apple", 3.5, 1);
		assertTrue(provider.insert(apple).isSuccess());
		assertNotNull(apple.wareId);
		apple.price = 4.0;
		assertTrue(provider.update(apple).isSuccess());
		assertTrue(provider.exists(apple));
		Ware back = provider.select(Ware.class, "{wareId}={?" + apple.wareId + "}", null);
		assertEquals(4.0, back.price, 0);
		assertTrue(back.active);
		// The JSON of the row is used only as the assertion message.
		assertNotNull(com.calrefen.javascript.Json.toJson(back), back.created);

		Ware pear = new Ware("pear", 2, 1);
		// The first save inserts pear and the second updates it to 2.5.
		assertTrue(provider.save(pear).isSuccess());
		pear.price = 2.5;
		assertTrue(provider.save(pear).isSuccess());
		provider.insert(new Ware("kale", 1, 2));
		Map<String, Object> leek = new HashMap<String, Object>(Map.of("name", "leek", "price", 1.5, "aisleId", 2));
		Result<?> inserted = provider.insert("Ware", leek);
		assertNotNull(((Entity) inserted.getReturnValue()).get("wareId"));
		assertTrue(provider.update("Ware", Map.of("code", "x"), "{name}={?'leek'}").isSuccess());

		// Prices are apple 4.0, pear 2.5, leek 1.5 and kale 1, so skipping one row and taking two
		// gives pear and leek, out of 4 in total.
		EntitySet<Entity> page = provider.selects("Ware", "*", null, "price desc, name asc", 1, 2);
		assertEquals(4, page.getTotalCount());
		assertEquals("pear", page.get(0).getString("name"));
		assertEquals("leek", page.get(1).getString("name"));
		// The veg aisle holds kale and leek; name desc puts leek first.
		Entity joined = provider.select("Ware", "name,Aisle.title", "{Aisle.title}={?'veg'}", "name desc");
		assertEquals("leek", joined.getString("name"));
		assertEquals("veg", joined.getString("title"));
		assertEquals(2, provider.count("Ware", "{Aisle.title}={:'fruit'}"));

		assertTrue(provider.update("Ware", Map.of("active", true), "{Aisle.title}={?'veg'}").isSuccess());
		assertEquals(2, provider.count("Ware", "{active}={?true} and {aisleId}={?2}"));
		assertEquals(2, provider.delete("Ware", "{Aisle.title}={?'veg'}").getReturnValue().intValue());
		assertTrue(provider.delete(apple).isSuccess());
		assertFalse(provider.exists(apple));
		// Only pear is left after veg and apple are deleted; a null where then removes everything.
		assertEquals(1, provider.count("Ware", null));
		provider.delete("Ware", null);
	}

	@Test
	public void sqlTextAndNamedQueriesRun() throws Exception {
		for (String name : new String[] { "a", "b", "c" })
			provider.insert(new Ware(name, name.charAt(0) - 'a' + 1, 1));
		// The count's numeric type is not fixed, so it is read through Number.
		assertEquals(3, ((Number) provider.first("select count(*) from {$prefix}Ware", null)).intValue());
		// The stand-in's H2 reads a clob as a CLOB column.
		assertEquals("a\nb\n", provider.first("select cast(? as clob)", new Object[] { "a\nb\n" }));
		// {#Ware}, {price} and {name} resolve to the table and column names. All three rows match,
		// and name desc with offset 1 and size 1 gives b.
		EntitySet<Entity> rows = provider.selects("select * from {#Ware} where {price} >= ? order by {name} desc", 1, 1, new Object[] { 1 });
		assertEquals(3, rows.getTotalCount());
		assertEquals("b", rows.get(0).getString("name"));
		// a and b have a price of at most 2, and the query returns a first.
		Result<Ware[]> cheap = provider.query(provider.getQuery("wares", "cheap"), new Ware[0], new Parameter[] { new Parameter("max", 2, DataType.Float) });
		assertEquals(2, cheap.getReturnValue().length);
		assertEquals("a", cheap.getReturnValue()[0].name);
		provider.delete("Ware", null);
	}
}
