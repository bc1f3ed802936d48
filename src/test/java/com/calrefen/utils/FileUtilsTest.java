/*
 * Exercises FileUtils on paths under "~" as Path.getRealPath expands it: writing, reading, copying
 * and deleting text files; zipping and unzipping with no archive left open; and taking a file lock
 * once.
 */
package com.calrefen.utils;

import static org.junit.Assert.*;

import com.calrefen.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.junit.Test;

/**
 * File utilities.
 */
public class FileUtilsTest {
	@Test
	public void writeReadCopyAndDelete() throws Exception {
		// The missing folders a are created on the way, as the exists check below confirms.
		assertTrue(FileUtils.writeFile("~/files/a/b.txt", "第一行\nsecond", "UTF-8"));
		// A folder in the way of the file: told, not dropped.
		assertFalse(FileUtils.writeFile("~/files/a", "x", "UTF-8"));
		// A path without "~" resolves against the working directory, so the file can be deleted by
		// its bare name.
		assertTrue(FileUtils.writeFile("bare.txt", "x", "UTF-8"));
		assertTrue(new File("bare.txt").delete());
		File written = new File(Path.getRealPath("~/files/a/b.txt"));
		assertTrue(written.exists());
		String n = System.lineSeparator();
		// readFile ends every line with the system separator, the last one included, so two
		// written lines come back with two separators.
		assertEquals("第一行" + n + "second" + n, FileUtils.readFile("~/files/a/b.txt"));

		File copy = new File(Path.getRealPath("~/files/copy"));
		FileUtils.copyDirectory(written.getParentFile(), copy);
		// The copy keeps the raw bytes with the written "\n", unlike readFile's output.
		assertEquals("第一行\nsecond", new String(Files.readAllBytes(new File(copy, "b.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(FileUtils.deleteDirectory(copy));
		assertFalse(copy.exists());
	}

	@Test
	public void compressThenUnzip() throws Exception {
		File source = new File(Path.getRealPath("~/files/zip/source.txt"));
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), "zipped".getBytes(StandardCharsets.UTF_8));
		String zip = Path.getRealPath("~/files/zip/one.zip");
		FileUtils.compressFile(source, zip, "");
		File out = new File(Path.getRealPath("~/files/zip/out"));
		// The entry comes out as out/source.txt directly, so the archive holds the file under its
		// bare name.
		assertTrue(new FileUtils().unzip(zip, out.getPath()));
		assertEquals("zipped", new String(Files.readAllBytes(new File(out, "source.txt").toPath()), StandardCharsets.UTF_8));

		// An entry in a folder that has no entry of its own.
		String nested = Path.getRealPath("~/files/zip/nested.zip");
		// Built by hand so that deep and er exist only inside the entry name; unzip has to create
		// those folders itself.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(nested))) {
			zos.putNextEntry(new ZipEntry("deep/er/x.txt"));
			zos.write("x".getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
		}
		assertTrue(new FileUtils().unzip(nested, out.getPath()));
		assertEquals("x", new String(Files.readAllBytes(new File(out, "deep/er/x.txt").toPath()), StandardCharsets.UTF_8));
		// The archives are closed again: no descriptor of this process still points at one.
		try (Stream<java.nio.file.Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
			assertFalse(descriptors.anyMatch(d -> {
				try {
					return Files.readSymbolicLink(d).toString().endsWith(".zip");
				} catch (Exception e) {
					return false;
				}
			}));
		}
	}

	@Test
	public void aFileLockIsHeldOnce() {
		assertTrue(FileUtils.getFileLock("~/files/lock/app.lock").isSuccess());
		// The same path asked again in the same process reports failure while the first lock is
		// held.
		assertFalse(FileUtils.getFileLock("~/files/lock/app.lock").isSuccess());
	}
}
