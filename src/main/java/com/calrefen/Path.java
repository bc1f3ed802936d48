/*
 * Works out file system locations for the running program: the application directory, the class
 * path root and the web root, and turns "$/", "${name}/" and "~/" prefixed paths into full paths.
 * The three static fields cache results, filled on first use. getApplicationPath and getWebRoot
 * both start from the URL of Path.class and clean it with getPath, which strips URL schemes and
 * jar entry parts. getRealPath picks a root directory, expands any storage prefix, then the "~/"
 * prefix, and finally switches "/" to the platform separator.
 */
package com.calrefen;

import com.calrefen.utils.ClassUtils;
import com.calrefen.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 路径类 此类用于获取程序运行路径
 * 
 */
public class Path {

	// region 私有变量

	private static String applicationPath = null;
	/**
	 * Only a non-null lookup result is kept, so a failed lookup is retried on the next call.
	 */
	private static String classPath = null;
	private static String webRoot = null;

	// endregion

	/**
	 * 应用程序路径
	 * 
	 * @return
	 */
	public static String getApplicationPath() {
		// An empty cached value counts as unset, so the lookup runs again.
		if (applicationPath == null || "".equals(applicationPath)) {
			try {
				// The URL of this class file, such as
				// ".../WEB-INF/classes/com/calrefen/Path.class" or
				// "jar:file:/app/lib/x.jar!/com/calrefen/Path.class".
				URL pathUrl = Path.class.getResource("Path.class");
				if (pathUrl != null) {
					applicationPath = URLDecoder.decode(pathUrl.getPath(), "utf-8");
					java.io.File applicationFile = new java.io.File(applicationPath);
					applicationPath = getPath(applicationFile.getPath());
					int index = applicationPath.lastIndexOf("WEB-INF");
					// Moves the cut point past the 7 letters of "WEB-INF" so the result keeps it:
					// "/srv/app/WEB-INF/classes/com/calrefen" becomes "/srv/app/WEB-INF". A miss
					// leaves index at -1.
					index += index >= 0 ? 7 : 0;
					if (index < 0) {
						// The same with the 3 letters of "bin": "/proj/bin/com/calrefen" becomes
						// "/proj/bin". Any "bin" in the text matches, not just a whole folder
						// name.
						index = applicationPath.lastIndexOf("bin");
						index += index >= 0 ? 3 : 0;
					}
					if (index >= 0) {
						applicationPath = applicationPath.substring(0, index);
					} else {
						// Falls back to the working directory when neither marker is in the path.
						applicationPath = System.getProperty("user.dir");
					}
				}
				System.out.println("Application path : " + applicationPath);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return applicationPath;
	}

	/**
	 * 获取路径 过滤jar、zip、file:
	 * 
	 * @param path
	 * @return
	 */
	public static String getPath(String path) {
		// Null and empty input are returned unchanged.
		if (StringUtils.isNullOrEmpty(path)) { return path; }
		try {
			path = URLDecoder.decode(path, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Each branch cuts off a fixed count of leading characters, e.g. 9 for "jar:file:", so
		// "jar:file:/a/lib/x.jar!/c" becomes "/a/lib/x.jar!/c". "file:/" drops 5 and keeps the
		// leading slash.
		if (path.startsWith("jar")) {
			path = path.substring(9);
		} else if (path.startsWith("zip")) {
			path = path.substring(4);
		} else if (path.startsWith("file:\\")) {
			path = path.substring(6);
		} else if (path.startsWith("file:/")) {
			path = path.substring(5);
		}
		if (path.startsWith("rsrc:")) {
			path = path.substring(6);
		}
		// For a path inside a jar, keeps the folder holding the jar: "/a/lib/x.jar!/c" becomes
		// "/a/lib/x" and then "/a/lib". If no platform separator is found before the jar name, "."
		// is returned.
		int index = path.indexOf(".jar!");
		if (index > 0) {
			path = path.substring(0, index);
			index = path.lastIndexOf(java.io.File.separator);
			if (index > 0) {
				path = path.substring(0, index);
			} else {
				path = ".";
			}
		}
		return path;
	}

	/**
	 * 类路径
	 * 
	 * @return
	 */
	public static String getClassPath() {
		if (classPath == null) {
			try {
				ClassLoader classLoader = Path.class.getClassLoader();
				if (classLoader != null) {
					// "/" is tried first. If the loader returns null for it, the empty name gives
					// the class path root.
					URL url = classLoader.getResource("/");
					if (url == null) {
						url = classLoader.getResource("");
					}
					if (url != null) {
						String path = url.getPath();
						classPath = new java.io.File(URLDecoder.decode(path, "utf-8")).getPath();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return classPath;
	}

	/**
	 * 获取真实路径
	 * 
	 * @return
	 */
	public static String getRealPath(String path) {
		// Root order: the Android storage directory, replaced by the web root in a web
		// application, then the application path if still empty.
		String rootPath = null;
		if (Runtime.isAndroid()) {
			// The Android class is named as a string, so it does not have to be on the compile
			// class path.
			Object directory = ClassUtils.invoke("com.calrefen.android.Application", "getAppStorageDirectory", new Class<?>[0], true);
			if (directory != null) {
				rootPath = directory.toString();
			}
		}
		if (Runtime.isWebApplication()) {
			rootPath = getWebRoot();
		}
		if (StringUtils.isNullOrEmpty(rootPath)) {
			rootPath = getApplicationPath();
		}

		// Matches "$/" or "${name}/" at the start. Group 2 holds the name: "${default}/test" gives
		// "default", and "$/test" gives null.
		Pattern pattern = Pattern.compile("^\\$(\\{(\\w+)\\})?/");
		Matcher matcher = pattern.matcher(path);
		if (matcher.find()) {
			StringBuffer sb = new StringBuffer();
			File.Storage storage = null;
			String storageName = null;
			if (matcher.groupCount() >= 2) {
				storageName = matcher.group(2);
			}
			if (!StringUtils.isNullOrEmpty(storageName)) {
				storage = File.getStorage(storageName);
			} else {
				storage = File.getDefaultStorage();
			}
			// An unknown storage maps to "~/", so the path then resolves under rootPath.
			String storagePath = storage == null ? "~/" : storage.getPath();
			if (!storagePath.endsWith("/")) {
				storagePath += "/";
			}
			// Quoted, so "$" and "\" in the storage path stay as they are.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(storagePath));
			matcher.appendTail(sb);
			path = sb.toString();
		}

		// With rootPath "/srv/app", "~/data/a" becomes "/srv/app/data/a". rootPath must be
		// non-null here.
		if (path.startsWith("~/")) {
			path = path.substring(2);
			path = String.format("%s%s%s", rootPath, rootPath.endsWith(java.io.File.separator) ? "" : java.io.File.separator, path);
		}
		path = path.replace("/", java.io.File.separator);
		return path;
	}

	/**
	 * 网站根目录
	 * 
	 * @return
	 */
	public static String getWebRoot() {
		// Stays null when the class path has no "WEB-INF", so each call looks again.
		if (StringUtils.isNullOrEmpty(webRoot)) {
			URL pathUrl = Path.class.getResource("Path.class");
			if (pathUrl != null) {
				try {
					String path = URLDecoder.decode(pathUrl.getPath(), "utf-8");
					java.io.File applicationFile = new java.io.File(path);
					path = getPath(applicationFile.getPath());
					int index = path.lastIndexOf("WEB-INF");
					if (index >= 0) {
						// Cuts before the marker: "/srv/app/WEB-INF/classes/..." gives
						// "/srv/app/".
						webRoot = path.substring(0, index);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return webRoot;
	}

	/**
	 * 获取文件扩展名
	 * 
	 * @param filename
	 * @return 不含点“.”的扩展名，没有扩展名时返回 null
	 */
	public static String getExtension(String filename) {
		// A dot at index 0 does not count, so ".bashrc" and "readme" give null, and "a.tar.gz"
		// gives "gz". A null filename throws NullPointerException.
		int index = filename.lastIndexOf(".");
		if (index > 0) {
			return filename.substring(index + 1);
		}
		return null;
	}

	/**
	 * 获取文件名
	 * 
	 * @param filename
	 * @param ext
	 *            是否包含扩展名
	 * @return
	 */
	public static String getFileName(String filename, boolean ext) {
		if (filename == null || filename.isEmpty()) { return filename; }
		// A backslash is only looked for when there is no forward slash, so "a/b\c.txt" gives
		// "b\c.txt".
		int index = filename.lastIndexOf("/");
		if (index == -1) {
			index = filename.lastIndexOf("\\");
		}
		String name = filename.substring(index + 1);
		if (!ext) {
			// Only the last extension is dropped: "a.tar.gz" gives "a.tar". A leading-dot name
			// such as ".bashrc" is kept whole.
			index = name.lastIndexOf(".");
			if (index > 0) {
				return name.substring(0, index);
			}
		}
		return name;
	}

	// test
	public static void main(String[] args) {
		String path = getRealPath("${default}/test");
		System.out.println(path);
	}

}
