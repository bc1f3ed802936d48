/*
 * Runtime field-level annotation naming a foreign key, the model class it points to and the field
 * in that class. Its direction defaults to Input.
 */
package com.calrefen.annotations.data;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该方法能够得到正确的值：
 * field.getAnnotation(ForeignKey.class)
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ForeignKey {
	// Only two directions exist, and Input is the default when none is given.
	public static enum Direction {
		Input,
		Output
	}

	String name();
	Class<?> model();
	String field();
	Direction direction() default Direction.Input;
}
