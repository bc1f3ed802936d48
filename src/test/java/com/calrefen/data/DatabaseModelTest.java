/*
 * Checks the Database facade against a live database: providers read from config.xml, tables built
 * from a model file, a config entry and annotated classes, a model read back from a table created
 * in plain SQL, an upgrade driven by a newer model file, and log rows written through Logger. The
 * nested annotated classes are the models under test. The helpers rows, columns and indexes query
 * information_schema through Database.getConnection and flatten each row to a pipe-joined string,
 * so assertions compare the server's own description of a table. Several tests rewrite config.xml
 * or a model file under the application path and then call Database.init, so they need that
 * directory to be writable.
 */
package com.calrefen.data;

import static org.junit.Assert.*;

import com.calrefen.Path;
import com.calrefen.log.Logger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Models from the database, providers and tables, database logging (MariaDB).
 */
public class DatabaseModelTest {
	/**
	 * No name is given, yet the test expects a model called Widget with table t_Widget; it is
	 * reached through a model entry in config and not by a getModel call in this class.
	 */
	@com.calrefen.annotations.data.Model(description = "挂件", updateTime = "2024-02-01 00:00:00")
	@com.calrefen.annotations.data.PrimaryKey(name = "pk_widget", fields = "widgetId")
	public static class Widget {
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 36, nullable = false)
		private String widgetId;
		/**
		 * A Boolean default of "true" comes back as a bit(1) column whose default is b'1', with
		 * the description stored as the column comment.
		 */
		@com.calrefen.annotations.data.Field(dataType = DataType.Boolean, defaultValue = "true", description = "启用")
		private Boolean enabled;
	}

	/**
	 * Item's foreign key points here, so t_Shelf must exist as the referenced table.
	 */
	@com.calrefen.annotations.data.Model(name = "Shelf", description = "货架", updateTime = "2024-03-01 00:00:00")
	@com.calrefen.annotations.data.PrimaryKey(name = "pk_shelf", fields = "shelfId")
	public static class Shelf {
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, nullable = false, isAutoIncrement = true)
		private Long shelfId;
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 20)
		private String label;
	}

	@com.calrefen.annotations.data.Model(name = "Item", description = "物品", updateTime = "2024-03-01 00:00:00")
	@com.calrefen.annotations.data.PrimaryKey(name = "pk_item", fields = "itemId")
	@com.calrefen.annotations.data.Index(name = "idx_item_title", fields = @com.calrefen.annotations.data.IndexField(name = "title"))
	public static class Item {
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, nullable = false, isAutoIncrement = true)
		private Integer itemId;
		/**
		 * With a Char unit the length of 40 shows up as varchar(40), and the description becomes
		 * the column comment.
		 */
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 40, nullable = false, unit = Unit.Char, description = "标题")
		private String title;
		/**
		 * Without a description, the column comment carries only the encryption marker
		 * "encryption:md5".
		 */
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 50, encryption = Encryption.MD5)
		private String secret;
		/**
		 * An Integer field with length 20 on a Long becomes bigint(20), and the key links to
		 * t_Shelf.shelfId.
		 */
		@com.calrefen.annotations.data.ForeignKey(name = "fk_item_shelf", model = Shelf.class, field = "shelfId")
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, length = 20)
		private Long shelfId;
	}

	/**
	 * Rows of the given query as "a|b|c" lines.
	 */
	private static List<String> rows(String sql) throws Exception {
		// getString gives null for a SQL NULL, and String.join writes that as the text "null". A
		// lower-case null in an expected string therefore means no value at all, while "NULL" is
		// text the server itself reports as a column default.
		List<String> rows = new ArrayList<String>();
		// The try-with-resources block closes the result set and the connection even when an
		// assertion fails later.
		try (Connection connection = Database.getConnection();
				ResultSet rs = connection.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				List<String> row = new ArrayList<String>();
				// JDBC columns are numbered from 1, so the loop runs through getColumnCount
				// inclusive.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.add(rs.getString(i));
				rows.add(String.join("|", row));
			}
		}
		return rows;
	}

	/**
	 * Returns one string per column in table order: name, type, is_nullable, default, extra and
	 * comment. The database() filter keeps tables with the same name in other schemas out of the
	 * result.
	 */
	private static List<String> columns(String table) throws Exception {
		return rows("select column_name, column_type, is_nullable, column_default, extra, column_comment from information_schema.columns"
				+ " where table_schema = database() and table_name = '" + table + "' order by ordinal_position");
	}

	/**
	 * Ordering by index name and then seq_in_index lists the columns of a composite index in their
	 * key order; non_unique 0 marks a unique or primary index.
	 */
	private static List<String> indexes(String table) throws Exception {
		return rows("select index_name, column_name, non_unique from information_schema.statistics where table_schema = database() and table_name = '"
				+ table + "' order by index_name, seq_in_index");
	}

	@Test
	public void providersLoadFromConfig() {
		// The configuration declares two providers, and main is the default, with prefix t_, debug
		// on, an owner attribute and a username in its connection string.
		assertEquals(2, Database.getProviders().size());
		Provider provider = Database.getDefaultProvider();
		assertEquals("main", provider.getName());
		assertEquals("t_", provider.getPrefix());
		assertTrue(provider.isDebug());
		assertEquals("tests", provider.getAttribute("owner"));
		assertEquals("calrefen", provider.getConnectionString("username"));
	}

	@Test
	public void providersReloadWholeAndKeepTheirDefault() throws Exception {
		// init runs on a second thread while this thread keeps looking up main. The assertion only
		// holds if a reload replaces the provider set as a whole and never shows a state without
		// main.
		Thread reload = new Thread(Database::init);
		reload.start();
		while (reload.isAlive())
			assertNotNull(Database.getProvider("main"));
		reload.join();

		// The raw bytes are kept so the finally block can restore the exact file.
		File config = new File(Path.getApplicationPath(), "config.xml");
		byte[] xml = Files.readAllBytes(config.toPath());
		try {
			// The default's type has no implementation class here.
			Files.write(config.toPath(), new String(xml, StandardCharsets.UTF_8).replace("default-provider=\"main\"", "default-provider=\"ora\"")
					.replace("<!-- no name", "<provider name=\"ora\" type=\"oracle\"/><!-- no name").getBytes(StandardCharsets.UTF_8));
			// The default now names a provider that is never built, so getDefaultProvider returns
			// null instead of falling back to main.
			Database.init();
			assertNull(Database.getDefaultProvider());
		} finally {
			// The original config is restored and reloaded so later tests see main as the default
			// again.
			Files.write(config.toPath(), xml);
			Database.init();
		}
	}

	@Test
	public void tablesComeFromModelFilesConfigAndClasses() throws Exception {
		Model item = Database.getModel(Item.class);
		// A lookup by class and a lookup by name return the same cached instance.
		assertSame(item, Database.getModel("Item"));
		List<String> names = Database.getModelNames();
		// Gadget is defined only by a model file and never appears as a class here.
		assertTrue(names.toString(), names.containsAll(List.of("Gadget", "Widget", "Shelf", "Item")));

		// From the model file.
		List<String> gadget = columns("t_Gadget");
		// For an auto-increment key the column comment comes from the file's description, and the
		// default is reported as a real null.
		assertEquals("gadgetId|int(11)|NO|null|auto_increment|编号", gadget.get(0));
		assertEquals("name|varchar(30)|NO|null||名称", gadget.get(1));
		assertEquals("price|decimal(10,2)|YES|0.00||", gadget.get(2));
		assertEquals("createTime|datetime|YES|current_timestamp()||", gadget.get(3));
		assertTrue(indexes("t_Gadget").containsAll(List.of("PRIMARY|gadgetId|0", "uk_gadget_name|name|0")));
		// The table comment is the model description followed by an updateTime stamp; only the
		// prefix is checked because the stamp varies.
		assertTrue(rows("select table_comment from information_schema.tables where table_name = 't_Gadget'").get(0).startsWith("小部件 updateTime:"));

		// From <model type> in config.
		assertEquals(List.of("widgetId|varchar(36)|NO|null||", "enabled|bit(1)|YES|b'1'||启用"), columns("t_Widget"));

		// From the class, after the class its foreign key names.
		assertEquals(List.of("itemId|int(11)|NO|null|auto_increment|", "title|varchar(40)|NO|null||标题",
				"secret|varchar(50)|YES|NULL||encryption:md5", "shelfId|bigint(20)|YES|NULL||"), columns("t_Item"));
		// non_unique 1 shows that a plain Index annotation creates a non-unique index.
		assertTrue(indexes("t_Item").contains("idx_item_title|title|1"));
		assertEquals(List.of("fk_item_shelf|shelfId|t_Shelf|shelfId"), rows("select constraint_name, column_name, referenced_table_name, referenced_column_name"
				+ " from information_schema.key_column_usage where table_schema = database() and table_name = 't_Item' and referenced_table_name is not null"));
	}

	@Test
	public void modelsAreReadFromExistingTables() throws Exception {
		try (Connection connection = Database.getConnection()) {
			// The table is made directly in SQL, so Drawer has neither a class nor a model file.
			// Its column comment packs a description with an encryption marker, and its table
			// comment packs a description with an updateTime number.
			connection.createStatement().execute("create table t_Drawer (drawerId bigint not null primary key comment '抽屉 encryption:sha1',"
					+ " shelfId bigint, note varchar(20) not null default 'x', constraint fk_drawer_shelf foreign key (shelfId) references t_Shelf (shelfId))"
					+ " comment='抽屉表 updateTime:1700000000000'");
		}
		// With no class or file for Drawer, the model has to be built by reading the existing
		// table.
		Model drawer = Database.getModel("Drawer");
		assertEquals("抽屉表", drawer.getDescription());
		// The number after updateTime: in the table comment is read as epoch milliseconds.
		assertEquals(1700000000000L, drawer.getUpdateTime().getTime());
		assertEquals(Encryption.SHA1, drawer.getField("drawerId").getEncryption());
		assertEquals("抽屉", drawer.getField("drawerId").getDescription());
		assertFalse(drawer.getField("note").isNullable());
		assertEquals(20, drawer.getField("note").getLength());
		assertEquals("drawerId", drawer.getPrimaryKeys().get(0).getFields().get(0).getName());
		ForeignKey fk = drawer.getForeignKeys().get("fk_drawer_shelf");
		// Seen from Drawer the key is of type Export, and t_Shelf comes back as model Shelf with
		// the t_ prefix removed.
		assertEquals(ForeignKey.Type.Export, fk.getType());
		assertEquals("Shelf", fk.getPkModelName());
		assertEquals("shelfId", fk.getPkFieldName());
		// The model read from the table is cached, so a second lookup returns the same object.
		assertSame(drawer, Database.getModel("Drawer"));
	}

	@Test
	public void aNewerModelFileUpgradesItsTable() throws Exception {
		Database.getDefaultProvider();
		File file = new File(Path.getRealPath("~/main/models/gadget.xml"));
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The update-time is moved later and a color field is added just before <primary-key.
		// After init the newer file time makes the provider add the column and reload the model.
		Files.write(file.toPath(), xml.replaceAll("update-time=\"[^\"]+\"", "update-time=\"2025-01-01 00:00:00\"")
				.replace("<primary-key", "<field name=\"color\" type=\"string\" length=\"10\"/><primary-key").getBytes(StandardCharsets.UTF_8));
		Database.init();
		assertTrue(columns("t_Gadget").contains("color|varchar(10)|YES|NULL||"));
		assertNotNull(Database.getModel("Gadget").getField("color"));
	}

	@Test
	public void databaseLogProviderSavesLogRows() throws Exception {
		// nanoTime makes the mark unique, so a count of exactly 1 means this call wrote one row.
		String mark = "db-log-" + System.nanoTime();
		Logger.error(mark);
		try (Connection connection = Database.getConnection();
				ResultSet rs = connection.createStatement().executeQuery("select count(*) from t_Log where content like '%" + mark + "%'")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}
}
