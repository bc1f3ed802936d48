/*
 * Runtime annotation for methods or types that names a required class and, optionally, a method
 * name.
 */
package com.calrefen.annotations.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TestCase {	
	Class<?> value();
	String method() default "";
}
