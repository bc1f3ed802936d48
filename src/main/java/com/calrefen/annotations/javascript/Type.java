/*
 * Annotation kept at runtime on fields, naming the class whose instance a field's value should
 * become when JSON is parsed.
 */
package com.calrefen.annotations.javascript;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSON 解析时字段的实际类型
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Type {
	Class<?> value();
}
