/*
 * Names the database column a field is stored in; isId marks a field that is kept in the _id
 * primary-key column.
 */
package com.drararia.analytics.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * 列名
     */
    String name();

    /**
     * 主键，存在 _id 列
     */
    boolean isId() default false;
}
