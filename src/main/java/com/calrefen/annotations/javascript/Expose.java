package com.calrefen.annotations.javascript;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSON 序列化设置
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Expose {
	boolean serialize() default true;
	// An empty name keeps the field's own name.
	String name() default "";
	boolean useGetMethod() default false;
}
