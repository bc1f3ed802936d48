/*
 * Checks how SQL text with {…} templates becomes provider SQL plus bound parameters, and runs such
 * text against a database seeded with one shelf and four notes. The class setup fetches the Note
 * model, which references Shelf2 through a foreign key. It then empties the Note table and inserts
 * notes whose scores are 10, 20, 30 and 40. The counts, filters and updates in the tests below
 * depend on that seed. textRunsWithItsParameters raises two scores by one, while
 * aliasedColumnsFillAClass reads only note 2, whose row that update does not touch.
 */
package com.calrefen.data;

import static org.junit.Assert.*;

import com.calrefen.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SQL text with templates and parameters (MariaDB).
 */
public class SqlTextTest {
	/**
	 * Target of Note's foreign key; its label column is the one the {N.Shelf2.label} template
	 * reaches in templatesBecomeSql.
	 */
	@com.calrefen.annotations.data.Model(name = "Shelf2", updateTime = "2024-01-01 00:00:00")
	@com.calrefen.annotations.data.PrimaryKey(name = "pk_shelf2", fields = "shelfId")
	public static class Shelf2 {
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, nullable = false)
		private Integer shelfId;
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 20)
		private String label;
	}

	/**
	 * The expected SQL in templatesBecomeSql shows this model's table as t_Note and its columns
	 * quoted, e.g. N."score".
	 */
	@com.calrefen.annotations.data.Model(name = "Note", updateTime = "2024-01-01 00:00:00")
	@com.calrefen.annotations.data.PrimaryKey(name = "pk_note", fields = "noteId")
	public static class Note {
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, nullable = false)
		Integer noteId;
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 20)
		String title;
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer)
		Integer score;
		@com.calrefen.annotations.data.ForeignKey(name = "fk_note_shelf2", model = Shelf2.class, field = "shelfId")
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer)
		Integer shelfId;
	}

	/**
	 * Has no model annotations and is filled by column alias: name from title and id from noteId.
	 * The test expects the integer key to arrive as a Long.
	 */
	public static class Row {
		String name;
		Long id;
	}

	@BeforeClass
	public static void notes() throws Exception {
		Database.getModel(Note.class);
		Database.query("delete from {$prefix}Note", null);
		Database.insert("Shelf2", Map.of("shelfId", 1, "label", "top"));
		for (int i = 1; i <= 4; i++)
			Database.insert("Note", Map.of("noteId", i, "title", "n" + i, "score", i * 10, "shelfId", 1));
	}

	@Test
	public void templatesBecomeSql() throws Exception {
		Provider provider = Database.getDefaultProvider();
		// {#Note as N} becomes t_Note as N, and {?…} becomes a ? bound to a value. {=$skip} is
		// inlined as a quoted literal with its single quote doubled. The {if}/{else
		// if}/{else}/{end} block keeps just one branch.
		QueryParser parser = new QueryParser(provider, "select * from {#Note as N} where {N.Shelf2.label} = 'top' and {N.score} > {?$min} and {title} = {?{name=t,value=n3,type=string}}"
				+ " {if($a == 1)} and {N.noteId} = {?$id} {else if($a == 2)} and 2=2 {else} and {N.noteId} < {?9} {end} and {N.title} <> {=$skip}");
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("min", 15);
		variables.put("a", 2);
		variables.put("id", 3);
		variables.put("skip", "x'y");
		// With a = 2 only the "and 2=2" branch survives, so {?$id} and {?9} are dropped. That
		// leaves two parameters: min, read back as the string "15", and the named one t with value
		// n3.
		String sql = parser.parse(variables);
		assertEquals("select * from t_Note as N where t_Shelf2.\"label\" = 'top' and N.\"score\" > ? and N.\"title\" = ?  and 2=2  and N.\"title\" <> 'x''y'", sql.trim());
		List<Parameter> parameters = parser.getParameters();
		assertEquals(2, parameters.size());
		assertEquals("15", parameters.get(0).getValue());
		assertEquals("n3", parameters.get(1).getValue());
		assertEquals("t", parameters.get(1).getName());
		// A variable holding an empty Parameter expands to nothing, leaving just "select 1".
		variables.put("none", new Parameter());
		assertEquals("select 1", new QueryParser(provider, "select 1 {$none}").parse(variables).trim());
	}

	@Test
	public void textRunsWithItsParameters() throws Exception {
		assertEquals(Long.valueOf(4), Database.first("select count(*) from {$prefix}Note", null));
		// The plain ? takes 30 from the array, while {?2} carries its own value. Score 30 with
		// noteId > 2 matches only n3.
		assertEquals("n3", Database.first("select title from {$prefix}Note where score = ? and noteId > {?2}", new Object[] { 30 }));
		assertEquals(Integer.valueOf(40), Database.first("select score from {#Note} where {title} = {?'n4'}", null));
		assertTrue(Database.getDefaultProvider().exists("select 1 from {$prefix}Note where noteId = {?1}"));
		assertFalse(Database.getDefaultProvider().exists("select 1 from {$prefix}Note where noteId = {?99}"));

		// Scores 20, 30 and 40 pass >= 20, giving three rows with n4 first because of the
		// descending order.
		EntitySet<Entity> rows = Database.selects("select * from {$prefix}Note where score >= ? order by score desc", new Object[] { 20 });
		assertEquals(3, rows.size());
		assertEquals("n4", rows.get(0).getString("title"));
		// The arguments 1 and 2 skip one row and return two, so the page starts at note 2.
		// getTotalCount still reports all four rows.
		EntitySet<Entity> page = Database.selects("select * from {$prefix}Note order by noteId", 1, 2, null);
		assertEquals(4, page.getTotalCount());
		assertEquals(2, page.size());
		assertEquals(Integer.valueOf(2), page.get(0).getInteger("noteId"));
		Note note = Database.select("select * from {$prefix}Note where noteId = ?", Note.class, new Object[] { 2 });
		assertEquals("n2", note.title);

		// Only scores 30 and 40 exceed 25, so two rows change, becoming 31 and 41. The select that
		// follows therefore returns two notes, the first with score 31.
		Result<?> updated = Database.query("update {$prefix}Note set score = score + 1 where score > ?", new Object[] { 25 });
		assertEquals(2, updated.getReturnValue());
		Result<Note[]> notes = Database.query("select * from {$prefix}Note where score > {?25} order by noteId", new Note[0], null);
		assertEquals(2, notes.getReturnValue().length);
		assertEquals(Integer.valueOf(31), notes.getReturnValue()[0].score);
	}

	@Test
	public void aliasedColumnsFillAClass() throws Exception {
		// The aliases name and id match Row's field names; that match is how the columns reach the
		// fields.
		Row row = Database.select("select title as name, noteId as id from {$prefix}Note where noteId = ?", Row.class, new Object[] { 2 });
		assertEquals("n2", row.name);
		assertEquals(Long.valueOf(2), row.id);
	}
}
