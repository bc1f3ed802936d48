/*
 * Runtime type-level marker that takes an optional string value, which defaults to empty.
 */
package com.calrefen.annotations.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Test {
	String value() default "";
}
