/*
 * Lifecycle callbacks to initialize, run and finish a TimerTask, each given the task.
 */
package com.calrefen.utils;

public interface TimerTaskHandler {
	/**
	 * 任务初始化
	 */
	void init(TimerTask task);
	/**
	 * 执行任务
	 */
	void run(TimerTask task);
	/**
	 * 任务结束
	 */
	void finish(TimerTask task);
}
