/*
 * Exercises row operations through Database on a live database: insert, update, save, exists,
 * count and delete for both annotated objects and name/value maps, along with paged and joined
 * selects, tree models, Entity key handling and error reporting. The BeforeClass method creates
 * the Team and Player tables and stores two team ids in the static red and blue fields, which the
 * tests use as foreign key values. Where strings use braces: {field} names a field, {Model.field}
 * reaches a joined model through a foreign key, and {?...} or {:...} wrap values. Most tests
 * delete the Player rows they insert, so the counts in other tests start from an empty table.
 */
package com.calrefen.data;

import static org.junit.Assert.*;

import com.calrefen.Result;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rows through Database, with entity classes and with maps (MariaDB).
 */
public class DatabaseRowTest {
	@com.calrefen.annotations.data.Model(name = "Team", updateTime = "2024-01-01 00:00:00")
	@com.calrefen.annotations.data.PrimaryKey(name = "pk_team", fields = "teamId")
	public static class Team {
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, nullable = false, isAutoIncrement = true)
		private Integer teamId;
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 20)
		private String title;
	}

	@com.calrefen.annotations.data.Model(name = "Player", updateTime = "2024-01-01 00:00:00")
	@com.calrefen.annotations.data.PrimaryKey(name = "pk_player", fields = "playerId")
	public static class Player {
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, nullable = false, isAutoIncrement = true)
		private Long playerId;
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 10, nullable = false)
		private String name;
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer)
		private Integer score;
		@com.calrefen.annotations.data.Field(dataType = DataType.Boolean)
		private Boolean active;
		@com.calrefen.annotations.data.Field(dataType = DataType.Date)
		private Date joined;
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 40, encryption = Encryption.MD5)
		private String grant;
		@com.calrefen.annotations.data.ForeignKey(name = "fk_player_team", model = Team.class, field = "teamId")
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer)
		private Integer teamId;

		public Player() {
		}

		/**
		 * active is set from the parity of score, so a score of 1 gives false and a score of 2
		 * gives true.
		 */
		Player(String name, int score, Integer teamId) {
			this.name = name;
			this.score = score;
			this.teamId = teamId;
			this.active = score % 2 == 0;
		}
	}

	/**
	 * Type tree, together with the three attributes, names the id field, the parent field and the
	 * key under which selected rows receive their children.
	 */
	@com.calrefen.annotations.data.Model(name = "Node", type = "tree", updateTime = "2024-01-01 00:00:00", attributes = {
			@com.calrefen.annotations.data.Attribute(name = "treeId", value = "nodeId"),
			@com.calrefen.annotations.data.Attribute(name = "treeParentId", value = "parentId"),
			@com.calrefen.annotations.data.Attribute(name = "treeChildNode", value = "children") })
	@com.calrefen.annotations.data.PrimaryKey(name = "pk_node", fields = "nodeId")
	public static class Node {
		// Not auto-increment, so the test supplies each id itself.
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, nullable = false)
		private Integer nodeId;
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer)
		private Integer parentId;
	}

	/**
	 * Generated team ids, set once in teams() and used as teamId values in every test.
	 */
	static int red, blue;

	@BeforeClass
	public static void teams() throws Exception {
		// Player's model is loaded before any Team is inserted; its foreign key refers to Team.
		Database.getModel(Player.class);
		Team team = new Team();
		team.title = "red";
		assertTrue(Database.insert(team).isSuccess());
		// insert writes the generated key back into the object's teamId.
		red = team.teamId;
		team = new Team();
		// The $ and backslash are special in Java regex replacements, and the joined where clause
		// later has to match this title literally.
		team.title = "blue $1 \\";
		Database.insert(team);
		blue = team.teamId;
	}

	@Test
	public void objectsAreInsertedUpdatedSavedAndDeleted() throws Exception {
		Player player = new Player("amy", 1, red);
		player.joined = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-05-06 07:08:09");
		player.grant = "all";
		Result<Player> inserted = Database.insert(player);
		assertTrue(inserted.isSuccess());
		assertNotNull(player.playerId);
		assertTrue(Database.exists(player));

		player.score = 5;
		player.active = true;
		assertTrue(Database.update(player).isSuccess());
		// Reads the row back by id with no order. The date comparison below shows that the stored
		// value keeps whole seconds.
		Player back = Database.select(Player.class, "{playerId}={?" + player.playerId + "}", null);
		assertEquals(Integer.valueOf(5), back.score);
		assertTrue(back.active);
		assertEquals(player.joined, back.joined);
		// Hashed once: the object kept its own value through insert and update.
		assertEquals("all", player.grant);
		// The stored column holds the MD5 hash of "all".
		assertEquals(Encryption.MD5.encrypt("all"), back.grant);

		Player saved = new Player("sam", 2, blue);
		// The first save has no id and inserts, filling playerId; the second save has an id and
		// updates, so exactly one row has score 20.
		assertTrue(Database.save(saved).isSuccess());
		assertNotNull(saved.playerId);
		saved.score = 20;
		assertTrue(Database.save(saved).isSuccess());
		assertEquals(1, Database.count("Player", "{playerId}={?" + saved.playerId + "} and {score}={?20}"));

		assertTrue(Database.delete(player).isSuccess());
		assertFalse(Database.exists(player));
		Database.delete(saved);
	}

	@Test
	public void mapsAreInsertedUpdatedSavedAndDeleted() throws Exception {
		Map<String, Object> row = new HashMap<String, Object>();
		// The apostrophe is written unescaped later inside {?'o'neil'}, and the where clause still
		// has to match it.
		row.put("name", "o'neil");
		row.put("score", -3);
		row.put("teamId", red);
		Result<?> inserted = Database.insert("Player", row);
		assertTrue(inserted.isSuccess());
		// The returned Entity carries the generated playerId.
		Object id = ((Entity) inserted.getReturnValue()).get("playerId");
		assertNotNull(id);
		assertEquals(1, Database.count("Player", "{score}={:-3}"));

		Map<String, Object> change = new HashMap<String, Object>();
		change.put("score", 7);
		Result<?> updated = Database.update("Player", change, "{name}={?'o'neil'}");
		assertTrue(updated.isSuccess());
		// An update made from a map returns an Entity holding the new score.
		assertEquals(7, ((Entity) updated.getReturnValue()).getInteger("score").intValue());
		// Only the where's own field: nothing to set.
		assertFalse(Database.update("Player", Map.of("name", "x"), "{name}={?'o'neil'}").isSuccess());

		// Adding the key lets exists and save identify this one row; save then updates it to score
		// 8.
		row.put("playerId", id);
		assertTrue(Database.exists("Player", row));
		row.put("score", 8);
		assertTrue(Database.save("Player", row).isSuccess());
		assertEquals(Integer.valueOf(8), Database.first("select score from t_Player where playerId = ?", new Object[] { id }));

		// Map.of is immutable, so the fields are copied into a HashMap first.
		Map<String, Object> other = new HashMap<String, Object>(Map.of("name", "zed", "score", 1));
		assertTrue(Database.save("Player", other).isSuccess());
		// A delete by where string returns the number of rows removed.
		assertEquals(1, Database.delete("Player", "{name}={:'zed'}").getReturnValue().intValue());
		assertTrue(Database.delete(Database.getModel("Player"), row).isSuccess());
		assertFalse(Database.exists("Player", row));
	}

	@Test
	public void pagesOrdersJoinsAndCounts() throws Exception {
		// Gives p1 (score 1, blue), p2 (2, red), p3 (0, blue), p4 (1, red) and p5 (2, blue).
		for (int i = 1; i <= 5; i++)
			Database.insert(new Player("p" + i, i % 3, i % 2 == 0 ? red : blue));
		String mine = "{name} like {?'p%'}";
		// The result skips one row and takes two, p2 and p4 from the order p5 p2 p4 p1 p3, so 1 is
		// a row offset starting at 0. getTotalCount still reports all 5 matches.
		EntitySet<Entity> page = Database.selects("Player", "*", mine, "score desc, name desc", 1, 2);
		assertEquals(5, page.getTotalCount());
		assertEquals(2, page.size());
		// By score desc, then name desc: p5 p2 p4 p1 p3.
		assertEquals("p2", page.get(0).getString("name"));
		assertEquals("p4", page.get(1).getString("name"));
		assertSame(Database.getModel("Player"), page.getModel());

		// An offset and size of 0 and 0 return every row; ordered by name, p1 comes first.
		EntitySet<Player> players = Database.selects("Player", mine, "name", 0, 0, Player.class);
		assertEquals(5, players.size());
		assertEquals("p1", players.get(0).name);

		// The blue players are p1, p3 and p5, and name desc puts p5 first.
		Entity joined = Database.select("Player", "name,Team.title,Team.teamId as team", "{Team.title}={?'blue $1 \\'} and " + mine, "name desc");
		assertEquals("p5", joined.getString("name"));
		assertEquals("blue $1 \\", joined.getString("title"));
		// By its alias: the join's teamId is not Player's.
		assertEquals(blue, joined.getInteger("team").intValue());
		// Only p2 and p4 are on red.
		assertEquals(2, Database.count("Player", "{Team.title}={:'red'} and " + mine));

		// Scores 1, 2, 0, 1 and 2 leave four players with score at least 1.
		Where where = Database.createWhere();
		where.andCondition("score", Where.Operator.GreaterOrEqual, 1);
		where.and(mine);
		assertEquals(4, Database.count("Player", where.toString()));

		// A join in the where of an update and a delete reaches only the matching rows.
		assertTrue(Database.update("Player", Map.of("score", 9), "{Team.title}={?'red'} and " + mine).isSuccess());
		// The two red players, p2 and p4, now have score 9, and the delete below removes those
		// two, leaving 3.
		assertEquals(2, Database.count("Player", "{score}={?9}"));
		assertEquals(2, Database.delete("Player", "{Team.title}={?'red'} and " + mine).getReturnValue().intValue());
		assertEquals(3, Database.count("Player", mine));
		Database.delete("Player", mine);
	}

	@Test
	public void treeModelsComeBackLinked() throws Exception {
		Database.getModel(Node.class);
		// Node 2 is inserted before its parent 1, and a parent of 0 is stored as null for the
		// root.
		for (int[] n : new int[][] { { 2, 1 }, { 1, 0 }, { 3, 1 } }) {
			Node node = new Node();
			node.nodeId = n[0];
			node.parentId = n[1] == 0 ? null : n[1];
			Database.insert(node);
		}
		EntitySet<Entity> nodes = Database.selects("Node", "*", null, "nodeId desc");
		assertEquals(3, nodes.size());
		// The root gets a children list holding nodes 2 and 3, even though they were inserted out
		// of order.
		Entity root = nodes.stream().filter(e -> e.getInteger("nodeId") == 1).findFirst().get();
		assertEquals(2, ((List<?>) root.get("children")).size());
	}

	@Test
	public void entitiesKeepOneSpellingOfAKey() {
		Entity entity = new Entity();
		// With Player's model attached, "Name" and "NAME" are treated as the same key. The first
		// spelling stays, the last value wins, and remove("name") drops it, while "age", which is
		// not a Player field, is kept as written.
		entity.setModel(Model.fromClass(Player.class, null));
		entity.put("Name", "a");
		entity.put("NAME", "b");
		assertEquals("{\"Name\" : \"b\"}", entity.toJson());
		assertEquals("b", entity.getString("NAME"));
		entity.put("age", 1);
		entity.remove("name");
		assertEquals("{\"age\" : 1}", entity.toJson());
		entity.clear();
		assertEquals("{}", entity.toJson());
	}

	@Test
	public void mistakesAreReported() throws Exception {
		try {
			// An unknown model name throws instead of returning a failed Result, and the message
			// includes the name.
			Database.insert("NoSuchModel", new Player());
			fail();
		} catch (ModelNotFoundException e) {
			assertTrue(e.getMessage().contains("NoSuchModel"));
		}
		// A name longer than 10 characters gives a failed Result whose first error targets the
		// name field; no exception is thrown.
		Result<?> result = Database.insert("Player", Map.of("name", "far too long a name"));
		assertFalse(result.isSuccess());
		assertEquals("name", result.getErrors().get(0).getTarget());
	}
}
