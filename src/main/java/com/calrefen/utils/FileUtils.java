/*
 * Static file helpers on java.io. They read and write whole text files at paths resolved by
 * Path.getRealPath, copy and delete directories recursively, zip a single file, extract archives
 * with every entry kept inside the target folder, and take cross-process file locks. readFile and
 * writeFile print errors and return what they have or false, compressFile wraps errors in
 * RuntimeException, and the copy methods and unzip throw IOException. getFileLock keeps each lock
 * it obtains in the static fileLocks map.
 */
package com.calrefen.utils;

import com.calrefen.Path;
import com.calrefen.Result;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class FileUtils {
	/** 文件锁 */
	private static Map<String, FileLock> fileLocks;
	
	/**
	 * 读取文件全部内容
	 * 
	 * @param fileName
	 *            文件名
	 * @return String 内容
	 */
	public static String readFile(String fileName) {
		return readFile(Path.getRealPath(fileName), "UTF-8");
	}

	/**
	 * 读取文件全部内容
	 * 
	 * @param fileName
	 *            文件名
	 * @param charset
	 *            编码，推荐UTF-8
	 * @return String 内容
	 */
	public static String readFile(String fileName, String charset) {
		BufferedReader reader = null;
		String line = null;
		StringBuffer buffer = new StringBuffer();
		try {
			FileInputStream inputStream = new FileInputStream(
					Path.getRealPath(fileName));
			InputStreamReader streamReader = new InputStreamReader(inputStream,
					charset == null ? "UTF-8" : charset);
			reader = new BufferedReader(streamReader);
			// readLine drops each terminator and the loop appends the platform separator. Line
			// endings therefore become the platform's, and a trailing separator is added even when
			// the file lacks one.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append(System.getProperty("line.separator"));
			}
		} catch (Exception e) {
			// Any failure, such as a missing file, is printed, and the text read so far, possibly
			// empty, is returned.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					reader = null;
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * 写入数据到文件
	 * 
	 * @param fileName
	 *            文件名
	 * @param content
	 *            内容
	 * @param charset
	 *            编码，推荐UTF-8
	 * @return 是否写入成功
	 */
	public static boolean writeFile(String fileName, String content,
			String charset) {
		OutputStreamWriter writer = null;
		try {
			// Absolute, so a bare file name has its folder too.
			File file = new File(Path.getRealPath(fileName)).getAbsoluteFile();
			File parentFile = file.getParentFile();
			// Missing folders are created. An existing file is overwritten, not appended to.
			if (!parentFile.exists()) {
				// 创建目录
				parentFile.mkdirs();
			}
			writer = new OutputStreamWriter(new FileOutputStream(file), charset);
			writer.write(content);
			writer.flush();
			return true;
		} catch (Exception e) {
			// All errors end here and yield false, including a null charset, which
			// OutputStreamWriter rejects with NullPointerException.
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					writer = null;
				}
			}
		}
		return false;
	}

	public static void copyFile(File src, File dest) throws IOException {
		// A null or missing source is a silent no-op.
		if (src == null || !src.exists()) return;
		File destParentFile = dest.getParentFile();
		if (!destParentFile.exists()) {
			// Locking on the class serializes directory creation among concurrent copyFile
			// callers. The isDirectory check below then catches a failed mkdirs.
			synchronized (FileUtils.class) {
				// 创建目录
				destParentFile.mkdirs();
			}
		}
		if (!destParentFile.isDirectory()) {
			throw new IOException(String.format("Can't create directory %s.", destParentFile.getPath()));
		}
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(src));
			bos = new BufferedOutputStream(new FileOutputStream(dest));
			byte[] buf = new byte[5120];
			int length = 0;

			while ((length = bis.read(buf)) != -1) {
				bos.write(buf, 0, length);
			}
			bos.flush();
		} finally {
			if (bis != null) bis.close();
			if (bos != null) bos.close();
		}
	}

	public static void copyDirectory(File srcdir, File destdir) throws IOException {
		copyDirectory(srcdir, destdir, false);
	}

	public static void copyDirectory(File srcdir, File destdir, boolean replace) throws IOException {
		// With replace, the whole destination tree is deleted first. Without it, sources are
		// merged in and same-named files are overwritten.
		if (replace && destdir.exists()) deleteDirectory(destdir);
		if (!srcdir.exists()) return;
		if (!destdir.exists()) {
			destdir.mkdirs();
		}
		File[] files = srcdir.listFiles();
		for (File f : files) {
			if (f.isFile()) {
				copyFile(f, new File(destdir, f.getName()));
			} else if (f.isDirectory()) {
				copyDirectory(f, new File(destdir, f.getName()), replace);
			}
		}
	}

	/**
	 * 删除目录
	 * @return true/false
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			// Children are removed depth-first, and the first failure stops the walk and leaves
			// the rest in place.
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDirectory(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// For a plain file this delete is the only step.
		return dir.delete();
	}

	public static void compressFile(File f, String zipFileName, String basedir) {
		if (!f.exists())
			return;

		try {
			ZipOutputStream cout = new ZipOutputStream(new CheckedOutputStream(
					new FileOutputStream(zipFileName), new CRC32()));
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(f));
			// The archive holds one entry named after the file, with no folder prefix.
			ZipEntry entry = new ZipEntry(f.getName());
			cout.putNextEntry(entry);
			int count;
			byte data[] = new byte[8192];
			while ((count = in.read(data, 0, 8192)) != -1) {
				cout.write(data, 0, count);
			}
			in.close();
			cout.close();
		} catch (Exception e) {
			// Any I/O failure becomes an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public boolean unzip(String zipFileName,String path) throws IOException {
		ZipFile zipfile = new ZipFile(zipFileName);
		try {
			File saveFolder  = new File(path); //解压缩目录  
			saveFolder.mkdirs();
			Enumeration<ZipEntry> enumeration = zipfile.getEntries();
			if (enumeration != null) {
				while (enumeration.hasMoreElements()) {
					ZipEntry zipEntry = enumeration.nextElement();
					if (zipEntry.isDirectory()) {
						// Every entry name passes through resolveZipEntry before anything is
						// created on disk.
						File zipEntryDir = resolveZipEntry(saveFolder, zipEntry.getName()); 
						zipEntryDir.mkdirs(); // 创建文件夹 
					} else {
						// Entries with size zero, or -1 when the archive does not record a size,
						// are not written, so empty files are not recreated.
						if (zipEntry.getSize() > 0) {
							File zipEntryFile = resolveZipEntry(saveFolder, zipEntry.getName()); 
							zipEntryFile.getParentFile().mkdirs();
							OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(zipEntryFile)); 
							InputStream inputStream = zipfile.getInputStream(zipEntry); 
							byte[] buffer = new byte[1024 * 4]; 
							int readLen = 0; 
							while ((readLen = inputStream.read(buffer, 0, 1024 * 4)) >= 0) { 
								outputStream.write(buffer, 0, readLen); 
							} 
							outputStream.flush(); 
							outputStream.close(); 
							inputStream.close();
						}
					}
				}
				// Returns true once all entries are processed. It returns false only when
				// getEntries yields null.
				return true;
			}
			return false;
		} finally {
			// The archive is closed even when an entry throws.
			zipfile.close();
		}
	}

	private static File resolveZipEntry(File folder, String entryName) throws IOException {
		File target = new File(folder, entryName);
		String base = folder.getCanonicalPath();
		String dest = target.getCanonicalPath();
		// Appending the separator makes base /out/data reject /out/data2/x while accepting
		// /out/data/x. Canonical paths resolve .. segments first, so an entry like ../x is
		// rejected too.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!dest.equals(base) && !dest.startsWith(prefix)) {
			throw new IOException(String.format("Entry %s is outside of the target directory.", entryName));
		}
		return target;
	}
	
	/**
	 * 设置文件锁
	 */
	public static Result<FileLock> getFileLock(String fileName) {
		if (fileLocks == null) {
			fileLocks = new HashMap<String, FileLock>();
		}
		File lockFile = new File(Path.getRealPath(fileName));
		if (!lockFile.exists()) {
			File dir = lockFile.getParentFile();
			if (!dir.exists()) {
				if (!dir.mkdirs()) return new Result<FileLock>(false, "Create directory failure.");
			}
			try {
				lockFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return new Result<FileLock>(false, e.getMessage());
			}
		}
		FileOutputStream fos = null;
		try {
			// Opening the stream truncates an existing lock file. If it cannot be opened, the
			// result is a failure with no message.
			fos = new FileOutputStream(lockFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		FileLock fileLock = null;
		boolean isSuccess = false;
		String errorMessage = null;
		if (fos != null) {
			FileChannel fc = fos.getChannel();
			try {
				// Asks for an exclusive lock over the whole file. tryLock returns null at once
				// instead of waiting when another process holds the lock, and throws
				// OverlappingFileLockException when this JVM already holds one.
				fileLock = fc.tryLock(0, Long.MAX_VALUE, false);
				// Held by another process: the stream is let go. After the exception it stays
				// open, since closing it would also release the lock this JVM holds on the file.
				if (fileLock == null)
					fos.close();
			} catch (Exception e) {
				errorMessage = e.getMessage();
			}
			if (fileLock != null) {
				try {
					// Success also needs this one-byte write. The lock is stored in fileLocks
					// either way, and the stream is left open so the lock stays valid.
					fos.write(0);
					isSuccess = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				fileLocks.put(lockFile.getPath(), fileLock);
			}
		}
		// The Result carries a lock only when tryLock granted one.
		return new Result<FileLock>(isSuccess, errorMessage, fileLock);
	}
}
