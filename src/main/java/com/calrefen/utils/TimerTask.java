/*
 * Runs a TimerTaskHandler on its own thread, configured from the @TimerTask annotation on the
 * handler's class. startAll finds every annotated handler class on the class path, creates one
 * instance of each and starts a task for it. On the task thread, run calls init, then run one or
 * more times, then finish. stop sets a volatile flag and interrupts the thread, so a pending sleep
 * ends at once and the loop exits before finish.
 */
package com.calrefen.utils;

import com.calrefen.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runs a TimerTaskHandler on its own thread: init once, run every interval ms for repeating times
 * (0: until stopped, or until endTime), then finish.
 */
public class TimerTask implements Runnable {
	private TimerTaskHandler handler;
	private String name;
	private int interval;
	private int repeating;
	private boolean daemon;
	private String data;
	private Date startTime;
	private Date endTime;
	private int count;
	private volatile boolean stopped;
	private Thread thread;

	public TimerTask(TimerTaskHandler handler, com.calrefen.annotations.utils.TimerTask annotation) {
		this.handler = handler;
		// An empty annotation name falls back to the handler's class name, which also becomes the
		// thread name.
		this.name = StringUtils.isNullOrEmpty(annotation.name()) ? handler.getClass().getName() : annotation.name();
		this.interval = annotation.interval();
		this.repeating = annotation.repeating();
		this.daemon = annotation.isDaemon();
		this.data = annotation.data();
		// A start or end time that DateUtils can't parse, including a blank one, becomes null,
		// which means no start delay and no end.
		this.startTime = DateUtils.valueOf(annotation.startTime());
		this.endTime = DateUtils.valueOf(annotation.endTime());
	}

	/**
	 * Creates and starts a task for each class on the class path that carries @TimerTask and
	 * implements TimerTaskHandler.
	 */
	public static List<TimerTask> startAll() {
		List<TimerTask> tasks = new ArrayList<TimerTask>();
		for (Class<?> c : ClassUtils.getAnnotatedClasses(com.calrefen.annotations.utils.TimerTask.class)) {
			// Annotated classes that don't implement TimerTaskHandler are skipped without a log
			// entry.
			if (!TimerTaskHandler.class.isAssignableFrom(c))
				continue;
			TimerTaskHandler handler = (TimerTaskHandler) ClassUtils.createInstance(c);
			if (handler == null) {
				Logger.error("Can't create timer task %s", c.getName());
				continue;
			}
			TimerTask task = new TimerTask(handler, c.getAnnotation(com.calrefen.annotations.utils.TimerTask.class));
			task.start();
			tasks.add(task);
		}
		return tasks;
	}

	public void start() {
		thread = new Thread(this, name);
		thread.setDaemon(daemon);
		thread.start();
	}

	public void stop() {
		stopped = true;
		if (thread != null)
			thread.interrupt();
	}

	@Override
	public void run() {
		handler.init(this);
		try {
			if (startTime != null && startTime.getTime() > System.currentTimeMillis())
				Thread.sleep(startTime.getTime() - System.currentTimeMillis());
			// With repeating 3, runs happen at count 0, 1 and 2 and then stop. endTime is checked
			// only before each run, so no run starts after it, but a run that is in progress can
			// go past it.
			while (!stopped && (repeating <= 0 || count < repeating)
					&& (endTime == null || endTime.getTime() > System.currentTimeMillis())) {
				handler.run(this);
				count++;
				// No sleep follows the last of a fixed number of runs, so finish comes right after
				// it; a negative interval counts as 0.
				if (repeating <= 0 || count < repeating)
					Thread.sleep(Math.max(interval, 0));
			}
		} catch (InterruptedException e) {
			// stopped
		}
		// Reached after the normal end, a stop or an interrupt; a runtime exception from
		// handler.run leaves the method before this line.
		handler.finish(this);
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	/**
	 * How many times run has been called.
	 */
	public int getCount() {
		return count;
	}

	public boolean isDaemon() {
		return daemon;
	}

	public Thread getThread() {
		return thread;
	}
}
