package com.calrefen.annotations;

import com.calrefen.enums.Access;

/**
 * users defaults to a single "*" entry; access defaults to Allow.
 */
public @interface Permission {
	String[] users() default {"*"};
	Access access() default Access.Allow;
}
