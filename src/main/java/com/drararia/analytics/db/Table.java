/*
 * Runtime-visible class annotation naming the SQLite table; DBUtils.getTableName reads name, and
 * an unannotated class maps to an empty name.
 */
package com.drararia.analytics.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();

    String onCreated() default "";
}
