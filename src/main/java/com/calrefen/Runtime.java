package com.calrefen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 运行环境
 */
public class Runtime {
	/**
	 * Reads the VM's own name, so no Android class is loaded.
	 */
	public static boolean isAndroid() {
		String vendor = System.getProperty("java.vendor", "");
		String vm = System.getProperty("java.vm.name", "");
		return vendor.toLowerCase().contains("android") || vm.equalsIgnoreCase("Dalvik");
	}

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
