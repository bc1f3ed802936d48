/*
 * Container that lets one type carry several Index declarations, since Index is not marked
 * repeatable and so cannot appear twice directly.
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
public @interface Indexes {
	Index[] value();
}
