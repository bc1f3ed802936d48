/*
 * Checks that Tester calls each @TestMethod of a class with its parameter strings turned into
 * arguments, skips methods marked as tested, and logs a failure without stopping. It then checks
 * the same through a class-path scan, using the shared calls list as the record of each run.
 */
package com.calrefen.test;

import static org.junit.Assert.*;

import com.calrefen.annotations.test.TestMethod;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Tester runs @TestMethod methods with their parameters.
 */
public class TesterTest {
	static final List<String> calls = new ArrayList<String>();

	public static class Point {
		private int x;
		private String label;
	}

	@com.calrefen.annotations.test.Test("sample")
	public static class Sample {
		/**
		 * The JSON fills Point's private fields, the class name becomes a Class, and "7" becomes
		 * an int, so the call records p + 3 + String + 7 = p3String7.
		 */
		@TestMethod(parameters = { "{\"x\": 3, \"label\": \"p\"}", "java.lang.String", "7" })
		public String combine(Point point, Class<?> type, int n) {
			calls.add(point.label + point.x + type.getSimpleName() + n);
			return "done";
		}

		@TestMethod(parameters = "boom")
		public void fails(String s) {
			calls.add(s);
			throw new IllegalStateException(s);
		}

		@TestMethod(isTested = true)
		public void skipped() {
			calls.add("skipped");
		}
	}

	/**
	 * A @Test class that cannot be loaded: the scan goes on past it.
	 */
	@com.calrefen.annotations.test.Test("broken")
	public static class Broken {
		static {
			// calls is already set whenever this runs, so loading always fails; Java rejects a
			// static initializer that cannot complete normally.
			if (calls != null)
				throw new IllegalStateException("not loadable");
		}
	}

	@Test
	public void runsTheMethodsOfOneClassAndOfTheClassPath() throws Exception {
		java.io.File log = new java.io.File(com.calrefen.Path.getRealPath("~/logs/text"), new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".log");
		// Taken before the run (0 if there is no log yet) so that only text appended by this test
		// is searched.
		long logged = log.length();
		calls.clear();
		Tester.test(Sample.class);
		assertTrue(calls.contains("p3String7"));
		assertTrue(calls.contains("boom"));
		assertFalse(calls.contains("skipped"));
		assertFalse(Tester.isTesting());
		// The failure line gives the message of what the method threw.
		byte[] bytes = java.nio.file.Files.readAllBytes(log.toPath());
		String text = new String(bytes, (int) logged, bytes.length - (int) logged, java.nio.charset.StandardCharsets.UTF_8);
		assertTrue(text.contains("fails测试不通过,boom!"));

		calls.clear();
		// With no argument the class path is scanned, and Sample is run again.
		Tester.test();
		assertTrue(calls.contains("p3String7"));
	}
}
