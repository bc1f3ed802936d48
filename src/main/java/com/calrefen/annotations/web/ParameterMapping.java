/*
 * Runtime parameter annotation with a default value (empty unless given) and two flags, nullable
 * and xssEncode, that both default to true.
 */
package com.calrefen.annotations.web;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ParameterMapping {
	String defaultValue() default "";
	boolean nullable() default true;
	boolean xssEncode() default true;
}
