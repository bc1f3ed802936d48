/*
 * Appends each log's text, followed by a line separator, to a UTF-8 file named after the current
 * date in yyyyMMdd form inside the configured directory, or inside the logs directory when none is
 * set.
 */
package com.calrefen.log.providers;

import com.calrefen.Path;
import com.calrefen.log.Log;
import com.calrefen.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogProvider extends LogProvider {
	private String path;
	private String filename;

	public String getPath() {
		if (StringUtils.isNullOrEmpty(this.path)) this.path = Path.getRealPath("~/logs");
		return this.path;
	}

	public void setPath(String path) { this.path = path; }

	@Override
	public void write(Log log) {
		// The file name is fixed on the first write and reused afterward, so later writes by this
		// instance go to that same file even after the date changes.
		if (StringUtils.isNullOrEmpty(this.filename)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			String path = getPath();
			this.filename = path + (path.endsWith(File.separator) ? "" : File.separator) + format.format(new Date())
					+ ".log";
		}
		write(log, this.filename);
	}

	public void write(Log log, String filename) {
		File file = new File(filename);
		// Missing parent directories are created; if that fails, a message is printed and the log
		// is dropped.
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			System.out
					.println(String.format("Can't create directory %s,May be not have permission.", file.getParent()));
			return;
		}
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(filename, true), "utf-8");
			writer.append(log.toString());
			writer.append(System.getProperty("line.separator"));
			writer.flush();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (writer != null) {
				try {
					writer.close();
				}
				catch (IOException e) {
					writer = null;
				}
			}
		}
	}
}
