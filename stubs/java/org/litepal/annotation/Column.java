/*
 * Stand-in for LitePal's Column annotation (LitePal, which no registry serves): a field marked
 * unique gets a UNIQUE column in the DataSupport stand-in's table.
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	/**
	 * LitePal's also has nullable, defaultValue and ignore.
	 */
	boolean unique() default false;
}
