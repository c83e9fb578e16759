/*
 * Marks a bus handler. The method receives the posted arguments as a single Object array, and id
 * selects which posts reach it.
 */
package com.drararia.custom_library.bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记事件处理方法，方法形如 (Object... params)，id 为事件名。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BusMethad {
    String id();
}
