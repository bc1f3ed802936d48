/*
 * Runtime-visible annotation that holds a list of user entries, defaulting to the single entry
 * "*", and an Access value that defaults to Allow.
 */
package com.calrefen.annotations;

import com.calrefen.enums.Access;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Permission {
	String[] users() default {"*"};
	Access access() default Access.Allow;
}
