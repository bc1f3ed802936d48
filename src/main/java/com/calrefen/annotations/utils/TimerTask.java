/*
 * Runtime type-level annotation that carries scheduling settings: string fields for the calendar
 * parts, start and end times, and data all default to empty, interval and repeating default to 0,
 * and isDaemon defaults to false.
 */
package com.calrefen.annotations.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TimerTask {
	String name() default "";
	int interval() default 0;
	int repeating() default 0;
	String years() default "";
	String months() default "";
	String days() default "";
	String weeks() default "";
	String hours() default "";
	String minutes() default "";
	String startTime() default "";
	String endTime() default "";
	String data() default "";
	boolean isDaemon() default false;
}
