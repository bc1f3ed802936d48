/*
 * Reads settings from an XML configuration with dom4j. On Android the file comes from the app's
 * assets through reflection; elsewhere it is config.xml under the application path. Each getter
 * family has overloads for the default source, a file name, a stream and a node: the source
 * overloads parse a fresh document on every call, select one node by XPath and hand it to the node
 * overload. getObject and set bind attributes and child elements onto typed objects, recursing
 * through arrays, collections and maps. Failures are printed and become null, or false for the
 * boolean getters.
 */
package com.calrefen;

import com.calrefen.log.Logger;
import com.calrefen.utils.ClassUtils;
import com.calrefen.utils.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class Config {
	/**
	 * Path of the desktop configuration file; stays null until getFilename first builds it, and
	 * later calls reuse the cached value.
	 */
	private static String filename = null;

	public static String getFilename() {
		if (filename == null)
			filename = Path.getApplicationPath() + java.io.File.separator + "config.xml";
		return filename;
	}

	/**
	 * Opens the default configuration source, or returns null when it cannot be reached; every
	 * no-source getter below goes through here.
	 */
	private static InputStream getInputStream() {
		if (Runtime.isAndroid()) {
			try {
				// The Android application class is loaded by name, so this class has no
				// compile-time dependency on it.
				Class<?> application = Class.forName("com.calrefen.android.Application");
				Method getInstance = application.getMethod("getInstance");
				Object instance = getInstance.invoke(application);
				if (instance == null)
					return null;
				Method getAssets = instance.getClass().getMethod("getAssets");
				Object assetManager = getAssets.invoke(instance);
				if (assetManager == null)
					return null;
				Method open = assetManager.getClass().getMethod("open", String.class);
				// Reflection returns a plain Object, so the result is type-checked before it is
				// cast to InputStream.
				Object inputStream = open.invoke(assetManager, "config.xml");
				if (inputStream == null || !(inputStream instanceof InputStream))
					return null;
				return (InputStream) inputStream;
			} catch (ClassNotFoundException e) {
				// Each reflective failure is printed and falls through to the final return of
				// null.
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			java.io.File file = new java.io.File(getFilename());
			// A missing file yields null, which getDocument(InputStream) turns into a null
			// document.
			if (file.exists()) {
				try {
					return new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	// Reader that does not resolve external entities or DTDs
	private static SAXReader createSAXReader() {
		// If a feature cannot be set, the error is printed and the reader is still returned with
		// its default settings.
		SAXReader saxReader = new SAXReader();
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return saxReader;
	}

	/**
	 * Returns null when the file does not exist or fails to parse.
	 */
	public static org.dom4j.Document getDocument(String filename) {
		java.io.File file = new java.io.File(filename);
		if (file.exists()) {
			SAXReader saxReader = createSAXReader();
			try {
				return saxReader.read(file);
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The stream is closed in the finally block whether or not parsing succeeds, so callers cannot
	 * reuse it afterwards.
	 */
	public static org.dom4j.Document getDocument(InputStream inputStream) {
		if (inputStream == null)
			return null;
		SAXReader saxReader = createSAXReader();
		try {
			return saxReader.read(inputStream);
		} catch (DocumentException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static Node selectSingleNode(String xpath) {
		// Every call opens and parses the configuration again; nothing is cached between lookups.
		return selectSingleNode(getInputStream(), xpath);
	}

	public static Node selectSingleNode(String filename, String xpath) {
		org.dom4j.Document document = getDocument(filename);
		if (document != null)
			return document.selectSingleNode(xpath);
		return null;
	}

	public static Node selectSingleNode(InputStream inputStream, String xpath) {
		org.dom4j.Document document = getDocument(inputStream);
		if (document != null)
			return document.selectSingleNode(xpath);
		return null;
	}

	public static List<?> selectNodes(String xpath) {
		return selectNodes(getInputStream(), xpath);
	}

	public static List<?> selectNodes(Node parent, String xpath) {
		// Only element and document nodes are queried; an attribute or text node, or null, gives
		// null.
		if (parent != null && (parent.getNodeType() == Node.ELEMENT_NODE || parent.getNodeType() == Node.DOCUMENT_NODE)) {
			return parent.selectNodes(xpath);
		}
		return null;
	}

	public static List<?> selectNodes(InputStream inputStream, String xpath) {
		org.dom4j.Document document = getDocument(inputStream);
		if (document != null)
			return document.selectNodes(xpath);
		return null;
	}

	public static List<?> selectNodes(String filename, String xpath) {
		org.dom4j.Document document = getDocument(filename);
		if (document != null)
			return document.selectNodes(xpath);
		return null;
	}

	public static String getString(String xpath) {
		return getString(getInputStream(), xpath);
	}

	public static String getString(InputStream inputStream, String xpath) {
		org.dom4j.Document document = getDocument(inputStream);
		if (document != null)
			return getString(document.selectSingleNode(xpath));
		return null;
	}

	public static String getString(String filename, String xpath) {
		org.dom4j.Document document = getDocument(filename);
		if (document != null)
			return getString(document.selectSingleNode(xpath));
		return null;
	}

	public static String getString(Node parent, String xpath) {
		if (parent != null && (parent.getNodeType() == Node.ELEMENT_NODE || parent.getNodeType() == Node.DOCUMENT_NODE)) {
			Node node = parent.selectSingleNode(xpath);
			return getString(node);
		}
		return null;
	}

	public static String getString(Node node) {
		// dom4j's string value of an element joins the text of all its descendants.
		if (node != null)
			return node.getStringValue();
		return null;
	}

	public static Integer getInteger(String xpath) {
		return getInteger(getInputStream(), xpath);
	}

	public static Integer getInteger(InputStream inputStream, String xpath) {
		org.dom4j.Document document = getDocument(inputStream);
		if (document != null)
			return getInteger(document.selectSingleNode(xpath));
		return null;
	}

	public static Integer getInteger(String filename, String xpath) {
		org.dom4j.Document document = getDocument(filename);
		if (document != null)
			return getInteger(document.selectSingleNode(xpath));
		return null;
	}

	public static Integer getInteger(Node parent, String xpath) {
		if (parent != null && (parent.getNodeType() == Node.ELEMENT_NODE || parent.getNodeType() == Node.DOCUMENT_NODE)) {
			Node node = parent.selectSingleNode(xpath);
			return getInteger(node);
		}
		return null;
	}

	public static Integer getInteger(Node node) {
		if (node != null) {
			String value = node.getStringValue();
			// Only plain unsigned digit strings are parsed, so "-5" or " 42" give null, while a
			// digit string beyond the int range, such as "2147483648", makes Integer.valueOf
			// throw.
			if (!StringUtils.isNullOrEmpty(value) && Pattern.matches("^\\d+$", value))
				return Integer.valueOf(value);
		}
		return null;
	}

	public static Boolean getBoolean(String xpath) {
		return getBoolean(getInputStream(), xpath);
	}

	public static Boolean getBoolean(InputStream inputStream, String xpath) {
		org.dom4j.Document document = getDocument(inputStream);
		if (document != null)
			return getBoolean(document.selectSingleNode(xpath));
		// Unlike the other getter families, the boolean ones return false rather than null when
		// the document or node is missing.
		return false;
	}

	public static Boolean getBoolean(String filename, String xpath) {
		org.dom4j.Document document = getDocument(filename);
		if (document != null)
			return getBoolean(document.selectSingleNode(xpath));
		return false;
	}

	public static Boolean getBoolean(Node parent, String xpath) {
		if (parent != null && (parent.getNodeType() == Node.ELEMENT_NODE || parent.getNodeType() == Node.DOCUMENT_NODE)) {
			Node node = parent.selectSingleNode(xpath);
			return getBoolean(node);
		}
		return false;
	}

	public static Boolean getBoolean(Node node) {
		if (node != null) {
			String value = node.getStringValue();
			// Pattern.matches needs the whole value to match, so only exactly "true" or "false"
			// are accepted; "TRUE" or "yes" give false.
			if (!StringUtils.isNullOrEmpty(value) && Pattern.matches("^true|false$", value))
				return Boolean.valueOf(value);
		}
		return false;
	}

	public static <T> T getObject(String xpath, Class<T> objectClass) {
		return getObject(getInputStream(), xpath, objectClass);
	}

	public static <T> T getObject(InputStream inputStream, String xpath, Class<T> objectClass) {
		org.dom4j.Document document = getDocument(inputStream);
		if (document != null) {
			Node node = document.selectSingleNode(xpath);
			// A missing node gives null here, because the node overload reads the node without
			// checking it.
			if (node != null)
				return getObject(node, objectClass);
		}
		return null;
	}

	public static <T> T getObject(String filename, String xpath, Class<T> objectClass) {
		org.dom4j.Document document = getDocument(filename);
		if (document != null) {
			Node node = document.selectSingleNode(xpath);
			if (node != null)
				return getObject(node, objectClass);
		}
		return null;
	}

	/**
	 * Simple types and enums are converted from the node text. Other types need an element or
	 * document node and are created with ClassUtils.createInstance, then filled by set().
	 */
	public static <T> T getObject(Node node, Class<T> objectClass) {
		// The node must not be null here; its text is read straight away for simple types and
		// enums.
		if (ClassUtils.isBasisType(objectClass) || objectClass.isEnum())
			return (T) ClassUtils.valueOf(node.getStringValue(), objectClass);
		// A complex type cannot be built from an attribute or text node, so those give null.
		if (node.getNodeType() != Node.ELEMENT_NODE && node.getNodeType() != Node.DOCUMENT_NODE)
			return null;
		T t = ClassUtils.createInstance(objectClass);
		// set fills the new instance in place and returns that same object.
		return (T) set(node, t);
	}

	/**
	 * Binds attributes first, then child elements, onto the instance's fields. The node is cast to
	 * Element, and a child element can overwrite a value an attribute has already set.
	 */
	public static Object set(Node node, Object instance) {
		if (instance == null)
			return null;
		Class<?> c = instance.getClass();

		List<?> attributes = ((Element) node).attributes();
		if (attributes != null && attributes.size() > 0) {
			for (Object o : attributes) {
				Attribute attribute = (Attribute) o;
				String name = attribute.getName();
				// The field is looked up under the raw attribute name and under its toCamelCase
				// form.
				Field field = ClassUtils.getField(c, name, StringUtils.toCamelCase(name));
				// With no matching field, a String setter is sought and the value stays a string.
				Class<?> parameterType = field != null ? field.getType() : String.class;
				// The setter is tried as "set" plus the raw name capitalized, then as "set" plus
				// the camel-case name.
				Method method = ClassUtils.getMethod(c, "set" + StringUtils.capitalize(name), parameterType);
				if (method == null)
					method = ClassUtils.getMethod(c, "set" + StringUtils.capitalize(StringUtils.toCamelCase(name)), parameterType);

				Object value = ClassUtils.valueOf(attribute.getValue(), field != null ? field.getType() : String.class);
				try {
					// A setter takes precedence over writing the field directly; failures are only
					// logged at debug level, so one bad attribute does not stop the rest.
					if (method != null) {
						method.invoke(instance, value);
					} else if (field != null) {
						field.setAccessible(true);
						field.set(instance, value);
					}
				} catch (Exception e) {
					Logger.debug(e.getMessage());
				}
			}
		}
		List<?> childNodes = ((Element) node).elements();
		// Names already bound; the array, collection and map branches gather every sibling of that
		// name at once, so later siblings must be skipped.
		List<String> processedNames = new ArrayList<String>();
		for (Object o : childNodes) {
			Node childNode = (Node) o;
			if (childNode != null && childNode.getNodeType() == Node.ELEMENT_NODE) {
				String name = childNode.getName();
				if (processedNames.contains(name))
					continue;
				// Child element names are matched as written, with no camel-case fallback;
				// elements with no matching field are ignored.
				Field field = ClassUtils.getField(c, name);
				if (field == null)
					continue;
				field.setAccessible(true);
				Object value = null;
				if (field.getType().isArray()) {
					// Filled in place, since an array of a primitive type is no Object[].
					List<?> nodes = ((Element) node).elements(name);
					// Every sibling element with this name becomes one array slot, each converted
					// with the component type; three <port> elements bound to an int[] field give
					// an array of length 3.
					value = Array.newInstance(field.getType().getComponentType(), nodes.size());
					for (int i = 0; i < nodes.size(); i++)
						Array.set(value, i, getObject((Node) nodes.get(i), field.getType().getComponentType()));
				} else if (Collection.class.isAssignableFrom(field.getType())) {
					// The collection is instantiated from the field's declared type through
					// ClassUtils.createInstance.
					value = ClassUtils.createInstance(field.getType());
					// collection
					Type genericType = field.getGenericType();
					// Without a type argument, valueType stays null and each element's text is
					// added as a String.
					Class<?> valueType = null;
					if (genericType != null && genericType instanceof ParameterizedType && ((ParameterizedType) genericType).getActualTypeArguments().length > 0)
						valueType = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
					List<?> nodes = ((Element) node).elements(name);
					for (Object oNode : nodes) {
						Object v = null;
						if (valueType != null) {
							v = getObject((Node) oNode, valueType);
						} else {
							v = getString((Node) oNode);
						}
						// Null conversions are dropped, so the collection holds no null entries.
						if (v != null)
							((Collection<Object>) value).add(v);
					}
				} else if (Map.class.isAssignableFrom(field.getType())) {
					// Each map entry's key comes from the element's "key" attribute, or else its
					// "name" attribute; elements with neither are skipped.
					value = ClassUtils.createInstance(field.getType());
					Type genericType = field.getGenericType();
					Class<?> keyType = null;
					Class<?> valueType = null;
					// Key and value types come from the first two type arguments; a raw Map keeps
					// string keys and text values.
					if (genericType != null && genericType instanceof ParameterizedType && ((ParameterizedType) genericType).getActualTypeArguments().length > 1) {
						keyType = ((Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0]);
						valueType = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[1];
					}
					List<?> nodes = ((Element) node).elements(name);
					for (Object oNode : nodes) {
						if (((Node) oNode).getNodeType() != Node.ELEMENT_NODE)
							continue;
						Element e = (Element) oNode;
						String key = e.attributeValue("key");
						if (StringUtils.isNullOrEmpty(key))
							key = e.attributeValue("name");
						if (StringUtils.isNullOrEmpty(key))
							continue;
						// With a raw Map, <opt name="a">x</opt> becomes the entry "a" to "x"; a
						// repeated key overwrites the earlier entry.
						Object k = key;
						if (keyType != null)
							k = ClassUtils.valueOf(key, keyType);
						Object v = null;
						if (valueType != null) {
							v = getObject((Node) oNode, valueType);
						} else {
							v = getString((Node) oNode);
						}
						if (v != null)
							((Map<Object, Object>) value).put(k, v);
					}
				} else {
					// Any other field type recurses through getObject, so a nested element becomes
					// a nested object.
					value = getObject((Node) o, field.getType());
				}
				try {
					// A failed assignment is printed, but the name is still recorded below.
					field.set(instance, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Recorded after the first occurrence, so for a single-valued field only the first
				// element with that name is bound.
				processedNames.add(childNode.getName());
			}
		}
		return instance;
	}

	public static <T> T[] getArray(String xpath, Class<T> objectClass) {
		return getArray(getInputStream(), xpath, objectClass);
	}

	public static <T> T[] getArray(InputStream inputStream, String xpath, Class<T> objectClass) {
		org.dom4j.Document document = getDocument(inputStream);
		if (document != null) {
			List<?> nodes = document.selectNodes(xpath);
			if (nodes != null)
				return getArray(nodes, objectClass);
		}
		return null;
	}

	public static <T> T[] getArray(String filename, String xpath, Class<T> objectClass) {
		org.dom4j.Document document = getDocument(filename);
		if (document != null) {
			List<?> nodes = document.selectNodes(xpath);
			if (nodes != null)
				return getArray(nodes, objectClass);
		}
		return null;
	}

	/**
	 * Converts each node with getObject into an array of objectClass.
	 */
	public static <T> T[] getArray(List<?> nodes, Class<T> objectClass) {
		T[] array = null;
		// A null or empty list yields null, not an empty array.
		if (nodes != null && nodes.size() > 0) {
			array = (T[]) Array.newInstance(objectClass, nodes.size());
			for (int i = 0; i < nodes.size(); i++) {
				Array.set(array, i, getObject((Node) nodes.get(i), objectClass));
			}
		}
		return array;
	}

}
