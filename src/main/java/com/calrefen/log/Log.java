/*
 * Annotated entity for the Log model, holding one log entry: an auto-increment Long key forming
 * pk_log, a title, a level, content, a type, a source, a user and a creation time. The full
 * constructor sets every field except logId, which stays null to match its auto-increment column.
 * toString turns an entry into a single readable line.
 */
package com.calrefen.log;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志
 */
@Model(name = "Log", description = "日志", updateTime = "2026-12-18 00:00:00")
@PrimaryKey(name = "pk_log", fields = "logId")
public class Log {
	/**
	 * A Long wrapper, so the key can stay null until the row gets its number.
	 */
	@Field(dataType = DataType.Integer, isAutoIncrement = true, nullable = false, description = "日志编号")
	private Long logId;
	@Field(dataType = DataType.String, length = 200, description = "标题")
	private String title;
	/**
	 * The LogLevel is stored in an Integer column of length 1 that is declared non-null.
	 */
	@Field(dataType = DataType.Integer, length = 1, nullable = false, description = "级别")
	private LogLevel level;
	@Field(dataType = DataType.String, length = 4000, description = "内容")
	private String content;
	@Field(dataType = DataType.String, length = 50, description = "类型")
	private String type;
	@Field(dataType = DataType.String, length = 200, description = "来源")
	private String source;
	@Field(dataType = DataType.String, length = 50, description = "用户")
	private String user;
	/**
	 * Declared non-null, and toString passes it straight to SimpleDateFormat.format, which throws
	 * on null. So a Log without createTime cannot be printed.
	 */
	@Field(dataType = DataType.Date, nullable = false, description = "创建时间")
	private Date createTime;

	public Log() {
	}

	public Log(String title, LogLevel level, String content, String type, String source, String user, Date createTime) {
		this.title = title;
		this.level = level;
		this.content = content;
		this.type = type;
		this.source = source;
		this.user = user;
		this.createTime = createTime;
	}

	public Long getLogId() {
		return logId;
	}

	public void setLogId(Long logId) {
		this.logId = logId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public LogLevel getLevel() {
		return level;
	}

	public void setLevel(LogLevel level) {
		this.level = level;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * One line: time, level, then the title if any and the content.
	 */
	@Override
	public String toString() {
		// Makes a new formatter on each call, so no SimpleDateFormat state is shared between
		// threads. Example: with title "Disk" and content "full", the line ends in "Disk: full"
		// after the bracketed level; with a null title, it ends in just "full".
		return String.format("%s [%s] %s%s", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createTime), level,
				title == null ? "" : title + ": ", content);
	}
}
