/*
 * Declares a field annotation kept at runtime that holds one required string, so it can be read
 * through reflection.
 */
package com.dalrorix.android.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DBColum {
	
	public String value();
	
}
