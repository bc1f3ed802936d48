package com.calrefen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 运行环境
 */
public class Runtime {
	/**
	 * The VM's own name says Android; on a host that runs the Android classes on another VM (such
	 * as Robolectric), the Android application of this library is running. Android classes are
	 * reached only by reflection, so this class loads where they are absent.
	 */
	public static boolean isAndroid() {
		String vendor = System.getProperty("java.vendor", "");
		String vm = System.getProperty("java.vm.name", "");
		if (vendor.toLowerCase().contains("android") || vm.equalsIgnoreCase("Dalvik"))
			return true;
		// Looked up once: where the Android classes are absent, the lookup fails every time.
		if (!applicationLooked) {
			try {
				getInstanceMethod = Class.forName("com.calrefen.android.Application", false, Runtime.class.getClassLoader()).getMethod("getInstance");
			} catch (Exception | LinkageError e) {
				getInstanceMethod = null;
			}
			applicationLooked = true;
		}
		try {
			return getInstanceMethod != null && getInstanceMethod.invoke(null) != null;
		} catch (Exception | LinkageError e) {
			return false;
		}
	}

	private static java.lang.reflect.Method getInstanceMethod;
	private static boolean applicationLooked;

	/**
	 * True when the classes are loaded from a WEB-INF folder.
	 */
	public static boolean isWebApplication() {
		java.net.URL url = Runtime.class.getProtectionDomain().getCodeSource() != null ? Runtime.class.getProtectionDomain().getCodeSource().getLocation() : null;
		return url != null && url.getPath().contains("WEB-INF");
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	/**
	 * Runs a program without a shell. Succeeds when it exits with 0; the value is its output.
	 */
	public static Result<String> run(String[] command) {
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			try (InputStream input = process.getInputStream()) {
				input.transferTo(output);
			}
			int exitCode = process.waitFor();
			String text = output.toString();
			return new Result<String>(exitCode == 0, exitCode == 0 ? null : "Exit code " + exitCode, text);
		} catch (IOException e) {
			return new Result<String>(false, e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return new Result<String>(false, e.getMessage());
		}
	}
}
