/*
 * Starts every @TimerTask handler and checks the order of its callbacks: init once, run per
 * repetition with the count and data, then finish.
 */
package com.calrefen.utils;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A class annotated @TimerTask gets init, run on its schedule, then finish.
 */
public class TimerTaskTest {
	/**
	 * Synchronized, since the timer thread appends while the test thread reads.
	 */
	static final StringBuffer events = new StringBuffer();
	static final CountDownLatch finished = new CountDownLatch(1);

	/**
	 * repeating = 3 gives runs with counts 0, 1 and 2, each 20 apart, each printing data "d".
	 */
	@com.calrefen.annotations.utils.TimerTask(name = "counter", interval = 20, repeating = 3, isDaemon = true, data = "d")
	public static class Counter implements TimerTaskHandler {
		public void init(TimerTask task) {
			events.append("init;");
		}

		public void run(TimerTask task) {
			events.append("run" + task.getCount() + task.getData() + ";");
		}

		public void finish(TimerTask task) {
			events.append("finish;");
			finished.countDown();
		}
	}

	@Test
	public void annotatedHandlersRunOnTheirSchedule() throws InterruptedException {
		List<TimerTask> tasks = TimerTask.startAll();
		assertEquals(1, tasks.size());
		assertTrue(tasks.get(0).isDaemon());
		// finish releases the latch, so the order is checked only once every callback is done.
		assertTrue(finished.await(5, TimeUnit.SECONDS));
		assertEquals("init;run0d;run1d;run2d;finish;", events.toString());
	}
}
