/*
 * Runtime field-level annotation that describes one stored property: only dataType is required,
 * and the other elements default to nullable, no description or default value, Unit.Byte, no
 * auto-increment and Encryption.None.
 */
package com.calrefen.annotations.data;

import com.calrefen.data.DataType;
import com.calrefen.data.Encryption;
import com.calrefen.data.Unit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 不指定长度为0，不指定scale 为0
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Field {
	String name() default "";
	DataType dataType();
	boolean nullable() default true;
	String description() default "";
	int length() default 0;
	int scale() default 0;
	String defaultValue() default  "";
	Unit unit() default Unit.Byte;
	boolean isAutoIncrement() default false;
	Encryption encryption() default Encryption.None;
}
