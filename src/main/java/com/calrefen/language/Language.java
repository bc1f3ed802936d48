/*
 * Resolves localized strings by name from per-language folders under the language directory, each
 * holding a string.xml file. The static getLanguage caches one Language per folder name that
 * exists on disk. Each instance parses its own string.xml on the first getString call and keeps
 * the name-to-text map. The static getString uses the requested language, or the default "zh" one
 * when that folder is missing, and asks it for the key.
 */
package com.calrefen.language;

import com.calrefen.Path;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class Language {
	private static String path = Path.getRealPath("~/language");
	private static String defaultLanguage = "zh";
	private static Map<String, Language> languages = new HashMap<String, Language>();
	private String name;
	private Map<String, String> strings = null;

	public Language(String name) {
		this.name = name;
	}

	@SuppressWarnings("unchecked")
	public String getString(String name) {
		// The map is built only when string.xml exists; otherwise it stays null, the file is
		// checked again on every call, and null is returned.
		if (this.strings == null) {
			File file = new File(path + File.separator + getName() + File.separator + "string.xml");
			if (file.exists()) {
				this.strings = new HashMap<String, String>();
				SAXReader saxReader = new SAXReader();
				try {
					Document document = saxReader.read(file);
					List<Node> stringNodes = document.selectNodes("//string");
					for (int i = 0; i < stringNodes.size(); i++) {
						Element stringNode = (Element) stringNodes.get(i);
						String stringName = stringNode.attributeValue("name");
						String stringValue = stringNode.getText();
						// A repeated name attribute overwrites the earlier entry, so the last one
						// in the file wins.
						this.strings.put(stringName, stringValue);
					}
				}
				catch (DocumentException e) {
					e.printStackTrace();
				}
			}
		}
		if ((this.strings != null) && this.strings.containsKey(name)) return this.strings.get(name);
		else return null;
	}

	public String getName() { return name; }

	public static Language getLanguage(String name) {
		if (languages.containsKey(name)) return languages.get(name);
		else {
			File file = new File(path + File.separator + name);
			if (file.exists()) {
				Language language = new Language(name);
				languages.put(name, language);
				return language;
			}
			else return null;
		}
	}

	public static Language getDefaultLanguage() {
		return getLanguage(defaultLanguage);
	}

	public static String getString(String languageName, String name) {
		Language language = getLanguage(languageName);
		if (language != null) return language.getString(name);
		else {
			language = getDefaultLanguage();
			if (language != null) return language.getString(name);
			else return "";
		}
	}

}
