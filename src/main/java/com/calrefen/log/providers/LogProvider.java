package com.calrefen.log.providers;

import com.calrefen.log.Log;
import com.calrefen.log.LogLevel;

/**
 * 日志提供者
 */
public abstract class LogProvider {
	private String name;
	private LogProviderType type = LogProviderType.Text;
	/**
	 * Every level until set, so a provider that Logger adds with no configuration logs them all.
	 */
	private LogLevel[] levels = LogLevel.ALL_LEVELS;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LogProviderType getType() {
		return type;
	}

	public void setType(LogProviderType type) {
		this.type = type;
	}

	public LogLevel[] getLevels() {
		return levels;
	}

	public void setLevels(LogLevel[] levels) {
		this.levels = levels;
	}

	public abstract void write(Log log);
}
