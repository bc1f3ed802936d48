/*
 * Describes one part of an Index: a required name, plus an expression and an order that both
 * default to empty strings.
 */
package com.calrefen.annotations.data;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface IndexField {
	String name();
	String expression() default "";
	String order() default "";
}
