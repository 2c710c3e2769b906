/*
 * Stand-in for afinal's @Table (net.tsz.afinal), which no registry serves; written from the app's
 * own uses only: it names the SQLite table that FinalDb keeps an entity class in.
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	/** 表名 */
	String name();
}
