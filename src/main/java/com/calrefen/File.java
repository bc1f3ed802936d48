/*
 * Extends java.io.File with byte content held in memory that is loaded lazily, can be replaced and
 * is written back by save, plus named storage locations read from the configuration. The
 * constructor resolves the name through Path.getRealPath but keeps the name as given. getStorages
 * parses the storage entries into a case-insensitive map; getDefaultStorage picks the configured
 * default, else the first entry, else a home-path fallback. Because getContent reads the file only
 * while no content is held, setContent followed by save writes the new bytes.
 */
package com.calrefen;

import com.calrefen.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.dom4j.Element;

public class File extends java.io.File {
	/**
	 * An inner, non-static class, so the static methods below need an enclosing File, which they
	 * make with new File("").
	 */
	public class Storage {
		private String name;
		private String path;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}

	private String path;
	private byte[] content;

	/**
	 * Stays null when the configuration has no storage entries, so in that case every call reads
	 * the configuration again.
	 */
	private static Map<String, Storage> storages;
	private static Storage defaultStorage;

	public File(String pathname) {
		super(Path.getRealPath(pathname));
		path = pathname;
	}

	public static Map<String, Storage> getStorages() {
		if (storages == null) {
			List<?> storageNodes = Config.selectNodes("/config/file/storage");
			if (storageNodes != null && storageNodes.size() > 0) {
				storages = new CaseInsensitiveMap<String, Storage>();
				File file = new File("");
				for (int i = 0; i < storageNodes.size(); i++) {
					Element storageNode = (Element) storageNodes.get(i);
					String name = storageNode.attributeValue("name");
					String path = storageNode.attributeValue("path");
					// Entries missing a name or a path are skipped; since keys ignore case, "Main"
					// and "main" collide and the later one wins.
					if (StringUtils.isNullOrEmpty(name) || StringUtils.isNullOrEmpty(path))
						continue;
					Storage storage = file.new Storage();
					storage.setName(name);
					storage.setPath(path);
					storages.put(name, storage);
				}
			}
		}
		return storages;
	}

	public static Storage getStorage(String name) {
		Map<String, Storage> storages = getStorages();
		if (storages != null && !StringUtils.isNullOrEmpty(name))
			return storages.get(name);
		return null;
	}

	public static Storage getDefaultStorage() {
		Map<String, Storage> storages = getStorages();
		if (storages != null && storages.size() > 0) {
			// When storages exist, the configured default is looked up again on each call.
			String defaultStorageName = Config.getString("/config/file/@default-storage");
			if (!StringUtils.isNullOrEmpty(defaultStorageName))
				defaultStorage = storages.get(defaultStorageName);
			if (defaultStorage == null) {
				// With no valid configured default, whichever entry the map iterates first is
				// used.
				defaultStorage = storages.values().iterator().next();
			}
		}
		// With no storages at all, a storage named "default" at "~/" is created and kept.
		if (defaultStorage == null) {
			File file = new File("");
			defaultStorage = file.new Storage();
			defaultStorage.setName("default");
			defaultStorage.setPath("~/");
		}
		return defaultStorage;
	}

	public byte[] getContent() {
		// The file is read only while no content is held, so later changes on disk are not seen
		// once content is loaded or set.
		if (content == null && exists()) {
			FileInputStream fis = null;
			ByteArrayOutputStream baos = null;
			try {
				fis = new FileInputStream(this);
				baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = fis.read(buffer)) > 0)
					baos.write(buffer, 0, len);
				content = baos.toByteArray();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null)
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (baos != null)
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return content;
	}

	public String getContent(String charset) {
		byte[] content = getContent();
		// A missing or empty file gives null rather than an empty string.
		if (content != null && content.length > 0) {
			try {
				return new String(content, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setContent(String content, String charset) {
		// A null or empty string leaves the current content unchanged.
		if (!StringUtils.isNullOrEmpty(content)) {
			try {
				this.content = content.getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean save() {
		// Absolute, so a bare file name has its folder too.
		java.io.File parentFile = getAbsoluteFile().getParentFile();
		if (!parentFile.exists()) {
			// Folder creation is serialized on the class, so concurrent saves in this JVM do not
			// overlap in mkdirs.
			synchronized (File.class) {
				parentFile.mkdirs();
			}
		}
		// Returns false when the parent could not be created or exists as something other than a
		// directory.
		if (!parentFile.isDirectory())
			return false;
		FileOutputStream fos = null;
		try {
			// getContent() runs before the stream is opened, since opening truncates the file it
			// may still have to read.
			byte[] content = getContent();
			fos = new FileOutputStream(this);
			fos.write(content);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
