/*
 * Checks which log files Logger writes, by reading today's yyyyMMdd.log in a given folder. Before
 * logging, resetProviders sets Logger's static providers field to null by reflection. The fallback
 * test swaps the config file for a bare <config/>. In finally it restores the saved bytes and
 * resets the providers, so other tests see the original configuration.
 */
package com.calrefen.log;

import static org.junit.Assert.*;

import com.calrefen.Config;
import com.calrefen.Path;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * Logging: console always, a daily text file per text provider whose levels hold the level.
 */
public class LoggerTest {
	private static java.io.File today(String folder) {
		return new java.io.File(Path.getRealPath(folder), new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
	}

	private static void resetProviders() throws Exception {
		java.lang.reflect.Field field = Logger.class.getDeclaredField("providers");
		field.setAccessible(true);
		field.set(null, null);
	}

	@Test
	public void textProvidersWriteTheLevelsTheyHold() throws Exception {
		resetProviders();
		// nanoTime makes the mark unique, so lines from earlier runs in the same daily file cannot
		// satisfy the checks.
		String mark = "text-" + System.nanoTime();
		Logger.info("info %s", mark);
		Logger.error("error " + mark);
		String text = new String(Files.readAllBytes(today("~/logs/text").toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("[Info] info " + mark));
		assertTrue(text.contains("[Error] error " + mark));
		// The error entry carries the caller's frames.
		assertTrue(text.contains("at com.calrefen.log.LoggerTest.textProvidersWriteTheLevelsTheyHold"));
		// level="info,warn" is not digits: that provider receives nothing.
		assertFalse(today("~/logs/typo").exists());
	}

	@Test
	public void withoutLogSettingsTheFallbackFileLogs() throws Exception {
		java.io.File config = new java.io.File(Config.getFilename());
		// The original bytes are kept so finally can write them back even if an assertion fails.
		byte[] saved = Files.readAllBytes(config.toPath());
		try {
			Files.write(config.toPath(), "<config/>".getBytes(StandardCharsets.UTF_8));
			resetProviders();
			String mark = "fallback-" + System.nanoTime();
			Logger.warn(mark);
			String text = new String(Files.readAllBytes(today("~/logs").toPath()), StandardCharsets.UTF_8);
			assertTrue(text.contains("[Warn] " + mark));
		} finally {
			Files.write(config.toPath(), saved);
			resetProviders();
		}
	}
}
