package com.calrefen.language;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Strings from ~/language/<lang>/string.xml.
 */
public class LanguageTest {
	@Test
	public void stringsComeFromTheLanguageOrTheDefault() {
		assertEquals("Hello", Language.getString("en", "hello"));
		assertEquals("你好", Language.getString("zh", "hello"));
		// No folder for fr: the default language (zh) answers.
		assertEquals("你好", Language.getString("fr", "hello"));
		assertNull(Language.getString("en", "missing"));
	}
}
