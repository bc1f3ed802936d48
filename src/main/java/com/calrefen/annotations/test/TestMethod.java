/*
 * Runtime method annotation that carries test inputs as strings, the expected return strings and
 * assertion flags. Every boolean element defaults to false, and the arrays default to empty.
 */
package com.calrefen.annotations.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TestMethod {
	String name() default  "";
	String[] parameters() default {};
	String[] assertReturn() default  {};
	boolean assertReturnNull() default false;
	boolean assertReturnNotNull() default false;
	
	boolean asssertReturnTrue() default false;
	boolean asssertReturnFalse() default false;
	
	/**找个标志位，用于把已经调试过的数据给过滤掉*/
	boolean isTested() default false;
}
