/*
 * Runs named queries read from per-provider XML packages: a text query fetched by package and
 * name, two stored procedures whose out values return on the Parameter objects passed in, and a
 * query saved without a package to the default package file. Setup reuses SqlTextTest.notes for
 * the t_Note rows, then creates both procedures, dropping each one first so the create statements
 * succeed when a procedure already exists.
 */
package com.calrefen.data;

import static org.junit.Assert.*;

import com.calrefen.Path;
import com.calrefen.Result;

import java.io.File;
import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Query packages in <app>/<provider>/query/*.xml (MariaDB).
 */
public class NamedQueryTest {
	@BeforeClass
	public static void notes() throws Exception {
		// The expected numbers depend on those rows: three scores of at least 20, two of at least
		// 30, and a maximum of 40.
		SqlTextTest.notes();
		try (Connection connection = Database.getConnection()) {
			connection.createStatement().execute("drop procedure if exists t_count_notes");
			connection.createStatement().execute("create procedure t_count_notes(in minScore int, out total int)"
					+ " begin select count(*) into total from t_Note where score >= minScore; end");
			connection.createStatement().execute("drop procedure if exists t_note_stats");
			connection.createStatement().execute("create procedure t_note_stats(in minScore int, out total int, out best int)"
					+ " begin select count(*), max(score) into total, best from t_Note where score >= minScore; end");
		}
	}

	@Test
	public void packagedQueriesRunByName() throws Exception {
		Query query = Database.getQuery("notes", "byScore");
		assertEquals(QueryType.Text, query.getType());
		assertEquals("minScore", query.getParameters().get(0).getName());

		Parameter minScore = new Parameter("minScore", 30, DataType.Integer);
		// An empty Note array as the second argument asks for all matching rows as an array.
		Result<SqlTextTest.Note[]> notes = Database.query(query, new SqlTextTest.Note[0], new Parameter[] { minScore });
		assertEquals(2, notes.getReturnValue().length);
		// This overload takes the query name before the package, the reverse of getQuery.
		Result<SqlTextTest.Note> first = Database.query("byScore", "notes", SqlTextTest.Note.class, new Parameter[] { minScore });
		assertEquals("n3", SqlTextTest.Note.class.cast(first.getReturnValue()).title);
		EntitySet<Entity> rows = Database.selects(query, new Parameter[] { minScore });
		assertEquals(2, rows.size());
	}

	@Test
	public void storedProceduresGiveTheirOutputs() throws Exception {
		Parameter total = new Parameter("total", null, DataType.Integer);
		// total goes in with no value and comes back holding the procedure's out value as a Long.
		Result<?> result = Database.query("countAbove", "notes", new Parameter[] { new Parameter("minScore", 20, DataType.Integer), total });
		assertTrue(result.isSuccess());
		assertEquals(3L, total.getValue());

		// Type, direction and default declared only in the package.
		total = new Parameter("total", null, null);
		Parameter best = new Parameter("best", null, null);
		assertTrue(Database.query("statsAbove", "notes", new Parameter[] { total, best }).isSuccess());
		assertEquals(3L, total.getValue());
		assertEquals(40L, best.getValue());
	}

	@Test
	public void queriesWithoutPackageSaveToTheDefaultPackage() throws Exception {
		Query query = new Query(QueryType.Text, "maxScore", "select max(score) from {$prefix}Note");
		query.setProvider(Database.getDefaultProvider());
		// Having no package, the query is written to _Default_.xml in the provider's query
		// directory.
		query.save();
		assertTrue(new File(Path.getRealPath("~/main/query/_Default_.xml")).exists());
		// A null package and an empty one both reach the default package.
		assertSame(query, Database.getQuery(null, "maxScore"));
		// init drops the cached query, so the next lookup reads it from the file.
		Database.init();
		Query loaded = Database.getQuery("", "maxScore");
		assertEquals(query.getText(), loaded.getText());
		// With no alias, the result column is named max(score).
		assertEquals(40, ((Entity) ((EntitySet<?>) Database.query(loaded, null).getReturnValue()).get(0)).getInteger("max(score)").intValue());
	}
}
