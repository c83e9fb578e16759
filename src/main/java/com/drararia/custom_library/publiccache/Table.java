package com.drararia.custom_library.publiccache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注某个类为数据库表
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Table {

	/**
	 * 表名称
	 */
	String name();

	/**
	 * 创建语句
	 */
	String onCreated() default "";
}
